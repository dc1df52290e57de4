/*
 * Lists the user's shipping addresses in a swipe-menu RecyclerView with pull-to-refresh. onCreate
 * runs initData, which creates the AddressPresenter and an empty address list, then initViews,
 * which wires the views and listeners, then loadAddresses, which asks the presenter for the first
 * load. AddressAdapter.setItems fills the activity's addresses list, and the adapter, the row
 * click listener and the swipe menu listener all index into that one list by position. Adding or
 * editing opens the "/app/editInAddress" route with request code 1, and every returning result
 * triggers a reload. AppSession's flag N gates row taps and the add button so that only one is
 * acted on while it is set.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.AddressPresenter;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.SpaceItemDecoration;
import com.talverix.b7core.StringUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/myAddress")
public class AddressActivity extends BaseActivity{

    private AddressPresenter addressPresenter;
    /**
     * No method in this class assigns source, so every reload and confirmDelete call, and the back
     * listener's checks, see 0.
     */
    private int source = 0;
    /**
     * Owned by the activity and refilled only through AddressAdapter.setItems; every position used
     * by the adapter and the listeners is an index into this list.
     */
    private List<ShippingAddress> addresses;
    private AddressAdapter adapter;
    private RelativeLayout addAddressLayout;//地址添加布局
    private SwipeToLoadLayout swipeToLoadLayout;
    private SwipeMenuRecyclerView recyclerView;//地址列表布局
    /**
     * Set from the "isFromMine" extra by the ARouter injector. It decides whether tapping the
     * default address only saves it or also returns result 3 and closes the screen.
     */
    @Autowired
    boolean fromMine;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_address);
        super.onCreate(savedInstanceState);
        // initData has to come before initViews, because the adapter's getItemCount reads
        // addresses and would throw on a null list once the RecyclerView asks for a count.
        // loadAddresses comes last so that results arrive after the adapter exists.
        initData();
        initViews();
        loadAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // addressPresenter is created in onCreate, so it exists for these enter and exit reports.
        addressPresenter.logPageEvent(this, "地址列表页", "", "","进入页面");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the enter event logged in onResume, so each resume and stop cycle logs one
        // enter and one exit.
        addressPresenter.logPageEvent(this, "地址列表页", "", "","退出页面");

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every return, whatever the requestCode and resultCode, and even when data is
        // null, so a cancelled add or edit still refetches the list.
        addressPresenter.loadPage(source);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initData() {
        pageName = "address_list";
        addressPresenter = new AddressPresenter(this);
        addresses = new ArrayList<>();
    }

    private void initViews() {
        addAddressLayout = (RelativeLayout) findViewById(R.id.rl_address_add);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvNotice = (TextView) findViewById(R.id.tv_address_add);
        // Title and notice text sizes come from the shared values in AppSession rather than from
        // the layout.
        tvTitle.setTextSize(AppSession.titleTextSize);
        tvNotice.setTextSize(AppSession.contentTextSize);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.stl_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        adapter = new AddressAdapter();
        recyclerView.addItemDecoration(new SpaceItemDecoration(new StringUtils().dp2px(BuyerApplication.getContext(), 10.0f)));
        // The swipe menu must be set before the adapter.
        recyclerView.setSwipeMenuCreator(AppSession.swipeMenuCreator);
        // A tap on a swipe menu item goes to swipeMenuItemListener, which asks the presenter to
        // confirm deletion of that row.
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemListener);
        recyclerView.setAdapter(adapter);
        addAddressLayout.setOnClickListener(addClickListener);
        // bindAddress adds a row click handler only if this listener is non-null when a row is
        // bound, so it must be set before any items are bound.
        adapter.setItemClickListener(itemClickListener);
        swipeToLoadLayout.setOnRefreshListener(refreshListener);
    }



    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadAddresses() {
        // Same value as source, which stays 0 in this class.
        addressPresenter.loadPage(0);
    }

    /**
     * Looks up the row's subviews once per inflated row, so binding a reused row does not search
     * the view tree again.
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon, ivEdit;
        private TextView tvName, tvAddress, tvPhone;

        private AddressViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }


    /**
     * Holds no list of its own. It reads the enclosing activity's addresses, so the item count is
     * always addresses.size().
     */
    public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever builds AddressViewHolder
            // instances, and there is one view type.
            bindAddress((AddressViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Calls the overload below that takes a View, not RecyclerView.Adapter's own
            // createViewHolder(ViewGroup, int).
            return createViewHolder(onCreateContentView(parent, viewType), viewType);
        }

        // Inflates the content view of a list item.
        public View onCreateContentView(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to RecyclerView to attach it.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address, parent, false);
        }

        public AddressViewHolder createViewHolder(View itemView, int viewType) {
            return new AddressViewHolder(itemView);
        }

        public void bindAddress(AddressViewHolder holder, int position) {
            // position must lie in 0..addresses.size()-1. RecyclerView only binds positions below
            // getItemCount, which is that size.
            final ShippingAddress address = addresses.get(position);
            holder.tvName.setText(address.getName());
            holder.tvPhone.setText(address.getMobile());
            // Joins the two parts with no separator, so an address "A" with details "B" shows as
            // "AB".
            holder.tvAddress.setText(address.getAddress() + address.getDetails());
            boolean isDefault = address.isDefault();
            // Set on every bind because holders are reused: a row that once showed the default
            // address must be switched back to the unselected icon.
            holder.ivIcon.setBackgroundResource(isDefault ? R.mipmap.icon_address_check_normal : R.mipmap.icon_address_check_no_select);
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time. The listener checks it
                        // against the current list size before using it.
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit screen for this row with its row id and coordinates, and
                    // mIsAdd false. Request code 1 brings control back to onActivityResult, which
                    // reloads the list.
                    ARouter.getInstance().build("/app/editInAddress").withBoolean("mIsAdd", false).withInt("mRowIid",address.getRowIid()).withDouble("mLongitude",address.getLongitude()).withDouble("mLatitude",address.getLatitude()).navigation(AddressActivity.this,1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * list must not be null, or the loop throws. The elements are copied into addresses, so
         * later changes to the caller's list do not reach the adapter until setItems is called
         * again.
         */
        public void setItems(List<ShippingAddress> list) {
            addresses.clear();
            for (ShippingAddress address : list) {
                addresses.add(address);
            }
            notifyDataSetChanged();
        }

        private void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores taps outside the current list and any tap while flag N is set. For example,
            // with 3 addresses, position 3 is rejected. Position 1 is accepted only when the flag
            // is clear, and it then sets the flag.
            if(position < addresses.size() && position >= 0 && !AppSession.isFlagN()){
                AppSession.setFlagN(true);
                ShippingAddress address = addresses.get(position);
                // Default address: if fromMine, the flag is cleared and the address saved, and the
                // screen stays open. Otherwise the address is saved, result 3 is set and the
                // activity finishes. A non-default address goes to deleteAddress.
                if (address.isDefault()) {
                    if (fromMine) {
                        AppSession.setFlagN(false);
                        AppSession.saveAddress(address);
                    } else {
                        AppSession.saveAddress(address);
                        AddressActivity.this.setResult(3);
                        finish();
                    }
                } else {
                    addressPresenter.deleteAddress(address);
                }
            }
        }
    };
    //添加地址监听
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sets flag N before navigating so that a second tap cannot open another add screen
            // while the first is still open.
            if(!AppSession.isFlagN()){
                AppSession.setFlagN(true);
                // mIsAdd true opens the editor in add mode. Request code 1 leads back to
                // onActivityResult and a reload.
                ARouter.getInstance().build("/app/editInAddress").withBoolean("mIsAdd", true).navigation(AddressActivity.this,1);
            }
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge menuBridge) {
            // Also notice: closing the menu runs before the position check, so the menu closes
            // even when no delete follows.
            menuBridge.closeMenu(); // 关闭被点击的菜单。
            int adapterPosition = menuBridge.getAdapterPosition();

            // Skips a negative position or one past the end, which can happen if the list changed
            // while the menu was open.
            if (adapterPosition >= 0 && adapterPosition < addresses.size()) {
                ShippingAddress address =addresses.get(adapterPosition);
                // Only the row id and source go to the presenter; source is 0 here.
                addressPresenter.confirmDelete(address.getRowIid(),source);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onRefresh() {
            // Reloads with source, which is 0 in this class.
            addressPresenter.loadPage(source);
        }

    };

    /**
     * Left empty: this screen shows no error, and the two methods below show no progress UI.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Gives callers outside the activity access to setItems, the only way addresses gets filled.
     */
    public AddressAdapter getAdapter() {
        return adapter;
    }

    /**
     * With source equal to the market id it sets result 4, otherwise with source 3 it sets result
     * 3, and in any other case it sets no result. It then finishes the activity. For example, with
     * source 0 and a market id of 0, the result is 4.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(source == AppSession.getMarketIid()){
                AddressActivity.this.setResult(4);
            }else if(source == 3){
                AddressActivity.this.setResult(3);
            }
            AddressActivity.this.finish();
        }
    };

    public boolean isFromMine() {
        return fromMine;
    }

}
