/*
 * Shows cookbook rows in a bottom popup and passes the ticked goods to a listener: title rows head
 * each group, and goods rows can be ticked. The constructor runs initPaddings before init, because
 * initPaddings creates the adapter that init attaches to the list. The popup and its adapter share
 * the cookBooks list. Tapping an in-stock goods row flips its selected flag; calculateTotal then
 * rebuilds selectedGoods and the total, and the total label and buy-button background are
 * refreshed. Pressing buy hands selectedGoods to the CookBookListener, and the popup stays open
 * until onAddedToCart or another dismissal closes it.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CookBookPopup implements View.OnClickListener, ViewLifecycle {

    /**
     * View types come from CookbookDetail.getViewType(): 2 is a title row and 3 is a goods row. Any
     * other value inflates the content layout but binds nothing.
     */
    private final int typeTitle = 2;
    private final int typeContent = 3;
    /**
     * Pixel paddings for title rows, converted from 15, 30 and 8 dp: the side padding on both
     * sides, the top padding on every title row but the first, and the bottom padding.
     */
    private int sidePadding;
    private int groupTopPadding;
    private int itemBottomPadding;
    private PopupWindow popup;
    private RecyclerView recyclerView;
    private TextView totalText;
    private View buyButton;
    private Context context;
    private CookAdapter adapter;
    /**
     * Rows to show. It must be non-null when init runs, since calculateTotal walks it without a
     * null check; updateData in the adapter replaces it for the whole popup.
     */
    private List<CookbookDetail> cookBooks;
    /**
     * Null until init first calls calculateTotal. Each recalculation assigns a new list, so a list
     * already passed to onConfirm is not changed by later taps.
     */
    private List<Goods> selectedGoods;
    private CookBookListener listener;

    public CookBookPopup(Context context, List<CookbookDetail> list) {
        this.context = context;
        this.cookBooks = list;
        initPaddings();
        init();
    }

    /**
     * Dismissing here also resets the window alpha through the dismiss listener set in init; a
     * 1000 ms success toast follows.
     */
    public void onAddedToCart() {
        this.dismiss();
        AppUtils.showToast("加入购物车成功", 1000);
    }

    public void setOnConfirmListener(CookBookListener l) {
        this.listener = l;
    }

    /**
     * Returns 0 before init has run and when nothing is selected.
     */
    public int getSelectedCount() {
        return selectedGoods == null ? 0 : selectedGoods.size();
    }

    private void initPaddings() {

        // The adapter is created here, before init, which sets it on the RecyclerView.
        adapter = new CookAdapter();
        sidePadding = new StringUtils().dp2px(context, 15.0F);
        groupTopPadding = new StringUtils().dp2px(context, 30.0F);
        itemBottomPadding = new StringUtils().dp2px(context, 8.0F);
    }

    @Override
    public void showAt(View source) {
        // Dims the host window to 0.7 alpha. The dismiss listener puts it back to 1, so every way
        // of closing (cancel, outside touch, back, dismiss) undoes the dim.
        setBackgroundAlpha(0.7f);
        // Bottom gravity with zero offsets places the popup along the bottom edge of the window
        // that holds source.
        popup.showAtLocation(source, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The guard makes dismiss a no-op when the popup is already closed, so onAddedToCart and
        // the cancel button can both call it at any time.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void setBackgroundAlpha(float alpha) {
        AppUtils.setWindowAlpha(alpha, context);
    }

    @Override
    public void init() {


        // Inflated with no parent; the popup window becomes its container when setContentView runs
        // below.
        View view = LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.popup_cook_book, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.pop_recycler);
        totalText = (TextView) view.findViewById(R.id.tv_money);
        buyButton = view.findViewById(R.id.rl_buy);
        TextView sureText = (TextView) view.findViewById(R.id.tv_sure);

        LinearLayoutManager manager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // The outer itemClickListener field is already set at this point, since field initializers
        // run before the constructor body.
        adapter.setOnItemClickListener(itemClickListener);

        sureText.setTextSize(AppSession.contentTextSize);
        totalText.setTextSize(AppSession.emphasisTextSize);

        // The first total counts goods already selected in cookBooks, and the label is "共 ¥"
        // followed by Money.format() of the sum. This call also fills selectedGoods, which
        // updateConfirmBackground reads at the end of init.
        Money selectedTotal = calculateTotal();
        totalText.setText("共 ¥".concat(selectedTotal.format()));

        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(view);
        // Focusable plus outside-touchable lets the back key and taps outside close the popup, and
        // each close runs the dismiss listener that restores the alpha.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // 设置弹窗背景
        popup.setBackgroundDrawable(new ColorDrawable());

        // 弹窗退出监听
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // 设置动画
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.update();
        updateConfirmBackground(selectedGoods);
    }


    private void updateConfirmBackground(List<Goods> selectedGoods) {
        // Gray when no goods are selected, orange when at least one is; this only changes the
        // look, since confirm checks the count itself.
        int backgroundId = (selectedGoods == null || selectedGoods.isEmpty()
                ? R.drawable.normal_gray2_corners2
                : R.drawable.orange_corners2);

        buyButton.setBackgroundResource(backgroundId);
    }

    /**
     * Sums the price of each selected goods item and rebuilds selectedGoods in list order,
     * skipping rows with no goods such as title rows. Example: a title row, goods A selected at 5
     * and goods B unselected at 3 give a total of 5 and selectedGoods [A].
     */
    private Money calculateTotal() {
        Money total = new Money(Integer.valueOf(0));
        selectedGoods = new ArrayList<>();
        for (int i = 0; i < cookBooks.size(); i++) {
            Goods goods = cookBooks.get(i).getGoods();
            if (goods != null && goods.isSelected()) {
                total = total.add(goods.getPrice());
                selectedGoods.add(goods);
            }
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_buy:
                // Without a listener the buy button does nothing, not even the empty-selection
                // toast.
                if (this.listener != null) {
                    this.confirm();
                }
                break;
            case R.id.iv_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // The count comes from selectedGoods as last rebuilt by calculateTotal, so it reflects the
        // latest tap.
        if (this.getSelectedCount() == 0) {
            AppUtils.showToast("请至少选择一个商品", 1000);
        } else {
            this.listener.onConfirm(selectedGoods);
        }
    }

    public static interface CookBookListener {
        public abstract void onConfirm(List<Goods> selectedGoods);
    }


    /**
     * One holder class serves both layouts. findViewById returns null for views absent from the
     * inflated layout, so title fields work only on title rows and goods fields only on goods
     * rows.
     */
    private class CookItemHolder extends SimpleViewHolder {

        private TextView themeText;
        private TextView themeCountText;
        private View groupItem;
        private TextView outOfStockText;
        private TextView priceText;
        private TextView goodsNameText;
        private TextView weightText;
        private CheckBox checkBox;

        private CookItemHolder(View view) {
            super(view);
            themeText = (TextView) view.findViewById(R.id.tv_cook_theme);
            themeCountText = (TextView) view
                    .findViewById(R.id.tv_cook_theme_count);
            groupItem = view.findViewById(R.id.ll_group_item);
            outOfStockText = (TextView) view.findViewById(R.id.tv_out_of_stock);
            priceText = (TextView) view.findViewById(R.id.tv_cook_pop_price);
            goodsNameText = (TextView) view.findViewById(R.id.tv_cook_goods_name);
            weightText = (TextView) view.findViewById(R.id.tv_cook_weight);
            checkBox = (CheckBox) view.findViewById(R.id.pop_check);
        }
    }

    public class CookAdapter extends RecyclerView.Adapter<CookItemHolder> {

        private ItemClickListener itemClickListener;

        public void setOnItemClickListener(ItemClickListener l) {
            itemClickListener = l;
        }

        public CookItemHolder createItemHolder(ViewGroup parent, int viewType) {
            int id = viewType == typeTitle ?
                    R.layout.popu_item_cook_title : R.layout.popu_item_cook_content;
            View view = LayoutInflater
                    .from(BuyerApplication.getInstance()).inflate(id, null);

            return new CookItemHolder(view);
        }

        @Override
        public void onBindViewHolder(CookItemHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(final CookItemHolder holder, int position) {

            // Positions outside the list are left unbound.
            boolean isInRange = position >= 0 && position <= cookBooks.size() - 1;
            if (!isInRange) {
                return;
            }

            CookbookDetail cookBook = cookBooks.get(position);
            if (getItemViewType(position) == typeTitle) {

                String theme = cookBook.getTitle();
                String count = cookBook.getSubtitle();
                holder.themeText.setText(theme);
                holder.themeCountText.setText(count);
                holder.themeText.setTextSize(AppSession.titleTextSize);
                holder.themeText.getPaint().setFakeBoldText(true);
                holder.themeCountText.setTextSize(AppSession.contentTextSize);

                View groupView = holder.groupItem;
                // The first title row gets no top padding so the list starts flush; later title
                // rows get groupTopPadding to set their group apart.
                int groupTopMargin = position == 0?
                        0 : groupTopPadding;
                groupView.setPadding(sidePadding, groupTopMargin, sidePadding, itemBottomPadding);
            }

            else {

                if (getItemViewType(position) == typeContent) {

                    // Goods rows must carry a non-null Goods, since it is read without a check.
                    Goods goods = cookBook.getGoods();

                    int stock = goods.getStock();
                    Money price = goods.getPrice();

                    String goodsName = goods.getName();
                    holder.goodsNameText.setText(goodsName);
                    // A stock of 0 greys the name and weight, hides the checkbox and shows the
                    // out-of-stock tag. The price is orange only when the item is in stock and
                    // selected.
                    holder.goodsNameText.setTextColor(stock == 0?
                            0xFFCCCCCC : 0xFF333333);

                    String weight = goods.getWeight();
                    holder.weightText.setText(weight);
                    holder.weightText.setTextColor(stock == 0? 0xFFCCCCCC : 0xFF666666);

                    holder.checkBox.setVisibility(stock == 0?
                            View.GONE : View.VISIBLE);

                    holder.checkBox.setChecked(goods.isSelected());

                    String priceStr = price.format();
                    holder.priceText.setText(priceStr);
                    holder.priceText.setTextColor(stock == 0 || !goods.isSelected()?
                            0xFFCCCCCC : 0xFFFF712A);

                    holder.outOfStockText.setVisibility(stock == 0?
                            View.VISIBLE : View.GONE);

                    holder.goodsNameText.setTextSize(AppSession.contentTextSize);
                    holder.weightText.setTextSize(AppSession.contentTextSize);
                    holder.priceText.setTextSize(AppSession.contentTextSize);
                    holder.outOfStockText.setTextSize(AppSession.tagTextSize);

                    // 设置菜谱项的点击监听
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = holder.getAdapterPosition();
                            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                                itemClickListener.onItemClick(v, position);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return cookBooks == null ? 0 : cookBooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            return cookBooks.get(position).getViewType();
        }

        @Override
        public CookItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        /**
         * Replaces the outer cookBooks field, so later totals and taps use the new list too; the
         * total label and selectedGoods are not recomputed here.
         */
        public void updateData(List<CookbookDetail> list) {
            cookBooks = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles taps on goods rows, and the position indexes cookBooks directly. Taps on items whose
     * stock is 0 are ignored.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {

            Goods goods = cookBooks.get(position).getGoods();
            if (goods.getStock() != 0) {

                goods.setSelected(!goods.isSelected());
                // A full refresh, so the checkbox and price colour of the tapped row are redrawn.
                adapter.notifyDataSetChanged();
                // calculateTotal must run before updateConfirmBackground, since it rebuilds the
                // selectedGoods that the background is chosen from.
                Money selectedTotal = calculateTotal();
                totalText.setText("共 ¥".concat(selectedTotal.format()));
                updateConfirmBackground(selectedGoods);
            }
        }
    };
}
