/*
 * Lists shipping addresses so the user can pick one, loading them for the market id that
 * AppSession reports. onCreate lays out the screen, then initData stores that id in source and
 * creates the AddressChoosePresenter and an empty list, then initViews wires the views and
 * listeners, and loadAddresses runs the first load. ChooseAddressAdapter.setItems fills the shared
 * addresses list. Rows whose allowIssue is 0 are greyed out, cannot be edited, and show a toast
 * when tapped. A tap on any other row puts the address into an Intent under "address" and hands it
 * to the presenter's returnResult. Adding or editing opens "/app/editInAddress" with request code
 * 1, and any result reloads the list.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.AddressChoosePresenter;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.SpaceItemDecoration;
import com.talverix.b7core.StringUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/addressChoose")
public class AddressChooseActivity extends BaseActivity{
    /**
     * Public empty-list and no-network views. This class only looks them up and wires the add
     * button inside the empty view.
     */
    public View nullView2;
    public View nullNetView2;
    /**
     * Replaced by the market id in initData. All loadPage calls use it.
     */
    private int source = 0;
    private ChooseAddressAdapter adapter;
    private RelativeLayout addAddressLayout;//地址添加布局
    private SwipeMenuRecyclerView recyclerView;//地址列表布局
    private List<ShippingAddress> addresses;
    private AddressChoosePresenter addressChoosePresenter;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCreate(Bundle savedInstanceState) {
        // initData must run first: it sets source and creates the presenter and list that the
        // adapter and the first load use.
        super.onCreate(savedInstanceState);
        // The layout is set before initViews runs findViewById on it.
        setContentView(R.layout.activity_mine_address);
        initData();
        initViews();
        loadAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        addressChoosePresenter.logPageEvent(this, "地址列表页", "", "","进入页面");

    }

    @Override
    protected void onStop() {
        super.onStop();
        addressChoosePresenter.logPageEvent(this, "地址列表页", "", "","退出页面");

    }

    private void initData() {
        source = AppSession.getMarketIid();
        addressChoosePresenter = new AddressChoosePresenter(this);
        addresses = new ArrayList<>();
        pageName = "paybefore_address";
    }

    private void initViews() {
        //显示列表为空网络出错的页面

        nullNetView2 = findViewById(R.id.null_net);
        nullView2 = findViewById(R.id.null_view);
        // The layout may not contain an empty view. When it does, its add button shares
        // addAddressListener with the main add layout.
        if(nullView2 != null){
            nullView2.findViewById(R.id.rl_add_address).setOnClickListener(addAddressListener);
        }
        addAddressLayout = (RelativeLayout) findViewById(R.id.rl_address_add);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.stl_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        adapter = new ChooseAddressAdapter();
        // Unlike the address list screen, no swipe menu creator or menu listener is set here, so
        // rows have no swipe actions.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(new StringUtils().dp2px(BuyerApplication.getContext(), 10.0f)));
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        addAddressLayout.setOnClickListener(addAddressListener);
        adapter.setItemClickListener(itemClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadAddresses(){
        addressChoosePresenter.loadPage(source);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returning result, including a cancelled add or edit.
        addressChoosePresenter.loadPage(source);
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onItemClick(View view, int position) {
            // Skips positions outside the current list. Unlike the add button, this tap is not
            // gated by flag N.
            if(position < addresses.size() && position >= 0){
                final ShippingAddress address = addresses.get(position);
                // An address with allowIssue 0 only produces the address_is_not_in_have toast and
                // returns nothing.
                if(address.getAllowIssue() == 0){//不在配车范围之内
                    AppUtils.showToast(getString(R.string.address_is_not_in_have),1000);
                }else{
                    Intent intent = new Intent();
                    // putExtra only accepts a ShippingAddress here if the type is Serializable or
                    // Parcelable. The receiver reads it back under the "address" key.
                    intent.putExtra("address",address);
                    addressChoosePresenter.returnResult(intent);
                }
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            addressChoosePresenter.returnResult(null);
        }
    };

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
     * Looks up the row's subviews once per inflated row, so reused rows skip the lookups.
     */
    private class ChooseAddressViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon, ivEdit;
        private TextView tvName, tvAddress, tvPhone;

        private ChooseAddressViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }


    /**
     * Raw Adapter type, so onBindViewHolder receives a plain ViewHolder and casts it. The cast
     * holds because every holder is made by createChooseViewHolder.
     */
    public class ChooseAddressAdapter extends RecyclerView.Adapter {

        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAddress((ChooseAddressViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChooseViewHolder(parent,viewType);
        }

        public ChooseAddressViewHolder createChooseViewHolder(ViewGroup parent, int viewType) {
            // Inflates the choose-row layout with the parent's layout params and leaves attaching
            // it to RecyclerView.
            return new ChooseAddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address_choose, parent, false));
        }

        public void bindAddress(ChooseAddressViewHolder holder, int position) {
            // position must be below addresses.size(). RecyclerView only binds positions below
            // getItemCount.
            final ShippingAddress address = addresses.get(position);
            holder.tvName.setText(address.getName());
            holder.tvPhone.setText(address.getMobile());
            holder.tvAddress.setText(address.getAddress() + address.getDetails());
            boolean isDefault = address.isDefault();
            // The default icon is set first and then overridden for rows with allowIssue 0. For
            // example, a default address with allowIssue 0 ends up with the no_click icon, not the
            // checked one.
            holder.ivIcon.setBackgroundResource(isDefault ? R.mipmap.icon_address_check_normal : R.mipmap.icon_address_check_no_select);
            if(address.getAllowIssue() == 0){//不在配车范围之内
                holder.ivIcon.setBackgroundResource(R.mipmap.icon_address_check_no_click);
                // Text colours are set in both branches because holders are reused. Without the
                // else branch, a greyed row reused for a selectable address would stay grey.
                holder.tvName.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.text_color_gray2));
                holder.tvPhone.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.text_color_gray2));
                holder.tvAddress.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.text_color_gray2));
                // Clears any edit click left from the holder's earlier use, so a row with
                // allowIssue 0 cannot open the editor.
                holder.ivEdit.setOnClickListener(null);
            }else{
                holder.tvName.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.color_importance3));
                holder.tvPhone.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.color_importance3));
                holder.tvAddress.setTextColor(ContextCompat.getColor(AddressChooseActivity.this,R.color.color_importance3));
                holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit mode as on the address list screen, plus mIsFormOrder true so the
                        // editor is told it came from this screen. Request code 1 brings a reload
                        // on return.
                        ARouter.getInstance().build("/app/editInAddress").withBoolean("mIsAdd", false).withBoolean("mIsFormOrder",true).withInt("mRowIid",address.getRowIid()).withDouble("mLongitude",address.getLongitude()).withDouble("mLatitude",address.getLatitude()).navigation(AddressChooseActivity.this,1);
                    }
                });
            }
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the bind-time position. The listener re-checks it against the
                        // list size.
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * list must not be null. Its elements are copied into addresses, and notifyDataSetChanged
         * then rebinds every row.
         */
        public void setItems(List<ShippingAddress> list) {
            addresses.clear();
            for(ShippingAddress address:list){
                addresses.add(address);
            }
            notifyDataSetChanged();
        }

        private void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * The only outside route to setItems, which is how addresses gets filled.
     */
    public ChooseAddressAdapter getAdapter() {
        return adapter;
    }

    public View.OnClickListener addAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only while flag N is clear and sets it before navigating, so repeated taps open
            // a single add screen. isFromChooseAddress true tells the editor it was started from
            // here.
            if(!AppSession.isFlagN()){
                AppSession.setFlagN(true);
                ARouter.getInstance().build("/app/editInAddress").withBoolean("mIsAdd", true).withBoolean("isFromChooseAddress",true).navigation(AddressChooseActivity.this,1);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onRefresh() {
            // Reloads with the market id taken in initData.
            addressChoosePresenter.loadPage(source);
        }
    };

}
