/*
 * Runs a two-tab (goods and shop) search screen on top of SearchPopup2, building its extra views
 * into the parent's top layout and passing every search, paging and cart event on to a
 * SearchGoodsListener. The active tab is held in the shared SortMode.CATEGORY flag, where enabled
 * means goods and disabled means shop. That flag decides the hint, the tab styling, which name
 * labels each item and whether a submitted query becomes a goods or a shop search. The views used
 * here are created in onTopLayoutReady, so it must have run before findViews wires them up. Result
 * pages and cart totals come in through the public methods and are handed to the SecondSearchView.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.SortMode;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class SearchGoodsView extends SearchPopup2 implements View.OnClickListener, SecondSearchView.OnSecondSearchListener {

    /**
     * Receives all outgoing events; the search and paging forwards drop an event when it is null.
     */
    private SearchGoodsListener listener;
    private SecondSearchView secondSearchView;
    private View goodsLayout;
    private View shopLayout;
    private View goodsLine;
    private View shopLine;
    private TextView goodsCategory;
    private TextView shopCategory;
    /**
     * Running cart total that is mirrored into the SecondSearchView by setCartCount2.
     */
    private int cartCount;
    private SearchNestedScrollParent nestedScrollParent;
    private View goodsSubView;

    /**
     * findViews dereferences secondSearchView and goodsSubView, so both must already exist,
     * created by onTopLayoutReady, when this line is reached.
     */
    public SearchGoodsView(Context context) {
        super(context);
        findViews();
    }

    public void setListener(SearchGoodsListener listener) {
        this.listener = listener;
    }

    /**
     * Clears both tabs, sets the mode from the tapped view, and restyles the tabs from that mode
     * via loadHistory. It then re-sends the current trimmed input through onSearch so the listener
     * queries the newly chosen tab; a view id other than the two tabs keeps the old mode but is
     * still restyled and re-sent.
     */
    @Override
    public void onClick(View view) {
        clearCategorySelection();
        switch (view.getId()) {
            case R.id.ll_goods:
                SortMode.CATEGORY.setEnabled(true);
                break;
            case R.id.ll_shop:
                SortMode.CATEGORY.setEnabled(false);
                break;
        }
        loadHistory();
        onSearch(searchEdit.getText().toString().trim());
    }

    /**
     * Called by the SecondSearchView and passed straight to the host listener.
     */
    @Override
    public void onShopSearch(String query, int sortMode) {
        if (listener != null) {
            listener.onShopSearch(query, sortMode);
        }
    }

    @Override
    public void onGoodsSearch(String query, int sortMode) {
        if (listener != null) {
            listener.onGoodsSearch(query, sortMode);
        }
    }

    @Override
    public void onLoadMoreShops(String query, int sortMode) {
        if (listener != null) {
            listener.onLoadMoreShops(query, sortMode);
        }
    }

    @Override
    public void onLoadMoreGoods(String query, int sortMode) {
        if (listener != null) {
            listener.onLoadMoreGoods(query, sortMode);
        }
    }

    @Override
    public void onAddToCart(int goodsId, int amount) {
        listener.onAddToCart(goodsId, amount);
    }

    /**
     * The tabs are looked up inside goodsSubView and the scroll parent inside secondSearchView,
     * then this object is registered as their click and second-search listener and the shared tab
     * text size is applied.
     */
    private void findViews() {
        nestedScrollParent = (SearchNestedScrollParent) secondSearchView.findViewById(R.id.nested_scroll_parent);
        goodsLayout = goodsSubView.findViewById(R.id.ll_goods);
        shopLayout = goodsSubView.findViewById(R.id.ll_shop);
        goodsLine = goodsSubView.findViewById(R.id.v_goods_line);
        shopLine = goodsSubView.findViewById(R.id.v_shop_line);
        goodsCategory = (TextView) goodsSubView.findViewById(R.id.tv_goods_category);
        shopCategory = (TextView) goodsSubView.findViewById(R.id.tv_shop_category);
        goodsLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        secondSearchView.setOnSecondSearchListener(this);
        goodsCategory.setTextSize(AppSession.TAB_TEXT_SIZE);
        shopCategory.setTextSize(AppSession.TAB_TEXT_SIZE);
    }

    @Override
    int getHintRes() {
        // Goods mode shows hint1 and shop mode shows hint2, matching loadHistory and
        // performSearch.
        return SortMode.CATEGORY.isEnabled() ? R.string.search_hint1 : R.string.search_hint2;
    }

    @Override
    int getMaxLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    View getDefaultView() {
        // Once onTopLayoutReady has inserted secondSearchView at index 0, child 0 is that results
        // view.
        return topLayout.getChildAt(0);
    }

    @Override
    void onTopLayoutReady(LinearLayout topLayout) {
        secondSearchView = (SecondSearchView) LayoutInflater.from(topLayout.getContext()).inflate(R.layout.second_search_pop_view, null, false);
        secondSearchView.setVisibility(View.GONE);
        goodsSubView = LayoutInflater.from(topLayout.getContext()).inflate(R.layout.search_goods_sub, null, false);
        // 45dp converted to pixels is used as the tab strip's height, not as padding.
        int paddingHor = new StringUtils().dipToPx(topLayout.getContext(), 45f);
        LinearLayout.LayoutParams hor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingHor);
        LinearLayout.LayoutParams look = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topLayout.addView(secondSearchView, 0, look);
        topLayout.addView(goodsSubView, 2, hor);
    }

    @Override
    EditText getInputView() {
        return (EditText) secondSearchView.findViewById(R.id.et_second_search);
    }

    @Override
    View getMaskView() {
        return secondSearchView.findViewById(R.id.go_back);
    }

    @Override
    void onSearchFocused() {
        loadHistory();
    }

    @Override
    void onSearchBack() {
        if (SortMode.CATEGORY.isEnabled()) {
            secondSearchView.goodsTab.performClick();
        } else {
            secondSearchView.shopTab.performClick();
        }
    }

    /**
     * Only the exact string "shop" selects the shop tab; any other value, including null, selects
     * goods and sets the mode, hint, underline and bold face to match.
     */
    public void performSearch(String lastSearch) {
        clearCategorySelection();
        if ("shop".equals(lastSearch)) {
            shopCategory.setSelected(true);
            shopLine.setVisibility(View.VISIBLE);
            SortMode.CATEGORY.setEnabled(false);
            searchEdit.setHint(R.string.search_hint2);
            shopCategory.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            goodsCategory.setSelected(true);
            goodsLine.setVisibility(View.VISIBLE);
            SortMode.CATEGORY.setEnabled(true);
            searchEdit.setHint(R.string.search_hint1);
            goodsCategory.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setRequestStatus(int statusCode) {
        if (secondSearchView != null) {
            secondSearchView.setRequestOK(statusCode);
        }
    }

    /**
     * Hands a page to the adapter's setResult; the next three methods use appendResult,
     * replaceResult and appendResultQuietly in the same way.
     */
    public void addSearchObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().setResult(result);
    }

    public void removeSearchObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().appendResult(result);
    }

    public void addCategoryObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().replaceResult(result);
    }

    public void removeCategoryObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().appendResultQuietly(result);
    }

    /**
     * Adds to the stored total, e.g. 3 plus an increment of 2 stores 5 and shows 5 in the results
     * view.
     */
    public void addCartCount(int increment) {
        cartCount += increment;
        setCartCount2(cartCount);
    }

    public void setCartCount2(int cartCount) {
        this.cartCount = cartCount;
        secondSearchView.setCartCount(this.cartCount);
    }

    @Override
    void onSearch(String query) {
        if (listener != null) {
            listener.onSearch(query);
        }
    }

    @Override
    void onQuerySubmitted(String query) {
        saveHistory(query);
        if (listener != null) {
            listener.onSearchStarted();
        }
        if (listener != null) {
            if (SortMode.CATEGORY.isEnabled()) {
                listener.onGoodsSearch(query, 0);
            } else {
                listener.onShopSearch(query, 0);
            }
        }
    }

    /**
     * Stores nothing: it clears the results view's list, refreshes it, shows it with the query
     * text and selects its default tab.
     */
    private void saveHistory(String query) {
        secondSearchView.resultList = null;
        secondSearchView.getRefreshRecyclerView().refreshData();
        secondSearchView.setVisibility(View.VISIBLE);
        secondSearchView.setText(query);
        secondSearchView.showDefaultTab();
    }

    @Override
    String getHistoryKey() {
        // Key the parent uses for this screen's history entries.
        return "searchResults";
    }

    @Override
    protected void onDismissed() {
        if (listener != null) {
            listener.onSearchDismissed();
        }
    }

    private void clearCategorySelection() {
        goodsLine.setVisibility(View.INVISIBLE);
        shopLine.setVisibility(View.INVISIBLE);
        goodsCategory.setSelected(false);
        shopCategory.setSelected(false);
        goodsCategory.setTypeface(Typeface.DEFAULT);
        shopCategory.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void dismiss() {
        // The parent dismisses first, then the nested scroll parent is reset if the views were
        // built.
        super.dismiss();
        if (nestedScrollParent != null) {
            nestedScrollParent.reset();
        }
    }

    @Override
    String getItemText(JsonObject object) {
        // Both names are read, and the mode picks which one labels the item.
        String goodsName = object.getString("goods_name");
        String shopName = object.getString("shop_name");
        return SortMode.CATEGORY.isEnabled() ? goodsName : shopName;
    }

    private void loadHistory() {
        // The active tab gets a visible underline, the selected state and a bold face, and the
        // other tab gets the opposite. The input hint also follows the mode.
        goodsLine.setVisibility(SortMode.CATEGORY.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        shopLine.setVisibility(SortMode.CATEGORY.isEnabled() ? View.INVISIBLE : View.VISIBLE);
        goodsCategory.setSelected(SortMode.CATEGORY.isEnabled());
        shopCategory.setSelected(!SortMode.CATEGORY.isEnabled());
        searchEdit.setHint(SortMode.CATEGORY.isEnabled() ? R.string.search_hint1 : R.string.search_hint2);
        goodsCategory.setTypeface(SortMode.CATEGORY.isEnabled() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        shopCategory.setTypeface(SortMode.CATEGORY.isEnabled() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
    }

    /**
     * Implemented by the host. onSearch receives live input, onSearchStarted comes before each
     * submitted search, and the paging and cart calls arrive from the SecondSearchView.
     */
    public interface SearchGoodsListener {
        void onSearch(String query);

        void onSearchStarted();

        void onSearchDismissed();

        void onShopSearch(String query, int sortMode);

        void onGoodsSearch(String query, int sortMode);

        void onLoadMoreShops(String query, int sortMode);

        void onLoadMoreGoods(String query, int sortMode);

        void onAddToCart(int goodsId, int amount);
    }
}
