// Stand-in for lidong's PhotoPicker (com.lidong.photopicker, not on Maven Central): opens the
// preview (PhotoPreviewActivity), which answers the images kept under "preview_result".
// The member names are the ones the app calls.
package com.lidong.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.lidong.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {
    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    /** The image shown first. */
    public void a(int position) {
        putExtra(PhotoPreviewActivity.EXTRA_POSITION, position);
    }

    /** The images to preview. */
    public void a(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
