/*
 * Lists recommended recipes for one product, whose id is held in goodsSpuId and defaults to 0.
 * onCreate sets up the list, adapter and header, then CookBookRecommendPresenter takes over
 * loading. The presenter fills the list through the adapter's setItems for a fresh page and
 * addItems for further pages. Each bound row is also passed to the presenter's onBindItem.
 * updateEmptyView switches the empty-state view on or off from the list the caller passes.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.presenter.CookBookRecommendPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this router path; the matching injector class reads goodsSpuId from the
 * "mGoodsSpuID" int extra, and the field stays 0 when the extra is absent.
 */
@Route(path = "/app/cookbookRecommend")
public class CookBookRecommendActivity extends BaseActivity{
    /** ==============================Router============================== **/
    @Autowired
    public int goodsSpuId = 0;//商品Id

    /** ==============================Adapter============================== **/
    private List<CookbookDetail> recipes;
    private RecommendAdapter adapter;

    public TextView moreView;
    public RefreshRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_integrel);
        super.onCreate(savedInstanceState);

        // Order matters: initData creates adapter before initViews attaches it, and the presenter
        // comes last.
        initData();

        initViews();

        createPresenter();
    }

    private void initData() {
        recipes = new ArrayList<>();
        adapter = new RecommendAdapter();
        pageName = "recipe_recommend";
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText(getText(R.string.recipe_recommend));

        moreView = (TextView) findViewById(R.id.tv_more);
        moreView.setVisibility(View.VISIBLE);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    private void createPresenter() {
        new CookBookRecommendPresenter(this);
    }

    @Override
    public void showError(String info) {

    }

    public void updateEmptyView(List recipes){
        // nullView comes from the base class; it is shown for a null or empty list and hidden
        // otherwise.
        nullView.setVisibility((recipes != null && recipes.size() != 0) ? View.GONE : View.VISIBLE);
    }

    public class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A list that StringUtils.isEmpty reports as empty gives zero rows.
            return StringUtils.isEmpty(recipes) ? 0 : recipes.size();
        }

        public RecommendViewHolder inflateHolder(ViewGroup parent, int viewType){
            // Inflated with no parent, so the row's root layout attributes from XML are not
            // applied.
            View holderView = View.inflate(BuyerApplication.getInstance(), R.layout.item_recipe_recommend, null);
            RecommendViewHolder viewHolder = new RecommendViewHolder(holderView);
            return viewHolder;
        }

        public void bindItem(RecommendViewHolder holder, int position){
            // Positions outside the current list are skipped, and the recycled row keeps its old
            // content.
            if (position >= 0 && position <= recipes.size() - 1) {
                CookbookDetail item = recipes.get(position);
                holder.nameView.setText(item.getCookbookName());
                holder.specView.setText(item.getCookbookContent());
                // The browse and like labels are each a model value followed by a string resource
                // suffix.
                holder.browseView.setText(item.getIngredients() + getString(R.string.browse_amount));
                holder.likeView.setText(item.getSummary() + getString(R.string.like_amount));

                Picasso.with(BuyerApplication.getAppContext())
                        .load(AppUtils.replaceImageSize(item.getCookbookImageUrl(), 200, 200, 1))
                        .placeholder(R.mipmap.pic_product_detail_normal)
                        .error(R.mipmap.pic_product_detail_normal)
                        .into(holder.iconView);

                //回调
                presenter.onBindItem(item, holder);
            }
        }

        public void setItems(List<CookbookDetail> recipes){
            // Qualified with the activity name because the parameter shadows the field; the
            // caller's list is kept as is, so addItems appends to that same list.
            CookBookRecommendActivity.this.recipes = recipes;
            recyclerView.refreshData();
        }

        public void addItems(List<CookbookDetail> recipes){
            // A null or empty page means there is nothing more to load, so load-more is turned off
            // instead of refreshing.
            if (recipes != null && recipes.size() != 0) {
                CookBookRecommendActivity.this.recipes.addAll(recipes);
                recyclerView.refreshData();
            } else {
                recyclerView.setNoMoreData();
            }
        }
    }

    public class RecommendViewHolder extends SimpleViewHolder {
        XCRoundRectImageView iconView;
        TextView nameView,specView,browseView,likeView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            iconView = (XCRoundRectImageView) itemView.findViewById(R.id.xrv_recipe_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_recipe_name);
            specView = (TextView) itemView.findViewById(R.id.tv_recipe_spec);
            likeView = (TextView) itemView.findViewById(R.id.tv_like_number);
            browseView = (TextView) itemView.findViewById(R.id.tv_browse_number);
        }
    }

    public RecommendAdapter getAdapter() {
        return adapter;
    }
}
