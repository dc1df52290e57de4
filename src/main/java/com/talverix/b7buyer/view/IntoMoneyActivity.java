/*
 * Lets the user enter an amount, pick one of two payment buttons and pass the parsed amount to a
 * PayManager that lives as long as the activity. onCreate builds the manager before wiring the
 * views, so the submit listener always has one, and onDestroy releases it. The text watcher
 * enables the confirm button only for non-empty input that does not start with zero. The submit
 * listener blocks repeat taps through AppConfig's shared submitting flag. Page analytics start in
 * onResume and end in onPause.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.manager.PayManager;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 充值页面
 */
public class IntoMoneyActivity extends BaseActivity {
    private ImageButton backButton;
    private Button sureButton;
    private EditText amountInput;
    private Button weChatButton;
    private Button aliPayButton;
    private PayManager payManager;
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            String counts = charSequence.toString().trim();
            if (!StringUtils.isEmpty(counts)) {
                // A leading zero clears the field, so typing "05" empties it. Clearing fires this
                // watcher again with an empty string, and that pass disables the confirm button.
                if (counts.startsWith("0")) {
                    amountInput.setText("");
                    return;
                }
                sureButton.setEnabled(true);
            } else {
                sureButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (sureButton.length() < 1) {
                sureButton.setEnabled(false);
            }
        }
    };
    /**
     * The two payment listeners work as a radio pair: each one selects its own button and
     * deselects the other. Starting from the Alipay preselection, exactly one button stays
     * selected.
     */
    private View.OnClickListener weChatSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            weChatButton.setSelected(true);
            aliPayButton.setSelected(false);
        }
    };
    private View.OnClickListener aliPaySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            aliPayButton.setSelected(true);
            weChatButton.setSelected(false);
        }
    };
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_money);
        initPayManager();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onCreate when the activity is torn down.
        payManager.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        /*充值页面停留情况*/
        MobclickAgent.onPageStart("cash_recharge");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /*充值页面停留情况*/
        MobclickAgent.onPageEnd("cash_recharge");
        MobclickAgent.onPause(this);
    }

    private void initPayManager() {
        payManager = new PayManager(this);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_back);
        sureButton = (Button) findViewById(R.id.btn_press_sure);
        amountInput = (EditText) findViewById(R.id.et_into_money_count);
        weChatButton = (Button) findViewById(R.id.btn_we_pay);
        aliPayButton = (Button) findViewById(R.id.btn_ali_pay);
        // Preselecting Alipay gives submit a payment method even if the user never taps either
        // payment button.
        aliPayButton.setSelected(true);
        ((TextView) findViewById(R.id.tv_title)).setTextSize(AppConfig.mainTextSize);
        ((TextView) findViewById(R.id.tv_money_hint)).setTextSize(AppConfig.mainTextSize);
        amountInput.setTextSize(AppConfig.mainTextSize);
        weChatButton.setTextSize(AppConfig.secondaryTextSize);
        aliPayButton.setTextSize(AppConfig.secondaryTextSize);
        sureButton.setTextSize(AppConfig.mainTextSize);
        amountInput.addTextChangedListener(amountWatcher);
        backButton.setOnClickListener(closeListener);
        sureButton.setOnClickListener(submitListener);
        weChatButton.setOnClickListener(weChatSelectListener);
        aliPayButton.setOnClickListener(aliPaySelectListener);

    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both guards run before the flag is set, so an empty field or a payment already in
            // progress returns without changing any state.
            if (amountInput.length() < 1)
                return;
            if (AppConfig.isSubmitting())
                return;
            // The flag is set before parsing, so a second tap during submit returns early. Inside
            // submit, only the parse-failure path clears it again.
            AppConfig.setSubmitting(true);
            submit();
        }

        private void submit() {
            double number;
            try {
                // Double.valueOf also accepts forms such as "12.5" or "1e3". A
                // NumberFormatException clears the submitting flag so the user can correct the
                // input and retry.
                number = Double.valueOf(amountInput.getText().toString()
                        .trim());
            } catch (NumberFormatException e) {
                AppConfig.setSubmitting(false);
                return;
            }
            // Each button is checked on its own, but because the pair is kept mutually exclusive
            // only one pay call runs: 2 is passed for the Alipay button and 1 for the WeChat
            // button.
            if (aliPayButton.isSelected()) {
                payManager.pay(2, number);
            }
            if (weChatButton.isSelected()) {
                payManager.pay(1, number);
            }
        }

    };

}
