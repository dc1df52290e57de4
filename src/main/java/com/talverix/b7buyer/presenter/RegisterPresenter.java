/*
 * Drives the registration screen: it watches the phone, code and referrer inputs to refresh the
 * register button, requests SMS or voice codes, and submits the form. A successful type 0 code
 * request starts a 60 s countdown and sets codeSent. While that flag is set, phone edits stop
 * changing voice-code visibility and the button, until the countdown finishes. A type 1 request
 * starts a 10 s retry wait instead. Registration chains register, then getBuyerInfo, then saving
 * the session, setting the push alias and opening the address page. The progress dialog opened
 * before register is hidden on either call's error or in onRegisterSuccess.
 */
package com.talverix.b7buyer.presenter;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.api.ShopQueryApi;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.RegisterActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.umeng.message.UTrack;

/**
 * 注册页面逻辑
 */

public class RegisterPresenter extends BasePresenter<RegisterActivity, ShopQueryApi> {
    /**
     * Counts down the 60 s code cooldown in 1 s ticks; it is created in setListeners and cancelled
     * in detach.
     */
    private CodeCountdown codeTimer;
    private RetryCountdown retryTimer;
    /**
     * True from a successful type 0 code request until CodeCountdown finishes; while true,
     * phoneWatcher ignores edits.
     */
    private boolean codeSent;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While a code is outstanding, phone edits do not refresh the voice-code visibility or
            // the register button; formWatcher still refreshes the button for the other two
            // fields.
            if (!codeSent) {
                String phone = s.toString().trim();
                getView().updateVoiceCodeVisibility(phone);
                updateRegisterButton();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by the code and referrer inputs; unlike phoneWatcher it refreshes the button even
     * while codeSent is true.
     */
    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateRegisterButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Bound to loginLink, it opens the /app/regist route with the view's two entry flags and the
     * trimmed phone as mPhone.
     */
    private View.OnClickListener registerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneStr = getView().mobileInput.getText().toString().trim();
            // go to regist
            ARouter.getInstance().build("/app/regist")
                .withBoolean("isFromWelcome", getView().isFromWelcome())
                .withBoolean("isNeedJumpHome", getView().shouldGoHome())
                .withString("mPhone", phoneStr)
                .navigation();
        }
    };

    private View.OnClickListener codeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = getView().mobileInput.getText().toString().trim();

            // Type 0 is the ordinary code request whose success starts the 60 s CodeCountdown.
            requestCode(phone, 0);
        }
    };

    private View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = getView().mobileInput.getText().toString().trim();

            // Type 1 is the voice-code retry whose success starts the 10 s RetryCountdown instead.
            requestCode(phone, 1);
        }
    };

    private View.OnClickListener submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = getView().mobileInput.getText().toString().trim();
            String code = getView().codeInput.getText().toString().trim();
            String referrer = getView().referrerInput.getText().toString().trim();

            register(phone, referrer, code);
        }
    };

    @Override
    String pageTitle() {
        return "注册页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    public RegisterPresenter(RegisterActivity activity) {
        super(activity);
        // initModel runs before setListeners so getModel() is set before any listener or callback
        // can use it.
        initModel();
        setListeners();
    }

    @Override public void detach() {
        super.detach();
        // Both timers are cancelled so no tick or finish callback reaches the view after the
        // presenter is detached.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    @Override public void initModel() {
        setModel(new ShopQueryApi(getView()));
    }

    @Override public void setListeners() {
        // updateCountdown is then called about once per second with the remaining milliseconds.
        codeTimer = new CodeCountdown(60 * 1000, 1000);
        // A ten-second wait whose ticks are ignored; only its onFinish has an effect.
        retryTimer = new RetryCountdown(10 * 1000, 1000);

        getView().loginLink.setOnClickListener(registerClick);
        getView().voiceCodeView.setOnClickListener(retryClick);
        getView().registerButton.setOnClickListener(submitClick);
        getView().getCodeLayout.setOnClickListener(codeClick);

        getView().mobileInput.addTextChangedListener(phoneWatcher);
        getView().codeInput.addTextChangedListener(formWatcher);
        getView().referrerInput.addTextChangedListener(formWatcher);
    }

    /**
     * Reads all three fields fresh on each call and hands them to the view to update the button.
     */
    private void updateRegisterButton() {
        String phone = getView().mobileInput.getText().toString().trim();
        String code = getView().codeInput.getText().toString().trim();
        String referrer = getView().referrerInput.getText().toString().trim();
        getView().updateRegisterButton(phone, code, referrer);
    }

    /**
     * Any type other than 0 or 1 only reaches focusCodeInput.
     */
    private void requestCode(String phone, final int type) {
        // onError is empty, so a failed request leaves codeSent false and no timer running, and
        // the user can tap again.
        getModel().sendRandomCode(phone, type, new Callback<String, String>() {
            @Override
            public void onError(JsonObject response) {
            }

            @Override
            public void onResult(String data, String msg) {
                // The timers start only from onResult, and onError does nothing.
                if(type == 0){
                    codeTimer.start();
                    codeSent = true;
                    getView().showMessage(getView().getString(R.string.main_get_code_success));
                } else if(type == 1){
                    retryTimer.start();
                    getView().showVoiceCodeSent();
                }
                getView().focusCodeInput();
            }
        });
    }

    private void register(String phone, String referrer, String code) {
        // Shown here and hidden on an error from register or getBuyerInfo, or in
        // onRegisterSuccess; a successful register alone leaves it up.
        getView().showProgressDialog();
        // register takes the referrer before the code, in the same order as this method's
        // parameters.
        getModel().register(phone, referrer, code, new Callback<String, String>() {
            @Override public void onError(JsonObject response) {
                getView().hideProgressDialog();
            }

            @Override public void onResult(String data, String type) {
                // The register result itself is not used; the buyer profile is fetched separately
                // to fill the session.
                loadUserInfo();
            }
        });
    }

    private void loadUserInfo() {
        getModel().getBuyerInfo(new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject data, String type) {
                onRegisterSuccess(data);
            }

            @Override public void onError(JsonObject response) {
                getView().hideProgressDialog();
            }
        });
    }

    /**
     * hideProgressDialog runs even for an empty response, but the session save, push alias and navigation
     * are skipped.
     */
    private void onRegisterSuccess(JsonObject response) {
        getView().hideProgressDialog();

        // The cast makes the call resolve to an isEmpty overload that takes an Object.
        if (!StringUtils.isEmpty((Object) response)) {
            //save buyer info
            AppSession.saveBuyerInfo(response);
            //add push alias
            BuyerApplication.getInstance().getPushAgent().setAlias(String.valueOf(AppSession.getUserIid()), "b7buyer", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    // The alias result is only logged; a failure does not stop the navigation
                    // below.
                    Log.v("haha", "register----addAlias：" + isSuccess + message);
                }
            });
            // Navigation does not wait for the alias callback.
            goToAddress();
        }
    }

    private void goToAddress() {
        ARouter.getInstance().build("/app/registerAddress")
            .withBoolean("isFromWelcome", getView().isFromWelcome())
            .navigation();
        // The register page is finished after the address route is launched.
        getView().finishPage();
    }

    private class CodeCountdown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Passes the remaining milliseconds, e.g. about 45 000 once 15 s have passed;
            // formatting is left to the view.
            getView().updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            String phone = getView().mobileInput.getText().toString().trim();
            // The view receives the current phone, and codeSent is cleared so phone edits resume
            // refreshing voice-code visibility and the button.
            getView().onCodeSent(phone);
            codeSent = false;
        }
    }

    /**
     * This has no per-tick work. Only the end of the 10 s wait calls enableVoiceCodeRetry.
     */
    private class RetryCountdown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RetryCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onFinish() {
            getView().enableVoiceCodeRetry();
        }
    }
}
