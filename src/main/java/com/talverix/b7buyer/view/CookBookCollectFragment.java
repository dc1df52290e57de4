/*
 * Shows a scrollable list of collected recipes inside a host activity and lets a presenter drive
 * it. onActivityCreated builds the list and adapter, wires the RecyclerView to the swipe layout,
 * then creates CookBookCollectPresenter with this fragment. The presenter feeds pages through the
 * adapter's setItems and addItems, and is called back for each bound row. The count label lives in
 * the host activity's layout and is updated through setCollectAmount and decreaseCollectCount.
 * Deletion confirmation goes through showDeleteDialog and dismissDeleteDialog.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.CookBookCollectPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CookBookCollectFragment extends BaseFragment {

    private CollectAdapter adapter;
    /**
     * Replaced as a whole by setItems and appended to by addItems; the adapter reads it on every
     * bind.
     */
    private List<CookbookDetail> cookBooks;
    /**
     * Must be set before decreaseCollectCount runs, because a null value throws when it is unboxed for the
     * decrement.
     */
    public Integer collectCount;
    public RefreshRecyclerView recyclerView;
    private TextView amountView;
    private ConfirmDialog deleteDialog;

    /**
     * Must run after initData, because it hands adapter to the RecyclerView. swipeLayout is an
     * inherited field that is set here and then linked to the list.
     */
    private void bindViews() {
        // The count label sits in the host activity's layout, not this fragment's, and getActivity
        // is only usable while the fragment is added; otherwise amountView stays null and both
        // count setters do nothing.
        if (isAdded()){
            amountView = (TextView) getActivity().findViewById(R.id.tv_recipe_collect);
        }
        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) getView().findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    private void initData() {
        adapter = new CollectAdapter();
        cookBooks = new ArrayList<>();
    }

    private void initPresenter() {
        new CookBookCollectPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs first so the adapter exists for bindViews, and the presenter is made last
        // so that views and adapter are ready when it starts.
        initData();
        bindViews();
        initPresenter();
    }

    @Override
    public void onNullViewClick(String string) {

    }

    public void finishHostActivity(){
        getActivity().finish();
    }

    public class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A list that StringUtils.isEmpty reports as empty gives zero rows.
            return StringUtils.isEmpty(cookBooks) ? 0 : cookBooks.size();
        }

        public CollectViewHolder inflateHolder(ViewGroup parent, int viewType){
            View holderView = View.inflate(BuyerApplication.getAppContext(), R.layout.item_recipe_collect, null);
            CollectViewHolder viewHolder = new CollectViewHolder(holderView);
            return viewHolder;
        }

        public void bindItem(CollectViewHolder holder, int position){
            // Positions outside the current list are ignored, and the recycled row keeps whatever
            // it showed before.
            if (position >= 0 && position <= cookBooks.size() - 1) {
                CookbookDetail item = cookBooks.get(position);
                holder.nameView.setText(item.getCookbookName());
                holder.specView.setText(item.getCookbookContent());
                // The stored count is in tenths of a star and Math.round rounds half up: a count
                // of 45 becomes 4.5 and shows 5 stars, while 44 becomes 4.4 and shows 4.
                float starCount = item.getStartCount()/10.0f;
                holder.ratingBar.setStar(Math.round(starCount));//四舍五入

                Picasso.with(getActivity())
                        .load(AppUtils.replaceImageSize(item.getCookbookImageUrl(), 200, 200, 1))
                        .placeholder(R.mipmap.pic_product_detail_normal)
                        .error(R.mipmap.pic_product_detail_normal)
                        .into(holder.iconView);

                List<CookbookDetail> mainMaterials = item.getMainMaterials();
                // Rows are recycled, so tags left from an earlier item must be cleared before this
                // item's tags are added.
                holder.childContainer.removeAllViews();

                // Running width in pixels of the tags checked so far, with each tag's margin
                // included.
                int lastRight = 0;
                for (int i = 0; i < mainMaterials.size(); i++) {
                    Goods goods = mainMaterials.get(i).getGoods();
                    TextView childView = new TextView(getActivity());
                    childView.setText(goods.getName());
                    childView.setBackgroundResource(R.drawable.normal_stroke_orange3_corners3);
                    childView.setPadding(10, 10, 10, 10);
                    childView.setGravity(Gravity.CENTER);
                    childView.setTextColor(getResources().getColor(R.color.color_assist));
                    childView.setTextSize(AppSession.SPEC_TEXT_SIZE);

                    // Measuring with no constraints gives the tag's natural width before it is
                    // attached. Without this, getMeasuredWidth would read 0 and every tag would
                    // pass the check below.
                    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    LinearLayout.LayoutParams paramsDel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsDel.setMargins(AppSession.dpToPx(15), 0, 0, 0);

                    childView.setLayoutParams(paramsDel);

                    // only add the tag while it still fits into the row
                    lastRight += childView.getMeasuredWidth();
                    lastRight += AppSession.dpToPx(15);
                    // The total only grows, so once one tag overflows, every later tag is skipped
                    // too. For example, take a limit of 717 px and tags 200 px wide plus a 45 px
                    // margin: the totals 245, 490 and 735 keep the first two tags.
                    if (lastRight <= (AppSession.getScreenWidth() - AppSession.dpToPx(121))) {
                        holder.childContainer.addView(childView);
                    }
                }

                //回调
                presenter.onBindItem(item, holder);
            }
        }

        public void setItems(List<CookbookDetail> recipes){
            // Keeps the caller's list itself rather than a copy, so later addItems calls append to
            // that same list.
            cookBooks = recipes;
            recyclerView.refreshData();
        }

        public void addItems(List<CookbookDetail> recipes){
            // A null or empty page marks the end of the data, so load-more is turned off instead
            // of refreshing the list.
            if (recipes != null && recipes.size() != 0) {
                cookBooks.addAll(recipes);
                recyclerView.refreshData();
            } else {
                recyclerView.setNoMoreData();
            }
        }
    }

    public class CollectViewHolder extends SimpleViewHolder {
        XCRoundRectImageView iconView;
        public ImageView deleteView;
        TextView nameView,specView;
        MyRatingBar ratingBar;
        LinearLayout childContainer;

        public CollectViewHolder(View itemView) {
            super(itemView);
            iconView = (XCRoundRectImageView) itemView.findViewById(R.id.xrv_recipe_icon);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            nameView = (TextView) itemView.findViewById(R.id.tv_recipe_name);
            specView = (TextView) itemView.findViewById(R.id.tv_recipe_spec);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.rtb_count);
            childContainer = (LinearLayout) itemView.findViewById(R.id.ll_child_container);
        }
    }

    public CollectAdapter getAdapter() {
        return adapter;
    }

    public List<CookbookDetail> getCookBooks() {
        return cookBooks;
    }

    public void decreaseCollectCount() {
        // The decrement sits inside the format call, so when amountView is null the stored count
        // is not lowered either. Starting from 5, the label shows 4 and collectCount becomes 4.
        if (amountView != null)
            amountView.setText(String.format(getString(R.string.recipe_collect_amount), collectCount -= 1));
    }

    /**
     * Shows the given amount without storing it in collectCount; anything that later relies on
     * decreaseCollectCount has to set collectCount separately.
     */
    public void setCollectAmount(Integer amount) {
        if (amountView != null)
            amountView.setText(String.format(getString(R.string.recipe_collect_amount), amount));
    }

    public void showDeleteDialog(ConfirmDialog.PositiveListener dialogListener){
        // A new dialog is made on each call, and only the latest is kept for dismissDeleteDialog to
        // dismiss.
        deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog.setMessage(getString(R.string.main_sure_delete_collect));
        deleteDialog.setPositiveButton(getString(R.string.main_enter),dialogListener);
        // Cancel only closes the dialog; what the confirm button does is left entirely to the
        // caller's listener.
        deleteDialog.setNegativeButton(getString(R.string.main_cancel),new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissDeleteDialog();
            }
        });
        deleteDialog.show();
    }

    public void dismissDeleteDialog() {
        if (deleteDialog != null){
            deleteDialog.dismiss();
        }
    }

    public void showEmptyView(List list){
        // nullViewContainer comes from the base class; it is shown for a null or empty list and
        // hidden otherwise.
        nullViewContainer.setVisibility((list != null && list.size() != 0) ? View.GONE : View.VISIBLE);
    }
}
