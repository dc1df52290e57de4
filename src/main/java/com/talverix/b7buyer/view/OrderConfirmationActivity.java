/*
 * Order confirmation screen that sends every user action to `OrderConfirmationPresenter` and
 * builds an order array from cart ids. `onCreate` tints the status bar, then creates the
 * presenter, binds views and listeners, and loads data, in that order. Cart ids come from saved
 * state or from the injected bundle, and the bundle wins when both exist. Only the bundle path
 * builds the array passed to `loadCouponList`. Results from child screens reach `onActivityResult`
 * keyed by result code: 4 carries an address and 8 a used coupon sid.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.OrderConfirmationPresenter;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.data.DataArray;

import java.util.ArrayList;

/**
 * 订单确认页
 */

@Route(path = "/app/payBefore")
public class OrderConfirmationActivity extends BaseActivity {

    /**
     * Set in `initPresenter` before any listener is attached. Every click handler and lifecycle
     * hook below dereferences it.
     */
    private OrderConfirmationPresenter presenter;

    private RelativeLayout mode1Layout; // 模式1信息地址
    private RelativeLayout sendTimeLayout; // 送货时间
    private RelativeLayout couponLayout; // 优惠券布局

    private ImageButton moreButton;
    private Button mode1Button;
    private Button mode2Button;
    private Button payButton;
    private Button messageDeleteButton;
    private EditText messageEditText;
    private View parentView;

    /**
     * Injected by the ARouter syringe from the launching intent's "mBundle" extra, and null when
     * that extra is missing.
     */
    @Autowired
    Bundle bundle;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.goToMain();
        }
    };

    /**
     * 地址选择监听器
     */
    private View.OnClickListener mode1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The session flag gates address selection. Only a tap made while it is false opens
            // the chooser, and later taps do nothing until other code resets the flag.
            if (!AppSession.isFlagN()) {
                AppSession.setFlagN(true);
                presenter.chooseAddress();
            }
        }
    };

    /**
     * 送货时间选择监听器
     */
    private View.OnClickListener sendTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.showTimeRangePicker();
        }
    };
    /**
     * 优惠券选择监听器
     */
    private View.OnClickListener couponListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.openAvailableCoupon();
        }
    };
    /**
     * 模式1的选择监听器
     */
    private View.OnClickListener mode1SelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode 1's button passes 0 to `updateSendMode`, and mode 2's button passes 1.
            presenter.updateSendMode(0);
        }
    };

    /**
     * 模式2的选择监听器
     */
    private View.OnClickListener mode2SelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.updateSendMode(1);
        }
    };

    private View.OnClickListener noopClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener noopClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener noopClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener noopClickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.validateSubmit();
        }
    };

    private View.OnClickListener clearMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageEditText.setText("");
        }
    };

    private TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // If stripping removed anything, the field is rewritten. That re-enters
            // `onTextChanged` with the cleaned text, where the comparison now matches, so the
            // rewrite happens only once per edit. The cursor is then put after the last character.
            String string = AppUtils.stripSpecialChars(s.toString());
            if (!string.equals(s.toString())) {
                messageEditText.setText(string);
                messageEditText.setSelection(messageEditText.getText().length());
            }
            // The clear button's visibility follows the stripped text on every edit, whether or
            // not the field has focus.
            if (StringUtils.isEmpty(string))
                messageDeleteButton.setVisibility(View.INVISIBLE);
            else
                messageDeleteButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnFocusChangeListener messageFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // On gaining focus, the button shows only if the trimmed text is non-empty, so a
            // whitespace-only message keeps it hidden. Losing focus always hides it.
            if (b && !messageEditText.getText().toString().trim().isEmpty())
                messageDeleteButton.setVisibility(View.VISIBLE);
            else
                messageDeleteButton.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Steps run in this order: the layout must be set before initViews looks up views, and the
     * presenter must exist before initData calls it and before any listener fires.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set only on Lollipop and above. Any exception is printed and
        // ignored, so the layout still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.color_main));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_order_confirmation);
        initPresenter();
        initViews();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cart ids and the session market id are saved so `initData` can read them back when
        // the activity is recreated.
        outState.putIntegerArrayList("cart_iid", cartIds);
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregisterPayReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the exit event in `onStop`, so each time the page becomes visible logs one
        // enter and one exit.
        presenter.logPageEvent(this, "订单结算页", "", "", "进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.logPageEvent(this, "订单结算页", "", "", "退出页面");
    }

    /**
     * A raw list filled from saved state or the bundle. It stays null if neither supplies ids.
     */
    ArrayList cartIds;
    /**
     * Set only on the bundle path of `initData`; otherwise it stays null and no coupon list is
     * requested.
     */
    private DataArray order;


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses `resultCode` alone; `requestCode` is not consulted. Code 4 needs both the
        // intent and its "address" extra to be present before the presenter applies the address.
        if (resultCode == 4) {
            if (!StringUtils.isEmpty(data)) {
                ShippingAddress shippingAddress = (ShippingAddress) data.getSerializableExtra("address");
                if (!StringUtils.isEmpty(shippingAddress))
                    presenter.applyAddress(shippingAddress);
            }
        } else if (resultCode == 8) {
            // For code 8, a missing "used_ticket_sid" extra passes null on to `setSelectedSid`.
            if (data != null) {
                String usedSid = data.getStringExtra("used_ticket_sid");
                presenter.setSelectedSid(usedSid);
            }
        }
    }

    private void initPresenter() {
        presenter = new OrderConfirmationPresenter(this);
        // `pageName` is not declared here, so it comes from `BaseActivity`; it is set alongside
        // the presenter.
        pageName = "paybefore";
    }

    private void initViews() {
        mode1Layout = (RelativeLayout) findViewById(R.id.rl_mode1);
        sendTimeLayout = (RelativeLayout) findViewById(R.id.rl_send_time);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);

        moreButton = (ImageButton) findViewById(R.id.iv_more);
        mode1Button = (Button) findViewById(R.id.btn_mode1);
        mode2Button = (Button) findViewById(R.id.btn_mode2);
        payButton = (Button) findViewById(R.id.btn_pay);
        messageDeleteButton = (Button) findViewById(R.id.btn_message_delete);
        messageEditText = (EditText) findViewById(R.id.et_message);

        // Every view looked up above is used here without a null check, so the layout must contain
        // all of these ids.
        moreButton.setOnClickListener(moreListener);
        mode1Layout.setOnClickListener(mode1Listener);
        couponLayout.setOnClickListener(couponListener);
        sendTimeLayout.setOnClickListener(sendTimeListener);

        mode1Button.setOnClickListener(mode1SelectListener);
        mode2Button.setOnClickListener(mode2SelectListener);

        payButton.setOnClickListener(payListener);
        messageDeleteButton.setOnClickListener(clearMessageListener);
        messageEditText.setOnFocusChangeListener(messageFocusListener);
        messageEditText.addTextChangedListener(messageWatcher);

        // Mode 1's button starts in the selected state; nothing in this class sets `mode2Button`'s
        // selection.
        mode1Button.setSelected(true);

        EmojiFilter emojiFilter = new EmojiFilter();
        // Emoji filtering runs first, then input is capped at 50 characters. `setFilters` replaces
        // any filters declared in the layout.
        messageEditText.setFilters(new InputFilter[]{emojiFilter,
                new InputFilter.LengthFilter(50)});

        parentView = findViewById(R.id.parent_view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initData(Bundle savedInstanceState) {
        // Saved state is read first and then the bundle, so when both are present the bundle's ids
        // overwrite the restored ones. The market id comes only from saved state.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            cartIds = savedInstanceState.getIntegerArrayList("cart_iid");
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
        if (!StringUtils.isEmpty(bundle)) {
            // The launch bundle stores the ids under the key "integerArrayList".
            cartIds = bundle.getIntegerArrayList("integerArrayList");
            order = buildOrder(cartIds);
        }

        // `order` is non-null only when the bundle was present, so coupons load only in that case.
        if (order != null) {
            Log.v("jdoe", order.toString());
            presenter.loadCouponList(order);
        }
    }


    /**
     * Copies each id in list order into a new `DataArray`. For example, [3, 7] becomes an array
     * holding 3 then 7, and an empty list gives an empty array.
     */
    private DataArray buildOrder(ArrayList<Integer> shopIids) {
        DataArray shopIidsArr = new DataArray();
        for (int i = 0; i < shopIids.size(); i++) {
            shopIidsArr.add(shopIids.get(i));
        }
        return shopIidsArr;
    }
}
