/*
 * Gives every screen the same lifecycle wiring on top of PermissionActivity. onCreate injects the
 * ARouter extras, adds the page to AppUtils' list and creates the loading dialog; onDestroy
 * dismisses the dialog and removes the page again. Resume, pause, activity results and the back
 * button go to the presenter the page hands in through setPresenter; without one, back just
 * finishes. The shared empty views are looked up after onCreate and after every setContentView,
 * and startedCount is counted across all pages.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.PickerCallback;
import com.talverix.b7buyer.util.ResultView;
import com.talverix.b7buyer.view.ui.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面基类: injects the route extras, keeps the page in AppUtils' list, reports the page by
 * pageName, holds the loading dialog and the empty/no-network views of the layout.
 */
public class BaseActivity extends PermissionActivity implements ResultView {

    /**
     * Activities started and not yet stopped, over the whole app; 0 means the app is in the
     * background.
     */
    public static int startedCount = 0;

    /**
     * Stays empty unless the page sets it before onResume; every page that leaves it empty is
     * reported to analytics under the same empty name.
     */
    public String pageName = "";

    /**
     * The presenter handed over by setPresenter.
     */
    public PickerCallback presenter;

    public LoadingDialog loadingDialog;

    public View nullView;
    public View nullNetView;
    public View nullViewButton;

    public SwipeToLoadLayout swipeLayout;
    public SwipeToLoadLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the page's @Autowired fields from the route extras. It runs inside super.onCreate,
        // so a subclass sees them right after that call.
        ARouter.getInstance().inject(this);
        AppUtils.addActivity(this);
        loadingDialog = new LoadingDialog(this);
        // Finds the views only if the layout was set before super.onCreate; otherwise
        // setContentView finds them later.
        findCommonViews();
    }

    /**
     * Screens set their layout before or after super.onCreate, so the shared views are looked up
     * on both occasions.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // findViewById returns null for ids the layout lacks, so each of the three fields may stay
        // null.
        findCommonViews();
    }

    private void findCommonViews() {
        nullView = findViewById(R.id.null_view);
        nullNetView = findViewById(R.id.null_net);
        nullViewButton = findViewById(R.id.btn_null_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each page adds one on start and removes one on stop. Going from A to B gives 2 when B
        // starts and 1 once A stops, so 0 comes only when no page is visible.
        startedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to a page releases the click lock that its last tap set.
        AppSession.setClickLocked(false);
        // onPageStart here pairs with onPageEnd in onPause, both under the same pageName.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (presenter != null) presenter.onPageResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (presenter != null) presenter.onPagePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog first, since a dialog still attached to a destroyed window leaks
        // it; the page then leaves AppUtils' list before the framework tears it down.
        hideProgress();
        AppUtils.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        // Skips a dialog that is already up, which would otherwise show twice, and a closing page,
        // whose window can no longer take one.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Also stops the pull-to-refresh spinner, but only swipeLayout and only if the page
        // assigned it; refreshLayout is not touched.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void setPresenter(PickerCallback callback) {
        presenter = callback;
    }

    @Override
    public void showError(String message) {
        // Errors and plain messages share one toast call, so the user sees them the same way.
        showToast(message);
    }

    public void showToast(String message) {
        AppUtils.showToast(message, 1500);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void onErrorResponse(String err) {
        showToast(err);
    }

    public void onLoadStart() {
        showProgress();
    }

    public void onLoadFinish() {
        hideProgress();
    }

    /**
     * The back button of the title bar: the page's presenter decides (its default finishes).
     */
    public void goBack(View view) {
        if (presenter != null) {
            presenter.onBackClick(view);
        } else {
            finish();
        }
    }
}
