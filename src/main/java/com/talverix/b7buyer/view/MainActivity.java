/*
 * Hosts the five-tab main screen routed at /app/main. initViews adds five tagged fragments to one
 * container, or reuses ones the fragment manager already holds. From then on switchFragment shows
 * one at a time, while currentFragment and selectedId name the shown fragment and its highlighted
 * button. Tabs change through the button listeners, through selectTab, which onRestart calls with
 * the re-injected fragmentId after a new intent, and through back, which returns to home before
 * offering to exit. The location client created here feeds the home fragment and is stopped in
 * onStop and destroyed in onDestroy.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocationClient;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.presenter2.CartBadgePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

@Route(path = "/app/main")
public class MainActivity extends BaseActivity {

    public AMapLocationClient locationClient;
    public CartBadgePresenter pageController;
    /**
     * When true, selectTab(0) turns auto-location back on and hides the home fragment's progress.
     */
    @Autowired
    boolean isLoginOut;
    /**
     * Tab index for selectTab: 0 home, 1 category, 2 message, 3 cart, 4 mine; any other value
     * leaves the tab unchanged.
     */
    @Autowired
    int fragmentId;
    /**
     * Time in ms of the last press that showed the exit warning; starting at 0 means the first
     * press always warns instead of exiting.
     */
    private long lastBackTime = 0;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private Button homeButton, cartButton, messageButton, mineButton, categoryButton;
    private HomeFragment homeFragment;
    /**
     * Set by onNewIntent and cleared by onRestart, so a new intent triggers at most one tab
     * switch.
     */
    private boolean hasNewIntent = false;
    private CategoryFragment categoryFragment;
    private CartFragment cartFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    /**
     * Id of the highlighted tab button; the click listeners compare against it to ignore taps on
     * the current tab.
     */
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initPresenter();
        // initPresenter must run first. It creates pageController, which refreshBadges uses.
        // initViews creates the buttons and fragments every other method assumes non-null.
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The cart count and unread badges are refreshed every time the activity comes back from
        // stopped.
        this.refreshBadges();
        // Injection reads getIntent(), which onNewIntent replaced through setIntent, so fragmentId
        // and isLoginOut come from the newest intent. For example, routing to /app/main with
        // mFragmentId 3 while this activity exists ends here in selectTab(3), the cart tab.
        ARouter.getInstance().inject(this);
        if(hasNewIntent){
            hasNewIntent = false;
            this.selectTab(fragmentId);
            Log.v("devuser",""+fragmentId);
        }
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hasNewIntent = true;
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen leaves view.
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the location client and then releases the share SDK for this activity.
        locationClient.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK sees every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request 3 (the home tab's address line) is started from this activity: hand it on.
        if (requestCode == 3 && homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
        // For request 11 with result data, the address_item extra is cast to ShippingAddress and
        // passed to the home fragment; nothing is passed if that fragment has not been created.
        if (requestCode == 11 && !StringUtils.isEmpty(data)) {
            ShippingAddress selectedAddress = (ShippingAddress) data.getSerializableExtra("address_item");
            if (homeFragment != null) {
                homeFragment.setSelectedAddress(selectedAddress);
            }
        }
    }

    // Back always returns to the home tab; when home is visible it asks to confirm exit
    @Override
    public void onBackPressed() {
        // Resets to home just as selectTab(0) does, minus the logout handling. Because commit()
        // applies the transaction later, a press from another tab finds home still hidden and only
        // switches; the exit check starts with the next press.
        clearTabSelection();
        cancelFragmentLoadingDialogs();
        homeButton.setSelected(true);
        switchFragment(homeFragment);
        selectedId = homeButton.getId();
        if (homeFragment.isVisible()) {
            exitOnSecondBackPress();
        }
    }

    /**
     * Only case 0 cancels the fragment loading dialogs; numbers outside 0..4 match no case and
     * change nothing.
     */
    public void selectTab(int num) {
        switch (num) {
            case 0:
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                homeButton.setSelected(true);
                switchFragment(homeFragment);
                selectedId = homeButton.getId();
                if(isLoginOut){
                    AppSession.setAutoLocate(true);
                    homeFragment.hideProgress();
                }
                break;
            case 1:
                clearTabSelection();
                categoryButton.setSelected(true);
                switchFragment(categoryFragment);
                selectedId = categoryButton.getId();
                break;
            case 2:
                clearTabSelection();
                messageButton.setSelected(true);
                switchFragment(messageFragment);
                selectedId = messageButton.getId();
                break;
            case 3:
                clearTabSelection();
                cartButton.setSelected(true);
                switchFragment(cartFragment);
                selectedId = cartButton.getId();
                break;
            case 4:
                clearTabSelection();
                mineButton.setSelected(true);
                switchFragment(mineFragment);
                selectedId = mineButton.getId();
                break;
        }
    }

    /**
     * Needs pageController, so it may only run after initPresenter; onRestart and three of the tab
     * listeners call it.
     */
    public void refreshBadges() {
        pageController.refreshCartCount();
        pageController.refreshUnread();
    }

    public void setCategoryIndex(int num) {
        // Forwards the index only when StringUtils.isEmpty does not report categoryFragment as
        // empty.
        if (StringUtils.isEmpty(categoryFragment)) {
        } else {
            categoryFragment.selectCategory(num);
        }
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    private void initPresenter() {
        AppSession.setFlagM(true);
        AppSession.setFlagJ(true);
        pageController = new CartBadgePresenter(this);
    }

    private void initViews() {
        // Created first so it can be configured here and handed to the home fragment at the end of
        // this method.
        locationClient = new AMapLocationClient(getApplicationContext());
        homeButton = (Button) findViewById(R.id.btn_home);
        categoryButton = (Button) findViewById(R.id.btn_catalog);
        cartButton = (Button) findViewById(R.id.btn_cart);
        mineButton = (Button) findViewById(R.id.btn_mine);
        messageButton = (Button) findViewById(R.id.btn_msg);
        homeButton.setOnClickListener(homeClickListener);
        categoryButton.setOnClickListener(categoryClickListener);
        cartButton.setOnClickListener(cartClickListener);
        mineButton.setOnClickListener(mineClickListener);
        messageButton.setOnClickListener(messageClickListener);
        locationClient.setLocationOption(AppSession.createLocationOption());

        if (fragmentManager != null) {
            fragmentManager = null;
        }
        fragmentManager = getSupportFragmentManager();
        // All buttons are unselected before highlightTab marks home.
        clearTabSelection();
        // Reuse fragments restored by the system, otherwise add them; only home starts visible
        if (fragmentManager.findFragmentByTag("home") == null) {
            homeFragment = new HomeFragment();
            fragmentManager.beginTransaction().add(R.id.main_fragment_content, homeFragment, "home").show(homeFragment).commit();
        } else {
            // When the manager already holds the tagged fragments, the stored instances are reused
            // and only their visibility is reset, each in its own commit.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
            fragmentManager.beginTransaction().show(homeFragment).commit();
        }
        if (fragmentManager.findFragmentByTag("category") == null) {
            categoryFragment = new CategoryFragment();
            fragmentManager.beginTransaction().add(R.id.main_fragment_content, categoryFragment, "category").hide(categoryFragment).commit();
        } else {
            categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag("category");
            fragmentManager.beginTransaction().hide(categoryFragment).commit();
        }
        if (fragmentManager.findFragmentByTag("message") == null) {
            messageFragment = new MessageFragment();
            fragmentManager.beginTransaction().add(R.id.main_fragment_content, messageFragment, "message").hide(messageFragment).commit();
        } else {
            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("message");
            fragmentManager.beginTransaction().hide(messageFragment).commit();
        }
        if (fragmentManager.findFragmentByTag("shopcart") == null) {
            cartFragment = new CartFragment();
            fragmentManager.beginTransaction().add(R.id.main_fragment_content, cartFragment, "shopcart").hide(cartFragment).commit();
        } else {
            cartFragment = (CartFragment) fragmentManager.findFragmentByTag("shopcart");
            fragmentManager.beginTransaction().hide(cartFragment).commit();
        }
        if (fragmentManager.findFragmentByTag("myprofile") == null) {
            mineFragment = new MineFragment();
            fragmentManager.beginTransaction().add(R.id.main_fragment_content, mineFragment, "myprofile").hide(mineFragment).commit();
        } else {
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag("myprofile");
            fragmentManager.beginTransaction().hide(mineFragment).commit();
        }
        // Records home as currentFragment without a transaction, since home is already shown;
        // switchFragment relies on currentFragment being set so it has something to hide.
        highlightTab(homeButton, homeFragment);
        homeFragment.setLocationClient(locationClient);
        // Location results go to the home fragment's listener, so homeFragment must be assigned
        // before these lines.
        locationClient.setLocationListener(homeFragment.locationListener);
    }

    /**
     * Only records state; it does not show or hide any fragment.
     */
    private void highlightTab(Button button, Fragment fragment) {
        button.setSelected(true);
        selectedId = button.getId();
        currentFragment = fragment;
    }

    private void clearTabSelection() {
        homeButton.setSelected(false);
        categoryButton.setSelected(false);
        cartButton.setSelected(false);
        mineButton.setSelected(false);
        messageButton.setSelected(false);
    }

    /**
     * Left empty, so these base-class hooks do nothing on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorCode) {
    }

    /**
     * Each listener ignores taps on the current tab. Home, category and mine also refresh the
     * badges; cart and message do not.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId != v.getId()) {
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                refreshBadges();
                homeButton.setSelected(true);
                switchFragment(homeFragment);
                selectedId = v.getId();
            }
        }
    };

    private View.OnClickListener cartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId != v.getId()) {
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                cartButton.setSelected(true);
                switchFragment(cartFragment);
                selectedId = v.getId();
            }
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId != v.getId()) {
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                refreshBadges();
                categoryButton.setSelected(true);
                switchFragment(categoryFragment);
                selectedId = v.getId();
            }
        }
    };

    private View.OnClickListener mineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId != v.getId()) {
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                refreshBadges();
                mineButton.setSelected(true);
                switchFragment(mineFragment);
                selectedId = v.getId();
            }
        }
    };

    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedId != v.getId()) {
                clearTabSelection();
                cancelFragmentLoadingDialogs();
                messageButton.setSelected(true);
                switchFragment(messageFragment);
                selectedId = v.getId();
            }
        }
    };

    private void cancelFragmentLoadingDialogs() {
        // Every fragment's loadingDialog must already exist, or this throws a NullPointerException
        // before the tab switch.
        cartFragment.loadingDialog.cancel();
        ((BaseFragment) homeFragment).loadingDialog.cancel();
        categoryFragment.loadingDialog.cancel();
        mineFragment.loadingDialog.cancel();
        messageFragment.loadingDialog.cancel();
    }

    private void switchFragment(Fragment fragment) {
        // Does nothing when the target is already shown; otherwise hides the current fragment and
        // shows the target in one transaction.
        if (fragment != currentFragment) {
            fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
            currentFragment = fragment;
        }
    }

    // A second back press within two seconds exits the app
    private void exitOnSecondBackPress() {
        // With lastBackTime at 0 the first press warns and stores the time. A second press 1500 ms
        // later gives 1500, not over 2000, and exits, while one 2500 ms later warns again.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            AppUtils.showToast(getString(R.string.main_exit),1000);
            lastBackTime = System.currentTimeMillis();
        } else {
            // Exit clears the stored address, reports the process end to analytics, runs onDestroy
            // to free the location client and the share SDK, then ends the process.
            AppSession.clearAddress();
            MobclickAgent.onKillProcess(getApplicationContext());
            onDestroy();
            System.exit(0);
        }
    }
}
