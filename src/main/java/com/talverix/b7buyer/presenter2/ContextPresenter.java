/*
 * Keeps the Context given to its constructor; adds no methods to BasePresenter.
 */
package com.talverix.b7buyer.presenter2;

import android.content.Context;

public class ContextPresenter extends BasePresenter {

    private Context context;

    public ContextPresenter(Context context) {
        this.context = context;
    }

}
