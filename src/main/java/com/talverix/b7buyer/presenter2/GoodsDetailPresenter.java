/*
 * Drives the goods detail screen: it fetches one goods item for a shop and goods-type pair, fills
 * the activity's views, and then loads the cart badge followed by the coupon strip. loadGoods
 * stores shopIid and goodsSpuId and fills goodsInfo, and most later actions read those fields:
 * spec popup, add to cart, collect, share, chat, video and shop navigation. A successful detail
 * load runs a fixed chain: bind fields, banners, cookbooks, detail images, cart count, then
 * coupons. Cart counters are kept locally between server refreshes. The constructor must run
 * initData before bindViews, and share or chat need a detail load to have finished first.
 */
package com.talverix.b7buyer.presenter2;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.FlyAnimationHelper;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.util.ShareHelper;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.GoodsDetailInfoActivity;
import com.talverix.b7buyer.view.GoodsIntroduceFragment;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Logger;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情 presenter
 */

public class GoodsDetailPresenter extends BasePresenter {

    /**
     * Shows the current spec choice, set by specSelectedListener; tapping it fetches specs and
     * opens the spec popup.
     */
    private TextView stateSelectorView;
    private TextView shopNameView;
    private TextView goodsNameView;
    private TextView saleCountView;
    private TextView goodsPriceView;
    private TextView discountPriceView;
    private TextView commentView;
    private TextView addCartView;
    private Button collectButton;
    /**
     * Cart badge; it shows "99+" above 99 and is hidden at zero.
     */
    private TextView cartCountView;
    private ImageView videoIcon;
    private LinearLayout couponLayout;
    private View recommendView;
    private GoodsDetailInfoActivity activity;
    private GoodsIntroduceFragment introduceFragment;
    private FlyAnimationHelper flyAnimator;
    private AddToCartPopup specDialog;
    private ShareHelper shareHelper;
    /**
     * The "goods" object from the latest detail or spec response; loadSpecs replaces it too. It is
     * null until the first response, and most actions read it.
     */
    private JsonObject goodsInfo;
    private List<JsonObject> couponList;
    private List<String> imageUrls;
    /**
     * Set only by loadGoods when a market is selected; stays 0 until then, and every later request
     * reuses it.
     */
    private int shopIid;
    private int goodsSpuId;
    /**
     * Total shown on the badge: set from the server in onCartCount, then adjusted locally by
     * onCartAdded, resetCartItem and decrementCart.
     */
    private int cartTotal = 0;
    /**
     * This goods item's quantity in the cart, read from "cart_amount" in bindGoods and
     * onCartLoaded.
     */
    private int cartAmount;
    /**
     * Cart row id for this goods item, overwritten by bindGoods, onCartAdded and findCartItem, in
     * whichever order their responses arrive.
     */
    private int cartIid = 0;
    private JsonArray pendingSpecs;
    private List<CookbookDetail> cookbookList;
    /**
     * Public collect state that mirrors the collect icon: true when is_buyer_like is 1 or after a
     * successful collect, false after a cancel.
     */
    public boolean collected = false;

    public GoodsDetailPresenter(GoodsDetailInfoActivity activity){
        this.activity = activity;
        // initData creates flyAnimator, and bindViews configures it, so swapping these two calls
        // would hit a null helper.
        initData();
        bindViews();
    }

    /**
     * 访问商品信息
     * @param shopIid 店铺id
     * @param goodsSpuId 商品类型id
     */
    public void loadGoods(int shopIid, int goodsSpuId){
        // With market id 0 nothing happens: no dialog, no request, and the stored ids stay
        // unchanged.
        if (AppSession.getMarketIid() != 0) {
            // The ids are stored before the request so the retry and spec listeners reuse the same
            // pair.
            showDialog();
            this.shopIid = shopIid;
            this.goodsSpuId = goodsSpuId;
            api.getShopGoodsInfo(activity, shopIid, goodsSpuId, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject json) {
                    onDetailLoaded(json);
                }

                @Override
                public void onFailure(JsonObject json) {
                    onDetailError(json);
                }
            });
        }
    }

    /**
     * Fills shareHelper from goodsInfo and imageUrls, so it expects a detail load to have
     * finished. Calling it while goodsInfo is null would throw.
     */
    private void fillShareInfo(){
        // With market 5, goods type 12 and shop 3 this gives GOODS_DETAIL_URL +
        // "?market_iid=5&goods_spu_iid=12&shop_iid=3".
        String webpageUrl = AppConfig.GOODS_DETAIL_URL + "?market_iid=" + AppSession.getMarketIid() + "&goods_spu_iid=" + goodsSpuId
                + "&shop_iid=" + shopIid;

        String path = AppConfig.MINI_PROGRAM_PATH + "?goodmarket=" + AppSession.getMarketIid() + "&goodspuid=" +
                goodsSpuId + "&shopid=" + shopIid  + "&fromShare=1";

        // Title is name, price and unit, for example "Apple 3.50/kg".
        String title = goodsInfo.getString("goods_name") + " " + goodsInfo.getString("price1") +
                "/" + goodsInfo.getString("goods_unit_name");

        shareHelper.setWebpageUrl(webpageUrl);
        shareHelper.setTitle(title);
        shareHelper.setDescription(goodsInfo.getString("shop_name"));
        shareHelper.setPath(path);
        shareHelper.setUserName(AppConfig.MINI_PROGRAM_ID);
        shareHelper.setMiniProgramType(AppConfig.flags);

        // A thumbnail is set only when at least one banner image exists; it is the first banner
        // prefixed with SOURCE_IMAGE_URL.
        if (imageUrls.size() > 0) {
            String thumb = AppSession.SOURCE_IMAGE_URL + imageUrls.get(0);
            shareHelper.setThumbUrl(thumb);
        }
    }

    /**
     * 访问商品规格
     * @param shopIid 店铺id
     * @param goodsSpuId 商品类型id
     */
    public void loadSpecs(int shopIid, int goodsSpuId){

        // On success, goodsInfo is replaced by this response's goods before the popup opens.
        // Failures are ignored and show nothing.
        api.getShopGoodsSkuList(activity, shopIid, goodsSpuId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                JsonArray specs = json.getArray("specs");
                goodsInfo = json.getObject("goods");
                showSpecDialog(specs, goodsInfo);
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    public void loadCookbook(){
        // Re-requests the same detail endpoint but uses only cart_amount from it, through
        // onCartLoaded, which then refreshes the badge and the coupons.
        api.getShopGoodsInfo(activity, shopIid, goodsSpuId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCartLoaded(json);
            }

            @Override
            public void onFailure(JsonObject json) {
            }
        });
    }

    public void share(){
        // Fields are filled right before sharing, so a share reflects the latest goodsInfo.
        fillShareInfo();
        shareHelper.shareMiniProgram();
    }

    /**
     * 收藏商品
     */
    public void collectGoods(){
        // Success swaps the icon and sets collected; a failure leaves the UI unchanged.
        api.addGoodsLike(activity, shopIid, goodsSpuId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCollectSuccess();
            }

            @Override
            public void onFailure(JsonObject json) {
            }
        });
    }


    public void cancelCollect(){
        // Mirror of collectGoods: success restores the plain icon and clears collected.
        api.removeGoodsLike(activity, shopIid, goodsSpuId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCancelCollectSuccess();
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    /**
     * 跳转到购物车页面
     */
    public void goToCart(){
        // When auto-locate is on and the screen was not opened from splash, this shows the
        // market-changed toast, clears the session flag and does not navigate. addToCart applies
        // the same check.
        if (AppSession.isAutoLocate()) {
            if (!activity.isFromSplash()) {
                AppUtils.showToast(activity.getString(R.string.market_already_change), 1500);
                AppSession.setFlagN(false);
                return;
            }
        }
        // 跳转到购物车页面
        ARouter.getInstance().build("/app/shopCart").navigation();
    }

    public void goToShop(){
        // Uses shop_iid from goodsInfo rather than the shopIid field; nothing happens when
        // StringUtils.isEmpty reports goodsInfo empty.
        if(!StringUtils.isEmpty((Object) goodsInfo)){
            int shopId = goodsInfo.getInt("shop_iid");
            ARouter.getInstance().build("/app/shopDetail")
                    .withInt("shopId", shopId)
                    .navigation(activity);
        }
    }

    public void goToMain(){
        // Opens the main route on fragment 0, then finishes every activity so the back stack
        // starts fresh.
        ARouter.getInstance().build("/app/main")
                .withInt("mFragmentId", 0)
                .navigation();
        AppUtils.finishAllActivities();
    }

    /**
     * 联系供应商
     */
    public void showGoodsPopup(){
        // Sends the chat helper a custom field describing this goods item: name, price, first
        // banner image, shop and goods ids.
        if (!StringUtils.isEmpty((Object) goodsInfo)){
            String shopId = goodsInfo.getString("shop_iid");
            String goodsId = goodsInfo.getString("goods_spu_iid");
            String title = goodsInfo.getString("goods_name");
            String price = goodsInfo.getString("price1");
            String imgUrl = "";
            if (imageUrls.size() > 0) {
                // Only the first banner is used, with the base URL added by prefixUbaseUrl; with
                // no banners the image stays "".
                imgUrl = AppUtils.prefixBaseUrl(imageUrls.get(0));
            }
            String desc = "";

            IMCustomField imCustomField = new IMCustomField();
            // For example name "Apple" and price "3.50" give "Apple 价格:3.50".
            desc = title + " 价格:" + price;
            imCustomField.setRemark(title);
            imCustomField.setChannel(price);
            imCustomField.setExtra1(imgUrl);
            imCustomField.setPlatform("503");
            imCustomField.setShopId(shopId);
            imCustomField.setGoodsId(goodsId);
            imCustomField.setExtra2(desc);
            new UdeskChatHelper(activity, imCustomField);
        }
    }

    /**
     * Only goodsSpuId is passed, so it must be set by loadGoods first.
     */
    public void openRecommend(){
        ARouter.getInstance().build("/app/cookbookRecommend")
                .withInt("mGoodsSpuID", goodsSpuId)
                .navigation();
    }

    public void getCoupon(final List<JsonObject> coupons, final int position){
        // position must be a valid index into coupons, because get runs before the request is
        // sent. onCouponClaimed checks the range again after success.
        api.addTicket(activity, coupons.get(position).getInt("ticket_class_iid"), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCouponClaimed(coupons, position);
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    public void playVideo(){
        String videoUrl = getVideoUrl();
        // The URL from goodsInfo must pass AppSession.isAllowedUrl; otherwise only a toast is
        // shown and the player is not opened.
        if (!AppSession.isAllowedUrl(videoUrl)) {
            AppUtils.showToast("视频路径异常", 1000);
        }else {
            ARouter.getInstance().build("/app/videoPlayer")
                    .withString("mVideoUrl", videoUrl)
                    .navigation();
        }
    }

    /**
     * 添加商品到购物车
     * @param goodsIid 商品id
     * @param count 添加数量
     */
    private void addToCart(final int goodsIid, final int count){
        // Without goods data the session flag is cleared and no request is sent.
        if (StringUtils.isEmpty((Object) goodsInfo)) {
            AppSession.setFlagN(false);
            return;
        }

        if (AppSession.isAutoLocate()) {
            if (!activity.isFromSplash()) {
                AppSession.setFlagN(false);
                AppUtils.showToast(activity.getString(R.string.market_already_change), 1500);
                return;
            }
        }

        // The shop id comes from goodsInfo, and count is forwarded so onCartAdded can raise the
        // badge by the same amount.
        this.api.addCart(activity, goodsInfo.getInt("shop_iid"), goodsIid, count, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCartAdded(json, count);
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    /**
     * 读取商品优惠券
     * @param marketIid 市场id
     */
    private void loadCoupons(int marketIid) {

        // Called only from onCartCount, so coupons load after the badge and never when the
        // cart-count request fails.
        api.getSendTicketList(activity, marketIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                showCoupons(json);
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    /**
     * 显示优惠券
     * @param json 优惠券列表json形式
     */
    private void showCoupons(JsonObject json) {

        // An empty "data" hides the strip and leaves couponList and the adapter as they were.
        JsonArray items = json.getArray("data");

        if (StringUtils.isEmpty(items)){
            couponLayout.setVisibility(View.GONE);
        }else {
            // Cleared first so repeated loads do not duplicate entries. Each coupon keeps only its
            // ticket id and image.
            couponList.clear();
            couponLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                JsonObject coupon = new JsonObject();
                coupon.put("ticket_class_iid", items.getObject(i).getInt("ticket_class_iid"));
                coupon.put("image_url", items.getObject(i).getString("image_url"));
                couponList.add(coupon);
            }

            activity.getCouponAdapter().setCoupons(couponList);
        }
    }

    /**
     * 构建向服务器请求生成订单id
     * @param result 加入购物车返回
     * @return 购物车id列表
     */
    private JsonArray buildCartIds(JsonArray result){
        // When the session holds cart goods, every session cart id is added in order. If the last
        // session item is this goods item, the list returns at once. Otherwise this goods item's
        // cart id from result is appended when found. Example: session [10 (goods 4), 11 (goods
        // 7)] with goods_iid 7 gives [10, 11]. With goods 9 and result holding goods 9 at cart 40,
        // it gives [10, 11, 40].
        JsonArray checkedIds = new JsonArray();

        if (AppSession.hasCartGoods()){
            int size = AppSession.getCartGoods().size();
            for (int i = 0; i < size; i++){
                checkedIds.add(AppSession.getCartGoods().get(i).getCartIid());
                // A match before the last index does not return early; only a match on the final
                // item stops the search of result.
                if (AppSession.getCartGoods().get(i).getGoodsIid() == goodsInfo.getInt("goods_iid")) {
                    if (i == size - 1) {
                        return checkedIds;
                    }
                }
            }
            if (findCartItem(result)){
                checkedIds.add(cartIid);
            }
            return checkedIds;
        }else {
            // With no session cart, only this goods item's cart id is used when result contains
            // it; otherwise every cart_iid in result is used.
            if (findCartItem(result)) {
                checkedIds.add(cartIid);
            }else {
                for (int i = 0; i < result.size(); i++) {
                    checkedIds.add(result.getObject(i).getInt("cart_iid"));
                }
            }
            return checkedIds;
        }
    }

    /**
     * 获取加入购物车返回的数据，查找此商品的cartIid
     * @param data 加入购物车返回的数据
     * @return 是否查找到此商品-----true:查找到     false:没有查找到
     */
    private boolean findCartItem(JsonArray data) {
        // Only the first match counts. As a side effect it stores that row's cart_iid in the
        // cartIid field, which buildCartIds then appends.
        boolean result = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.getObject(i).getInt("goods_iid") == goodsInfo.getInt("goods_iid")) {
                cartIid = data.getObject(i).getInt("cart_iid");
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 去支付
     * @param result 生成订单返回时间范围，用来判断此时是否可下单
     * @param cartIds  购物车id列表
     */
    private void payOrder(JsonObject result, JsonArray cartIds) {

        // An empty time_range means no delivery slot, so only a toast is shown and no navigation
        // happens.
        JsonArray timeRange = result.getArray("time_range"); //时间范围
        if (StringUtils.isEmpty(timeRange)) {
            AppUtils.showToast(activity.getString(R.string.main_no_send_time), 1500);
        } else {
            ArrayList<Integer> integerArrayList = new ArrayList<>();
            for (int i = 0; i < cartIds.size(); i++) {
                // Each id is parsed from its string form; a non-integer item would make
                // Integer.valueOf throw.
                integerArrayList.add(Integer.valueOf(cartIds.getItem(i).toString()));
            }
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("integerArrayList", integerArrayList);
            ARouter.getInstance().build("/app/payBefore").withBundle("mBundle", bundle).navigation();
        }
    }

    /**
     * 收藏成功
     */
    private void onCollectSuccess(){
        Drawable img_collect;
        // The filled icon and collected = true keep the button in step with bindGoods'
        // is_buyer_like == 1 case.
        img_collect = ContextCompat.getDrawable(activity, R.mipmap.nav_select_like);
        collectButton.setCompoundDrawablesWithIntrinsicBounds(null, img_collect, null, null);
        collected = true;
        AppUtils.showToast(activity.getString(R.string.collect_goods_susses), 1500);

    }

    private void onCancelCollectSuccess(){
        Drawable img_collect;
        // Restores the plain icon used when is_buyer_like is not 1.
        img_collect = ContextCompat.getDrawable(activity, R.mipmap.icon_collect);
        collectButton.setCompoundDrawablesWithIntrinsicBounds(null, img_collect, null, null);
        collected = false;
        AppUtils.showToast(activity.getString(R.string.cancel_goods_collect), 1500);
    }

    /**
     * Must run before bindViews, which uses flyAnimator.
     */
    private void initData(){
        // The collections are created here so that later clear and add calls never see null.
        imageUrls = new ArrayList<>();
        shareHelper = new ShareHelper(activity);
        couponList =new ArrayList<>();
        // Takes page 0 of the property adapter and casts it, so that page must be a
        // GoodsIntroduceFragment.
        introduceFragment = (GoodsIntroduceFragment) activity.getPropertyAdapter().getItem(0);
        flyAnimator = new FlyAnimationHelper(activity);
    }

    private void bindViews(){
        stateSelectorView = (TextView) activity.findViewById(R.id.tv_state_selector);
        shopNameView = (TextView) activity.findViewById(R.id.tv_shop_name);
        goodsNameView = (TextView) activity.findViewById(R.id.tv_goods_name);
        saleCountView = (TextView) activity.findViewById(R.id.tv_sale_count);
        commentView = (TextView) activity.findViewById(R.id.tv_good_comment);
        goodsPriceView = (TextView) activity.findViewById(R.id.tv_goods_price);
        discountPriceView = (TextView) activity.findViewById(R.id.tv_discount_price);
        collectButton = (Button) activity.findViewById(R.id.btn_collect);
        addCartView = (TextView) activity.findViewById(R.id.tv_add_cart);
        cartCountView = (TextView) activity.findViewById(R.id.tv_cart_count1);
        videoIcon = (ImageView) activity.findViewById(R.id.iv_video);
        couponLayout = (LinearLayout) activity.findViewById(R.id.ll_coupon_layout);
        recommendView = activity.findViewById(R.id.ll_recommend);
        RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.rl_parent);
        View target = activity.findViewById(R.id.btn_cart);

        // Tapping the no-network view reloads the detail through addCartListener, using the stored
        // ids.
        activity.nullNetView.setOnClickListener(addCartListener);
        stateSelectorView.setOnClickListener(buyClickListener);
        // The fly animation runs from its start toward the cart button, drawn inside the rl_parent
        // container.
        flyAnimator.setTargetView(target);
        flyAnimator.setContainer(container);
    }

    /**
     * 显示商品规格选择窗口
     * @param specArray 规格数组
     * @param specInfo 商品信息
     */
    private void showSpecDialog(JsonArray specArray, JsonObject specInfo){
        // The popup is created once, and its listeners are attached only then. If it is already
        // showing, the new specs are dropped and it is not refreshed.
        if (StringUtils.isEmpty(specDialog) || !specDialog.isShowing()) {
            if (StringUtils.isEmpty(specDialog)) {
                specDialog = new AddToCartPopup(activity);
                specDialog.setOnBuyListener(specChangedListener);
                specDialog.setOnGoodsSelectedListener(specSelectedListener);
            }
            specDialog.setData(specArray, specInfo);
            // Anchored to the spec selector text view.
            specDialog.showAt(stateSelectorView);
        }
    }

    /**
     * 购物车总量
     */
    private void loadCartCount(){
        // Refreshes the badge for the current market; a failure leaves the badge as is and skips
        // coupon loading.
        api.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onCartCount(json);
            }

            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    private void onCartCount(JsonObject result){
        // The server total replaces any local count. For example 120 shows "99+", 5 shows "5", and
        // 0 hides the badge.
        cartTotal = result.getInt("data");
        cartCountView.setText(cartTotal > 99 ? "99+" : "" + cartTotal);
        cartCountView.setVisibility(cartTotal > 0 ? View.VISIBLE : View.GONE);
        loadCoupons(AppSession.getMarketIid());
    }

    /**
     * Runs the detail chain in order: the dialog and error view are cleared first, then fields,
     * banners, cookbooks and detail images are filled, and the cart count comes last because its
     * success loads coupons.
     */
    private void onDetailLoaded(JsonObject json){
        Logger.debug("商品详情:" + json);
        // 结束等待圈
        activity.loadingDialog.dismiss();
        // 加载商品信息成功，隐藏网络连接错误界面
        activity.nullNetView.setVisibility(View.GONE);
        // 商品数据
        goodsInfo = json.getObject("goods");
        // An empty object keeps later getString and getInt calls from running on null when the
        // response has no goods.
        if (goodsInfo == null) {
            goodsInfo = new JsonObject();
        }
        // 显示商品
        bindGoods(goodsInfo);
        // 显示轮播图片
        showImages(json);
        // 显示菜谱
        showCookbook(json);
        // 显示详情图片
        showDetailImages(json);
        // 显示购物车总量
        loadCartCount();
    }

    private void showDetailImages(JsonObject json) {
        JsonArray tempData = json.getArray("details_images");
        // Detail images reach the intro fragment only if initData found one.
        if (introduceFragment != null) {
            introduceFragment.setIntroData(tempData);
        }
    }

    private void showCookbook(JsonObject json) {

        showCookbookList(json.getArray("cookbook_list"));
    }

    private void showImages(JsonObject json){
        // Cleared each load so banners and the share or chat thumbnail reflect only the latest
        // response.
        imageUrls.clear();
        JsonArray images = json.getArray("images");
        if (!StringUtils.isEmpty(images)) {
            for (int i=0; i<images.size(); i++){
                imageUrls.add(images.getObject(i).getString("image_url"));
            }
        }
        // The same list is passed even when empty.
        activity.getGoodsInfoAdapter().setBannerUrls(imageUrls);
    }

    /**
     * 返回视频播放路径
     * @return Video url path
     */
    private String getVideoUrl() {
        // Read from goodsInfo, so goodsInfo must be non-null here. bindGoods uses an empty result
        // to hide the video icon.
        return goodsInfo.getString("video_url");
    }

    /**
     * The dismiss always happens. The network error view appears only when StringUtils.isEmpty
     * reports the failure body empty.
     */
    private void onDetailError(JsonObject result){
        activity.loadingDialog.dismiss();
        if(StringUtils.isEmpty((Object) result)){
            activity.nullNetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 查询购物车商品信息成功
     * @param result 查询购物车商品信息成功返回
     */
    private void onCartLoaded(JsonObject result){
        // Only cart_amount is taken; cartAmount keeps its old value when the goods object is
        // empty. The badge refresh runs either way.
        JsonObject goods = result.getObject("goods");
        if (!StringUtils.isEmpty((Object) goods)){
            int amount = goods.getInt("cart_amount");
            cartAmount = amount;
        }
        loadCartCount();
    }

    /**
     * 菜谱列表显示
     * @param cookbooks 菜谱数组
     */
    private void showCookbookList(JsonArray cookbooks){

        // A non-empty array builds a fresh list. When the array is empty, the section is hidden
        // and cookbookList keeps its previous value, which is null before any load, and is still
        // handed to the adapter.
        if (!StringUtils.isEmpty(cookbooks)) {
            recommendView.setVisibility(View.VISIBLE);
            cookbookList = new ArrayList<>();
            for (int i = 0; i < cookbooks.size(); i++) {
                JsonObject item = cookbooks.getObject(i);
                CookbookDetail cookbook = new CookbookDetail();
                cookbook.setCookbookId(item.getInt("cookbook_iid"));
                cookbook.setCookbookImageUrl(item.getString("small_image_url"));
                cookbook.setCookbookName(item.getString(AppConstants.COOKBOOK_NAME));
                cookbook.setCookbookContent(item.getString(AppConstants.COOKBOOK_DESC));
                cookbook.setSummary(item.getString("like_amount"));
                cookbook.setIngredients(item.getString("hit_amount"));
                cookbookList.add(cookbook);
            }
        }else {
            recommendView.setVisibility(View.GONE);
        }
        activity.getRecipeAdapter().setRecipes(cookbookList);
    }

    private void bindGoods(JsonObject goods) {
        if (goods != null) {
            Money good_comment = goods.getMoney("score");
            // For score 87.5 this gives the goods-comment label, then " 87.50", then the percent
            // string; it is shown only when the score is positive.
            String score = activity.getString(R.string.goods_comment) + " " + good_comment.format(2) + activity.getString(R.string.percent);
            commentView.setText(good_comment.isPositive(0) ? score : activity.getString(R.string.goods_comment));
            goodsNameView.setText(goods.getString("goods_name"));
            shopNameView.setText(goods.getString("shop_name"));
            saleCountView.setText(activity.getString(R.string.sale_month) + " " + goods.getString("month_sale_amount"));

            String goodsUnitName = goods.getString("goods_unit_name");

            Money price1 = goods.getMoney("price1");
            String price = activity.getString(R.string.RMB) + price1.toString();
            // For example the RMB symbol + "3.50" + "/kg". The unit suffix is dropped when the
            // unit name is empty.
            String sPrice = price + (StringUtils.isEmpty(goodsUnitName) ? "" : "/" + goodsUnitName);
            SpannableStringBuilder style = new SpannableStringBuilder(sPrice);
            // The price part, from index 0 to price.length(), gets the main color, and the unit
            // suffix, up to the end, gets gray. The two spans meet at price.length().
            style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_main)), 0, price.length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_gray3)), price
                            .length(), sPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            goodsPriceView.setText(style);
            // A non-positive retail price hides the line; the text is still set first.
            if (price1.isPositive(0)) {
                goodsPriceView.setVisibility(View.VISIBLE);
            } else {
                goodsPriceView.setVisibility(View.GONE);
            }

            // The wholesale line appears only for a positive price2. For example unit "kg" and
            // wholesale_desc "10kg起" give "/kg(10kg起)" after the price.
            Money price2 = goods.getMoney("price2");
            if (price2.isPositive(0)) {
                discountPriceView.setVisibility(View.VISIBLE);

                String goodsUnit1 = "";
                String goodsUnit2 = "";
                if (!StringUtils.isEmpty(goods.getString("goods_unit_name"))) {
                    goodsUnit1 = "/" + goods.getString("goods_unit_name");
                }
                if (!StringUtils.isEmpty(goods.getString("wholesale_desc"))) {
                    goodsUnit2 = "(" + goods.getString("wholesale_desc") + ")";
                }
                String goodsUnit = goodsUnit1 + goodsUnit2;
                discountPriceView.setText(activity.getString(R.string.wholesale) + activity.getString(R.string.RMB) + price2.toString() + goodsUnit);
            } else {
                discountPriceView.setVisibility(View.GONE);
            }

            videoIcon.setVisibility(StringUtils.isEmpty(getVideoUrl()) ? View.GONE : View.VISIBLE);

            // These read goodsInfo rather than the goods parameter; onDetailLoaded passes
            // goodsInfo itself, so both are the same object there.
            cartAmount = goodsInfo.getInt("cart_amount");
            cartIid = goodsInfo.getInt("cart_iid");

            // is_allow_buy 0 gives a gray add-to-cart background; any other value gives the main
            // color.
            int is_allow_buy = goodsInfo.getInt("is_allow_buy");
            int color = (is_allow_buy == 0 ? R.color.color_gray8 : R.color.color_main);
            Drawable drawable = ContextCompat.getDrawable(activity, color);
            addCartView.setBackground(drawable);

            Drawable img_collect;
            // Only the value 1 counts as collected; the icon and the collected flag are set
            // together.
            int is_buyer_like = goods.getInt("is_buyer_like");
            int imgCollectId = (is_buyer_like == 1 ? R.mipmap.nav_select_like : R.mipmap.icon_collect);
            img_collect = ContextCompat.getDrawable(activity, imgCollectId);
            collectButton.setCompoundDrawablesWithIntrinsicBounds(null, img_collect, null, null);
            collected = is_buyer_like == 1;
        }
    }

    /**
     * 加入购物车成功，更新购物车数量
     * @param result 加入购物车成功返回
     * @param count 商品加入数量
     */
    private void onCartAdded(JsonObject result, int count){
        // The popup is told first so it can update its own state. Then the badge grows locally:
        // for example 98 + 3 = 101 shows "99+".
        if (specDialog != null) {
            specDialog.onCartAdded(count);
        }
        cartTotal = cartTotal + count;
        cartCountView.setText(cartTotal > 99 ? "99+" : cartTotal + "");
        // "data" from the add-to-cart response becomes this goods item's cart row id.
        cartIid = result.getInt("data");
        cartCountView.setVisibility(cartTotal > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts this goods item as one badge entry: if it had any quantity, it drops to 0 and the
     * total drops by one. The badge is refreshed either way.
     */
    private void resetCartItem() {
        if (cartAmount > 0) {
            cartAmount = 0;
            cartTotal--;
        }
        cartCountView.setVisibility(cartTotal > 0 ? View.VISIBLE : View.GONE);
        cartCountView.setText(cartTotal > 99 ? "99+" : cartTotal + "");
    }

    /**
     * At quantity 1 it returns without touching counts or the badge. Above 1, both counts drop by
     * one: quantity 3 and total 10 become 2 and 9.
     */
    private void decrementCart(){
        if (cartAmount == 1) {
            return;
        }

        if (cartAmount > 0) {
            cartAmount--;
            cartTotal--;
        }
        cartCountView.setVisibility(cartTotal > 0 ? View.VISIBLE : View.GONE);
        cartCountView.setText(cartTotal > 99 ? "99+" : cartTotal + "");
    }

    private void onCouponClaimed(List<JsonObject> coupons, int position){
        // An out-of-range position does nothing. With no market selected it returns silently, even
        // though the claim succeeded.
        if (position < coupons.size() && position >= 0) {
            int marketIIid = AppSession.getMarketIid();
            if (marketIIid == 0) {
                return;
            }

            AppUtils.showToast(activity.getString(R.string.get_coupon_success), 2000);

            // The claimed coupon is removed from the given list and the adapter is reset with it.
            // That list may be couponList itself.
            coupons.remove(position);
            activity.getCouponAdapter().setCoupons(coupons);

            // The list is fetched again only to hide the strip when no coupons remain; its items
            // are not used to rebuild the list.
            api.getSendTicketList(activity, marketIIid, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject json) {
                    JsonArray data = json.getArray("data");
                    if (StringUtils.isEmpty(data)){
                        couponLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(JsonObject json) {

                }
            });
        }
    }

    private AddToCartPopup.OnGoodsSelectedListener specSelectedListener = new AddToCartPopup.OnGoodsSelectedListener() {
        @Override
        public void onGoodsSelected(Goods goods) {
            // A null goods means nothing is selected yet; a null attribute name shows only the
            // goods name.
            if (goods == null) {
                stateSelectorView.setText("请选择规格 和 属性");
            } else if (goods.getAttrName() == null) {
                stateSelectorView.setText("已选择: " + goods.getGoodsName() + " ");
            } else {
                stateSelectorView.setText("已选择: " + goods.getGoodsName() + " " + goods.getAttrName());
            }
        }
    };

    private void showDialog() {
        // The dialog is shown only while the activity is alive. Its window is sized to the full
        // screen width and the screen height minus 118dp.
        if (AppUtils.isActivityAlive(activity)) {
            activity.loadingDialog.show();
            WindowManager.LayoutParams p = activity.loadingDialog.getWindow().getAttributes();
            p.width = AppConfig.getScreenWidth();
            p.height = AppConfig.getScreenHeight() - new StringUtils().dpToPx(BuyerApplication.getContext(), 118.0F);
            activity.loadingDialog.getWindow().setAttributes(p);
        }
    }

    //-------------------------------------Listener-------------------------------------

    /**
     * 刷新商品详情
     */
    private View.OnClickListener addCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries the detail load with the ids stored by the last loadGoods.
            loadGoods(shopIid, goodsSpuId);
        }
    };

    /**
     * 打开商品规格选择窗口
     */
    private View.OnClickListener buyClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetches specs fresh each time, which also replaces goodsInfo before the popup opens.
            loadSpecs(shopIid, goodsSpuId);
        }
    };

    private ResponseCallback orderCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JsonObject json) {
            // Clears the session flag and then builds the order id list. The progress dialog is
            // dismissed on both outcomes of the pay-before request, and payOrder runs before that
            // dismiss. An empty cart shows a toast instead.
            AppSession.setFlagN(false);

            JsonArray cartIds = json.getArray("data");

            if (!StringUtils.isEmpty(cartIds)) {
                final JsonArray ids = buildCartIds(cartIds);
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.generate_order_information));
                progressDialog.show();

                // The saved row id, with 0 as the default, is sent along with the market and cart
                // ids.
                int rowIid = AppSession.getPrefLong("row_iid", 0);
                api.payBefore(activity, AppSession.getMarketIid(), ids, rowIid, "", new ResponseCallback() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        payOrder(json, ids);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(JsonObject json) {
                        progressDialog.dismiss();
                    }
                });
            }else {
                AppUtils.showToast(activity.getString(R.string.cart_is_not), 1500);
            }
        }

        @Override
        public void onFailure(JsonObject json) {

        }
    };

    /**
     *监听规格下面的抢购和加入购物车
     */
    private AddToCartPopup.OnBuyListener specChangedListener = new AddToCartPopup.OnBuyListener() {

        @Override
        public void onBuy(final int goodsIid, final int amount) {
            // Each buy or add from the popup goes through addToCart's goods and auto-locate checks
            // before any request.
            addToCart(goodsIid, amount);
        }
    };

}
