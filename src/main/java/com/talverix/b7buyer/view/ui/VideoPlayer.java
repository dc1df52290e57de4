/*
 * Subclass of the jcvideoplayer library's standard player that keeps the context given to its
 * two-argument constructor and hands every click to the parent's handling unchanged.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoPlayer extends fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard {
    private Context context;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
