/*
 * Splash screen that, once laid out, creates a SplashPresenter2 bound to itself and then requests
 * AppConstants.STORAGE_AND_LOCATION_PERMISSIONS. A denial ends the whole process through exitApp,
 * while a grant is passed on to the inherited presenter, which is why the presenter is created
 * before the permission check starts.
 */
package com.talverix.b7buyer.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.SplashPresenter2;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
    public BuyerApplication app;
    public Handler handler;
    public AnimationDrawable animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initData();
        createPresenter();
        checkStartupPermissions();
    }

    private void createPresenter() {
        new SplashPresenter2(this);
    }

    private void checkStartupPermissions() {
        checkPermissions(AppConstants.STORAGE_AND_LOCATION_PERMISSIONS, 0, 0);
    }

    private void initData() {
        app = (BuyerApplication) BuyerApplication.getInstance();
        handler = new Handler();
        animationView = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_welcome_anim)).getDrawable();
        pageName = "launch";

        AppSession.calculateCacheSize(null);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        exitApp();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        presenter.onPermissionGranted(requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to goBack(null) rather than the default finish.
        goBack(null);
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
        // Messages stay on screen for 1500 ms.
        AppUtils.showToast(message, 1500);
    }

    public void exitApp() {
        // MobclickAgent is told of the kill before System.exit(0) ends the process, so this method
        // never returns.
        MobclickAgent.onKillProcess(getApplicationContext());
        System.exit(0);
    }

    public void closePage() {
        finish();
    }

}
