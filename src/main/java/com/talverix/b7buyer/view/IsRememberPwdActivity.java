/*
 * Lets the user choose how to verify before changing a password. Tapping the remember view routes
 * to "/app/inputOldPwd", tapping the lost view routes to "/app/inputRandomCode", and either way
 * this page then finishes. Both listeners check and set the shared AppSession navigating flag
 * before routing, so a second tap cannot start another page. The flag has to be cleared before
 * either view responds again. A VerifyMethodPresenter is created with this activity, and
 * MobclickAgent is told of each resume and pause.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.VerifyMethodPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/app/isRememberPwd")
public class IsRememberPwdActivity extends BaseActivity {

    private TextView rememberView;
    private TextView lostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        initViews();
        createPresenter();
    }

    private void createPresenter() {
        // Not stored; only constructed with this activity as its argument.
        new VerifyMethodPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        rememberView = (TextView) findViewById(R.id.tv_remember);
        lostView = (TextView) findViewById(R.id.tv_lost);
        /**
         * turn to input old pwd page if I remember
         */
        rememberView.setOnClickListener(rememberClickListener);
        /**
         * turn to input random code if I lost it
         */
        lostView.setOnClickListener(lostClickListener);
    }

    /**
     * The back control closes the page without routing anywhere.
     */
    @Override
    public void goBack(View view) {
        finish();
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

    private View.OnClickListener rememberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the flag is set, taps on either view do nothing.
            if (!AppSession.isNavigating()) {
                AppSession.setNavigating(true);
                ARouter.getInstance().build("/app/inputOldPwd").navigation();
                // Finishing removes this choice page, so leaving the next page does not come back
                // here.
                finish();
            }
        }
    };

    private View.OnClickListener lostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppSession.isNavigating()) {
                AppSession.setNavigating(true);
                ARouter.getInstance().build("/app/inputRandomCode").navigation();
                finish();
            }
        }
    };
}
