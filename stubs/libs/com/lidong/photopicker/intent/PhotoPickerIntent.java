// Stand-in for lidong's PhotoPicker (com.lidong.photopicker, not on Maven Central): opens the
// picker (PhotoPickerActivity), which answers the chosen image paths under "select_result".
// The member names are the ones the app calls.
package com.lidong.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.g;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /** The selection mode. */
    public void a(g mode) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, mode.name());
    }

    /** Whether a camera entry is offered; the stand-in's picker lists stored images only. */
    public void a(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    /** The most images that can be chosen. */
    public void a(int maxTotal) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, maxTotal);
    }

    /** The images already chosen. */
    public void a(ArrayList<String> selected) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, selected);
    }
}
