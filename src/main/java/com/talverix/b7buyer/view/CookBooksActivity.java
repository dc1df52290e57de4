/*
 * Shows recipe categories as scrollable tabs, with one CookBooksFragment per category. tabList
 * starts empty, so the pager has no pages until CookBooksPresenter supplies categories through the
 * adapter's setTabList. Each entry is a JsonObject that is read for its id and title under
 * AppConstants keys. initData must create the adapter before initViews attaches it to the
 * ViewPager.
 */
package com.talverix.b7buyer.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.CookBooksPresenter;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

@Route(path = "/app/recipeList")
public class CookBooksActivity extends BaseActivity {

    private TabPagerAdapter pagerAdapter;
    private TextView titleView;
    public ImageView searchView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public JsonArray tabList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cooking);
        initData();
        initViews();
        createPresenter();
    }

    private void initData() {
        tabList = new JsonArray();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pageName = "recipe_list";
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        searchView = (ImageView) findViewById(R.id.iv_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_importance3), getResources().getColor(R.color.color_main));
        // An alpha of 00 makes the selected-tab indicator fully transparent, so no underline shows
        // under the chosen tab.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#00ffffff"));
        tabLayout.setScrollBarFadeDuration(3000);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void createPresenter() {
        new CookBooksPresenter(this);
    }

    @Override
    public void showError(String info) {
        AppUtils.showToast(info, 3000);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for a fragment only at positions it has not already created,
         * so the category id is set here, before the fragment is attached.
         */
        @Override
        public Fragment getItem(int position) {
            CookBooksFragment fragment = new CookBooksFragment();
            JsonObject object = (JsonObject) tabList.get(position);
            fragment.setCategoryId(object.getInt(AppConstants.COOKBOOK_CLASS_IID));
            return fragment;
        }

        @Override
        public int getCount() {
            // No tabs are shown while tabList is one that StringUtils.isEmpty reports as empty.
            return StringUtils.isEmpty(tabList) ? 0 : tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((JsonObject) tabList.get(position)).getString(AppConstants.COOKBOOK_CLASS_NAME);
        }

        /**
         * The empty body skips the base class's detach, so fragments of pages scrolled away stay
         * attached and keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Replaces the tab data and notifies the pager, which rereads getCount and the page
         * titles. Because of setupWithViewPager, the TabLayout rebuilds its tabs from them.
         */
        public void setTabList(JsonArray jsonArray) {
            tabList = jsonArray;
            notifyDataSetChanged();
        }
    }

    public TabPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
