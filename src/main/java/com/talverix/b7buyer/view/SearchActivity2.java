/*
 * Hosts a search screen that sets the layout, restores the session market id from saved state and
 * then creates SearchPresenterV2. The class carries no route path annotation. onRestart reloads
 * hot searches whenever a market is set.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.SearchPresenterV2;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;

public class SearchActivity2 extends BaseActivity {

    private SearchPresenterV2 presenter;

    @Autowired
    String mFlag;
    /**
     * Returns the route parameter injected into mFlag; it is null when nothing was injected.
     */
    public String getFlag()
    {
        return mFlag;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        restoreState(savedInstanceState);
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a recreated activity can restore the market id before the presenter is
        // built.
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Zero means no market, so hot searches are reloaded only when one is set.
        if (AppSession.getMarketIid() != 0) {
            presenter.loadHotSearch();
        }
    }

    private void restoreState(Bundle savedInstanceState)
    {
        // Runs only when saved state exists; a missing key reads as 0.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }


    private void initPresenter()
    {
        presenter = new SearchPresenterV2(this);
        this.pageName = "search";
    }

    @Override
    public void showProgress() {

    }


    @Override
    public void hideProgress() {

    }


    @Override
    public void showError(String error) {

    }
}
