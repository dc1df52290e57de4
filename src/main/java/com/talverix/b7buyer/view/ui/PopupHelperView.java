/*
 * Shows address text in a small, content-sized PopupWindow that drops down from an anchor view.
 * init runs from the constructor: it inflates the layout, takes the text size from AppSession and
 * configures the popup. setAddressText fills the TextView, and showAt places the popup 5px right
 * of and 15px above the anchor's bottom-left corner.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
 * 显示地址文字的PopupWindow
 */

public class PopupHelperView implements ViewLifecycle {
    private PopupWindow popup;
    private Context context;

    private TextView addressView;

    public PopupHelperView(Context context)
    {
        this.context=context;
        // Because init runs here, setAddressText can be called as soon as the object exists.
        init();
    }

    @Override
    public void init() {
        View contentView=LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.popup_comment_reply_delete,null);
        addressView=(TextView)contentView.findViewById(R.id.tv_top_address);
        // The text size is read once at creation, so a later change in AppSession does not affect
        // this popup.
        addressView.setTextSize(AppSession.topAddressTextSize);
        popup=new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(contentView);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popup.update();
    }

    /**
     * 设置地址
     */
    public void setAddressText(String value)
    {
        addressView.setText(value);
    }

    @Override
    public void showAt(View v) {
        // Unlike the other popups in this package, showing this one does not dim the host window,
        // so no alpha needs restoring when it closes.
        popup.showAsDropDown(v, 5, -15);
    }

    @Override
    public void dismiss() {
        if(popup!=null&&popup.isShowing())
        {
            popup.dismiss();
        }
    }

    /**
     * 设置背景透明度
     */
    private void setBackgroundAlpha(float valu)
    {
        AppUtils.setWindowAlpha(valu,context);
    }
}
