/*
 * Drives phone-and-code login and decides where the user lands afterwards. A login click checks
 * that phone, code and the agreement box are filled in, then calls login. The result is saved to
 * AppSession, a push alias is set, and the profile is loaded. Then one of two things happens: the
 * app jumps to address registration, or it loads the address list. If there is a default address,
 * it also looks up nearby markets before navigateAfterLogin. Two CountDownTimers control the
 * text-code and voice-code buttons. The codeSent flag stops phone edits from touching the button
 * state while the text-code countdown runs.
 */
package com.talverix.b7buyer.presenter;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.OrderApi2;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ListLoader;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter extends BasePresenter<LoginActivity, OrderApi2>
{
    /**
     * This field is public. It is set to true here when the address list is empty, when the
     * address-list request fails with a body, and when no default address exists.
     * navigateAfterLogin reads it to decide whether to open the main page.
     */
    public boolean loggedIn;

    /**
     * The loader is created in setListeners. handleNearbyShops passes it the market response, and
     * handleLocationResult resets it.
     */
    private ListLoader<LoginPresenter> loginCallback;

    /**
     * This 60-second, one-second-tick timer starts only after a type-0 code is sent successfully.
     */
    private CodeCountDownTimer codeTimer;

    /**
     * This 10-second timer starts only after a type-1 code is sent successfully.
     */
    private VoiceCodeCountDownTimer voiceCodeTimer;

    /**
     * It is true from a successful text-code send until codeTimer finishes. While it is true,
     * onPhoneChanged skips the get-code and login-button updates.
     */
    private boolean codeSent;

    /**
     * This list of markets is cleared before each handoff to loginCallback. It is separate from
     * the local ShippingAddress list in handleAddressList.
     */
    private ArrayList<Market> addressList;

    /**
     * saveUserInfo copies the value from the login response; loadProfileAndNavigate reads it.
     */
    private int isNewUser;

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String phone = getView().mobileEdit.getText().toString().trim();
            // The phone is sent without checks here. Timers and toasts change only in the success
            // callback.
            sendVerifyCode(phone, 0);
        }
    };

    private View.OnClickListener voiceCodeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String phone = getView().mobileEdit.getText().toString().trim();
            sendVerifyCode(phone, 1);
        }
    };

    private View.OnClickListener agreementToggleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean selected = getView().selectButton.isSelected();
            // The box is toggled to the opposite of its current state, and then the login button
            // is re-evaluated with it.
            getView().setAgreementChecked(!selected);
            refreshLoginButton();
        }
    };

    private View.OnClickListener agreementLinkListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AppSession.openWebUrl(getView(), AppConfig.USER_AGREEMENT_URL, false);
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String phone = getView().mobileEdit.getText().toString().trim();
            String code = getView().codeEdit.getText().toString().trim();
            boolean selected = getView().selectButton.isSelected();
            // The checks run in a fixed order: phone, then code, then agreement. Only the first
            // failing check shows a toast, and login is reached only when all three pass.
            if (StringUtils.isEmpty(phone))
            {
                getView().showToast(getView().getString(R.string.input_mobile));
                return;
            }

            if (StringUtils.isEmpty(code))
            {
                getView().showToast(getView().getString(R.string.input_code));
                return;
            }

            if (!selected)
            {
                getView().showToast(getView().getString(R.string.agreement));
                return;
            }

            login(phone, code);
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The trimmed phone text goes through onPhoneChanged, which ignores edits while a
            // text-code countdown runs.
            onPhoneChanged(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    private TextWatcher codeWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any change to the code text re-evaluates the login button with the current phone,
            // code and agreement state.
            refreshLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    public LoginPresenter(LoginActivity view)
    {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    String pageTitle() {
        return "登录页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void detach()
    {
        super.detach();
        // The timers are cancelled so onTick and onFinish stop calling getView after detach. The
        // null checks cover a detach that happens before setListeners has created the timers.
        if (codeTimer != null)
        {
            codeTimer.cancel();
        }

        if (voiceCodeTimer != null)
        {
            voiceCodeTimer.cancel();
        }
    }

    @Override
    public void initModel() {
        setModel(new OrderApi2(getView()));
    }

    @Override
    public void setListeners()
    {
        addressList = new ArrayList<>();
        // 60 * 1000 = 60000 ms with 1000 ms ticks, so updateCountdown is called about once a
        // second for a minute.
        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
        // 10 * 1000 = 10000 ms. This timer's onTick is empty, so only onFinish has a visible
        // effect, which is to reset the voice button.
        voiceCodeTimer = new VoiceCodeCountDownTimer(10 * 1000, 1000);
        getView().loginButton.setOnClickListener(loginClickListener);
        getView().getCodeLayout.setOnClickListener(sendCodeClickListener);
        getView().voiceCodeText.setOnClickListener(voiceCodeClickListener);

        getView().selectButton.setOnClickListener(agreementToggleListener);
        getView().agreementText.setOnClickListener(agreementLinkListener);

        getView().mobileEdit.addTextChangedListener(phoneWatcher);
        getView().codeEdit.addTextChangedListener(codeWatcher);

        setLoginCallback(new ListLoader<LoginPresenter>());
    }

    private void setLoginCallback(ListLoader<LoginPresenter> callback)
    {
        this.loginCallback = callback;
    }

    private void sendVerifyCode(String phone, final int type)
    {
        getModel().sendRandomCode(phone, type, new Callback<String, String>()
        {
            @Override
            public void onResult(String result, String message)
            {
                // Type 0 starts the 60-second timer and sets codeSent, and type 1 starts the
                // 10-second timer. The loading dialog is hidden only on success, because onError
                // is empty.
                if (type == 0)
                {
                    codeTimer.start();
                    codeSent = true;
                    getView().showToast(getView().getString(R.string.main_get_code_success));
                }
                else if (type == 1)
                {
                    voiceCodeTimer.start();
                    getView().showVoiceCodeSent();
                }

                getView().hideLoadingDialog();
            }

            @Override
            public void onError(JsonObject json)
            {

            }
        });
    }

    private void login(String phone, String pass)
    {
        // The loading dialog shown here is closed by hideLoadingDialog2 on each error path of the
        // chain and in handleAddressList.
        getView().showLoading();
        getModel().login(phone, pass, new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject json, String message) {
                saveUserInfo(json);
            }

            @Override
            public void onError(JsonObject json) {
                getView().hideLoadingDialog2();
            }
        });
    }

    private void saveUserInfo(JsonObject json)
    {
        // Empty JSON only hides the dialog and stops here.
        if (StringUtils.isEmpty((Object) json))
        {
            getView().hideLoadingDialog2();
            return;
        }
        // The id and mobile go into AppSession before the alias call, so getUserIid returns the
        // new user's id for the alias.
        int userIid = json.getInt("user_iid");
        AppSession.setUserIid(userIid);
        String mobile = json.getString("mobile");
        AppSession.setMobile(mobile);
        // Stored before loadProfileAndNavigate, which reads it in the else branch of its profile callback.
        isNewUser = json.getInt("is_new_user");

        // The alias result is only logged. loadProfileAndNavigate is called right after setAlias
        // without waiting for this callback.
        BuyerApplication.getInstance().getPushAgent().setAlias(String.valueOf(AppSession.getUserIid()), "b7buyer", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Log.v("haha", "login----addAlias：" + b + s);
            }
        });
        loadProfileAndNavigate();
    }


    private void loadProfileAndNavigate()
    {
        getModel().loadProfile(new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject json, String message)
            {
                // The profile is saved before any navigation choice, so later pages can read the
                // buyer info.
                AppSession.saveBuyerInfo(json);
                boolean flag = getView().isFromWeb();
                // If isFromWeb is true, isNeedJumpAddress picks registration or the address list;
                // otherwise is_new_user does, where 0 loads addresses and any other value goes to
                // registration.
                if(flag)
                {
                    boolean isXiaomi= getView().isNeedJumpAddress();
                    if(isXiaomi)
                    {
                        navigateToRegisterAddress();
                    }
                    else
                    {
                        loadAddressList(0);
                    }
                }
                else
                {
                    if (isNewUser == 0)
                    {
                        loadAddressList(0);
                    }
                    else
                    {
                        navigateToRegisterAddress();
                    }
                }
            }

            @Override
            public void onError(JsonObject json) {
                getView().hideLoadingDialog2();
            }
        });
    }

    private void navigateToRegisterAddress()
    {
        // The isFromWelcome flag is passed on to the registration page, and the login page is then
        // finished.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/registerAddress").withBoolean("isFromWelcome",getView().isFromWelcome()).navigation();
        getView().finishPage();
    }


    /**
     * 查询收货地址
     */
    private void loadAddressList(int trigger)
    {

        // Both callers pass trigger 0.
        getModel().getAddressList(trigger, new Callback<JsonArray, String>() {
            @Override
            public void onResult(JsonArray array, String message) {
                handleAddressList(array);
            }

            @Override
            public void onError(JsonObject json)
            {
                getView().hideLoadingDialog2();
                // An error with an empty body only hides the dialog; no navigation happens and the
                // login page stays open.
                if (StringUtils.isEmpty((Object) json))
                {
                    return;
                }

                // A non-zero market id is cleared to 0 and auto-locate is switched on. A market id
                // that is already 0 is left as it is.
                if (AppSession.getMarketIid() != 0)
                {
                    AppSession.setMarketIid(0);
                    AppSession.setAutoLocate(true);
                }
                loggedIn = true;
                navigateAfterLogin();
            }
        });
    }


    private void handleAddressList(JsonArray array)
    {
        getView().hideLoadingDialog2();
        // With no addresses, the saved address is cleared, auto-locate is switched on only when
        // the market id is 0, and navigation runs with loggedIn set.
        if (StringUtils.isEmpty(array))
        {
            AppSession.clearAddress();
            if (AppSession.getMarketIid() == 0)
            {
                AppSession.setAutoLocate(true);
            }
            loggedIn = true;
            navigateAfterLogin();
            return;
        }
        int size = array.length();
        List<ShippingAddress> addressList = new ArrayList<ShippingAddress>();
        // All entries are stored; the first default entry is saved and refreshes location.
        // Without a default, no location refresh starts and navigation runs directly.
        ShippingAddress defaultAddress = null;
        for (int i = 0; i < size; i++)
        {
            JsonObject addrObj = array.getJsonObject(i);
            ShippingAddress address = AppSession.parseAddress(addrObj);
            addressList.add(address);
            // For example, with entries [plain, default A, default B], all three go into the list.
            // Only A is saved and triggers updateLocation, and B is listed only.
            if (address.isDefault() && defaultAddress == null)
            {
                AppSession.saveAddress(address);
                updateLocation(address.getLongitude(), address.getLatitude());
                defaultAddress = address;
            }
        }
        AppSession.setAddressList(addressList);
        // When a default exists, navigation is left to the location callbacks, and loggedIn is not
        // set here.
        if (defaultAddress == null)
        {
            loggedIn = true;
            navigateAfterLogin();
        }
    }

    /**
     * 刷新定位
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    private void updateLocation(double longitude, double latitude)
    {
        // The market list is requested for the default address's coordinates. Success goes to
        // handleNearbyShops and error goes to handleLocationResult.
        getModel().getMarketList(longitude, latitude, new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject json, String message) {
                handleNearbyShops(json);
            }

            @Override
            public void onError(JsonObject json) {
                handleLocationResult(json);
            }
        });
    }

    private void handleLocationResult(JsonObject json)
    {
        // An error with an empty body does nothing, so the page stays open. Otherwise the loader
        // is reset and navigation runs.
        if (StringUtils.isEmpty((Object) json))
        {
            return;
        }
        if (!StringUtils.isEmpty(loginCallback))
        {
            loginCallback.reset();
        }
        navigateAfterLogin();
    }

    /**
     * 获取当前经纬度下的附近的店铺
     *
     * @param json 响应内容
     */
    private void handleNearbyShops(JsonObject json)
    {
        // The loader receives an emptied list each time, so no markets are left over from an
        // earlier call.
        addressList.clear();
        // The loader is skipped when StringUtils.isEmpty reports it empty; navigation runs either
        // way.
        if (!StringUtils.isEmpty(loginCallback))
        {
            loginCallback.onDataLoaded(json, addressList, this);
        }
        navigateAfterLogin();
    }

    private void navigateAfterLogin()
    {
        // Short-circuit order matters: isFromWelcome runs only when loggedIn is false, and
        // isFromWeb only when that also returns false.
        if (loggedIn || getView().isFromWelcome() || getView().isFromWeb())
        {
            // The main page opens on fragment 0 and AppSession flag Q is set; otherwise no route
            // is opened.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).navigation();
            AppSession.setFlagQ(true);
        }
        // The login page finishes in both cases.
        getView().finishPage();
    }

    private void onPhoneChanged(String phone)
    {
        // During a text-code countdown, phone edits change neither the get-code state nor the
        // login button.
        if (!codeSent)
        {
            getView().updateGetCodeState(phone);
            refreshLoginButton();
        }
    }

    private void refreshLoginButton()
    {
        // The current field values are read here instead of being passed in, so every caller
        // refreshes the button from the same live state.
        String phone = getView().mobileEdit.getText().toString().trim();
        String code = getView().codeEdit.getText().toString().trim();
        boolean checked = getView().selectButton.isSelected();
        getView().updateLoginButton(phone, code, checked);
    }

    private class CodeCountDownTimer extends CountDownTimer
    {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            String phone = getView().mobileEdit.getText().toString().trim();
            // The button is reset using the current phone text, and codeSent is cleared so phone
            // edits update the button state again.
            getView().resetGetCodeButton(phone);
            codeSent = false;
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // The remaining milliseconds are passed to the view once per tick.
            getView().updateCountdown(millisUntilFinished);
        }
    }

    private class VoiceCodeCountDownTimer extends CountDownTimer
    {

        public VoiceCodeCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            getView().resetVoiceCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

        }
    }
}
