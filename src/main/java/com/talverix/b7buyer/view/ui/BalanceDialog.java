/*
 * Builds a pay-password dialog in code: a white vertical panel with a title, a PasswordEditText
 * and a row of two equal buttons, 280 dp wide. The button texts and actions are set afterwards
 * through setCancelButton and setConfirmButton. Until those are called, the buttons show no text
 * and clicks do nothing.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;

/**
 * Asks for the pay password before a balance payment. Like ConfirmDialog, the buttons do not
 * dismiss the dialog: the listeners decide, and the caller reads passwordEdit on confirm.
 */
public class BalanceDialog extends Dialog {

    public interface BalanceConfirmListener {
        void onConfirm();
    }

    /**
     * This is separate from Dialog's own cancel listener: it fires only from the cancel button,
     * not on back press or an outside touch.
     */
    public interface OnCancelListener {
        void onCancel();
    }

    public final PasswordEditText passwordEdit;
    private final TextView cancelButton;
    private final TextView confirmButton;

    public BalanceDialog(Context context) {
        // MyDialog is an app style resource; the content and all sizes below are set in code
        // rather than from a layout.
        super(context, R.style.MyDialog);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp, used for the panel's side and top padding and for the input's top margin. The
        // bottom padding is 0 so the buttons reach the panel edge.
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, 0);

        TextView title = new TextView(context);
        title.setText("请输入支付密码");
        title.setTextColor(0xFF333333);
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        passwordEdit = new PasswordEditText(context);
        // The input fills the width at a fixed 44 dp height.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density));
        inputParams.topMargin = padding;
        content.addView(passwordEdit, inputParams);

        LinearLayout buttons = new LinearLayout(context);
        // Creation order sets the on-screen order: cancel on the left in grey, confirm on the
        // right in orange.
        cancelButton = createButton(context, buttons, 0xFF666666);
        confirmButton = createButton(context, buttons, 0xFFFF6619);
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        // The 280 dp width comes from these layout params.
        setContentView(content, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The keyboard opens with the dialog, so the six digits can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Focus goes to the password field, so the keyboard that opens types into it.
        passwordEdit.requestFocus();
    }

    private TextView createButton(Context context, LinearLayout parent, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(16);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /**
     * Each call replaces the previous click listener; with a null listener the button does
     * nothing.
     */
    public void setCancelButton(String text, final OnCancelListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * As with cancel, the dialog stays open after the listener runs.
     */
    public void setConfirmButton(String text, final BalanceConfirmListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
