/*
 * Shows a full-width popup list of address strings, highlights the entry that matches an anchor
 * TextView's text, and reports the tapped address to an OnAddressSelectedListener. The constructor
 * builds the adapter and then the popup view, and show fills in selectedIndex, which the adapter
 * reads to mark its rows. A tap on a row, a tap on the outside view, and the PopupWindow's own
 * dismiss callback all go through the private dismiss method. The items are cast to String
 * throughout, so T must in practice be String.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;

import java.util.List;

public class AddressPopupView<T> {

    private List<T> items;
    private PopupWindow popupWindow;
    private Context context;
    private OnAddressSelectedListener listener;
    private AddressPopupView.AddressAdapter adapter;
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            AddressPopupView.this.dismiss();
        }
    };

    private View outsideView;
    /**
     * A value of -1 means no row is highlighted; show assigns it only when an item matches, and
     * nothing resets it, so an earlier highlight stays when a later show finds no match.
     */
    private int selectedIndex = -1;
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddressPopupView.this.dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // The popup is closed before the listener runs; the tapped item is cast to String and
            // passed on only when a listener has been set.
            AddressPopupView.this.dismiss();
            String address = (String) AddressPopupView.this.adapter.getItem(pos);
            if (AddressPopupView.this.listener != null) {
                AddressPopupView.this.listener.onAddressSelected(address);
            }
        }
    };

    public AddressPopupView(List<T> items, Context context) {
        this.items = items;
        this.context = context;
        // The adapter must exist before initView, because initView attaches this.adapter to the
        // ListView.
        this.initAdapter();
        this.initView();
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void initView() {
        View contentView = LayoutInflater.from(BuyerApplication.d()).inflate(R.layout.address_choose_pop_view, null);
        outsideView = contentView.findViewById(R.id.v_outside);
        ListView addrList = (ListView)contentView.findViewById(R.id.lv_address);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        this.popupWindow = new PopupWindow(-1, -2);
        this.popupWindow.setContentView(contentView);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the window can close it.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.update();
        addrList.setDivider(new ColorDrawable(context.getResources().getColor(R.color.color_importance3)));
        addrList.setAdapter(this.adapter);
        addrList.setOnItemClickListener(this.itemClickListener);
        this.popupWindow.setOnDismissListener(this.dismissListener);
        outsideView.setOnClickListener(this.outsideClickListener);
    }

    /**
     * outsideView is created during construction, so this can be called at any time after the
     * constructor.
     */
    public void setOutsideBackground(int outsideBackground) {
        outsideView.setBackgroundResource(outsideBackground);
        outsideView.setVisibility(View.VISIBLE);
    }

    public void show(View view, View anchorView) {
        if(this.popupWindow != null) {
            view.getMeasuredWidth();
            // Gravity 0 with zero offsets places the popup at the top-left corner of the window
            // that holds view.
            this.popupWindow.showAtLocation(view, 0, 0, 0);
            // anchorView must be a TextView; its current text is the value compared against each
            // item.
            String selectedAddr = ((TextView)anchorView).getText().toString();

            // The loop does not stop at the first match, so with duplicates the last one wins; for
            // example, items [A, B, A] with text A give selectedIndex 2.
            for(int k = 0; k < this.items.size(); ++k) {
                String addr = (String)this.items.get(k);
                if(addr.equals(selectedAddr)) {
                    this.selectedIndex = k;
                    this.adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * The isShowing guard makes repeated calls harmless, which matters because dismissListener
     * calls back into this method after the window has already closed.
     */
    private void dismiss() {
        if(this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

    }

    private void initAdapter() {
        this.adapter = new AddressPopupView.AddressAdapter();
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(String address);
    }

    private class ItemHolder {
        private TextView textView;
        private View lineView;

        private ItemHolder() {
        }
    }

    private class AddressAdapter extends BaseAdapter {
        private AddressAdapter() {
        }

        public int getCount() {
            // Returns 0 rows when StringUtils.isEmpty reports the list as empty; otherwise returns
            // its size.
            return StringUtils.isEmpty(AddressPopupView.this.items)?0: AddressPopupView.this.items.size();
        }

        public Object getItem(int i) {
            return AddressPopupView.this.items == null?new Market():AddressPopupView.this.items.get(i);
        }

        public long getItemId(int i) {
            return (long)i;
        }

        /**
         * Uses the view-holder pattern: a row is inflated and its views are looked up only once,
         * then the holder is kept in the tag for recycled rows, so the text size is applied only
         * at inflation.
         */
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AddressPopupView.ItemHolder holder;
            if(convertView == null) {
                holder = new AddressPopupView.ItemHolder();
                convertView = LayoutInflater.from(BuyerApplication.d()).inflate(R.layout.item_market_pop_view, null);
                holder.textView = (TextView)convertView.findViewById(R.id.tv_market_address);
                holder.lineView = convertView.findViewById(R.id.view_line);
                holder.textView.setTextSize(AppSession.addressTextSize);
                convertView.setTag(holder);
            } else {
                holder = (AddressPopupView.ItemHolder)convertView.getTag();
            }

             holder.textView.setText((String)AddressPopupView.this.items.get(i));
             holder.textView.setSelected(AddressPopupView.this.selectedIndex == i);
             // The divider is hidden on the last row but still takes up its space; with 3 items,
             // rows 0 and 1 show it and row 2 does not.
             holder.lineView.setVisibility(i == AddressPopupView.this.items.size() - 1?View.INVISIBLE:View.VISIBLE);
            return convertView;
        }
    }
}
