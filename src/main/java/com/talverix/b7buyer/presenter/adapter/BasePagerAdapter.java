package com.talverix.b7buyer.presenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talverix.b7buyer.util.HasView;

import java.util.List;

/**
 * A {@link PagerAdapter} that holds a list of items and a root view. In infinite mode the count is {@link
 * Integer#MAX_VALUE} once items are set. Additional methods {@link #getItems()}, {@link #setItems(List)} and {@link
 * #setRootView(View)} have been added for easier interaction.
 */
public class BasePagerAdapter<T> extends PagerAdapter implements HasView {
    protected List<T> items;
    private boolean infinite;
    private View rootView;

    public BasePagerAdapter(boolean infinite) {
        this.infinite = infinite;
    }

    @Override
    public int getCount() {
        // Null items give zero pages. In infinite mode any non-null list reports Integer.MAX_VALUE
        // pages whatever its size, so page positions must be wrapped onto the list: with 3 items,
        // position 7 is item 1.
        return items == null ? 0 : (infinite ? Integer.MAX_VALUE : items.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's own view is its key, so instantiateItem has to return the view it adds to the
        // container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it is removed directly.
        container.removeView((View) object);
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list reference; later changes to that list need another
        // notifyDataSetChanged.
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
