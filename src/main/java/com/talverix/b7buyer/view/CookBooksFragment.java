/*
 * Lists the recipes of one category inside a tab of CookBooksActivity. The activity sets
 * categoryId right after constructing the fragment. onActivityCreated then builds the list and
 * adapter, wires the RecyclerView to the inherited swipe layout and creates
 * CookBooksFragmentPresenter. The presenter can read the id through getCategoryId and fills the
 * list through the adapter's setItems and addItems. Each row shows a cover, name, description,
 * star rating and one tag per main material, then is handed to the presenter's onBindItem.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.CookBooksFragmentPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.SingleLineLinearLayout;
import com.talverix.b7buyer.view.ui.TopRoundImage;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CookBooksFragment extends BaseFragment {
    /** ==============================Adapter============================== **/
    private String categoryName;
    /**
     * Public so code outside the fragment can read it; setItems replaces it and addItems appends
     * to it.
     */
    public List<CookbookDetail> cookBooks;
    private CookBooksAdapter adapter;

    /**
     * Set through setCategoryId by the pager adapter before the fragment is attached, so it is
     * already in place when onActivityCreated creates the presenter.
     */
    public int categoryId;
    public RefreshRecyclerView recyclerView;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public CookBooksAdapter getAdapter() {
        return adapter;
    }

    /**
     * Runs after initData so the RecyclerView receives a non-null adapter.
     */
    private void bindViews() {
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    private void initData() {
        cookBooks = new ArrayList<>();
        adapter = new CookBooksAdapter();
    }

    private void initPresenter() {

        new CookBooksFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cook_books, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs first so bindViews has an adapter to attach, and the presenter is made
        // last so that views and adapter are ready when it starts.
        initData();
        bindViews();
        initPresenter();
    }

    @Override
    public void onNullViewClick(String string) {

    }

    public class CookBooksAdapter extends RecyclerView.Adapter<CookBooksViewHolder> {

        @Override
        public CookBooksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CookBooksViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A list that StringUtils.isEmpty reports as empty gives zero rows.
            return StringUtils.isEmpty(cookBooks) ? 0 : cookBooks.size();
        }

        public CookBooksViewHolder inflateHolder(ViewGroup parent, int viewType){
            // Inflating against the parent without attaching keeps the row's XML layout
            // attributes; RecyclerView adds the row itself later.
            View holderView = LayoutInflater.from(BuyerApplication.getAppContext()).inflate(R.layout.item_tab_fragment, parent, false);
            CookBooksViewHolder viewHolder = new CookBooksViewHolder(holderView);
            return viewHolder;
        }

        public void bindItem(CookBooksViewHolder holder, int position){
            bindCookBookItem(holder, position);
        }

        public void setItems(List<CookbookDetail> books){
            // Keeps the caller's list rather than a copy, so later addItems calls append to it.
            cookBooks = books;
            recyclerView.refreshData();
        }

        public void addItems(List<CookbookDetail> books){
            // A null or empty page marks the end of the data and turns load-more off instead of
            // refreshing.
            if (books != null && books.size() != 0) {
                cookBooks.addAll(books);
                recyclerView.refreshData();
            } else {
                recyclerView.setNoMoreData();
            }
        }
    }

    private void bindCookBookItem(CookBooksViewHolder holder, int position) {
        // Positions outside the current list are ignored, and the recycled row keeps its old
        // content.
        if (position >= 0 && position <= cookBooks.size() - 1) {
            CookbookDetail item = cookBooks.get(position);
            Picasso.with(getActivity())
                    .load(AppUtils.replaceImageSize(item.getCookbookImageUrl(), 519, 293, 1))
                    .placeholder(R.mipmap.pic_detail_cookbook)
                    .error(R.mipmap.pic_detail_cookbook)
                    .into(holder.coverView);
            holder.nameView.setText(item.getCookbookName());
            holder.descView.setText(item.getCookbookContent());

            // The count is in tenths of a star, rounded half up: 45 shows 5 stars and 44 shows 4.
            float starCount = item.getStartCount()/10.0f;
            holder.ratingBar.setStar(Math.round(starCount));//四舍五入

            List<CookbookDetail> mainMaterials = item.getMainMaterials();
            // Recycled rows still hold the previous item's tags, so they are cleared before new
            // tags are added.
            holder.childContainer.removeAllViews();
            // Every main material gets a tag here; no widths are measured or compared before
            // adding.
            for (int i = 0; i < mainMaterials.size(); i++) {
                CookbookDetail cookbookDetail = mainMaterials.get(i);
                TextView childView = new TextView(getActivity());
                Goods goods = cookbookDetail.getGoods();
                childView.setBackgroundResource(R.drawable.normal_stroke_orange3_corners3);
                childView.setTextColor(getResources().getColor(R.color.color_assist));
                childView.setText(goods.getName());
                childView.setTextSize(AppSession.DESC_TEXT_SIZE);
                childView.setPadding(10, 10, 10, 10);
                LinearLayout.LayoutParams paramsDel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 15 dp left margin spaces the tags apart, including the first tag from the
                // container's edge.
                paramsDel.leftMargin = AppSession.dpToPx(15);
                holder.childContainer.addView(childView, paramsDel);
            }

            //回调
            presenter.onBindItem(item, holder);
        }
    }

    public class CookBooksViewHolder extends SimpleViewHolder {
        TopRoundImage coverView;
        TextView nameView, descView;
        MyRatingBar ratingBar;
        SingleLineLinearLayout childContainer;
        private CookBooksViewHolder(View view) {
            super(view);
            coverView = (TopRoundImage) view.findViewById(R.id.iv_cooking_icon);
            nameView = (TextView) view.findViewById(R.id.tv_cooking_name);
            ratingBar = (MyRatingBar) view.findViewById(R.id.rtb_cooking__rating);
            descView = (TextView) view.findViewById(R.id.tv_cooking_desc);
            childContainer = (SingleLineLinearLayout) view.findViewById(R.id.ll_child_container);
        }
    }

    public void showEmptyView(List cookbooks){
        // nullViewContainer comes from the base class; it is shown for a null or empty list and
        // hidden otherwise.
        nullViewContainer.setVisibility((cookbooks != null && cookbooks.size() != 0) ? View.GONE : View.VISIBLE);
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
