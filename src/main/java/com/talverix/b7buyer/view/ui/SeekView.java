/*
 * Shows search suggestions as one text row per entry of a JsonArray, held by an adapter that is
 * created and bound once in the constructor. The keyword is never filtered here: the listener
 * decides what to load and hands it to the adapter with setData, and clear empties the list.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talverix.b7core.json.JsonArray;

/**
 * Keyword suggestions for the in-shop search. setEditText passes the typed keyword on to
 * SeekListener.onTextChange (which loads suggestions into getSeekAdapter()); tapping a
 * suggestion submits its goods_name.
 */
public class SeekView extends ListView implements AdapterView.OnItemClickListener {

    public interface SeekListener {
        void onSubmit(String keyword);

        void onTextChange(String keyword);
    }

    private final SeekAdapter seekAdapter = new SeekAdapter();
    private SeekListener seekListener;

    public SeekView(Context context) {
        this(context, null);
    }

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(seekAdapter);
        setOnItemClickListener(this);
    }

    public SeekAdapter getSeekAdapter() {
        return seekAdapter;
    }

    public void setSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public void setEditText(String keyword) {
        if (seekListener != null) {
            // Nothing happens without a listener, so suggestions only change once one is set.
            seekListener.onTextChange(keyword);
        }
    }

    public void clear() {
        seekAdapter.setData(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (seekListener != null) {
            seekListener.onSubmit(seekAdapter.getItem(position));
        }
    }

    public class SeekAdapter extends BaseAdapter {
        private JsonArray data;

        public void setData(JsonArray data) {
            this.data = data;
            // notifyDataSetChanged makes the list call getCount and getView again for the new
            // array.
            notifyDataSetChanged();
        }

        public void refresh() {
            // For when the held array was changed in place and only the rows must be redrawn.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data gives an empty list, which is how clear hides all rows.
            return data == null ? 0 : data.size();
        }

        @Override
        public String getItem(int position) {
            // Reads only the goods_name field; the list asks only for positions below getCount, so
            // data is non-null there.
            return data.getJsonObject(position).getString("goods_name");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row this adapter makes is a TextView, so a recycled view can be cast and only
            // its text reset.
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(parent.getContext());
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setTextColor(0xFF333333);
                text.setTextSize(14);
            }
            text.setText(getItem(position));
            return text;
        }
    }
}
