/*
 * Callback that receives the province, city and district values in a single call.
 */
package com.talverix.b7buyer.util;

public interface OnValuesChangedListener {

    void onValuesChanged(int province, int city, int district);

}
