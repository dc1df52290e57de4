/*
 * Bottom-anchored popup offering delete and cancel buttons. The constructor calls init, which
 * inflates the layout, routes both buttons to this object's onClick and builds a full-screen,
 * focusable PopupWindow. showAt dims the host window and shows the popup. Any button click first
 * dismisses the popup, and only the delete button then notifies the listener, so the listener may
 * be attached at any time before the click.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;

/**
 * Delete/cancel popup. init builds it, showAt shows it at the bottom, and dismiss dismisses it.
 */
public class DeletePopup implements View.OnClickListener, ViewLifecycle {

    /**
     * 回调接口
     */
    public interface OnDeleteListener {
        /**
         * 点击"删除"回调
         */
        void onDelete();
    }

    private PopupWindow popupWindow;

    private OnDeleteListener deleteListener;

    /**
     * Used only to change the host window's alpha through AppUtils.setWindowAlpha, so it should be
     * the activity whose window is dimmed.
     */
    private Context context;

    public DeletePopup(Context context) {
        this.context = context;
        init();
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void showAt(View rootView) {
        // The window is dimmed to 0.7 before showing. The dismiss listener restores 1.0 on every
        // dismissal route: dismiss, outside touch or back.
        setBackgroundAlpha(0.7f);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setBackgroundAlpha(float bgAlpha) {
        AppUtils.setWindowAlpha(bgAlpha, context);
    }

    @Override
    public void init() {
        // Inflated from the application instance with no parent; the popup's own MATCH_PARENT size
        // set below decides its extent.
        View deleteView = LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.popup_comment_reply_delete, null);
        TextView tvDelete = (TextView) deleteView.findViewById(R.id.tv_delete);
        TextView tvCancel = (TextView) deleteView.findViewById(R.id.tv_cancels);
        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvDelete.setTextSize(AppSession.popupTextSize);
        tvCancel.setTextSize(AppSession.popupTextSize);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(deleteView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup, which
        // then runs the alpha-restoring listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        popupWindow.update();
    }


    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the dim is lifted even if onDelete opens another
        // window or throws.
        dismiss();
        if (v.getId() == R.id.tv_delete && deleteListener != null) {
            deleteListener.onDelete();
        }
    }
}
