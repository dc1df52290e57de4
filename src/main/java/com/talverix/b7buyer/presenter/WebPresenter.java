/*
 * Presenter for a web page on a ResultView, reporting the page title webview with empty subtitle
 * and category.
 */
package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.util.ResultView;

/**
 * Raw base type with no model. `initModel` and `setListeners` do nothing.
 */
public class WebPresenter extends BasePresenter {
    @Override
    String pageTitle() {
        return "webview";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    /**
     * Hands the view to the base constructor without calling initModel or setListeners.
     */
    public WebPresenter(ResultView resultView) {
        super(resultView);
    }
    @Override
    public void initModel() {
    }

    @Override
    public void setListeners() {
    }
}
