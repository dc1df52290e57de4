/*
 * Full-screen search popup that subclasses complete through the abstract methods, which supply
 * views, texts and callbacks. show fills the history chips from SearchHistoryStore under
 * getHistoryKey, shows the window and raises the keyboard after a delay. Each edit without quotes
 * or backslashes passes the trimmed query to onSearch at once; 500 ms after typing stops, history
 * and hot words are restored if the box is empty. Results are shown through
 * getAdapter().setSearchResult. Keyboard action, search button, result row, history chip and
 * hot-word chip all submit through performSearch, which saves the query to history and passes it
 * to onQuerySubmitted; any dismissal calls onDismissed and finishes the host activity.
 */
package com.talverix.b7buyer.view.ui;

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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.SearchHistoryStore;
import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public abstract class SearchPopup2 {

    /**
     * 返回按钮
     */
    private View goBackView;

    /**
     * 搜索输入框
     */
    EditText searchEdit;

    /**
     * 取消按钮
     */
    private View cancelButton;

    /**
     * 搜索按钮
     */
    private TextView searchButton;

    /**
     * 搜索结果列表
     */
    private RecyclerView resultList;

    /**
     * 历史搜索容器
     */
    private AutoNextLineLinearLayout historyContainer;

    /**
     * 热词容器
     */
    private AutoNextLineLinearLayout hotContainer;

    /**
     * 热词标题
     */
    private TextView hotTitle;

    /**
     * 历史搜索标题
     */
    private TextView historyTitle;

    /**
     * 历史搜索布局
     */
    private View historyLayout;

    /**
     * 上下文
     */
    Context context;

    /**
     * 搜索结果是否显示出来
     */
    private boolean resultShown = false;

    /**
     * 历史搜索记录
     */
    SearchHistoryStore historyStore;

    /**
     * 搜索词item的水平内边距
     */
    private int itemPaddingH;

    /**
     * 搜索词item的垂直内边距
     */
    private int itemPaddingV;

    /**
     * 热词
     */
    private List<String> hotWords;

    /**
     * 用于延时任务的handler
     */
    private Handler handler;

    /**
     * 顶部可以加控件的布局
     */
    LinearLayout topLayout;

    /**
     * 搜索结果
     */
    private JsonArray searchResult;
    /**
     * Taken from the application instance; used to show the keyboard for searchEdit after a delay
     * and to hide it on submit and on back.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Created in initFields at MATCH_PARENT on both axes, then given its content and dismiss
     * behavior in initViews, so initFields must run first.
     */
    private PopupWindow popupWindow;

    /**
     * 适配器
     */
    private SearchResultAdapter adapter;

    /**
     * initViews calls abstract methods such as getInputView, getMaskView and onTopLayoutReady from
     * inside this constructor, before any subclass field initializers have run, so those
     * implementations must not depend on subclass fields.
     */
    public SearchPopup2(Context context) {
        this.context = context;
        initFields();
        initViews();
    }

    /**
     * Builds the same state as the single-argument constructor; hot words are rendered only
     * through setHotWords.
     */
    public SearchPopup2(Context context, List<String> hotWords) {
        this.context = context;
        initFields();
        initViews();
    }

    /**
     * Called when back leaves the results view after a search has been performed.
     */
    abstract void onSearchBack();

    /**
     * Receives the trimmed text after each edit that contains no double quote, apostrophe or
     * backslash, including the setText done when the input view gains focus.
     */
    abstract void onSearch(String query);

    abstract View getDefaultView();

    abstract EditText getInputView();

    abstract void onTopLayoutReady(LinearLayout topLayout);

    abstract String getItemText(JsonObject item);

    /**
     * Receives each submitted query after it has been saved to history and the suggestion list has
     * been hidden.
     */
    abstract void onQuerySubmitted(String query);

    abstract int getHintRes();

    abstract int getMaxLength();

    abstract View getMaskView();

    /**
     * Key under which history is stored, loaded, expanded from a shortened label and cleared.
     */
    abstract String getHistoryKey();

    protected abstract void onDismissed();

    abstract void onSearchFocused();

    public SearchResultAdapter getAdapter() {
        return adapter;
    }

    private void initFields() {
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new SearchResultAdapter();
        historyStore = new SearchHistoryStore(context);
        handler = new Handler();
        // Converted once here and reused for every history and hot-word chip; e.g. 8dp and 6dp
        // become 24 and 18 px at density 3.
        this.itemPaddingH = new StringUtils().dpToPx(context, 8.0F);
        itemPaddingV = new StringUtils().dpToPx(context, 6.0F);
        inputMethodManager = (InputMethodManager) BuyerApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    private void initViews() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.base_search_pop_view, null);
        topLayout = (LinearLayout) popupView.findViewById(R.id.ll_top_view);
        // Called before the other views are looked up, so an implementation may add views to
        // topLayout but cannot rely on searchEdit or the other fields assigned below.
        onTopLayoutReady(topLayout);
        goBackView = popupView.findViewById(R.id.rl_go_back);
        searchButton = (TextView) popupView.findViewById(R.id.tv_search);
        cancelButton = popupView.findViewById(R.id.ib_cancel);
        searchEdit = (EditText) popupView.findViewById(R.id.et_search);
        resultList = (RecyclerView) popupView.findViewById(R.id.rv_search);
        historyLayout = popupView.findViewById(R.id.rl_history_search);
        historyContainer = (AutoNextLineLinearLayout) popupView.findViewById(R.id.ll_history_search_container);
        hotContainer = (AutoNextLineLinearLayout) popupView.findViewById(R.id.ll_hot_search_container);
        hotTitle = (TextView) popupView.findViewById(R.id.tv_hot_search);
        historyTitle = (TextView) popupView.findViewById(R.id.tv_history_search);
        cancelButton.setOnClickListener(clearTextListener);
        goBackView.setOnClickListener(backClickListener);
        searchEdit.addTextChangedListener(queryWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);

        EmojiFilter emojiFilter = new EmojiFilter();
        // setFilters replaces any existing filters, so the emoji filter and the 100-character cap
        // are installed together in one array.
        searchEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(100)});
        searchEdit.setHint(getHintRes());
        resultList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(adapter);
        adapter.setListener(resultClickListener);
        searchButton.setOnClickListener(searchClickListener);
        View deleteHistoryButton = popupView.findViewById(R.id.ib_delete);
        deleteHistoryButton.setOnClickListener(deleteHistoryListener);
        // Focus on the subclass's input view, not on searchEdit, is what switches the popup into
        // search mode through focusListener.
        getInputView().setOnFocusChangeListener(focusListener);
        getMaskView().setOnClickListener(maskClickListener);

        historyContainer.setMaxLength(getMaxLength());
        hotTitle.setTextSize(AppSession.titleTextSize);
        historyTitle.setTextSize(AppSession.titleTextSize);
        searchEdit.setTextSize(AppSession.itemTextSize);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(popupDismissListener);
        // ADJUST_RESIZE lets the popup's layout shrink above the soft keyboard instead of being
        // covered by it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.update();
    }

    private List<String> loadHistory() {
        return historyStore.getSearchInfos(getHistoryKey());
    }

    private void clearLists() {
        fillHotWords(null);
        fillHistory(null);
    }

    private void showKeyboardDelayed() {
        if (handler != null) {
            // Posted 700 ms later rather than called directly, so the request is made after the
            // popup has been shown; each call posts a new runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != inputMethodManager) {
                        inputMethodManager.showSoftInput(searchEdit, 0);
                    }
                    handler.removeCallbacks(this);
                }
            }, 700);
        }
    }

    private View.OnClickListener clearTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchEdit.setText("");
        }
    };

    private View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                getDefaultView().setVisibility(View.GONE);
                // Both chip lists are emptied and hidden here; they come back when searchRunnable
                // sees an empty query.
                clearLists();
                showKeyboardDelayed();
                onSearchFocused();
                // Copies the input view's trimmed text into searchEdit with the cursor at the end;
                // setText fires queryWatcher, so onSearch gets that text and the 500 ms refresh is
                // scheduled.
                String oldQuery = getInputView().getText().toString().trim();
                searchEdit.setText(oldQuery);
                searchEdit.setSelection(oldQuery.length());
            }
        }
    };

    /**
     * 清空历史搜索
     */
    private View.OnClickListener deleteHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmClearHistory();
        }
    };

    private void confirmClearHistory() {
        // The context must be a BaseActivity, as this cast and the one in the dismiss listener
        // require.
        final ConfirmDialog dialog = new ConfirmDialog((BaseActivity) context);
        dialog.setMessage("确认删除历史记录？");
        dialog.setPositiveButton("是的", new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // Clears the stored history for this key, then the chips and the section, so the
                // view matches the store without reloading.
                historyStore.clearTable(getHistoryKey());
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
     * 清空搜索结果并刷新列表
     */
    private void clearSearchResult() {
        if (searchResult != null) {
            searchResult = null;
            adapter.notifyDataSetChanged();
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String query = v.getText().toString().trim();
            if (!StringUtils.isEmpty(query) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(query);
            }
            // Returning false leaves the event unconsumed, so the IME's default handling still
            // runs; only IME_ACTION_SEARCH with non-empty text starts a search.
            return false;
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String query = searchEdit.getText().toString().trim();
            if (!StringUtils.isEmpty(query)) {
                performSearch(query);
            }
        }
    };

    private TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the whole text through AppUtils.filterText; if that changed it, setText
            // re-enters this watcher with the filtered text and the cursor moves to the end.
            String query = searchEdit.getText().toString();
            String original = query;
            query = AppUtils.filterText(query);
            if (!query.equals(original)) {
                searchEdit.setText(query);
                searchEdit.setSelection(query.length());
            }
            // Each keystroke cancels the pending refresh, so searchRunnable runs only once the
            // text has been unchanged for 500 ms.
            if (searchRunnable != null && handler != null) {
                handler.removeCallbacks(searchRunnable);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString().trim();
            // Text holding a double quote, backslash or apostrophe neither reaches onSearch nor
            // schedules the refresh; typing a quote skips both until it is removed.
            if (!query.contains("\"") && !query.contains("\\") && !query.contains("'")) {
                onSearch(query);
                if (handler != null) {
                    handler.postDelayed(searchRunnable, 500L);
                }
            }
        }
    };

    private ItemClickListener resultClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // getAdapterPosition returns -1 (NO_POSITION) when the row's holder is no longer
            // bound, for example during a data change, and that click is ignored.
            if (position < 0) {
                return;
            }
            String label = adapter.getResultText(position);
            performSearch(label);
        }
    };

    /**
     * Debounced refresh that re-reads the current text rather than using the text present when it
     * was posted.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String query = searchEdit.getText().toString().trim();
            onQueryChanged(query);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // resultShown is set by performSearch; once it is set, back returns from the results
            // to the subclass's default view instead of closing the popup.
            if (resultShown) {
                hideKeyboard();
                resultList.setVisibility(View.GONE);
                getDefaultView().setVisibility(View.VISIBLE);
                onSearchBack();
            } else {
                dismiss();
            }

        }
    };


    /**
     * 点击插入一条搜索记录
     */
    private void performSearch(String relation) {
        // Order: keyboard hidden, flag set for the back button, query saved, suggestion list
        // hidden, and only then is the subclass given the query.
        hideKeyboard();
        resultShown = true;
        saveHistory(relation);
        hideResultList();
        onQuerySubmitted(relation);
    }

    private void hideResultList() {
        resultList.setVisibility(View.GONE);
    }

    private void saveHistory(String info) {
        String intro;
        // Queries longer than five characters get a shortened label: "searchword" is stored as
        // "searc..." together with its full text, and a clicked chip containing "..." is mapped
        // back through getFullHistoryText.
        if (info.length() > 5) {
            String tmpStr = info.substring(0, 5);
            StringBuilder builder = new StringBuilder(tmpStr);
            builder.insert(tmpStr.length(), "...");
            intro = builder.toString();
        } else {
            intro = info;
        }
        historyStore.insertSearch(intro, info, getHistoryKey());
    }

    /**
     * 查询内容为空时刷新历史搜索记录和热词
     */
    private void onQueryChanged(String query) {
        // Only an empty query acts: results and the clear button are hidden and both chip lists
        // are rebuilt; a non-empty query leaves the views unchanged.
        if (TextUtils.isEmpty(query)) {
            resultList.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            fillHistory(loadHistory());
            fillHotWords(hotWords);
        }
    }

    /**
     * Keeps the list so onQueryChanged can redraw it whenever the query is emptied, and renders it
     * immediately.
     */
    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
        fillHotWords(this.hotWords);
    }

    /**
     * 填充或刷新热词的视图
     */
    private void fillHotWords(List<String> hotWords) {
        // Children are removed first so repeated calls rebuild rather than append; a null or empty
        // list also hides the title.
        hotContainer.removeAllViews();
        if ((hotWords == null) || (hotWords.size() == 0)) {
            hotTitle.setVisibility(View.GONE);
        } else {
            hotTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotWords.size(); i++) {
                TextView item = new TextView(context);
                item.setText(hotWords.get(i));
                item.setBackgroundResource(R.drawable.normal_gray_corners2);
                item.setTextColor(0xFF333333);
                // The tag is the list index, which the click listener uses to find the chip;
                // indexes are unique because the container was just cleared.
                item.setTag(Integer.valueOf(i));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(AppSession.itemTextSize);
                item.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
                item.setOnClickListener(hotItemClickListener);
                hotContainer.addView(item);
            }
        }
    }

    private void hideKeyboard() {
        if ((null != inputMethodManager) && (null != searchEdit)) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * 填充或刷新历史搜索的视图
     */
    private void fillHistory(List<String> searchInfos) {
        // Same rebuild as fillHotWords, but a null or empty list hides the whole history section
        // rather than just a title.
        historyContainer.removeAllViews();
        if ((searchInfos == null) || (searchInfos.size() == 0)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < searchInfos.size(); i++) {
                TextView item = new TextView(context);
                item.setText(searchInfos.get(i));
                item.setBackgroundResource(R.drawable.normal_gray_corners2);
                item.setTextColor(0xFF333333);
                item.setTag(Integer.valueOf(i));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(AppSession.itemTextSize);
                item.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
                item.setOnClickListener(historyItemClickListener);
                historyContainer.addView(item);
            }
        }
    }

    /**
     * 点击历史搜索直接输出结果
     */
    private View.OnClickListener historyItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scans for the child whose tag equals the clicked one; since tags are the fill
            // indexes, this finds the clicked chip itself. A label containing "..." is replaced by
            // its stored full text before searching.
            int tag = (Integer) v.getTag();
            int count = historyContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = historyContainer.getChildAt(i);
                if (((Integer) child.getTag()) == tag) {
                    String str = ((TextView) child).getText().toString().trim();
                    if (str.contains("...")) {
                        str = getFullHistoryText(str);
                    }
                    performSearch(str);
                }
            }

        }
    };

    private View.OnClickListener hotItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            int count = hotContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = hotContainer.getChildAt(i);
                if (((Integer) child.getTag()) == tag) {
                    String str = ((TextView) child).getText().toString().trim();
                    performSearch(str);
                }
            }
        }
    };

    private String getFullHistoryText(String arg) {
        return historyStore.getFullText(getHistoryKey(), arg);
    }

    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Every dismissal, including a mask click, back with no search shown or an outside
            // touch, ends by finishing the host activity after onDismissed.
            onDismissed();
            ((BaseActivity) context).finish();
        }
    };

    /**
     * 适配器
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder
                (RecyclerView.ViewHolder holder, int position) {
            bindHolder((SearchResultHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Row count follows searchResult, the outer class's field, which setSearchResult
            // replaces.
            return StringUtils.isEmpty(searchResult) ? 0 : searchResult.length();
        }

        public SearchResultHolder createHolder(ViewGroup paren, int position) {
            // Inflated with no parent, so the item root's layout params are not applied and
            // RecyclerView assigns default ones.
            View view = LayoutInflater.from(context).inflate(R.layout.item_search, null);
            return new SearchResultHolder(view);
        }

        public void bindHolder(final SearchResultHolder holder, int position) {
            JsonObject item = searchResult.getJsonObject(position);
            String text = getItemText(item);
            holder.resultText.setText(text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after rows move.
                        int tmpPosition = holder.getAdapterPosition();
                        listener.onItemClick(v, tmpPosition);
                    }
                }
            });
        }

        private void setListener(ItemClickListener l) {
            listener = l;
        }

        /**
         * Shows the clear button and the list, swaps the data, then runs onQueryChanged with the
         * current text: if the box was emptied while results were pending, the list is hidden
         * again and history returns.
         */
        public void setSearchResult(JsonArray array) {
            cancelButton.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.VISIBLE);
            searchResult = array;
            notifyDataSetChanged();
            String word = searchEdit.getText().toString().trim();
            onQueryChanged(word);
        }

        public String getResultText(int position) {
            String text;
            // Returns an empty string when there is no result data instead of indexing into it.
            if (StringUtils.isEmpty(searchResult)) {
                text = "";
            } else {
                JsonObject item = searchResult.getJsonObject(position);
                text = getItemText(item);
            }
            return text;
        }
    }

    private class SearchResultHolder extends SimpleViewHolder {
        private TextView resultText;

        private SearchResultHolder(View view) {
            super(view);
            resultText = (TextView) view.findViewById(R.id.tv_search_result);
            resultText.setTextSize(AppSession.titleTextSize);
        }
    }

    public void show(View root) {
        // Each show reloads history from the store and starts with no hot words; setHotWords or an
        // empty-query refresh adds them.
        fillHistory(loadHistory());
        fillHotWords(null);
        if (null != popupWindow) {
            // NO_GRAVITY at 0,0 combined with the MATCH_PARENT size makes the popup cover the
            // whole window.
            popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
        }
        showKeyboardDelayed();
    }

    public void dismiss() {
        // Only a showing popup is dismissed; its listener then calls onDismissed and finishes the
        // activity, so this call ends the host screen.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
