/*
 * Runs the recipe search page. On creation it loads hot search words, and after the first layout
 * pass it fades the content in and shows the search view. Typing asks ReviewApi for suggestions,
 * and submitting a key resets offset and loads the first page of cookbooks. Load-more fetches the
 * next page from the current offset. Empty keys make no request.
 */
package com.talverix.b7buyer.presenter;

import android.view.ViewTreeObserver;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.api.ReviewApi;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.view.SearchCookbookActivity;
import com.talverix.b7buyer.view.ui.RecipeSearchView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

/**
 * 菜谱搜索页逻辑
 */

public class SearchCookbookPresenter extends BasePresenter<SearchCookbookActivity, ReviewApi> {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
            getView().setContentAlpha(1);
            getView().showRecipeSearch();
            // The listener removes itself, so the reveal runs only on the first global layout.
            getView().removeLayoutListener(layoutListener);
        }
    };

    private RecipeSearchView.SearchListener searchListener = new RecipeSearchView.SearchListener() {
        @Override public void onSearchText(String key) {
            loadSuggestions(key);
        }

        @Override public void onSearch(String key) {
            // Resetting offset makes the next result replace the list instead of appending to it.
            offset = 0;
            // Progress is shown only when a request will be made, because loadCookbooks skips
            // empty keys and only its callbacks hide progress.
            if (!StringUtils.isEmpty(key)) {
                getView().showProgress();
            }
            loadCookbooks(key);
        }

        @Override public void onLoadMore(String key) {
            loadCookbooks(key);
        }

        @Override public void onRefresh() {
            // Refresh only sets the content alpha to 0; it loads nothing.
            getView().setContentAlpha(0);
        }
    };

    @Override String pageTitle() {
        return "菜谱搜索页";
    }

    @Override String pageSubtitle() {
        return "";
    }

    @Override String pageCategory() {
        return "";
    }

    public SearchCookbookPresenter(SearchCookbookActivity activity) {
        super(activity);
        initModel();
        setListeners();
        reload();
    }

    @Override public void initModel() {
        setModel(new ReviewApi(getView()));
    }

    @Override public void setListeners() {
        getView().viewHelper.setListener(searchListener);
        getView().contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override public void reload() {
        // Reload fetches only the hot words; search results are not refreshed.
        loadHotWords();
    }

    private void loadHotWords() {
        getModel().getTopSearchKeyList(new Callback<List<String>, String>() {
            @Override public void onError(JsonObject response) {

            }

            @Override public void onResult(List<String> data, String type) {
                getView().viewHelper.setHotWords(data);
            }
        });
    }

    private void loadCookbooks(String key) {
        if (!StringUtils.isEmpty(key)) {
            getModel().listCookbooksByKey(key, offset, new Callback<List<CookbookDetail>, String>() {
                @Override public void onResult(List<CookbookDetail> data, String type) {
                    getView().hideProgress();
                    // offset is read when the response arrives; 0 means a new search, so the list
                    // is replaced.
                    if (offset == 0) {
                        getView().viewHelper.getRecipeAdapter().setRecipes(data);
                    } else {
                        getView().viewHelper.getRecipeAdapter().appendRecipes(data);
                    }
                    // E.g. 10-row pages move offset from 0 to 10 to 20 for the same key.
                    offset = offset + data.size();
                }

                @Override public void onError(JsonObject response) {
                    getView().hideProgress();
                }
            });
        }
    }

    private void loadSuggestions(String key) {
        if (!StringUtils.isEmpty(key)) {
            getModel().listContentsByKey(key, new Callback<JsonArray, String>() {
                @Override public void onResult(JsonArray data, String type) {
                    // Suggestions replace the previous ones; on error the old list stays.
                    getView().viewHelper.getAdapter().setSearchResult(data);
                }

                @Override public void onError(JsonObject response) {

                }
            });
        }
    }
}
