/*
 * Builds a payment popup in code and opens it from the bottom of the screen. The caller sets the
 * order price and the balance, then calls show, which rewrites the price and balance rows from
 * them each time. show dims the activity window, and the dismiss listener brightens it again
 * however the popup closes. Each clickable row carries its pay type as a tag, which onClick turns
 * into a PayAction.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.Money;

/**
 * Bottom panel for choosing how to pay: WeChat (pay type 1), Alipay (2) or balance (4). The
 * balance row only answers when the balance covers the order price. Picking a row closes the
 * panel and hands a PayAction with that type to the PayMethodListener.
 */
public class PaymentPanel implements View.OnClickListener {

    public interface PayMethodListener {
        void onPayMethodSelected(PayAction action);
    }

    private final Context context;
    private final PopupWindow popup;
    private final TextView priceText;
    private final TextView balanceRow;
    private PayMethodListener listener;
    private Money orderPrice;
    private Money balance;

    public PaymentPanel(Context context) {
        this.context = context;
        // 15 dp in pixels, used as padding on every side of each row.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createRow("选择支付方式", 0, padding));
        priceText = createRow("", 0, padding);
        content.addView(priceText);
        content.addView(createRow("微信支付", 1, padding));
        content.addView(createRow("支付宝支付", 2, padding));
        // Kept as a field, like priceText, because show rewrites its text, color and enabled
        // state.
        balanceRow = createRow("", 4, padding);
        content.addView(balanceRow);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup and the back key dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, whether from a row tap, an outside touch or back, so the
                // dim set by show never stays.
                AppUtils.setWindowAlpha(1.0f, PaymentPanel.this.context);
            }
        });
    }

    /**
     * payType 0 makes a plain label; any other value a row that picks that pay type.
     */
    private TextView createRow(String text, int payType, int padding) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(15);
        row.setTextColor(0xFF333333);
        row.setPadding(padding, padding, padding, padding);
        if (payType != 0) {
            // The pay type is boxed to an Integer here and unboxed in onClick.
            row.setTag(payType);
            row.setOnClickListener(this);
        }
        return row;
    }

    public void setPayMethodListener(PayMethodListener listener) {
        this.listener = listener;
    }

    public void setOrderPrice(Money orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setBalance(Money balance) {
        this.balance = balance;
    }

    private boolean isBalanceEnough() {
        // Equal amounts count as enough: a price of 50.00 against a balance of 50 is not greater,
        // so balance pay is allowed; a missing price or balance never is.
        return balance != null && orderPrice != null && !orderPrice.isGreaterThan(balance);
    }

    /**
     * Texts are filled from the latest price and balance each time, then the panel opens at the
     * bottom of parent's window with the window behind dimmed.
     */
    public void show(View parent) {
        priceText.setText("需支付：¥" + (orderPrice == null ? "" : orderPrice.format()));
        String balanceText = "余额支付（余额：¥" + (balance == null ? "0.00" : balance.format()) + "）";
        boolean enough = isBalanceEnough();
        balanceRow.setText(enough ? balanceText : balanceText + " 余额不足");
        // A disabled row does not perform clicks, so onClick never sees pay type 4 while the
        // balance is short.
        balanceRow.setEnabled(enough);
        balanceRow.setTextColor(enough ? 0xFF333333 : 0xFFAFAFAF);
        AppUtils.setWindowAlpha(0.7f, context);
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first restores the window alpha even when no listener is set; each tap makes
        // a new PayAction.
        popup.dismiss();
        if (listener != null) {
            PayAction action = new PayAction(context);
            action.setPayType((Integer) v.getTag());
            listener.onPayMethodSelected(action);
        }
    }
}
