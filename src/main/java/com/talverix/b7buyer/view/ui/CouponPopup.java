/*
 * Shows a full-screen popup holding a single image, and opens it only once Picasso has loaded the
 * image from imageUrl into its ImageView, so a failed load leaves it closed. Tapping the image
 * closes it, while dismiss also cancels a load still in flight so that the load cannot open the
 * popup afterwards.
 */
package com.talverix.b7buyer.view.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;

/**
 *  图片加载完成后全屏显示的弹窗
 */
public class CouponPopup implements ViewLifecycle {

    private PopupWindow popup;
    private View anchorView;
    private ImageView imageView;
    private String imageUrl;

    /**
     * The URL is read only in showAt. A URL set later with setImageUrl is used on the next
     * showAt call.
     */
    public CouponPopup(String imageUrl) {
        this.imageUrl = imageUrl;
        init();
    }

    @Override
    public void init() {

        View view = LayoutInflater.
                from(BuyerApplication.getContext()).
                inflate(R.layout.pop_coupon, null);

        imageView = (ImageView) view.findViewById(R.id.iv_icon);
        // The image fills the popup, so tapping it is the way to close the popup besides the back
        // key.
        imageView.setOnClickListener(this.dismissClickListener);

        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());

        popup.update();
    }

    @Override
    public void showAt(final View source) {

        anchorView = source;
        // Each showAt starts a new load of the current imageUrl. The popup opens in onSuccess, and
        // onError does nothing.
        com.squareup.picasso.Picasso.with(BuyerApplication.getInstance())
                .load(imageUrl)
                .into(imageView, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {

                        if (popup != null && source != null) {
                            popup.showAtLocation(source, Gravity.TOP, 0, 0);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @Override
    public void dismiss() {
        // Cancelling first drops a pending load and its callback, so onSuccess cannot open the
        // popup after dismiss.
        com.squareup.picasso.Picasso.with(BuyerApplication.getInstance()).cancelRequest(imageView);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without cancelling the load, which has already finished by the time the image
            // can be tapped.
            if (!StringUtils.isNull(popup) && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    /**
     * 外部的设置图片链接
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }
}
