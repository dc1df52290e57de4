/*
 * Lists the shops the user has collected in a paged list with a count label, a delete confirmation
 * and an empty view, and leaves loading and row actions to a ShopCollectPresenter created with
 * this fragment. onActivityCreated builds the list and adapter, binds the views, restores the
 * market id and creates the presenter last. ShopAdapter holds no rows: it binds through the
 * fragment's bindShopItem, which fills each row and then passes the item and holder to the
 * inherited presenter. The count label lives in the host activity; showShopCount writes it, and
 * decreaseShopCount steps it down using the shopCount field.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ShopItem;
import com.talverix.b7buyer.presenter.ShopCollectPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCollectFragment extends BaseFragment {

    public RefreshRecyclerView recyclerView;
    public TextView shopCountText;
    private ShopAdapter adapter;
    private List<ShopItem> shops;
    private ConfirmDialog confirmDialog;


    public ShopAdapter getAdapter() {
        return adapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<ShopItem> getShops() {
        return shops;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without the container, so the root's layout params are not derived from the
        // parent.
        return inflater.inflate(R.layout.fragment_collect, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData comes first because initViews attaches the adapter it creates.
        initData();
        initViews();
        restoreState(savedInstanceState);
        initPresenter();
    }

    private void initPresenter() {
        new ShopCollectPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    public void initDialog() {

    }

    private void initData() {
        shops = new ArrayList<>();
        adapter = new ShopAdapter();
    }

    private void initViews() {
        if (isAdded()) {
            // The count label belongs to the host activity's layout, so it is looked up only while
            // the fragment is added; otherwise it stays null and showShopCount and
            // decreaseShopCount do nothing.
            shopCountText = (TextView) getActivity().findViewById(R.id.tv_shop_collect);
        }
        this.swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        this.recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLoadMoreEnable(true);
        // swipeLayout is an inherited field, and linking it lets the RefreshRecyclerView work
        // together with that SwipeToLoadLayout.
        this.recyclerView.setSwipeToLoadLayout(this.swipeLayout);
    }

    private void restoreState(Bundle savedInstanceState) {
        // StringUtils.isEmpty is applied to the Bundle here; only a non-empty saved state restores
        // the market id.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    @Override
    public void showError(String message) {

    }

    /**
     * showShopCount only displays its argument and does not store it, so this field must be set
     * separately for decreaseShopCount to count down from the right value.
     */
    public int shopCount;

    public void showShopCount(int count) {
        if (shopCountText != null) {
            // shop_collect_amount is a format string that takes the count; for example, count 7 is
            // filled into its placeholder.
            shopCountText.setText(String.format(getString(R.string.shop_collect_amount), count));
        }
    }

    public void showDeleteDialog(ConfirmDialog.PositiveListener positiveListener) {
        // A new dialog is built on each call, and the field keeps only the latest one so that
        // dismissDeleteDialog closes it.
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.main_sure_delete_collect));
        confirmDialog.setPositiveButton(getString(R.string.main_enter), positiveListener);
        confirmDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissDeleteDialog();
            }
        });
        confirmDialog.show();
    }

    public void dismissDeleteDialog() {
        if (confirmDialog != null) confirmDialog.dismiss();
    }

    public void updateEmptyView(List goods) {
        // nullViewContainer is inherited and is shown when the list is null or empty.
        nullViewContainer.setVisibility(goods == null || goods.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public void decreaseShopCount() {
        if (shopCountText != null) {
            // Pre-decrement: with shopCount 5 this shows 4 and stores 4. The decrement happens
            // only when the label exists.
            shopCountText.setText(String.format(getString(R.string.shop_collect_amount), --shopCount));
        }
    }

    /**
     * Adapter over the fragment's shops list; row binding is delegated to the fragment together
     * with this adapter's item click listener.
     */
    public class ShopAdapter extends RecyclerView.Adapter {

        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShopAdapter.this.bindShopViewHolder((ShopViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShopViewHolder(parent, viewType);
        }

        public ShopViewHolder createShopViewHolder(ViewGroup parent, int viewType) {
            // Row views are inflated with the application context, not the activity.
            return new ShopViewHolder(View.inflate(BuyerApplication.getContext(), R.layout.item_shop_collect, null));
        }

        public void bindShopViewHolder(final ShopViewHolder holder, final int position) {
            ShopCollectFragment.this.bindShopItem(holder, position, itemClickListener);
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(shops) ? 0 : shops.size();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setShops(List<ShopItem> shops) {
            // The list is kept without copying, so appendShops adds into that same object.
            ShopCollectFragment.this.shops = shops;
            recyclerView.refreshData();
        }

        public void appendShops(List<ShopItem> shops) {
            // A null or empty page marks the end of paging instead of refreshing the list.
            if (shops == null || shops.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                ShopCollectFragment.this.shops.addAll(shops);
                recyclerView.refreshData();
            }
        }
    }

    public class ShopViewHolder extends SimpleViewHolder {

        public TextView shopNameText;
        public TextView collectCountText;
        public TextView introduceText;
        public MyRatingBar ratingBar;
        public RelativeLayout deleteLayout;
        public TextView restText;
        public XCRoundRectImageView shopIcon;

        private ShopViewHolder(View itemView) {
            super(itemView);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.rtb_count);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete_collect);
            shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name);
            collectCountText = (TextView) itemView.findViewById(R.id.tv_collect_count);
            shopIcon = (XCRoundRectImageView) itemView.findViewById(R.id.shop_icon);
            introduceText = (TextView) itemView.findViewById(R.id.tv_shop_introduce);
            restText = (TextView) itemView.findViewById(R.id.tv_shop_rest);
            // Text sizes are applied once when the holder is created, so they hold for every later
            // binding of that recycled holder.
            shopNameText.setTextSize(AppSession.largeTextSize);
            collectCountText.setTextSize(AppSession.normalTextSize);
            introduceText.setTextSize(AppSession.smallTextSize);
            restText.setTextSize(AppSession.normalTextSize);
        }
    }

    public void bindShopItem(final ShopViewHolder holder, final int position, final ItemClickListener itemClickListener) {
        // A position outside the shops list leaves the holder as it was last bound.
        if (position > shops.size() - 1 || position < 0) {
            return;
        }
        final ShopItem shopItem = shops.get(position);

        // Style tag 1 hides the rest label but keeps its space, and 0 shows it; any other value
        // keeps the visibility from the holder's previous binding.
        if (shopItem.getStyleTag() == 1) {
            holder.restText.setVisibility(View.INVISIBLE);
        } else if (shopItem.getStyleTag() == 0) {
            holder.restText.setVisibility(View.VISIBLE);
        }

        holder.shopNameText.setText(shopItem.getShopName());
        holder.collectCountText.setText(getString(R.string.follow) + " " + shopItem.getLikeAmountValue());
        holder.introduceText.setText(StringUtils.isEmpty(shopItem.getShopDesc()) ? getString(R.string.temporary_no_summary) : shopItem.getShopDesc());
        // The score is in tenths of a star: 45 becomes 4.5, which Math.round turns into 5 stars,
        // and 44 becomes 4.4, which gives 4.
        float score = shopItem.getScore() / 10f;
        holder.ratingBar.setStar(Math.round(score));
        // Requests a 200 by 200 variant of the shop image, with the same default picture while
        // loading and on failure.
        Picasso.with(getActivity())
                .load(AppUtils.replaceImageSize(
                        shopItem.getImageUrl(),
                        200.0f,
                        200.0f,
                        1
                ))
                .placeholder(R.mipmap.pic_product_detail_normal)
                .error(R.mipmap.pic_product_detail_normal)
                .into(holder.shopIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time, not the adapter position at click
                // time.
                itemClickListener.onItemClick(holder.itemView, position);
            }
        });
        // presenter is inherited from BaseFragment; it receives the item and holder after every
        // field above is filled.
        if (presenter != null) {
            presenter.onBindItem(shopItem, holder);
        }
    }
}
