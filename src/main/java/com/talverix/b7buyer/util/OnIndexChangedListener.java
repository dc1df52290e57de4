/*
 * Callback taking one int index; ScrollRunnable calls it with a LoopView's selected item.
 */
package com.talverix.b7buyer.util;

public interface OnIndexChangedListener {

    void onIndexChanged(int index);

}
