package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.api.BaseApi;
import com.talverix.b7buyer.view.IsRememberPwdActivity;

/**
 * This presenter only supplies page names and a BaseApi model; the constructor calls initModel
 * alone, and setListeners attaches nothing.
 */
public class VerifyMethodPresenter extends BasePresenter<IsRememberPwdActivity, BaseApi> {
    public VerifyMethodPresenter(IsRememberPwdActivity view) {
        super(view);
        initModel();
    }

    @Override
    String pageTitle() {
        return "密码修改-验证方式选择页";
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
    public void setListeners()
    {

    }
}
