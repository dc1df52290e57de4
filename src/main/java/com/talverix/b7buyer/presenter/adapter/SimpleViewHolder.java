package com.talverix.b7buyer.presenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talverix.b7buyer.util.HasView;

/**
 * A {@link RecyclerView.ViewHolder} implementation which exposes its root view through {@link HasView}.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder implements HasView {
    public SimpleViewHolder(View v) {
        super(v);
    }

    /**
     * The exposed view is the item view given to the constructor.
     */
    @Override
    public View getView() {
        return itemView;
    }
}
