/*
 * Shows a centred popup with an image, a share button and a close button, and dims the host window
 * to 0.7 alpha while it is open. init runs from the constructor, so the views exist as soon as the
 * object does, and loadImage and setOutsideBackground can be called before showAt. Share runs the
 * share callback and then closes the popup, while close and outside taps only close it. Every
 * dismissal reaches DismissListener, which restores full alpha and calls the dismiss callback.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Dismissable;
import com.talverix.b7buyer.util.RefreshCallback;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;

public class SharePopupView implements ViewLifecycle {
    private Context context;

    private PopupWindow popupWindow;
    private View outsideView;
    private RefreshCallback shareCallback;
    private Dismissable dismissCallback;
    private ImageView closeView;
    private ImageView iconView;
    private TextView shareView;
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharePopupView.this.dismiss();
        }
    };
    private View.OnClickListener outsideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharePopupView.this.dismiss();
        }
    };
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // shareCallback is called without a null check, so setShareCallback must be called
            // before the popup is shown; the popup is dismissed only after the callback returns.
            SharePopupView.this.shareCallback.onRefresh();
            SharePopupView.this.dismiss();
        }
    };

    public SharePopupView(Context context) {
        this.context = context;
        init();
    }

    @Override
    public void init() {
        View contentView = LayoutInflater.from(BuyerApplication.d()).inflate(R.layout.share_view, null);
        outsideView = contentView.findViewById(R.id.v_outside);

        closeView = (ImageView) contentView.findViewById(R.id.iv_close);
        shareView = (TextView) contentView.findViewById(R.id.tv_share);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);

        outsideView.setOnClickListener(outsideListener);
        closeView.setOnClickListener(closeListener);
        shareView.setOnClickListener(shareListener);

        initPopup(contentView);
    }

    private void initPopup(View contentView) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        popupWindow = new PopupWindow(-1, -2);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // These settings let the soft keyboard open while the popup is showing and resize the
        // popup instead of covering it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // This listener runs on every dismissal, including outside touches that PopupWindow
        // handles by itself.
        popupWindow.setOnDismissListener(new DismissListener());
    }

    @Override
    public void showAt(View parent) {
        // The window is dimmed before the null checks, and the popup is centred in parent's window
        // only when both the popup and parent are non-null.
        setBackgroundAlpha(0.7f);
        if(popupWindow != null && parent != null)
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        // Only dismisses a showing popup, so repeated dismiss calls are harmless and the dismiss
        // listener fires once per show.
        if(popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public void loadImage(String urlPath) {
        // An empty URL or a null context returns early and leaves the current image in place;
        // otherwise Picasso shows the placeholder while loading and the same drawable if the load
        // fails.
        if(StringUtils.isEmpty(urlPath) || context == null)
            return;

        Picasso.with(context).load(urlPath).
            placeholder(R.mipmap.pic_product_detail_normal).
            error(R.mipmap.pic_product_detail_normal).
            into(iconView);

    }

    public void setDismissCallback(Dismissable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setShareCallback(RefreshCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // AppUtils.setWindowAlpha receives the alpha only when a context is available.
        if(context != null)
            AppUtils.setWindowAlpha(bgAlpha, context);
    }

    public void setOutsideBackground(int outsideBackground) {
        outsideView.setBackgroundResource(outsideBackground);
        outsideView.setVisibility(View.VISIBLE);
    }

    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes the 0.7 alpha set in showAt, then notifies the dismiss callback, which must
            // have been set.
            SharePopupView.this.setBackgroundAlpha(1.0f);
            SharePopupView.this.dismissCallback.dismiss();
        }
    }
}
