package com.talverix.b7buyer.util;

/**
 * 关闭View。
 */
public interface Dismissable {

    /**
     * 关闭View。
     */
    void dismiss();
}
