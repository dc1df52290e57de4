/*
 * Widens the int dp to a float and passes it to a new StringUtils for the conversion.
 */
package com.talverix.b7core;

import android.content.Context;

/**
 * dp to pixels, same rule as StringUtils.dpToPx.
 */
public class DensityUtil {
    public int dpToPx(Context context, int dp) {
        return new StringUtils().dpToPx(context, dp);
    }
}
