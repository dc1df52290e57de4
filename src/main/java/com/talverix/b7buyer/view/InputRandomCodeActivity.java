/*
 * Screen for entering a verification code sent to the session's mobile number. It shows the number
 * with its middle digits masked, sets text sizes from AppSession and creates an
 * InputRandomCodePresenter with this activity. Two countdown timers control resending. A 60-second
 * timer disables the send view and shows the seconds left. A 10-second timer disables the
 * voice-code view. Public methods start the timers, report the send result and edit the code
 * input. Both timers are cancelled in onDestroy so their callbacks stop touching this activity's
 * views.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.InputRandomCodePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.LinedEditText;

@Route(path = "/app/inputRandomCode")
public class InputRandomCodeActivity extends BaseActivity {

    public TextView sendMsgView;
    public LinedEditText codeInput;
    public TextView voiceCodeView;

    private TextView phoneView;
    /**
     * Created in initData, before bindViews runs, but started only when startSendCountdown is
     * called.
     */
    private SendCountDownTimer sendTimer;

    public VoiceCountDownTimer voiceTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_random);
        initData();
        bindViews();
        createPresenter();
    }

    private void createPresenter() {
        new InputRandomCodePresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendTimer != null) sendTimer.cancel();
        if (voiceTimer != null) voiceTimer.cancel();
    }

    private void initData() {
        // 60000 ms in 1000 ms steps: the send view stays disabled and counts down for one minute.
        sendTimer = new SendCountDownTimer(60000, 1000);
        // 10000 ms in 1000 ms steps for the voice-code view.
        voiceTimer = new VoiceCountDownTimer(10000, 1000);

        pageName = "cash_forgetpwd";
    }

    private void bindViews() {
        sendMsgView = (TextView) findViewById(R.id.tv_send_msg);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        codeInput = (LinedEditText) findViewById(R.id.et_random);
        voiceCodeView = (TextView) findViewById(R.id.tv_get_voice_code);

        phoneView.setTextSize(AppSession.PHONE_TEXT_SIZE);
        sendMsgView.setTextSize(AppSession.PHONE_TEXT_SIZE);
        codeInput.setTextSize(AppSession.INPUT_TEXT_SIZE);
        voiceCodeView.setTextSize(AppSession.VOICE_TEXT_SIZE);

        String mobile = AppSession.getMobile();
        //mask the middle digits of the mobile number
        if (mobile.length() == 11) {
            // Only an 11-character number is masked: characters 0 to 2, then xxxx, then characters
            // 7 to 10, so 12345678901 becomes 123xxxx8901. A number of any other length is shown
            // unchanged.
            mobile = mobile.substring(0, 3) + "xxxx" + mobile.substring(7, mobile.length());
        }

        phoneView.setText(getString(R.string.main_input_phone) + mobile + getString(R.string.main_msg_code));
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    public void startSendCountdown() {
        sendTimer.start();
    }

    public void startVoiceCountdown() {
        voiceTimer.start();
    }

    // 0: code sent by message, 1: code sent by voice call
    public void onCodeResult(Integer loginType) {
        // Type 0 shows a toast for 1000 ms, type 1 rewrites the voice-code view, and any other
        // value does nothing. A null Integer throws when unboxed.
        if (loginType.intValue() == 0) {
            AppUtils.showToast(getString(R.string.main_get_code_success), 1000);
        } else if (loginType.intValue() == 1) {
            voiceCodeView.setText(getString(R.string.main_get_code_by_voice_success));
        }
    }

    public void moveCursorToEnd() {
        // Places the cursor after the last character of the current input.
        codeInput.setSelection(codeInput.getText().toString().length());
    }

    public void finishPage() {
        finish();
    }

    public void clearCodeInput() {
        codeInput.setText("");
    }

    private class SendCountDownTimer extends CountDownTimer {

        private SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the send view so the user can ask for another code.
            sendMsgView.setEnabled(true);
            sendMsgView.setText(getString(R.string.main_send_msg_again));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendMsgView.setEnabled(false);
            // Each tick disables the view and shows the whole seconds left, padded with an
            // ideographic space (U+3000) on each side. For example, 59500 ms shows 59.
            sendMsgView.setText("\u3000" + millisUntilFinished / 1000 + " " + getString(R.string.main_login_resend) + "\u3000");
        }
    }

    private class VoiceCountDownTimer extends CountDownTimer {

        private VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            voiceCodeView.setEnabled(true);
            voiceCodeView.setText(getString(R.string.send_voice_code_again));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The voice view is only kept disabled; unlike the send timer, it shows no seconds.
            voiceCodeView.setEnabled(false);
        }
    }
}
