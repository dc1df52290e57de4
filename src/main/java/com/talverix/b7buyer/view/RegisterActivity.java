/*
 * Registration screen where the user enters a mobile number, a 4-character code and a referrer
 * number, and can ask for a text or voice code. onCreate stores the instance in the static field,
 * binds the views with the code link disabled, and then gives this activity to a
 * RegisterPresenter. The public update methods then reflect input and code-sending state in the
 * views: the code and voice links, the resend countdown, the register button and the progress
 * dialog. Going back also opens the main route when fromWelcome is true.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.RegisterPresenter;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.CanClearEditText;
import com.talverix.b7core.StringUtils;

/**
 * Register screen with a mobile number and a verification code.
 */
public class RegisterActivity extends BaseActivity {
    public RelativeLayout getCodeLayout;
    /**
     * onCreate sets this to the most recently created screen, and nothing in this class resets it.
     */
    public static RegisterActivity instance = null;
    public CanClearEditText referrerInput;
    public CanClearEditText codeInput;
    public CanClearEditText mobileInput;
    public Button registerButton;
    public TextView loginLink;
    public TextView voiceCodeView;
    private TextView getCodeView;
    private ProgressDialog progressDialog;

    /**
     * Set from "isFromWelcome"; when true, onBackPressed also opens "/app/main".
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public boolean fromWelcome;

    /**
     * Set from the "isNeedToHome" extra, defaulting to false; only exposed through shouldGoHome().
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    boolean needToHome;

    public boolean isFromWelcome() {
        return fromWelcome;
    }

    public boolean shouldGoHome() {
        return needToHome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        instance = this;
        initPageName();
        initViews();
        initPresenter();
    }

    @Override
    public void goBack(View view){
        onBackPressed();
    }

    private void initPresenter() {
        new RegisterPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPageName() {
        pageName = "regist";
    }

    private void initViews() {
        mobileInput = (CanClearEditText) findViewById(R.id.et_mobile);
        getCodeLayout = (RelativeLayout) findViewById(R.id.rl_get_code);
        codeInput = (CanClearEditText) findViewById(R.id.et_code);
        referrerInput = (CanClearEditText) findViewById(R.id.et_referrer_mobile);
        registerButton = (Button) findViewById(R.id.btn_register);
        loginLink = (TextView) findViewById(R.id.tv_to_login);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        voiceCodeView = (TextView) findViewById(R.id.tv_get_voice_code);

        // The code link stays disabled until updateVoiceCodeVisibility receives non-empty text.
        getCodeLayout.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main route opens only when fromWelcome is true; finish() then closes this screen in
        // either case.
        if (fromWelcome) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").navigation();
        }
        finish();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String msg) {
        AppUtils.showToast(msg, 1000);
    }

    public void finishPage() {
        finish();
    }

    public void updateVoiceCodeVisibility(String text) {
        // Non-empty text shows the voice-code link and turns on the code link in the main color.
        // Empty text hides the voice link (INVISIBLE keeps its space) and grays out the code link.
        if (!StringUtils.isEmpty(text)) {
            voiceCodeView.setVisibility(View.VISIBLE);
            getCodeLayout.setEnabled(true);
            getCodeView.setTextColor(getResources().getColor(R.color.color_main));

        } else {
            voiceCodeView.setVisibility(View.INVISIBLE);
            getCodeLayout.setEnabled(false);
            getCodeView.setTextColor(getResources().getColor(R.color.text_color_gray2));
        }
    }

    public void updateRegisterButton(String mobileInputText, String codeInputText, String referrerInputText) {
        // Register is enabled only when the mobile is non-empty, the code is exactly 4 characters
        // and the referrer differs from the mobile; a code of "123" keeps it disabled.
        // codeInputText and referrerInputText must not be null.
        if (StringUtils.isEmpty(mobileInputText) || codeInputText.length() != 4 || mobileInputText.equals(referrerInputText)){
            // The warning toast appears only when a non-empty mobile equals the referrer, and it
            // appears again on every call while they match.
            if (!StringUtils.isEmpty(mobileInputText) && referrerInputText.equals(mobileInputText)){
                showError(getString(R.string.mobile_must_different_referrer_mobile));
            }
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    public void updateCountdown(long secondsUntilFinished) {
        getCodeLayout.setEnabled(false);
        // The value is divided by 1000, so it is read as milliseconds: 59000 and 59999 both show
        // 59 followed by the resend text.
        getCodeView.setText(secondsUntilFinished / 1000 + getString(R.string.main_login_resend));
        getCodeView.setTextColor(getResources().getColor(R.color.text_color_gray2));
    }

    public void onCodeSent(String mobile) {
        // The code link is turned back on only for a non-empty mobile; the label changes to the
        // send-again text in both cases.
        if (!StringUtils.isEmpty(mobile)) {
            getCodeLayout.setEnabled(true);
            getCodeView.setTextColor(getResources().getColor(R.color.color_main));
        }
        getCodeView.setText(getString(R.string.send_code_again));
    }

    public void enableVoiceCodeRetry() {
        voiceCodeView.setEnabled(true);
        voiceCodeView.setText(getString(R.string.send_voice_code_again));
    }

    /**
     * Disables voice-code requests; enableVoiceCodeRetry re-enables them.
     */
    public void showVoiceCodeSent() {
        voiceCodeView.setEnabled(false);
        voiceCodeView.setText(getString(R.string.main_get_code_by_voice_success));
    }

    public void focusCodeInput() {
        codeInput.requestFocus();
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and replaces the reference, so hideProgressDialog
        // dismisses only the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.is_registering));
        // The back key cannot close the dialog; hideProgressDialog dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
