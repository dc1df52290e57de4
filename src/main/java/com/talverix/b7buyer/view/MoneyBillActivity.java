/*
 * Lists the user's cash bill history from JSON rows, with pull-to-refresh and load-more paging.
 * onCreate sets the layout, creates an empty JsonArray and the BillAdapter, and connects the
 * RefreshRecyclerView to the inherited swipe layout. It then builds a MoneyBillPresenter with this
 * activity. Pages arrive through BillAdapter.setBills, which replaces the activity's bills array,
 * and through appendBills, which grows it; getItemCount and bindBill both read that array. An
 * empty appended page marks the end of the data, and showNullView toggles the empty page.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.MoneyBillPresenter;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * 累计账单
 */
@Route(path = "/app/moneyBill")
public class MoneyBillActivity extends BaseActivity {

    private BillAdapter adapter;
    private RefreshRecyclerView recyclerView;
    /**
     * The one array read for both count and binding; setBills replaces it and appendBills grows it
     * in place.
     */
    private JsonArray bills;

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public BillAdapter getAdapter() {
        return adapter;
    }

    /**
     * 初始化ui
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when
        // BaseActivity.onCreate runs.
        setContentView(R.layout.activity_money_bill);
        super.onCreate(savedInstanceState);
        // initData must come first. It creates the adapter that initViews
        // attaches, and it sets pageName before MoneyBillPresenter is built.
        initData();
        initViews();
        createPresenter();
    }

    /**
     * 快速初始化presenter
     */
    private void createPresenter() {
        new MoneyBillPresenter(this);
    }

    /**
     * 初始化adapter和数据
     */
    private void initData() {
        adapter = new BillAdapter();
        bills = new JsonArray();
        pageName = "cash_detail";
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        // Connecting the list to the swipe layout lets pull and load-more gestures reach it;
        // load-more is enabled here for paging.
        recyclerView.setSwipeToLoadLayout(swipeLayout);

        // nullView and nullViewButton are inherited; when an empty-state view exists, its button
        // is hidden and its title is set to the no-bill text.
        if (nullView != null) {
            nullViewButton.setVisibility(View.INVISIBLE);
            ((TextView) nullView.findViewById(R.id.tv_big_title)).setText(R.string.main_no_bill);
        }
    }

    @Override
    public void showToast(String message) {
    }

    /**
     * 没有账单时显示空页面
     */
    public void showNullView(JsonArray bills) {
        // Makes the empty page VISIBLE when StringUtils.isEmpty reports the given array empty, and
        // GONE otherwise; unlike the setup in initViews, this call needs nullView to be non-null.
        nullView.setVisibility(StringUtils.isEmpty(bills) ? View.VISIBLE : View.GONE);
    }

    public class BillAdapter extends RecyclerView.Adapter<BillViewHolder> {

        @Override
        public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BuyerApplication.getContext(), R.layout.item_bill_and_score, null);
            BillViewHolder viewHolder = new BillViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BillViewHolder viewHolder, int position) {
            bindBill(viewHolder, position, bills);
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(bills) ? 0 : bills.size();
        }

        ///////////////////////// 帮助方法 /////////////////////////
        public void setBills(JsonArray bills) {
            // Stores the caller's array itself, so a later appendBills adds into that same object.
            MoneyBillActivity.this.bills = bills;
            recyclerView.refreshData();
        }

        public void appendBills(JsonArray bills) {
            if (StringUtils.isEmpty(bills)) {
                // An empty page tells the list there is no more data, so it stops offering
                // load-more.
                recyclerView.setNoMoreData();
            } else {
                // Items are added to the array the activity currently holds, which must be
                // non-null: either the one from initData or the one from the last setBills.
                for (int i = 0; i < bills.size(); i++) {
                    MoneyBillActivity.this.bills.add(bills.get(i));
                }
                recyclerView.refreshData();
            }
        }
    }

    private class BillViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView amountText;

        private BillViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            amountText = (TextView) view.findViewById(R.id.tv_number);
        }
    }

    public void bindBill(BillViewHolder viewHolder, final int position, JsonArray bills) {
        // position must be a valid index into bills; getItemCount reports the size of the same
        // array.
        JsonObject jsonObject = bills.get(position);
        int tag = jsonObject.getInt("style_tag");
        String bill = jsonObject.getString("bill_sid");
        // style_tag picks the title, sign and colour. Tags 1 and 3 show a plus flag with in_price
        // in color_assist, tags 2 and 4 show a minus flag with out_price in color_main, and tags 2
        // and 3 append bill_sid to the title. Tag 0 sets only the title and colour, and any other
        // tag sets neither, so those rows keep the amount, and for other tags the title, that the
        // recycled holder showed before.
        switch (tag) {
            case 1://充值
                viewHolder.titleText.setText(getString(R.string.bill_into_money));
                viewHolder.amountText.setText(getString(R.string.add_flag) + " " + jsonObject.getString("in_price"));
                viewHolder.amountText.setTextColor(getResources().getColor(R.color.color_assist));
                break;
            case 2://订单消费
                viewHolder.titleText.setText(getString(R.string.bill_order) + bill);
                viewHolder.amountText.setText(getString(R.string.cut_flag) + " " + jsonObject.getString("out_price"));
                viewHolder.amountText.setTextColor(getResources().getColor(R.color.color_main));
                break;
            case 3://退货
                viewHolder.titleText.setText(getString(R.string.bill_back_goods) + bill);
                viewHolder.amountText.setText(getString(R.string.add_flag) + " " + jsonObject.getString("in_price"));
                viewHolder.amountText.setTextColor(getResources().getColor(R.color.color_assist));
                break;
            case 4://提现
                viewHolder.titleText.setText(getString(R.string.bill_get_money));
                viewHolder.amountText.setText(getString(R.string.cut_flag) + " " + jsonObject.getString("out_price"));
                viewHolder.amountText.setTextColor(getResources().getColor(R.color.color_main));
                break;
            case 0://未知
                viewHolder.titleText.setText(getString(R.string.bill_unknown));
                viewHolder.amountText.setTextColor(getResources().getColor(R.color.color_assist));
                break;
        }
        // Keeps the first 19 characters of last_update_time, so a value shaped like yyyy-MM-dd
        // HH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. A string shorter than 19 characters makes
        // substring throw StringIndexOutOfBoundsException.
        viewHolder.timeText.setText(jsonObject.getString("last_update_time").substring(0,19));
    }

}
