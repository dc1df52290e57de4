/*
 * Shows the markets in a 240dp-wide drop-down PopupWindow and records the one the user taps. The
 * constructor builds the adapter before init hands it to the list. show dims the host window,
 * anchors the popup below the parent and highlights the market whose name matches a given
 * TextView. A row tap dismisses the popup, stores the market in AppSession and passes its name to
 * the presenter. Every way of dismissing runs dismissListener, which restores the window's full
 * alpha.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.RequiresApi;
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
import com.talverix.b7buyer.presenter.HomePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;

import java.util.List;

/**
 * 批发市场PopupWindow
 */

public class MarketPopup {
    private PopupWindow popup;
    private Context context;

    private MarketAdapter adapter;
    private ListView listView;
    private List<Market> items;
    /**
     * A value of -1 highlights no row; show sets it to the index of the matching market, and
     * getView compares each row's position with it.
     */
    private int selectedIndex=-1;

    private View contentView;

    private HomePresenter presenter;

    public MarketPopup(HomePresenter presenter,List<Market> items,Context context)
    {
        this.presenter=presenter;
        this.items=items;
        this.context=context;
        // The adapter must exist before init runs, because init gives it to the ListView.
        initAdapter();
        init();
    }

    /**
     * 初始化
     */
    public void init()
    {
        contentView= LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.market_pop_view,null);

        listView=(ListView)contentView.findViewById(R.id.lv_market);

        // The 240dp width is converted to pixels, and show relies on this fixed width to centre
        // the popup under its anchor.
        popup=new PopupWindow(new StringUtils().dip2px(BuyerApplication.getInstance(),240.0F),ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(contentView);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.update();

        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.color_importance3)));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        popup.setOnDismissListener(dismissListener);
        // 点击背景关闭
        contentView.findViewById(R.id.rl_bg).setOnClickListener(backClickListener);
    }

    /**
     * 显示框，并选中与selected文字相同的市场
     */
    public void show(View parent, View selected)
    {
        if (popup!=null)
        {
            setBackgroundAlpha(0.7f);
            // The x offset centres the popup under parent. For example, a 1080px-wide parent and a
            // 720px popup give (1080-720)/2 = 180px. If parent has not been measured,
            // getMeasuredWidth returns 0 and the offset becomes negative.
            popup.showAsDropDown(parent, (parent.getMeasuredWidth() - popup.getWidth()) /2, 0);

            // selected must be a TextView. The loop does not stop at the first match, so with
            // duplicate names the last match wins, and if nothing matches the earlier
            // selectedIndex stays.
            String val = ((TextView)selected).getText().toString();
            for (int i =0; i<items.size(); i++){
                if (items.get(i).getName().equals(val)){
                    selectedIndex = i;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 隐藏
     */
    public void dismiss()
    {
        if (popup!=null&&popup.isShowing())
        {
            popup.dismiss();
        }
    }

    public boolean isShowing()
    {
        return popup!=null&&popup.isShowing();
    }

    /**
     * 设置数据
     */
    public void setItems(List<Market> items)
    {
        // Only the reference is swapped and the adapter is not notified here, so the rows change
        // on the next refresh, such as the one show triggers when a name matches.
        this.items=items;
    }

    private void initAdapter()
    {
        adapter=new MarketAdapter();
    }

    private void setBackgroundAlpha(float valu)
    {
        AppUtils.setWindowAlpha(valu,context);
    }

    /**
     * Whether the popup closes from the background tap, a row tap or an outside touch, this
     * restores the alpha that show lowered to 0.7.
     */
    private PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setBackgroundAlpha(1.0f);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @RequiresApi(api = 17)
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The popup closes first, so the alpha comes back even when presenter is null and no
            // choice is stored.
            dismiss();
            if (presenter!=null)
            {
                Market item=(Market)adapter.getItem(i);
                // The id and name are written to AppSession before the presenter is called, so
                // they are already set when showMessage runs.
                AppSession.setMarketId(item.getMarketIid());
                AppSession.setMarketName(item.getName());
                presenter.showMessage(item.getName());
            }

        }
    };

    private class MarketAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return StringUtils.isEmpty(items)?0:items.size();
        }

        @Override
        public Object getItem(int i) {
            return items==null?new Market():items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder=null;
            if (view==null)
            {
                holder=new ViewHolder();
                // Rows are inflated once and then reused through the ViewHolder tag. The
                // AppSession text size is applied only when a row is inflated, so a later change
                // reaches only new rows.
                view= LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.item_market_pop_view,null);
                holder.nameView=(TextView)view.findViewById(R.id.tv_market_address);
                holder.lineView=view.findViewById(R.id.view_line);
                holder.nameView.setTextSize(AppSession.marketAddressTextSize);

                view.setTag(holder);
            }else
                holder=(ViewHolder)view.getTag();

            holder.nameView.setText(items.get(i).getName());
            holder.nameView.setSelected(selectedIndex==i);
            // The divider is hidden on the last row: with 4 markets, only position 3 has no line.
            // INVISIBLE keeps the line's space, so rows stay the same height.
            holder.lineView.setVisibility(i==items.size()-1?View.INVISIBLE:View.VISIBLE);

            return view;
        }
    }

    private class ViewHolder{
        private TextView nameView;
        private View lineView;
    }
}
