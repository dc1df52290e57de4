/*
 * Shows the first step of password confirmation. The user types into a password field, and a text
 * watcher routes to "/app/affirmPwd2" once the trimmed input reaches six characters, passing the
 * injected old password and the new entry. onCreate publishes the instance in a static field,
 * hides the confirm button and forces the soft keyboard open. onResume clears the input, so the
 * field is empty whenever the page comes back to the front.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.PasswordEditText;

@Route(path = "/app/affirmPwd")
public class AffirmPwdActivity extends BaseActivity{

    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public  static  AffirmPwdActivity currentInstance = null;

    public PasswordEditText passwordEditText;

    @Autowired
    public String oldPwd;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means spaces don't count toward the six; the check runs on every change, so
            // each edit that leaves exactly six characters navigates again.
            String content = s.toString().trim();
            // six digits entered: continue to the second confirmation page
            if(content.length()==6){
                // oldPwd is passed on unchanged, even when null, as "mOldPwd", with the typed
                // value as "mOnePwd".
                ARouter.getInstance().build("/app/affirmPwd2")
                        .withString("mOldPwd", oldPwd)
                        .withString("mOnePwd",content).navigation();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affirm_admin);
        currentInstance = this;
        initData();
        initView();
    }

    private void initData() {
        pageName = "cash_resetpwd";
    }

    private void initView() {

        passwordEditText = (PasswordEditText) findViewById(R.id.et_pwd);

        passwordEditText.addTextChangedListener(textWatcher);
        // This step has no confirm button; only the text watcher moves the flow on.
        findViewById(R.id.btn_sure).setVisibility(View.GONE);

        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        // Together with requestFocus above, this keeps the keyboard up so typing can start at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing fires the watcher with length 0, which never navigates, so returning from the
        // second page just asks for the six characters again.
        passwordEditText.setText("");
    }

    @Override
    public void showError(String error) {
        AppUtils.showToast(error, 1000);
    }

    @Override
    public void goBack(View view) {
        finish();
    }
}
