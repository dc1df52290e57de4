/*
 * Screen for entering the current password. The PasswordEditText takes focus and the keyboard is
 * forced visible. An OldPasswordPresenter is then created with this activity, and finishPage,
 * clearPasswordInput and showCursor are the public hooks it is given to act on the screen.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.OldPasswordPresenter;
import com.talverix.b7buyer.view.ui.PasswordEditText;

@Route(path = "/app/inputOldPwd")
public class InputOldPwdActivity extends BaseActivity {

    public PasswordEditText pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_oldpwd);
        initPageName();
        initViews();
        createPresenter();
    }

    private void createPresenter() {
        // The presenter is not stored here; only its constructor runs, with this activity as its
        // argument.
        new OldPasswordPresenter(this);
    }

    private void initPageName() {
        pageName = "cash_oldpwd";
    }

    private void initViews() {

        pwdInput = (PasswordEditText) findViewById(R.id.et_input_oldpwd);
        pwdInput.setFocusable(true);
        pwdInput.setFocusableInTouchMode(true);
        pwdInput.requestFocus();
        // This mode asks for the keyboard to be shown whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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

    public void finishPage() {
        finish();
    }

    public void clearPasswordInput() {
        pwdInput.setText("");
    }

    /**
     * The text argument is not used; this only makes the cursor visible.
     */
    public void showCursor(String text) {
        pwdInput.setCursorVisible(true);
    }
}
