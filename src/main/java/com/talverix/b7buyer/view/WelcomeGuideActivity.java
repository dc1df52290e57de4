/*
 * Shows a three-page swipe guide of full-screen images at route /app/newFeatures and hands its
 * controls to a WelcomeGuidePresenter. onCreate creates the page list, fills it and sets the
 * adapter that reads it, then constructs the presenter last, so the public enterButton already
 * exists by then. The other public methods let callers finish the page and open or close a confirm
 * dialog.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.WelcomeGuidePresenter;
import com.talverix.b7buyer.view.ui.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/newFeatures")
public class WelcomeGuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private ConfirmDialog dialog;
    private List<View> pages;
    public Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        initData();
        initPages();
        createPresenter();
    }

    private void createPresenter() {
        new WelcomeGuidePresenter(this);
    }

    private void initData() {
        pages = new ArrayList<View>();
        pageName = "guide_pager";
    }

    private void initPages() {
        // Each page is a bare RelativeLayout with a guide image as its background, and all three
        // share one match-parent LayoutParams.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout0 = new RelativeLayout(this);
        relativeLayout0.setLayoutParams(layoutParams);
        relativeLayout0.setBackgroundResource(R.mipmap.guidepage1);
        RelativeLayout relativeLayout1 = new RelativeLayout(this);
        relativeLayout1.setLayoutParams(layoutParams);
        relativeLayout1.setBackgroundResource(R.mipmap.guidepage2);
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        relativeLayout2.setLayoutParams(layoutParams);
        relativeLayout2.setBackgroundResource(R.mipmap.guidepage3);
        enterButton = new Button(this);
        // enterButton is a 400-pixel-high strip across the bottom of the last page; its background
        // is removed so only the guide image shows through.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        enterButton.setLayoutParams(btnParams);
        relativeLayout2.addView(enterButton);
        enterButton.setBackgroundResource(0);
        pages.add(relativeLayout0);
        pages.add(relativeLayout1);
        pages.add(relativeLayout2);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {

    }

    public void finishPage() {
        finish();
    }

    public void showConfirmDialog(ConfirmDialog.PositiveListener positiveListener) {
        // A new dialog replaces the field on every call; cancel only dismisses it, and the
        // positive action is whatever listener the caller passes.
        dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.main_sure_request_again));
        dialog.setPositiveButton(getString(R.string.main_enter), positiveListener);
        dialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissConfirmDialog();
            }
        });
        dialog.show();
    }

    public void dismissConfirmDialog() {
        // Does nothing if no dialog was ever created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Serves the prebuilt page views directly: each item object is the View itself, which is why
     * isViewFromObject compares identity and destroyItem removes the same instance by position.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }
}
