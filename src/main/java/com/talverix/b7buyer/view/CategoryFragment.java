/*
 * Shows a category browser with three parts. A ListView of first-level categories is backed by a
 * JsonArray. A wrapping container of second-level category TextViews is moved into a scroll view
 * once it grows past three lines. A three-column goods grid supports load-more. onActivityCreated
 * creates empty data and both adapters, finds and configures the views, and then creates a
 * CategoryPresenter for this fragment. The public helpers build the second-level chips in steps:
 * clear, style, bind text, add, then arrange. GoodsAdapter owns the goods list updates and the
 * item click listener.
 */
package com.talverix.b7buyer.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.CategoryPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AutoNextLineLinearLayout;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment for category
 */
public class CategoryFragment extends BaseFragment {
    public boolean hasSelectedCategory;
    /**
     * -1 means nothing is selected. selectCategory ignores -1, so once hasSelectedCategory becomes
     * true, nothing in this class sets it back to false.
     */
    public int selectedPosition = -1;
    public AutoNextLineLinearLayout childContainer;
    public ListView firstCategoryList;
    public GoodsAdapter goodsAdapter;
    public RefreshRecyclerView goodsRecyclerView;
    public RelativeLayout searchLayout;
    private FirstCategoryAdapter firstCategoryAdapter;
    private JsonArray categoryList;
    private View rootView;
    private ScrollView secondCategoryScroll;
    private LinearLayout subCategoryLayout;
    private List<Goods> goodsItems;
    private TextView noDataText;
    /**
     * Pixel paddings for the child category chips, computed once in initViews from 6dp vertical
     * and 10dp horizontal.
     */
    private int verticalPadding;
    private int horizontalPadding;
    private View dividerLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached in a field, so later onCreateView calls return the same view
        // instead of inflating again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, null);
        }
        return rootView;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters are created before initViews because initViews attaches both of them to their
        // views.
        initAdapters();
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        new CategoryPresenter(this);
    }

    @Override
    public void showError(String err) {

    }

    public void selectCategory(int position) {
        if(position != -1) {
            hasSelectedCategory = true;
            this.selectedPosition = position;
        }
    }

    public ListView getContentView() {
        return firstCategoryList;
    }

    public GoodsAdapter getGoodsAdapter() {
        return goodsAdapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return goodsRecyclerView;
    }

    public List<Goods> getCategoryList() {
        return goodsItems;
    }

    public JsonArray getCategoryData() {
        return categoryList;
    }

    public FirstCategoryAdapter getCategoryAdapter() {
        return firstCategoryAdapter;
    }

    private void initAdapters() {
        categoryList = new JsonArray();
        goodsItems = new ArrayList<>();
        firstCategoryAdapter = new FirstCategoryAdapter();
        goodsAdapter = new GoodsAdapter();
    }

    private void initViews() {
        verticalPadding = new StringUtils().dpToPx(BuyerApplication.getAppContext(), 6.0F);
        horizontalPadding = new StringUtils().dpToPx(BuyerApplication.getAppContext(), 10.0F);
        secondCategoryScroll = (ScrollView) getView().findViewById(R.id.sv_second_category);
        subCategoryLayout = (LinearLayout) getView().findViewById(R.id.sub_category);
        dividerLine = getView().findViewById(R.id.line);
        childContainer = (AutoNextLineLinearLayout) getView().findViewById(R.id.ll_child_container);
        noDataText = (TextView) getView().findViewById(R.id.tv_no_data);
        firstCategoryList = (ListView) getView().findViewById(R.id.lv_first_category);
        goodsRecyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.rl_search);
        firstCategoryList.setDivider(null);
        firstCategoryList.setDividerHeight(new StringUtils().dpToPx(BuyerApplication.getAppContext(), 0.5F));
        firstCategoryList.setAdapter(firstCategoryAdapter);
        goodsRecyclerView.setLoadMoreEnable(true);
        goodsRecyclerView.setSwipeToLoadLayout(swipeLayout);
        // Goods are laid out three per row in a vertical grid.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));
        goodsRecyclerView.setAdapter(goodsAdapter);
        swipeLayout.setLoadMoreEnabled(false);
    }

    public void clearChildViews() {
        childContainer.removeAllViews();
    }

    /**
     * Every call also hides the second-level scroll view; only arrangeChildContainer makes it
     * visible again.
     */
    public void setDividerVisible(int visibility) {
        dividerLine.setVisibility(visibility);
        secondCategoryScroll.setVisibility(View.GONE);
    }

    /**
     * Resets the chip to unselected and applies the paddings computed in initViews, so it must not
     * run before initViews.
     */
    public void styleChildView(TextView newView, int position) {
        newView.setBackgroundResource(R.drawable.normal_white_corners2_stroke_gray);
        newView.setTag(position);
        newView.setSelected(false);
        newView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        newView.setGravity(Gravity.CENTER);
        newView.setTextSize(AppSession.textSize);
        newView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_importance3));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newView.setLayoutParams(params);
    }

    public void bindChildText(TextView newView, JsonObject childCategoryInfo) {
        newView.setText(childCategoryInfo.getString("goods_class_name"));
    }

    public void addChildView(TextView newView) {
        childContainer.addView(newView);
    }

    /**
     * targetView must be a TextView, or the cast throws ClassCastException.
     */
    public void setItemStyle(View targetView, int resId, int color) {
        targetView.setBackgroundResource(resId);
        TextView newView = (TextView) targetView;
        newView.setTextColor(color);
    }

    /**
     * The line count is only known after layout, so the work waits for the next global layout, and
     * the listener removes itself so it runs once per call. The container is detached from both
     * parents and then re-added to one: with 4 lines it goes into the visible scroll view, and
     * with 3 or fewer it goes back to index 0 of subCategoryLayout while the scroll view is
     * hidden.
     */
    public void arrangeChildContainer() {
        childContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int curLine = childContainer.getLine();
                childContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                subCategoryLayout.removeView(childContainer);
                secondCategoryScroll.removeAllViews();
                // more than three lines of child categories are moved into the scroll view
                if(curLine > 3) {
                    secondCategoryScroll.setVisibility(View.VISIBLE);
                    secondCategoryScroll.addView(childContainer);
                } else {
                    secondCategoryScroll.setVisibility(View.GONE);
                    subCategoryLayout.addView(childContainer, 0);
                }
            }
        });
    }

    public void updateEmptyView(List<Goods> goodsItems) {
        // The no-data text shows only when the given list is empty.
        noDataText.setVisibility(goodsItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class CategoryItemHolder {
        private TextView nameText;
        private View translateIcon;
    }

    /**
     * Reads the fragment's categoryList field directly. setCategories only swaps that reference,
     * so a notifyDataSetChanged call is needed before the list shows the new data.
     */
    public class FirstCategoryAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted; getView compares each position against this index.
         */
        public int selectedIndex = -1;
        @Override
        public int getCount() {
            return StringUtils.isEmpty(categoryList) ? 0 : categoryList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryItemHolder holder;
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the view's tag and read back on reuse.
            if(convertView == null) {
                holder = new CategoryItemHolder();
                convertView = View.inflate(BuyerApplication.getAppContext(), R.layout.item_first_category, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_category_name);
                holder.translateIcon = convertView.findViewById(R.id.iv_translate);
                convertView.setTag(holder);
            } else {
                holder = (CategoryItemHolder) convertView.getTag();
            }
            JsonObject model = categoryList.getJsonObject(position);
            holder.nameText.setText(model.getString("goods_class_name"));
            holder.nameText.setSelected(position == selectedIndex);
            holder.nameText.setBackgroundResource(position == selectedIndex ? R.color.white : R.color.white);
            // The indicator icon appears only on the selected row.
            holder.translateIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // A null list yields an empty JsonObject instead of an item.
            return categoryList == null ? new JsonObject() : categoryList.getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setCategories(JsonArray categories) {
            categoryList = categories;
        }
    }

    public class GoodsAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            bindGoodsHolder((GoodsViewHolder) holder1, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsHolder(parent, viewType);
        }

        public GoodsViewHolder createGoodsHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(BuyerApplication.getAppContext()).inflate(R.layout.item_third_category, null);
            GoodsViewHolder holder = new GoodsViewHolder(rootView);
            return holder;
        }

        public void bindGoodsHolder(GoodsViewHolder holder, int position) {
            bindGoodsItem(position, holder);
            // A new listener is attached on each bind, and it reads getAdapterPosition at click
            // time, so the position reflects any insertions or removals made since binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if(clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while goodsItems is empty, so the grid can be attached before data
            // arrives.
            return StringUtils.isEmpty(goodsItems) ? 0 : goodsItems.size();
        }

        public void setOnItemClickListener (ItemClickListener listener) {
            clickListener = listener;
        }

        public void setGoodsItems(List<Goods> goodsItems) {
            // The caller's list becomes the fragment's list by reference, and later
            // appendGoodsItems calls add into that same list.
            CategoryFragment.this.goodsItems = goodsItems;
            goodsRecyclerView.refreshData();
        }

        public void appendGoodsItems(List<Goods> goodsItems) {
            // A null or empty page marks the end of the data instead of changing the list.
            if(goodsItems == null || goodsItems.size() == 0) {
                goodsRecyclerView.setNoMoreData();
            } else {
                CategoryFragment.this.goodsItems.addAll(goodsItems);
                goodsRecyclerView.refreshData();
            }
        }
    }

    private class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsImage;
        private TextView goodsNameText;
        private TextView goodsPriceText;

        private GoodsViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_list);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsPriceText = (TextView) itemView.findViewById(R.id.tv_goods_price);
        }
    }

    private void bindGoodsItem(int position, GoodsViewHolder holder) {
        // Out-of-range positions return early and leave the holder unchanged.
        if(position < 0 || position > goodsItems.size() - 1) {
            return;
        }
        Goods model = goodsItems.get(position);
        holder.goodsNameText.setText(model.getGoodsName());
        String price = model.getPrice().toString();
        String unit = model.getUnit();
        if(model.getPrice().isGreaterThan(0)) {
            // The text is the RMB string, the price, a slash and the unit, so price 3.5 with unit
            // kg gives the RMB string followed by 3.5/kg. When the unit is non-empty, the first
            // color covers everything before the slash and the second covers the slash to the end.
            // An empty unit leaves a trailing slash and no colors.
            String priceText = getString(R.string.RMB) + price + "/" + unit;
            SpannableString priceString = new SpannableString(priceText);
            if(!StringUtils.isEmpty(unit)) {
                priceString.setSpan(new ForegroundColorSpan(0xFFFF6619), 0, priceText.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceString.setSpan(new ForegroundColorSpan(0xFF999999), priceText.indexOf("/"), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.goodsPriceText.setText(priceString);
            holder.goodsPriceText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the price line's space in the grid cell.
            holder.goodsPriceText.setVisibility(View.INVISIBLE);
        }
        // Unlike the cart rows, the image request here is issued on every bind, with no URL tag
        // check.
        Picasso.with(getActivity())
                .load(AppUtils.replaceImageSize(model.getImageUrl(), 150.0F, 150.0F, 1))
                .placeholder(R.mipmap.pic_product_detail_normal)
                .error(R.mipmap.pic_product_detail_normal)
                .into(holder.goodsImage);
    }
}
