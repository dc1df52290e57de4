/*
 * Recharge screen at route "/app/intoMoney". onCreate sets the page name, binds the amount field,
 * the submit button and the two payment buttons, and then creates a RechargePresenter with this
 * activity. The Alipay button starts selected, which makes it the default choice. The progress
 * callbacks do nothing, and errors appear as a toast with a duration argument of 1000.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.RechargePresenter;
import com.talverix.b7buyer.util.AppUtils;

@Route(path = "/app/intoMoney")
public class RechargeActivity extends BaseActivity {
    public Button submitButton;
    public EditText amountInput;
    public Button wechatPayButton;
    public Button aliPayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_money);
        initPageName();
        initViews();
        createPresenter();
    }

    private void initPageName() {
        pageName = "cash_recharge";
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_press_sure);
        amountInput = (EditText) findViewById(R.id.et_into_money_count);
        wechatPayButton = (Button) findViewById(R.id.btn_we_pay);
        aliPayButton = (Button) findViewById(R.id.btn_ali_pay);

        aliPayButton.setSelected(true);
    }

    private void createPresenter() {
        new RechargePresenter(this);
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

    public void finishPage (){
        finish();
    }

}
