/*
 * Presenter for the splash page: it creates a BaseApi model on the activity in its constructor,
 * reports a fixed page title with empty subtitle and category, and registers no listeners.
 */
package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.api.BaseApi;
import com.talverix.b7buyer.view.SplashActivity;

public class SplashPresenter extends BasePresenter<SplashActivity,BaseApi> {

    public SplashPresenter(SplashActivity splashActivity) {
        super(splashActivity);
        initModel();
    }

    @Override
    String pageTitle() {
        return "启动广告页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }
    @Override
    public void initModel() {
        setModel(new BaseApi(getView()));
    }


    @Override
    public void setListeners() {
    }
}
