/*
 * Shows one comment and its replies in a vertical list, with a comment box capped at 200
 * characters. onCreate computes pixel sizes and creates the adapter, then binds the views and
 * builds the presenter. The presenter is given this activity, and its public methods are the hooks
 * for outside code: setItems and updateItems fill the list, and the others drive the keyboard, the
 * send-button color, the delete confirmation and the reply popup. Each CommentItem's tag picks its
 * row: 1 is the full comment with rating, photos and brand tags, 2 is a two-color reply line, and
 * any other value is a blank spacer. Each bound row is handed to presenter.onBindItem, and row
 * clicks go to the adapter's ItemClickListener.
 */
package com.talverix.b7buyer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.presenter.CookCommentDetailPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AutoNextLineLinearLayout;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.DeletePopup;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RoundImageView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 菜谱评论详情信息
 */
@Route(path = "/app/CommentDetailInfo")
public class CookCommentDetailInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView titleView;
    private InputMethodManager inputMethodManager;
    /**
     * 菜谱评论id
     */
    @Autowired
    public int commentId;
    /**
     * These pixel sizes are computed once in initData and reused on every row bind: the tag fields
     * pad the brand labels, and the top/bottom fields pad the first and last reply rows.
     */
    private int tagPaddingLeft;
    private int tagPaddingHorizontal;
    private int tagPaddingVertical;
    private int topPaddingFirst;
    private int topPaddingRest;
    private int bottomPaddingLast;
    /**
     * Height of the blank spacer row built in onCreateViewHolder for tags other than 1 and 2.
     */
    private int imageRowHeight;
    /**
     * Filled from the "isPop" intent extra by the generated injector; when true, initInput opens
     * the keyboard as soon as the page is built.
     */
    @Autowired
    public boolean isPop;
    /**
     * Left and right padding of every reply row, from the 20dp value in initData.
     */
    private int horizontalPadding;
    private CommentAdapter adapter;
    public EditText commentInput;
    public View sendButton;
    /**
     * Holds the dialog last opened by showDeleteDialog so that dismissConfirmDialog can close it;
     * it stays null until the first call.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters: initData must run before bindViews. bindViews attaches the adapter
        // that initData creates, and initInput may call showKeyboard, which uses the input method
        // manager set there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail_info);
        initData();
        bindViews();
        initPresenter();
    }

    private void initData() {
        adapter = new CommentAdapter();
        inputMethodManager = (InputMethodManager) BuyerApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each size goes through StringUtils.dip2px with the application context, so these values
        // only need computing once rather than per bind.
        tagPaddingLeft = new StringUtils().dip2px(BuyerApplication.getInstance(), 10.0F);
        horizontalPadding = new StringUtils().dip2px(BuyerApplication.getInstance(), 20.0F);
        tagPaddingVertical = new StringUtils().dip2px(BuyerApplication.getInstance(), 4.0F);
        tagPaddingHorizontal = new StringUtils().dip2px(BuyerApplication.getInstance(), 6.0F);
        topPaddingFirst = new StringUtils().dip2px(BuyerApplication.getInstance(), 15.0F);
        topPaddingRest = new StringUtils().dip2px(BuyerApplication.getInstance(), 3.0F);
        bottomPaddingLast = new StringUtils().dip2px(BuyerApplication.getInstance(), 11.0F);
        imageRowHeight = new StringUtils().dip2px(BuyerApplication.getInstance(), 78.0F);
        pageName = "recipe_comment_detail";
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_comment_detail);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendButton = findViewById(R.id.btn_send);
        // Vertical and not reversed, so rows run top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The title size comes from the session-wide setting rather than the layout.
        titleView.setTextSize(AppSession.titleTextSize);
        initInput();
    }

    private void initInput() {
        commentInput = (EditText) findViewById(R.id.et_comment);
        EmojiFilter emojiFilter = new EmojiFilter();
        // The emoji filter runs first, then the length filter, which cuts typed or pasted text to
        // at most 200 characters.
        commentInput.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(200)});
        if (isPop) {
            showKeyboard();
        }
    }

    private void initPresenter() {
        // The presenter gets this activity in its constructor; no reference to it is kept in this
        // class.
        new CookCommentDetailPresenter(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void showError(String msg) {

    }

    public void setSendButtonEmpty(boolean isEmpty) {
        // Gray background when the box is empty, red otherwise.
        sendButton.setBackgroundResource(isEmpty ? R.drawable.normal_gray2_corners2 : R.drawable.normal_red1_corners2);
    }

    public void showKeyboard() {
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up can hide it; focus then moves to the comment box.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentInput.requestFocus();
    }

    public void hideKeyboard() {
        // Focus is cleared first, then the keyboard is hidden using the comment box's window
        // token.
        commentInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public void setCommentText(String text) {
        commentInput.setText(text);
    }

    public void showDeleteDialog(ConfirmDialog.PositiveListener listener) {
        // A new dialog is built on every call and replaces the stored one; the positive button
        // runs the caller's listener, and cancel only dismisses.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(R.string.delete_cookbook_comment));
        confirmDialog.setPositiveButton(getString(R.string.main_enter), listener);
        confirmDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissConfirmDialog();
            }
        });
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        // Call only after showDeleteDialog has run, since that is where confirmDialog is set.
        confirmDialog.dismiss();
    }

    public void finishPage() {
        finish();
    }

    public void showReplyMenu(DeletePopup.OnDeleteListener listener) {
        // A new popup is built each time, anchored at the title view, and reports the delete
        // action to the caller's listener.
        DeletePopup popup = new DeletePopup(this);
        popup.setOnDeleteListener(listener);
        popup.showAt(titleView);
    }

    /**
     * 更新标题
     */
    private void updateTitle(List<CommentItem> items) {
        // The title is the buyer name of the first item, or an empty string for a null or empty
        // list.
        String name = items != null && !items.isEmpty() ? items.get(0).getBuyerName() : "";
        titleView.setText(name);
    }

    /**
     * 菜谱评论信息 适配器
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        /**
         * Rows in display order; null until first set, which getItemCount reports as zero rows.
         */
        private List<CommentItem> items;
        private ItemClickListener itemClickListener;

        public List<CommentItem> getItems() {
            return items;
        }

        public int getCommentId() {
            // Returns the cookbook id of the first row, or 0 when there are no rows.
            int id = 0;
            if (items != null && !items.isEmpty()) {
                CommentItem item = items.get(0);
                id = item.getCookbookId();
            }
            return id;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            // The view type comes from the item's tag: 1 inflates the comment layout, 2 inflates
            // the reply layout, and any other value gets a plain view imageRowHeight tall with a
            // colored background.
            if (1 == i) {
                view = View.inflate(BuyerApplication.getInstance(), R.layout.comment_detail_info_item, null);
            } else if (2 == i) {
                view = View.inflate(BuyerApplication.getInstance(), R.layout.comment_detail_reply_item, null);
            } else {
                view = new View(BuyerApplication.getInstance());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageRowHeight));
                view.setBackgroundResource(R.color.color_active4);
            }
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CommentViewHolder holder, int i) {
            // Guards the index so that only positions inside the current list are bound.
            if (i >= 0 && i <= items.size() - 1) {
                CommentItem item = items.get(i);
                if (getItemViewType(i) == 1) {
                    String userName = item.getBuyerName();
                    String commentContent = item.getContent();
                    String userIcon = item.getUserIcon();
                    String commentDate = item.getPushTime();
                    float score = item.getScore();
                    JsonArray imageUrls = item.getImages();
                    List<String> brands = item.getBrands();
                    holder.userName.setText(userName);
                    holder.contentView.setText(commentContent);
                    // The delete button shows only when the logged-in user's id equals the
                    // comment's buyer id.
                    holder.deleteButton.setVisibility(AppSession.getUserIid() == item.getBuyerId() ?
                            View.VISIBLE : View.GONE);
                    // The content line is hidden for null or empty text, so it takes no space.
                    holder.contentView.setVisibility(null != commentContent &&
                            !commentContent.isEmpty() ? View.VISIBLE : View.GONE);
                    // The score is divided by 10 and rounded to whole stars; for example, 45 gives
                    // 4.5, which rounds to 5, and 44 gives 4.4, which rounds to 4.
                    holder.ratingBar.setStar(Math.round(score / 10.0f));
                    holder.dateView.setText(commentDate);
                    Picasso.with(CookCommentDetailInfoActivity.this).load(userIcon)
                            .placeholder(R.mipmap.pic_product_detail_normal)
                            .error(R.mipmap.pic_product_detail_normal)
                            .into(holder.userIcon);
                    // Holders are reused across rows, so the photo container is emptied before
                    // refilling; without this, earlier photos would pile up.
                    holder.container.removeAllViews();
                    // With no images, the container is hidden entirely.
                    holder.container.setVisibility(imageUrls.length() == 0 ? View.GONE : View.VISIBLE);
                    for (int j = 0; j < imageUrls.length(); j++) {
                        RoundImageView imageView = new RoundImageView(BuyerApplication.getInstance());
                        imageView.setTotalCount(4);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Every photo after the first gets a 5dp left gap.
                        if (j != 0) {
                            imageViewLP.leftMargin = new StringUtils().dip2px(BuyerApplication.getInstance(), 5.0F);
                        }
                        holder.container.addView(imageView, imageViewLP);
                        // Each stored path goes through AppUtils.prefixBaseUrl before Picasso
                        // loads it.
                        String showImage = AppUtils.prefixBaseUrl(imageUrls.getString(j));
                        Picasso.with(CookCommentDetailInfoActivity.this).load(showImage)
                                .placeholder(R.mipmap.pic_product_detail_normal)
                                .error(R.mipmap.pic_product_detail_normal)
                                .into(imageView);
                    }
                    // Emptied for the same reuse reason as the photo container.
                    holder.brandContainer.removeAllViews();
                    for (int z = 0; z < brands.size(); z++) {
                        TextView brand = new TextView(BuyerApplication.getInstance());
                        brand.setBackgroundResource(R.drawable.normal_white_stroke_red1_corners2);
                        brand.setTextColor(0xFFFF6619);
                        brand.setText(brands.get(z));
                        brand.setTextSize(AppSession.tagTextSize);
                        brand.setPadding(tagPaddingHorizontal, tagPaddingVertical,
                                tagPaddingHorizontal, tagPaddingVertical);
                        // The container gets the 10dp left inset and a raw 10 pixels on top.
                        // Because this is set inside the loop, only rows with at least one brand
                        // get it.
                        holder.brandContainer.setPadding(tagPaddingLeft, 10, 0, 0);
                        holder.brandContainer.addView(brand);
                    }
                } else if (getItemViewType(i) == 2) {
                    String replyUserName = item.getBuyerName();
                    // The name plus ": " forms a prefix. For a name of "Ann", the prefix "Ann: "
                    // has length 5, so characters 0 to 5 get the first color and the rest get the
                    // second.
                    String replyUserNameGun = replyUserName + ": ";
                    String replyContent = item.getContent();
                    String allContent = replyUserNameGun.concat(replyContent);
                    SpannableString textSpan = new SpannableString(allContent);
                    textSpan.setSpan(new ForegroundColorSpan(0xFFFFB433), 0, replyUserNameGun.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textSpan.setSpan(new ForegroundColorSpan(0xFF999999), replyUserNameGun.length(), allContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.replyView.setText(textSpan);
                    // The mark is compared as a position. 0 is first and items.size() - 3 is last;
                    // with 5 items, mark 2 is last. The first row gets the larger top padding, the
                    // last gets the bottom padding, and a row that is both gets both.
                    int position = item.getMark();
                    if (position == 0 && position == items.size() - 1 - 2) {
                        holder.conversationLayout.setPadding(horizontalPadding, topPaddingFirst, horizontalPadding, bottomPaddingLast);
                    } else if (position == 0) {
                        holder.conversationLayout.setPadding(horizontalPadding, topPaddingFirst, horizontalPadding, 0);
                    } else if (position == items.size() - 1 - 2) {
                        holder.conversationLayout.setPadding(horizontalPadding, topPaddingRest, horizontalPadding, bottomPaddingLast);
                    } else {
                        holder.conversationLayout.setPadding(horizontalPadding, topPaddingRest, horizontalPadding, 0);
                    }
                }
                // Runs for every type, including the spacer, after the row's own views are filled.
                presenter.onBindItem(item, holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // getAdapterPosition is read at click time, so the reported index
                            // follows the row even if rows moved after binding.
                            itemClickListener.onItemClick(v, holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The tag stored on each item is used directly as the view type that
            // onCreateViewHolder switches on.
            return items.get(position).getTag();
        }

        public void setItems(List<CommentItem> items) {
            // Unlike updateItems, this also resets the title from the new first item.
            this.items = items;
            this.notifyDataSetChanged();
            updateTitle(items);
        }

        public void updateItems(List<CommentItem> items) {
            this.items = items;
            // The reloaded list may hold any number of new replies, so every row is redrawn.
            this.notifyDataSetChanged();
        }

    }

    /**
     * 菜谱评论信息 viewHolder
     */
    public class CommentViewHolder extends SimpleViewHolder {

        private TextView userName;
        private CircleImageView userIcon;
        private TextView contentView;
        private TextView replyView;
        private View conversationLayout;
        private TextView dateView;
        private AutoNextLineLinearLayout brandContainer;
        public View deleteButton;
        private MyRatingBar ratingBar;
        public LinearLayout container;

        private CommentViewHolder(View view) {
            // findViewById returns null for ids a view lacks, so which fields are set depends on
            // the view type, and the spacer view has none of them. onBindViewHolder only touches
            // the fields that belong to the row's type.
            super(view);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            userIcon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
            contentView = (TextView) view.findViewById(R.id.tv_comment_content);
            replyView = (TextView) view.findViewById(R.id.tv_reply);
            conversationLayout = view.findViewById(R.id.rl_conversation);
            dateView = (TextView) view.findViewById(R.id.tv_comment_date);
            brandContainer = (AutoNextLineLinearLayout) view.findViewById(R.id.brand_container);
            deleteButton = view.findViewById(R.id.btn_delete);
            ratingBar = (MyRatingBar) view.findViewById(R.id.rating_bar);
            container = (LinearLayout) view.findViewById(R.id.ll_container);
        }
    }
}
