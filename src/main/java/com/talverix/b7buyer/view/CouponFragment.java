/*
 * Shows a pull-to-refresh, load-more list of coupons held in a JsonArray, and styles each card by
 * the fragment's status value. onActivityCreated builds the empty array and the adapter, binds the
 * swipe layout and recycler view, then creates a CouponFragmentPresenter with this fragment. The
 * adapter's setData replaces the array and appendData extends it, and both refresh the list. Each
 * bind is delegated back to the fragment's bindItem, so status and couponData drive both the row
 * count and the look of each row. Each description starts collapsed to one line, and an
 * ExpandToggleListener animates it open or shut.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.CouponFragmentPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class CouponFragment extends BaseFragment {

    public RefreshRecyclerView recyclerView;
    private CouponAdapter adapter;
    /**
     * Selects the card styling in bindItem. Values 0, 1 and 2 each have a branch; any other value
     * leaves the colors and background as the recycled view had them.
     */
    public int status;
    public CouponActivity activity;
    /**
     * Rows for the adapter. setData swaps the reference, and appendData adds to the array in
     * place.
     */
    private JsonArray couponData;

    public CouponAdapter getAdapter() {
        return adapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own LayoutParams are not applied. Child
        // views are looked up later through getView() in initViews.
        return inflater.inflate(R.layout.fragment_coupon, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter must exist before initViews attaches it, and the views must be bound
        // before the presenter is built with this fragment.
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        createPresenter();
    }

    private void createPresenter() {
        // The presenter gets this fragment and is not stored here.
        new CouponFragmentPresenter(this);
    }

    private void initData() {
        couponData = new JsonArray();
        adapter = new CouponAdapter();
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext(), 1, false));//这里用线性显示 类似于listview
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    @Override
    public void showError(String error) {
    }

    public void updateEmptyState(JsonArray items) {
        // Shows the empty placeholder when items is empty by StringUtils.isEmpty, and hides it
        // otherwise.
        nullViewContainer.setVisibility(StringUtils.isEmpty(items) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills one card from the JSON object at position. Holders are recycled, so every setter runs
     * on each bind. The description is reset to one line and gets a fresh toggle listener, so
     * expand state does not carry over from an earlier row.
     */
    private void bindItem(final CouponViewHolder holder, int position, final JsonArray items) {
        // The use button shows only for status 0.
        holder.textUse.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        final JsonObject coupon = items.getObject(position);
        String ticketName = coupon.getString("ticket_class_name");
        String beginTime = coupon.getString("begin_time");
        String endTime = coupon.getString("end_time");
        String ticketPrice = coupon.getString("ticket_price");
        String ticketDesc = coupon.getString("ticket_desc");
        final String url = coupon.getString("ticket_url");
        switch (status) {
            case 0:
                // goods_type 0 picks color_red_coupon and the coupon_red background; any other
                // value picks color_coupon and coupon_yellow.
                int goodsType = coupon.getInt("goods_type");
                holder.textMoney.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ?
                        R.color.color_red_coupon : R.color.color_coupon));
                holder.textName.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ?
                        R.color.color_red_coupon : R.color.color_coupon));
                holder.textEndTime.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ?
                        R.color.color_red_coupon : R.color.color_coupon));
                holder.textStartTime.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ? R.color
                        .color_red_coupon : R.color.color_coupon));
                holder.textRmb.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ? R.color
                        .color_red_coupon : R.color.color_coupon));
                holder.textUse.setTextColor(ContextCompat.getColor(getActivity(), goodsType == 0 ? R.color
                        .color_red_coupon : R.color.color_coupon));
                holder.textContent.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_importance3));
                int id = goodsType == 0 ? R.mipmap.coupon_red : R.mipmap.coupon_yellow;
                holder.layoutBackground.setBackgroundResource(id);
                break;
            case 1:
                // Statuses 1 and 2 gray the same six views and differ only in background. textUse
                // is not recolored because it is hidden for these statuses.
                holder.textMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textName.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textEndTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textStartTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textContent.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textRmb.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.layoutBackground.setBackgroundResource(R.mipmap.coupon_used);
                break;
            case 2:
                holder.textMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textName.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textEndTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textStartTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textContent.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.textRmb.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_gray3));
                holder.layoutBackground.setBackgroundResource(R.mipmap.coupon_overdue);
                break;
        }
        holder.textName.setText(ticketName);
        // Keeps the first ten characters of each time string. A value shorter than ten characters
        // makes substring throw StringIndexOutOfBoundsException.
        holder.textStartTime.setText(beginTime.substring(0, 10));
        holder.textEndTime.setText(getString(R.string.cut_flag2) + endTime.substring(0, 10));
        holder.textContent.setText(ticketDesc);
        // Only the integer part is shown: "25.50" splits to ["25", "50"] and shows "25", while
        // "30" is shown as is.
        if (ticketPrice.contains(".")) {
            String[] split = ticketPrice.split("\\.");
            holder.textMoney.setText(split[0]);
        } else {
            holder.textMoney.setText(ticketPrice);
        }
        // Collapsed state is one line high with an end ellipsis, which is the height
        // ExpandToggleListener animates from.
        holder.textContent.setHeight(1*holder.textContent.getLineHeight());
        holder.textContent.setEllipsize(TextUtils.TruncateAt.END);
        View.OnClickListener expandToggleListener = new ExpandToggleListener(holder.textContent,
                holder.iconExpand);
        // getLineCount only reflects the real wrapping after layout, so the check is posted to run
        // once the text is measured. The arrow appears only when the text needs more than one
        // line.
        holder.textContent.post(new Runnable() {
            @Override
            public void run() {
                if (holder.textContent.getLineCount() > 1) {
                    holder.iconExpand.setVisibility(View.VISIBLE);
                } else {
                    holder.iconExpand.setVisibility(View.GONE);
                }
            }
        });
        holder.iconExpand.setOnClickListener(expandToggleListener);
        // An empty ticket_url routes to /app/main with mFragmentId 0. Otherwise the URL is passed
        // to AppSession.openWebUrl.
        holder.textUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(url)){
                    ARouter.getInstance().build("/app/main").withInt("mFragmentId",0).navigation();
                }else{
                    AppSession.openWebUrl(getActivity(),url,false);
                }
            }
        });
        // Tapping the description area acts like tapping the arrow, but only when there is more
        // than one line to reveal.
        holder.descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.textContent.getLineCount() > 1) {
                    holder.iconExpand.performClick();
                }
            }
        });
    }

    /**
     * Each click flips expanded, rotates the arrow from 0 to 180 degrees or back, and animates the
     * text height from its current value to the target. Example: lineHeight 40 with 3 lines,
     * collapsed at 40. Expanding gives deltaHeight 40*3-40 = 80, so the height is 80 at
     * interpolatedTime 0.5 and 120 at 1.0. Collapsing from 120 gives deltaHeight 40-120 = -80.
     */
    private class ExpandToggleListener implements View.OnClickListener {
        private final TextView contentView;
        private final ImageView iconView;
        boolean expanded;

        public ExpandToggleListener(TextView contentView, ImageView iconView) {
            super();
            this.contentView = contentView;
            this.iconView = iconView;
        }

        @Override
        public void onClick(View v) {
            expanded = !expanded;
            // Cancels a running height animation, so a quick second tap starts from whatever
            // height the view has reached.
            contentView.clearAnimation();
            Animation animation;
            final int deltaHeight;
            final int startHeight = contentView.getHeight();
            if (expanded) {
                deltaHeight = contentView.getLineHeight()*contentView.getLineCount()-startHeight;
                animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                // setFillAfter keeps the arrow at its end angle after the 200 ms rotation.
                animation.setFillAfter(true);
                iconView.startAnimation(animation);
            } else {
                deltaHeight = contentView.getLineHeight()*1-startHeight;
                animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                iconView.startAnimation(animation);
            }
            // The variable is reused for a custom animation that sets the height on every frame,
            // using the captured startHeight and deltaHeight.
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    contentView.setHeight((int) (startHeight + deltaHeight * interpolatedTime));
                }
            };
            animation.setDuration(200);
            contentView.startAnimation(animation);
        }
    }

    public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {

        @Override
        public void onBindViewHolder(CouponViewHolder holder, int position) {
            bindCouponHolder(holder, position);
        }

        @Override
        public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCouponHolder(parent, viewType);
        }

        public CouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {
            // Each row is inflated with the application context and no parent.
            View view = View.inflate(BuyerApplication.getContext(), R.layout.item_coupon, null);
            return new CouponViewHolder(view);
        }

        public void bindCouponHolder(CouponViewHolder holder, int position) {
            bindItem(holder, position, couponData);
        }

        @Override
        public int getItemCount() {
            // Data that StringUtils.isEmpty treats as empty gives zero rows.
            return StringUtils.isEmpty(couponData) ? 0 : couponData.size();
        }

        public void setData(JsonArray data) {
            // Replaces the array reference; later appendData calls add to this same array.
            couponData = data;
            recyclerView.refreshData();
        }

        /**
         * An empty page marks the list as having no more data and does not refresh. Otherwise each
         * object is added in order and the list is refreshed.
         */
        public void appendData(JsonArray data) {
            if (StringUtils.isEmpty(data)) {
                recyclerView.setNoMoreData();
            } else {
                for (int i = 0; i < data.size(); i++) {
                    couponData.add(data.getObject(i));
                }
                recyclerView.refreshData();
            }
        }


    }

    /**
     * Looks up the card's views once per inflated row. bindItem reads the private fields directly
     * because both are nested in the fragment.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView textName;
        private TextView textStartTime;
        private TextView textEndTime;
        private TextView textMoney;
        private TextView textContent;
        private ImageView iconExpand;
        private RelativeLayout layoutBackground;
        private TextView textUse;
        private TextView textRmb;
        private View descLayout;

        private CouponViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            textStartTime = (TextView) itemView.findViewById(R.id.tv_coupon_start_time);
            textEndTime = (TextView) itemView.findViewById(R.id.tv_coupon_end_time);
            descLayout = itemView.findViewById(R.id.rl_coupon_desc);
            textMoney = (TextView) itemView.findViewById(R.id.tv_coupon_money);
            textContent = (TextView) itemView.findViewById(R.id.tv_content);
            iconExpand = (ImageView) itemView.findViewById(R.id.iv_expand_more);
            textUse = (TextView) itemView.findViewById(R.id.tv_to_use);
            layoutBackground = (RelativeLayout) itemView.findViewById(R.id.ll_back_ground);
            textRmb = (TextView) itemView.findViewById(R.id.tv_rmb);
        }
    }

}
