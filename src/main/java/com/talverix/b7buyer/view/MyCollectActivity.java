/*
 * Hosts three collection pages (recipes, goods, shops) in a ViewPager, with a row of text tabs and
 * an underline cursor image beneath it. onCreate runs initData, which prepares the fragment list
 * and the CollectPagerAdapter. It then runs initViews, which finds the views, positions the
 * cursor, creates or restores the three fragments and wires the listeners. Page index is shared by
 * the list order, the tab listeners and updateTabs: 0 is the recipe tab, 1 the buyer tab and 2 the
 * shop tab. A swipe or a tab tap slides the cursor by one third of the screen width per page and
 * restyles the tabs, and onSaveInstanceState stores the fragments under the keys that initViews
 * restores them from.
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
import com.talverix.b7buyer.presenter.MyCollectPresenter;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;

/**
 * @describe 我的收藏Activity
 */
@Route(path = "/app/myLike")
public class MyCollectActivity extends BaseActivity {
    // 商品收藏Fragment
    private GoodsCollectFragment goodsFragment;
    // 店铺收藏Fragment
    private ShopCollectFragment shopFragment;
    // 厨谱收藏Fragment
    private CookBookCollectFragment recipeFragment;
    // 选项卡
    private TextView recipeTab;
    public TextView buyerTab, shopTab;
    //页卡
    private ViewPager pager;
    /**
     * Built in initData and bound to the pager in initViews; it reads the fragments field
     * directly, so the list must be filled before the pager asks for pages.
     */
    private CollectPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    //页卡滑动条
    private ImageView cursorImage;
    //光标宽度
    private int cursorWidth;
    //偏移量
    private int cursorOffset = 0;
    //当前页卡
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // initData must run first: it creates the fragments list, the fragment manager reference
        // and the adapter that initViews fills and binds.
        initData();
        initViews(savedInstanceState);
        createPresenter();
    }

    private void createPresenter() {
        MyCollectPresenter presenter = new MyCollectPresenter(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only fragments already attached to the manager are saved, since putFragment works only
        // on fragments the manager holds; the keys must match those read back in initViews.
        if (goodsFragment != null && goodsFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "goods_fragment", goodsFragment);
        }
        if (shopFragment != null && shopFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "shop_fragment", shopFragment);
        }
        if (recipeFragment != null && recipeFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "recipe_fragment", recipeFragment);
        }
    }

    private void initData() {
        // 初始化
        fragments = new ArrayList<Fragment>();
        // An existing manager is kept. The adapter constructor reads this field, so it must be
        // assigned before the adapter is created on the next step.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        pagerAdapter = new CollectPagerAdapter();
        pageName = "like";
    }

    private void initViews(Bundle bundle) {
        recipeTab = (TextView) findViewById(R.id.tv_recipe_collect);
        buyerTab = (TextView) findViewById(R.id.tv_buyer_collect);
        shopTab = (TextView) findViewById(R.id.tv_shop_collect);
        cursorImage = (ImageView) findViewById(R.id.cursor);
        pager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 with three pages keeps every page's fragment alive, whichever page is
        // shown.
        pager.setOffscreenPageLimit(2);
        // The recipe tab is highlighted up front because the pager starts on page 0, which holds
        // the recipe fragment.
        recipeTab.setTextColor(getResources().getColor(R.color.color_main));
        recipeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // 获取光标的长度
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.orders_underline).getWidth();
        // 获取分辨率,设置偏移量
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Centers the cursor within the first third of the screen. For example, a width of 1080
        // and a cursor of 120 give (360 - 120) / 2 = 120; integer division drops any remainder.
        cursorOffset = (screenWidth / 3 - cursorWidth) / 2;
        //imgageview设置平移,使下划线平移到初始位置（平移一个offset）
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);

        // Unless StringUtils treats the saved state as empty, the fragments are looked up under
        // the keys written by onSaveInstanceState instead of being created anew, so the adapter
        // reuses the instances the fragment manager restored.
        if (!StringUtils.isEmpty(bundle)) {
            goodsFragment = (GoodsCollectFragment) fragmentManager.getFragment(bundle, "goods_fragment");
            shopFragment = (ShopCollectFragment) fragmentManager.getFragment(bundle, "shop_fragment");
            recipeFragment = (CookBookCollectFragment) fragmentManager.getFragment(bundle, "recipe_fragment");
        } else {
            goodsFragment = new GoodsCollectFragment();
            shopFragment = new ShopCollectFragment();
            recipeFragment = new CookBookCollectFragment();

        }
        // 加入页卡
        fragments.add(recipeFragment);
        fragments.add(goodsFragment);
        fragments.add(shopFragment);
        //绑定页卡
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // 设置页卡改变的监听
        pager.addOnPageChangeListener(new PageChangeListener());
        this.recipeTab.setOnClickListener(new TabClickListener(0));
        this.buyerTab.setOnClickListener(new TabClickListener(1));
        this.shopTab.setOnClickListener(new TabClickListener(2));
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Gives the tab at the given index the main color and bold type, and the other two the
     * secondary color and normal type; any other index changes nothing.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            this.recipeTab.setTextColor(getResources().getColor(R.color.color_main));
            this.buyerTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.shopTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.recipeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.buyerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            this.shopTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (index == 1) {
            this.buyerTab.setTextColor(getResources().getColor(R.color.color_main));
            this.shopTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.recipeTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.recipeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            this.buyerTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.shopTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (index == 2) {
            this.shopTab.setTextColor(getResources().getColor(R.color.color_main));
            this.buyerTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.recipeTab.setTextColor(getResources().getColor(R.color.color_importance3));
            this.recipeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            this.buyerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            this.shopTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }
    }

    private class CollectPagerAdapter extends FragmentPagerAdapter {
        public CollectPagerAdapter() {
            super(fragmentManager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This is the distance between cursor positions: one cursor width plus an offset on each
         * side, which is one third of the screen up to rounding. With the numbers above, 120 + 2 ×
         * 120 = 360.
         */
        int step = cursorWidth + cursorOffset * 2;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int index) {
            //执行动画,滚动滚动条
            Animation animation = new TranslateAnimation(step * currentIndex, step * index, 0, 0);
            currentIndex = index;
            //动画效果结束后是否保持效果
            animation.setFillAfter(true);
            animation.setDuration(300);
            //启动动画
            cursorImage.startAnimation(animation);
            //根据index更改选项卡的状态
            updateTabs(currentIndex);
        }
    }


    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // setCurrentItem fires onPageSelected only when the page actually changes, so
            // updateTabs is also called here so that a tap on the page already shown still
            // restyles the tabs.
            pager.setCurrentItem(tabIndex);
            updateTabs(tabIndex);
        }

    }
}
