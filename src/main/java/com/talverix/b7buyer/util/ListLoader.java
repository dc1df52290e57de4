/*
 * Turns a market-list response into Market objects and reconciles the session's selected market
 * with it. onDataLoaded fills the caller's list and updates AppSession's market id, name and
 * auto-locate flag. It then signals whichever presenter arrives as extra, by setting its flag,
 * leaving the page or finishing. reset clears the selection and the session market list.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7buyer.presenter2.AddressPresenter;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.presenter.LoginPresenter;
import com.talverix.b7buyer.presenter.RegisterAddressPresenter;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class ListLoader<T> implements ListCallback<T> {

    @android.support.annotation.RequiresApi(api = 17)
    public void setLoading(boolean loading) {
        if(loading) {
            showLoading();
        }
        else {
            hideLoading();
        }
    }

    @android.support.annotation.RequiresApi(api = 17)
    private void showLoading() {
    }

    private void hideLoading() {
    }

    @Override
    @android.support.annotation.RequiresApi(api = 17)
    public void onDataLoaded(JsonObject jsonObject, List<Market> markets, T extra) {
        JsonArray data = jsonObject.getJsonArray("data");
        // An empty data array means no markets. The selection drops to id 0, auto-locate turns on
        // and the session list is cleared before the presenter is signalled.
        if (StringUtils.isEmpty(data)) {
            AppSession.setMarketIid(0);
            AppSession.setAutoLocate(true);
            AppSession.getMarketList().clear();
            if(extra instanceof AddressPresenter) {
                ((AddressPresenter)extra).finishWithSelection();
            }
            else if(extra instanceof LoginPresenter) {
                ((LoginPresenter)extra).loggedIn = true;
            }
            else if(extra instanceof RegisterAddressPresenter) {
                ((RegisterAddressPresenter)extra).addressSaved = true;
                ((RegisterAddressPresenter)extra).leavePage();
            }
        } else {
            AppSession.setFlagP(false);
            int dataCount = data.length();
            // pos keeps the last index whose id equals the session's selected id, or -1 when none
            // matches.
            int pos = -1;
            for (int i = 0; i < dataCount; i++) {
                Market market = AppSession.parseMarket(data.getJsonObject(i));
                if (market.getMarketIid() == AppSession.getMarketIid()) {
                    pos = i;
                }
                // Parsed markets are appended to the list passed in, so any entries already in it
                // stay ahead of them.
                markets.add(market);
            }
            //选择的市场不在新的市场列表中
            if (pos == -1) {
                // The previous selection is not in the new data, so the first entry of the list
                // becomes the selected market.
                AppSession.setMarketIid(markets.get(0).getMarketIid());
                AppSession.setMarketName(markets.get(0).getName());
                AppSession.setAutoLocate(true);
                if(extra instanceof RegisterAddressPresenter) {
                    ((RegisterAddressPresenter)extra).addressSaved = true;
                    ((RegisterAddressPresenter)extra).leavePage();
                }
                else if(extra instanceof LoginPresenter) {
                    ((LoginPresenter)extra).loggedIn = true;
                }
                return;
            }
            //新的市场列表更新
            if (AppSession.getMarketList().size() > 0
                    && AppSession.getMarketList().size() == markets.size()) {
                // When the session list has the same size, ids are compared index by index. For
                // example, session [3,7,9] and new [3,8,9] differ at index 1, so market 3 is
                // selected. Identical ids keep the selection and set loggedIn or addressSaved to
                // false.
                boolean marketsUpdated = false;
                for (int iii = 0; iii < markets.size(); iii++) {
                    Market market = (Market) AppSession.getMarketList().get(iii);
                    Market market1 = markets.get(iii);
                    if (market.getMarketIid() != market1.getMarketIid()) {
                        marketsUpdated = true;
                        break;
                    }
                }
                //list内容是否更新了
                if (marketsUpdated) {
                    AppSession.setMarketIid(markets.get(0).getMarketIid());
                    AppSession.setMarketName(markets.get(0).getName());
                    AppSession.setAutoLocate(true);
                    if(extra instanceof RegisterAddressPresenter) {
                        ((RegisterAddressPresenter)extra).addressSaved = true;
                        ((RegisterAddressPresenter)extra).leavePage();
                    }
                }
                //当前list内容与更新前相同
                else {
                    if(extra instanceof LoginPresenter) {
                        ((LoginPresenter)extra).loggedIn = false;
                    }
                    else if(extra instanceof RegisterAddressPresenter) {
                        ((RegisterAddressPresenter)extra).addressSaved = false;
                        ((RegisterAddressPresenter)extra).leavePage();
                    }
                }
                return;
            }
            // Reached when the session list is empty or differs in size, and the selection found
            // above is kept.
            AppSession.setAutoLocate(true);
            if(extra instanceof RegisterAddressPresenter) {
                ((RegisterAddressPresenter)extra).addressSaved = true;
                ((RegisterAddressPresenter)extra).leavePage();
            }
            else if(extra instanceof LoginPresenter) {
                ((LoginPresenter)extra).loggedIn = true;
            }
        }
    }

    /**
     * Same state changes as the empty-data case, without notifying any presenter.
     */
    @Override
    public void reset() {
        AppSession.setMarketIid(0);
        AppSession.setAutoLocate(true);
        AppSession.getMarketList().clear();
    }
}
