/*
 * A recipe search popup built on SearchPopup2 that adds a result panel, inflated into the top
 * layout at index 0, with a second input, a search button, a load-more RecyclerView and an
 * empty-state view. A submitted query clears the current results, shows the panel, copies the
 * keyword into the second input and reports it to the SearchListener. Results come back through
 * getRecipeAdapter() with setRecipes and appendRecipes. The recipe list is shared by the adapter's
 * binding, its item count and the item click handler, and tapping a row opens the recipe page
 * through ARouter with its cookbook id.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class RecipeSearchView extends SearchPopup2 {
    /**
     * Holds the very list passed to setRecipes, not a copy; it stays null until then.
     */
    private List<CookbookDetail> recipes;
    private RecipeAdapter adapter2;
    private RefreshRecyclerView recyclerView;
    private TextView searchButton2;
    private EditText searchInput;
    private View contentView;
    private SearchListener listener;
    private View emptyView;
    /**
     * The panel's own search button resubmits the trimmed text of the second input and runs the
     * same path as a first submission.
     */
    private View.OnClickListener searchClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyword = searchInput.getText().toString().trim();
            onQuerySubmitted(keyword);
        }
    };

    /**
     * Load-more requests carry the current trimmed keyword, so the listener can fetch the next
     * page for the same query.
     */
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            String keyword = searchInput.getText().toString().trim();
            if (listener != null) {
                listener.onLoadMore(keyword);
            }
        }
    };

    public RecipeSearchView(Context context) {
        super(context);
        // The adapter has to exist before clearLists, which attaches it to the RecyclerView;
        // clearLists also dereferences contentView, so onTopLayoutReady must already have filled
        // it.
        loadHistory();
        clearLists();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public RecipeAdapter getRecipeAdapter() {
        return adapter2;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void loadHistory() {
        adapter2 = new RecipeAdapter();
    }

    private void clearLists() {
        recyclerView = (RefreshRecyclerView)contentView.findViewById(R.id.recycler_cookbook_search);
        searchInput = (EditText)contentView.findViewById(R.id.et_second_search);
        searchButton2 = (TextView)contentView.findViewById(R.id.tv_second_search);
        emptyView = contentView.findViewById(R.id.rl_no_result);
        // Turns on paging; reaching the end calls loadMoreListener, until appendRecipes reports an
        // empty page.
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter2);
        searchButton2.setTextSize(AppSession.SECOND_SEARCH_TEXT_SIZE);
        searchButton2.setOnClickListener(searchClickListener2);
        adapter2.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The bounds check rejects RecyclerView.NO_POSITION (-1) from a holder that is no
                // longer bound, and any index past the end of the list.
                if (position >= 0 && position <= recipes.size() - 1) {
                    CookbookDetail cookbookDetail = recipes.get(position);
                    // Opens the route "/app/cookbook" with the recipe's id under the key
                    // mCookbookId.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/cookbook").withInt("mCookbookId", cookbookDetail.getCookbookId()).navigation();
                }
            }
        });
    }

    @Override
    int getHintRes() {
        return R.string.search_hint3;
    }

    @Override
    int getMaxLength() {
        return 2;
    }

    @Override
    View getDefaultView() {
        // Returns whatever sits at index 0 of topLayout, where onTopLayoutReady puts the result
        // panel.
        return topLayout.getChildAt(0);
    }

    @Override
    void onTopLayoutReady(LinearLayout topLayout) {
        // Inflated with no parent, added at index 0 at match-parent size, and kept hidden until
        // the first search.
        contentView = LayoutInflater.from(topLayout.getContext()).inflate(R.layout.cookbook_second_search_view, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setVisibility(View.GONE);
        topLayout.addView(contentView, 0, layoutParams);
    }

    @Override
    EditText getInputView() {
        // The same EditText as searchInput, looked up again from the panel.
        return (EditText)contentView.findViewById(R.id.et_second_search);
    }

    @Override
    View getMaskView() {
        return contentView.findViewById(R.id.go_back);
    }

    @Override
    void onSearchFocused() {

    }

    @Override
    void onSearchBack() {

    }

    @Override
    void onSearch(String input) {
        if (listener != null) {
            listener.onSearchText(input);
        }
    }

    @Override
    void onQuerySubmitted(String input) {
        // Results are cleared and the panel shown before the listener runs, so results a listener
        // sets synchronously are not wiped.
        performSearch(input);
        if (listener != null) {
            listener.onSearch(input);
        }
    }

    private void performSearch(String keyword) {
        if (recipes != null) {
            // Clears in place, which also empties the list the caller handed to setRecipes.
            recipes.clear();
            adapter2.notifyDataSetChanged();
        }
        contentView.setVisibility(View.VISIBLE);
        searchInput.setText(keyword);
    }

    @Override
    String getHistoryKey() {
        return "cookBook";
    }

    /**
     * Closing the popup asks the listener to refresh.
     */
    @Override
    protected void onDismissed() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    String getItemText(JsonObject cookbookJson) {
        // The text for a JSON item is its cookbook name field.
        return cookbookJson.getString(AppConstants.COOKBOOK_NAME);
    }

    public class RecipeAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecipeViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RecipeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_recipe_recommend, null);
            return new RecipeViewHolder(view);
        }

        public void bindHolder(final RecipeViewHolder holder, int position) {
            // Assumes recipes is non-null, which holds whenever getItemCount is above zero.
            CookbookDetail cookbookDetail = recipes.get(position);
            holder.nameText.setText(cookbookDetail.getCookbookName());
            holder.specText.setText(cookbookDetail.getCookbookContent());
            // Summary and ingredients are shown with the like_amount and browse_amount strings
            // appended.
            holder.likeText.setText(cookbookDetail.getSummary().concat(context.getString(R.string.like_amount)));
            holder.browseText.setText(cookbookDetail.getIngredients().concat(context.getString(R.string.browse_amount)));
            // Loads the cover resized to 200 by 200 through AppUtils, with the same drawable used
            // as placeholder and as error image.
            com.squareup.picasso.Picasso.with(BuyerApplication.getImageContext()).load(AppUtils.replaceImageSize(cookbookDetail.getCoverImageUrl(), 200.0F, 200.0F, 1)).placeholder(
                    R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.recipeImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read at click time, not bind time, so rows that moved
                        // since binding report their current index.
                        int position = holder.getAdapterPosition();
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return recipes == null ? 0 : recipes.size();
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setRecipes(List<CookbookDetail> recipeList) {
            // Replacing the list and refreshing shows the empty-state view when the new list is
            // null or empty.
            recipes = recipeList;
            recyclerView.refreshData();
            emptyView.setVisibility(recipeList == null || recipeList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        public void appendRecipes(List<CookbookDetail> recipeList) {
            // A null or empty page marks the end of paging; otherwise rows are appended to the
            // existing list, which must already have been set through setRecipes.
            if (recipeList == null || recipeList.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                recipes.addAll(recipeList);
                recyclerView.refreshData();
            }

        }
    }

    private class RecipeViewHolder extends SimpleViewHolder {
        private RecipeViewHolder(View itemView) {
            super(itemView);
            recipeImage = (XCRoundRectImageView)itemView.findViewById(R.id.xrv_recipe_icon);
            nameText = (TextView)itemView.findViewById(R.id.tv_recipe_name);
            specText = (TextView)itemView.findViewById(R.id.tv_recipe_spec);
            likeText = (TextView)itemView.findViewById(R.id.tv_like_number);
            browseText = (TextView)itemView.findViewById(R.id.tv_browse_number);
        }

        private TextView likeText;
        private TextView browseText;
        private TextView specText;
        private TextView nameText;
        private XCRoundRectImageView recipeImage;
    }

    /**
     * Callbacks to the screen that owns the popup: onSearchText for text from onSearch, onSearch
     * for a submitted query, onLoadMore for the next page and onRefresh after dismissal.
     */
    public interface SearchListener {
        void onRefresh();

        void onSearchText(String text);

        void onSearch(String text);

        void onLoadMore(String text);
    }
}
