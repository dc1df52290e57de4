/*
 * Callback receiving the clicked view and its list position.
 */
package com.talverix.b7buyer.util;

import android.view.View;

/**
 * Item点击监听。
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);

}
