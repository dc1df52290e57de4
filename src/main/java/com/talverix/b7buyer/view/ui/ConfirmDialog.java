/*
 * A confirmation dialog that keeps its title, message, button labels and click callbacks in fields
 * set by the setters, and copies them into the pop_dialog views only in onCreate, in the order
 * findViews, fillContent, bindListeners. Showing it dims the owning activity's window to 0.7
 * alpha, and the dismiss listener installed in findViews sets it back to 1.0. A button tap only
 * forwards to the registered listener; nothing here dismisses the dialog on a tap.
 */
package com.talverix.b7buyer.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.AppConfig;

/**
 * Setters must run before the first show: Dialog calls onCreate once, so values set after that
 * never reach the views.
 */
public class ConfirmDialog extends Dialog {
    private String titleText;
    private String positiveText;
    private String negativeText;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButtonText;
    private TextView negativeButtonText;
    private RelativeLayout negativeButton;
    private RelativeLayout positiveButton;
    private String messageText;
    /**
     * The activity whose window is dimmed and restored; the constructor stores it and nothing
     * replaces it.
     */
    private Activity activity;
    private View backgroundView;

    public interface PositiveListener {
        void onPositiveClick();
    }

    public interface NegativeListener {
        void onNegativeClick();
    }

    public ConfirmDialog(Activity context) {
        super(context, R.style.MyDialog);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_dialog);

        findViews();
        fillContent();
        // Listeners are bound after findViews so the button fields are non-null; a listener left
        // null makes its button do nothing.
        bindListeners();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Only non-null values overwrite the layout, so anything not set keeps its text from
     * pop_dialog; the title view is made visible only when a title was given.
     */
    private void fillContent() {
        if (messageText != null) {
            messageView.setText(messageText);
        }
        if (titleText != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        if (positiveText != null) {
            positiveButtonText.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButtonText.setText(negativeText);
        }
    }

    private void findViews() {
        titleView = (TextView)findViewById(R.id.dialog_title);
        messageView = (TextView)findViewById(R.id.dialog_message);
        positiveButtonText = (TextView)findViewById(R.id.dialog_positive);
        negativeButtonText = (TextView)findViewById(R.id.dialog_negative);
        positiveButton = (RelativeLayout)findViewById(R.id.rl_enter);
        negativeButton = (RelativeLayout)findViewById(R.id.rl_cancel);
        backgroundView = findViewById(R.id.v_bg);
        // Registered during onCreate rather than in show, so it is in place for every later
        // dismiss and each one restores full opacity.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppUtils.setWindowAlpha(1.0f, activity);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Dimming comes after super.show, so on the first call onCreate has already run and
        // installed the restore listener before the window fades.
        AppUtils.setWindowAlpha(0.7f, activity);
    }

    /**
     * A null text keeps the previous or layout label, but the listener is always replaced, so
     * passing a null listener removes the button's callback.
     */
    public void setNegativeButton(String text, NegativeListener listener) {
        if (text != null) {
            negativeText = text;
        }
        negativeListener = listener;
    }

    public void setPositiveButton(String text, PositiveListener listener) {
        if (text != null) {
            positiveText = text;
        }
        positiveListener = listener;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setMessage(String text) {
        messageText = text;
    }

    /**
     * backgroundView is only assigned in findViews, so this needs the dialog to have been shown
     * once; it stretches the window to the full screen size and reveals the v_bg view with the
     * given drawable.
     */
    public void setBackgroundRes(int backgroundRes) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = AppConfig.getScreenWidth();
        layoutParams.height = AppConfig.getScreenHeight();
        getWindow().setAttributes(layoutParams);
        backgroundView.setBackgroundResource(backgroundRes);
        backgroundView.setVisibility(View.VISIBLE);
    }
}
