/*
 * Declares hooks a screen can implement for activity results, granted permissions, back and long
 * clicks, fragment show and hide, item binding, and page lifecycle.
 */
package com.talverix.b7buyer.util;

import android.content.Intent;
import android.view.View;

public interface PickerCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onPermissionGranted(int requestCode);

    void onBackClick(View v);

    void onViewLongClick(View v);

    void onFragmentShown(boolean isLazyLoad, boolean isFirst);

    void onBindItem(Object entity, HasView viewHolder);

    void initViews();

    void initData();

    void onFragmentHidden();

    void detach();

    void onPageResume();

    void onPagePause();
}
