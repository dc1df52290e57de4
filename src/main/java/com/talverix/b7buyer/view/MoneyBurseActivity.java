/*
 * Drives the wallet screen, which shows the current balance along with bill, top-up and admin
 * controls. onCreate colours the status bar, sets pageName, looks up the views and sizes their
 * text from AppSession, and then builds a MoneyBursePresenter with this activity. showBalance
 * copies the session balance into the amount text. showConfirmDialog and dismissConfirmDialog
 * handle a single confirm dialog held in one field.
 */
package com.talverix.b7buyer.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.MoneyBursePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.LoadingDialog2;
import com.talverix.b7core.StringUtils;

@Route(path = "/app/myCash")
public class MoneyBurseActivity extends BaseActivity {

    /**
     * Public, so code given this activity, such as the presenter built in createPresenter, can
     * reach these controls.
     */
    public TextView billText;
    public Button intoMoneyButton;
    public TextView setAdminText;
    private View titleLayout;
    private TextView moneyCountText;
    private ConfirmDialog confirmDialog;

    private LoadingDialog2 loadingDialog4;


    /**
     * 初始化ui
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_burse);

        // On API 21 and above the app draws the status bar itself and sets it to color_main; any
        // exception here is only printed, and the screen still loads.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                //添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.color_main));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPageName();
        initViews();
        createPresenter();
    }

    /**
     * 设置当前金额
     */
    public void showBalance() {
        // Shows AppSession.getBalanceMoney() exactly as given, without the RMB prefix that
        // MineFragment.showBalance adds.
        moneyCountText.setText(AppSession.getBalanceMoney());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 初始化页面名
     */
    private void initPageName() {
        pageName = "cash";
    }

    /**
     * 快捷初始化控件
     */
    private void initViews() {
        // Text sizes come from AppSession's textSize fields, so they follow whatever values those
        // fields hold when onCreate runs.
        billText = (TextView) findViewById(R.id.tv_bill);
        setAdminText = (TextView) findViewById(R.id.tv_set_admin);
        titleLayout = findViewById(R.id.rl_parent_title);
        intoMoneyButton = (Button) findViewById(R.id.btn_into_money);
        moneyCountText = (TextView) findViewById(R.id.tv_money_count);
        ((TextView) findViewById(R.id.tv_bill)).setTextSize(AppSession.textSizeMedium);
        ((TextView) findViewById(R.id.tv_title)).setTextSize(AppSession.textSizeLarge);
        intoMoneyButton.setTextSize(AppSession.textSizeMedium);
        setAdminText.setTextSize(AppSession.textSizeMedium);
        moneyCountText.setTextSize(AppSession.textSizeHuge);

    }

    /**
     * 初始化presenter
     */
    private void createPresenter() {
        new MoneyBursePresenter(this);
    }

    /**
     * 显示确认对话框
     */
    public void showConfirmDialog(ConfirmDialog.PositiveListener listener) {

        // Each call builds a new dialog and replaces the field, so dismissConfirmDialog only reaches the
        // newest one.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(R.string.please_login_for_get_phone));
        confirmDialog.setPositiveButton(getString(R.string.main_enter), listener);
        confirmDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissConfirmDialog();
            }
        });

        confirmDialog.show();
    }

    /**
     * 关闭确认对话框
     */
    public void dismissConfirmDialog() {
        // Does nothing when StringUtils.isEmpty reports the field empty; otherwise it dismisses
        // the dialog that the latest showConfirmDialog built.
        if (!StringUtils.isEmpty(confirmDialog)) {
            confirmDialog.dismiss();
        }
    }

    /**
     * 开始
     */
    @Override
    public void onLoadStart() {
    }

    /**
     * 结束
     */
    @Override
    public void onLoadFinish() {
    }

    /**
     * 吐丝
     *
     * @param message 吐丝内容
     */
    @Override
    public void showToast(String message) {
        // The message is shown for 2000 ms.
        AppUtils.showToast(message, 2000);
    }

}
