/*
 * Registers every routable screen of the "app" route group into a shared path-to-metadata map for
 * the ARouter library. Each entry ties a path string to an activity class and a RouteMeta
 * describing it. That metadata includes a table of the extra names the screen accepts, each paired
 * with an integer type code. A caller hands in its atlas map and loadInto fills it. After that,
 * later navigation by path can be resolved through that map without touching this class again.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.talverix.b7buyer.view.AddressActivity;
import com.talverix.b7buyer.view.AddressChooseActivity;
import com.talverix.b7buyer.view.AddressEditActivity;
import com.talverix.b7buyer.view.AffirmPwd2Activity;
import com.talverix.b7buyer.view.AffirmPwdActivity;
import com.talverix.b7buyer.view.AllCommentActivity;
import com.talverix.b7buyer.view.AvailableCouponActivity;
import com.talverix.b7buyer.view.BuyerNameEditActivity;
import com.talverix.b7buyer.view.CartActivity;
import com.talverix.b7buyer.view.CookBookActivity;
import com.talverix.b7buyer.view.CookBookRecommendActivity;
import com.talverix.b7buyer.view.CookBooksActivity;
import com.talverix.b7buyer.view.CookCommentDetailInfoActivity;
import com.talverix.b7buyer.view.CouponActivity;
import com.talverix.b7buyer.view.EvaluateActivity;
import com.talverix.b7buyer.view.FeedbackActivity;
import com.talverix.b7buyer.view.GoodsActivity;
import com.talverix.b7buyer.view.GoodsDetailInfoActivity;
import com.talverix.b7buyer.view.GoodsDetailInfoVideoActivity;
import com.talverix.b7buyer.view.HelpCenterActivity;
import com.talverix.b7buyer.view.HelpDetailActivity;
import com.talverix.b7buyer.view.InputOldPwdActivity;
import com.talverix.b7buyer.view.InputRandomCodeActivity;
import com.talverix.b7buyer.view.IsRememberPwdActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.MapActivity;
import com.talverix.b7buyer.view.MoneyBillActivity;
import com.talverix.b7buyer.view.MoneyBurseActivity;
import com.talverix.b7buyer.view.MyCollectActivity;
import com.talverix.b7buyer.view.OrderConfirmationActivity;
import com.talverix.b7buyer.view.OrderDetailActivity;
import com.talverix.b7buyer.view.OrderListActivity;
import com.talverix.b7buyer.view.PictureViewerActivity;
import com.talverix.b7buyer.view.PublishCookCommentActivity;
import com.talverix.b7buyer.view.RechargeActivity;
import com.talverix.b7buyer.view.RegisterAddressActivity;
import com.talverix.b7buyer.view.RewardDistributorActivity;
import com.talverix.b7buyer.view.ScoreActivity;
import com.talverix.b7buyer.view.SearchActivity;
import com.talverix.b7buyer.view.SearchCookbookActivity;
import com.talverix.b7buyer.view.SeekGoodsInShopActivity;
import com.talverix.b7buyer.view.SettingActivity;
import com.talverix.b7buyer.view.ShopDetailInfoActivity;
import com.talverix.b7buyer.view.ShopInfoActivity;
import com.talverix.b7buyer.view.ShopsActivity;
import com.talverix.b7buyer.view.SplashActivity;
import com.talverix.b7buyer.view.SummonActivity;
import com.talverix.b7buyer.view.WebActivity;
import com.talverix.b7buyer.view.WelcomeGuideActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields of its own, so any instance behaves the same and loadInto may be called more
 * than once. Repeat calls simply put the same 50 keys again, replacing the earlier RouteMeta
 * objects with fresh ones.
 */
public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * Fills the caller-supplied atlas with one entry per path and returns nothing. The map is owned
   * and kept by the caller. Entries whose key already exists in it are overwritten by Map.put, and
   * a null atlas fails on the first put. All entries share RouteType.ACTIVITY, the group "app",
   * and -1 and Integer.MIN_VALUE in the priority and extra slots of RouteMeta.build. Only the key,
   * class, path and parameter table vary.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps its mixed case while the third argument is the same path lowercased, e.g.
    // "/app/CommentDetailInfo" versus "/app/commentdetailinfo". A caller must look the route up by
    // the exact key string, since the atlas is a plain Map. Each double-brace HashMap is an
    // anonymous subclass whose instance initializer runs the puts. Created inside this instance
    // method, it also keeps a reference to this group object.
    atlas.put("/app/CommentDetailInfo", RouteMeta.build(RouteType.ACTIVITY, CookCommentDetailInfoActivity.class, "/app/commentdetailinfo", "app", new HashMap<String, Integer>() {{put("mCommentId", 3); put("isPop", 0); }}, -1, -2147483648));
    // A null parameter table is passed for routes whose screens declare no extras. Code reading
    // paramsType from the RouteMeta has to allow for null here rather than an empty map.
    atlas.put("/app/addressChoose", RouteMeta.build(RouteType.ACTIVITY, AddressChooseActivity.class, "/app/addresschoose", "app", null, -1, -2147483648));
    atlas.put("/app/affirmPwd", RouteMeta.build(RouteType.ACTIVITY, AffirmPwdActivity.class, "/app/affirmpwd", "app", new HashMap<String, Integer>() {{put("mOldPwd", 8); }}, -1, -2147483648));
    // Parameter tables are built per route, so two routes naming the same extra get independent
    // entries. Here mOldPwd carries code 8, the same code it has on the single-extra affirmPwd
    // route above. Changing an extra's type therefore means editing every route that lists it.
    atlas.put("/app/affirmPwd2", RouteMeta.build(RouteType.ACTIVITY, AffirmPwd2Activity.class, "/app/affirmpwd2", "app", new HashMap<String, Integer>() {{put("mOldPwd", 8); put("mOnePwd", 8); }}, -1, -2147483648));
    atlas.put("/app/allcomment", RouteMeta.build(RouteType.ACTIVITY, AllCommentActivity.class, "/app/allcomment", "app", new HashMap<String, Integer>() {{put("mCookbookId", 3); }}, -1, -2147483648));
    atlas.put("/app/availableCoupon", RouteMeta.build(RouteType.ACTIVITY, AvailableCouponActivity.class, "/app/availablecoupon", "app", new HashMap<String, Integer>() {{put("mBundle", 9); }}, -1, -2147483648));
    atlas.put("/app/buyerNameEdit", RouteMeta.build(RouteType.ACTIVITY, BuyerNameEditActivity.class, "/app/buyernameedit", "app", null, -1, -2147483648));
    atlas.put("/app/comment", RouteMeta.build(RouteType.ACTIVITY, EvaluateActivity.class, "/app/comment", "app", new HashMap<String, Integer>() {{put("mOrderId", 8); }}, -1, -2147483648));
    atlas.put("/app/cookbook", RouteMeta.build(RouteType.ACTIVITY, CookBookActivity.class, "/app/cookbook", "app", new HashMap<String, Integer>() {{put("mCookbookId", 3); }}, -1, -2147483648));
    atlas.put("/app/cookbookRecommend", RouteMeta.build(RouteType.ACTIVITY, CookBookRecommendActivity.class, "/app/cookbookrecommend", "app", new HashMap<String, Integer>() {{put("mGoodsSpuID", 3); }}, -1, -2147483648));
    // Parameter table keys are unordered inside the HashMap, so the listed put order carries no
    // meaning. This route declares seven extras; mLatitude and mLongitude share one code, and the
    // four flag-like names share another. A name may appear only once per table because a repeated
    // put would replace the earlier code.
    atlas.put("/app/editInAddress", RouteMeta.build(RouteType.ACTIVITY, AddressEditActivity.class, "/app/editinaddress", "app", new HashMap<String, Integer>() {{put("mLatitude", 7); put("mIsAdd", 0); put("mLongitude", 7); put("mIsFormOrder", 0); put("isFromChooseAddress", 0); put("isFromMap", 0); put("mRowIid", 3); }}, -1, -2147483648));
    atlas.put("/app/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/app/feedback", "app", null, -1, -2147483648));
    atlas.put("/app/goodDetail", RouteMeta.build(RouteType.ACTIVITY, GoodsDetailInfoActivity.class, "/app/gooddetail", "app", new HashMap<String, Integer>() {{put("spuId", 3); put("shopId", 3); put("isFromSplash", 0); }}, -1, -2147483648));
    atlas.put("/app/goodsGroup", RouteMeta.build(RouteType.ACTIVITY, GoodsActivity.class, "/app/goodsgroup", "app", new HashMap<String, Integer>() {{put("mGoodsName", 8); put("mGoodsSpuIid", 3); }}, -1, -2147483648));
    atlas.put("/app/help", RouteMeta.build(RouteType.ACTIVITY, HelpCenterActivity.class, "/app/help", "app", null, -1, -2147483648));
    atlas.put("/app/helpDetail", RouteMeta.build(RouteType.ACTIVITY, HelpDetailActivity.class, "/app/helpdetail", "app", new HashMap<String, Integer>() {{put("mTitleName", 8); put("mPosition", 3); }}, -1, -2147483648));
    atlas.put("/app/inputOldPwd", RouteMeta.build(RouteType.ACTIVITY, InputOldPwdActivity.class, "/app/inputoldpwd", "app", null, -1, -2147483648));
    atlas.put("/app/inputRandomCode", RouteMeta.build(RouteType.ACTIVITY, InputRandomCodeActivity.class, "/app/inputrandomcode", "app", null, -1, -2147483648));
    atlas.put("/app/intoMoney", RouteMeta.build(RouteType.ACTIVITY, RechargeActivity.class, "/app/intomoney", "app", null, -1, -2147483648));
    atlas.put("/app/isRememberPwd", RouteMeta.build(RouteType.ACTIVITY, IsRememberPwdActivity.class, "/app/isrememberpwd", "app", null, -1, -2147483648));
    // The main screen takes two extras. isLoginOut uses the same code as the other isFrom-style
    // names in this group and mFragmentId the same code as the id-style names such as mCookbookId.
    atlas.put("/app/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main", "app", new HashMap<String, Integer>() {{put("isLoginOut", 0); put("mFragmentId", 3); }}, -1, -2147483648));
    atlas.put("/app/map", RouteMeta.build(RouteType.ACTIVITY, MapActivity.class, "/app/map", "app", new HashMap<String, Integer>() {{put("mIsAdd", 0); put("isFromSummon", 0); put("mRouterLon", 7); put("mRouterLat", 7); put("isFromHomeWeb", 0); }}, -1, -2147483648));
    atlas.put("/app/moneyBill", RouteMeta.build(RouteType.ACTIVITY, MoneyBillActivity.class, "/app/moneybill", "app", null, -1, -2147483648));
    atlas.put("/app/myAddress", RouteMeta.build(RouteType.ACTIVITY, AddressActivity.class, "/app/myaddress", "app", new HashMap<String, Integer>() {{put("isFromMine", 0); }}, -1, -2147483648));
    atlas.put("/app/myCash", RouteMeta.build(RouteType.ACTIVITY, MoneyBurseActivity.class, "/app/mycash", "app", null, -1, -2147483648));
    atlas.put("/app/myIntegral", RouteMeta.build(RouteType.ACTIVITY, ScoreActivity.class, "/app/myintegral", "app", null, -1, -2147483648));
    atlas.put("/app/myLike", RouteMeta.build(RouteType.ACTIVITY, MyCollectActivity.class, "/app/mylike", "app", null, -1, -2147483648));
    atlas.put("/app/myOrder", RouteMeta.build(RouteType.ACTIVITY, OrderListActivity.class, "/app/myorder", "app", null, -1, -2147483648));
    atlas.put("/app/myTicket", RouteMeta.build(RouteType.ACTIVITY, CouponActivity.class, "/app/myticket", "app", null, -1, -2147483648));
    atlas.put("/app/newFeatures", RouteMeta.build(RouteType.ACTIVITY, WelcomeGuideActivity.class, "/app/newfeatures", "app", null, -1, -2147483648));
    // With six extras this is the largest table alongside splash's five. mState and mState2 share
    // one code while mPayState and mOrderSid share another. The code depends on each name's entry,
    // not on how similar the names look.
    atlas.put("/app/orderDetail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/app/orderdetail", "app", new HashMap<String, Integer>() {{put("mBackTag", 3); put("mOrderSid", 8); put("mIsFirstIn", 0); put("mState2", 3); put("mPayState", 8); put("mState", 3); }}, -1, -2147483648));
    atlas.put("/app/payBefore", RouteMeta.build(RouteType.ACTIVITY, OrderConfirmationActivity.class, "/app/paybefore", "app", new HashMap<String, Integer>() {{put("mBundle", 9); }}, -1, -2147483648));
    // Keys here are underscore-separated, and the lowercased path equals the key unchanged. The
    // "obj" extra carries the same code used by the mBundle extras on availableCoupon and
    // payBefore.
    atlas.put("/app/picture_viewer", RouteMeta.build(RouteType.ACTIVITY, PictureViewerActivity.class, "/app/picture_viewer", "app", new HashMap<String, Integer>() {{put("obj", 9); put("index", 3); }}, -1, -2147483648));
    atlas.put("/app/publish_cook_comment", RouteMeta.build(RouteType.ACTIVITY, PublishCookCommentActivity.class, "/app/publish_cook_comment", "app", new HashMap<String, Integer>() {{put("mCookbookId", 3); }}, -1, -2147483648));
    atlas.put("/app/recipeList", RouteMeta.build(RouteType.ACTIVITY, CookBooksActivity.class, "/app/recipelist", "app", null, -1, -2147483648));
    // The key "/app/regist" resolves to LoginActivity. The mapping is by this string only, so
    // renaming either side requires editing this entry. The table lists five extras, four of them
    // sharing one code and mPhone another.
    atlas.put("/app/regist", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/regist", "app", new HashMap<String, Integer>() {{put("isNeedJumpAddress", 0); put("isFromWelcome", 0); put("isFromWeb", 0); put("mPhone", 8); put("isNeedJumpHome", 0); }}, -1, -2147483648));
    atlas.put("/app/registerAddress", RouteMeta.build(RouteType.ACTIVITY, RegisterAddressActivity.class, "/app/registeraddress", "app", new HashMap<String, Integer>() {{put("isFromWelcome", 0); }}, -1, -2147483648));
    atlas.put("/app/reward", RouteMeta.build(RouteType.ACTIVITY, RewardDistributorActivity.class, "/app/reward", "app", null, -1, -2147483648));
    atlas.put("/app/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/app/search", "app", new HashMap<String, Integer>() {{put("mFlag", 8); }}, -1, -2147483648));
    atlas.put("/app/searchFirstCookbook", RouteMeta.build(RouteType.ACTIVITY, SearchCookbookActivity.class, "/app/searchfirstcookbook", "app", null, -1, -2147483648));
    atlas.put("/app/seek_goods", RouteMeta.build(RouteType.ACTIVITY, SeekGoodsInShopActivity.class, "/app/seek_goods", "app", new HashMap<String, Integer>() {{put("mShopId", 3); }}, -1, -2147483648));
    atlas.put("/app/setting", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/app/setting", "app", null, -1, -2147483648));
    atlas.put("/app/shopCart", RouteMeta.build(RouteType.ACTIVITY, CartActivity.class, "/app/shopcart", "app", null, -1, -2147483648));
    // shopId and isFromSplash repeat, with identical codes, the names used by the goodDetail
    // entry. Keeping those codes aligned lets one screen forward the same extras to either
    // destination without conversion.
    atlas.put("/app/shopDetail", RouteMeta.build(RouteType.ACTIVITY, ShopDetailInfoActivity.class, "/app/shopdetail", "app", new HashMap<String, Integer>() {{put("shopId", 3); put("isFromSplash", 0); }}, -1, -2147483648));
    atlas.put("/app/shopInfo", RouteMeta.build(RouteType.ACTIVITY, ShopInfoActivity.class, "/app/shopinfo", "app", new HashMap<String, Integer>() {{put("mShopID", 3); }}, -1, -2147483648));
    atlas.put("/app/shoplist", RouteMeta.build(RouteType.ACTIVITY, ShopsActivity.class, "/app/shoplist", "app", null, -1, -2147483648));
    // The splash route declares five extras mixing two codes. The URL and file name share one, and
    // the time and two id names share the other.
    atlas.put("/app/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/app/splash", "app", new HashMap<String, Integer>() {{put("mStartUpURL", 8); put("mStartUpFileName", 8); put("mShowTime", 3); put("mShopIid", 3); put("mGoodsSpuIid", 3); }}, -1, -2147483648));
    atlas.put("/app/summon", RouteMeta.build(RouteType.ACTIVITY, SummonActivity.class, "/app/summon", "app", null, -1, -2147483648));
    atlas.put("/app/videoPlayer", RouteMeta.build(RouteType.ACTIVITY, GoodsDetailInfoVideoActivity.class, "/app/videoplayer", "app", new HashMap<String, Integer>() {{put("mVideoUrl", 8); }}, -1, -2147483648));
    // Last of the 50 entries, which are ordered by key with the uppercase-led
    // "/app/CommentDetailInfo" first. No two keys repeat, so insertion order does not change the
    // final atlas contents.
    atlas.put("/app/web", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/app/web", "app", new HashMap<String, Integer>() {{put("isFromSplash", 0); put("url", 8); }}, -1, -2147483648));
  }
}
