/*
 * Runs the phone-code check step of password change. The send and voice buttons each start their
 * own countdown on the view and then ask ConfigApi2 for a code, type 0 or type 1. Once the code
 * field holds exactly four trimmed characters, verifyCode submits it. Success routes to
 * "/app/affirmPwd" and closes the page, and failure clears the input. AppSession flag N is set
 * before each check request, and verifyCode returns early while it is set.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talverix.b7buyer.api.ConfigApi2;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.InputRandomCodeActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

public class InputRandomCodePresenter extends BasePresenter<InputRandomCodeActivity, ConfigApi2> {
    private View.OnClickListener phoneClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Clicking the code field only moves the cursor to the end of its text.
            getView().moveCursorToEnd();
        }
    };

    private View.OnClickListener sendCodeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The countdown starts before the request is made and does not depend on its result,
            // so it also runs when sending fails.
            getView().startSendCountdown();
            // Type 0 goes with sendMsgView and type 1 with voiceCodeView; onCodeResult later gets
            // the same value back.
            sendCode(0);
        }
    };

    private View.OnClickListener voiceCodeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            getView().startVoiceCountdown();
            sendCode(1);
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String code = s.toString().trim();
            // Any other length returns at once. For example, "12" or "12345" does nothing, while
            // "1234" or " 1234 " (4 characters after trim) triggers verifyCode.
            if (code.length() != 4) {
                return;
            }
            // verifyCode reads codeInput again rather than using s, so it checks whatever the
            // field holds when it runs.
            verifyCode();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public InputRandomCodePresenter(InputRandomCodeActivity view) {
        super(view);
        // The model is set before the listeners are attached, so a click can never reach sendCode
        // before getModel returns a ConfigApi2.
        initModel();
        setListeners();
    }

    @Override
    String pageTitle() {
        return "密码修改-手机号码验证页";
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
        setModel(new ConfigApi2(getView()));
    }

    @Override
    public void setListeners()
    {
        getView().codeInput.addTextChangedListener(codeWatcher);
        getView().sendMsgView.setOnClickListener(sendCodeListener);
        getView().voiceCodeView.setOnClickListener(voiceCodeListener);
        getView().codeInput.setOnClickListener(phoneClickListener);
    }

    private void verifyCode()
    {
        String code= getView().codeInput.getText().toString().trim();
        // An empty code or a check already flagged in AppSession skips the request.
        if(StringUtils.isEmpty(code) || AppSession.isFlagN())
        {
            return;
        }

        // The flag is set before the request, so later watcher events return early at the check
        // above.
        AppSession.setFlagN(true);
        ((ConfigApi2) getModel()).checkRandomCode(code, new Callback<String, String>() {
            @Override
            public void onResult(String  result2, String message)
            {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/affirmPwd").navigation();
                getView().finishPage();
            }

            @Override
            public void onError(JsonObject json)
            {
                // On error only the input is cleared; the user then types a new four-character
                // code to retry.
                getView().clearCodeInput();
            }
        });
    }

    private void sendCode(final int codeType) {
        ((ConfigApi2)getModel()).sendRandomCode(codeType, new Callback<String, String>() {
            @Override
            public void onResult(String  addr, String message)
            {
                // The view is told which kind of code was sent only on success; onError does
                // nothing, so a failed send shows no message here.
                getView().onCodeResult(codeType);
            }

            @Override
            public void onError(JsonObject json) {
            }
        });
    }
}
