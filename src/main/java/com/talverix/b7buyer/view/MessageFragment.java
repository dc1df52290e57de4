/*
 * Shows a list of message items in a RecyclerView inside a fragment. onActivityCreated first
 * builds an empty list and the adapter. It then attaches the adapter to the RefreshRecyclerView
 * and creates a MessagePresenter with this fragment. New data arrives through
 * MessageAdapter.setMessages, which swaps the fragment's list and asks the view to refresh.
 * Binding reads that shared list, fills each row in bindMessage, and then passes the row to the
 * inherited presenter's onBindItem when that field is set.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.MessageItem;
import com.talverix.b7buyer.presenter.MessagePresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment {

    /**
     * Public, so code given this fragment can reach the host activity; initViews sets it by
     * casting getActivity(), which throws ClassCastException if the host is not a MainActivity.
     */
    public MainActivity mainActivity;
    private RefreshRecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Read by both getItemCount and onBindViewHolder; it starts empty and is only ever replaced
     * whole by setMessages, never appended to here.
     */
    private List<MessageItem> messages;

    public MessageAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData creates the adapter and list, initViews then attaches
        // that adapter, and MessagePresenter is created last, once both exist.
        initData();
        initViews();
        createPresenter();
    }

    /**
     * 快捷初始化presenter模块
     */
    private void createPresenter() {
        // presenter
        new MessagePresenter(this);
    }

    /**
     * 初始化adapter和数据
     */
    private void initData() {
        adapter = new MessageAdapter();
        messages = new ArrayList<>();
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        mainActivity = (MainActivity) getActivity();
        // Both lookups go through getView(), which is only set after onCreateView has returned, so
        // initViews has to run from onActivityCreated; swipeLayout is an inherited field.
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Load-more is off, so the list changes only when setMessages replaces it.
        recyclerView.setLoadMoreEnable(false);
    }

    @Override
    public void showToast(String message) {
    }

    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BuyerApplication.getContext(), R.layout.item_message, null);
            MessageViewHolder viewHolder = new MessageViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MessageViewHolder viewHolder, int position) {
            // Skips positions outside the current list, for example a bind that arrives after
            // setMessages has swapped in a shorter list; such a row keeps whatever it showed
            // before.
            if (position >= 0 && position < messages.size()) {
                final MessageItem item = messages.get(position);
                bindMessage(viewHolder, item);
                // The row is always filled from the item first; the inherited presenter gets the
                // row only once that field is non-null.
                if (presenter != null) {
                    presenter.onBindItem(item, viewHolder);
                }
            }
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(messages) ? 0 : messages.size();
        }

        ///////////////////////// 帮助方法 /////////////////////////
        public void setMessages(List<MessageItem> messages) {
            // Keeps the caller's list reference rather than a copy, so later changes the caller
            // makes to it show up on the next bind.
            MessageFragment.this.messages = messages;
            recyclerView.refreshData();
        }
    }

    public class MessageViewHolder extends SimpleViewHolder {
        private ImageView backgroundImage;
        private ImageView iconImage;
        private TextView nameText;
        private TextView contentText;
        private TextView dateText;
        public TextView countText;

        private MessageViewHolder(View view) {
            super(view);
            backgroundImage = (ImageView) view.findViewById(R.id.iv_bg);
            iconImage = (ImageView) view.findViewById(R.id.iv_msg_icon);
            nameText = (TextView) view.findViewById(R.id.tv_msg_name);
            contentText = (TextView) view.findViewById(R.id.tv_msg_text);
            dateText = (TextView) view.findViewById(R.id.tv_msg_date);
            countText = (TextView) view.findViewById(R.id.tv_msg_count);
        }
    }

    private void bindMessage(MessageViewHolder viewHolder, MessageItem item) {
        viewHolder.contentText.setText(item.getSubTitle1());
        viewHolder.nameText.setText(item.getTitle());
        viewHolder.dateText.setText(item.getSubTitle2());
        // The badge text is the number from getGoodsSpuIdTwo, so 3 shows "3"; a value of 0 makes
        // it INVISIBLE, which still keeps its space in the row.
        viewHolder.countText.setText("" + item.getGoodsSpuIdTwo());
        viewHolder.countText.setVisibility(item.getGoodsSpuIdTwo() == 0 ? View.INVISIBLE : View.VISIBLE);
        // Type 0 items use the profile picture while loading and on error, and every other type
        // uses the product picture; both request the icon through replaceImageSize at 200 by 200.
        if (item.getType() == 0) {
            Picasso.with(BuyerApplication.getInstance())
                    .load(AppUtils.replaceImageSize(item.getIconImageUrl(), 200.0F, 200.0F, 1))
                    .placeholder(R.mipmap.icon_service_myprofile)
                    .error(R.mipmap.icon_service_myprofile)
                    .into(viewHolder.iconImage);
        } else {
            Picasso.with(BuyerApplication.getInstance())
                    .load(AppUtils.replaceImageSize(item.getIconImageUrl(), 200.0F, 200.0F, 1))
                    .placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal)
                    .into(viewHolder.iconImage);
        }
        // The background URL is loaded as given, with no resizing, placeholder or error image.
        Picasso.with(BuyerApplication.getInstance())
                .load(item.getBgImageUrl())
                .into(viewHolder.backgroundImage);
    }
}
