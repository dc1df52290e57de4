/*
 * Asks the user to type a password again to confirm it. onCreate sets the page name, binds the
 * views with focus and the soft keyboard forced onto the password field, then builds an
 * AffirmPwd2Presenter with this activity and keeps no reference to it. The presenter-facing
 * methods enable confirm, close this screen, or finish the reset.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.presenter.AffirmPwd2Presenter;
import com.talverix.b7buyer.view.ui.PasswordEditText;

/**
 * 确认密码
 * */

@Route(path = "/app/affirmPwd2")
public class AffirmPwd2Activity extends BaseActivity {

    public PasswordEditText passwordEdit;
    public Button confirmButton;
    private TextView hintView;
    @Autowired
    public String onePwd;
    @Autowired
    public String oldPwd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affirm_admin);
        initPageName();
        initViews();
        createPresenter();
    }
    private void createPresenter() {
        new AffirmPwd2Presenter(this);
    }

    private void initPageName() {
        pageName = "cash_resetpwd";
    }

    private void initViews() {
        passwordEdit = (PasswordEditText)findViewById(R.id.et_pwd);
        confirmButton = (Button)findViewById(R.id.btn_sure);
        hintView = (TextView)findViewById(R.id.tv_hit);
        hintView.setText("请再次填写以确认");
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE shows the keyboard when the window gains focus, so
        // typing can begin at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void showError(String error) {
        AppUtils.showToast(error, 1000);
    }

    /**
     * Confirm is enabled only when the trimmed input is exactly 6 characters long. "12345" and
     * "1234567" both leave it disabled.
     */
    public void updateConfirmButtonState() {
        String pwd = passwordEdit.getText().toString().trim();
        if(pwd.length() == 6) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
    /**
     * Closes only this screen and leaves the pay-password flag and AffirmPwdActivity untouched.
     */
    public void initRouter2(){
        finish();
    }
    /**
     * Records the pay password as set, closes the AffirmPwdActivity held in its static
     * currentInstance when that is not null, then closes this screen.
     */
    public void finishPasswordReset(){
        AppSession.setPayPwdSet(1);
        if(AffirmPwdActivity.currentInstance != null) {
            AffirmPwdActivity.currentInstance.finish();
        }
        finish();
    }

}
