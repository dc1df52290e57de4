/*
 * Renders a second-level search screen that switches between goods and shop results, lets the user
 * pick a sort order, and shows the hits in a grid backed by one shared JSON array. The view does
 * no searching itself. Sort clicks, category tab switches and load-more events read the trimmed
 * input text and the current SortMode rank, then call the registered OnSecondSearchListener. The
 * caller then feeds results back through the SearchAdapter's setResult, replaceResult or
 * appendResult methods. The enabled flag of SortMode.CATEGORY picks goods or shops at each step:
 * the tab highlight, the grid span, the item layout inflated and the fields bound. After each
 * sort-triggered request the caller must call setRequestOK with a nonzero value, or later sort
 * clicks are ignored.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.FlyAnimationHelper;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.SortMode;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class SecondSearchView extends RelativeLayout implements View.OnClickListener{

    /**
     * Current result rows, shared by the adapter, the item click handler and the sort and tab
     * handlers; null means no results are held, and the sort and tab handlers set it to null
     * before each new search so the list empties while the request is pending.
     */
    JsonArray resultList;
    private TabClickListener tabListener;
    private SearchAdapter searchAdapter;
    private OnSecondSearchListener listener;
    private View noResultView;
    private TextView emptyText;
    private RefreshRecyclerView recyclerView;
    private RelativeLayout cartLayout;
    private TextView cartCount;
    private FlyAnimationHelper cartHelper;
    private EditText searchInput;
    private TextView shopCategory;
    private TextView goodsCategory;
    private TextView averageTab;
    private ImageView priceArrow;
    private TextView priceTab;
    private TextView saleTab;
    private TextView careTab;
    private TextView commentTab;
    public View goodsTab;
    public View shopTab;
    private View priceLayout;
    private LinearLayout chooseGroup;
    /**
     * Gate for sort clicks: 1 lets a click through, and onClick sets it to 0 until the caller
     * reports completion through setRequestOK. Category tab clicks and load-more do not check it.
     */
    private int requestOk = 1;
    /**
     * Grid shared by refreshList and showDefaultTab, which set its span to 2 for goods and 1 for
     * shops before installing it on the list.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Goods-mode horizontal list padding in pixels, converted from 5dp and 15dp in initData; shop
     * mode uses zero padding.
     */
    private int paddingLeft;
    private int paddingRight;
    private View goodsIndicator;
    private View shopIndicator;

    public SecondSearchView(Context context) {
        super(context);
    }

    public SecondSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callbacks the host implements to run the actual requests. Each sort argument is
     * SortMode.CURRENT's rank at the moment of the call, and each text argument is the trimmed
     * search input.
     */
    public interface OnSecondSearchListener {
        public void onGoodsSearch(String searchText, int sort);

        public void onLoadMoreGoods(String searchText, int sort);

        public void onShopSearch(String searchText, int sort);

        public void onLoadMoreShops(String searchText,int sort);

        public void onAddToCart(int shopID, int goodsID);

    }

    public void setOnSecondSearchListener(OnSecondSearchListener listener) {
        this.listener = listener;
    }

    public SearchAdapter getSearchAdapter() {
        return searchAdapter;
    }

    public RefreshRecyclerView getRefreshRecyclerView() {
        return recyclerView;
    }

    /**
     * Runs once the XML children exist. initData must come first because bindViews hands
     * searchAdapter and tabListener to views and would pass nulls otherwise.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initData();
        bindViews();
    }

    public void setText(String text) {
        searchInput.setText(text);
    }

    /**
     * Reopens the sort gate after a request finishes; any nonzero value lets the next sort click
     * through, and 0 keeps sort clicks blocked.
     */
    public void setRequestOK(int ok) {
        requestOk = ok;
    }

    /**
     * Handles the five sort tabs. A click while a request is outstanding (requestOk 0) is dropped.
     * Otherwise it closes the gate, clears every sort highlight, applies the chosen SortMode and
     * bolds that tab, empties the list and asks the listener for a new goods or shop search with
     * the new rank.
     */
    @Override
    public void onClick(View v) {
        if (requestOk == 0) {
            return;
        }

        requestOk = 0;
        // False keeps the goods/shop category highlight; only the sort tabs and price arrow are
        // reset, so the arrow returns to its neutral icon unless the price branch sets it again
        // below.
        resetTabs(false);

        String keyword = searchInput.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_average:
                SortMode.applyMode(SortMode.AVERAGE);
                averageTab.setSelected(true);
                averageTab.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.tv_sale_amount:
                SortMode.applyMode(SortMode.SALE);
                saleTab.setSelected(true);
                saleTab.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.ll_price:
                // The rank is read before applyMode changes it, so the price tab toggles. If the
                // current rank is 1, the mode becomes PRICE_DOWN with the down arrow. Any other
                // rank, including one left by another sort tab, becomes PRICE_UP with the up
                // arrow.
                int currentRank = SortMode.CURRENT.getRank();
                SortMode.applyMode(currentRank == 1 ? SortMode.PRICE_DOWN : SortMode.PRICE_UP);
                priceTab.setSelected(true);
                priceTab.setTypeface(Typeface.DEFAULT_BOLD);
                priceArrow.setImageResource(currentRank == 1 ? R.mipmap.triangle_down : R.mipmap.triangle_up);
                break;
            case R.id.tv_care:
                SortMode.applyMode(SortMode.CARE);
                careTab.setSelected(true);
                careTab.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.tv_nice_comment:
                SortMode.applyMode(SortMode.COMMENT);
                commentTab.setSelected(true);
                commentTab.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                break;
        }
        // Dropping the rows and refreshing makes getItemCount return 0, so stale results vanish
        // before the new ones arrive.
        resultList = null;
        recyclerView.refreshData();
        if (listener != null) {
            if (SortMode.CATEGORY.isEnabled()) {
                listener.onGoodsSearch(keyword, SortMode.CURRENT.getRank());
            } else {
                listener.onShopSearch(keyword, SortMode.CURRENT.getRank());
            }
        }
    }

    /**
     * Goods mode passes 5 with the price tab visible, shop mode 4 with it gone, so the weight sum
     * of the sort row tracks whether the price tab is shown.
     */
    private void setChooseGroupWeight(int count, int gone) {
        chooseGroup.setWeightSum(count);
        priceLayout.setVisibility(gone);
    }

    private OnClickListener cartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/shopCart").navigation();
        }
    };

    /**
     * Counts above 99 are capped in the badge: 150 shows "99+", 7 shows "7". Zero or negative
     * hides the badge, though the text is still set.
     */
    public void setCartCount(int count) {
        cartCount.setText(count > 99 ? "99+" : "" + count);
        cartCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Switches between the goods and shop categories. lastTabId starts at -1, so the first click
     * always acts, and a later click on the tab already active is ignored. A switch clears all
     * highlights and results, sets SortMode.CATEGORY, resets sorting to AVERAGE and then runs
     * refreshList, which restyles the view and fires the search.
     */
    private class TabClickListener implements OnClickListener {

        /**
         * Also written by refreshList and showDefaultTab, so a category chosen in code is treated
         * as already active and clicking that tab again does nothing.
         */
        private int lastTabId = -1;

        @Override
        public void onClick(View v) {
            if (lastTabId == -1 || !(v.getId() == lastTabId)) {
                lastTabId = v.getId();
                resetTabs(true);
                resultList = null;
                recyclerView.refreshData();
                switch (v.getId()) {
                    case R.id.ll_second_goods:
                        SortMode.CATEGORY.setEnabled(true);
                        break;
                    case R.id.ll_second_shop:
                        SortMode.CATEGORY.setEnabled(false);
                        break;
                    default:
                        break;
                }
                selectAverageTab();
                refreshList();
            }
        }
    }

    /**
     * Clears selection and bold text on every sort tab and sets the price arrow to its neutral
     * icon; with true it also deselects both category labels and hides both indicator lines.
     */
    private void resetTabs(boolean resetCategoeyTabs) {
        if (resetCategoeyTabs) {
            shopCategory.setSelected(false);
            goodsCategory.setSelected(false);
            shopIndicator.setVisibility(View.INVISIBLE);
            goodsIndicator.setVisibility(View.INVISIBLE);
            goodsCategory.setTypeface(Typeface.DEFAULT);
            shopCategory.setTypeface(Typeface.DEFAULT);
        }
        averageTab.setSelected(false);
        priceTab.setSelected(false);
        saleTab.setSelected(false);
        careTab.setSelected(false);
        commentTab.setSelected(false);
        averageTab.setTypeface(Typeface.DEFAULT);
        priceTab.setTypeface(Typeface.DEFAULT);
        saleTab.setTypeface(Typeface.DEFAULT);
        careTab.setTypeface(Typeface.DEFAULT);
        commentTab.setTypeface(Typeface.DEFAULT);
        priceArrow.setImageResource(R.mipmap.triangle_normal);
    }

    /**
     * Applies the current category to the whole view and then searches. Goods mode uses the goods
     * empty text, the goods indicator, five sort tabs with price, two columns and side padding.
     * Shop mode uses the shop empty text, four tabs without price, one column and no padding. The
     * layout manager and adapter are reinstalled before notifySearch sends the request.
     */
    public void refreshList() {
        if (SortMode.CATEGORY.isEnabled()) {
            emptyText.setText(getResources().getString(R.string.empty_no_result));
            goodsIndicator.setVisibility(View.VISIBLE);
            shopIndicator.setVisibility(View.INVISIBLE);
            goodsCategory.setSelected(true);
            shopCategory.setSelected(false);
            goodsCategory.setTypeface(Typeface.DEFAULT_BOLD);
            shopCategory.setTypeface(Typeface.DEFAULT);
            tabListener.lastTabId = goodsTab.getId();
            setChooseGroupWeight(5, View.VISIBLE);
            gridLayoutManager.setSpanCount(2);
            recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
        } else {
            emptyText.setText(getResources().getString(R.string.empty_no_result_shop));
            shopIndicator.setVisibility(View.VISIBLE);
            goodsIndicator.setVisibility(View.INVISIBLE);
            shopCategory.setSelected(true);
            goodsCategory.setSelected(false);
            shopCategory.setTypeface(Typeface.DEFAULT_BOLD);
            goodsCategory.setTypeface(Typeface.DEFAULT);
            tabListener.lastTabId = shopTab.getId();
            setChooseGroupWeight(4, View.GONE);
            gridLayoutManager.setSpanCount(1);
            recyclerView.setPadding(0, 0, 0, 0);
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(searchAdapter);
        notifySearch();
    }

    /**
     * Restores the visual default for the current category, with AVERAGE highlighted, but neither
     * changes SortMode nor sends a search. The caller is expected to have set the sort mode and to
     * request results itself, unlike refreshList.
     */
    public void showDefaultTab() {
        resetTabs(false);
        averageTab.setSelected(true);
        averageTab.setTypeface(Typeface.DEFAULT_BOLD);

        if (SortMode.CATEGORY.isEnabled()) {
            emptyText.setText(getResources().getString(R.string.empty_no_result));
            goodsCategory.setSelected(true);
            goodsCategory.setTypeface(Typeface.DEFAULT_BOLD);
            tabListener.lastTabId = goodsTab.getId();
            shopCategory.setSelected(false);
            shopCategory.setTypeface(Typeface.DEFAULT);
            goodsIndicator.setVisibility(View.VISIBLE);
            shopIndicator.setVisibility(View.INVISIBLE);
            recyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
            setChooseGroupWeight(5, View.VISIBLE);
        } else {
            emptyText.setText(getResources().getString(R.string.empty_no_result_shop));                //没有结果时显示的文字不相同
            shopCategory.setSelected(true);
            shopCategory.setTypeface(Typeface.DEFAULT_BOLD);
            goodsCategory.setSelected(false);
            goodsCategory.setTypeface(Typeface.DEFAULT);
            tabListener.lastTabId = shopTab.getId();
            goodsIndicator.setVisibility(View.INVISIBLE);
            shopIndicator.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
            setChooseGroupWeight(4, View.GONE);
        }
        // Span follows the category: 2 columns for goods, 1 for shops.
        gridLayoutManager.setSpanCount(SortMode.CATEGORY.isEnabled() ? 2 : 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(searchAdapter);
    }

    /**
     * Sends a fresh first-page search for the current category, using the trimmed input and
     * current rank; it does nothing when no listener is registered.
     */
    private void notifySearch() {
        String keyword = searchInput.getText().toString().trim();
        if (listener != null) {
            if (SortMode.CATEGORY.isEnabled()) {
                listener.onGoodsSearch(keyword, SortMode.CURRENT.getRank());
            } else {
                listener.onShopSearch(keyword, SortMode.CURRENT.getRank());
            }
        }
    }

    /**
     * Makes AVERAGE both the active SortMode and the only highlighted sort tab; the category
     * highlight is left for refreshList to set.
     */
    private void selectAverageTab() {
        resetTabs(false);
        SortMode.applyMode(SortMode.AVERAGE);
        averageTab.setSelected(true);
        averageTab.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Opens the tapped row. The position comes from getAdapterPosition at click time and can be -1
     * or stale after the list changes, so it is checked against resultList first. Goods rows open
     * the goods detail with shop id, SPU id and a non-null name. Shop rows route to the shop
     * detail page with shopId.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            if (resultList == null || position < 0 || position >= resultList.size()) {
                return;
            }
            JsonObject object = resultList.getObject(position);
            int shopId = object.getInt("shop_iid");
            if (SortMode.CATEGORY.isEnabled()) {
                int spuId = object.getInt("goods_spu_iid");
                String name = object.getString("goods_name");
                Goods goods = new Goods();
                goods.setShopIid(shopId);
                goods.setGoodsSpuIid(spuId);
                goods.setGoodsName(StringUtils.isEmpty(name) ? "" : name);
                AppSession.openGoodsDetail(getContext(), goods, false);
            } else {
                ARouter.getInstance().build("/app/shopDetail").withInt("shopId",shopId).navigation();
            }
        }
    };

    /**
     * Creates the objects bindViews depends on. The padding values convert 5dp and 15dp to pixels
     * for the current screen density.
     */
    private void initData() {
        searchAdapter = new SearchAdapter();
        gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        cartHelper = new FlyAnimationHelper(getContext());
        tabListener = new TabClickListener();
        paddingLeft = new StringUtils().dpToPx(getContext(), 5);
        paddingRight = new StringUtils().dpToPx(getContext(), 15);
    }

    /**
     * Looks up every child view by id, wires the click, load-more and item listeners and sets the
     * start state: AVERAGE sort and the goods category selected. The list gets its own two-column
     * GridLayoutManager here. The gridLayoutManager field is only installed later by refreshList
     * or showDefaultTab.
     */
    private void bindViews() {
        View cartIcon = findViewById(R.id.iv_cart);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_cart);
        noResultView = findViewById(R.id.rl_no_result);
        emptyText = (TextView) findViewById(R.id.tv_title);
        cartCount = (TextView) findViewById(R.id.tv_cart_count);

        searchInput = (EditText) findViewById(R.id.et_second_search);
        goodsTab = findViewById(R.id.ll_second_goods);
        shopTab = findViewById(R.id.ll_second_shop);
        shopIndicator = findViewById(R.id.shop_second_line);
        goodsIndicator = findViewById(R.id.goods_second_line);
        goodsCategory = (TextView) findViewById(R.id.second_category_goods);
        shopCategory = (TextView) findViewById(R.id.second_category_shop);
        chooseGroup = (LinearLayout) findViewById(R.id.ll_choose_group);
        averageTab = (TextView) findViewById(R.id.tv_average);
        priceTab = (TextView) findViewById(R.id.tv_price);
        priceArrow = (ImageView) findViewById(R.id.iv_price);
        priceLayout = findViewById(R.id.ll_price);
        saleTab = (TextView) findViewById(R.id.tv_sale_amount);
        careTab = (TextView) findViewById(R.id.tv_care);
        commentTab = (TextView) findViewById(R.id.tv_nice_comment);

        recyclerView = (RefreshRecyclerView) findViewById(R.id.rv_second_search);
        recyclerView.setOnMeasure(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        searchAdapter.setItemClickListener(itemClickListener);

        searchInput.setOnFocusChangeListener(focusListener);    //焦点监听
        averageTab.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        careTab.setOnClickListener(this);
        commentTab.setOnClickListener(this);
        goodsTab.setOnClickListener(tabListener);
        shopTab.setOnClickListener(tabListener);

        // Only the selection state is set here. SortMode is not changed, so the caller must keep
        // SortMode and this initial highlight in step.
        averageTab.setSelected(true);
        averageTab.setTypeface(Typeface.DEFAULT_BOLD);
        goodsCategory.setSelected(true);
        goodsCategory.setTextSize(AppSession.TAB_TEXT_SIZE);
        shopCategory.setTextSize(AppSession.TAB_TEXT_SIZE);
        searchInput.setTextSize(AppSession.SEARCH_TEXT_SIZE);

        cartLayout.setOnClickListener(cartClickListener);
        // The fly animation helper draws within this view and uses the cart icon as its target.
        cartHelper.setContainer(this);
        cartHelper.setTargetView(cartIcon);
    }

    //二次搜索 加载更多
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            String keyword = searchInput.getText().toString().trim();
            boolean categoryGoods = SortMode.CATEGORY.isEnabled();
            int sort = SortMode.CURRENT.getRank();
            if (listener != null) {
                if (categoryGoods) {
                    listener.onLoadMoreGoods(keyword, sort);
                } else {
                    listener.onLoadMoreShops(keyword,sort);
                }
            }
        }
    };

    //焦点监听
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Adapter over the shared resultList. The fill methods are called by the host with request
     * results, and each of them ends with recyclerView.refreshData so the list redraws.
     */
    public class SearchAdapter extends RecyclerView.Adapter<ItemHolder> {

        private ItemClickListener itemClickListener;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 whenever StringUtils.isEmpty judges the list empty (null included), so
            // bindHolder is never asked for rows that do not exist.
            return StringUtils.isEmpty(resultList) ? 0 : resultList.size();
        }

        /**
         * Installs a first page: shows the no-result panel when the array is empty and otherwise
         * hides it, then replaces the rows wholesale.
         */
        void setResult(JsonArray result) {
            noResultView.setVisibility(StringUtils.isEmpty(result) ? View.VISIBLE : View.GONE);
            resultList = result;
            recyclerView.refreshData();
        }

        /**
         * Adds a later page. An empty or null page tells the list there is no more data and skips
         * the refresh. If no rows are held (resultList is null), the new rows are dropped but the
         * refresh still runs.
         */
        void appendResult(JsonArray result) {
            if (result == null || result.size() == 0) {
                recyclerView.setNoMoreData();
                return;
            }

            for (int i = 0; i < result.size(); i++) {
                if (resultList != null) {
                    resultList.add(result.getObject(i));
                }
            }
            recyclerView.refreshData();
        }

        /**
         * Installs a complete result set by the same steps as setResult: panel visibility from
         * emptiness, then the rows are replaced and the list refreshed.
         */
        void replaceResult(JsonArray result) {
            noResultView.setVisibility(StringUtils.isEmpty(result) ? View.VISIBLE : View.GONE);
            resultList = result;
            recyclerView.refreshData();
        }

        /**
         * Adds a later page by the same steps as appendResult. An empty page ends paging, and rows
         * are appended only when a list is already held.
         */
        void appendResultQuietly(JsonArray result) {
            if (result == null || result.size() == 0) {
                recyclerView.setNoMoreData();
                return;
            }

            for (int i = 0; i < result.size(); i++) {
                if (resultList != null) {
                    resultList.add(result.getObject(i));
                }
            }

            recyclerView.refreshData();
        }

        private void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * viewType is ignored; the layout depends only on the category active when the holder is
         * created. The null parent means the item root's layout params are not taken from the
         * list.
         */
        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View view;
            if (SortMode.CATEGORY.isEnabled()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_second_goods_search, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_shop, null);

            }
            return new ItemHolder(view);
        }

        /**
         * Fills one row from its JSON object. Goods rows show name, shop, recommend badge, video
         * icon, price with unit, an optional wholesale line, the image and the add-to-cart button.
         * Shop rows show a rest label, name, description, follower count, star rating and image.
         * The row click is set on every bind, so a recycled holder always reports its current
         * position.
         */
        public void bindHolder(final ItemHolder holder, int position) {
            if (position < 0 || position > (resultList.size() - 1)) {
                return;
            }
            final JsonObject object = resultList.getObject(position);

            String imageUri = AppUtils.prefixBaseUrl(object.getString("image_url"));
            if (SortMode.CATEGORY.isEnabled()) {
                holder.goodsName.setText(object.getString("goods_name"));
                holder.shopNameView.setText(object.getString("shop_name"));
                int isRecommend = object.getInt("is_recommend");
                String videoUrl = object.getString("video_url");
                holder.recommendImage.setVisibility(isRecommend == 1 ? View.VISIBLE : View.GONE);
                holder.videoPlay.setVisibility(StringUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
                String unit = object.getString("goods_unit_name");
                // price1 is shown after a yuan sign and space, and the unit goes in its own view:
                // unit "kg" shows "/kg", and a missing unit shows nothing.
                String price = object.getMoney("price1").toString();
                holder.priceView.setText("\u00a5 ".concat(price));
                holder.unitView.setText(StringUtils.isEmpty(unit) ? "" : "/".concat(unit));
                // The wholesale line appears only when price2 is above zero. It reads "批发¥" +
                // price2 + "/" + unit + "(" + wholesale_desc + ")", dropping the unit or bracket
                // part when either is empty; with unit "kg" and no description it ends in "/kg".
                // Otherwise the text is cleared, since the holder may still show an older row's
                // line.
                Money discountPrice = object.getMoney("price2");
                if (discountPrice.isGreaterThan(0)) {
                    String unitName = StringUtils.isEmpty(object.getString("goods_unit_name")) ? "" : "/" + object.getString("goods_unit_name");
                    String desc = StringUtils.isEmpty(object.getString("wholesale_desc")) ? "" : "(" + object.getString("wholesale_desc") + ")";
                    String um = unitName.concat(desc);
                    holder.discountPriceView.setText("批发\u00a5".concat(discountPrice.toString()).concat(um));
                    holder.discountPriceView.setTextSize(AppSession.DISCOUNT_TEXT_SIZE);
                } else {
                    holder.discountPriceView.setText("");
                }
                com.squareup.picasso.Picasso.with(getContext()).load(AppUtils.replaceImageSize(imageUri, 168, 183, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.goodsImage);

                // Only the icon reflects is_allow_buy (gray when 0); the add click is wired
                // whatever the value.
                int allow = object.getInt("is_allow_buy");
                holder.addSymbol.setImageResource(allow == 0 ? R.mipmap.icon_add_icon_add_gray : R.mipmap.icon_add_2);
                if (holder.addButton != null) {
                    // The listener captures this row's object, and the next bind of the holder
                    // replaces it. Shop and SPU ids are read when the button is clicked.
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAddToCart(object.getInt("shop_iid"), object.getInt("goods_spu_iid"));
                            }
                        }
                    });
                }
            } else {
                // style_tag 1 hides the rest label and 0 shows it. Other values leave the
                // visibility from the row this holder last showed.
                if (object.getInt("style_tag") == 1) {
                    holder.shopRestView.setVisibility(View.INVISIBLE);
                } else if (object.getInt("style_tag") == 0) {
                    holder.shopRestView.setVisibility(View.VISIBLE);
                }
                holder.shopListName.setText(object.getString("shop_name"));
                String shopContent = object.getString("shop_desc");
                String content;
                // An empty shop description is replaced with the fixed text "暂无描述".
                if (StringUtils.isEmpty(shopContent)) {
                    content = "暂无描述";
                } else {
                    content = shopContent;
                }
                holder.shopContentView.setText(content);
                String care = "关注";
                // Follower count is the word "关注" followed directly by like_amount as text.
                String finalCare = String.format("%s", care + object.getString("like_amount"));
                holder.careCountView.setText(finalCare);
                // The integer score is divided by 10 and rounded to whole stars: 45 gives 4.5 and
                // 5 stars, 44 gives 4.4 and 4 stars.
                float score = object.getInt("score");
                holder.ratingBar.setStar(Math.round(score / 10));
                com.squareup.picasso.Picasso.with(getContext()).load(AppUtils.replaceImageSize(imageUri, 200, 200, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.shopImage);
            }
            // The position is read when the row is clicked rather than taken from bind time, so it
            // stays right after inserts; it may be -1, which the item click listener rejects.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        int position = holder.getAdapterPosition();
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }

    /**
     * Holds views from both the goods and the shop item layouts. Each lookup of an id absent from
     * the inflated layout leaves its field null, so bindHolder reads only the fields for the
     * active category and checks addButton for null.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView goodsImage;
        private TextView goodsName;
        private TextView shopNameView;
        private TextView priceView;
        private TextView unitView;
        private TextView discountPriceView;
        private ImageView recommendImage;
        private View addButton;
        private ImageView addSymbol;
        private ImageView videoPlay;
        private ImageView shopImage;
        private TextView shopListName;
        private TextView careCountView;
        private TextView shopContentView;
        private TextView shopRestView;
        private MyRatingBar ratingBar;

        private ItemHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_search);
            recommendImage = (ImageView) itemView.findViewById(R.id.iv_recommend);
            goodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            shopNameView = (TextView) itemView.findViewById(R.id.tv_shop_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
            discountPriceView = (TextView) itemView.findViewById(R.id.tv_discount_price);
            addButton = itemView.findViewById(R.id.rl_add);
            addSymbol = (ImageView) itemView.findViewById(R.id.iv_add_symbol);
            videoPlay = (ImageView) itemView.findViewById(R.id.iv_video_play);
            shopImage = (ImageView) itemView.findViewById(R.id.iv_shop_list);
            // Looks up the same id as shopNameView, so in the shop layout both fields point to one
            // view.
            shopListName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.rating_bar);
            careCountView = (TextView) itemView.findViewById(R.id.tv_care_count);
            shopContentView = (TextView) itemView.findViewById(R.id.tv_shop_content);
            shopRestView = (TextView) itemView.findViewById(R.id.tv_shop_rest);
        }
    }
}
