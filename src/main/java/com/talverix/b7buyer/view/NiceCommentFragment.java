/*
 * Shows the comment list on the goods detail screen, inside a GoodsDetailInfoActivity whose views
 * it also reaches into. onActivityCreated sets up the CommentPresenter, the adapter and a handler,
 * then binds the list and listens to the activity's BelowScrollView. Comments enter through the
 * adapter: setComments replaces the list and addComments appends to it, and either may start a
 * thread that sums the heights of every row. That thread stores the total in listParams and posts
 * a message. The handler then applies those params to the list and resizes the activity's
 * propertyPager to fit it.
 */
package com.talverix.b7buyer.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.CommentPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.BelowScrollView;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.lang.ref.WeakReference;

/**
 * 商品信息页评论列表fragment
 */
public class NiceCommentFragment extends BaseFragment{
    /**
     * Cast from the host in initData, so the fragment must live in a GoodsDetailInfoActivity or
     * that cast fails.
     */
    public GoodsDetailInfoActivity activity;//商品详情页
    private CommentPresenter loader;//评论加载器
    private CommentAdapter adapter;//适配器
    public ListView commentList;//列表
    /**
     * Written by measureListHeight on the worker thread and applied to the list by CommentHandler.
     */
    public ViewGroup.LayoutParams listParams;
    // 历史评论列表
    private JsonArray comments;
    // 加载更多
    private View loadMoreView;
    // 背景
    private View background;
    // 商品详情信息项
    private ViewPager goodsInfoPager;
    // 49dp 对应的像素高度
    private int tabHeight;
    // 自定义的滚动组件
    private BelowScrollView scrollView;
    // 商品详情信息项高度
    private int listHeight;
    private ImageView backButton, shareButton, homeButton;

    private CommentHandler handler;

    public CommentAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nice_comment, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first: it creates the adapter and fetches the host activity that
        // initViews uses.
        initData();
        initViews();
    }

    @RequiresApi(api = 17)
    public void refresh(int pageIndex, int pageSize) {
        loader.offset = 0;
        loader.loadComments(pageIndex, pageSize);
        commentList.setFocusable(false);
    }

    private void initData() {
        adapter = new CommentAdapter();
        loader = new CommentPresenter(this);
        comments = new JsonArray();
        activity = (GoodsDetailInfoActivity) getActivity();
        tabHeight = new StringUtils().dip2px(BuyerApplication.getContext(), 49.00f);
        handler = new CommentHandler(this);
    }

    private void initViews() {
        // The list and the load-more row come from this fragment's layout; every other view is
        // looked up in the host activity's layout, so those ids must exist there.
        commentList = (ListView) getView().findViewById(R.id.swipe_target);
        loadMoreView = getView().findViewById(R.id.rl_load_more);
        background = activity.findViewById(R.id.fl_bg);
        goodsInfoPager = (ViewPager) activity.findViewById(R.id.vp_goods_info);
        scrollView = (BelowScrollView) activity.findViewById(R.id.sv_view);
        backButton = (ImageView) activity.findViewById(R.id.iv_back);
        shareButton = (ImageView) activity.findViewById(R.id.iv_share);
        homeButton = (ImageView) activity.findViewById(R.id.iv_select);

        commentList.setDivider(null);
        commentList.setAdapter(adapter);
        scrollView.setOnScrollListener(scrollListener);
        // 加载更多
        loadMoreView.setOnClickListener(loadMoreClickListener);
    }

    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @RequiresApi(api = 17)
        @Override
        public void onClick(View view) {
            // Disabled before the reload so that repeated taps are ignored until something enables
            // the view again.
            loadMoreView.setEnabled(false);
            loader.reloadComments();
        }
    };

    private BelowScrollView.ScrollListener scrollListener = new BelowScrollView.ScrollListener() {
        @Override
        public void onScrollToBottom() {

        }

        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            // 滚动距离
            background.setBackgroundResource(R.drawable.normal_white_stroke_gray);
            // Any scroll past the top makes the bar background opaque and switches to the
            // alternate icons. Back at y 0, the background turns transparent and the original
            // icons return.
            background.setAlpha(y > 0 ? 1 : 0);
            backButton.setImageResource(y > 0 ? R.mipmap.btn_normal_back : R.mipmap.icon_goods_back);
            shareButton.setImageResource(y > 0 ? R.mipmap.icon_goods_share_1 : R.mipmap.icon_goods_share);
            homeButton.setImageResource(y > 0 ? R.mipmap.icon_goods_home_1 : R.mipmap.icon_goods_home);
        }

        @Override
        public void onScrollStateChanged(BelowScrollView belowScrollView, int state) {
            // 滚动状态
        }
    };

    private float getListHeight() {
        if (listHeight == 0) {
            listHeight = goodsInfoPager.getMeasuredHeight();
        }
        return listHeight;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String s) {

    }


    /**
     * listview评论适配器
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return StringUtils.isEmpty(comments) ? 0 : comments.length();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given. The text sizes from
            // AppSession are applied once here and carry over on reuse through the ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BuyerApplication.getContext()).inflate(R.layout.item_nice_comment, null);
                holder.attrView = convertView.findViewById(R.id.tv_attr);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_comment_name);
                holder.nameView.setTextSize(AppSession.nameTextSize);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_comment_time);
                holder.timeView.setTextSize(AppSession.smallTextSize);
                holder.specView = (TextView) convertView.findViewById(R.id.tv_spec);
                holder.specView.setTextSize(AppSession.smallTextSize);
                holder.attr1View = (TextView) convertView.findViewById(R.id.tv_attr1);
                holder.attr1View.setTextSize(AppSession.smallTextSize);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
                holder.contentView.setTextSize(AppSession.contentTextSize);
                holder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.rating_bar);
                holder.lineView = convertView.findViewById(R.id.v_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JsonObject comment = comments.getJsonObject(position);
            String timeStr = comment.getString("last_update_time");
            // Keeps the part before the first space; for example, "a b" shows only "a".
            String[] date = timeStr.split(" ");
            if (!StringUtils.isEmpty(date)) {
                timeStr = date[0];
            }
            holder.timeView.setText(timeStr);
            holder.contentView.setText(comment.getString("content"));
            holder.nameView.setText(comment.getString("buyer_name"));
            holder.specView.setText(comment.getString("goods_spec_name"));
            String attr1Str = comment.getString("goods_attr1_name");
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not an
            // attribute is present.
            holder.attrView.setVisibility(StringUtils.isEmpty(attr1Str) ? View.INVISIBLE : View.VISIBLE);
            holder.attr1View.setText(StringUtils.isEmpty(attr1Str) ? "" : attr1Str);
            float score = comments.getJsonObject(position).getFloat("goods_score");
            // The score is divided by ten and rounded half up to whole stars: 45 gives 4.5 and 5
            // stars, while 44 gives 4.4 and 4 stars.
            int star = Math.round(score / 10);
            holder.ratingBar.setStar(star);
            // The last row gets no separator line.
            holder.lineView.setVisibility(position == comments.length() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        public void setComments(JsonArray comments) {
            NiceCommentFragment.this.comments = comments;
            notifyDataSetChanged();
            // A full replacement is measured only while the host is alive and its currentPage is
            // 1; addComments measures without either check.
            if (AppUtils.isActivityAlive((Activity) activity) && activity.currentPage == 1) {
                new Thread(new MeasureRunnable()).start();
            }
        }

        public void addComments(JsonArray newComments) {
            if (!StringUtils.isEmpty(newComments)) {
                // Appends into the existing array one item at a time, so comments must not be null
                // here.
                for (int i = 0; i < newComments.length(); i++) {
                    comments.add(newComments.getJsonObject(i));
                }
                notifyDataSetChanged();
                new Thread(new MeasureRunnable()).start();
            }
        }
    }

    /**
     * 列表项控件
     */
    private class ViewHolder {
        private TextView nameView, timeView, contentView, specView, attr1View;
        private MyRatingBar ratingBar;
        private View lineView, attrView;
    }

    /**
     * 计算item高度
     */
    private void measureListHeight(CommentAdapter adapter, ListView list) {
        if (adapter != null) {
            // Sums the measured height of every row, each built afresh by getView and measured
            // with at most the list's current width and an unbounded height, then adds the
            // dividers. For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 =
            // 304. The result goes only into listParams.height; nothing is laid out until
            // CommentHandler applies it.
            int listViewHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, list);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(commentList.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);
                // 累计item总高度
                listViewHeight += listItem.getMeasuredHeight();
            }
            listParams = list.getLayoutParams();
            // With no rows the divider term is skipped, and the height stays 0.
            if (adapter.getCount() != 0)
                // 补齐分割线总高度（item之间会有n-1个分割线）
                listViewHeight += (list.getDividerHeight() * (adapter.getCount() - 1));
            listParams.height = listViewHeight;
        }
    }

    /**
     * 子线程定义类，计算listview的高度
     */
    private class MeasureRunnable implements Runnable {
        @Override
        public void run() {
            // Runs off the main thread; the empty message tells CommentHandler that listParams is
            // ready.
            measureListHeight(adapter, commentList);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Static and holding the fragment only through a WeakReference, so a queued message does not
     * keep the fragment reachable. It is created in initData during onActivityCreated, so its
     * messages are handled on the thread that creates it.
     */
    private static class CommentHandler extends Handler {
        WeakReference<NiceCommentFragment> fragmentRef;

        private CommentHandler(NiceCommentFragment fragment) {
            this.fragmentRef = new WeakReference<NiceCommentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final NiceCommentFragment fragment = fragmentRef.get();
            // Stops if the fragment has already been collected.
            if (StringUtils.isEmpty(fragment)) {
                return;
            }
            fragment.commentList.setLayoutParams(fragment.listParams);
            // The list params are applied even when the activity is gone; only the pager resize
            // needs the activity to be alive.
            if (!AppUtils.isActivityAlive((Activity) fragment.activity)) {
                return;
            }
            // The pager is sized to 44dp, as converted by dip2px, plus the list height. If 44dp
            // converts to 132 px and the list is 304 px, the pager gets 436 px at full width.
            int tabHeight = new StringUtils().dip2px(BuyerApplication.getContext(), 44.00f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    tabHeight + fragment.listParams.height);
            fragment.activity.propertyPager.setLayoutParams(layoutParams);
        }
    }

}
