/*
 * Lists the coupons usable at checkout and lets the user pick one. onCreate builds a
 * CouponPresenter. When AppSession reports a nonzero market id, it reads the goods price and the
 * already-chosen coupon ids from the injected args Bundle, then asks the presenter to load
 * coupons. setCoupons replaces the shared coupons array that the adapter and the presenter's bind
 * call both read. Tapping a row passes its position to useCoupon, pull-to-refresh reloads with the
 * same price and selection, and the no-used text ends the page with result code 8. Page entry and
 * exit are logged in onResume and onStop.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.CouponPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;

import java.util.ArrayList;

@Route(path = "/app/availableCoupon")
public class AvailableCouponActivity extends BaseActivity {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private CouponPresenter couponPresenter;
    /**
     * Starts as an empty array and is replaced whole by setCoupons; every bind passes it to the
     * presenter.
     */
    private JsonArray coupons;
    private TextView noUsedTextView;
    public View nullNetView;
    public View emptyView;
    /**
     * Ids of coupons already chosen, read from args; stays null when args is not read.
     */
    ArrayList integerList;
    @Autowired
    Bundle args;
    /**
     * Stays 0.0 when args is not read or carries no "mGoodsPrice".
     */
    double goodsPrice = 0.0;
    /**
     * Null unless loadData read args; it is passed as is to every loadCoupons call, including
     * refreshes.
     */
    private JsonArray selectedCoupons;

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Only the row index is passed on.
            couponPresenter.useCoupon(position);
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onRefresh() {
            // Without a market id, the refresh spinner is stopped at once and nothing loads.
            if (AppSession.getMarketIid() != 0) {
                couponPresenter.loadCoupons(goodsPrice, selectedCoupons);
            } else {
                swipeLayout.setRefreshing(false);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Result code 8 with a "used_ticket_sid" of "-1" is the reply for tapping the no-used
            // text.
            Intent intent = new Intent();
            intent.putExtra("used_ticket_sid", "-1");
            setResult(8, intent);
            finish();
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_coupon);
        initData();
        initView();
        loadData();
    }

    public CouponAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs the checkout coupon selection page with an "enter page" action each time it comes
        // to the front.
        couponPresenter.logPageEvent(this,"结算优惠券选择页","","","进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The "exit page" action is logged whenever the page stops, including when another screen
        // covers it, not only when it finishes.
        couponPresenter.logPageEvent(this,"结算优惠券选择页","","","退出页面");
    }

    private void initData() {
        couponPresenter = new CouponPresenter(this);
        coupons = new JsonArray();
        pageName = "paybefore_chooseticket";
    }

    private void initView() {
        noUsedTextView = (TextView) findViewById(R.id.tv_no_used);
        nullNetView = findViewById(R.id.null_net);
        emptyView = findViewById(R.id.null_view);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.stl_layout);
        adapter = new CouponAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that data changes don't resize the view itself, so it can skip a full
        // relayout on updates.
        recyclerView.setHasFixedSize(true);

        noUsedTextView.setOnClickListener(backClickListener);
        adapter.setItemClickListener(itemClickListener);
        swipeLayout.setOnRefreshListener(refreshListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadData() {
        // With no market id, nothing loads and the list stays empty.
        if (AppSession.getMarketIid() != 0) {
            // Price and selection are read only when StringUtils.isEmpty(args) is false; otherwise
            // the load uses 0.0 and a null selection.
            if (!StringUtils.isEmpty(args)) {
                // The bundle must carry "integerArrayList", because buildSelectedCoupons reads its
                // size without a null check.
                integerList =  args.getIntegerArrayList("integerArrayList");
                goodsPrice = args.getDouble("mGoodsPrice");
                selectedCoupons = buildSelectedCoupons(integerList);//组装已选优惠劵
            }
            couponPresenter.loadCoupons(goodsPrice, selectedCoupons);
        }
    }

    /**
     * Copies each id in order into a new JsonArray. For example, [3, 7] becomes a two-element
     * array [3, 7], and an empty list gives an empty array.
     */
    private JsonArray buildSelectedCoupons(ArrayList<Integer> list) {
        JsonArray selectCoupons = new JsonArray();

        for (int i = 0;i<list.size();i++){
            selectCoupons.add(list.get(i));
        }

        return selectCoupons;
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

    public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {

        private ItemClickListener itemClickListener;

        @Override
        public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BuyerApplication.getInstance(), R.layout.item_available_coupon, null);
            return new CouponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CouponViewHolder holder, int position) {

            // The presenter fills every view of the row from the shared coupons array, using the
            // row's position.
            couponPresenter.bindCouponView(holder,position,coupons);

            // The listener is only attached if set before binding; initView sets it before
            // loadData. Capturing position is enough here because setCoupons redraws every row
            // when the data changes.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
            holder.descLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the description area runs the expand icon's own click listener, if
                    // one is set.
                    holder.expandIcon.performClick();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows no rows whenever StringUtils.isEmpty reports the array as empty.
            return StringUtils.isEmpty(coupons) ? 0 : coupons.size();
        }

        private void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Replaces the outer coupons field, not a copy, then redraws every row.
         */
        public void setCoupons(JsonArray comments) {
            coupons = comments;
            notifyDataSetChanged();
        }
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {

        public TextView couponNameView;
        public TextView startTimeView;
        public TextView endTimeView;

        public TextView moneyView;
        public TextView contentView;

        public TextView rmbView;
        public ImageView expandIcon;
        public View descLayout;

        public RelativeLayout backgroundLayout;

        /**
         * Private, but CouponAdapter can call it because both classes are nested in the same outer
         * class.
         */
        private CouponViewHolder(View itemView) {
            super(itemView);
            couponNameView = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_coupon_start_time);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_coupon_end_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_coupon_money);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            expandIcon = (ImageView) itemView.findViewById(R.id.iv_expand_more);
            descLayout = itemView.findViewById(R.id.rl_ticket_desc);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.ll_back_ground);
            rmbView = (TextView) itemView.findViewById(R.id.tv_rmb);
        }
    }
}
