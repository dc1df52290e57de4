/*
 * Offers the app's input filter under a second name, passing text straight to AppUtils.filterText.
 */
package com.talverix.b7buyer.util;

/**
 * 输入文字过滤。
 */
public class InputUtils {

    /**
     * Drops emoji and symbols, as AppUtils.filterText does.
     */
    public static String stripSpecialChars(String text) {
        return AppUtils.filterText(text);
    }
}
