/*
 * Settings screen that shows the cache size, the version status, the picture switch and a login or
 * logout button. It then creates a SettingPresenter with this activity, which drives the page
 * through the public view fields and through showVersion, setCacheText, showUpdateDialog,
 * setPictureSwitch and closePage. The presenter is created last, after every view field has been
 * assigned.
 */
package com.talverix.b7buyer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.SettingPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.SwitchView;
import com.talverix.b7core.StringUtils;

/**
 * 设置界面
 */
@Route(path = "/app/setting")
public class SettingActivity extends BaseActivity {

    public RelativeLayout cacheLayout;
    public RelativeLayout updateLayout;
    public SwitchView pictureSwitch;
    public Button logoutButton;
    public TextView cacheText;
    private TextView updateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initPageName();
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        // The presenter is created with this activity and is not kept in a field here.
        new SettingPresenter(this);
    }

    private void initPageName() {
        this.pageName = "app_setting";
    }

    private void initViews() {
        this.cacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);
        this.updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        this.pictureSwitch = (SwitchView) findViewById(R.id.sv_picture);
        this.logoutButton = (Button) findViewById(R.id.btn_login_out);
        this.updateText = (TextView) findViewById(R.id.tv_update);
        this.cacheText = (TextView) findViewById(R.id.tv_cache);
        ((TextView) findViewById(R.id.tv_title)).setTextSize(AppSession.titleTextSize);
        ((TextView) findViewById(R.id.tv_cache_text)).setTextSize(AppSession.captionTextSize);
        ((TextView) findViewById(R.id.tv_update_text)).setTextSize(AppSession.captionTextSize);
        ((TextView) findViewById(R.id.tv_quality_text)).setTextSize(AppSession.captionTextSize);
        // The title, caption and body texts take their sizes from AppSession rather than from the
        // layout.
        updateText.setTextSize(AppSession.bodyTextSize);
        cacheText.setTextSize(AppSession.bodyTextSize);
        // The switch starts from the stored "switch_state" preference, which is false when nothing
        // has been saved.
        pictureSwitch.setState(AppSession.getPrefBoolean("switch_state", false));
        // An empty stored mobile number counts as logged out, so the button offers login;
        // otherwise it offers logout.
        logoutButton.setText(StringUtils.isEmpty(AppSession.getMobile()) ? getString(R.string.main_login) : getString(R.string.main_set_login_out));
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {
        AppUtils.showToast(message, 1500);
    }

    public void showVersion(boolean versionCheckResult, String versionNumber) {
        // The concatenation applies only to the false branch. true shows only the new-version
        // string, while false with "2.1" shows the current-version string followed by "2.1".
        String text = versionCheckResult ? getString(R.string.main_set_new_version) : getString(R.string.main_set_current_version) + versionNumber;
        updateText.setText(text);
    }

    public void setCacheText(String size) {
        cacheText.setText(size);
    }

    public void showUpdateDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button runs the caller's listener, and the negative button only cancels the
        // dialog.
        builder.setTitle(getString(R.string.update_app))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(R.string.update_ask))
                .setPositiveButton(getString(R.string.update_now), listener)
                .setNegativeButton(getString(R.string.update_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void closePage() {
        finish();
    }

    public void setPictureSwitch(boolean isShow) {
        // Changes made by the presenter go through setStateDelayed, while the first state set in
        // initViews uses setState.
        pictureSwitch.setStateDelayed(isShow);
    }
}
