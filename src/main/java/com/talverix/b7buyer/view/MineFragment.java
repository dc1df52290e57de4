/*
 * Backs the "mine" profile screen by inflating one layout, looking up its rows and labels, and
 * exposing most of them as public fields. onCreateView caches the inflated root. onActivityCreated
 * fills every field and then builds a MinePresenter with this fragment, so all fields are set
 * before the presenter exists. The show* methods read AppSession at the moment they are called and
 * copy its values into the views. showTitleBar and hideTitleBar swap the toolbar title and the
 * avatar layout with fade animations, and the remaining lifecycle hooks only log.
 */
package com.talverix.b7buyer.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.MinePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.CircularImage;
import com.talverix.b7buyer.view.ui.MyScrollView;
import com.talverix.b7core.Logger;

public class MineFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the same inflated tree is returned if the fragment's view
     * is created again.
     */
    private View rootView;
    /**
     * These public fields let code that holds the fragment, such as the MinePresenter built in
     * createPresenter, reach the views; each one stays null until initView runs.
     */
    public CircularImage avatarImage;//用户图像
    public View settingsView;
    public LinearLayout couponLayout;//优惠券
    public LinearLayout integralLayout;//积分
    public LinearLayout walletLayout;//钱包
    public TextView nameText;
    public RelativeLayout jobsLayout;//招聘入口
    public RelativeLayout orderListLayout;//订单列表
    public RelativeLayout addressLayout;//收货地址
    public RelativeLayout collectLayout;//我的收藏
    public RelativeLayout touchServiceLayout;//触屏客服
    public RelativeLayout serviceLayout;//服务
    public RelativeLayout feedbackLayout;//意见反馈
    public RelativeLayout shareLayout;//分享
    public MyScrollView scrollView;
    public RelativeLayout friendCircleLayout;
    public View qrView;
    private TextView orderListText;
    private TextView addressText;
    private TextView collectText;
    private TextView serviceText;
    private TextView touchServiceText;
    private TextView shareText;
    private TextView jobsText;
    private TextView feedbackText;
    /**
     * Shown in the toolbar while the avatar layout is hidden; showTitleBar and hideTitleBar toggle
     * this pair.
     */
    private TextView titleNameText;// toolbar外显文案
    private RelativeLayout iconLayout;// 外显头像layout
    private TextView walletText;// 钱包内容
    private TextView scoreText;
    private TextView couponText;// 优惠券

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; every later call returns the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before createPresenter, so that MinePresenter is built with this fragment
        // only after all public view fields are assigned.
        initView();
        createPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle hook from here to onDetach only calls super and logs its own name through
        // Logger.
        Logger.log("fragment onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("fragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("fragment onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("fragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("fragment onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("fragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("fragment onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("fragment onDetach");
    }

    private void createPresenter() {
        new MinePresenter(this);
    }

    private void initView() {
        // Every lookup goes through getView(), so initView must run after onCreateView, as it does
        // from onActivityCreated. An id missing from the layout leaves its field null, and the
        // failure shows up later, at the field's first use.
        settingsView = getView().findViewById(R.id.ll_set);//设置
        avatarImage = (CircularImage) getView().findViewById(R.id.iv_icon);//用户图像
        integralLayout = (LinearLayout) getView().findViewById(R.id.ll_integral);//积分
        couponLayout = (LinearLayout) getView().findViewById(R.id.ll_coupon);//优惠券
        walletLayout = (LinearLayout) getView().findViewById(R.id.ll_money_burse);//钱包
        orderListText = (TextView) getView().findViewById(R.id.tv_my_order_list);//我的订单
        addressText = (TextView) getView().findViewById(R.id.tv_address);//收货地址
        collectText = (TextView) getView().findViewById(R.id.tv_my_collect);//我的收藏
        serviceText = (TextView) getView().findViewById(R.id.tv_service);//服务
        touchServiceText = (TextView) getView().findViewById(R.id.tv_touch_service);//触屏客服
        shareText = (TextView) getView().findViewById(R.id.tv_share);//分享
        jobsText = (TextView) getView().findViewById(R.id.tv_jobs);//招聘
        feedbackText = (TextView) getView().findViewById(R.id.tv_feedback);//意见反馈
        titleNameText = (TextView) getView().findViewById(R.id.tv_title_name);// toolbar外显文案
        scrollView = (MyScrollView) getView().findViewById(R.id.scroll_view);

        nameText = (TextView) getView().findViewById(R.id.tv_name);//名字
        jobsLayout = (RelativeLayout) getView().findViewById(R.id.rl_jobs);//工作
        orderListLayout = (RelativeLayout) getView().findViewById(R.id.rl_my_order_list);//订单列表
        addressLayout = (RelativeLayout) getView().findViewById(R.id.rl_address);//收货地址
        collectLayout = (RelativeLayout) getView().findViewById(R.id.rl_my_collect);//我的收藏
        touchServiceLayout = (RelativeLayout) getView().findViewById(R.id.rl_touch_service);//触屏客服
        serviceLayout = (RelativeLayout) getView().findViewById(R.id.rl_service);//服务
        feedbackLayout = (RelativeLayout) getView().findViewById(R.id.rl_feedback);//意见反馈
        shareLayout = (RelativeLayout) getView().findViewById(R.id.rl_share);//分享
        iconLayout = (RelativeLayout) getView().findViewById(R.id.rl_icon);// 外显头像layout
        friendCircleLayout = (RelativeLayout) getView().findViewById(R.id.rl_friend_circle);//好友圈
        walletText = (TextView) getView().findViewById(R.id.tv_wallet);// 钱包内容
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        couponText = (TextView) getView().findViewById(R.id.tv_coupon_name);// 优惠券
        qrView = getView().findViewById(R.id.iv_qr);

    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
    }

    /**
     * 吐丝
     *
     * @param message 吐丝内容
     */
    @Override
    public void showToast(String message) {
        // The message is shown for 1500 ms.
        AppUtils.showToast(message, 1500);
    }

    public void dispatchVisibility(boolean visibility) {
        // true shows the login string in both the name and the toolbar title. false shows
        // AppSession.getBuyerName() in both.
        nameText.setText(visibility ? getString(R.string.main_mine_login) : AppSession.getBuyerName());
        titleNameText.setText(visibility ? getString(R.string.main_mine_login) : AppSession.getBuyerName());
    }

    public void showBalance() {
        // The wallet text is the RMB string followed directly by AppSession.getBalanceMoney().
        walletText.setText(getString(R.string.RMB) + AppSession.getBalanceMoney());
    }

    public void showScore() {
        // Prefixing "" turns the numeric score into text, so a score of 120 shows "120".
        scoreText.setText("" + AppSession.getScore());
    }

    public void showCouponCount() {
        // The count is followed by a space and 张, so 3 shows "3 张".
        couponText.setText(AppSession.getValidCouponCount() + " 张");
    }

    public void showAvatar() {
        // The image path from AppSession gets the base URL from prefixBaseUrl. The result is also
        // stored in AppSession.cityLabel and then requested at 150 by 150, with default_userpic
        // shown while loading and on error.
        String cityLabel = AppSession.cityLabel = AppUtils.prefixBaseUrl(AppSession.getImageUrl());
        Picasso.with(BuyerApplication.getInstance()).load(AppUtils.replaceImageSize(cityLabel, 150.0F, 150.0F, 1))
                .placeholder(R.mipmap.default_userpic)
                .error(R.mipmap.default_userpic)
                .into(avatarImage);//用户头像
    }

    public void setAvatar(Bitmap bitmap) {
        // Sets a bitmap directly, without the Picasso request that showAvatar makes.
        avatarImage.setImageBitmap(bitmap);
    }

    public void showTitleBar() {
        // Runs only while the title is GONE, so repeated calls while it is visible do nothing. The
        // icon layout fades out over 600 ms and is set GONE, and the title fades in over 1000 ms
        // and is set VISIBLE.
        if (titleNameText.getVisibility() == View.GONE) {

            AlphaAnimation aas = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation aas2 = new AlphaAnimation(1.0f, 0.0f);
            int[] location = new int[2];
            titleNameText.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
            titleNameText.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
            iconLayout.startAnimation(aas2);
            iconLayout.setVisibility(View.GONE);
            aas2.setDuration(600);
            aas.setDuration(1000);
            titleNameText.startAnimation(aas);
            iconLayout.startAnimation(aas2);
            titleNameText.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        // Reverse of showTitleBar, and only while the title is VISIBLE. The title fades out over
        // 800 ms and the icon layout fades in over 1000 ms.
        if (titleNameText.getVisibility() == View.VISIBLE) {
            AlphaAnimation aas = new AlphaAnimation(1.0f, 0.0f);
            AlphaAnimation aas2 = new AlphaAnimation(0.0f, 1.0f);
            aas.setDuration(800);
            aas2.setDuration(1000);
            titleNameText.startAnimation(aas);
            iconLayout.startAnimation(aas2);
            iconLayout.setVisibility(View.VISIBLE);
            titleNameText.setVisibility(View.GONE);
        }
    }
}
