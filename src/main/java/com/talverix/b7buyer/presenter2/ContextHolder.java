/*
 * Keeps the Context passed at construction in a private field and adds nothing else to
 * BasePresenter.
 */
package com.talverix.b7buyer.presenter2;

import android.content.Context;

public class ContextHolder extends BasePresenter {

    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
