// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): a thumbnail, from a URL
// or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle { SCALE }

    public CompressStyle compressStyle;

    /**
     * The context is ignored and the image is never fetched; only the URL is kept.
     */
    public UMImage(Context context, String url) {
        super(url);
    }

    public UMImage(Context context, int resId) {
        super("android.resource://" + context.getPackageName() + "/" + resId);
    }
}
