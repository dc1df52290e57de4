/*
 * Drives the address picker screen. loadPage shows a loading dialog unless a swipe refresh is
 * running, requests one page of the address list, and routes the reply to onAddressesLoaded or
 * onLoadFailed, both of which end the loading indicators. A successful load replaces the addresses
 * list, syncs the session's saved default address and auto-locate flag, and hands the list to the
 * activity's adapter. returnResult closes the screen with result code 4.
 */
package com.talverix.b7buyer.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.AddressChooseActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddressChoosePresenter extends BasePresenter {

    private int page = 0;
    private AddressChooseActivity activity;
    private List<ShippingAddress> addresses;
    private SwipeToLoadLayout swipeLayout;

    /**
     * initViews calls findViewById, so construct this only after the activity has set its content
     * view. Otherwise swipeLayout is null and stopLoading throws.
     */
    public AddressChoosePresenter(AddressChooseActivity activity) {
        this.activity = activity;
        initList();
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadPage(int page) {
        this.page = page;
        showLoading();
        api.getAddressList(activity, page, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddressesLoaded(response);
            }

            @Override
            public void onFailure(JsonObject response) {
                onLoadFailed(response);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void returnResult(Intent data) {
        // Attaches data to result code 4 only when StringUtils.isEmpty does not flag it; the
        // activity finishes either way.
        if (!StringUtils.isEmpty(data)) {
            activity.setResult(4, data);
        } else {
            activity.setResult(4);
        }
        activity.finish();
    }

    private void initList() {
        addresses = new ArrayList<>();
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) activity.findViewById(R.id.stl_layout);
        activity.findViewById(R.id.rl_address_add).setOnClickListener(activity.addAddressListener);
    }

    private void onAddressesLoaded(JsonObject response) {
        stopLoading();
        // Cleared before parsing so a reload replaces the list instead of appending to it. In the
        // empty branch, the adapter and the session list are left as they were.
        addresses.clear();
        JsonArray data = response.getJsonArray("data");
        if (StringUtils.isEmpty(data)) {
            activity.nullView2.setVisibility(View.VISIBLE);
            String location = AppSession.getString("lat", "");
            AppSession.clearAddress();
            // With no addresses from the server, a stored market id is reset to 0 and auto-locate
            // is turned on, but only if a "lat" value was saved in the session.
            if (AppSession.getMarketIid() != 0 && !StringUtils.isEmpty(location)) {
                AppSession.setMarketIid(0);
                AppSession.setAutoLocate(true);
            }
        } else {
            activity.nullNetView2.setVisibility(View.GONE);
            activity.nullView2.setVisibility(View.GONE);
            int size = data.size();
            for (int i = 0; i < size; i++) {
                ShippingAddress item = AppSession.parseAddress(data.getJsonObject(i));
                // Each default entry is passed to saveAddress in list order. An entry whose
                // getAllowIssue() is 0 also turns auto-locate on.
                if (item.isDefault()) {
                    AppSession.saveAddress(item);
                    if (item.getAllowIssue() == 0) {
                        AppSession.setAutoLocate(true);
                    }
                }
                addresses.add(item);
            }
            AppSession.setAddressList(addresses);
            activity.getAdapter().setItems(addresses);
        }
    }

    private void onLoadFailed(JsonObject error) {
        // Only an empty error object shows the no-network view; a non-empty one just stops
        // loading.
        if (StringUtils.isEmpty((Object) error)) {
            activity.nullNetView2.setVisibility(View.VISIBLE);
        }
        stopLoading();
    }

    private void stopLoading() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showLoading() {
        // No dialog when swipeLayout.isRefreshing() is true or the activity is not alive. After show(), the
        // dialog is stretched to screen width and pinned to the top.
        if (swipeLayout.isRefreshing() || !AppUtils.isActivityAlive((Activity) activity)) {
            return;
        }
        activity.loadingDialog.show();
        WindowManager.LayoutParams params = activity.loadingDialog.getWindow().getAttributes();
        params.width = AppConfig.getScreenWidth();
        params.gravity = Gravity.TOP;
        activity.loadingDialog.getWindow().setAttributes(params);
    }

}
