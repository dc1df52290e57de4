/*
 * Shows a full-screen popup, anchored with right gravity, that holds a go-home button over a
 * background view; tapping either one closes it. The GoodsDetailPresenter passed in is kept as
 * host and is checked for null in the go-home handler.
 */
package com.talverix.b7buyer.view.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.GoodsDetailPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;

/**
 *
 * 全屏回首页的弹出层
 */
public class GoHomePopup implements ViewLifecycle {

    private PopupWindow popup;
    private View goHomeView;
    private View backgroundView;
    private GoodsDetailPresenter host;

    public GoHomePopup(GoodsDetailPresenter host) {
        this.host = host;
        init();
    }

    @Override
    public void init() {

        View view = LayoutInflater.
                from(BuyerApplication.getInstance()).
                inflate(R.layout.pop_go_home, null);

        goHomeView = view.findViewById(R.id.rl_go_home);
        backgroundView = view.findViewById(R.id.v_bg);
        TextView goHomeText = (TextView)view.findViewById(R.id.tv_go_home);

        // Both dimensions fill the parent, so no outside area is left to tap and the background
        // view takes that role.
        popup = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.update();

        goHomeView.setOnClickListener(goHomeClickListener);
        backgroundView.setOnClickListener(backgroundClickListener);
        // The text size comes from the shared AppSession setting, so it matches other emphasized
        // text.
        goHomeText.setTextSize(AppSession.emphasisTextSize);
    }

    @Override
    public void showAt(View source) {

        // popup is set by init, which the constructor calls, so this guard only matters if that
        // order changes.
        if (popup != null) {
            popup.showAtLocation(source, Gravity.RIGHT, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        // No-op when the popup is already closed, so both click handlers can call it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private View.OnClickListener goHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dismiss();
            if (host != null) {
            }
        }
    };

    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
