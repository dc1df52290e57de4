/*
 * Shows the shopping cart as a RecyclerView of goods rows, along with a total price, a settle
 * button, a delivery-fee hint, the delivery address and a marquee. onActivityCreated builds the
 * empty goods list, finds the views, attaches a CartAdapter and restores the session's mobile and
 * market id from saved state, and only then creates a CartPresenter for this fragment. The
 * remaining public setters each push one piece of state onto the views, while
 * CartAdapter.updateGoodsList swaps in new rows and bindHolder hands each bound row to the
 * presenter.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.CartPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.UPMarqueeView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment for cart
 */
public class CartFragment extends BaseFragment {
    public Button selectAllButton;
    public Button settleButton;
    /**
     * Holds the lost count of whichever lost-type row was bound most recently, since bindHolder
     * overwrites it on every bind of such a row.
     */
    public int lostGoodsCount;
    public RecyclerView cartList;
    public View addOnView;
    public UPMarqueeView marqueeView;
    public View marqueeItemRoot;
    private TextView allPriceText;
    private TextView initiatePriceText;
    /**
     * Created in initViews, so it is null until onActivityCreated has run.
     */
    private CartAdapter adapter;
    private TextView sendToText;
    private ConfirmDialog deleteDialog;
    /**
     * Starts as an empty list and is later replaced by reference through
     * CartAdapter.updateGoodsList; the adapter always reads this field, not a copy.
     */
    private List<Goods> goodsList;
    /**
     * Holds only the newest progress dialog, because showOrderProgress builds a new one on each
     * call and hideProgress dismisses this one.
     */
    private ProgressDialog orderDialog;
    private LinearLayout marqueeContainer;
    private TextView marqueeText;
    private RelativeLayout sendPriceLayout;

    public CartAdapter getAdapter() {
        return adapter;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so root layout attributes that need a parent
        // ViewGroup are not applied.
        View rootView = inflater.inflate(R.layout.fragment_cart, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData comes before initViews so the list exists once the adapter is attached, and the
        // presenter is created last, after every view field and the adapter have been assigned.
        initData();
        initViews(savedInstanceState);
        initPresenter();
    }

    private void initPresenter() {
        new CartPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the session's mobile and market id are written here; initViews puts them back into
     * AppSession when the fragment is recreated with this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mobile", AppSession.getMobile());
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initData() {
        goodsList = new ArrayList<>();
    }

    private void initViews(Bundle savedInstanceState) {
        View leftView = getView().findViewById(R.id.rl_back);
        // INVISIBLE hides the back control on this screen while keeping its space in the header.
        leftView.setVisibility(View.INVISIBLE);
        sendPriceLayout = (RelativeLayout) getView().findViewById(R.id.rl_send_price);
        marqueeContainer = (LinearLayout) getView().findViewById(R.id.ll_marquee_view);
        marqueeView = (UPMarqueeView) getView().findViewById(R.id.marquee_view);
        selectAllButton = (Button) getView().findViewById(R.id.btn_select_all);
        settleButton = (Button) getView().findViewById(R.id.btn_clearing);
        sendToText = (TextView) getView().findViewById(R.id.tv_send_to);
        // swipeLayout is declared outside this class; it is assigned here.
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.stl_layout);
        cartList = (RecyclerView) getView().findViewById(R.id.swipe_target);
        allPriceText = (TextView) getView().findViewById(R.id.tv_all_price_value);
        addOnView = getView().findViewById(R.id.rl_add_on);
        initiatePriceText = (TextView) getView().findViewById(R.id.tv_initiate_price);
        // The select-all button starts selected, and setAllSelected is how its state changes
        // afterwards.
        selectAllButton.setSelected(true);
        cartList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new CartAdapter();
        cartList.setAdapter(adapter);
        // restore the session after the process was recreated
        if (!StringUtils.isEmpty(savedInstanceState)) {
            AppSession.setMobile(savedInstanceState.getString("mobile"));
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    /**
     * setCancelable(false) means back presses and outside taps cannot close the dialog, so only
     * hideProgress dismisses it.
     */
    private void showOrderProgress() {
        orderDialog = new ProgressDialog(getActivity());
        orderDialog.setMessage(getString(R.string.main_created_order_info));
        orderDialog.show();
        orderDialog.setCancelable(false);
    }

    @Override
    public void hideProgress() {
        // The base class handles its own progress first; the order dialog is dismissed only if
        // showOrderProgress has created one.
        super.hideProgress();
        if(orderDialog != null) {
            orderDialog.dismiss();
        }
    }

    @Override
    public void showError(String err) {
        AppUtils.showToast(err, 1500);
    }

    /**
     * Only the empty placeholder is toggled here: an empty list shows it and any other size hides
     * it. The rows themselves come from CartAdapter.updateGoodsList.
     */
    public void showCartList(List<Goods> goodsList) {
        nullViewContainer.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void setAllSelected(boolean b) {
        selectAllButton.setSelected(b);
    }

    public void setTotalPrice(String model) {
        // The main_flag string is put in front of the given text, so "12.50" shows as that flag
        // followed by 12.50.
        allPriceText.setText(getString(R.string.main_flag) + model);
    }

    /**
     * When enabled, the button shows the settle label on the main color and total is not used.
     * When disabled, it shows main_pay_extra, then main_flag, then total on the gray background,
     * so a total of "8.00" produces the pay-extra text, the flag and 8.00.
     */
    public void updateSettleButton(boolean enabled, String total) {
        String preFix = getString(R.string.main_pay_extra) + getString(R.string.main_flag);
        String extra = total;
        String postFix = preFix + extra;
        settleButton.setEnabled(enabled);
        settleButton.setText(enabled ? getString(R.string.main_settle) : postFix);
        settleButton.setBackgroundResource(enabled ? R.color.color_main : R.color.color_gray8);
    }

    public void updateLoadState(boolean isLoadEnabled) {
        // The logic is inverted: the add-on view is visible only when isLoadEnabled is false.
        addOnView.setVisibility(isLoadEnabled ? View.GONE : View.VISIBLE);
    }

    public void updateSendPrice(boolean isSendFree, String price) {
        // With free delivery, the fee row is hidden and the hint shows the free text. Otherwise
        // the row is shown, and the hint joins main_pay_extra, main_flag, price and
        // cart_send_free, in that order.
        if(isSendFree) {
            sendPriceLayout.setVisibility(View.GONE);
            initiatePriceText.setText(getString(R.string.main_send_free));
        } else {
            sendPriceLayout.setVisibility(View.VISIBLE);
            String priceText = getString(R.string.main_pay_extra) +
                    getString(R.string.main_flag) + price +
                    getString(R.string.cart_send_free);
            initiatePriceText.setText(priceText);
        }
    }

    /**
     * Public entry point that opens the order progress dialog.
     */
    public void showOrderProgressDialog() {
        showOrderProgress();
    }

    public void updateAddress(boolean noAddresses) {
        // noAddresses true shows the session's AOI name; otherwise the stored "address_desc"
        // preference is shown, which falls back to an empty string when it is absent.
        sendToText.setText(noAddresses ? AppSession.getAoiName() : AppSession.getPrefString("address_desc", ""));
    }

    /**
     * Builds a new dialog on every call. Cancel dismisses it through dismissDeleteDialog, and the positive
     * action is left to the caller's listener.
     */
    public void showDeleteDialog(ConfirmDialog.PositiveListener listener) {
        deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog.setMessage(getString(R.string.main_sure_delete_car_goods));
        deleteDialog.setPositiveButton(getString(R.string.main_address_delete), listener);
        deleteDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissDeleteDialog();
            }
        });
        deleteDialog.show();
    }

    /**
     * Precondition: showDeleteDialog must have run first, because deleteDialog is only assigned
     * there.
     */
    public void dismissDeleteDialog() {
        deleteDialog.dismiss();
    }

    public void updateMarqueeVisibility(JsonArray goodsInfoList) {
        // An empty array hides the whole marquee container.
        marqueeContainer.setVisibility(goodsInfoList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call inflates a fresh item from the application context and repoints marqueeText and
     * marqueeItemRoot at it, so later setMarqueeText calls write into the most recently inflated
     * item only.
     */
    public LinearLayout inflateMarqueeItem() {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(BuyerApplication.getAppContext()).inflate(R.layout.marquee_item_view, null);
        marqueeText = (TextView) rootView.findViewById(R.id.tv1);
        marqueeItemRoot = rootView.findViewById(R.id.rl1);
        marqueeText.setTextSize(AppSession.textSize);
        return rootView;
    }

    /**
     * marqueeText is only set by inflateMarqueeItem, so that must have run first.
     */
    public void setMarqueeText(String price) {
        if(marqueeView != null) {
            marqueeText.setText(price);
        }
    }

    /**
     * Does nothing until initViews has found marqueeView.
     */
    public void setMarqueeViews(List<View> views) {
        if(marqueeView != null) {
            marqueeView.setViews(views);
        }
    }

    /**
     * One holder type serves both row layouts. For lost rows bindHolder only uses lostCountText;
     * for normal rows it uses the other fields, and the presenter also receives the holder.
     */
    public class CartItemHolder extends SimpleViewHolder {
        private ImageView goodsIcon;
        private TextView goodsNameText;
        private TextView shopNameText;
        private TextView attrText;
        private TextView specText;
        private TextView priceText;
        public TextView amountText;
        private TextView specialText;
        private Button selectButton;
        public RelativeLayout selectLayout;
        public TextView addText;
        public TextView subText;
        public View addLayout;
        public View subLayout;
        public Button deleteButton;
        public RelativeLayout contentLayout;
        private final RelativeLayout lostLayout;
        TextView lostCountText;
        public TextView deleteText;

        public CartItemHolder(View itemView) {
            super(itemView);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name);
            attrText = (TextView) itemView.findViewById(R.id.tv_attr);
            specText = (TextView) itemView.findViewById(R.id.tv_spec);
            priceText = (TextView) itemView.findViewById(R.id.tv_goods_price);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            specialText = (TextView) itemView.findViewById(R.id.tv_special);
            selectButton = (Button) itemView.findViewById(R.id.btn_select);
            selectLayout = (RelativeLayout) itemView.findViewById(R.id.rl_select);
            addText = (TextView) itemView.findViewById(R.id.tv_add);
            subText = (TextView) itemView.findViewById(R.id.tv_sub);
            addLayout = itemView.findViewById(R.id.rl_add);
            subLayout = itemView.findViewById(R.id.rl_sub);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
            lostLayout = (RelativeLayout) itemView.findViewById(R.id.rl_lost);
            lostCountText = (TextView) itemView.findViewById(R.id.tv_lost_count);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Row view types come straight from Goods.getType(). A type of 2 gets the lost layout and
     * every other type gets the normal layout, but bindHolder fills content only for types 1 and
     * 2.
     */
    public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int normalType = 1;
        private int lostType = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((CartItemHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(onCreateContentView(parent, viewType), viewType);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is null, so the adapter can be attached before any data
            // arrives.
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Whatever type the goods carries is passed unchanged to RecyclerView, which uses it
            // to choose onCreateContentView's layout.
            Goods targetGoods  = goodsList.get(position);
            return targetGoods.getType();
        }

        public View onCreateContentView(ViewGroup parent, int viewType) {
            if(viewType == lostType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cart_lost, parent, false);
            }
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cart, parent, false);
        }

        public CartItemHolder createHolder(View view, int viewType) {
            CartItemHolder holder = new CartItemHolder(view);
            return holder;
        }

        public void bindHolder(CartItemHolder holder, int position) {
            // Positions outside 0..size-1 are skipped entirely; the holder keeps whatever it last
            // showed, and the presenter is not called for it.
            if(position <= goodsList.size() - 1 && position >= 0) {
                Goods model = goodsList.get(position);
                if(model.getType() == lostType) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    // Lost rows are forced to a fixed height of 56dp, converted to pixels by
                    // AppSession.dpToPx.
                    params.height = AppSession.dpToPx(56f);
                    holder.itemView.setLayoutParams(params);
                    lostGoodsCount = model.getLostCount();
                    // The count is written into the label and also stored in the fragment's
                    // lostGoodsCount field as a side effect.
                    holder.lostCountText.setText("失效商品 " + lostGoodsCount + " 件");
                } else if(model.getType() == normalType) {
                    holder.goodsNameText.setText(model.getGoodsName());
                    holder.shopNameText.setText(model.getShopName());
                    // The local names are swapped: attr holds the spec and goodsInfo holds the
                    // attr, and both become "" when empty. The label is the attr, a space, then
                    // the spec, so attr "500g" with no spec shows "500g ".
                    String attr = StringUtils.isEmpty(model.getSpec()) ? "" : model.getSpec();
                    String goodsInfo = StringUtils.isEmpty(model.getAttr()) ? "" : model.getAttr();
                    holder.specText.setText(goodsInfo + " " + attr);
                    holder.amountText.setText("" + model.getAmount());
                    holder.selectButton.setSelected(model.isSelected());
                    // A special flag of exactly 1 shows the tag; every other value hides it.
                    holder.specialText.setVisibility(model.getSpecialFlag() == 1 ? View.VISIBLE : View.GONE);
                    // A price above zero is shown after main_flag; zero or less hides the price
                    // view.
                    if(model.getPrice().isGreaterThan(0)) {
                        holder.priceText.setVisibility(View.VISIBLE);
                        holder.priceText.setText(getString(R.string.main_flag) + model.getPrice().toString());
                    } else {
                        holder.priceText.setVisibility(View.GONE);
                    }
                    // a stock state of 0 marks goods that can no longer be bought
                    if(model.getStockState() == 0) {
                        // Every control is set in both branches because holders are recycled, so
                        // anything left untouched would keep the state of the goods last bound to
                        // this holder.
                        holder.lostLayout.setVisibility(View.VISIBLE);
                        holder.priceText.setTextColor(getResources().getColor(R.color.text_color_gray2));
                        holder.addText.setBackgroundResource(R.mipmap.purchase_disabled);
                        holder.addText.setEnabled(false);
                        holder.subLayout.setEnabled(false);
                        holder.addLayout.setEnabled(false);
                        holder.selectLayout.setEnabled(false);
                        holder.subText.setEnabled(false);
                    } else {
                        holder.lostLayout.setVisibility(View.GONE);
                        holder.priceText.setTextColor(getResources().getColor(R.color.color_main));
                        holder.addText.setBackgroundResource(R.mipmap.purchase1);
                        holder.addText.setEnabled(true);
                        holder.selectLayout.setEnabled(true);
                        holder.subText.setEnabled(true);
                        holder.subLayout.setEnabled(true);
                        holder.addLayout.setEnabled(true);
                    }
                    String imageUrl = model.getImageUrl();
                    // The URL is kept as the icon's tag, so binding the same goods again skips a
                    // new Picasso request; a different URL or an empty tag starts a 150×150 load
                    // through AppUtils.replaceImageSize with a placeholder and an error image.
                    if(StringUtils.isEmpty(holder.goodsIcon.getTag()) || !holder.goodsIcon.getTag().equals(imageUrl)) {
                        Picasso.with(BuyerApplication.getAppContext())
                                .load(AppUtils.replaceImageSize(imageUrl, 150.0F, 150.0F, 1))
                                .placeholder(R.mipmap.pic_product_detail_normal)
                                .error(R.mipmap.pic_product_detail_normal)
                                .into(holder.goodsIcon);
                        holder.goodsIcon.setTag(imageUrl);
                    }
                }
                // Runs for every in-range row of either type, after the fragment's own binding, so
                // anything the presenter sets on the holder is applied last. The presenter field
                // is declared outside this class.
                if(presenter != null) {
                    presenter.onBindItem(model, holder);
                }
            }
        }

        /**
         * The fragment's list is replaced by the caller's list reference, not copied, and the
         * whole list is rebound.
         */
        public void updateGoodsList(List<Goods> goodsList) {
            CartFragment.this.goodsList = goodsList;
            notifyDataSetChanged();
        }
    }
}
