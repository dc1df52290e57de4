/*
 * Shows one goods item's detail screen. The screen holds an endlessly looping image banner with a
 * page counter, a coupon strip, a two-page introduction/comment pager and a recommended recipe
 * list, keyed by ids that come from the route extras or from saved state. onCreate runs a fixed
 * chain: restore the ids, build the adapters, fragments and GoodsDetailPresenter, bind the views
 * to those adapters, then ask the presenter to load the goods. Each step relies on objects the
 * previous one created. The inner adapters read the activity's own coupons, bannerUrls, recipes
 * and fragments lists, and their setters, reachable through the public getters, swap those lists
 * and refresh the views. Click listeners pass actions to the presenter, and several of them are
 * gated by the shared flag behind AppSession.isFlagN.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.presenter2.GoodsDetailPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.MyRecycleView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/goodDetail")
public class GoodsDetailInfoActivity extends BaseActivity {

    // 视图
    private ViewPager goodsPager;           // 轮播图
    private MyRecycleView recommendRecycleView;
    private TextView countText;             // 轮播图下标

    private View shareLayout;       // 分享
    private View selectLayout;
    private View serverLayout;
    private View moreLayout;
    private FrameLayout bannerContainer;        // 顶部容器
    private View commentContainer;
    private View goodsContainer;
    private Button shopButton;
    private Button collectButton;
    private View buyCarLayout;
    private TextView goodCommentText;
    private TextView addCartText;
    private ImageView videoImage;
    private TextView introduceText;

    private GoodsIntroduceFragment goodsIntroduceFragment;
    private NiceCommentFragment niceCommentFragment;

    /**
     * Overwritten by every banner page that GoodsInfoAdapter builds, so it holds the most recently
     * instantiated page, which may be an offscreen neighbour rather than the one shown.
     */
    public ImageView bannerImage; // 轮播图

    private FragmentManager fragmentManager;

    // RecyclerView 数据
    private List<CookbookDetail> recipes;
    private List<String> bannerUrls;        // 轮播图
    /**
     * Pages of propertyPager in order: index 0 is the introduction fragment and index 1 the
     * comment fragment, which the tab listeners and onPageSelected rely on.
     */
    private List<BaseFragment> fragments;
    private List<JsonObject> coupons;

    private GoodsDetailPresenter goodsDetailPresenter;     // Presenter
    private ViewPager couponPager;
    private GoodsDetailInfoActivity.CouponAdapter couponAdapter;
    private GoodsDetailInfoActivity.GoodsPropertyAdapter propertyAdapter;
    private GoodsDetailInfoActivity.GoodsInfoAdapter goodsInfoAdapter;
    private GoodsDetailInfoActivity.RecipeRecommendAdapter recipeAdapter;
    /**
     * Its selected page index is copied into currentPage, which stays -1 until the first page
     * selection.
     */
    public ViewPager propertyPager;
    // 当前 ViewPager 的位置
    public int currentPage = -1;

    // Activity 传入值
    @Autowired(name = "shopId")
    int shopId;
    @Autowired(name = "spuId")
    int spuId;
    @Autowired(name = "isFromSplash")
    boolean isFromSplash;

    /**
     * The adapters are exposed so that callers outside the activity can push coupons, banner URLs
     * and recipes in through the adapters' setters.
     */
    public CouponAdapter getCouponAdapter(){
        return couponAdapter;
    }

    public GoodsPropertyAdapter getPropertyAdapter(){
        return propertyAdapter;
    }

    public GoodsInfoAdapter getGoodsInfoAdapter(){
        return goodsInfoAdapter;
    }

    public RecipeRecommendAdapter getRecipeAdapter(){
        return recipeAdapter;
    }
    /**
     * Changes only the field; nothing reloads here, but later logging, cart loads, comment
     * refreshes and saved state use the new id.
     */
    public void setSpuId(int spuId){
        this.spuId = spuId;
    }

    public boolean isFromSplash() {
        return isFromSplash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate. The remaining calls must keep this order:
        // restoreArguments may overwrite the ids, initData builds the fragment manager, adapters
        // and presenter that bindViews attaches, and loadData needs both the presenter and the
        // final ids.
        setContentView(R.layout.activity_detail_goods);
        super.onCreate(savedInstanceState);
        restoreArguments(savedInstanceState);
        initData(savedInstanceState);
        bindViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logged description carries the current ids; for example, spuId 12 and shopId 3 give
        // 商品spu编号=12&档口编号=3.
        String description = "商品spu编号=" + spuId +"&档口编号=" + shopId;
        goodsDetailPresenter.logPageEvent(this, "商品详情页", "", description, "进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        goodsDetailPresenter.logPageEvent(this, "商品详情页", "", "", "退出页面");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to this screen, recipes are reloaded only when auto-location is off and a
        // market id other than 0 is set.
        if (!AppSession.isAutoLocate() && AppSession.getMarketIid() != 0) {
            goodsDetailPresenter.loadCookbook();
        }
    }

    @Override
    public void onBackPressed() {
        // A throwaway view is passed because goBack does not read its argument.
        goBack(new View(BuyerApplication.getContext()));
    }

    @Override
    public void goBack(View view) {
        // When the screen was opened from the splash screen, the /app/main route is opened before
        // this activity finishes.
        if (isFromSplash) {
            ARouter.getInstance().build("/app/main").navigation();
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //商品详情fragment保存
        if(goodsIntroduceFragment.isAdded()){
            // putFragment only accepts a fragment currently added to the manager, hence the
            // isAdded checks. The keys must match the ones read back in initFragments.
            fragmentManager.putFragment(outState, "Introduce_fragment", goodsIntroduceFragment);
        }
        if(niceCommentFragment.isAdded()){
            fragmentManager.putFragment(outState, "comment_fragment", niceCommentFragment);
        }

        // restoreArguments reads these keys back; the market id is stored too because
        // restoreArguments writes it back into AppSession.
        outState.putInt("shop_iid", shopId);
        outState.putInt("goods_spu_iid", spuId);
        outState.putInt("market_iid", AppSession.getMarketIid());
        outState.putBoolean("is_from_splash", isFromSplash);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK so that share flows started from this screen receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    private void restoreArguments(Bundle savedInstanceState) {
        // Saved values replace the ids delivered by the route, so a recreated activity loads the
        // same goods and market.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            shopId = savedInstanceState.getInt("shop_iid");
            spuId = savedInstanceState.getInt("goods_spu_iid");
            isFromSplash = savedInstanceState.getBoolean("is_from_splash");
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    private void initData(Bundle savedInstanceState) {
        // 资源初始化
        if(fragmentManager == null){
            // The property adapter's constructor reads this field, so it must be assigned before
            // that adapter is created.
            fragmentManager = getSupportFragmentManager();
        }
        propertyAdapter = new GoodsPropertyAdapter();
        goodsInfoAdapter = new GoodsInfoAdapter();
        couponAdapter = new GoodsDetailInfoActivity.CouponAdapter();
        recipeAdapter = new GoodsDetailInfoActivity.RecipeRecommendAdapter();
        // The lists start empty rather than null, so adapter counts work before data arrives;
        // fragments must exist before initFragments appends to it.
        fragments = new ArrayList<>();
        recipes = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        coupons = new ArrayList<>();
        initFragments(savedInstanceState);
        // The presenter is created only after every adapter and list above exists.
        goodsDetailPresenter = new GoodsDetailPresenter(this);
        pageName = "goods_detail";
    }


    private void initFragments(Bundle savedInstanceState) {
        // On recreation the fragments are taken back from the manager under the keys that
        // onSaveInstanceState used. The pager then reuses the restored instances instead of adding
        // fresh duplicates.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            //根据界面状态信息恢复的fragment，恢复方法必须与保存方法对应（保存方法中tag的类型与此处恢复方法中tag类型一致）
            goodsIntroduceFragment = (GoodsIntroduceFragment) fragmentManager.getFragment(savedInstanceState, "Introduce_fragment");
            niceCommentFragment = (NiceCommentFragment) fragmentManager.getFragment(savedInstanceState, "comment_fragment");
        } else {
            goodsIntroduceFragment = new GoodsIntroduceFragment();
            niceCommentFragment = new NiceCommentFragment();
        }
        // Append order fixes the page index: introduction first, comments second.
        fragments.add(goodsIntroduceFragment);
        fragments.add(niceCommentFragment);
    }

    private void bindViews() {
        goodsPager = (ViewPager) findViewById(R.id.vp_goods_info);
        bannerContainer = (FrameLayout) findViewById(R.id.fl_banner);
        recommendRecycleView = (MyRecycleView) findViewById(R.id.rv_recommend);
        countText = (TextView) findViewById(R.id.tv_count);
        shareLayout = findViewById(R.id.rl_share);
        selectLayout = findViewById(R.id.rl_select);
        serverLayout = findViewById(R.id.btn_server);
        commentContainer = findViewById(R.id.ll_comment_view);
        goodsContainer = findViewById(R.id.ll_goods_view);
        shopButton = (Button) findViewById(R.id.btn_shop);
        collectButton = (Button) findViewById(R.id.btn_collect);
        buyCarLayout = findViewById(R.id.rl_buy_car);
        goodCommentText = (TextView) findViewById(R.id.tv_good_comment);
        addCartText = (TextView) findViewById(R.id.tv_add_cart);
        videoImage = (ImageView) findViewById(R.id.iv_video);
        moreLayout = findViewById(R.id.rl_more);
        introduceLayout = findViewById(R.id.ll_goods_introduce);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        commentLayout = findViewById(R.id.ll_good_comment);
        couponPager = (ViewPager)findViewById(R.id.view_pager_coupon);
        // couponAdapter already exists because initData ran before bindViews.
        couponPager.setAdapter(couponAdapter);
        couponPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.coupon_page_margin));
        propertyPager = (ViewPager) findViewById(R.id.vp_goods_property);
        // The banner area is made as tall as the screen is wide, giving a square frame; a 1080 px
        // wide screen gives a 1080 px tall banner.
        bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.getScreenWidth()));
        // 设置 RecycleView
        recommendRecycleView.setLayoutManager(new LinearLayoutManager(BuyerApplication.getContext(), LinearLayoutManager.VERTICAL, false));
        // The recipe list scrolls vertically and draws from the recipes list through
        // recipeAdapter.
        recommendRecycleView.setAdapter(recipeAdapter);
        introduceLayout.setOnClickListener(onIntroduceTabClick);
        commentLayout.setOnClickListener(onCommentTabClick);
        // Selecting a page adjusts tab colours, the visible container and the pager height through
        // propertyPageListener.
        propertyPager.setAdapter(propertyAdapter);
        propertyPager.addOnPageChangeListener(propertyPageListener);

        //监听事件
        addCartText.setOnClickListener(onAddCartClick);
        shopButton.setOnClickListener(onShopClick);
        buyCarLayout.setOnClickListener(onBuyCarClick);
        collectButton.setOnClickListener(onCollectClick);
        shareLayout.setOnClickListener(onShareClick);
        selectLayout.setOnClickListener(onSelectClick);
        serverLayout.setOnClickListener(onServerClick);
        // Recipe row clicks go to recipeItemClickListener, which checks the position and the
        // AppSession flag before navigating.
        recipeAdapter.setItemClickListener(recipeItemClickListener);
        videoImage.setOnClickListener(onVideoClick);
        moreLayout.setOnClickListener(onMoreClick);
    }

    private void loadData() {
        // 加载信息
        goodsDetailPresenter.loadGoods(shopId, spuId);

    }

    private void initBanner() {
        // 设置轮播图计数器
        countText.setVisibility(bannerUrls.size() > 0 ? View.VISIBLE : View.GONE);
        // Starts at 1/n because a freshly set adapter shows page 0, which maps to the first image;
        // with no images the text is still set but hidden.
        countText.setText("1/" + bannerUrls.size());
        // From here on the counter follows swipes through bannerPageListener.
        goodsPager.addOnPageChangeListener(bannerPageListener);
    }
    private View commentLayout;
    private View introduceLayout;

    public class CouponAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return StringUtils.isEmpty(coupons) ? 0 : coupons.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            XCRoundRectImageView imageView = new XCRoundRectImageView(BuyerApplication.getContext());
            // An out-of-range position yields a bare image view that is neither loaded nor added
            // to the container.
            if(position < 0 || position > coupons.size() - 1){
                return imageView;
            }

            final JsonObject coupon = coupons.get(position);

            // The page height is the coupon width divided by 4.3. On a 1080 px screen at density
            // 3, 30 dp is 90 px, so the width is 990 and the height rounds 230.2 to 230.
            int width = com.talverix.b7core.AppConfig.getScreenWidth() - AppSession.dpToPx(30.0F);
            int height = (int)Math.round(width / 4.3);
            ViewGroup.LayoutParams params = couponPager.getLayoutParams();
            params.height = height;
            // The pager's height is rewritten each time a coupon page is built.
            couponPager.setLayoutParams(params);
            Log.v("nicaicai", com.talverix.b7core.AppConfig.getScreenWidth() + "-------" + width + "-----" + height);
            // The image URL gets the base URL prefix, and the coupon placeholder shows while
            // loading and on error.
            Picasso.with(BuyerApplication.getContext())
                    .load(AppUtils.prefixBaseUrl(coupon.getString("image_url"))).placeholder(R.mipmap.pic_detail_coupon)
                    .error(R.mipmap.pic_detail_coupon).into(imageView);

            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each page hands its own index, together
                    // with the whole list, to the presenter.
                    goodsDetailPresenter.getCoupon(coupons, position);
                }
            });

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page after
            // notifyDataSetChanged, so replaced coupons show their own images.
            return PagerAdapter.POSITION_NONE;
        }

        public void setCoupons(List<JsonObject> coupons) {
            // Replaces the outer list reference that getCount and instantiateItem read, then
            // rebuilds all pages.
            GoodsDetailInfoActivity.this.coupons = coupons;
            notifyDataSetChanged();
        }
    }

    public class GoodsPropertyAdapter extends FragmentStatePagerAdapter{


        /**
         * Private, so only the activity creates it; initData does so only after fragmentManager is
         * set.
         */
        private GoodsPropertyAdapter() {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the kept instances rather than new ones, which lets propertyPageListener
            // cast getItem(0) and getItem(1) to their concrete fragment types.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public class GoodsInfoAdapter extends PagerAdapter {

        /**
         * With at least one image the count is Integer.MAX_VALUE, so swiping never reaches an end;
         * each page maps back onto the images by remainder.
         */
        @Override
        public int getCount() {
            // 有图片时无限循环轮播
            return StringUtils.isEmpty(bannerUrls) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 设置轮播图尺寸,获得图片的显示索引
            int index = position % bannerUrls.size();
            // The position wraps onto the image list; with 3 images, position 7 gives 7 % 3 = 1,
            // the second image. The new view is also stored in bannerImage.
            bannerImage = new ImageView(BuyerApplication.getContext());
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 加载轮播图
            Picasso.with(BuyerApplication.getContext())
                    .load(AppUtils.replaceImageSize(AppUtils.prefixBaseUrl(bannerUrls.get(index)), 500.0F, 500.0F, 1)).placeholder(R.mipmap.pic_goods_detail_normal)
                    .error(R.mipmap.pic_goods_detail_normal).into(bannerImage);

            // Images are requested at 500 by 500 through replaceImageSize after the base URL is
            // added, and the normal goods placeholder covers loading and errors.
            container.addView(bannerImage);
            return bannerImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setBannerUrls(List<String> bannerUrls) {
            GoodsDetailInfoActivity.this.bannerUrls = bannerUrls;
            // The adapter is set again after the list swap so the pager re-reads the count for the
            // new images; then the counter is reset.
            goodsPager.setAdapter(goodsInfoAdapter);
            initBanner();
        }
    }

    public class RecipeRecommendAdapter extends RecyclerView.Adapter {

        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder this adapter creates is a RecipeViewHolder, so the cast holds.
            bindRecipeViewHolder((GoodsDetailInfoActivity.RecipeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecipeViewHolder(parent, viewType);
        }

        public GoodsDetailInfoActivity.RecipeViewHolder createRecipeViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params declared on the item's root view are
            // not applied.
            return new RecipeViewHolder(View.inflate(BuyerApplication.getInstance(), R.layout.item_recipe_recommend_goods, null));
        }

        public void bindRecipeViewHolder(final GoodsDetailInfoActivity.RecipeViewHolder holder, int position) {
            // 资源加载
            holder.recipeNameText.setText(recipes.get(position).getCookbookName());
            // Each row reads the recipe at the bound position. The like and browse lines append a
            // string resource to getSummary and getIngredients respectively.
            holder.recipeSpecText.setText(recipes.get(position).getCookbookContent());
            holder.likeNumberText.setText(recipes.get(position).getSummary() + getResources().getString(R.string.like_amount));
            holder.browseNumberText.setText(recipes.get(position).getIngredients() + getResources().getString(R.string.browse_amount));
            Picasso.with(BuyerApplication.getContext())
                    .load(AppUtils.replaceImageSize(recipes.get(position).getCookbookImageUrl(), 200.0F, 200.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal).into(holder.recipeIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // 回调监听
                        int position = holder.getAdapterPosition();
                        // The position is read at click time, so a row that moved since binding
                        // reports its current index. A row being removed reports -1, which the
                        // listener's range check rejects.
                        itemClickListener.onItemClick(v, position);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 whenever StringUtils.isEmpty reports the recipe list empty.
            return StringUtils.isEmpty(recipes) ? 0 : recipes.size();
        }

        private void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setRecipes(List<CookbookDetail> recipes) {
            GoodsDetailInfoActivity.this.recipes = recipes;
            // Replaces the outer list and redraws every row.
            notifyDataSetChanged();
        }
    }

    public class RecipeViewHolder extends SimpleViewHolder {
        XCRoundRectImageView recipeIcon;
        TextView recipeNameText;
        TextView recipeSpecText;
        TextView likeNumberText;
        TextView browseNumberText;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused on every bind.
            recipeIcon = (XCRoundRectImageView) itemView.findViewById(R.id.xrv_recipe_icon);
            recipeNameText = (TextView) itemView.findViewById(R.id.tv_recipe_name);
            recipeSpecText = (TextView) itemView.findViewById(R.id.tv_recipe_spec);
            likeNumberText = (TextView) itemView.findViewById(R.id.tv_like_number);
            browseNumberText = (TextView) itemView.findViewById(R.id.tv_browse_number);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
    }


    private View.OnClickListener onSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goodsDetailPresenter.goToMain();
        }
    };

    private View.OnClickListener onServerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goodsDetailPresenter.showGoodsPopup();
        }
    };

    // 更多点击监听
    private View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goodsDetailPresenter.openRecommend();
        }
    };

    // 菜谱列表的点击事件
    private ItemClickListener recipeItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < recipes.size() && position >= 0) {
                // While the shared AppSession flag is set, recipe clicks are ignored; the collect
                // and cart buttons use the same gate.
                if(AppSession.isFlagN()){
                    return;
                }

                CookbookDetail cookbookDetail = recipes.get(position);
                // Opens the cookbook page with the tapped recipe's id passed as mCookbookId.
                ARouter.getInstance().build("/app/cookbook")
                        .withInt("mCookbookId", cookbookDetail.getCookbookId())
                        .navigation();
            }

        }
    };

    private View.OnClickListener onVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goodsDetailPresenter.playVideo();
        }
    };

    private View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 判断网络
            if (!StringUtils.isNetworkConnected()) {
                // Without a network connection, a toast shows for 1500 and nothing is shared.
                AppUtils.showToast(getString(R.string.main_no_network), 1500);
                return;
            }
            // 进行分享
            goodsDetailPresenter.share();
        }
    };

    private View.OnClickListener onCollectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before the presenter call, so further taps are dropped until it is
            // cleared elsewhere; meanwhile it also blocks cart and recipe clicks.
            if(AppSession.isFlagN()){
                return;
            }
            AppSession.setFlagN(true);
            // goodsDetailPresenter.collected picks the direction: goods already collected are
            // un-collected, others are collected.
            if(goodsDetailPresenter.collected){
                // 已经关注了商品
                goodsDetailPresenter.cancelCollect();
            }else{
                // 未关注商品
                goodsDetailPresenter.collectGoods();
            }
        }
    };

    private View.OnClickListener onBuyCarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(AppSession.isFlagN()){
                return;
            }
            // Uses the same gate as collecting: the flag is set, then the cart is opened.
            AppSession.setFlagN(true);
            goodsDetailPresenter.goToCart();
        }
    };

    private View.OnClickListener onShopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goodsDetailPresenter.goToShop();
        }
    };

    // 加入(购物车)按钮监听事件
    private View.OnClickListener onAddCartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids passed are the activity's current ones, which setSpuId may have changed.
            if(goodsDetailPresenter == null){
                return;
            }
            // 加入购物车点击事件
            goodsDetailPresenter.loadSpecs(shopId, spuId);
        }
    };

    // 商品介绍点击监听事件
    private View.OnClickListener onIntroduceTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Page 0 is the introduction fragment, matching the append order in initFragments.
            propertyPager.setCurrentItem(0, true);
        }
    };

    // 商品评论点击监听事件
    private View.OnClickListener onCommentTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            propertyPager.setCurrentItem(1, true);
        }
    };

    //属性滑动监听事件
    private android.support.v4.view.ViewPager.OnPageChangeListener propertyPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        @RequiresApi(api = 17)
        public void onPageSelected(int position) {
            // currentPage records the selected page for readers outside this listener.
            currentPage = position;
            switch (position){
                case 0:
                    commentContainer.setVisibility(View.INVISIBLE);
                    goodsContainer.setVisibility(View.VISIBLE);
                    introduceText.setTextColor(getResources().getColor(R.color.color_main));
                    goodCommentText.setTextColor(getResources().getColor(R.color.color_importance3));
                    // The value AppUtils.sumValues computes from the introduction fragment's
                    // introItems becomes the pager's new height.
                    int height = AppUtils.sumValues(((GoodsIntroduceFragment)propertyAdapter.getItem(0)).introItems);
                    // New LinearLayout params replace the old ones, keeping the full width.
                    propertyPager.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, height));

                    break;
                case 1:
                    // Colours and containers swap the other way. The comment fragment reloads for
                    // the current shop and spu ids each time this page is selected.
                    introduceText.setTextColor(getResources().getColor(R.color.color_importance3));
                    goodCommentText.setTextColor(getResources().getColor(R.color.color_main));
                    commentContainer.setVisibility(View.VISIBLE);
                    goodsContainer.setVisibility(View.INVISIBLE);
                    ((NiceCommentFragment)propertyAdapter.getItem(1)).refresh(shopId, spuId);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // viewPage滑动监听
    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With one image the counter reads 1/1, and with none it is left unchanged. Otherwise
            // the position wraps: with 3 images, position 4 gives index 1, shown as 2/3.
            if (bannerUrls.size() == 1) {
                // 轮播图只有一张时， 设置图片浏览进度
                countText.setText("1/1");
            } else if (bannerUrls.size() > 1) {
                // 轮播循环实现， 取余来获得图片的引导索引
                int index = position % bannerUrls.size();

                countText.setText(index + 1 + "/" + bannerUrls.size());
                Log.v("banner", index + "");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
