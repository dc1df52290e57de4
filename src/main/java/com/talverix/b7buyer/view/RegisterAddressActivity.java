/*
 * Collects a shipping address for registration into one ShippingAddress model that outside code
 * reads through getShippingAddress. onCreate runs its steps in a required order: the model is
 * created first so later steps can write into it, and the location client is built in bindViews
 * before restoreSavedAddress may start it. The address can come from a cached session location, a
 * fresh fix delivered to locationListener, or an intent returned to onActivityResult. Each source
 * writes latitude, longitude, desc and address into the model and shows the address in the
 * emphasis color. The public setters expose view changes to outside callers such as the presenter.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.presenter.RegisterAddressPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.view.ui.CanClearEditText;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.StringUtils;

@Route(path = "/app/registerAddress")
public class RegisterAddressActivity extends BaseActivity {

    /**
     * The form's single model; it exists from initAddress on, with its default flag already true.
     */
    private ShippingAddress addressModel;

    public RelativeLayout addressLayout;
    public CheckBox defaultAddressCheck;
    public RelativeLayout defaultAddressLayout;

    public TextView jumpText;
    public CanClearEditText nameEdit;
    public CanClearEditText mobileEdit;
    public TextView addressText;
    public CanClearEditText detailEdit;
    public Button submitButton;
    private ConfirmDialog tipDialog;

    public AMapLocationClient locationClient;
    /**
     * Returns the live model held by this activity, so a caller's changes land in the same object
     * the listeners fill.
     */
    public ShippingAddress getShippingAddress()
    {
        return addressModel;
    }
    /**
     * Filled from route parameters when ARouter injects this activity; stays false otherwise.
     */
    @Autowired
    boolean isFromWelcome;
    public boolean isFromWelcome()
    {
        return isFromWelcome;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_address);

        initAddress();
        bindViews();
        restoreSavedAddress();
        initPresenter();
    }

    private void initPresenter()
    {
        new RegisterAddressPresenter(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops location requests while the screen is hidden; this relies on bindViews having
        // created locationClient.
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        locationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-null intent is handled; an empty or missing address
        // leaves the model and the label unchanged.
        if (requestCode == 1 && data != null) {
            String address = data.getStringExtra("address");
            if (!StringUtils.isEmpty(address)) {
                addressText.setText(address);
                addressText.setTextColor(ContextCompat
                        .getColor(getApplicationContext(), R.color.color_importance3));
                // A missing coordinate extra becomes 0.
                addressModel.setLongitude(data.getDoubleExtra("lng", 0));
                addressModel.setLatitude(data.getDoubleExtra("lat", 0));
                addressModel.setAddress(address);
                String desc = data.getStringExtra("address_desc");
                // desc is stored even when null, because only the address is checked.
                addressModel.setDesc(desc);
            }
        }
    }

    /**
         * 设置默认地址的显示
         *
         * @param isDefaultAddress true 隐藏设置默认地址的checkbox，false  显示
         */
        public void setDefaultAddressVisible(boolean isDefaultAddress) {
            // In the visible branch both the checkbox and the model's default flag are forced to
            // true; the hidden branch leaves the model's flag as it was.
            if (isDefaultAddress) {
                defaultAddressLayout.setVisibility(View.GONE);
    
            } else {
                defaultAddressLayout.setVisibility(View.VISIBLE);
                defaultAddressCheck.setChecked(true);
                addressModel.setDefault(true);
            }
    
        }
    
        public AMapLocationListener locationListener = new AMapLocationListener() {
            // Every callback clears auto-locate and stamps the time, even a failed one, so a
            // failure also restarts the staleness window that restoreSavedAddress checks.
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                AppSession.setAutoLocate(false);
                AppSession.setLastLocationTime(System.currentTimeMillis());
                // Error code 0 means success; the model then takes its values back from AppSession
                // after saveLocation rather than from amapLocation directly.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    AppSession.saveLocation(amapLocation);
                    addressModel.setLatitude(AppSession.getLatitude());
                    addressModel.setLongitude(AppSession.getLongitude());
                    addressModel.setDesc(AppSession.getAoiName());
                    addressModel.setAddress(AppSession.getFullAddress());
                    addressText.setTextColor(ContextCompat.getColor(RegisterAddressActivity.this, R.color.color_importance3));
                    addressText.setText(AppSession.getFullAddress());
                }
            }
        };


    private void initAddress() {
        addressModel = new ShippingAddress();
        addressModel.setDefault(true);
        this.pageName = "register_address";
    }


    private void bindViews() {
        jumpText = (TextView) findViewById(R.id.tv_jump);
        nameEdit = (CanClearEditText) findViewById(R.id.et_name);
        mobileEdit = (CanClearEditText) findViewById(R.id.et_mobile);
        addressText = (TextView) findViewById(R.id.tv_address);
        detailEdit = (CanClearEditText) findViewById(R.id.et_detailed_address);
        submitButton = (Button) findViewById(R.id.btn_to_buy);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        defaultAddressCheck = (CheckBox) findViewById(R.id.cb_default_address);
        defaultAddressLayout = (RelativeLayout) findViewById(R.id.rl_default_address);

        // Built on the application context, with options from AppSession and this activity's
        // listener attached before any start.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(AppSession.createLocationOption());
        locationClient.setLocationListener(locationListener);

        InputFilter emojiFilter = new EmojiFilter();
        // Names are capped at 10 characters and details at 30, both with emoji filtered;
        // setFilters replaces any filters the field already had.
        nameEdit.setFilters(new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(10)});
        detailEdit.setFilters(new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(30)});
    }


    private void restoreSavedAddress() {
        // Prefills the mobile field and the model from the session; with no saved mobile, both
        // stay empty.
        if (!StringUtils.isEmpty(AppSession.getMobile())) {
            mobileEdit.setText(AppSession.getMobile());
            getShippingAddress().setMobile(AppSession.getMobile());
        }
        // Example: with a fix stamped at time t, any time at or after t plus
        // locationIntervalMillis starts a new request.
        long currentTime = System.currentTimeMillis();
        AMapLocation lastLocation = AppSession.getLastLocation();
        // Locate again when the cached location is stale, otherwise reuse it
        if (currentTime - AppSession.getLastLocationTime() >= AppSession.locationIntervalMillis) {
            locationClient.startLocation();
        }
        else {
            // A cached fix is reused only when it exists and has a nonzero latitude; otherwise no
            // request is made and the address stays unset until the user picks one.
            if (!StringUtils.isEmpty(lastLocation)
                    && lastLocation.getLatitude() != 0) {
                addressModel.setLatitude(AppSession.getLatitude());
                addressModel.setLongitude(AppSession.getLongitude());
                addressModel.setDesc(AppSession.getAoiName());
                addressModel.setAddress(AppSession.getFullAddress());
                addressText.setTextColor(ContextCompat.getColor(this, R.color.color_importance3));
                addressText.setText(AppSession.getFullAddress());
            }
        }
    }


    @Override
    public void showProgress() {

    }


    @Override
    public void hideProgress() {

    }


    @Override
    public void showError(String error) {
        // Shows the error as a toast lasting 1000.
        AppUtils.showToast(error, 1000);
    }

    /**
     * Changes only the checkbox; the model's default flag is not touched here.
     */
    public void setDefaultAddressChecked(boolean isChecked)
    {
        defaultAddressCheck.setChecked(isChecked);
    }


    /**
     * The button looks inactive if any field is empty or the address still equals the
     * main_address_address1 text; address must be non-null because equals is called on it. Only
     * the background changes here.
     */
    public void updateSubmitButton(String name, String mobile, String address, String detailAddress) {
        if (StringUtils.isEmpty(name)
                || StringUtils.isEmpty(mobile)
                || address.equals(getString(R.string.main_address_address1))
                || StringUtils.isEmpty(detailAddress)) {
            submitButton.setBackground(getResources().getDrawable(R.drawable.shape_corners_btn_inactive1));
        } else {
            submitButton.setBackground(getResources().getDrawable(R.drawable.selected_orange1_corners2));
        }

    }

    /**
     * Writes only when the value differs from the current text, then moves the cursor to the end;
     * identical text is left alone, so the cursor stays where it was.
     */
    public void setDetailAddress(String detailAddress, CharSequence text)
    {
        if (!detailAddress.equals(text.toString())) {
            detailEdit.setText(detailAddress);
            detailEdit.setSelection(detailEdit.getText().length());
        }
    }

    public void setName(String name, CharSequence text)
    {
        if (!name.equals(text.toString())) {
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    /**
     * Each call builds a new dialog and replaces tipDialog; the positive button only dismisses,
     * and the caller supplies the negative action.
     */
    public void showTipDialog(ConfirmDialog.NegativeListener listener)
    {
        tipDialog = new ConfirmDialog(this);
        tipDialog.setTitleText(getString(R.string.main_need_input));
        tipDialog.setMessage(getString(R.string.main_jump_over));
        tipDialog.setPositiveButton(getString(R.string.main_think_again), new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                dismissTipDialog();
            }
        });
        tipDialog.setNegativeButton(getString(R.string.main_talk_later), listener);
        tipDialog.show();
    }

    public void dismissTipDialog()
    {
        // Guards against a call made before any dialog was shown.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    public void closeActivity()
    {
        this.finish();
    }
}
