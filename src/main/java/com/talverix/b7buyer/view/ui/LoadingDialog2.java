/*
 * Adds nothing to LoadingDialog; it only passes the context to its constructor.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;

/**
 * Second name of LoadingDialog.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }
}
