/*
 * Runs the login screen routed at /app/regist. onCreate lays out the views, hands this activity to
 * a new LoginPresenter and prefills the phone number from the launch extras. The public methods
 * only restyle widgets, such as the get-code control, a resend countdown, the login button and a
 * progress dialog, and none of them is called within this class. Back opens the main screen's home
 * tab when the screen came from the welcome flow.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.LoginPresenter;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.CanClearEditText;
import com.talverix.b7core.StringUtils;

@Route(path = "/app/regist")
public class LoginActivity extends BaseActivity {

    public Button loginButton;
    public Button selectButton;
    public TextView agreementText;
    public TextView voiceCodeText;
    public CanClearEditText mobileEdit, codeEdit;
    public RelativeLayout getCodeLayout;
    /**
     * Set from the mPhone extra by the injector, which assigns the field directly, so it cannot be
     * private; it is null when the extra is absent.
     */
    @Autowired
    String phone;
    /**
     * Injected from isFromWelcome, isNeedJumpHome, isFromWeb and isNeedJumpAddress, each false
     * when its extra is absent.
     */
    @Autowired
    boolean fromWelcome,needJumpHome,fromWeb,needJumpAddress;
    private TextView getCodeText;
    private LinearLayout voiceLayout;
    private ProgressDialog loadingDialog3;

    public boolean isFromWelcome() {
        return fromWelcome;
    }

    public boolean isNeedJumpAddress() {
        return needJumpAddress;
    }

    public boolean isFromWeb() {
        return fromWeb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initParams();
        initViews();
        initPresenter();
        // fillPhone has to come after initViews because it writes into mobileEdit, which is null
        // until initViews looks it up.
        fillPhone();
    }

    private void initPresenter() {
        // The presenter reference is not kept here; the presenter receives this activity through
        // its constructor.
        new LoginPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initParams() {
        pageName = "login";
    }

    private void initViews() {
        mobileEdit = (CanClearEditText) findViewById(R.id.et_mobile);
        getCodeLayout = (RelativeLayout) findViewById(R.id.rl_get_code);
        codeEdit = (CanClearEditText) findViewById(R.id.et_code);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        voiceCodeText = (TextView) findViewById(R.id.tv_get_voice_code);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        loginButton = (Button) findViewById(R.id.btn_login);
        selectButton = (Button) findViewById(R.id.btn_select);
        agreementText = (TextView) findViewById(R.id.tv_user_agreement);
        // Get-code stays disabled until updateGetCodeState or resetGetCodeButton sees a non-empty
        // mobile number.
        getCodeLayout.setEnabled(false);
        selectButton.setSelected(true);
        voiceCodeText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.send_code_by_voice) + "</u>"));
        agreementText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.user_agreement1) + "</u>"));
    }

    private void fillPhone() {
        if (!StringUtils.isEmpty(this.phone)) {
            this.mobileEdit.setText(this.phone);
            // Puts the cursor after the last character, for example at position 11 for an 11-digit
            // number.
            this.mobileEdit.setSelection(phone.length());
        }
    }

    @Override
    public void goBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first; then, when the screen came from the welcome flow, the
        // main screen opens with mFragmentId 0, the home tab.
        if (fromWelcome) {
            ARouter.getInstance()
                    .build("/app/main").withInt("mFragmentId",0).navigation();
        }
        finish();
    }

    @Override
    public void showError(String errorCode) {
        AppUtils.showToast(errorCode,1000);
    }

    public void finishPage() {
        finish();
    }

    /**
     * Re-enables get-code in the main colour only for a non-empty mobile, but always switches the
     * label to the send-again text.
     */
    public void resetGetCodeButton(String mobile) {
        if (!StringUtils.isEmpty(mobile)) {
            getCodeLayout.setEnabled(true);
            getCodeText.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        }
        getCodeText.setText(getString(R.string.send_code_again));
    }

    public void setAgreementChecked(boolean isCheck) {
        this.selectButton.setSelected(isCheck);
    }

    public void updateCountdown(long updateTime) {
        getCodeLayout.setEnabled(false);
        // Shows whole seconds left followed by the resend text: 59500 ms gives 59 by integer
        // division. Get-code stays disabled while counting.
        getCodeText.setText(updateTime / 1000 + getString(R.string.main_login_resend));
        getCodeText.setTextColor(getResources().getColor(R.color.text_color_gray2));
    }

    public void resetVoiceCodeButton() {
        voiceCodeText.setEnabled(true);
        voiceCodeText.setText(getString(R.string.send_voice_code_again));
    }

    /* Disables the voice code button and shows that the voice code was sent. */
    public void showVoiceCodeSent() {
        voiceCodeText.setEnabled(false);
        voiceCodeText.setText(getString(R.string.main_get_code_by_voice_success));
    }

    /**
     * Despite its name, this only moves focus to the code field; the progress dialog is dismissed
     * by hideLoadingDialog2.
     */
    public void hideLoadingDialog() {
        codeEdit.requestFocus();
    }

    /**
     * Enables get-code in the main colour for a non-empty mobile, otherwise greys it out and
     * disables it.
     */
    public void updateGetCodeState(String mobile) {
        if (!StringUtils.isEmpty(mobile)) {
            getCodeLayout.setEnabled(true);
            getCodeText.setTextColor(getResources().getColor(R.color.color_main));
        } else {
            getCodeText.setTextColor(getResources().getColor(R.color.text_color_gray2));
            getCodeLayout.setEnabled(false);
        }
    }

    public void updateLoginButton(String mobile, String password, boolean isHasProtocol) {
        // Only the background changes here, not the enabled state. The active look needs a
        // non-empty mobile, a code of exactly four characters and the agreement accepted: with a
        // mobile set, "1234" and true give orange, while "123" gives the inactive look. password
        // must not be null, since length() is called on it.
        if (!StringUtils.isEmpty(mobile) && password.length() == 4 && isHasProtocol) {
            loginButton.setBackground(getResources().getDrawable(R.drawable.selected_orange1_corners2));
        } else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.shape_corners_btn_inactive1));
        }
    }

    public void showLoading() {
        // Each call builds a new non-cancelable dialog and replaces the reference, so
        // hideLoadingDialog2 dismisses only the most recent one.
        loadingDialog3 = new ProgressDialog(this);
        loadingDialog3.setMessage(getString(R.string.is_login));
        loadingDialog3.setCancelable(false);
        loadingDialog3.show();
    }

    public void hideLoadingDialog2() {
        // The null check covers calls made before any showLoading.
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
    }
}
