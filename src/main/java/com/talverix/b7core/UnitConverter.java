/*
 * Converts dp to whole pixels, from an int or a float, by delegating to a new StringUtils on each
 * call.
 */
package com.talverix.b7core;

import android.content.Context;

/**
 * dp to pixels, same rule as StringUtils.dpToPx.
 */
public class UnitConverter {
    public int dpToPx(Context context, int dp) {
        return floatDpToPx(context, dp);
    }

    public int floatDpToPx(Context context, float dp) {
        return new StringUtils().dpToPx(context, dp);
    }
}
