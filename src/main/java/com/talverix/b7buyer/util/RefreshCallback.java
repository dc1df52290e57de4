package com.talverix.b7buyer.util;

/**
 * 刷新的回调对象。
 */
public interface RefreshCallback {

    /**
     * 刷新控件的回调事件。
     */
    void onRefresh();

}
