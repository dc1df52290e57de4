/*
 * Opens the help detail screen through ARouter for a chosen help item, passing its position as
 * mPosition and its title as mTitleName. Navigation happens only while AppSession.isFlagN() is
 * false. The flag is set to true before the route is built, so further calls do nothing until the
 * flag is set back to false.
 */
package com.talverix.b7buyer.presenter2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.HelpCenterActivity;

/**
 * Presenter实现帮助中心列表请求的业务逻辑
 */
public class HelpCenterPresenter extends BasePresenter {

    private HelpCenterActivity activity;
    public HelpCenterPresenter(HelpCenterActivity activity) {
        this.activity = activity;
    }


    /**
     * 跳转到详情
     */
    public void openHelpDetail(int no , String helpContent){
        if (!AppSession.isFlagN()) {
            AppSession.setFlagN(true);
            ARouter.getInstance().build("/app/helpDetail")
                    .withInt("mPosition", no)
                    .withString("mTitleName", helpContent)
                    .navigation();
        }
    }

}
