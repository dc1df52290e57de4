/*
 * Shows the buyer's orders under five tabs, each tab label tied to one OrderListFragment that is
 * given order type 0 to 4 and paged through a ViewPager whose adapter reads the shared fragments
 * list. Tapping a tab sets the pager page, and the pager's selection listener slides an underline
 * image to that tab's slot and restyles every label through updateTabs. Fragments are stored in
 * the state bundle under fixed keys and fetched by those same keys on recreation. A number handed
 * in through setPhone is dialed when a permission grant arrives and CALL_PHONE is held.
 */
package com.talverix.b7buyer.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.OrderListActivityPresenter;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
@Route(path = "/app/myOrder")
public class OrderListActivity extends BaseActivity {

    /**
     * Filled in initCursor from the default display; only widthPixels is read.
     */
    private DisplayMetrics displayMetrics;
    private ImageView cursor;
    private int cursorWidth;
    /**
     * Left margin that centres the underline inside the first of five equal slots; set once in
     * initCursor.
     */
    private int cursorOffset = 0;
    /**
     * Page the cursor was last animated to, used as the start point of the next slide.
     */
    private int currentIndex = 0;
    private TextView allTab, waitPayTab, paidTab, shippedTab, receivedTab;
    /**
     * List index must equal page index 0 to 4, because updateTabs highlights by position in this
     * list.
     */
    private ArrayList<TextView> tabViews;
    /**
     * For tabs 1, 3 and 4 the click listener sits on these wrapping layouts, while the
     * TabClickListener still restyles the inner text view.
     */
    private RelativeLayout waitPayTabLayout, shippedTabLayout, receivedTabLayout;
    private FragmentManager fragmentManager;
    private OrderListFragment allOrdersFragment, waitPayFragment, paidFragment, shippedFragment, receivedFragment;
    /**
     * Backing list for OrderPagerAdapter; an entry's index is both its page position and the order
     * type it is given.
     */
    private List<Fragment> fragments;
    private OrderPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Read by onPermissionGranted to build the tel: URI.
     */
    private String phone;

    /**
     * 设置拨打的电话号码
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderlist);
        // Order matters: initData creates the lists, adapter and manager used by initTabs and
        // initFragments. initCursor sets the cursor geometry that the page listener reads when
        // it is built.
        initData();
        initTabs();
        initCursor();
        initFragments(savedInstanceState);
        // No reference is kept here; the presenter is only handed this activity.
        createPresenter();
    }

    private void createPresenter() {
        new OrderListActivityPresenter(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the adapter finish its pending fragment transaction so pages are added to the
        // manager before putFragment stores them.
        pagerAdapter.finishUpdate(viewPager);
        // Each key must match the one read in initFragments; fragments that are not added are
        // skipped and not saved.
        if (allOrdersFragment != null && allOrdersFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "order_all_fragment", allOrdersFragment);
        }
        if (waitPayFragment != null && waitPayFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "order_wait_pay_fragment", waitPayFragment);
        }
        if (paidFragment != null && paidFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "order_already_pay_fragment", paidFragment);
        }
        if (shippedFragment != null && shippedFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "order_already_send_fragment", shippedFragment);
        }
        if (receivedFragment != null && receivedFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "order_already_received_fragment", receivedFragment);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // The requestCode is not inspected, so any grant callback dials whenever CALL_PHONE is
        // currently held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
    }

    private void initData() {
        // One manager serves both the pager adapter and the lookup of saved fragments.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        tabViews = new ArrayList<>();
        fragments = new ArrayList<>();
        pagerAdapter = new OrderPagerAdapter();
        pageName = "order_list";
    }

    private void initTabs() {
        allTab = (TextView) findViewById(R.id.text1);
        waitPayTabLayout = (RelativeLayout) findViewById(R.id.rl_text2);
        waitPayTab = (TextView) findViewById(R.id.text2);
        shippedTabLayout = (RelativeLayout) findViewById(R.id.rl_text4);
        receivedTabLayout = (RelativeLayout) findViewById(R.id.rl_text5);
        paidTab = (TextView) findViewById(R.id.text3);
        shippedTab = (TextView) findViewById(R.id.text4);
        receivedTab = (TextView) findViewById(R.id.text5);
        // The page listener is attached after setCurrentItem(0), so page 0 never triggers
        // onPageSelected at start and its tab is styled here.
        allTab.setTextColor(getResources().getColor(R.color.color_main));
        allTab.setTypeface(Typeface.DEFAULT_BOLD);
        tabViews.add(allTab);
        tabViews.add(waitPayTab);
        tabViews.add(paidTab);
        tabViews.add(shippedTab);
        tabViews.add(receivedTab);
        // Positions given here must match the indices in tabViews and fragments.
        allTab.setOnClickListener(new TabClickListener(0, allTab));
        waitPayTabLayout.setOnClickListener(new TabClickListener(1, waitPayTab));
        paidTab.setOnClickListener(new TabClickListener(2, paidTab));
        shippedTabLayout.setOnClickListener(new TabClickListener(3, shippedTab));
        receivedTabLayout.setOnClickListener(new TabClickListener(4, receivedTab));
    }

    private void initFragments(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // When StringUtils.isEmpty reports the bundle empty, five new fragments are built;
        // otherwise the saved ones are fetched by their keys.
        if (StringUtils.isEmpty(savedInstanceState)) {
            allOrdersFragment = new OrderListFragment();
            waitPayFragment = new OrderListFragment();
            paidFragment = new OrderListFragment();
            shippedFragment = new OrderListFragment();
            receivedFragment = new OrderListFragment();
        } else {
            allOrdersFragment = (OrderListFragment) fragmentManager.getFragment(savedInstanceState, "order_all_fragment");
            waitPayFragment = (OrderListFragment) fragmentManager.getFragment(savedInstanceState, "order_wait_pay_fragment");
            paidFragment = (OrderListFragment) fragmentManager.getFragment(savedInstanceState, "order_already_pay_fragment");
            shippedFragment = (OrderListFragment) fragmentManager.getFragment(savedInstanceState, "order_already_send_fragment");
            receivedFragment = (OrderListFragment) fragmentManager.getFragment(savedInstanceState, "order_already_received_fragment");
        }
        // Types are set again on restored fragments too, always equal to the page index.
        allOrdersFragment.setOrderType(0);
        waitPayFragment.setOrderType(1);
        paidFragment.setOrderType(2);
        shippedFragment.setOrderType(3);
        receivedFragment.setOrderType(4);
        fragments.add(allOrdersFragment);
        fragments.add(waitPayFragment);
        fragments.add(paidFragment);
        fragments.add(shippedFragment);
        fragments.add(receivedFragment);
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 keeps every page alive, so all fragments stay added.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.cursor);
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.orders_underline).getWidth();// 获取图片宽度
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // With widthPixels 720 and an 80 px image: 720 / 5 = 144, 144 - 80 = 64, 64 / 2 = 32 px
        // offset.
        cursorOffset = (displayMetrics.widthPixels / 5 - cursorWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Shifts only the drawn image inside the ImageView; the slide animations move the whole
        // view afterwards.
        matrix.postTranslate(cursorOffset, 0);// 将动画图片平移
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String msg) {

    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private class TabClickListener implements View.OnClickListener {
        private int position = 0;
        private TextView tabView;

        private TabClickListener(int position, TextView tabView) {
            this.position = position;
            this.tabView = tabView;
        }

        @Override
        public void onClick(View view) {
            // setCurrentItem fires onPageSelected only when the page changes; updateTabs below
            // also restyles when the current tab is tapped again.
            viewPager.setCurrentItem(position);
            tabView.setTextColor(getResources().getColor(R.color.color_green2));
            updateTabs(position);
        }
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter() {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared instance from the list instead of building a new one, so the
            // order types set in initFragments reach the pager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One tab's width: 2 * cursorOffset + cursorWidth equals widthPixels / 5, give or take
         * integer rounding. With widthPixels 1080 and a 100 px image, the offset is 58 and the
         * step is 216. The value is fixed when the listener is built, so initCursor must run
         * before initFragments.
         */
        int step = cursorOffset * 2 + cursorWidth;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Both ends are absolute slot positions. With step 216, going from page 1 to page 3
            // slides from 216 to 648 px, so currentIndex must be read before it is overwritten.
            Animation animation = new TranslateAnimation(step * currentIndex, step * position, 0, 0);// 平移动画
            currentIndex = position;// 更新当前页编号
            // The view's layout position never moves; fillAfter only keeps it drawn at the end
            // point, which is why each new slide starts from step * currentIndex.
            animation.setFillAfter(true);// 配置动画结束后停留在结束位置
            animation.setDuration(300);// 设置动画持续时间
            cursor.startAnimation(animation);// 执行动画

            // currentIndex now equals position.
            updateTabs(currentIndex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateTabs(int currentIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == currentIndex) {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_main));
                tabViews.get(i).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_importance3));
                tabViews.get(i).setTypeface(Typeface.DEFAULT);
            }
            // Runs once per tab, so the value from the last tab in the list is the one that
            // remains.
            cursor.setMaxWidth(tabViews.get(i).getMaxWidth());
        }
    }
}
