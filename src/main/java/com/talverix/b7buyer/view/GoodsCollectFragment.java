/*
 * Shows the user's collected goods in a vertical load-more list, with a delete confirmation
 * dialog, a collect-count label that lives in the host activity's layout, and an add-to-cart
 * popup. onActivityCreated creates the list, adapter and popup, binds the views, restores the
 * session market id, and finally constructs a GoodsCollectPresenter with this fragment. The
 * adapter reads and the setData/addData methods write the shared goods field, and bindItem fills
 * each row and then hands it to the presenter's onBindItem. The count methods only act when the
 * host activity supplied the label.
 */
package com.talverix.b7buyer.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.GoodsCollectPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsCollectFragment extends BaseFragment {
    /**
     * Created in initData with the fragment's context, so it is null until onActivityCreated has
     * run.
     */
    public AddToCartPopup loadHelper;
    public List<Goods> goods;

    public LinearLayoutManager layoutManager;
    //商品
    public TextView collectCountText;
    /**
     * Starts at 0, and within this class only decreaseCollectCount changes it; setCount updates
     * the label without touching this value.
     */
    public int collectCount;
    public RefreshRecyclerView recyclerView;
    private CollectAdapter adapter;
    private ConfirmDialog confirmDialog;

    public CollectAdapter getAdapter() {
        return adapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_collect, null);
    }

    @Override

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData must precede initViews so the adapter exists when it is attached, and getView()
        // is usable here because onCreateView has already returned the layout. The presenter is
        // created last, after the views are bound.
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        restoreState(savedInstanceState);
        createPresenter();
    }

    private void createPresenter() {
        new GoodsCollectPresenter(GoodsCollectFragment.this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    private void initData() {
        goods = new ArrayList<>();
        adapter = new CollectAdapter();
        loadHelper = new AddToCartPopup(getContext());
    }

    private void initViews() {
        // The count label is looked up in the host activity, not the fragment's view. If the
        // activity layout has no such view, the field stays null and both count methods do
        // nothing.
        if (isAdded()) {
            collectCountText = (TextView) getActivity().findViewById(R.id.tv_buyer_collect);
        }

        // swipeLayout is not declared in this class. It is handed to the recycler view so both the
        // pull-to-refresh and load-more gestures go through one layout.
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        layoutManager = new LinearLayoutManager(getView().getContext(), LinearLayoutManager.VERTICAL, false);
        //商品
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    @Override
    public void showError(String errorMessage) {
    }

    public void finishHostActivity() {
        getActivity().finish();
    }

    public void updateEmptyView(List data) {
        // The empty-state container, which is not declared in this class, is shown for a null or
        // empty list and removed from the layout otherwise.
        nullViewContainer.setVisibility(data == null || data.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void showSkuPopup(JsonArray data, JsonObject statusObj) {
        // Unlike the activity version, the popup is anchored to the recycler view. It is not
        // refilled while already showing.
        if (loadHelper != null && !loadHelper.isShowing()) {
            loadHelper.setData(data, statusObj);
            loadHelper.showAt(recyclerView);
        }
    }

    public void setLoadState(int state) {
        if (loadHelper != null) {
            loadHelper.onCartAdded(state);
        }
    }

    public void showConfirmDialog(ConfirmDialog.PositiveListener listener) {
        // Each call builds a new dialog and overwrites the stored reference, so
        // dismissConfirmDialog reaches only the most recent one. The caller's listener handles the
        // confirm button, and cancel simply dismisses.
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.main_sure_delete_collect));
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

    public void decreaseCollectCount() {
        if (collectCountText != null) {
            // The counter is decremented before formatting. For example, with collectCount 5 the
            // label is formatted with 4.
            --collectCount;
            collectCountText.setText(String.format(getString(R.string.goods_collect_amount), collectCount));
        }
    }

    /**
     * Only the label changes. collectCount, which decreaseCollectCount decrements, is not set here.
     */
    public void setCount(int count) {
        if (collectCountText != null) {
            collectCountText.setText(String.format(getString(R.string.goods_collect_amount), count));
        }
    }

    public class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {
        private ItemClickListener clickListener;

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CollectViewHolder(View.inflate(BuyerApplication.getAppContext(), R.layout.item_goods_collect, null));
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {
            // Delegates to bindItem with the fragment's current goods list and the listener
            // registered through setOnItemClickListener.
            bindItem(holder, position, goods, clickListener);
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(goods) ? 0 : goods.size();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        public void setData(List<Goods> data) {
            goods = data;
            recyclerView.refreshData();
        }

        /**
         * A null or empty page marks the list as finished, and any other page is appended to the
         * current goods list before refreshing.
         */
        public void addData(List<Goods> data) {
            if (data == null || data.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                goods.addAll(data);
                recyclerView.refreshData();
            }
        }
    }

    public class CollectViewHolder extends SimpleViewHolder {
        public TextView goodsNameText;
        public TextView shopNameText;
        public TextView priceText;
        public TextView discountPriceText;

        public RelativeLayout deleteLayout;
        public RelativeLayout addLayout;

        private XCRoundRectImageView goodsImage;
        private MyRatingBar ratingBar;
        private ImageView addIcon;
        private View restLabel;

        public CollectViewHolder(View itemView) {
            super(itemView);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_goods_price);
            discountPriceText = (TextView) itemView.findViewById(R.id.tv_discount_price);
            goodsImage = (XCRoundRectImageView) itemView.findViewById(R.id.goods_icon);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.rtb_count);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete_collect);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_add);
            restLabel = itemView.findViewById(R.id.tv_goods_rest);

            // Text sizes come from AppSession constants and are set once, when the holder is
            // created, rather than on each bind.
            goodsNameText.setTextSize(AppSession.TITLE_TEXT_SIZE);
            shopNameText.setTextSize(AppSession.SUBTITLE_TEXT_SIZE);
            priceText.setTextSize(AppSession.TITLE_TEXT_SIZE);
            discountPriceText.setTextSize(AppSession.SUBTITLE_TEXT_SIZE);
        }
    }

    /**
     * Positions outside 0..size-1 of the passed list are ignored. The row is filled from the item,
     * and the presenter hook runs at the end.
     */
    public void bindItem(final CollectViewHolder holder, final int position, List<Goods> goods, final ItemClickListener listener) {
        if (position > goods.size() - 1 || position < 0) {
            return;
        }

        Goods goods_item = goods.get(position);
        holder.goodsNameText.setText(goods_item.getName());
        holder.shopNameText.setText(goods_item.getShopName());

        // The score is scaled down by 10 and rounded to whole stars. For example, 45 gives 4.5,
        // which rounds to 5, and 44 gives 4.4, which rounds to 4.
        float count = goods_item.getScore() / 10.0f;
        holder.ratingBar.setStar(Math.round(count));

        if (goods_item.getPrice().isGreaterThan(0)) {
            holder.priceText.setVisibility(View.VISIBLE);
            String unit = goods_item.getUnit();
            String price = getActivity().getString(R.string.RMB) + goods_item.getPrice().toString();
            String priceAndUnit = price.concat(StringUtils.isEmpty(unit) ? "" : "/" + unit);

            SpannableStringBuilder style = new SpannableStringBuilder(priceAndUnit);
            // The currency-and-price part and the unit part get different colors. For a price
            // string of length 6 and unit "kg", characters 0 to 6 take color_main and 6 to 9 (the
            // "/kg") take gray.
            style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_main)), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_color_gray3)), price.length(), priceAndUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(style);
        } else {
            // Here a non-positive price removes the view from the layout with GONE, whereas the
            // activity's grid keeps its view visible with empty text.
            holder.priceText.setVisibility(View.GONE);
        }

        if (goods_item.getDiscountPrice().isGreaterThan(0)) {
            holder.discountPriceText.setVisibility(View.VISIBLE);
            String unit = StringUtils.isEmpty(goods_item.getUnit()) ? "" : "/" + goods_item.getUnit();
            String specName = StringUtils.isEmpty(goods_item.getSpecName()) ? "" : "(" + goods_item.getSpecName() + ")";
            String unitAndSpec = unit + specName;
            holder.discountPriceText.setText(getString(R.string.wholesale) + getString(R.string.RMB) + goods_item.getDiscountPrice().toString() + unitAndSpec);
        } else {
            holder.discountPriceText.setVisibility(View.GONE);
        }

        Picasso.with(getActivity())
                .load(AppUtils.replaceImageSize(goods_item.getImageUrl(),
                        150.0F,
                        150.0F,
                        1))
                .placeholder(R.mipmap.pic_product_detail_normal)
                .error(R.mipmap.pic_product_detail_normal)
                .into(holder.goodsImage);
        int stock = goods_item.getCartCount();
        // A cart count of 0 shows the rest label and the gray add icon. Otherwise the label is
        // INVISIBLE, so it keeps its space and the row layout does not shift.
        holder.restLabel.setVisibility(stock == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.addIcon.setImageResource(stock == 0 ? R.mipmap.icon_add_icon_add_gray : R.mipmap.btn_high_add);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound, not the holder's current
                // adapter position.
                listener.onItemClick(holder.itemView, position);
            }
        });

        // The presenter's onBindItem runs after all of the fields above are set, so its changes to
        // the holder take effect last.
        if (presenter != null) {
            presenter.onBindItem(goods_item, holder);
        }
    }

}
