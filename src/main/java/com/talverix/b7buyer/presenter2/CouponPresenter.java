/*
 * Loads the coupons usable for an order and binds them into AvailableCouponActivity's list.
 * loadCoupons sends the market id, goods list and total price to getAbleTicketList. On success,
 * the returned "data" array is kept in coupons, handed to the activity's adapter and counted in
 * the header text. On failure, the no-network view is shown when the response is empty.
 * bindCouponView fills one row and wires an expand/collapse toggle for its description. useCoupon
 * hands the chosen coupon's ticket_sid back with result code 8. hideLoading clears both the
 * activity's dialog and the pull-to-refresh spinner.
 */
package com.talverix.b7buyer.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.AvailableCouponActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * Presenter实现优惠券列表请求的业务逻辑
 *
 */
public class CouponPresenter extends BasePresenter {

    private SwipeToLoadLayout refreshLayout;
    private TextView countView;
    /**
     * Set from each successful response's "data" array and unset until a load succeeds. useCoupon
     * reads positions from it.
     */
    private JsonArray coupons;
    private AvailableCouponActivity activity;

    public CouponPresenter(AvailableCouponActivity activity) {
        this.activity = activity;
        initViews();
    }

    @RequiresApi(api = 17)
    public void loadCoupons(double totalPrice ,JsonArray goodsList){
        showLoading();
        api.getAbleTicketList(activity, AppSession.getMarketIid(), goodsList, totalPrice, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onCouponsLoaded(response);
            }

            @Override
            public void onFailure(JsonObject response) {
                onCouponsFailed(response);
            }

        });
    }

    /**
     * 填充优惠券视图内容
     * @param data 可用优惠券列表数据
     */
    public void bindCouponView(AvailableCouponActivity.CouponViewHolder holder,int position ,final JsonArray data){
        JsonObject couponItem = data.getJsonObject(position);
        String couponEnabledName = couponItem.getString("ticket_class_name");
        String beginTime = couponItem.getString("begin_time");
        String endTime = couponItem.getString("end_time");
        String price = couponItem.getString("ticket_price");
        String desc = couponItem.getString("ticket_desc");
        // goods_type 0 selects the red coupon colour and the red background; any other value
        // selects color_coupon and the yellow background.
        int type =  couponItem.getInt("goods_type");

        holder.moneyView.setTextColor(
                ContextCompat.getColor(activity,type==0?R.color.color_red_coupon:R.color.color_coupon));
        holder.couponNameView.setTextColor(
                ContextCompat.getColor(activity,type==0?R.color.color_red_coupon:R.color.color_coupon));
        holder.endTimeView.setTextColor(
                ContextCompat.getColor(activity,type==0?R.color.color_red_coupon:R.color.color_coupon));
        holder.startTimeView.setTextColor(
                ContextCompat.getColor(activity,type==0?R.color.color_red_coupon:R.color.color_coupon));
        holder.rmbView.setTextColor(
                ContextCompat.getColor(activity,type==0?R.color.color_red_coupon:R.color.color_coupon));
        holder.contentView.setTextColor(
                ContextCompat.getColor(activity,R.color.color_importance3));
        int bgResource =type==0?R.mipmap.coupon_red:R.mipmap.coupon_yellow;

        holder.backgroundLayout.setBackgroundResource(bgResource);
        holder.couponNameView.setText(couponEnabledName);
        // Only the first 10 characters of begin_time and end_time are shown. Both strings must
        // therefore be at least 10 characters long, or substring throws.
        holder.startTimeView.setText(beginTime.substring(0,10));
        holder.endTimeView.setText(activity.getString(R.string.cut_flag2)+endTime.substring(0,10));
        holder.contentView.setText(desc);

        // Only the integer part of the price is shown: "15.50" displays "15" and "20" displays
        // "20". The dot is escaped because split takes a regular expression.
        if (price.contains(".")) {
            holder.moneyView.setText(price.split("\\.")[0]);
        } else {
            holder.moneyView.setText(price);
        }

        // The description starts collapsed to one line with a trailing ellipsis.
        holder.contentView.setHeight(holder.contentView.getLineHeight() * 1);
        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
        // getLineCount is only meaningful once the TextView has laid out its text. The check is
        // therefore posted to run later on the UI thread instead of being done immediately.
        holder.contentView.post(new Runnable() {
            @Override
            public void run() {
                holder.expandIcon.setVisibility(holder.contentView.getLineCount() > 1 ? View.VISIBLE : View.GONE);      //当行数大于1，才显示展开图标
            }
        });

        // Each bind attaches a new listener, so the expanded flag restarts at false for every
        // bound row, matching the one-line height just set.
        holder.expandIcon.setOnClickListener(new ToggleExpandListener(holder.contentView, holder.expandIcon));
    }

    /**
     * 使用优惠券
     */
    public void useCoupon(int position){
        // Positions outside the coupons array are ignored. For a valid position, ticket_sid is
        // returned as "used_ticket_sid" with result code 8 and the screen closes.
        if (position<coupons.size()&&position>=0){
            String couponsNumber = coupons.getJsonObject(position).getString("ticket_sid");
            Intent intent=new Intent();
            intent.putExtra("used_ticket_sid",couponsNumber);
            activity.setResult(8,intent);
            activity.finish();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeToLoadLayout) activity.findViewById(R.id.stl_layout);
        countView = (TextView) activity.findViewById(R.id.tv_count);
    }

    private void onCouponsLoaded(JsonObject response) {
        activity.nullNetView.setVisibility(View.GONE);
        coupons = response.getJsonArray("data");
        if (!StringUtils.isEmpty(coupons)) {
            activity.emptyView.setVisibility(View.GONE);
            activity.getAdapter().setCoupons(coupons);
            // Example: 3 coupons give the header "—— 可用优惠券(3张) ——".
            countView.setText("—— 可用优惠券(" + coupons.size() + "张) ——");
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);//优惠券为空
        }
        hideLoading();
    }

    /**
     * 优惠券请求失败
     */
    private void onCouponsFailed(JsonObject response) {
        // The no-network view appears only when StringUtils.isEmpty reports the failure response
        // as empty. Other failures only clear the loading state.
        if (StringUtils.isEmpty((Object) response)) {
            activity.nullNetView.setVisibility(View.VISIBLE);
        }
        hideLoading();
    }

    @RequiresApi(api = 17)
    private void showLoading() {
        // The dialog is skipped while refreshLayout.isRefreshing() is true, or when the activity is no longer
        // alive.
        if (!refreshLayout.isRefreshing() && AppUtils.isActivityAlive((Activity) activity))
            activity.loadingDialog.show();
    }

    private void hideLoading() {
        // The dialog is dismissed only if it exists and is showing. A running pull-to-refresh is
        // also stopped, so the swipe indicator does not keep spinning after either outcome.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * 展开、收缩描述文本
     */
    private class ToggleExpandListener implements View.OnClickListener {
        private final TextView summaryView;
        private final ImageView arrowView;

        public ToggleExpandListener(TextView summaryView, ImageView arrowView) {
            this.summaryView = summaryView;
            this.arrowView = arrowView;
        }

        /**
         * Flips on every click and chooses the direction of both the arrow and the height
         * animations.
         */
        boolean expanded;

        @Override
        public void onClick(View v) {
            expanded = !expanded;
            // Any running height animation is cancelled first, so startValue below is the height
            // at this moment, even if the last toggle was still animating.
            summaryView.clearAnimation();
            final int deltaValue;
            final int startValue = summaryView.getHeight();
            final float rotationPivotX;

            if (expanded) {
                // Example: a line height of 40, 3 lines and a current height of 40 give a delta of
                // 80, so the height animates from 40 to 120. Collapsing from 120 then gives 40 -
                // 120 = -80.
                deltaValue = summaryView.getLineHeight() * summaryView.getLineCount() - startValue;     //计算控件实际高度
                rotationPivotX = 0.5f;
                // The arrow turns 0 to 180 degrees around its own centre on expand and back on
                // collapse, over 200 ms. setFillAfter keeps the final angle after the animation
                // ends.
                RotateAnimation animation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, rotationPivotX, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                arrowView.startAnimation(animation);
            } else {
                deltaValue = summaryView.getLineHeight() * 1 - startValue;
                rotationPivotX = 0.5f;
                RotateAnimation animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, rotationPivotX, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                arrowView.startAnimation(animation);
            }
            // Halfway through (interpolatedTime 0.5) in the expand example above, the height is
            // set to 40 + 80 × 0.5 = 80. The height animation runs for the same 200 ms as the
            // arrow.
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    summaryView.setHeight((int) (startValue + deltaValue * interpolatedTime));      //使用动画的形式改变TextView的高度
                }
            };
            animation.setDuration(200);
            summaryView.startAnimation(animation);
        }
    }

}
