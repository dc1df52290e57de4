/*
 * Shows a scrolling list of the buyer's orders inside a host activity that also holds a ViewPager
 * and three status dots, and offers dialogs, a popup and list updates for a presenter to drive.
 * onActivityCreated builds the list and adapter, wires the views, restores the market id and then
 * hands the fragment to OrderListFragmentPresenter. The inner OrderAdapter draws straight from the
 * fragment's shared orders list, which setOrders and addOrders change before asking the
 * RefreshRecyclerView to redraw. Each row is bound from one ItemDetail: its state tags pick the
 * labels and button styles, up to three goods are drawn, and presenter.onBindItem gets the last
 * pass over the row.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.presenter.OrderListFragmentPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.TextCallback;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.SalesReturnPopup;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.view.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    public RefreshRecyclerView recyclerView;
    /**
     * Shared with the adapter: getItemCount, bindHolder, setOrders and addOrders all read or
     * change this list, so initData creates it before any row can be bound.
     */
    public List<ItemDetail> orders;
    private OrderAdapter adapter;
    private int orderType;
    public ViewPager viewPager;
    private boolean initialized;

    private ConfirmDialog cancelDialog;
    private ConfirmDialog confirmDialog;

    /**
     * The three dots and viewPager are found in the host activity, not in this fragment's layout,
     * and stay null unless initViews ran while the fragment was added; updateDots needs the dots
     * set.
     */
    public View text2Dot;
    public View text3Dot;
    public View text5Dot;

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the value last passed to setOrderType, or 0 if setOrderType was never called.
     */
    public int getOrderType() {
        return this.orderType;
    }

    /**
     * Returns the same list object the adapter draws from, so changes made through it appear on
     * the adapter's next refresh.
     */
    public List<ItemDetail> getOrders() {
        return orders;
    }

    public OrderAdapter getAdapter() {
        return adapter;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order_list, null);
    }

    @RequiresApi(api = 17)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initData creates the adapter that initViews attaches, and the market id
        // is restored before the presenter is built in createPresenter.
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        restoreMarketId(savedInstanceState);
        createPresenter();
        initialized = true;
    }

    /**
     * The presenter receives this fragment when it is built; this method keeps no reference to it.
     */
    private void createPresenter() {
        new OrderListFragmentPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("market_iid", AppSession.getMarketIid());   //保存用户当前选中的数据,以便数据重建
    }

    @RequiresApi(api = 17)
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 其他数据初始化
     */
    private void initData() {
        // Starting with an empty list makes getItemCount return 0 and lets addOrders append before
        // any setOrders call.
        orders = new ArrayList<>();
        adapter = new OrderAdapter();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The host's dots and ViewPager are looked up only while the fragment is attached to its
        // activity; otherwise those fields keep their previous values.
        if (isAdded()) {
            text2Dot = getActivity().findViewById(R.id.text2_dot);
            text3Dot = getActivity().findViewById(R.id.text3_dot);
            text5Dot = getActivity().findViewById(R.id.text5_dot);
            viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        }
        // swipeLayout and recyclerView come from this fragment's own inflated layout, so getView
        // must be non-null here, which holds once onCreateView has returned the layout.
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        TextView titleView = (TextView) getView().findViewById(R.id.tv_big_title);

        // The title size follows the session-wide AppSession.titleTextSize instead of the size set
        // in the layout.
        titleView.setTextSize(AppSession.titleTextSize);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Load-more starts enabled; addOrders later calls setNoMoreData when a page comes back
        // empty.
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    /**
     * 恢复市场id
     *
     * @param savedInstanceState
     */
    @RequiresApi(api = 17)
    private void restoreMarketId(Bundle savedInstanceState) {
        // The key read here must match the one written in onSaveInstanceState; without saved state
        // AppSession keeps its current market id.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    public void finishHostActivity() {
        getActivity().finish();
    }

    /**
     * A new dialog is made on every call. The field keeps only the latest one, so dismissCancelDialog
     * dismisses that one alone.
     */
    public void showCancelDialog(ConfirmDialog.PositiveListener listener) {
        cancelDialog = new ConfirmDialog(getActivity());

        cancelDialog.setMessage(getString(R.string.main_cancel_order));
        cancelDialog.setPositiveButton(getString(R.string.main_enter), listener);
        // Cancel only dismisses the dialog; any action on confirm comes from the caller's
        // listener.
        cancelDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissCancelDialog();
            }
        });
        cancelDialog.show();
    }

    public void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Same pattern as showCancelDialog: only the latest dialog is kept, and dismissConfirmDialog dismisses
     * it.
     */
    public void showConfirmDialog(String message, ConfirmDialog.PositiveListener listener) {
        confirmDialog = new ConfirmDialog(getActivity());

        confirmDialog.setMessage(message);
        confirmDialog.setPositiveButton(getString(R.string.main_enter), listener);
        confirmDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissConfirmDialog();
            }
        });
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }


    @Override
    public void showToast(String msg) {
        // Every message uses the fixed value 1500 passed to AppUtils.showToast; callers cannot
        // choose a duration.
        AppUtils.showToast(msg, 1500);
    }

    /**
     * 根据数据显示控件
     *
     * @param data 数据列表
     */
    public void toggleEmptyView(List data) {
        // The empty view shows for both a null and a zero-size list and hides as soon as there is
        // one order.
        nullViewContainer.setVisibility((data == null || data.size() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the views of one order row; the public fields are the ones a presenter's onBindItem
     * can restyle, and text sizes are taken from AppSession once per holder, so a recycled row
     * keeps them.
     */
    public class OrderViewHolder extends SimpleViewHolder {
        private TextView buyTime;
        private TextView buyTimeSecond;
        private TextView allCount;
        public TextView orderState;
        private TextView payPrice;
        public TextView evaluateButton;
        public TextView buyerState;
        public Button callShopButton;
        private LinearLayout contentLayout;
        private RelativeLayout moreLayout;

        private OrderViewHolder(View view) {
            super(view);
            buyTime = (TextView) view.findViewById(R.id.tv_buy_time);
            buyTimeSecond = (TextView) view.findViewById(R.id.tv_buy_time2);
            orderState = (TextView) view.findViewById(R.id.tv_order_state);
            allCount = (TextView) view.findViewById(R.id.tv_all_count);
            payPrice = (TextView) view.findViewById(R.id.tv_pay_price);
            evaluateButton = (TextView) view.findViewById(R.id.tv_evaluate);
            buyerState = (TextView) view.findViewById(R.id.tv_buyer_state);
            callShopButton = (Button) view.findViewById(R.id.btn_call_shop);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            moreLayout = (RelativeLayout) view.findViewById(R.id.rl_more);

            // The pay button is only sized here and is not kept as a field.
            TextView payButton = (TextView) view.findViewById(R.id.tv_pay);
            payButton.setTextSize(AppSession.buttonTextSize);

            buyTime.setTextSize(AppSession.normalTextSize);
            buyTimeSecond.setTextSize(AppSession.normalTextSize);
            orderState.setTextSize(AppSession.normalTextSize);
            allCount.setTextSize(AppSession.normalTextSize);
            payPrice.setTextSize(AppSession.priceTextSize);
            buyerState.setTextSize(AppSession.buttonTextSize);
            evaluateButton.setTextSize(AppSession.buttonTextSize);
            callShopButton.setTextSize(AppSession.buttonTextSize);

        }
    }

    /**
     * Draws from the fragment's orders field rather than a list of its own, so setOrders and
     * addOrders change that field and then call recyclerView.refreshData.
     */
    public class OrderAdapter extends RecyclerView.Adapter {

        private ItemClickListener itemListener;

        //商品变量
        private ImageView goodsImage;
        /**
         * These goods views belong to the sub-row being built; each pass of the loop in bindHolder
         * points them at a freshly inflated sub-row, so after binding they refer only to the last
         * one.
         */
        private TextView goodsName;
        private TextView goodsPrice;
        private TextView goodsAmount;
        private TextView shopName;
        private TextView goodsSpec;
        private TextView goodsAttr;
        private TextView goodsSpecial;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((OrderViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public OrderViewHolder createHolder(ViewGroup parent, int viewType) {
            // Each holder is inflated with the application context and no parent, and the same
            // layout serves every viewType.
            return new OrderViewHolder(View.inflate(BaseApplication.getContext(), R.layout.item_my_order, null));
        }

        public void bindHolder(final OrderViewHolder holder, final int position) {
            // Positions outside the list are skipped; e.g. position 5 with 5 orders returns here
            // without touching the holder.
            if (position > orders.size() - 1 || position < 0) return;

            ItemDetail order = orders.get(position);

            holder.payPrice.setText(getString(R.string.RMB) + " " + order.getOrderPrice());
            holder.allCount.setText(getString(R.string.main_all) + order.getGoodsAmount() + getString(R.string.main_goods_amount));

            // createTime must be at least 19 characters or substring throws; the first ten
            // characters go to buyTime and characters 11 to 18 to buyTimeSecond, skipping index
            // 10.
            holder.buyTime.setText(order.getCreateTime().substring(0, 10));
            holder.buyTimeSecond.setText(order.getCreateTime().substring(11, 19));

            // stateTag picks the base label and buttons, backTag may then override them, and
            // allowComment only matters in states 3 and 4.
            int state = order.getStateTag();
            int buyerState = order.getBackTag();
            int evaluateState = order.getAllowComment();
            String manageMobile = order.getIssueMobile();
            // There is no default branch, so a stateTag outside 0 to 5 leaves the row's label and
            // buttons as a recycled holder last had them.
            switch (state) {
                case 0:
                    holder.evaluateButton.setVisibility(View.VISIBLE);
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.orderState.setText(getString(R.string.order_state_tag_0));
                    holder.buyerState.setText(getString(R.string.order_state_pay));
                    // In state 0 the evaluate button carries the cancel-order text and the buyer
                    // button carries the pay text in the filled orange style.
                    holder.evaluateButton.setText(getString(R.string.main_order_cancel));
                    holder.buyerState.setTextColor(getResources().getColor(R.color.white));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_orange_corners2_stroke);
                    break;
                case 1:
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.evaluateButton.setVisibility(View.INVISIBLE);

                    holder.orderState.setText(getString(R.string.order_state_tag_1));
                    // A stateTag2 above zero switches state 1 to the sending label and a buy-again
                    // button; otherwise the row offers a return in the gray style.
                    if (order.getStateTag2() > 0) {
                        //配送中
                        holder.orderState.setText(getString(R.string.order_state_sending));

                        holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                        holder.buyerState.setText(getString(R.string.main_buy_again));
                        holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    } else {
                        //未配送,申请退货
                        holder.buyerState.setText(getString(R.string.order_back));
                        holder.buyerState.setTextColor(getResources().getColor(R.color.color_importance3));
                        holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_graya);
                    }
                    break;
                case 2:
                    holder.orderState.setText(getString(R.string.order_state_tag_2));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.evaluateButton.setVisibility(View.INVISIBLE);
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.buyerState.setTextColor(ContextCompat.getColor(BuyerApplication.getContext(), R.color.color_main));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    break;
                case 3:
                    holder.orderState.setText(getString(R.string.order_state_tag_3_1));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);

                    // The evaluate button is shown only when allowComment is exactly 1; any other
                    // value hides it but keeps its space.
                    if (evaluateState == 1) {
                        holder.evaluateButton.setVisibility(View.VISIBLE);
                        holder.evaluateButton.setText(getString(R.string.order_evaluate));
                        holder.evaluateButton.setBackgroundResource(R.drawable.normal_white_corners2_stroke_graya);
                    } else {
                        holder.evaluateButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                // State 4 ends with the same label and buttons as state 3; only the order of the
                // calls differs.
                case 4:
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);

                    holder.orderState.setText(getString(R.string.order_state_tag_3_1));
                    if (evaluateState == 1) {
                        holder.evaluateButton.setVisibility(View.VISIBLE);
                        holder.evaluateButton.setText(getString(R.string.order_evaluate));
                        holder.evaluateButton.setBackgroundResource(R.drawable.normal_white_corners2_stroke_graya);
                    } else {
                        holder.evaluateButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    holder.orderState.setText(getString(R.string.order_state_tag_5));
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.evaluateButton.setVisibility(View.INVISIBLE);
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    break;
            }

            // Runs after the stateTag switch, so a backTag of 1, 2 or 3 replaces the label set
            // there and hides the evaluate button; e.g. stateTag 3 with allowComment 1 and backTag
            // 2 shows order_back_state_2 and no evaluate button.
            switch (buyerState) {
                case 1:
                    holder.orderState.setText(getString(R.string.order_back_state_1));
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.evaluateButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.orderState.setText(getString(R.string.order_back_state_2));
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.evaluateButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.orderState.setText(getString(R.string.order_back_state_3));
                    holder.buyerState.setVisibility(View.VISIBLE);
                    holder.buyerState.setTextColor(getResources().getColor(R.color.color_main));
                    holder.buyerState.setText(getString(R.string.main_buy_again));
                    holder.buyerState.setBackgroundResource(R.drawable.normal_white_corners2_stroke_orange);
                    holder.evaluateButton.setVisibility(View.INVISIBLE);
                    break;
            }

            //联系门店
            if (!StringUtils.isEmpty(manageMobile) && state != 0 && state != 5) {
                // Needs a non-empty mobile number and a state other than 0 and 5; e.g. state 2
                // with a number shows the button, while state 5 with a number hides it.
                holder.callShopButton.setVisibility(View.VISIBLE);
            } else {
                holder.callShopButton.setVisibility(View.INVISIBLE);
            }

            // Rows are recycled, so the goods sub-rows from the previous bind are removed first;
            // otherwise each bind would add more.
            holder.contentLayout.removeAllViews();

            List<Goods> goodsList = order.getGoodsList();
            // At most three goods are drawn; e.g. five goods draw three sub-rows and show
            // moreLayout, while three goods draw all three and hide it. getGoodsList must not
            // return null here.
            holder.moreLayout.setVisibility(goodsList.size() > 3 ? View.VISIBLE : View.GONE);
            int size = goodsList.size() > 3 ? 3 : goodsList.size();

            for (int i = 0; i < size; i++) {
                // The sub-row is inflated against contentLayout without being attached; it is
                // added to contentLayout at the end of the loop pass.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.subitem_order_goods, holder.contentLayout, false);

                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                goodsImage = (ImageView) view.findViewById(R.id.iv_item_img);
                goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
                goodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
                goodsAmount = (TextView) view.findViewById(R.id.tv_goods_amount);
                shopName = (TextView) view.findViewById(R.id.tv_shop_name);
                goodsSpec = (TextView) view.findViewById(R.id.tv_spec);
                goodsAttr = (TextView) view.findViewById(R.id.tv_attr);
                goodsSpecial = (TextView) view.findViewById(R.id.tv_special);


                goodsName.setTextSize(AppSession.normalTextSize);
                goodsPrice.setTextSize(AppSession.normalTextSize);
                goodsAmount.setTextSize(AppSession.normalTextSize);

                shopName.setTextSize(AppSession.normalTextSize);
                goodsAttr.setTextSize(AppSession.normalTextSize);
                goodsSpec.setTextSize(AppSession.normalTextSize);

                Goods goods = goodsList.get(i);

                String url = goods.getImageUrl();
                // The image URL passes through AppUtils.replaceImageSize with 75, 75 and 1 before
                // Picasso loads it, and the same drawable is shown while loading and on error.
                String replaceUrl = AppUtils.replaceImageSize(url, 75.0F, 75.0F, 1);
                Picasso.with(BuyerApplication.getInstance()).load(replaceUrl).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(goodsImage);
                // The special badge appears only when getSpecial returns 1.
                goodsSpecial.setVisibility(goods.getSpecial() == 1 ? View.VISIBLE : View.GONE);
                goodsName.setText(goods.getName());
                shopName.setText(goods.getShopName());
                // Attr and spec values that StringUtils.isEmpty reports as empty are shown as
                // blank text.
                goodsAttr.setText(StringUtils.isEmpty(goods.getAttr()) ? "" : goods.getAttr());
                goodsSpec.setText(StringUtils.isEmpty(goods.getSpec()) ? "" : goods.getSpec());
                goodsPrice.setText(getString(R.string.main_flag) + goods.getPrice());
                goodsAmount.setText(getString(R.string.amount_flag) + goods.getAmount());

                holder.contentLayout.addView(view);
            }

            //点击item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // itemListener has no null check, so setItemListener must be called before a
                    // row can be tapped; the position reported is the one captured when the row
                    // was bound.
                    itemListener.onItemClick(holder.itemView, position);
                }
            });

            // The presenter runs after all default styling, so anything it sets on the holder wins
            // over the switches above.
            if (presenter != null) {
                presenter.onBindItem(order, holder);
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 whenever StringUtils.isEmpty reports the list as empty, so no rows are
            // bound.
            return StringUtils.isEmpty(orders) ? 0 : orders.size();
        }

        public void setItemListener(ItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * 设置订单数据
         *
         * @param list 订单列表
         */
        public void setOrders(List<ItemDetail> list) {
            // Keeps the caller's list object itself, so later changes by the caller also show on
            // the next refresh.
            orders = list;
            recyclerView.refreshData();
        }

        public void addOrders(List<ItemDetail> list) {
            // A null or empty page marks the end of the data instead of appending; appending
            // requires orders to be non-null.
            if (list == null || list.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                orders.addAll(list);
                recyclerView.refreshData();
            }
        }
    }

    public void showOrderActionDialog(ItemDetail order, TextCallback callback) {
        SalesReturnPopup salesReturnPopup = new SalesReturnPopup(getActivity());
        salesReturnPopup.setData(order, callback);
        salesReturnPopup.showAt(recyclerView);
    }

    /**
     * Each dot shows when its count is above zero; otherwise it is made INVISIBLE, so it keeps its
     * place in the layout.
     */
    public void updateDots(int int2, int int3, int int5) {
        if (int2 > 0) {
            text2Dot.setVisibility(View.VISIBLE);
        } else {
            text2Dot.setVisibility(View.INVISIBLE);
        }
        if (int3 > 0) {
            text3Dot.setVisibility(View.VISIBLE);
        } else {
            text3Dot.setVisibility(View.INVISIBLE);
        }
        if (int5 > 0) {
            text5Dot.setVisibility(View.VISIBLE);
        } else {
            text5Dot.setVisibility(View.INVISIBLE);
        }
    }
}
