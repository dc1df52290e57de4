/*
 * Shows one cookbook as a vertical RecyclerView whose rows are CookbookDetail items, each
 * reporting its own view type, which picks the row layout and the fields bound into it. onCreate
 * runs three steps in order: it builds the adapter and pixel sizes, looks up the screen views,
 * then constructs a CookBookPresenter with this activity without keeping a reference to it. Each
 * bound row is then passed to the inherited presenter field's onBindItem. The public methods
 * further down update the bottom bar, the collect icon and two popups, so they need the view
 * fields that initView assigns.
 */
package com.talverix.b7buyer.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.CookBookPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.CookBookPopup;
import com.talverix.b7buyer.view.ui.FixedWidthImageView;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RoundImageView;
import com.talverix.b7buyer.view.ui.SingleLineLinearLayout;
import com.talverix.b7buyer.view.ui.UnFixedSizeImageView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * ARouter opens this screen by this path, and the generated CookBookActivity$$ARouter$$Autowired
 * class copies the "mCookbookId" extra into cookbookId.
 */
@Route(path = "/app/cookbook")
public class CookBookActivity extends BaseActivity {
    public View shareLayout;
    public TextView collectView;
    public View serverLayout;
    public View buyLayout;
    public View cartLayout;
    /**
     * Set by that generated injector from the intent's "mCookbookId" extra; it stays 0 when the
     * extra is missing.
     */
    @Autowired
    public int cookbookId;

    private TextView buyPriceView;
    private TextView cartCountView;

    private RecyclerView recyclerView;
    private CookBookAdapter adapter;
    /**
     * Pixel sizes computed once in initData: itemSpacing separates brand tags, and the two padding
     * values pad each tag, so rebinding a row does no conversion for them.
     */
    private int itemSpacing;
    private int paddingVertical;
    private int paddingHorizontal;
    private TextView titleView;
    private View titleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_book);
        // initData has to come before initView, because initView attaches adapter, and adapter is
        // still null until initData creates it.
        initData();
        initView();
        // Runs last, after every view field has been looked up; the presenter instance is not
        // stored in this class.
        createPresenter();
    }

    private CookBookPopup goodsPopup;
    private AddToCartPopup skuPopup;

    private void initData() {
        adapter = new CookBookAdapter();
        // Three dp values are converted to pixels through StringUtils and later used as margin and
        // padding for the brand tags in onBindViewHolder.
        itemSpacing = new StringUtils().dpToPx(BuyerApplication.getContext(), 10.0F);
        paddingVertical = new StringUtils().dpToPx(BuyerApplication.getContext(), 4.0F);
        paddingHorizontal = new StringUtils().dpToPx(BuyerApplication.getContext(), 6.0F);

        pageName = "recipe_detail";
    }

    private void createPresenter() {
        new CookBookPresenter(this);
    }

    private void initView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.cook_book_recycler);
        this.titleLayout = findViewById(R.id.rl_title);
        this.buyLayout = findViewById(R.id.rl_buy);
        this.serverLayout = findViewById(R.id.tv_server);
        this.collectView = (TextView) findViewById(R.id.tv_collect);
        this.shareLayout = findViewById(R.id.tv_share);
        this.buyPriceView = (TextView) findViewById(R.id.tv_buy_price1);
        this.cartLayout = findViewById(R.id.rl_cart);
        this.cartCountView = (TextView) findViewById(R.id.tv_cart_count);
        // A vertical, non-reversed list, so rows appear top to bottom in the order of the
        // adapter's items.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        ((TextView) findViewById(R.id.tv_buy)).getPaint().setFakeBoldText(true);

        // The adapter has no items yet, so getItemCount gives 0 and the list stays empty until
        // setItems is called.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showError(String error) {

    }

    /**
     * Returns the adapter built in initData; it is null until onCreate has run.
     */
    public CookBookAdapter getAdapter() {
        return adapter;
    }

    /**
     * Multi-type adapter over a list supplied through setItems; each item reports its own view
     * type, so the order and types of the items fully decide the screen's layout.
     */
    public class CookBookAdapter extends RecyclerView.Adapter<CookBookViewHolder> {
        // view types of the cookbook list items
        private int typeTop = 1;
        private int typeGroup = 2;
        private int typeMaterial = 3;
        private int typeStep = 4;
        private int typeTips = 5;
        private int typeTipsDes = 6;
        private int typeCommentTitle = 7;
        private int typeCommentContent = 8;
        /**
         * Footer rows get their own layout, but no binding apart from the presenter callback and
         * the click listener.
         */
        private int typeFooter = 9;


        /**
         * Null until setItems; getItemCount treats null as empty, so getItemViewType and
         * onBindViewHolder are only reached once items is set.
         */
        private List<CookbookDetail> items;
        /**
         * Optional; while it is null, row clicks are ignored.
         */
        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(final CookBookViewHolder holder, int position) {
            // Only positions 0 to size-1 are bound; with 5 items, positions 0 to 4 go on, and any
            // other position returns without reaching the presenter.
            if (position < 0 || position > items.size() - 1) {
                return;
            }
            CookbookDetail bean = items.get(position);

            // Each branch touches only the holder fields that exist in that type's layout; the
            // holder's other fields are null, because findViewById returns null for ids the
            // inflated layout lacks.
            if (typeTop == getItemViewType(position)) {
                String imagePath = bean.getCookbookImageUrl();
                String title = bean.getCookbookName();
                String decription = bean.getCookbookContent();
                String likeCount = bean.getSummary();
                String browseCount = bean.getIngredients();
                String levelDescription = bean.getCookTime();
                String peopleCount = bean.getDifficulty();
                String timeDescription = bean.getCookingTips();
                // The top image URL is passed through AppUtils.replaceImageSize with 519 by 293,
                // and the same placeholder drawable shows while loading and when loading fails.
                Picasso.with(CookBookActivity.this).load(AppUtils.replaceImageSize(imagePath, 519.0F, 293.0F, 1)).placeholder(R.mipmap.pic_detail_cookbook).error(R.mipmap.pic_detail_cookbook).into(holder.image);
                holder.name.setText(title);
                holder.name.getPaint().setFakeBoldText(true);
                holder.description.setText(decription);
                // Both counts are shown as the raw value followed by a localized suffix string.
                holder.likeCount.setText(likeCount + getString(R.string.like_amount));
                holder.browseCount.setText(browseCount + getString(R.string.browse_amount));
                holder.level.setText(levelDescription);
                holder.peopleCount.setText(peopleCount);
                holder.time.setText(timeDescription);

            } else if (typeGroup == getItemViewType(position)) {
                String title = bean.getTitle();
                String desc = bean.getSubtitle();
                holder.theme.setText(title);
                holder.theme.getPaint().setFakeBoldText(true);
                holder.themeCount.setText(desc);

            } else if (typeMaterial == getItemViewType(position)) {
                // Material rows read their goods' stock and name directly, so getGoods must return
                // a value for this type.
                Goods goods = bean.getGoods();
                int stock = goods.getStock();
                holder.goodsName.setText(goods.getName());
                holder.weight.setText(goods.getWeight());
                // The item itself supplies the drawable resource that styles this row's
                // background.
                holder.background.setBackgroundResource(bean.getBackground());
                // A stock of exactly 0 swaps the add-to-cart button for the out-of-stock label;
                // any other value, including a negative one, shows the button and hides the label.
                holder.addCartButton.setVisibility(stock == 0 ? View.GONE : View.VISIBLE);
                holder.outOfStockText.setVisibility(stock == 0 ? View.VISIBLE : View.GONE);

            } else if (typeStep == getItemViewType(position)) {
                String step = bean.getStep();
                String stepDesc = bean.getSubtitle();
                String imageStep1 = bean.getCookStepUrl1();
                String imageStep2 = bean.getCookStepUrl2();
                // Both step pictures request the same 200 by 143 size and share one placeholder,
                // which also shows when a load fails.
                Picasso.with(CookBookActivity.this).load(AppUtils.replaceImageSize(imageStep1, 200.0F, 143.0F, 1)).placeholder(R.mipmap.pic_detail_step).error(R.mipmap.pic_detail_step).into(holder.picture1);
                Picasso.with(CookBookActivity.this).load(AppUtils.replaceImageSize(imageStep2, 200.0F, 143.0F, 1)).placeholder(R.mipmap.pic_detail_step).error(R.mipmap.pic_detail_step).into(holder.picture2);
                holder.step.setText(step);
                holder.step.getPaint().setFakeBoldText(true);
                holder.stepDesc.setText(stepDesc);

            } else if (typeTips == getItemViewType(position)) {
                holder.tipsTitle.getPaint().setFakeBoldText(true);

            } else if (typeTipsDes == getItemViewType(position)) {
                String tips = bean.getCookingTips();
                holder.tipsContent.setText(tips);

            } else if (typeCommentTitle == getItemViewType(position)) {
                holder.userCommentTitle.getPaint().setFakeBoldText(true);

            } else if (typeCommentContent == getItemViewType(position)) {
                // Comment rows need a comment, an images array and a brands list, because all
                // three are read without null checks; only the reply list may be null.
                CommentItem comment = bean.getComment();
                List<CommentItem> replyComments = comment.getReplyComments();
                List<String> brands = comment.getBrands();

                // Only the first reply is shown; a null or empty reply list leaves the reply texts
                // blank and hides the conversation block.
                final CommentItem replyComment = replyComments == null || replyComments.isEmpty() ?
                        null : replyComments.get(0);
                String userName = comment.getBuyerName();
                String commentContent = comment.getContent();
                String commentTime = comment.getPushTime();
                String iconPath = comment.getUserIcon();
                float rating = comment.getScore();
                final JsonArray images = comment.getImages();


                holder.userName.setText(userName);
                holder.commentContent.setText(commentContent);
                // A null or empty comment text hides its view, so no blank line is left.
                holder.commentContent.setVisibility(commentContent ==null||commentContent.isEmpty()?View.GONE:View.VISIBLE);
                holder.commentDate.setText(commentTime);
                // The score is divided by 10 and rounded to whole stars: 45 gives 4.5, which
                // rounds to 5, and 44 gives 4.4, which rounds to 4.
                holder.ratingBar.setStar(Math.round(rating / 10.0F));
                Picasso.with(CookBookActivity.this).load(iconPath).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.userIcon);
                // When a reply exists, its author name is followed by a colon, e.g. "name:".
                holder.replyName.setText(replyComment == null ? "" : replyComment.getBuyerName() + ":");
                holder.replyContent.setText(replyComment == null ? "" : replyComment.getContent());
                holder.conversationLayout.setVisibility(replyComment == null ? View.GONE : View.VISIBLE);
                // Recycled holders still hold the views of their previous row, so the image
                // container is emptied before it is refilled.
                holder.container.removeAllViews();
                // Zero images hides the container entirely instead of leaving an empty strip.
                holder.container.setVisibility(images.length()==0?View.GONE:View.VISIBLE);
                for (int i = 0; i < images.length(); i++) {
                    RoundImageView view2 = new RoundImageView(BuyerApplication.getContext());
                    view2.setTotalCount(4);
                    view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Every image after the first gets a 5 dp left margin, so gaps appear only
                    // between images, never before the first one.
                    if (i != 0) lpLeft.leftMargin = new StringUtils().dpToPx(BuyerApplication.getContext(), 5.0F);
                    holder.container.addView(view2, lpLeft);
                    String image = images.getString(i);
                    // Each image string goes through prefixBaseUrl first, and the result is then
                    // sized to 50 by 50 for the load.
                    String path = AppUtils.prefixBaseUrl(image);
                    AppUtils.replaceImageSize(path, 50.0F, 50.0F, 1);
                    Picasso.with(CookBookActivity.this).load(AppUtils.replaceImageSize(path, 50.0F, 50.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(view2);
                }

                // This is cleared for the same reason as the image container: a reused holder
                // would otherwise pile new tags onto the old ones.
                holder.brandContainer.removeAllViews();
                for (int i = 0; i < brands.size(); i++) {
                    TextView view = new TextView(BuyerApplication.getContext());
                    view.setBackgroundResource(R.drawable.normal_white_stroke_red1_corners2);
                    view.setTextColor(0xffff6619);
                    view.setText(brands.get(i));
                    // The tag text size comes from the shared AppSession constant, not from a
                    // dimension resource.
                    view.setTextSize(AppSession.BRAND_TEXT_SIZE);
                    view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Like the images, only the tags after the first are offset, here by the
                    // precomputed itemSpacing.
                    if (i != 0) lpLeft.leftMargin = itemSpacing;
                    holder.brandContainer.addView(view, lpLeft);
                }


            } else if (typeFooter == getItemViewType(position)) {


            }

            // Runs for every in-range row, after the type-specific binding, and receives both the
            // item and its holder.
            presenter.onBindItem(bean, holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it stays correct after rows shift; during a removal it can be
                    // RecyclerView.NO_POSITION (-1).
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // 0 when setItems has never been called, so the list shows nothing.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the item rather than from its position, so reordering items also
            // reorders the layouts.
            return items.get(position).getViewType();
        }

        @Override
        public CookBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = 0;
            if (typeTop == viewType) {
                layoutId = R.layout.cook_book_top_item;
            } else if (typeGroup == viewType) {
                layoutId = R.layout.cook_book_group_item;
            } else if (typeMaterial == viewType) {
                layoutId = R.layout.cook_book_material_item;
            } else if (typeStep == viewType) {
                layoutId = R.layout.cook_book_step_item;
            } else if (typeTips == viewType) {
                layoutId = R.layout.cook_book_tips_item;
            } else if (typeTipsDes == viewType) {
                layoutId = R.layout.cook_book_tips_des_item;
            } else if (typeCommentTitle == viewType) {
                layoutId = R.layout.cook_book_user_comment_title_item;
            } else if (typeCommentContent == viewType) {
                layoutId = R.layout.cook_book_user_comment_content_item;
            } else if (typeFooter == viewType) {
                layoutId = R.layout.cook_book_footer_item;
            }

            View v= LayoutInflater.from(BuyerApplication.getContext()).inflate(layoutId, null);
            return new CookBookViewHolder(v);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Stores the caller's list reference as given and redraws every row; later changes to that
         * same list show only after another notify call.
         */
        public void setItems(List<CookbookDetail> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<CookbookDetail> getItems() {
            return items;
        }

        /**
         * Gives the cookbook id of the first item, or 0 for a null or empty list; e.g. if the
         * first row has cookbook id 12, it returns 12.
         */
        public int getGroupId() {
            if (items == null || items.isEmpty()) return 0;
            return items.get(0).getCookbookId();
        }
    }

    /**
     * One holder class serves every row layout: the constructor looks up every id, and any id that
     * is not in the inflated layout leaves its field null, so each row type may use only its own
     * fields.
     */
    public class CookBookViewHolder extends SimpleViewHolder {
        private TextView theme;
        private FixedWidthImageView image;
        private TextView name;
        private TextView description;
        private TextView likeCount;
        private TextView browseCount;
        private TextView level;
        private TextView peopleCount;
        private TextView time;
        /**
         * The public fields are the ones code outside this class can reach on a bound holder, e.g.
         * buttons and containers.
         */
        public LinearLayout container;
        private View conversationLayout;
        private TextView replyContent;
        private TextView replyName;
        private TextView commentContent;
        private TextView userName;
        private TextView userCommentTitle;
        private CircleImageView userIcon;
        private TextView tipsContent;
        private TextView tipsTitle;
        private TextView step;
        private TextView stepDesc;
        private UnFixedSizeImageView picture1;
        private UnFixedSizeImageView picture2;
        private TextView outOfStockText;
        public View addCartButton;
        private TextView weight;
        private TextView goodsName;
        public View replyButton;
        private TextView themeCount;
        private MyRatingBar ratingBar;
        private TextView commentDate;
        private SingleLineLinearLayout brandContainer;
        private View background;
        public View allCommentView;
        public View writeCommentView;


        public CookBookViewHolder(View convertView) {
            super(convertView);

            image = (FixedWidthImageView) convertView.findViewById(R.id.cook_book_image);
            name = (TextView) convertView.findViewById(R.id.tv_cook_book_name);
            description = (TextView) convertView.findViewById(R.id.tv_cook_book_des);
            likeCount = (TextView) convertView.findViewById(R.id.tv_cook_book_like);
            browseCount = (TextView) convertView.findViewById(R.id.tv_cook_book_browse);
            level = (TextView) convertView.findViewById(R.id.tv_cook_book_lv);
            peopleCount = (TextView) convertView.findViewById(R.id.tv_cook_book_people);
            time = (TextView) convertView.findViewById(R.id.tv_cook_book_time);

            theme = (TextView) convertView.findViewById(R.id.tv_cook_theme);
            themeCount = (TextView) convertView.findViewById(R.id.tv_cook_theme_count);

            background = convertView.findViewById(R.id.rl_cook_background);
            goodsName = (TextView) convertView.findViewById(R.id.tv_cook_goods_name);
            weight = (TextView) convertView.findViewById(R.id.tv_cook_weight);
            addCartButton = convertView.findViewById(R.id.iv_add_cart);
            outOfStockText = (TextView) convertView.findViewById(R.id.tv_out_of_stock);

            picture1 = (UnFixedSizeImageView) convertView.findViewById(R.id.iv_picture1);
            picture2 = (UnFixedSizeImageView) convertView.findViewById(R.id.iv_picture2);
            step = (TextView) convertView.findViewById(R.id.tv_cook_step);
            stepDesc = (TextView) convertView.findViewById(R.id.tv_cook_step_des);

            tipsTitle = (TextView) convertView.findViewById(R.id.tv_tips_title);
            tipsContent = (TextView) convertView.findViewById(R.id.tv_tips_content);

            userCommentTitle = (TextView) convertView.findViewById(R.id.tv_user_comment);

            userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            commentContent = (TextView) convertView.findViewById(R.id.tv_comment_content);

            replyName = (TextView) convertView.findViewById(R.id.tv_reply_name);
            replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);

            conversationLayout = convertView.findViewById(R.id.rl_conversation);

            commentDate = (TextView) convertView.findViewById(R.id.tv_comment_date);

            userIcon = (CircleImageView) convertView.findViewById(R.id.iv_user_icon);

            brandContainer = (SingleLineLinearLayout) convertView.findViewById(R.id.brand_container);

            replyButton = convertView.findViewById(R.id.btn_reply);
            ratingBar = (MyRatingBar) convertView.findViewById(R.id.rating_bar);

            container = (LinearLayout) convertView.findViewById(R.id.ll_container);

            writeCommentView=convertView.findViewById(R.id.tv_write_comment);
            allCommentView=convertView.findViewById(R.id.tv_all_comment);
        }
    }

    /**
     * A new popup is built on every call and replaces the stored reference, then it is shown
     * anchored at the title bar.
     */
    public void showGoodsPopup(List<CookbookDetail> comments, CookBookPopup.CookBookListener listener) {
        goodsPopup = new CookBookPopup(this, comments);
        goodsPopup.setOnConfirmListener(listener);
        goodsPopup.showAt(titleLayout);
    }

    public void showSkuPopup(JsonArray sku, JsonObject stockSkuMap, AddToCartPopup.OnBuyListener listener) {
        // A popup is only created when StringUtils.isNull reports none or the last one is no
        // longer showing; while one is showing, the call does nothing and the new data and
        // listener are not applied.
        if (StringUtils.isNull(skuPopup) || !skuPopup.isShowing()) {
            this.skuPopup = new AddToCartPopup(this);
            skuPopup.setOnBuyListener(listener);
            skuPopup.setData(sku, stockSkuMap);
            skuPopup.showAt(cartCountView);
            // The background is set after showAt, on the popup that is already shown.
            skuPopup.setBackgroundRes(R.color.percent7_white);
        }
    }

    public void showCollected() {
        setCollected(true);
        AppUtils.showToast(getString(R.string.collect_cookbook_susses), 1500);
    }

    /**
     * The reverse of showCollected: clears the collected icon and shows the cancel message.
     */
    public void showCollectCanceled() {
        setCollected(false);
        AppUtils.showToast(getString(R.string.cancel_cookbook_collect), 1500);
    }

    /**
     * Only the top compound drawable of the collect view changes; its left, right and bottom
     * drawables are set to null in both branches.
     */
    public void setCollected(boolean isCollected) {
        Drawable drawable;
        if (isCollected) {
            drawable = ContextCompat.getDrawable(this, R.mipmap.nav_select_like);
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            drawable = ContextCompat.getDrawable(this, R.mipmap.icon_collect);
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        }
    }

    public void setPrice(String Price) {
        // The price is placed after the currency string and followed by the literal suffix "起",
        // e.g. "12.5" becomes the currency string, then "12.5", then the suffix.
        buyPriceView.setText(getString(R.string.RMB).concat(Price).concat("起"));
    }

    /**
     * Counts above 99 are capped in the text, so 150 shows "99+" and 42 shows "42"; 0 or a
     * negative count hides the badge.
     */
    public void setCartCount(int quantity) {
        cartCountView.setText(quantity > 99 ? "99+" : "" + quantity);
        cartCountView.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Notifies only the popups that exist: the sku popup always gets onCartAdded(0), and the goods
     * popup is told only when position equals its getSelectedCount() value.
     */
    public void updateCartPopups(int position) {
        if (skuPopup != null) {
            skuPopup.onCartAdded(0);
        }
        if (goodsPopup != null &&
                position == goodsPopup.getSelectedCount()) {
            goodsPopup.onAddedToCart();
        }
    }
}
