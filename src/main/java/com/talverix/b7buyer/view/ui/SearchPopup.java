/*
 * Shows a full-screen search popup with a keyword box, goods and shop tabs, a suggestion list,
 * saved history labels and an embedded SecondSearchView for full results. Typed text is cleaned
 * and reported to the listener as a goods or shop query. A debounced 500 ms runnable then switches
 * between the history area (empty box) and the clear button. Submitting by keyboard, search
 * button, suggestion or history label goes through startSearch, which shows the results view, asks
 * the listener for a goods or shop search and records the keyword in history. The shared
 * SortMode.CATEGORY flag picks goods (enabled) or shop (disabled) throughout, and dismissing the
 * popup finishes the hosting activity.
 */
package com.talverix.b7buyer.view.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.SearchHistoryStore;
import com.talverix.b7buyer.util.SortMode;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.view.BaseApplication;

import java.util.List;

public class SearchPopup implements View.OnClickListener, ViewLifecycle, SecondSearchView.OnSecondSearchListener {

    private PopupWindow popupWindow;

    private EditText searchInput;

    private View cancelButton;

    private View goodsLine;

    private View shopLine;

    private View shopCategory;

    private View goodsCategory;

    private View goodsLayout;

    private View shopLayout;

    private RecyclerView resultList;

    private AutoNextLineLinearLayout historyContainer;

    private Context context;

    private View historyLayout;

    private InputMethodManager inputMethodManager;

    private Handler handler;

    private SearchHistoryStore historyStore;

    private SearchResultAdapter resultAdapter;

    private SearchPopupListener listener;

    private int cartCount;

    /**
     * Suggestion rows read by SearchResultAdapter; replaced as a whole by setSearchResult.
     */
    private JsonArray searchResult;

    private SecondSearchView secondSearchView;

    private TextView searchButton;

    /**
     * Set by startSearch; decides whether the go-back button returns to results or dismisses the
     * popup.
     */
    private boolean searching = false;

    private SearchNestedScrollParent nestedScrollParent;

    private View goBackLayout;

    /**
     * 11dp and 3dp in pixels, used as the horizontal and vertical padding of each history label.
     */
    private int horizontalPadding;

    private int verticalPadding;

    public SearchPopup(Context context) {
        this.context = context;
        // initFields must run first, because init uses the popup, adapter, handler, history store
        // and paddings it creates.
        initFields();
        init();
    }

    public SecondSearchView getSecondSearchView() {
        return secondSearchView;
    }

    public SearchResultAdapter getResultAdapter() {
        return resultAdapter;
    }

    public void setListener(SearchPopupListener listener) {
        this.listener = listener;
    }

    private void initFields() {
        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window.
        popupWindow = new PopupWindow(-1, -1);
        resultAdapter = new SearchResultAdapter();
        historyStore = new SearchHistoryStore(context);
        handler = new Handler();
        horizontalPadding = new StringUtils().dipToPx(BaseApplication.getInstance(), 11f);
        verticalPadding = new StringUtils().dipToPx(BaseApplication.getInstance(), 3f);
        inputMethodManager = (InputMethodManager) BuyerApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Rebuilds the history labels from the store on every call. Each label's tag is its list
     * index, which historyClickListener matches on. A null or empty list hides the whole history
     * area.
     */
    private void populateHistory() {
        List<String> searches = historyStore.getSearchInfos("searchResults");
        historyContainer.removeAllViews();
        if (searches != null && searches.size() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < searches.size(); i++) {
                TextView label = new TextView(context);
                label.setText(searches.get(i));
                label.setBackgroundResource(R.drawable.normal_gray_corners13);
                label.setTextColor(0xff333333);
                label.setTag(i);
                label.setGravity(Gravity.CENTER);
                label.setTextSize(AppSession.ITEM_TEXT_SIZE);
                label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                label.setOnClickListener(historyClickListener);
                historyContainer.addView(label);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the label whose tag equals the tapped one. Text containing "..." is an abbreviated key
     * written by saveHistory, so the full keyword is fetched from the store before searching.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            int childCount = historyContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = historyContainer.getChildAt(i);
                if ((int) child.getTag() == tag) {
                    String search = ((TextView) child).getText().toString().trim();
                    startSearch(search.contains("...") ? lookupHistoryItem(search) : search);
                }
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchInput.setText("");
        }
    };

    /**
     * Closing the popup ends the screen, so context must be a BaseActivity.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            ((BaseActivity) context).finish();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Strips special characters via AppUtils; when anything was removed, the cleaned text is
        // written back and the cursor moved to its end. That setText re-enters this watcher, which
        // then finds nothing left to strip. Removing the pending runnable on every change means it
        // only runs once input has been still for 500 ms.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String def = searchInput.getText().toString();
            String after = AppUtils.stripSpecialChars(def);
            if (!def.equals(after)) {
                searchInput.setText(after);
                searchInput.setSelection(after.length());
            }
            if (searchRunnable != null && handler != null) {
                handler.removeCallbacks(searchRunnable);
            }
        }

        // Input containing a double quote, backslash or single quote sends no query and schedules
        // no runnable; otherwise the trimmed text is queried at once and the runnable is
        // scheduled.
        @Override
        public void afterTextChanged(Editable s) {
            String search = s.toString().trim();
            if (!search.contains("\"") && !search.contains("\\") && !search.contains("'")) {
                performSearch(search);
                if (handler != null) {
                    handler.postDelayed(searchRunnable, 500);
                }
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmClearHistory();
        }
    };

    private View.OnClickListener goBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After a search has started, going back hides the keyboard and suggestions and
            // re-clicks the mode's tab in the results view; before any search it dismisses the
            // popup and so finishes the activity.
            if (searching) {
                hideKeyboard();
                resultList.setVisibility(View.GONE);
                secondSearchView.setVisibility(View.VISIBLE);
                if (SortMode.CATEGORY.isEnabled()) {
                    secondSearchView.goodsTab.performClick();
                } else {
                    secondSearchView.shopTab.performClick();
                }
            } else {
                dismiss();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String search = v.getText().toString().trim();
            // Only the IME search action with non-blank text starts a search. Returning false
            // leaves the editor's default handling in place.
            if (!StringUtils.isEmpty(search) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(search);
            }
            return false;
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String search = searchInput.getText().toString().trim();
            if (!StringUtils.isEmpty(search)) {
                startSearch(search);
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // getAdapterPosition gives -1 when the row is no longer bound, and such clicks are
            // ignored.
            if (position < 0) {
                return;
            }
            String keyword = resultAdapter.getKeyword(position);
            startSearch(keyword);
        }
    };

    /**
     * Runs 500 ms after the last edit. Empty input hides the suggestions and clear button and
     * redraws history; otherwise only the clear button is shown.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                resultList.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                populateHistory();
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.search_pop_view, null);
        goodsLayout = view.findViewById(R.id.ll_goods);
        shopLayout = view.findViewById(R.id.ll_shop);
        goodsLine = view.findViewById(R.id.v_goods_line);
        shopLine = view.findViewById(R.id.v_shop_line);
        goodsCategory = view.findViewById(R.id.tv_goods_category);
        shopCategory = view.findViewById(R.id.tv_shop_category);
        historyLayout = view.findViewById(R.id.rl_history_search);
        searchButton = (TextView) view.findViewById(R.id.tv_search);
        goBackLayout = view.findViewById(R.id.rl_go_back);
        historyContainer = (AutoNextLineLinearLayout) view.findViewById(R.id.ll_history_search_container);
        searchInput = (EditText) view.findViewById(R.id.et_search);
        cancelButton = view.findViewById(R.id.ib_cancel);
        resultList = (RecyclerView) view.findViewById(R.id.rv_search);
        secondSearchView = (SecondSearchView) view.findViewById(R.id.second_view);
        nestedScrollParent = (SearchNestedScrollParent) secondSearchView.findViewById(R.id.nested_scroll_parent);
        secondSearchView.setOnSecondSearchListener(this);
        searchInput.addTextChangedListener(textWatcher);
        resultList.setLayoutManager(new LinearLayoutManager(BaseApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(resultAdapter);
        resultAdapter.setItemClickListener(itemClickListener);
        searchInput.setOnEditorActionListener(editorActionListener);
        EmojiFilter emojiFilter = new EmojiFilter();
        searchInput.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(100)});
        searchInput.setFocusable(true);
        cancelButton.setOnClickListener(clearClickListener);
        goodsLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setTextSize(AppSession.SEARCH_TEXT_SIZE);
        goBackLayout.setOnClickListener(goBackClickListener);
        view.findViewById(R.id.ib_delete).setOnClickListener(deleteClickListener);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.update();
        populateHistory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goods:
                SortMode.CATEGORY.setEnabled(true);
                searchInput.setHint(R.string.search_hint1);
                break;
            case R.id.ll_shop:
                SortMode.CATEGORY.setEnabled(false);
                searchInput.setHint(R.string.search_hint2);
                break;
        }
        performSearch(searchInput.getText().toString().trim());
    }

    /**
     * abbr is a key written by saveHistory, for example "choco...".
     */
    private String lookupHistoryItem(String abbr) {
        return historyStore.getFullText("searchResults", abbr);
    }

    private void resetCategoryViews() {
        goodsLine.setVisibility(View.INVISIBLE);
        shopLine.setVisibility(View.INVISIBLE);
        goodsCategory.setSelected(false);
        shopCategory.setSelected(false);
    }

    @Override
    public void showAt(View view) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
        showKeyboardDelayed();
    }

    @Override
    public void dismiss() {
        // The isShowing check skips dismissing a popup that is not on screen; the scroll parent is
        // reset either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (nestedScrollParent != null) {
            nestedScrollParent.reset();
        }
    }

    @Override
    public void onGoodsSearch(String query, int sortMode) {
        if (listener != null) {
            listener.onGoodsSearch(query, sortMode);
        }
    }

    @Override
    public void onShopSearch(String query, int sortMode) {
        if (listener != null) {
            listener.onShopSearch(query, sortMode);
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
     * Each of these four methods passes the page to the adapter method of the same name.
     */
    public void addSearchObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().addSearchObserver(result);
    }

    public void removeSearchObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().removeSearchObserver(result);
    }

    public void addCategoryObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().addCategoryObserver(result);
    }

    public void removeCategoryObserver(JsonArray result) {
        secondSearchView.getSearchAdapter().removeCategoryObserver(result);
    }

    /**
     * Adds to the stored total, e.g. 4 plus an increment of -1 stores 3 and shows 3 in the results
     * view.
     */
    public void addCartCount(int increment) {
        cartCount += increment;
        setCartCount3(cartCount);
    }

    public void setCartCount3(int cartCount) {
        this.cartCount = cartCount;
        secondSearchView.setCartCount(this.cartCount);
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && searchInput != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public void setRequestStatus(int statusCode) {
        if (secondSearchView != null) {
            secondSearchView.setRequestOK(statusCode);
        }
    }

    /**
     * Only the exact string "shop" selects shop; any other value, including null, selects goods
     * and sets the mode, hint and underline.
     */
    public void selectCategory(String category) {
        resetCategoryViews();
        if ("shop".equals(category)) {
            shopCategory.setSelected(true);
            shopLine.setVisibility(View.VISIBLE);
            SortMode.CATEGORY.setEnabled(false);
            searchInput.setHint(R.string.search_hint2);
        } else {
            goodsCategory.setSelected(true);
            goodsLine.setVisibility(View.VISIBLE);
            SortMode.CATEGORY.setEnabled(true);
            searchInput.setHint(R.string.search_hint1);
        }
    }

    /**
     * Clears both tabs, then only when a listener is set marks the active tab and sends the
     * trimmed text as onGoodsQuery or onShopQuery. With no listener, both tabs stay unselected.
     */
    private void performSearch(String search) {
        resetCategoryViews();
        if (listener != null) {
            if (SortMode.CATEGORY.isEnabled()) {
                goodsLine.setVisibility(View.VISIBLE);
                goodsCategory.setSelected(true);
                listener.onGoodsQuery(search.trim());
            } else {
                shopLine.setVisibility(View.VISIBLE);
                shopCategory.setSelected(true);
                listener.onShopQuery(search.trim());
            }
        }
    }

    /**
     * Waits 800 ms before showing the keyboard; the runnable removes itself after it runs.
     */
    private void showKeyboardDelayed() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(searchInput, 0);
                    }
                    handler.removeCallbacks(this);
                }
            }, 800);
        }
    }

    /**
     * Confirming clears the stored history table, removes the labels, closes the dialog and hides
     * the history area; context must be an Activity.
     */
    private void confirmClearHistory() {
        final ConfirmDialog dialog = new ConfirmDialog((Activity) context);
        dialog.setMessage("确认删除历史记录？");
        dialog.setPositiveButton("是的", new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                historyStore.clearTable("searchResults");
                historyContainer.removeAllViews();
                dialog.dismiss();
                historyLayout.setVisibility(View.GONE);
            }
        });
        dialog.setNegativeButton("取消", new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setBackgroundRes(R.color.percent7_white);
    }

    /**
     * Keyboard, search button, suggestion and history taps all submit through here.
     */
    private void startSearch(String search) {
        hideKeyboard();
        searching = true;
        showSearchResults(search);
    }

    /**
     * Keywords longer than 5 characters are stored under their first five plus "...", e.g.
     * "chocolate" becomes "choco...". The full text is kept alongside so lookupHistoryItem can
     * recover it, and shorter keywords are their own key.
     */
    private void saveHistory(String search) {
        String key = search;
        if (search.length() > 5) {
            String abbr = search.substring(0, 5);
            StringBuilder builder = new StringBuilder(abbr);
            builder.insert(abbr.length(), "...");
            key = builder.toString();
        }
        historyStore.insertSearch(key, search, "searchResults");
    }

    /**
     * Clears the results view's previous rows and refreshes it, shows it in place of the
     * suggestion list and puts the keyword in its box. It then notifies the start, requests the
     * first page at sort 0 for the current mode, selects the default tab and only then records
     * history.
     */
    private void showSearchResults(String search) {
        secondSearchView.resultList = null;
        secondSearchView.getRefreshRecyclerView().F();
        secondSearchView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        secondSearchView.setText(search);
        if (listener != null) {
            listener.onSearchStarted();
            if (SortMode.CATEGORY.isEnabled()) {
                listener.onGoodsSearch(search, 0);
            } else {
                listener.onShopSearch(search, 0);
            }
        }
        secondSearchView.showDefaultTab();
        saveHistory(search);
    }

    /**
     * Row view for one suggestion; the text size follows the shared item size.
     */
    private class SearchResultHolder extends RecyclerView.ViewHolder {

        private TextView resultText;

        private SearchResultHolder(View itemView) {
            super(itemView);
            resultText = (TextView) itemView.findViewById(R.id.tv_search_result);
            resultText.setTextSize(AppSession.ITEM_TEXT_SIZE);
        }
    }

    /**
     * Lists searchResult as suggestions. Each row shows the goods name, falling back to the shop
     * name when the goods name is empty.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultHolder> {

        private ItemClickListener itemClickListener;

        @Override
        public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.item_search, null);
            return new SearchResultHolder(view);
        }

        @Override
        public void onBindViewHolder(final SearchResultHolder holder, final int position) {
            JsonObject object = searchResult.getJsonObject(position);
            String goodsName = object.getString("goods_name");
            if (StringUtils.isEmpty(goodsName)) {
                holder.resultText.setText(object.getString("shop_name"));
            } else {
                holder.resultText.setText(goodsName);
            }
            // Reads the holder's position at click time rather than the bound position, so rows
            // that shifted after binding report where they are now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int mPosition = holder.getAdapterPosition();
                        itemClickListener.onItemClick(view, mPosition);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows when StringUtils.isEmpty reports searchResult empty.
            return StringUtils.isEmpty(searchResult) ? 0 : searchResult.length();
        }

        private void setItemClickListener(ItemClickListener clickListener) {
            this.itemClickListener = clickListener;
        }

        /**
         * Also makes the suggestion list visible before redrawing with the new array.
         */
        public void setSearchResult(JsonArray arr) {
            resultList.setVisibility(View.VISIBLE);
            searchResult = arr;
            notifyDataSetChanged();
        }

        /**
         * Chooses goods_name or shop_name by the current mode, unlike onBindViewHolder, and
         * returns "" when there are no results.
         */
        public String getKeyword(int position) {
            if (StringUtils.isEmpty(searchResult)) {
                return "";
            } else {
                JsonObject object = searchResult.getJsonObject(position);
                return SortMode.CATEGORY.isEnabled() ? object.getString("goods_name") : object.getString("shop_name");
            }
        }
    }

    /**
     * Implemented by the host. onGoodsQuery and onShopQuery carry live typed text; onGoodsSearch
     * and onShopSearch carry submitted searches at sort 0 from here, or requests from the results
     * view; the paging and cart calls also arrive from the results view.
     */
    public interface SearchPopupListener {
        void onSearchStarted();

        void onShopQuery(String query);

        void onGoodsQuery(String query);

        void onShopSearch(String query, int sortMode);

        void onGoodsSearch(String query, int sortMode);

        void onLoadMoreShops(String query, int sortMode);

        void onLoadMoreGoods(String query, int sortMode);

        void onAddToCart(int mGoodsId, int tempCartCount);
    }
}
