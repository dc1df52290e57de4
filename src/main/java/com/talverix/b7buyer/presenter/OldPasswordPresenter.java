/*
 * Checks the old pay password. Each text change trims the input and updates the cursor display.
 * When the input reaches exactly six characters, it is sent for checking. On success the confirm
 * page opens with the old password as an extra and this page closes. On failure the input is
 * cleared.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.api.ActionApi;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.InputOldPwdActivity;
import com.talverix.b7core.json.JsonObject;

/**
 * 旧密码验证
 */
public class OldPasswordPresenter extends BasePresenter<InputOldPwdActivity, ActionApi> {
    public OldPasswordPresenter(InputOldPwdActivity view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    String pageTitle() {
        return "密码修改-旧密码验证页";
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
        setModel(new ActionApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().pwdInput.addTextChangedListener(passwordWatcher);
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString().trim();
            getView().showCursor(password);

            // Only a length of exactly 6 triggers a check. Each edit that lands on six characters
            // sends a new request.
            if (password.length() == 6) {
                verifyOldPassword(password);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void verifyOldPassword(final String oldPassword) {
        getModel().checkPayPwd(oldPassword, new Callback<String, String>() {
            @Override
            public void onResult(String result, String error) {
                // The verified password is passed on as mOldPwd to the confirm route before this
                // page finishes.
                ARouter.getInstance().build("/app/affirmPwd").withString("mOldPwd", oldPassword).navigation();
                getView().finishPage();
            }

            @Override
            public void onError(JsonObject error) {
                // Clearing the input fires the watcher again with empty text, and since its length
                // is 0, no request is sent.
                getView().clearPasswordInput();
            }
        });
    }
}
