/*
 * Hosts the search screen: it sets the layout, restores the session market id from saved state,
 * and only then creates SearchPresenter, so the presenter sees the restored id. Page enter and
 * leave events are logged on each resume and stop, and onRestart asks the presenter to reload the
 * cart count.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.SearchPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;

@Route(path = "/app/search")
public class SearchActivity extends BaseActivity {

    private SearchPresenter presenter;

    @Autowired
    String mFlag;
    public String getFlag()
    {
        return mFlag;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Must run before initPresenter so the presenter starts with the restored market id.
        restoreState(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including a return from another screen.
        presenter.logPageEvent(this, "搜索页", "", "", "进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.logPageEvent(this, "搜索页", "", "", "退出页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a recreated activity can put the market id back into the session.
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The cart count reloads only when a market is set. Zero means none.
        if (AppSession.getMarketIid() != 0) {
            presenter.loadCartCount();
        }
    }

    private void restoreState(Bundle savedInstanceState)
    {
        // Fresh launches have no bundle and keep the current session value; a missing key reads as
        // 0.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }


    private void initPresenter()
    {
        presenter = new SearchPresenter(this);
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
