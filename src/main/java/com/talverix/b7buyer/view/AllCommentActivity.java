/*
 * Shows every comment for one cookbook in a RefreshRecyclerView that can load more pages. onCreate
 * sets the layout, computes pixel sizes, wires the list to a CommentAdapter and then creates a
 * CommentListPresenter with this activity. The presenter side drives the data through the public
 * getters: setComments replaces the list, addComments appends a page or marks the end, and
 * updateEmptyView toggles the inherited empty view. For each row, the adapter fills the user,
 * date, text, star rating, first reply, image strip and brand tags. It then hands the row to
 * presenter.onBindItem for any further setup.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.presenter.CommentListPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.RoundImageView;
import com.talverix.b7buyer.view.ui.SingleLineLinearLayout;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@Route(path = "/app/allcomment")
public class AllCommentActivity extends BaseActivity {

    /*
     * 基础数据
     */
    @Autowired
    public int cookbookId;

    /**
     * Created in initData before initView attaches it, so the RecyclerView never sees a null
     * adapter.
     */
    private CommentAdapter adapter;

    private RefreshRecyclerView recyclerView;

    /*
     * 调整相关
     */
    private int commentMargin;
    private int paddingVertical;
    private int paddingHorizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so anything the base class does in
        // onCreate already finds these views.
        setContentView(R.layout.activity_all_comment);
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initPresenter();
    }

    @Override
    public void showError(String error) {

    }

    private void initData() {
        adapter = new CommentAdapter();
        // Pixel sizes are converted once here instead of on every bind; onBindViewHolder reuses
        // them for brand tag margin and padding.
        commentMargin = new StringUtils().dpToPx(BuyerApplication.getContext(), 10.0F);
        paddingVertical = new StringUtils().dpToPx(BuyerApplication.getContext(), 4.0F);
        paddingHorizontal = new StringUtils().dpToPx(BuyerApplication.getContext(), 6.0F);
        pageName = "recipe_comment_list";
    }

    private void initView() {
        recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_all_comment);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initPresenter() {
        // The presenter is built with this activity but not stored in this class; it reaches the
        // list through getRecyclerView and getAdapter.
        new CommentListPresenter(this);
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public void updateEmptyView(List<CommentItem> itemList){
        // A null list and an empty list both show the inherited nullView; any item hides it.
        nullView.setVisibility(itemList == null||itemList.isEmpty()?View.VISIBLE:View.GONE);
    }

    /**
     * Keeps a reference to the comment list. setComments replaces it and addComments extends it,
     * and both ask the RefreshRecyclerView to refresh instead of calling notify methods directly.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        private List<CommentItem> comments;
        private ItemClickListener itemClickListener;

        public List<CommentItem> getComments() {
            return comments;
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BuyerApplication.getContext(), R.layout.cook_book_user_comment_content_item, null);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {

            // Skips positions outside the list. comments is non-null here because getItemCount
            // reports 0 rows until setComments supplies a list.
            if (position < 0 || position > comments.size() - 1) return;

            CommentItem comment = comments.get(position);
            String userName = comment.getBuyerName();
            List<CommentItem> replyComments = comment.getReplyComments();
            List<String> brands = comment.getBrands();
            CommentItem replyComment = null;
            if (replyComments != null && !replyComments.isEmpty()) {
                // Only the first reply is shown, even when there are several.
                replyComment = replyComments.get(0);
            }

            String commentContent = comment.getContent();
            float rating = comment.getScore();
            String time = comment.getPushTime();
            String userIcon = comment.getUserIcon();
            JsonArray images = comment.getImages();

            holder.dateView.setText(time);
            holder.userNameView.setText(userName);
            holder.contentView.setText(commentContent);
            holder.contentView.setVisibility(commentContent == null || commentContent.isEmpty() ? View.GONE : View.VISIBLE);
            // Scores are scaled down by 10 and rounded to whole stars. For example, 45 gives 4.5,
            // which rounds to 5, and 44 gives 4.4, which rounds to 4.
            holder.ratingBar.setStar(Math.round(rating / 10f));
            holder.replyNameView.setText(replyComment == null ? "" : replyComment.getBuyerName());
            holder.replyContentView.setText(replyComment == null ? "" : replyComment.getContent());
            holder.conversationView.setVisibility(replyComment == null ? View.GONE : View.VISIBLE);
            // Only the last row hides its divider, and INVISIBLE keeps its space. With 3 comments
            // that is position 2.
            holder.dividerLine.setVisibility(position==comments.size()-1?View.INVISIBLE:View.VISIBLE);
            Picasso.with(AllCommentActivity.this).load(userIcon).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.userIconView);

            // Rows are recycled, so image and brand views from an earlier binding are removed
            // before new ones are added. images must be non-null, since its size is read directly.
            holder.itemContainer.removeAllViews();
            holder.itemContainer.setVisibility(images.size() == 0 ? View.GONE : View.VISIBLE);
            for (int i = 0; i < images.size(); i++) {
                RoundImageView roundImageView = new RoundImageView(BuyerApplication.getContext());
                roundImageView.setTotalCount(4);
                roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first image sits flush left and each later one gets a 5dp left gap.
                if (i != 0) {
                    params.leftMargin = new StringUtils().dpToPx(BuyerApplication.getContext(), 5.0F);
                }

                holder.itemContainer.addView(roundImageView, params);

                // Image paths go through AppUtils.prefixBaseUrl before loading, while the user
                // icon URL above is loaded as given.
                Picasso.with(AllCommentActivity.this).load(AppUtils.prefixBaseUrl(images.getString(i))).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(roundImageView);
            }

            holder.brandContainer.removeAllViews();
            // brands must be non-null. Each brand becomes an orange tag with the 6dp/4dp padding
            // and 10dp left margin from initData.
            for (String brand : brands) {
                TextView view = new TextView(BuyerApplication.getContext());
                view.setBackgroundResource(R.drawable.normal_white_stroke_red1_corners2);
                view.setTextColor(0xffff6619);
                view.setText(brand);
                view.setTextSize(AppSession.TEXT_SIZE);
                view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = commentMargin;
                holder.brandContainer.addView(view, params);
            }

            // The position is read when the click happens, not captured at bind time, so it
            // matches the row's current index. It can be NO_POSITION (-1) while the row is being
            // removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            // Runs after all default binding, so anything the presenter sets on the holder
            // overrides the values above.
            presenter.onBindItem(comment, holder);
        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }

        public void setComments(List<CommentItem> comments) {
            this.comments = comments;
            // Keeps the caller's list instead of copying it, so later addComments calls append
            // into that same list.
            recyclerView.refreshData();
        }

        public void addComments(List<CommentItem> comments) {
            // A null or empty page means no more data: loading more is switched off and the list
            // stays as it is. Appending needs setComments to have stored a list that accepts
            // addAll.
            if (comments == null || comments.size() == 0) {
                recyclerView.setNoMoreData();
                return;
            }
            this.comments.addAll(comments);
            recyclerView.refreshData();
        }
    }

    /**
     * Looks up each view of a comment row once, when the row is inflated.
     */
    public class CommentViewHolder extends SimpleViewHolder {

        private TextView userNameView;
        private TextView contentView;
        private TextView replyNameView;
        private TextView replyContentView;
        private View conversationView;
        private TextView dateView;
        private SingleLineLinearLayout brandContainer;
        private MyRatingBar ratingBar;
        private CircleImageView userIconView;
        public LinearLayout itemContainer;
        public View replyButton;
        private View dividerLine;

        /**
         * Private, but CommentAdapter can call it because both classes are nested in the same
         * outer class.
         */
        private CommentViewHolder(View itemView) {
            super(itemView);


            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
            replyNameView = (TextView) itemView.findViewById(R.id.tv_reply_name);
            replyContentView = (TextView) itemView.findViewById(R.id.tv_reply_content);
            conversationView = itemView.findViewById(R.id.rl_conversation);
            dateView = (TextView) itemView.findViewById(R.id.tv_comment_date);
            brandContainer = (SingleLineLinearLayout) itemView.findViewById(R.id.brand_container);
            replyButton = itemView.findViewById(R.id.btn_reply);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.rating_bar);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            dateView = (TextView) itemView.findViewById(R.id.tv_comment_date);
            userIconView = (CircleImageView) itemView.findViewById(R.id.iv_user_icon);
            dividerLine = itemView.findViewById(R.id.all_comment_line);
        }
    }
}
