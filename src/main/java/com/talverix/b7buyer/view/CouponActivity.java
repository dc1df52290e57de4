/*
 * Shows coupons in three swipeable pages, one CouponFragment each, with three tab labels and an
 * underline image that slides under the chosen tab. The pages hold unusedFragment, usedFragment
 * and expiredFragment in that order, with statuses 0, 1 and 2, so tab, page and list index match.
 * A tab click moves the pager and restyles the tabs. A page change slides the cursor through
 * PageChangeListener and calls selectTab. The fragments and the market id are saved in
 * onSaveInstanceState and read back in initViewPager when the activity is recreated.
 */
package com.talverix.b7buyer.view;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.CouponPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券页
 */
@Route(path = "/app/myTicket")
public class CouponActivity extends BaseActivity {

    private CouponFragment usedFragment;
    private CouponFragment unusedFragment;
    private CouponFragment expiredFragment;
    private List<TextView> tabViews;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private ImageView cursorView;
    /**
     * Left margin that centers the underline inside one third of the screen width; set in
     * initCursor.
     */
    private int cursorOffset = 0;
    /**
     * Page the cursor currently sits under, used as the start point of the next slide.
     */
    private int currentIndex = 0;
    private List<Fragment> fragments;
    private int cursorWidth;
    private CouponPagerAdapter pagerAdapter;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initData();
        // Order matters: initData creates the lists and the fragment manager that initTabs,
        // initViewPager and the pager adapter rely on. initCursor must set the cursor sizes
        // before the page listener is built.
        initTabs();
        initCursor();
        initViewPager(savedInstanceState);
        createPresenter();
    }

    private void createPresenter() {
        new CouponPresenter(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only fragments added to the manager are saved; the keys must match the ones
        // initViewPager reads.
        if (usedFragment != null && usedFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "coupon_is_used_fragment", usedFragment);
        }
        if (unusedFragment != null && unusedFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "coupon_no_used_fragment", unusedFragment);
        }
        if (expiredFragment != null && expiredFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "coupon_out_date_fragment", expiredFragment);
        }
        // Saved so that a recreated activity can put the market id back into AppSession.
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    private void initData() {
        fragments = new ArrayList<>();
        tabViews = new ArrayList<>();
        // Reuses an already set manager and only fetches the support manager when none is held.
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        pagerAdapter = new CouponPagerAdapter();
        pageName = "ticket_list";
    }

    private void initTabs() {
        firstTab = (TextView) findViewById(R.id.text1);
        secondTab = (TextView) findViewById(R.id.text2);
        thirdTab = (TextView) findViewById(R.id.text3);
        // The first tab starts highlighted because the pager opens at page 0.
        firstTab.setTextColor(getResources().getColor(R.color.color_main));
        firstTab.setTypeface(Typeface.DEFAULT_BOLD);
        tabViews.add(firstTab);
        tabViews.add(secondTab);
        tabViews.add(thirdTab);
        firstTab.setOnClickListener(new CouponActivity.TabClickListener(0));
        secondTab.setOnClickListener(new CouponActivity.TabClickListener(1));
        thirdTab.setOnClickListener(new CouponActivity.TabClickListener(2));
    }

    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.orders_underline).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // For a 1080px screen and a 120px underline: (360 - 120) / 2 = 120, which centers the
        // underline under the first tab.
        cursorOffset = (screenW / 3 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void initViewPager(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A null bundle means a fresh start. Otherwise, each fragment is looked up by the key
        // written in onSaveInstanceState, and the market id is restored into AppSession.
        if (StringUtils.isNull(savedInstanceState)) {
            usedFragment = new CouponFragment();
            unusedFragment = new CouponFragment();
            expiredFragment = new CouponFragment();
        } else {
            usedFragment = (CouponFragment) fragmentManager.getFragment(savedInstanceState, "coupon_is_used_fragment");
            unusedFragment = (CouponFragment) fragmentManager.getFragment(savedInstanceState, "coupon_no_used_fragment");
            expiredFragment = (CouponFragment) fragmentManager.getFragment(savedInstanceState, "coupon_out_date_fragment");
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
        // Statuses are set on both paths, so restored fragments get theirs again.
        unusedFragment.setStatus(0);
        usedFragment.setStatus(1);
        expiredFragment.setStatus(2);
        fragments.add(unusedFragment);
        fragments.add(usedFragment);
        fragments.add(expiredFragment);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both other pages alive, so all three stay loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());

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

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            finish();
        }
    };

    private class CouponPagerAdapter extends FragmentPagerAdapter {

        private CouponPagerAdapter() {
            // Uses the fragmentManager field, so the adapter can only be built after initData has
            // set it.
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            // Pages come from the list in the order initViewPager added them.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * This is the width of one tab; with the numbers above, 120 * 2 + 120 = 360. It is
         * evaluated when the listener is created, so it must come after initCursor.
         */
        int one = cursorOffset * 2 + cursorWidth;

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // The slide starts at the old tab's x and ends 3 pixels past the new tab's x.
            // currentIndex changes only afterwards, so the start uses the previous page. With one
            // = 360, going from 0 to 2 slides from 0 to 723, and fillAfter keeps the cursor there.
            Animation animation = new TranslateAnimation(one * currentIndex, one * position + 3, 0, 0);
            currentIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            selectTab(currentIndex);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    }

    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // When the page changes, setCurrentItem also fires onPageSelected, which slides the
            // cursor; the selectTab call here restyles the tabs at once.
            viewPager.setCurrentItem(tabIndex);
            selectTab(tabIndex);
        }
    }

    private void selectTab(int tabIndex) {
        // The chosen tab gets the main color and bold weight; the others get the secondary color
        // and normal weight.
        for (int i = 0; i < tabViews.size(); i++) {
            if (tabIndex == i) {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_main));
                tabViews.get(i).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_importance3));
                tabViews.get(i).setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
