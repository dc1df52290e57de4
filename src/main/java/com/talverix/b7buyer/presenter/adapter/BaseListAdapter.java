package com.talverix.b7buyer.presenter.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.talverix.b7buyer.util.HasView;

import java.util.List;

/**
 * A {@link BaseAdapter} that offers a few methods to manage its list of items. Additional methods {@link #getItems()},
 * {@link
 * #setItems(List)} and {@link #setRootView(View)} have been added for easier interaction.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements HasView {
    protected List<T> items;
    private View rootView;

    @Override
    public int getCount() {
        // Null items report zero rows, so the list shows nothing until setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount(), which means items is non-null here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when rows shift after setItems.
        return position;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }
}
