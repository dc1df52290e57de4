/*
 * Runs the cookbook category screen. It loads the category list at construction and hands it to
 * the pager adapter as its tabs, showing progress until the reply or error arrives. Selecting a
 * tab moves the view pager to the same position and switches the tab labels between bold and
 * normal weight. The search view opens the cookbook search route.
 */
package com.talverix.b7buyer.presenter;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.api.CategoryApi;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.CookBooksActivity;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class CookBooksPresenter extends BasePresenter<CookBooksActivity, CategoryApi> {

    private TabLayout.OnTabSelectedListener tabChangeListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            getView().viewPager.setCurrentItem(tab.getPosition());
            // Reaches into the TabLayout. Child 0 is taken as the row of tab views, the tab's own
            // LinearLayout sits at the tab position, and its child 1 is the label. A tab view with
            // another structure would fail these casts.
            LinearLayout linearLayout = (LinearLayout) getView().tabLayout.getChildAt(0);
            LinearLayout jl = (LinearLayout) linearLayout.getChildAt(tab.getPosition());
            TextView textView = (TextView) jl.getChildAt(1);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Uses the same view path as onTabSelected, so the label that lost selection goes back
            // to normal weight.
            LinearLayout linearLayout = (LinearLayout) getView().tabLayout.getChildAt(0);
            LinearLayout jl = (LinearLayout) linearLayout.getChildAt(tab.getPosition());
            TextView textView = (TextView) jl.getChildAt(1);
            textView.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/searchFirstCookbook")
                    .navigation();
        }
    };

    public CookBooksPresenter(CookBooksActivity view) {
        super(view);
        initModel();
        setListeners();
        reload();
    }

    @Override
    String pageTitle() {
        return "菜谱列表页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void reload() {
        // loadCategories shows the progress itself, so reload does not.
        loadCategories();
    }

    @Override
    public void initModel() {
        setModel(new CategoryApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().tabLayout.addOnTabSelectedListener(tabChangeListener);
        getView().searchView.setOnClickListener(searchClickListener);
    }

    private void loadCategories() {
        getView().showProgress();
        getModel().loadCategories(new Callback<JsonArray, String>() {
            @Override
            public void onResult(JsonArray categories, String s) {
                // The raw JSON array is passed on as is, and the adapter interprets its structure.
                getView().getPagerAdapter().setTabList(categories);
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject err) {
                getView().hideProgress();
            }
        });
    }


}
