/*
 * A bottom popup for choosing an order feedback reason from a list of five resource strings, with
 * one row selectable at a time. Tapping a row stores its index in selectedIndex, rebinds the list
 * so that row is drawn selected and bold, and enables the submit button. Submit hands the chosen
 * reason's text to the TextCallback from setData and closes the popup. setData must run before
 * showAt, which logs a page-enter event with the order's id and dims the host window to 0.7 while
 * the popup is up. The host context is cast to Activity for logging, so it must be one.
 */
package com.talverix.b7buyer.view.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.presenter2.ContextHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.TextCallback;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SalesReturnPopup implements ViewLifecycle {
    private Context context;
    private ReasonAdapter adapter;
    private RecyclerView recyclerView;
    private TextCallback selectListener;
    /**
     * Filled once in initData with five reason strings; list positions and selectedIndex both
     * index into it.
     */
    private List<String> reasons = new ArrayList<>();
    private RelativeLayout closeLayout;
    private Button button;
    private PopupWindow pw;
    /**
     * -1 means no reason is chosen yet; submit does nothing until a row sets a valid index.
     */
    private int selectedIndex = -1;
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    };
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Rejects RecyclerView.NO_POSITION (-1) and out-of-range indexes, so only real rows
            // change the selection.
            if (position < reasons.size() && position >= 0) {
                selectedIndex = position;
                // A full rebind is used so the previously selected row also loses its selected and
                // bold styling.
                adapter.notifyDataSetChanged();
                button.setEnabled(true);
            }
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringUtils.isNull(pw) && pw.isShowing()) {
                pw.dismiss();
            }
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a submit with nothing selected; the callback runs before the popup is
            // dismissed.
            if (selectedIndex < reasons.size() && selectedIndex >= 0) {
                if (selectListener != null) {
                    selectListener.onText(reasons.get(selectedIndex));
                }
                if (!StringUtils.isNull(pw) && pw.isShowing()) {
                    pw.dismiss();
                }
            }
        }
    };
    private ItemDetail order;
    private ContextHolder contextHolder;

    public SalesReturnPopup(Context context) {
        this.context = context;
        // initData must come first, because init attaches the adapter that initData creates.
        initData();
        init();
    }

    @Override
    public void init() {
        // Inflated with the application context and no parent, so the popup's own width and height
        // set below decide its size.
        View view = LayoutInflater.from(BuyerApplication.getAppContext()).inflate(R.layout.pop_sales_return, null);
        closeLayout = (RelativeLayout)view.findViewById(R.id.rl_close);
        button = (Button)view.findViewById(R.id.btn_submit);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_sales_return);
        recyclerView.setLayoutManager(new LinearLayoutManager(BuyerApplication.getAppContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(itemClickListener);
        closeLayout.setOnClickListener(closeClickListener);
        button.setOnClickListener(submitClickListener);
        pw = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);
        // Being focusable, with a background drawable and outside touch enabled, lets a tap
        // outside or the back key close the popup.
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.update();
        // The window alpha is restored however the popup closes: close button, submit, outside
        // touch or dismiss.
        pw.setOnDismissListener(dismissListener);
    }

    @Override
    public void showAt(View view) {
        // order is dereferenced here, so setData must already have been called with a non-null
        // order.
        String orderParam = "订单编号=" + order.getOrderSid();
        contextHolder.logPageEvent((Activity)context, "订单反馈页", "", orderParam, "进入页面");

        if (pw != null) {
            // The window is dimmed only when the popup exists; the dismiss listener undoes it.
            setWindowAlpha(0.7f);
            pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        // The exit event is logged only through this method; closing by the close button, submit
        // or an outside touch goes straight to pw.dismiss and logs nothing.
        contextHolder.logPageEvent((Activity)context, "订单反馈页", "", "", "退出页面");
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /**
     * The callback receives the chosen reason's text on submit; a later call replaces both the
     * callback and the order.
     */
    public void setData(ItemDetail order, TextCallback callback) {
        selectListener = callback;
        this.order = order;
    }

    private void initData() {
        reasons.add(context.getString(R.string.sales_return_1));
        reasons.add(context.getString(R.string.sales_return_2));
        reasons.add(context.getString(R.string.sales_return_3));
        reasons.add(context.getString(R.string.sales_return_4));
        reasons.add(context.getString(R.string.sales_return_5));
        adapter = new ReasonAdapter();
        contextHolder = new ContextHolder(context);
    }

    public class ReasonAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ReasonViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ReasonViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(LayoutInflater.from(parent.getContext())
                                                      .inflate(R.layout.item_sales_return, parent, false));
        }

        public void bindHolder(final ReasonViewHolder holder, int position) {
            holder.text.setText(reasons.get(position));
            // The selected index drives both the view's selected state and the fake-bold text.
            holder.text.setSelected(selectedIndex == position);
            holder.text.getPaint().setFakeBoldText(selectedIndex == position);
            // Click handling is attached only if a listener was set when the row binds; init sets
            // it right after attaching the adapter, before any row is bound.
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int elementPosition = holder.getAdapterPosition();
                        clickListener.onItemClick(v, elementPosition);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    private class ReasonViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView icon;

        private ReasonViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.iv_icon);
            text = (TextView)itemView.findViewById(R.id.tv_text);
            // Every reason row uses the shared AppSession text size.
            text.setTextSize(AppSession.REASON_TEXT_SIZE);
        }
    }

    private void setWindowAlpha(float alpha) {
        // Delegates to AppUtils with the popup's context, the same helper ConfirmDialog uses for
        // its dimming.
        AppUtils.setWindowAlpha(alpha, context);
    }
}
