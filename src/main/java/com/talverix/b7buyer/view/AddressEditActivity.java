/*
 * Screen for creating or editing one shipping address. The name, phone, house-number and
 * map-address fields all feed a single ShippingAddress, which the save button hands to
 * AddressEditPresenter as either an add or an edit. onCreate builds the presenter, binds the views
 * and listeners, then runs initAddressForm. In edit mode that asks the presenter to load the
 * address. In add mode it fills the address from a recent cached location fix or starts AMap
 * location. fillAddress and updateDefaultSwitch are public entry points for a loaded address and
 * an address count, map-picker results arrive in onActivityResult, and every text change re-runs
 * updateSaveButtonState.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.presenter2.AddressEditPresenter;
import com.talverix.b7buyer.view.ui.SwitchView;
import com.talverix.b7core.StringUtils;
import android.support.v4.content.ContextCompat;
import com.alibaba.android.arouter.launcher.ARouter;

@Route(path = "/app/editInAddress")
public class AddressEditActivity extends BaseActivity{

    @Autowired
    int rowId;//修改地址时的地址Id
    @Autowired
    double longitude;//经度
    @Autowired
    double latitude;//纬度
    @Autowired
    boolean isAdd; //true or false 是否新增
    @Autowired
    boolean isFromChooseAddress;//是否从选择地址页面进入
    /**
     * Read only through isFromMap().
     */
    @Autowired
    boolean isFromMap;
    @Autowired
    boolean isFormOrder; //是否从订单页编辑地址

    private TextView titleView;//标题
    private RelativeLayout defaultAddressLayout;//默认地址布局
    private RelativeLayout phoneDeleteLayout;
    private RelativeLayout houseDeleteLayout;
    private RelativeLayout nameDeleteLayout;
    private RelativeLayout addressLayout;
    private Button createButton;//创建按钮
    private Button phoneDeleteButton;
    private Button houseDeleteButton;
    private Button nameDeleteButton;
    private EditText nameEdit;//名字
    private EditText phoneEdit;//电话
    private EditText houseEdit;//门牌号
    private TextView addressValueView;//地址值
    private ImageView rightIcon;//右侧图标
    private SwitchView defaultSwitch;
    /**
     * The address being built. initAddressForm creates it and fillAddress replaces it, so
     * listeners must read it through this field and never hold an earlier reference.
     */
    private ShippingAddress addressModel;
    private AddressEditPresenter addressPresenter;
    /**
     * Created in initViews and released in onDestroy. Location is started only from
     * initAddressForm.
     */
    private AMapLocationClient locationClient;
    private boolean houseTextInitialized = false;//为false时, 门牌号首次变化不显示删除按钮

    /**
     * Keeps the switch's drawn state and the model's default flag in step when the user flips the
     * switch itself.
     */
    private SwitchView.OnStateChangedListener switchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void onTurnedOn() {
            defaultSwitch.setState(true);
            addressModel.setDefault(true);
        }

        @Override
        public void onTurnedOff() {
            defaultSwitch.setState(false);
            addressModel.setDefault(false);
        }
    };

    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // When getState() returns 4, a click on the row sets both the switch and the model
            // default to false. For any other state it sets both to true.
            if(defaultSwitch.getState() == 4) {
                defaultSwitch.setState(false);
                addressModel.setDefault(false);
            }  else {
                defaultSwitch.setState(true);
                addressModel.setDefault(true);
            }
        }
    };

    /**
     * The clear button shows only while the field has focus and holds non-blank text. Losing focus
     * always hides it. The phone and house listeners below follow the same rule.
     */
    private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean has) {
            if(has && !nameEdit.getText().toString().trim().isEmpty()) {
                nameDeleteButton.setVisibility(View.VISIBLE);
            } else {
                nameDeleteButton.setVisibility(View.INVISIBLE);
            }

        }
    };

    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean has) {
            if(has && !phoneEdit.getText().toString().trim().isEmpty()) {
                phoneDeleteButton.setVisibility(View.VISIBLE);
            } else {
                phoneDeleteButton.setVisibility(View.INVISIBLE);
            }

        }
    };

    private View.OnFocusChangeListener houseFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean has) {
            if(has && !houseEdit.getText().toString().trim().isEmpty()) {
                houseDeleteButton.setVisibility(View.VISIBLE);
            } else {
                houseDeleteButton.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Attached to the address TextView, so each setAddressText call re-checks whether save can be
     * enabled.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // If AppUtils.filterText changed the text, the field is rewritten and the cursor moved
            // to the end. That setText re-enters this watcher with the filtered text.
            String text = AppUtils.filterText(charSequence.toString());
            if(!text.equals(charSequence.toString())) {
                nameEdit.setText(text);
                int length = nameEdit.getText().length();
                nameEdit.setSelection(length);
            }
            if(text.isEmpty()) {
                nameDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                nameDeleteButton.setVisibility(View.VISIBLE);
            }
            // In edit mode the clear button stays hidden whatever the content.
            if(!isAdd) {
                nameDeleteButton.setVisibility(View.INVISIBLE);
            }
            addressModel.setName(text);
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The phone text is only trimmed, not passed through filterText.
            String text = charSequence.toString().trim();
            if(text.isEmpty()) {
                phoneDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                phoneDeleteButton.setVisibility(View.VISIBLE);
            }
            if(!isAdd) {
                phoneDeleteButton.setVisibility(View.INVISIBLE);
            }
            addressModel.setMobile(text);
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher houseTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String text = AppUtils.filterText(charSequence.toString());
            if(!text.equals(charSequence.toString())) {
                houseEdit.setText(text);
                int length = houseEdit.getText().length();
                houseEdit.setSelection(length);
            }
            if(text.isEmpty()) {
                houseDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                houseDeleteButton.setVisibility(View.VISIBLE);
            }
            // In edit mode houseTextInitialized starts false. The first change, which is the
            // loaded value set by fillAddress, therefore leaves the clear button hidden, and later
            // edits show it normally.
            if(!houseTextInitialized) {
                houseDeleteButton.setVisibility(View.INVISIBLE);
                houseTextInitialized = true;
            }

            // Unlike name and phone, the house text is not written to the model here;
            // saveClickListener copies it at save time.
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AddressEditActivity.this.finish();
        }
    };

    private View.OnClickListener addressClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The shared click lock blocks repeat taps. Location is stopped before the map picker
            // opens so its updates cease.
            if(!AppSession.isClickLocked()) {
                AppSession.setClickLocked(true);
                AddressEditActivity.this.locationClient.stopLocation();
                // With no coordinates yet (both exactly 0.0) the map opens with mIsAdd true.
                // Otherwise the current coordinates are passed as mRouterLat and mRouterLon.
                // Request code 1 is what onActivityResult matches.
                if(AddressEditActivity.this.addressModel.getLatitude() == 0.0D && AddressEditActivity.this.addressModel.getLongitude() == 0.0D) {
                    ARouter.getInstance()
                            .build("/app/map")
                            .withBoolean("mIsAdd", true)
                            .navigation(AddressEditActivity.this, 1);
                } else {
                    ARouter.getInstance()
                            .build("/app/map")
                            .withBoolean("mIsAdd", false)
                            .withDouble("mRouterLat", AddressEditActivity.this.addressModel.getLatitude())
                            .withDouble("mRouterLon", AddressEditActivity.this.addressModel.getLongitude())
                            .navigation(AddressEditActivity.this, 1);
                }
            }

        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(!AppSession.isClickLocked()) {
                AppSession.setClickLocked(true);
                // The house number is read at save time, and isAdd decides whether the same model
                // goes to addAddress or editAddress.
                addressModel.setDetails(houseEdit.getText().toString().trim());
                if(isAdd) {
                    addressPresenter.addAddress(addressModel);
                } else {
                    addressPresenter.editAddress(addressModel);
                }
            }
        }
    };

    /**
     * Clearing with setText fires the field's watcher, which hides the clear button, updates the
     * model where that watcher does so, and disables save.
     */
    private View.OnClickListener clearPhoneListener = new View.OnClickListener() {
        public void onClick(View view) {
            phoneEdit.setText("");
        }
    };

    private View.OnClickListener clearNameListener = new View.OnClickListener() {
        public void onClick(View view) {
            nameEdit.setText("");
        }
    };

    private View.OnClickListener clearHouseListener = new View.OnClickListener() {
        public void onClick(View view) {
            houseEdit.setText("");
        }
    };
    public boolean isFromMap() {
        return isFromMap;
    }
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Runs for every callback, failed ones included. It resets the throttle that
            // initAddressForm checks.
            AppSession.setAutoLocate(false);
            AppSession.setLastLocationTime(System.currentTimeMillis());
            // Only a non-null fix with error code 0 is cached and shown. Any other result leaves
            // the form unchanged.
            if(loc!=null && loc.getErrorCode()==0) {
                AppSession.saveLocation(loc);
                String street = "";
                // The street label prefers the AOI name, otherwise street plus street number, and
                // the full address puts province, city and district in front. Example: with an
                // empty AOI, street "X Rd" and number "8", street becomes "X Rd8" and the address
                // becomes province+city+district+"X Rd8".
                if(!StringUtils.isEmpty(loc.getAoiName()))
                    street = loc.getAoiName();
                else
                    street = loc.getStreet() + loc.getStreetNum();
                String address = loc.getProvince() + loc.getCity() + loc.getDistrict() + street;
                addressModel.setLatitude(loc.getLatitude());
                addressModel.setLongitude(loc.getLongitude());
                addressModel.setDesc(street);
                addressModel.setAddress(address);
                setAddressText(R.mipmap.icon_edit_address, R.color.color_importance3, address);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // The presenter and the views must exist before initAddressForm, which uses both.
        initPresenter();
        initViews();
        initAddressForm();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page enter and exit are logged in onResume and onStop under the same page label.
        addressPresenter.logPageEvent(AddressEditActivity.this, "添加地址页", "", "", "进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location is stopped whenever the screen leaves view. It is started only from
        // initAddressForm, so it does not resume on return.
        locationClient.stopLocation();
        addressPresenter.logPageEvent(AddressEditActivity.this, "添加地址页", "", "", "退出页面");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client made in initViews, so it must not be used after this.
        locationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Request code 1 is the map picker opened by addressClickListener. The result is applied
        // only when it carries a non-empty address; coordinates then fall back to 0 if absent, and
        // address_desc may be null.
        if(i == 1 && intent != null) {
            String addr = intent.getStringExtra("address");
            if (!StringUtils.isEmpty(addr)) {
                setAddressText(R.mipmap.icon_edit_address, R.color.color_importance3, addr);
                addressModel.setLongitude(intent.getDoubleExtra("lng", 0));
                addressModel.setLatitude(intent.getDoubleExtra("lat", 0));
                addressModel.setAddress(addr);
                addressModel.setDesc(intent.getStringExtra("address_desc"));
            }
        }

    }

    /**
     * Assigning the model before the setText calls matters, because those calls fire the name and
     * phone watchers, which write back into whatever addressModel holds. Opened from an order, the
     * address row shows the grey no-edit icon and hides the arrow, and initViews gave that row no
     * click listener. Save is enabled here, but updateSaveButtonState at the end decides. An
     * address that is already default hides the default row.
     */
    public void fillAddress(ShippingAddress address){
        this.addressModel = address;
        nameEdit.setText(this.addressModel.getName());
        phoneEdit.setText(this.addressModel.getMobile());
        houseEdit.setText(this.addressModel.getDetails());
        if(isFormOrder){
            rightIcon.setVisibility(View.GONE);
            setAddressText(R.mipmap.icon_edit_address_no, R.color.text_color_gray2, this.addressModel.getAddress());
        }else
            setAddressText(R.mipmap.icon_edit_address, R.color.color_importance3, this.addressModel.getAddress());
        createButton.setEnabled(true);
        createButton.setBackgroundResource(R.drawable.orange_corners2);

        if(!this.addressModel.isDefault()) {
            defaultAddressLayout.setVisibility(View.VISIBLE);
            defaultSwitch.setState(false);
        } else {
            defaultAddressLayout.setVisibility(View.GONE);
            defaultSwitch.setState(true);
        }
        updateSaveButtonState();
    }

    /**
     * With count > 0, a screen entered from address choice hides the row and marks the model
     * non-default, while any other entry shows the row with switch and model on. With count 0 or
     * less the row is hidden and the model is marked default.
     */
    public void updateDefaultSwitch(int count){
        if(count > 0) {
            if(isFromChooseAddress) {
                defaultAddressLayout.setVisibility(View.GONE);
                defaultSwitch.setState(false);
                addressModel.setDefault(false);
            } else {
                defaultAddressLayout.setVisibility(View.VISIBLE);
                defaultSwitch.setState(true);
                addressModel.setDefault(true);
            }
        } else {
            addressModel.setDefault(true);
            defaultAddressLayout.setVisibility(View.GONE);
            defaultSwitch.setState(false);
        }
    }

    private void initPresenter() {
        addressPresenter = new AddressEditPresenter(AddressEditActivity.this);
        pageName = "address_edit";
    }

    private void initViews(){
        addressLayout = (RelativeLayout)this.findViewById(R.id.rl_address);
        createButton = (Button)this.findViewById(R.id.btn_create_address);
        phoneDeleteButton = (Button)this.findViewById(R.id.btn_phone_delete);
        houseDeleteButton = (Button)this.findViewById(R.id.btn_house_delete);
        nameDeleteButton = (Button)this.findViewById(R.id.btn_name_delete);

        phoneDeleteLayout = (RelativeLayout)this.findViewById(R.id.rl_phone_delete);
        nameDeleteLayout = (RelativeLayout)this.findViewById(R.id.rl_name_delete);
        houseDeleteLayout = (RelativeLayout)this.findViewById(R.id.rl_house_delete);

        titleView = (TextView)this.findViewById(R.id.tv_title);
        addressValueView = (TextView)this.findViewById(R.id.tv_address_value);
        nameEdit = (EditText)this.findViewById(R.id.et_name);
        phoneEdit = (EditText)this.findViewById(R.id.et_phone);
        houseEdit = (EditText)this.findViewById(R.id.et_house);
        rightIcon = (ImageView)this.findViewById(R.id.iv_icon_right);
        defaultAddressLayout = (RelativeLayout)this.findViewById(R.id.rl_default_address);
        defaultSwitch = (SwitchView)this.findViewById(R.id.sv_picture);

        // The client takes AppSession's shared location option and reports to locationListener. It
        // is not started here.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(AppSession.createLocationOption());
        locationClient.setLocationListener(locationListener);
        createButton.setOnClickListener(saveClickListener);

        phoneDeleteButton.setOnClickListener(clearPhoneListener);
        houseDeleteButton.setOnClickListener(clearHouseListener);
        nameDeleteButton.setOnClickListener(clearNameListener);

        phoneDeleteLayout.setOnClickListener(clearPhoneListener);
        nameDeleteLayout.setOnClickListener(clearNameListener);
        houseDeleteLayout.setOnClickListener(clearHouseListener);
        defaultAddressLayout.setOnClickListener(defaultClickListener);
        defaultSwitch.setOnStateChangedListener(switchListener);
        // In order mode the address row gets no click listener, so the address cannot be changed
        // from this screen.
        if(!isFormOrder)
            addressLayout.setOnClickListener(addressClickListener);
        addressValueView.addTextChangedListener(addressTextWatcher);
        nameEdit.addTextChangedListener(nameTextWatcher);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        houseEdit.addTextChangedListener(houseTextWatcher);
        nameEdit.setOnFocusChangeListener(nameFocusListener);
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        houseEdit.setOnFocusChangeListener(houseFocusListener);
        //对文字长度进行限制
        InputFilter emojiFilter = new EmojiFilter();
        // Names are capped at 10 characters and house numbers at 30, and one EmojiFilter instance
        // serves both fields.
        InputFilter.LengthFilter sexFilter = new InputFilter.LengthFilter(10);
        nameEdit.setFilters(new InputFilter[]{emojiFilter, sexFilter});
        InputFilter.LengthFilter birthFilter = new InputFilter.LengthFilter(30);
        houseEdit.setFilters(new InputFilter[]{emojiFilter, birthFilter});
    }

    /**初始化地址数据: 编辑时加载地址详情, 新增时获取定位地址*/
    private void initAddressForm() {
        // A fresh model starts as default. A session mobile, if present, pre-fills the phone
        // field, and that field's watcher copies it into the model.
        addressModel = new ShippingAddress();
        addressModel.setDefault(true);
        if(!StringUtils.isEmpty(AppSession.getMobile())){
            phoneEdit.setText(AppSession.getMobile());
        }
        houseTextInitialized = isAdd;
        //点进去到编辑地址页
        if(!isAdd) {
            // Edit mode copies the routed id and coordinates into the model, then asks the
            // presenter to load that address by id.
            addressModel.setRowIid(rowId);
            addressModel.setLongitude(longitude);
            addressModel.setLatitude(latitude);
            titleView.setText(getString(R.string.main_address_title3));
            addressPresenter.loadAddress(addressModel.getRowIid());
        } else {
            // Add mode loads the address list, hides the default row and disables save until the
            // form is complete.
            addressPresenter.loadAddresses();
            defaultAddressLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.main_address_title2));
            createButton.setEnabled(false);
            createButton.setBackgroundResource(R.drawable.shape_corners_btn_inactive1);
            //获取当前定位地址
            long nowTime = System.currentTimeMillis();
            AMapLocation loc = AppSession.getLastLocation();
            // Location restarts only when the last attempt is at least locationIntervalMillis old.
            // With a 60000 ms interval, for example, an attempt 30 s ago reuses the cached fix
            // instead. A cached fix whose latitude is 0 is ignored, leaving the address unset.
            if((nowTime - AppSession.getLastLocationTime()) >= AppSession.locationIntervalMillis) {
                locationClient.startLocation();
            } else if(!StringUtils.isEmpty(loc) && loc.getLatitude() != 0) {
                // Same address formatting as locationListener.
                String street = "";
                if(!StringUtils.isEmpty(loc.getAoiName()))
                    street = loc.getAoiName();
                else
                    street = loc.getStreet() + loc.getStreetNum();
                String address = loc.getProvince() + loc.getCity() + loc.getDistrict() + street;
                addressModel.setLatitude(loc.getLatitude());
                addressModel.setLongitude(loc.getLongitude());
                addressModel.setDesc(street);
                addressModel.setAddress(address);
                setAddressText(R.mipmap.icon_edit_address, R.color.color_importance3, address);
            }
        }

    }

    /**
     * 设置地址文本信息
     * */

    private void setAddressText(int resIcon, int resColor, String text) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first. Setting the text then fires addressTextWatcher.
        Drawable drawable = ContextCompat.getDrawable(this.getApplicationContext(), resIcon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addressValueView.setCompoundDrawables(drawable, null, null, null);
        addressValueView.setText(text);
        addressValueView.setTextColor(ContextCompat.getColor(this.getApplicationContext(), resColor));
    }

    // 所有必填项都有内容时才启用创建按钮
    private void updateSaveButtonState() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressValueView.getText().toString();
        String house = houseEdit.getText().toString();
        // The address counts as filled when it differs from the main_address_address placeholder.
        // Name, phone and house are checked untrimmed, so a lone space counts as content. The
        // disabled look here is normal_gray2_corners2, not the shape_corners_btn_inactive1 set
        // initially in add mode.
        if(!StringUtils.isEmpty(name) && !StringUtils.isEmpty(phone) && !address.equals(getString(R.string.main_address_address)) && !StringUtils.isEmpty(house)) {
            createButton.setEnabled(true);
            createButton.setBackgroundResource(R.drawable.orange_corners2);
        } else {
            createButton.setEnabled(false);
            createButton.setBackgroundResource(R.drawable.normal_gray2_corners2);
        }
    }
}
