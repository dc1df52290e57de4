/*
 * Shows a shop's info page as a two-column grid: position 0 is a full-width header built from
 * shopAttributes (image, name, description, star rating) and each later position shows one image
 * URL from shopList. onCreate restores mShopID, creates the adapter over an empty array and
 * object, configures the grid and the inherited empty view, then constructs ShopInfoPresenter with
 * this activity. ShopInfoAdapter.setData replaces both data sources and redraws every row, while
 * updateEmptyView toggles the empty view. The inherited presenter field, when non-null, is called
 * as each image row is bound.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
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
import com.talverix.b7buyer.presenter.ShopInfoPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

@Route(path = "/app/shopInfo")
public class ShopInfoActivity extends BaseActivity {

    private ShopInfoAdapter adapter;
    /**
     * Holds image URL strings read by index; adapter position p shows entry p - 1, since position
     * 0 is the header.
     */
    private JsonArray shopList;

    @Autowired
    public int mShopID;
    private RecyclerView recyclerView;

    /**
     * bindShopHead reads the keys "image_url", "shop_name", "shop_desc" and "score" from this
     * object.
     */
    private JsonObject shopAttributes;

    public ShopInfoAdapter getAdapter() {
        return adapter;
    }

    /**
     * initData creates the adapter before initViews sets it on the list. The presenter, made
     * in createPresenter, comes last.
     */
    @Override
    @RequiresApi(api = 17)
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_info1);
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        initData();
        initViews();
        createPresenter();
    }

    private void createPresenter() {
        // The presenter is given this activity and no reference is kept in this class.
        new ShopInfoPresenter(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存当前的店铺iid
        outState.putInt("shop_iid", mShopID);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(savedInstanceState)) {
            // When saved state exists, it replaces the mShopID set from the launch Intent.
            mShopID = savedInstanceState.getInt("shop_iid");
        }
    }

    private void initData() {
        adapter = new ShopInfoAdapter();
        // Both sources start empty rather than null, so the first layout has the header only.
        shopList = new JsonArray();
        shopAttributes = new JsonObject();
        pageName = "shop_info";
    }

    private void initViews() {
        //设置 空页面 的提示
        TextView emptyHintText = ((TextView) nullView.findViewById(R.id.tv_small_title));
        emptyHintText.setText(getString(R.string.empty_no_shop_info));
        // INVISIBLE hides the button but keeps its space in the empty view's layout.
        nullView.findViewById(R.id.btn_null_view).setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes both columns; each image takes one, so images sit two per row.
                if (position == 0)
                    return 2;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public class ShopInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder result = null;
            View inflate;
            // View types are enum ordinals (image 0, head 1); getItemViewType only returns these
            // two, so one branch always matches.
            if (viewType == ItemType.ITEM_TYPE_Head.ordinal()) {
                inflate = View.inflate(BuyerApplication.getContext(), R.layout.item_shop_info_head, null);
                result = new ShopHeadViewHolder(inflate);
            } else if (viewType == ItemType.ITEM_TYPE_ImageView.ordinal()) {
                inflate = View.inflate(BuyerApplication.getContext(), R.layout.item_shop_info, null);
                result = new ShopItemViewHolder(inflate);
            }
            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            // Any holder that isn't an image row is treated as the header.
            if (viewHolder instanceof ShopItemViewHolder) {
                bindShopItem((ShopItemViewHolder) viewHolder, pos);
            } else {
                bindShopHead((ShopHeadViewHolder) viewHolder);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; an empty or null shopList leaves just the header.
            return StringUtils.isEmpty(shopList) ? 1 : shopList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position==0 ? ItemType.ITEM_TYPE_Head.ordinal() : ItemType.ITEM_TYPE_ImageView.ordinal();
        }

        public void setData(JsonObject jsonObject,JsonArray data) {
            shopAttributes = jsonObject;
            shopList = data;
            // Rebinds the header and every image, since both data sources changed.
            notifyDataSetChanged();
        }
    }

    private enum ItemType {
        ITEM_TYPE_ImageView, ITEM_TYPE_Head;
    }

    public void updateEmptyView(JsonObject data) {
        // Shows the empty view only when StringUtils.isEmpty reports data as empty.
        nullView.setVisibility(StringUtils.isEmpty((Object) data) ? View.VISIBLE : View.GONE);
    }

    private void bindShopItem(ShopItemViewHolder holder, final int position) {
        if (position - 1 <= shopList.size() && position >= 0) {
            // Adapter position 1 reads shopList entry 0, position 2 entry 1, and so on.
            String imageUrl = shopList.getString(position - 1);
            Picasso.with(BuyerApplication.getContext())
                    .load(AppUtils.replaceImageSize(imageUrl, 300f, 300f, 1))
                    .placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal)
                    .into(holder.shopImage);

            // Since the header spans both columns, position 1 is in the left column and 2 in the
            // right, so even positions (right column) show the divider.
            if (position % 2 == 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            if (presenter != null){
                // The presenter is passed the whole shopList and the holder, not just the current
                // URL.
                presenter.onBindItem(shopList,holder);
            }
        }
    }

    private class ShopHeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView introduceText;
        private MyRatingBar ratingBar;

        private ShopHeadViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_shop_icon);
            nameText = (TextView) view.findViewById(R.id.tv_shop_name);
            introduceText = (TextView) view.findViewById(R.id.tv_shop_introduce);
            ratingBar = (MyRatingBar) view.findViewById(R.id.rtb_shop_star);

            // Text sizes come from AppSession constants and are set once when the holder is
            // created.
            nameText.setTextSize(AppSession.NAME_TEXT_SIZE);
            introduceText.setTextSize(AppSession.INTRO_TEXT_SIZE);
        }
    }

    public void bindShopHead(ShopHeadViewHolder holder) {
        String imageUrl = shopAttributes.getString("image_url");
        String shopName = shopAttributes.getString("shop_name");
        String shopDesc = shopAttributes.getString("shop_desc");

        float score = shopAttributes.getFloat("score");
        // The score is scaled down by 10 before rounding to stars: 45 becomes 4.5 and rounds to 5,
        // 44 becomes 4.4 and rounds to 4.
        holder.ratingBar.setStar(Math.round(score / 10.0F));

        // The base URL is prefixed first, and the image-size parameters are applied to the full
        // URL after that.
        imageUrl = AppUtils.prefixBaseUrl(imageUrl);
        Picasso.with(BuyerApplication.getContext())
                .load(AppUtils.replaceImageSize(imageUrl, 400f, 476f, 1)).placeholder(R.mipmap.pic_detail_shop_icon)
                .error(R.mipmap.pic_detail_shop_icon).into(holder.icon);
        holder.nameText.setText(shopName);
        holder.nameText.getPaint().setFakeBoldText(true);
        holder.introduceText.setText(shopDesc);

        // Replaces the icon's layout params with full width and a height of
        // AppConfig.getScreenWidth().
        holder.icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.getScreenWidth()));
    }

    @Override
    public void showError(String errorMsg) {
    }

    /**
     * Row holder for one shop image plus the divider that bindShopItem toggles by column.
     */
    public class ShopItemViewHolder extends SimpleViewHolder {
        public ImageView shopImage;

        private View divider;

        private ShopItemViewHolder(View itemView) {
            super(itemView);
            shopImage = (ImageView) itemView.findViewById(R.id.iv_shop_item_info);
            divider = itemView.findViewById(R.id.view);

        }
    }
}
