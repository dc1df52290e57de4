/*
 * Hosts recipe search: it builds a RecipeSearchView helper, finds the root layout ll_parent, then
 * creates SearchCookbookPresenter. The public methods let callers show the search view over that
 * root, change the root's alpha and remove a global-layout listener. contentView is set in
 * onCreate, so these methods must not be called before then.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.SearchCookbookPresenter;
import com.talverix.b7buyer.view.ui.RecipeSearchView;

@Route(path = "/app/searchFirstCookbook")
public class SearchCookbookActivity extends BaseActivity {

    public RecipeSearchView viewHelper;
    public View contentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        initViewHelper();
        initContentView();

        initPresenter();
    }

    private void initViewHelper()
    {
        viewHelper = new RecipeSearchView(this);
        this.pageName = "recipe_search";
    }

    private void initContentView()
    {
        contentView = findViewById(R.id.ll_parent);

    }


    private void initPresenter()
    {
        new SearchCookbookPresenter(this);
    }

    @Override
    public void showError(String error) {

    }

    public void showRecipeSearch()
    {
        // Passes the root view to the helper, which uses it to show the search view.
        viewHelper.show(contentView);
    }

    public void setContentAlpha(int alpha)
    {
        // View alpha runs from 0 to 1, so an int here gives either fully transparent at 0 or fully
        // opaque at 1 and above.
        contentView.setAlpha(alpha);
    }


    public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // The listener must be the same instance that was added to this view's tree observer.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
