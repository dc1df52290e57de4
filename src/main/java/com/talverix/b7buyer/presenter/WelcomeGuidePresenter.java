/*
 * Handles the welcome guide's enter button: each tap fetches the buyer info through a ConfigApi
 * model. On success the info is saved in AppSession, the app routes to registration on first
 * launch or to the main screen otherwise, and the page finishes. Failures retry automatically,
 * counted in guideIndex, before a confirm dialog lets the user start again.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.talverix.b7buyer.api.ConfigApi;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.WelcomeGuideActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.json.JsonObject;

public class WelcomeGuidePresenter extends BasePresenter<WelcomeGuideActivity,ConfigApi> {
    /**
     * Counts automatic retries since the last success or manual retry; it only ranges from 0 to 3.
     */
    private int guideIndex = 0;
    public WelcomeGuidePresenter(WelcomeGuideActivity welcomeActivity) {
        super(welcomeActivity);
        initModel();
        setListeners();
    }

    @Override
    String pageTitle() {
        return "";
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
        setModel(new ConfigApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().enterButton.setOnClickListener(nextClickListener);
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            loadGuideConfig();
        }
    };

    /**
     * Empty overrides, so the base onPageResume and onPagePause do not run for this page.
     */
    @Override
    public void onPageResume() {

    }

    @Override
    public void onPagePause() {

    }

    private void loadGuideConfig(){
        getModel().getBuyerInfo(new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject result, String t) {
                onGuideConfigLoaded(result);
            }

            @Override
            public void onError(JsonObject m) {
                onGuideConfigFailed(m);
            }
        });
    }

    private void onGuideConfigLoaded(JsonObject result){
        AppSession.saveBuyerInfo(result);
        navigateNext();
        guideIndex = 0;
    }

    // retries the request up to three times before asking the user
    private void onGuideConfigFailed(JsonObject m){
        // Trace: failures at guideIndex 0, 1 and 2 each retry, leaving it at 3, so the fourth
        // failure in a row opens the dialog.
        if (guideIndex < 3){
            guideIndex ++;
            loadGuideConfig();
        }else{
           showRetryDialog();
        }
    }

    private void navigateNext(){
       // The preference defaults to true, so a first launch without the key goes to registration;
       // it is written false before routing so later launches go to main.
       boolean firstDown = AppSession.getPrefBoolean(AppConstants.IS_FIRST_DOWN, true);
        if (firstDown) {
            AppSession.putPrefBoolean(AppConstants.IS_FIRST_DOWN, false);
            //需要填写地址
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/regist").withBoolean("isFromWelcome",true)
                    .withBoolean("isNeedJumpAddress", true).navigation(getView());
        } else {
            //不需要选市场地址
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").navigation(getView());
                }

        // The guide page is finished after either route.
        getView().finishPage();
    }

    private void showRetryDialog(){
        getView().showConfirmDialog(new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // Resetting the counter gives the user-started attempt the full three automatic
                // retries again.
                guideIndex = 0;
                loadGuideConfig();
                getView().dismissConfirmDialog();
            }
        });
    }


}
