/*
 * Wraps each buyer-side server operation in a method that builds a JsonObject keyed by "action",
 * then hands it to one of three private senders that serialize it into a single "params" form
 * field and run it in the background. Results come back through ResponseCallback: onSuccess when
 * the response status is "ok", otherwise onFailure plus a toast and a possible jump to the
 * registration screen when the server reports a missing user. State shared with the rest of the
 * app lives in AppSession. The senders clear its requesting flag. redirectToLogin reuses its
 * cart-loaded flag as a five-second guard, and a few builders read the token, default address,
 * buyer id or market id from it at call time. postParams is the exception: it targets a
 * caller-given URL through RequestTask instead of the fixed HttpTask endpoint.
 */
package com.talverix.b7buyer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.request.RequestTask;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.b.HttpTask;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Declares no fields, so an instance carries no state of its own and any instance behaves the
 * same; everything that persists between calls is read from or written to AppSession.
 */
public class BuyerApi {
    // 发送/获取手机验证码
    public void sendRandomCode(Activity activity, String buyer_mobile, int is_register, final ResponseCallback callback) {
        // is_register goes out under the key "type" with its value unchanged. Like every builder
        // that passes false, this request takes the thread-pool branch of sendRequest rather than
        // the plain execute() branch.
        JsonObject json = new JsonObject();
        json.put("action", "send_random_code");
        json.put("mobile", buyer_mobile);
        json.put("type", is_register);
        sendRequest(activity, json, callback, false);
    }

    // 注册账户
    public void register(Activity activity, String buyer_mobile, String referrer_mobile, String random_code, final ResponseCallback callback) {
        // Neither mobile number nor the code is checked here; whatever the caller passes,
        // including an empty referrer, is placed in the body as given.
        JsonObject json = new JsonObject();
        json.put("action", "register");
        json.put("mobile", buyer_mobile);
        json.put("referrer_mobile", referrer_mobile);
        json.put("random_code", random_code);
        sendRequest(activity, json, callback, false);
    }

    // 检验手机验证码
    public void checkRandomCode(Activity activity, String buyer_mobile, String random_code, final ResponseCallback callback) {
        // Carries the same mobile and random_code fields as login; only the action value differs,
        // so the server decides between verifying and signing in.
        JsonObject json = new JsonObject();
        json.put("action", "check_random_code");
        json.put("mobile", buyer_mobile);
        json.put("random_code", random_code);
        sendRequest(activity, json, callback, false);
    }

    // login
    public void login(Activity activity, String mobile, String random_code, final ResponseCallback callback) {
        // The body shape matches quickLogin except for the action name; quickLogin takes its code
        // under a different parameter name but sends it under the same "random_code" key.
        JsonObject json = new JsonObject();
        json.put("action", "login");
        json.put("mobile", mobile);
        json.put("random_code", random_code);
        sendRequest(activity, json, callback, false);
    }

    // 获取附近市场列表
    public void getMarketList(Activity activity, double longitude, double latitude, final ResponseCallback callback) {
        // Coordinates are sent as doubles in the order longitude, then latitude, exactly as
        // passed; no rounding or range check happens here.
        JsonObject json = new JsonObject();
        json.put("action", "get_market_list");
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        sendRequest(activity, json, callback, false);
    }

    // 获取banner列表
    public void getBannerList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Passes isSyn true, so sendRequest starts it with plain execute() rather than on the
        // shared thread pool.
        JsonObject json = new JsonObject();
        json.put("action", "get_banner_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, true);
    }

    // 获取店铺列表
    public void getShopList(Activity activity, int market_iid, String shop_name, int is_search_key, int sort_type, int offset, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_shop_list");
        json.put("market_iid", market_iid);
        json.put("shop_name", shop_name);
        // The flag is sent only when it equals 1; for 0 or any other value the key is left out
        // entirely, so the server sees no flag at all rather than a zero.
        if(is_search_key==1){
            json.put("is_search_key", is_search_key);
        }
        json.put("sort_type", sort_type);
        json.put("offset", offset);
        // Page size is fixed at 20 for this list; callers move through pages only by changing
        // offset.
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 获取热门店铺列表
    public void getHotShopList(Activity activity, int market_iid, int offset, final ResponseCallback callback) {
        // Same paging pattern as getShopList, with 20 rows per page and a caller-chosen offset,
        // but with no name filter or sort.
        JsonObject json = new JsonObject();
        json.put("action", "get_hot_shop_list");
        json.put("market_iid", market_iid);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 获取店铺信息
    public void getShopInfo(Activity activity, int shop_iid, final ResponseCallback callback) {
        // Single lookup by shop id on the thread-pool branch; the shape of the reply is left
        // entirely to the callback.
        JsonObject json = new JsonObject();
        json.put("action", "get_shop_info");
        json.put("shop_iid", shop_iid);
        sendRequest(activity, json, callback, false);
    }

    // 根据分类获取goods列表
    public void getClassGoodsList(Activity activity, int market_iid, String goods_class_sid, int offset, final ResponseCallback callback) {
        // This is the builder that fills goods_class_sid with a caller value; getGoodsList and
        // getShopGoodsList always send it empty.
        JsonObject json = new JsonObject();
        json.put("action", "get_class_goods_list");
        json.put("market_iid", market_iid);
        json.put("goods_class_sid", goods_class_sid);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 获取goods列表
    public void getGoodsList(Activity activity, int market_iid, int goods_spu_iid, String goods_name, int is_search_key, int sort_type, int offset, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_goods_list");
        json.put("market_iid", market_iid);
        // goods_class_sid is always sent as an empty string here, so this list is never narrowed
        // by class from the client side.
        json.put("goods_class_sid", "");
        json.put("goods_spu_iid", goods_spu_iid);
        json.put("goods_name", goods_name);
        // As in getShopList, is_search_key is included only when it is exactly 1 and is omitted
        // otherwise.
        if(is_search_key==1) {
            json.put("is_search_key", is_search_key);
        }
        json.put("sort_type", sort_type);
        json.put("offset", offset);
        // Fixed page size of 20; offset is whatever the caller passes.
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 获取热门商品列表
    public void getHotGoodsList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Has no paging fields, unlike most list requests in this class, and runs on the
        // thread-pool branch.
        JsonObject json = new JsonObject();
        json.put("action", "get_hot_goods_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    // 获取热门分类商品
    public void getHotClassGoodsList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Same single market_iid body as getHotGoodsList but sent through the execute() branch.
        JsonObject json = new JsonObject();
        json.put("action", "get_hot_class_goods_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, true);
    }

    // 更新买家信息
    public void updateBuyerInfo(Activity activity, String buyer_name, final ResponseCallback callback) {
        // Only the display name is sent; the buyer is not identified in the body, so whatever
        // identifies them travels outside this JSON.
        JsonObject json = new JsonObject();
        json.put("action", "update_buyer_info");
        json.put("buyer_name", buyer_name);
        sendRequest(activity, json, callback, false);
    }

    // 上传头像
    public void uploadHeadImg(Activity activity, String local_path, final ResponseCallback callback) {
        // The body holds nothing but the action. The image file at local_path is attached by
        // sendUploadRequest under the part name "files", and that path is not checked here.
        JsonObject json = new JsonObject();
        json.put("action", "upload_head_img");
        sendUploadRequest(activity, json, "files", local_path, callback);
    }

    // 意见反馈
    public void addFeedback(Activity activity, String content, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "add_feedback");
        // source_tag is always 6 for feedback and cannot be set by the caller.
        json.put("source_tag", 6);
        json.put("content", content);
        sendRequest(activity, json, callback, false);
    }

    // 获取主账户列表
    public void getAccountList(Activity activity, int offset, final ResponseCallback callback) {
        // Account list with a fixed page size of 20, started through execute().
        JsonObject json = new JsonObject();
        json.put("action", "get_account_list");
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 添加评论
    public void addComment(Activity activity, String order_sid, int delivery_score, String delivery_content, JsonArray goods, final ResponseCallback callback) {
        // goods is a JsonArray built by the caller and embedded as a nested array next to the
        // delivery score and text.
        JsonObject json = new JsonObject();
        json.put("action", "add_comment");
        json.put("order_sid", order_sid);
        json.put("delivery_score", delivery_score);
        json.put("delivery_content", delivery_content);
        json.put("goods", goods);
        sendRequest(activity, json, callback, true);
    }

    // 获取评论列表
    public void getCommentList(Activity activity, int shop_iid, int goods_spu_iid, int offset, final ResponseCallback callback) {
        // Filters by both shop and goods SPU id, with a fixed 20 rows per page.
        JsonObject json = new JsonObject();
        json.put("action", "get_comment_list");
        json.put("shop_iid", shop_iid);
        json.put("goods_spu_iid", goods_spu_iid);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 获取评价列表
    public void getScoreList(Activity activity, int offset, final ResponseCallback callback) {
        // Same paging fields as getCommentList but with no filters, on the thread-pool branch.
        JsonObject json = new JsonObject();
        json.put("action", "get_score_list");
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, false);
    }

    // 获取买家信息
    public void getBuyerInfo(Activity activity, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_buyer_info");
        // market_iid is read from AppSession when the call is made, not passed in, so it always
        // reflects the market stored at that moment. redirectToLogin also calls this method right
        // after clearing buyer info.
        json.put("market_iid", AppSession.getMarketIid());
        sendRequest(activity, json, callback, false);
    }

    // 获取分类列表
    public void getClassList(Activity activity, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_class_list");
        // Like getBuyerInfo, takes the market from AppSession instead of a parameter.
        json.put("market_iid", AppSession.getMarketIid());
        sendRequest(activity, json, callback, true);
    }

    // 获取店铺商品
    public void getShopGoodsList(Activity activity, int market_iid, int shop_iid, int sort_type, String goods_name, int offset, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_shop_goods_list");
        json.put("market_iid", market_iid);
        json.put("shop_iid", shop_iid);
        json.put("sort_type", sort_type);
        json.put("goods_name", goods_name);
        // goods_class_sid is sent empty, so this shop listing is filtered by name and sort only.
        json.put("goods_class_sid", "");
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, false);
    }

    // 获取店铺商品信息
    public void getShopGoodsInfo(Activity activity, int shop_iid, int goods_spu_iid, final ResponseCallback callback) {
        // Identifies one goods entry by the pair shop_iid and goods_spu_iid; both are required
        // together in the body.
        JsonObject json = new JsonObject();
        json.put("action", "get_shop_goods_info");
        json.put("shop_iid", shop_iid);
        json.put("goods_spu_iid", goods_spu_iid);
        sendRequest(activity, json, callback, false);
    }

    // 获取店铺商品属性列表
    public void getShopGoodsSkuList(Activity activity, int shop_iid, int goods_spu_iid, final ResponseCallback callback) {
        //注册页面
        if (StringUtils.isEmpty(AppSession.getToken())) {
            // With no stored token, no request is made. The user is routed to the registration
            // screen with isNeedJumpAddress set, and the callback is never invoked on this path.
            ARouter.getInstance().build("/app/regist")
                    .withBoolean("isNeedJumpAddress", true).navigation();
        } else {
            // Both emptiness checks on the default address must pass before the request is sent.
            // Otherwise the address-registration screen opens and, again, the callback is never
            // called.
            if (!StringUtils.isEmpty(AppSession.getDefaultAddress()) && !AppSession.getDefaultAddress().isEmpty()) {
                JsonObject json = new JsonObject();
                json.put("action", "get_shop_goods_sku_list");
                json.put("shop_iid", shop_iid);
                json.put("goods_spu_iid", goods_spu_iid);
                sendRequest(activity, json, callback, false);
            } else {
                //注册地址
                ARouter.getInstance().build("/app/registerAddress").navigation();
            }
        }
    }

    // 清除用户缓存
    public void clearSession(Activity activity, final ResponseCallback callback) {
        // Asks the server to clear the session; nothing in AppSession is changed locally by this
        // method.
        JsonObject json = new JsonObject();
        json.put("action", "clear_session");
        sendRequest(activity, json, callback, false);
    }

    // 获取购物车列表
    public void getCartList(Activity activity, String market_iid, final ResponseCallback callback) {
        // market_iid is a String here, unlike the int used by the other market-scoped requests,
        // and it is put into the body as a string.
        JsonObject json = new JsonObject();
        json.put("action", "get_cart_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    // 获取购物车总数量、总金额信息
    public void getCartAmount(Activity activity, int market_iid, final ResponseCallback callback) {
        // A market id of 0 sends nothing and never calls the callback, so callers must not wait on
        // a reply when no market is set.
        if (market_iid != 0) {
            JsonObject json = new JsonObject();
            json.put("action", "get_cart_amount");
            json.put("market_iid", market_iid);
            sendRequest(activity, json, callback, false);
        }
    }

    // 添加购物车
    public void addCart(Activity activity, int shop_iid, int goods_iid, int goods_amount, final ResponseCallback callback) {
        // Started through execute(), which keeps it apart from the thread-pool branch used by most
        // calls here.
        JsonObject json = new JsonObject();
        json.put("action", "add_cart");
        json.put("shop_iid", shop_iid);
        json.put("goods_iid", goods_iid);
        json.put("goods_amount", goods_amount);
        sendRequest(activity, json, callback, true);
    }

    // 减少购物车
    public void subCart(Activity activity, int shop_iid, int goods_iid, int goods_amount, final ResponseCallback callback) {
        // Sends exactly the same fields as addCart; only the action name distinguishes the two
        // operations.
        JsonObject json = new JsonObject();
        json.put("action", "sub_cart");
        json.put("shop_iid", shop_iid);
        json.put("goods_iid", goods_iid);
        json.put("goods_amount", goods_amount);
        sendRequest(activity, json, callback, true);
    }

    // 删除购物车
    public void removeCart(Activity activity, int cart_iid, final ResponseCallback callback) {
        // Removes one cart row by its cart_iid; removeCarts handles several at once.
        JsonObject json = new JsonObject();
        json.put("action", "remove_cart");
        json.put("cart_iid", cart_iid);
        sendRequest(activity, json, callback, true);
    }

    // 删除多个购物车
    public void removeCarts(Activity activity, int[] cart_iids, final ResponseCallback callback) {
        // The int array is handed to JsonObject.put as is; how it appears on the wire depends on
        // that JSON library.
        JsonObject json = new JsonObject();
        json.put("action", "remove_carts");
        json.put("cart_iids", cart_iids);
        sendRequest(activity, json, callback, false);
    }

    // 清空购物车
    public void clearCart(Activity activity, final ResponseCallback callback) {
        // No market or cart ids are sent, so the request applies to whatever cart the server
        // associates with the session.
        JsonObject json = new JsonObject();
        json.put("action", "clear_cart");
        sendRequest(activity, json, callback, false);
    }

    // 获取地址列表
    public void getAddressList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Address list scoped to one market, sent through execute().
        JsonObject json = new JsonObject();
        json.put("action", "get_address_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, true);
    }

    // 获取地址信息
    public void getAddressInfo(Activity activity, int row_iid, final ResponseCallback callback) {
        // row_iid is the same id that modifyAddress, removeAddress and setDefaultAddress take.
        JsonObject json = new JsonObject();
        json.put("action", "get_address_info");
        json.put("row_iid", row_iid);
        sendRequest(activity, json, callback, true);
    }

    // 添加地址
    public void addAddress(Activity activity, String person_name, String person_mobile, String address, String address_desc, String address_details, double longitude, double latitude, int is_default, final ResponseCallback callback) {
        // Every field passes through unchanged; coordinates are doubles and is_default is sent as
        // the caller's int.
        JsonObject json = new JsonObject();
        json.put("action", "add_address");
        json.put("person_name", person_name);
        json.put("person_mobile", person_mobile);
        json.put("address", address);
        json.put("address_desc", address_desc);
        json.put("address_details", address_details);
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        json.put("is_default", is_default);
        sendRequest(activity, json, callback, true);
    }

    // 修改地址
    public void modifyAddress(Activity activity, int row_iid, String person_name, String person_mobile, String address, String address_desc, String address_details, double longitude, double latitude, int is_default, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "modify_address");
        // row_iid picks the stored address to change; all other fields mirror addAddress one for
        // one.
        json.put("row_iid", row_iid);
        json.put("person_name", person_name);
        json.put("person_mobile", person_mobile);
        json.put("address", address);
        json.put("address_desc", address_desc);
        json.put("address_details", address_details);
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        json.put("is_default", is_default);
        sendRequest(activity, json, callback, true);
    }

    // 删除地址
    public void removeAddress(Activity activity, int row_iid, final ResponseCallback callback) {
        // Deletes by row_iid through execute(); the caller refreshes any list it shows.
        JsonObject json = new JsonObject();
        json.put("action", "remove_address");
        json.put("row_iid", row_iid);
        sendRequest(activity, json, callback, true);
    }

    // 设为默认地址
    public void setDefaultAddress(Activity activity, int row_iid, final ResponseCallback callback) {
        // Marks one row as default. getShopGoodsSkuList depends on AppSession holding a default
        // address, and this method does not update that value.
        JsonObject json = new JsonObject();
        json.put("action", "set_default_address");
        json.put("row_iid", row_iid);
        sendRequest(activity, json, callback, true);
    }

    // 现结生成订单
    public void payBefore(Activity activity, int market_iid, JsonArray cart, int address_row_iid, String used_ticket_sid, final ResponseCallback callback) {
        // cart is the caller's JsonArray of selected items. used_ticket_sid is a string and is
        // sent even when empty.
        JsonObject json = new JsonObject();
        json.put("action", "pay_before");
        json.put("market_iid", market_iid);
        json.put("cart", cart);
        json.put("address_row_iid", address_row_iid);
        json.put("used_ticket_sid", used_ticket_sid);
        sendRequest(activity, json, callback, false);
    }

    // 账期生成订单
    public void payAfter(Activity activity, int market_iid, JsonArray cart, int issue_tag, String issue_date, int address_row_iid, int issue_time_range_iid, String used_ticket_sid, String buyer_remark, final ResponseCallback callback) {
        // Builds the fullest order body in this class; source_tag is always 3 here and is not
        // caller-controlled.
        JsonObject json = new JsonObject();
        json.put("action", "pay_after");
        json.put("market_iid", market_iid);
        json.put("cart", cart);
        json.put("issue_tag", issue_tag);
        json.put("issue_date", issue_date);
        json.put("address_row_iid", address_row_iid);
        json.put("source_tag", 3);
        json.put("issue_time_range_iid", issue_time_range_iid);
        json.put("used_ticket_sid", used_ticket_sid);
        json.put("buyer_remark", buyer_remark);
        sendRequest(activity, json, callback, false);
    }

    // 获取订单支付信息
    public void getOrderPayInfo(Activity activity, String order_sid, int pay_way, final ResponseCallback callback) {
        // pay_way is chosen by the caller here, unlike payFinish, which always sends its own
        // constant.
        JsonObject json = new JsonObject();
        json.put("action", "get_order_pay_info");
        json.put("order_sid", order_sid);
        json.put("pay_way", pay_way);
        sendRequest(activity, json, callback, false);
    }

    // 第三方支付完成
    public void payFinish(Activity activity, String order_sid, String pay_sid, String pay_price, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "pay_finish");
        json.put("order_sid", order_sid);
        // pay_way is fixed at 4 no matter what, and pay_price travels as a String rather than a
        // number.
        json.put("pay_way", 4);
        json.put("pay_sid", pay_sid);
        json.put("pay_price", pay_price);
        sendRequest(activity, json, callback, false);
    }

    // 设置支付密码
    public void setPayPwd(Activity activity, String buyer_pay_pwd, final ResponseCallback callback) {
        // The password string is placed in the body exactly as given; this class applies no
        // transformation to it.
        JsonObject json = new JsonObject();
        json.put("action", "set_pay_pwd");
        json.put("buyer_pay_pwd", buyer_pay_pwd);
        sendRequest(activity, json, callback, false);
    }

    // 修改支付密码
    public void updatePayPwd(Activity activity, String buyer_pay_pwd, String new_buyer_pay_pwd, final ResponseCallback callback) {
        // Sends the current and new password side by side in one body, both unchanged.
        JsonObject json = new JsonObject();
        json.put("action", "update_pay_pwd");
        json.put("buyer_pay_pwd", buyer_pay_pwd);
        json.put("new_buyer_pay_pwd", new_buyer_pay_pwd);
        sendRequest(activity, json, callback, false);
    }

    // 验证支付密码
    public void checkPayPwd(Activity activity, String buyer_pay_pwd, final ResponseCallback callback) {
        // Same single-field body as setPayPwd with a different action.
        JsonObject json = new JsonObject();
        json.put("action", "check_pay_pwd");
        json.put("buyer_pay_pwd", buyer_pay_pwd);
        sendRequest(activity, json, callback, false);
    }

    // 获取订单列表
    public void getOrderList(Activity activity, int state_tag, int offset, int rows, final ResponseCallback callback) {
        // rows comes from the caller here, unlike the many lists in this class that fix it at 20.
        JsonObject json = new JsonObject();
        json.put("action", "get_order_list");
        json.put("state_tag", state_tag);
        json.put("offset", offset);
        json.put("rows", rows);
        sendRequest(activity, json, callback, true);
    }

    // 获取订单详情
    public void getOrderInfo(Activity activity, String order_sid, String android5_pay_state, final ResponseCallback callback) {
        // android5_pay_state is forwarded verbatim as a string, next to the order id.
        JsonObject json = new JsonObject();
        json.put("action", "get_order_info");
        json.put("order_sid", order_sid);
        json.put("android5_pay_state", android5_pay_state);
        sendRequest(activity, json, callback, false);
    }

    // 取消订单
    public void cancelOrder(Activity activity, String order_sid, final ResponseCallback callback) {
        // Cancellation goes through execute(), like the other order-changing requests that pass
        // isSyn true.
        JsonObject json = new JsonObject();
        json.put("action", "cancel_order");
        json.put("order_sid", order_sid);
        sendRequest(activity, json, callback, true);
    }

    /**
     * 查看物流订单
     */
    public void checkOrder(Activity activity, String order_sid, final ResponseCallback callback) {
        // Read-only lookup by order id on the thread-pool branch.
        JsonObject json = new JsonObject();
        json.put("action", "check_order");
        json.put("order_sid", order_sid);
        sendRequest(activity, json, callback, false);
    }

    // 申请退货
    public void applyBack(Activity activity, String order_sid, String buyer_remark, final ResponseCallback callback) {
        // buyer_remark accompanies the order id, and no length or emptiness check is made here.
        JsonObject json = new JsonObject();
        json.put("action", "apply_back");
        json.put("order_sid", order_sid);
        json.put("buyer_remark", buyer_remark);
        sendRequest(activity, json, callback, true);
    }

    // 再次购买
    public void rebuyOrder(Activity activity, String order_sid, final ResponseCallback callback) {
        // Sends only the order id; the server decides what is added back to the cart.
        JsonObject json = new JsonObject();
        json.put("action", "rebuy_order");
        json.put("order_sid", order_sid);
        sendRequest(activity, json, callback, true);
    }

    // 获取可用优惠券列表
    public void getAbleTicketList(Activity activity, int market_iid, JsonArray cart, double order_goods_price, final ResponseCallback callback) {
        // order_goods_price is a double here, while getCookbookPrice sends its price as an int.
        JsonObject json = new JsonObject();
        json.put("action", "get_able_ticket_list");
        json.put("market_iid", market_iid);
        json.put("order_goods_price", order_goods_price);
        json.put("cart", cart);
        sendRequest(activity, json, callback, true);
    }

    /**
     * 获取优惠券列表
     */
    public void getTicketList(Activity activity, int market_iid, int state_tag, int offset, final ResponseCallback callback) {
        // state_tag filters the list, and rows is fixed at 20.
        JsonObject json = new JsonObject();
        json.put("action", "get_ticket_list");
        json.put("market_iid", market_iid);
        json.put("state_tag", state_tag);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, true);
    }

    // 添加优惠券
    public void addTicket(Activity activity, int ticket_class_iid, final ResponseCallback callback) {
        // Adds one ticket by its class id, started with execute().
        JsonObject json = new JsonObject();
        json.put("action", "add_ticket");
        json.put("ticket_class_iid", ticket_class_iid);
        sendRequest(activity, json, callback, true);
    }

    // 喜欢店铺列表
    public void getShopLikeList(Activity activity, int market_iid, int offset, final ResponseCallback callback) {
        // Liked-shop list scoped to a market, 20 rows per page.
        JsonObject json = new JsonObject();
        json.put("action", "get_shop_like_list");
        json.put("market_iid", market_iid);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, false);
    }

    // 添加商品定订
    public void addGoodsLike(Activity activity, int shop_iid, int goods_spu_iid, final ResponseCallback callback) {
        // A like is keyed by the pair shop_iid and goods_spu_iid, the same pair that
        // removeGoodsLike sends.
        JsonObject json = new JsonObject();
        json.put("action", "add_goods_like");
        json.put("shop_iid", shop_iid);
        json.put("goods_spu_iid", goods_spu_iid);
        sendRequest(activity, json, callback, true);
    }

    // 添加店铺收藏
    public void addShopLike(Activity activity, int shop_iid, final ResponseCallback callback) {
        // Shop likes need only the shop id, unlike goods likes.
        JsonObject json = new JsonObject();
        json.put("action", "add_shop_like");
        json.put("shop_iid", shop_iid);
        sendRequest(activity, json, callback, true);
    }

    // 删除商品定订
    public void removeGoodsLike(Activity activity, int shop_iid, int goods_spu_iid, final ResponseCallback callback) {
        // Must be given the same shop and SPU pair that addGoodsLike used to undo it.
        JsonObject json = new JsonObject();
        json.put("action", "remove_goods_like");
        json.put("shop_iid", shop_iid);
        json.put("goods_spu_iid", goods_spu_iid);
        sendRequest(activity, json, callback, true);
    }

    // 删除店铺收藏
    public void removeShopLike(Activity activity, int shop_iid, final ResponseCallback callback) {
        // Mirror of addShopLike with the remove action.
        JsonObject json = new JsonObject();
        json.put("action", "remove_shop_like");
        json.put("shop_iid", shop_iid);
        sendRequest(activity, json, callback, true);
    }

    // 获取商品定订列表
    public void getGoodsLikeList(Activity activity, int market_iid, int offset, int rows, final ResponseCallback callback) {
        // Like getOrderList, the page size comes from the caller.
        JsonObject json = new JsonObject();
        json.put("action", "get_goods_like_list");
        json.put("market_iid", market_iid);
        json.put("offset", offset);
        json.put("rows", rows);
        sendRequest(activity, json, callback, false);
    }

    // 获取新版本
    public void getNewAppVersion(Activity activity, final ResponseCallback callback) {
        // Carries no version number of its own; compare getNewApiVersion, which sends a fixed one.
        JsonObject json = new JsonObject();
        json.put("action", "get_new_app_version");
        sendRequest(activity, json, callback, false);
    }

    // 获取余额充值记录列表
    public void getRechargeList(Activity activity, int offset, final ResponseCallback callback) {
        // Recharge history with 20 rows per page on the thread-pool branch.
        JsonObject json = new JsonObject();
        json.put("action", "get_recharge_list");
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, false);
    }

    // 获取充值支付信息
    public void getRechargePayInfo(Activity activity, String buyer_recharge_sid, int pay_way, final ResponseCallback callback) {
        // buyer_recharge_sid is a string id, presumably returned by recharge, paired with the
        // caller's pay_way.
        JsonObject json = new JsonObject();
        json.put("action", "get_recharge_pay_info");
        json.put("buyer_recharge_sid", buyer_recharge_sid);
        json.put("pay_way", pay_way);
        sendRequest(activity, json, callback, true);
    }

    // 余额充值
    public void recharge(Activity activity, double recharge_price, final ResponseCallback callback) {
        // style_tag is always 3 for recharges; recharge_price is sent as a double.
        JsonObject json = new JsonObject();
        json.put("action", "recharge");
        json.put("recharge_price", recharge_price);
        json.put("style_tag", 3);
        sendRequest(activity, json, callback, true);
    }

    // 获取订单汇总
    public void getOrderSummary(Activity activity, final ResponseCallback callback) {
        // Sends no parameters besides the action and runs through execute().
        JsonObject json = new JsonObject();
        json.put("action", "get_order_summary");
        sendRequest(activity, json, callback, true);
    }

    // 获取热门搜索关键字列表
    public void getSearchKeyList(Activity activity, int market_iid, int search_type, int shop_iid, String search_key, final ResponseCallback callback) {
        // Keys are put in a different order from the parameters, which has no effect on a JSON
        // object.
        JsonObject json = new JsonObject();
        json.put("action", "get_search_key_list");
        json.put("market_iid", market_iid);
        json.put("shop_iid", shop_iid);
        json.put("search_key", search_key);
        json.put("search_type", search_type);
        sendRequest(activity, json, callback, false);
    }

    // 获取可领取卡券列表
    public void getSendTicketList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Lists tickets the buyer can still receive in one market.
        JsonObject json = new JsonObject();
        json.put("action", "get_send_ticket_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    // 领取卡券
    public void receiveTicket(Activity activity, JsonArray tickets, final ResponseCallback callback) {
        // tickets is a caller-built JsonArray sent under "tickets"; claimTickets uses the same key
        // with another action.
        JsonObject json = new JsonObject();
        json.put("action", "receive_ticket");
        json.put("tickets", tickets);
        sendRequest(activity, json, callback, true);
    }

    // 获取新版本号
    public void getNewApiVersion(Activity activity, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "get_new_api_version");
        // The version is the fixed string "106", so moving to another API level means editing this
        // literal.
        json.put("version", "106");
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取优惠券可兑换列表
     */
    public void getTicketClassList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Single market id, sent through execute().
        JsonObject json = new JsonObject();
        json.put("action", "get_ticket_class_list");
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, true);
    }

    /**
     * 获取城市列表
     */
    public void getCityList(Activity activity, final ResponseCallback callback){
        // City list with no parameters.
        JsonObject json = new JsonObject();
        json.put("action", "get_city_list");
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取首页参数
     */
    public void getStartupInfo(Activity activity, int marketid, final ResponseCallback callback) {
        // The parameter is named marketid but is sent under market_iid like the others.
        JsonObject json = new JsonObject();
        json.put("action", "get_startup_info");
        json.put("market_iid", marketid);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取应用消息列表
     */
    public void getAppMessageList(Activity activity, final ResponseCallback callback) {
        // Message list with no parameters beyond the action.
        JsonObject json = new JsonObject();
        json.put("action", "get_app_message_list");
        sendRequest(activity, json, callback, false);
    }

    /**
     * 消息标为已读
     */
    public void resetMessageCount(Activity activity, int message_id, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        // Both the action value and the id key come from AppConstants, so the wire names are
        // changed there, not here.
        json.put("action", AppConstants.RESET_MESSAGE_COUNT);
        json.put(AppConstants.MESSAGE_ID, message_id);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 通过定位获取市场详情
     */
    public void getMarketDetail(Activity activity, int marketid, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        // The market id key also comes from AppConstants rather than the literal market_iid used
        // elsewhere.
        json.put("action", AppConstants.ACTION_GET_MARKET_DETAIL);
        json.put(AppConstants.KEY_MARKET_ID, marketid);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 更新位置信息
     */
    public void updateLocation(Activity activity, String market_adcode, String latlng, String latlng2, String address, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        // latlng is sent under "lat" and latlng2 under "lng", both as strings, and market_adcode's
        // key comes from AppConstants.
        json.put("action", AppConstants.ACTION_UPDATE_LOCATION);
        json.put(AppConstants.KEY_MARKET_ADCODE, market_adcode);
        json.put("lat", latlng);
        json.put("lng", latlng2);
        json.put("address", address);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取市场设置
     */
    public void getMarketSettings(Activity activity, int market, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        // Market settings go through execute(), unlike most market lookups, which use the thread
        // pool.
        json.put("action", AppConstants.ACTION_GET_MARKET_SETTINGS);
        json.put("market_iid", market);
        sendRequest(activity, json, callback, true);
    }

    /**
     * 获取市场公告
     */
    public void getMarketNotice(Activity activity, int market_iid, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        // Single market id on the thread-pool branch.
        json.put("action", AppConstants.ACTION_GET_MARKET_NOTICE);
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 根据个数获得食谱的列表
     */
    public void getCookbookListByStyle(Activity activity, int market_id, int style_tag, int offset, final ResponseCallback callback) {
        // style_tag selects the list variant, with a fixed 20 rows per page.
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.ACTION_GET_COOKBOOK_LIST_BY_STYLE);
        json.put("market_iid", market_id);
        json.put("style_tag", style_tag);
        json.put("offset", offset);
        json.put("rows", 20);
        sendRequest(activity, json, callback, false);

    }

    /**
     * 询价返回
     */
    public void getCookbookPrice(Activity activity, int market_iid, int order_goods_price, final ResponseCallback callback) {
        // order_goods_price is an int here, so any fractional amount must be rounded by the caller
        // before the call.
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.ACTION_GET_COOKBOOK_PRICE);
        json.put("market_iid", market_iid);
        json.put("order_goods_price", order_goods_price);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 领取优惠券
     */
    public void claimTickets(Activity activity, JsonArray tickets, final ResponseCallback callback) {
        // Same "tickets" payload as receiveTicket but with an action from AppConstants and on the
        // thread-pool branch instead of execute().
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.ACTION_CLAIM_TICKETS);
        json.put("tickets", tickets);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取新闻列表
     */
    public void getNewsList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Uses literal key names, unlike the neighbouring builders that take them from
        // AppConstants.
        JsonObject json = new JsonObject();
        json.put("action","get_news_list");
        json.put("market_iid",market_iid);
        sendRequest(activity,json,callback,false);
    }

    /**
     * 获取首页导航菜单
     */
    public void getNavigationList(Activity activity, int market_iid, final ResponseCallback callback) {
        // Action name comes from AppConstants; the body holds the market id only.
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.GET_NAVIGATION_LIST);
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取首页广告模板
     */
    public void getAdLayout(Activity activity, int market_iid, final ResponseCallback callback) {
        // Same one-field body as getNavigationList with another AppConstants action.
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.GET_AD_LAYOUT);
        json.put("market_iid", market_iid);
        sendRequest(activity, json, callback, false);
    }

    /**
     * 获取食谱分类（搜索热词）
     */
    public void getRecipeCategories(Activity activity, int market_iid, final ResponseCallback callback) {
        // Category list for one market, action from AppConstants.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.ACTION_GET_RECIPE_CATEGORIES);
        json.put("market_iid",market_iid);
        sendRequest(activity,json,callback,false);
    }
    /**
     * 获取食谱设置
     */
    public void getRecipeSettings(Activity activity, final ResponseCallback callback) {
        // No market or paging fields; only the action is sent.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.ACTION_GET_RECIPE_SETTINGS);
        sendRequest(activity,json,callback,false);
    }

    /**
     * 获取食谱首页
     */
    public void getRecipeHome(Activity activity, final ResponseCallback callback) {
        // Also an action-only body.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.ACTION_GET_RECIPE_HOME);
        sendRequest(activity,json,callback,false);
    }

    /**
     * 查询食谱列表
     */
    public void searchRecipes(Activity activity,int market_iid, int cookbook_class_iid, String keyword,int offset, final ResponseCallback callback) {
        // The class id and keyword keys come from AppConstants, while paging uses the literal
        // offset and rows keys with 20 per page.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.ACTION_SEARCH_RECIPES);
        json.put("market_iid",market_iid);
        json.put(AppConstants.KEY_COOKBOOK_CLASS_IID,cookbook_class_iid);
        json.put(AppConstants.KEY_KEYWORD,keyword);
        json.put("offset",offset);
        json.put("rows",20);
        sendRequest(activity,json,callback,false);
    }
    /**
     * 获取食谱详情
     */
    public void getCookbookInfo(Activity activity,int market_iid,int cookbook_iid, final ResponseCallback callback) {
        // Looks up one cookbook entry by id within a market.
        JsonObject json = new JsonObject();
        json.put("action","get_cookbook_info");
        json.put("market_iid",market_iid); 
        json.put("cookbook_iid",cookbook_iid);
        sendRequest(activity,json,callback,false);
    }
    /**
     * 获取热门食谱
     */
    public void getHotCookbooks(Activity activity, int market_iid, int offset, final ResponseCallback callback) {
        // Page size here is 8, not the 20 used by the other cookbook lists.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.ACTION_GET_HOT_COOKBOOKS);
        json.put("market_iid",market_iid);
        json.put("offset",offset);
        json.put("rows",8);
        sendRequest(activity,json,callback,false);
    }
    /**
     *   获取食谱点赞列表
     */
    public void getCookbookLikeList(Activity activity,  int market_iid,int offset, final ResponseCallback callback) {
        // Like list with a fixed 20 rows.
        JsonObject json = new JsonObject();
        json.put("action","get_cookbook_like_list");
        json.put("market_iid",market_iid);
        json.put("offset",offset);
        json.put("rows",20);
        sendRequest(activity,json,callback,false);
    }

    /**
     *   添加食谱点赞
     */
    public void addCookbookLike(Activity activity, int market_iid, int cookbook_iid, final ResponseCallback callback) {
        // Keyed by market and cookbook id; removeCookbookLike sends the same pair.
        JsonObject json = new JsonObject();
        json.put("action","add_cookbook_like");
        json.put("market_iid",market_iid);
        json.put("cookbook_iid",cookbook_iid);
        sendRequest(activity,json,callback,false);
    }

    /**
     *   删除食谱点赞
     */
    public void removeCookbookLike(Activity activity, int market_iid, int cookbook_iid, final ResponseCallback callback) {
        // Undoes addCookbookLike with the same two ids.
        JsonObject json = new JsonObject();
        json.put("action","remove_cookbook_like");
        json.put("market_iid",market_iid);
        json.put("cookbook_iid",cookbook_iid);
        sendRequest(activity,json,callback,false);

    }

    /**
     *   添加浏览记录（流量）
     */
    public void addCookbookBrowser(Activity activity, int market_iid, int cookbook_iid, final ResponseCallback callback){
        // Records a view with the same market and cookbook pair as the like requests.
        JsonObject json = new JsonObject();
        json.put("action","add_cookbook_browser");
        json.put("market_iid",market_iid);
        json.put("cookbook_iid",cookbook_iid);
        sendRequest(activity,json,callback,false);
    }

    /**
     *   删除的浏览记录
     */
    public void  removeCookbookBrowser(Activity activity, int market_iid, int cookbook_iid, final ResponseCallback callback){
        // Mirror of addCookbookBrowser with the remove action.
        JsonObject json = new JsonObject();
        json.put("action","remove_cookbook_browser");
        json.put("market_iid",market_iid);
        json.put("cookbook_iid",cookbook_iid);
        sendRequest(activity,json,callback,false);

    }

    /**
     *    获取食谱公告
     */
    public void getRecipeNotice (Activity activity, final ResponseCallback callback){
        // Action-only body with the name from AppConstants.
        JsonObject json = new JsonObject();
        json.put("action", AppConstants.ACTION_GET_RECIPE_NOTICE);
        sendRequest(activity,json,callback,false);

    }
    /**
     *    获取食谱评论列表
     */
    public void getCookbookCommentList(Activity activity,int cookbook_iid,int offset,final ResponseCallback callback){
        // Not scoped by market; only the cookbook id and paging are sent.
        JsonObject json = new JsonObject();
        json.put("action","get_cookbook_comment_list");
        json.put("cookbook_iid",cookbook_iid);
        json.put("offset",offset);
        json.put("rows",20);
        sendRequest(activity,json,callback,false);

    }
    /**
     *    添加食谱评论
     */
    public void addCookbookComment(Activity activity,int cookbook_iid, int up_comment_iid, int score, String keyword, String content, JsonArray images, final ResponseCallback callback){
        // up_comment_iid links the new comment to an earlier one, and images is a caller-built
        // JsonArray embedded as is.
        JsonObject json = new JsonObject();
        json.put("action","add_cookbook_comment");
        json.put("cookbook_iid",cookbook_iid);
        json.put("up_comment_iid",up_comment_iid);
        json.put("score",score);
        json.put("keyword",keyword);
        json.put("content",content);
        json.put("images",images);
        sendRequest(activity,json,callback,false);


    }
    /**
     *    删除食谱评论
     */
    public void deleteCookbookComment(Activity activity,int comment_iid,final ResponseCallback callback){
        // Deletion by comment id alone.
        JsonObject json = new JsonObject();
        json.put("action","delete_cookbook_comment");
        json.put("comment_iid",comment_iid);
        sendRequest(activity,json,callback,false);

    }
    /**
     *    获取食谱评论关键字列表
     */
    public void getCommentKeywordList(Activity activity,final ResponseCallback callback){
        // Action-only request for the keyword list.
        JsonObject json = new JsonObject();
        json.put("action","get_comment_keyword_list");
        sendRequest(activity,json,callback,false);

    }
    /**
     *    获取七牛上传凭证
     */
    public void getQiniuUploadToken(Activity activity,final ResponseCallback callback){
        // Fetches an upload token; the action name comes from AppConstants.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.GET_QINIU_UPLOAD_TOKEN);
        sendRequest(activity,json,callback,false);
    }
    /**
     *    获取食谱搜索热词
     */
    public void getTopSearchKeyList(Activity activity,int market_iid,int offset,final ResponseCallback callback){
        // Search-term list with 20 rows per page.
        JsonObject json = new JsonObject();
        json.put("action",AppConstants.GET_TOP_SEARCH_KEY_LIST);
        json.put("market_iid",market_iid);
        json.put("offset",offset);
        json.put("rows",20);
        sendRequest(activity,json,callback,false);
    }
    /**
     *    获取商品相关的教程列表
     */
    public void getRelationCookbookList(Activity activity,int market_iid,int goods_spu_iid,int offset,final ResponseCallback callback){
        // Links goods to cookbook entries through goods_spu_iid, 20 rows per page.
        JsonObject json = new JsonObject();
        json.put("action","get_relation_cookbook_list");
        json.put("market_iid",market_iid);
        json.put("goods_spu_iid",goods_spu_iid);
        json.put("offset",offset);
        json.put("rows",20);
        sendRequest(activity,json,callback,false);


    }
    /**
     *    获取评论详情
     */
    public  void getCookbookCommentInfo(Activity activity,int comment_iid,final ResponseCallback callback){
        // Single comment lookup by id.
        JsonObject json = new JsonObject();
        json.put("action","get_cookbook_comment_info");
        json.put("comment_iid",comment_iid);
        sendRequest(activity,json,callback,false);

    }

    // 记录日志
    public void addBuyerLog(Activity activity, String page, String event, String content, String action_type, final ResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.put("action", "add_buyer_log");
        // buyer_iid is read from AppSession at call time rather than passed in.
        json.put("buyer_iid", AppSession.getBuyerIid());
        json.put("page", page);
        json.put("event", event);
        json.put("content", content);
        json.put("action_type", action_type);
        // client_time is the device clock in milliseconds since the epoch, as a decimal string,
        // for example "1700000000000".
        json.put("client_time", String.valueOf(System.currentTimeMillis()));
        sendRequest(activity, json, callback, false);
    }

    // 提交任意参数
    public void submitParams(Activity activity, Map<String, Object> params, final ResponseCallback callback) {
        // Adds no action key, so the caller's map must hold "action" and every other field the
        // server expects.
        JsonObject json = new JsonObject();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            // Unchecked cast of the raw iterator's element; keys go in as Strings and values as
            // whatever objects the map holds.
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
            json.put(entry.getKey(), entry.getValue());
        }
        sendRequest(activity, json, callback, false);
    }

    // post请求
    public void postParams(String url, Map<String, Object> normalParams, Map<String, Object> uploadParams, final ResponseCallback callback) {
        // Only uploadParams are copied into the JSON body. normalParams are handed to RequestTask
        // separately, and a null map throws NullPointerException at entrySet().
        JsonObject json = new JsonObject();
        Iterator iterator = uploadParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
            json.put(entry.getKey(), entry.getValue());
        }
        // Neither the activity check nor the login redirect applies here, because sendRequestToUrl
        // takes no activity.
        sendRequestToUrl(url, normalParams, json, callback);
    }

    // 快速登录获取用户信息
    public void quickLogin(Activity activity, String mobile, String register_code, final ResponseCallback callback) {
        // register_code is sent under the same random_code key that login uses.
        JsonObject json = new JsonObject();
        json.put("action", "quick_login");
        json.put("mobile", mobile);
        json.put("random_code", register_code);
        sendRequest(activity, json, callback, false);
    }

    // 获取分享订单信息
    public void getShareInfo(Activity activity, String order_sid, final ResponseCallback callback) {
        // Single order id lookup on the thread-pool branch.
        JsonObject json = new JsonObject();
        json.put("action", "get_share_info");
        json.put("order_sid", order_sid);
        sendRequest(activity, json, callback, false);
    }

    // 向服务器发起请求
    private void sendRequest(final Activity activity, JsonObject json, final ResponseCallback callback, boolean isSyn) {
        // When the network check fails, the request is never built. The toast and onFailure(null)
        // run at once on the calling thread, so callbacks must accept a null result.
        if (!StringUtils.isNetworkConnected()) {
            AppUtils.showToast(BuyerApplication.c().getString(R.string.main_no_network), 1500);
            callback.onFailure(null);
            // Cleared here as well as in onResponse, so the requesting flag is reset on every exit
            // path of this method.
            AppSession.setRequesting(false);
            return;
        }

        // The listener closes over activity and callback, so both stay reachable until the task
        // reports back.
        HttpTask task = new HttpTask(0, new HttpTask.ResponseListener() {
            @Override
            public void onResponse(int code, JsonObject result, String error) {
                // Reset before the liveness check, so the flag clears even when the activity is
                // gone and no callback runs.
                AppSession.setRequesting(false);
                // If the activity is no longer alive, neither onSuccess nor onFailure is called,
                // and the response is dropped after the flag reset.
                if (AppUtils.isActivityAlive(activity)) {
                    if (error == null) {
                        // Success means no transport error and a status of "ok"; any other status,
                        // including a missing one, falls to the failure branch.
                        if (StringUtils.getStatus(result).equals("ok")) {
                            callback.onSuccess(result);
                        } else {
                            // The server's message is pulled from the result and used both for the
                            // redirect check and for the toast.
                            String msg = AppUtils.toIntegerString(result);
                            callback.onFailure(result);
                            // Runs after onFailure, so the callback sees the failure before any
                            // navigation to registration starts.
                            redirectToLogin(activity, msg);
                            // Three fixed market-related messages (no nearby market matched, empty
                            // market code, unknown market) are not toasted; every other message is
                            // shown for 1500 ms.
                            if (!(msg.equals("未匹配到附近市场") || msg.equals("市场编码不能为空") || msg.equals("未知的市场"))) {
                                AppUtils.showToast(msg, 1500);
                            }
                        }
                    } else {
                        // On a transport error the error text, not the result, drives the redirect
                        // check and the toast, with the same three messages suppressed.
                        callback.onFailure(result);
                        redirectToLogin(activity, error);
                        if (!(error.equals("未匹配到附近市场") || error.equals("市场编码不能为空") || error.equals("未知的市场"))) {
                            AppUtils.showToast(error, 1500);
                        }
                    }
                }
            }
        });
        // The whole JSON body becomes one form field named "params"; the server reads the action
        // and every argument from it.
        task.addParam("params", StringUtils.toJsonString(json));
        // isSyn true uses execute(), which on AsyncTask runs tasks one after another on the serial
        // executor; false runs on the shared thread pool, concurrently with other tasks there.
        if (isSyn) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    // 上传文件
    private void sendUploadRequest(final Activity activity, JsonObject json, String name, String filePath, final ResponseCallback callback) {
        // Same offline handling as sendRequest: immediate toast, onFailure(null) and a
        // requesting-flag reset.
        if (!StringUtils.isNetworkConnected()) {
            AppUtils.showToast(BuyerApplication.c().getString(R.string.main_no_network), 1500);
            callback.onFailure(null);
            AppSession.setRequesting(false);
            return;
        }

        HttpTask task = new HttpTask(0, new HttpTask.ResponseListener() {
            @Override
            public void onResponse(int code, JsonObject result, String error) {
                AppSession.setRequesting(false);
                if (AppUtils.isActivityAlive(activity)) {
                    if (error == null) {
                        if (StringUtils.getStatus(result).equals("ok")) {
                            callback.onSuccess(result);
                        } else {
                            // Here the toast comes before onFailure and the redirect, the reverse
                            // of sendRequest's order, with the same three messages suppressed.
                            String msg = AppUtils.toIntegerString(result);
                            if (!(msg.equals("未匹配到附近市场") || msg.equals("市场编码不能为空") || msg.equals("未知的市场"))) {
                                AppUtils.showToast(msg, 1500);
                            }
                            callback.onFailure(result);
                            redirectToLogin(activity, msg);
                        }
                    } else {
                        // Transport errors are always toasted here, for 1600 ms, with no message
                        // suppression.
                        AppUtils.showToast(error, 1600);
                        callback.onFailure(result);
                        redirectToLogin(activity, error);
                    }
                }
            }
        });
        // The JSON still travels as the "params" field; the file is added next to it as a separate
        // part.
        task.addParam("params", StringUtils.toJsonString(json));
        // name is the part name ("files" from uploadHeadImg) and filePath is read by HttpTask when
        // the task runs.
        task.addFile(name, filePath);
        // Uploads always use the thread pool; there is no execute() branch here.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    // 用户不存在时清除买家信息并跳转注册页面，5秒内不重复跳转
    private void redirectToLogin(Activity activity, String msg) {
        // All three must hold: a logged-in session, a message equal to the no_user string
        // resource, and the guard flag not set. Any other failure message returns without doing
        // anything.
        if (AppSession.isLoggedIn() && msg.equals(BuyerApplication.c().getString(R.string.no_user)) && !AppSession.isCartLoaded()) {
            // Buyer info is wiped before the refresh request, so the stored state is empty while
            // that request is in flight.
            AppSession.clearBuyerInfo();
            //获取买家信息
            getBuyerInfo(activity, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject result) {
                    // Saves the "data" object of a successful reply. Failure is ignored, leaving
                    // the cleared state in place.
                    AppSession.saveBuyerInfo(result.getJsonObject("data"));
                }
                @Override
                public void onFailure(JsonObject result) {}
            });
            //注册页面
            ARouter.getInstance().build("/app/regist")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withBoolean("isNeedJumpAddress", true).navigation();
            // Sets the guard right after navigating, so further no_user failures during the next
            // five seconds skip this whole block.
            AppSession.setCartLoaded(true);

            // For example, a no_user reply at t=0 redirects; another at t=3 s is ignored because
            // the flag is true; the timer clears it at t=5 s, so one at t=6 s can redirect again.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppSession.setCartLoaded(false);
                }
            }, 5000);
        }
    }


    /**
     * 判断是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Stays false when the connectivity service is unavailable, so a null manager reads as no
        // network.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            // Requires an active network that is both available and connected or connecting; a
            // missing active network gives false.
            if (netinfo != null && netinfo.isAvailable() && netinfo.isConnectedOrConnecting()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    // 发送请求
    private void sendRequestToUrl(String url, Map<String, Object> normalParams, JsonObject json, final ResponseCallback callback) {
        // Unlike the other senders, this path never touches the AppSession requesting flag, either
        // here or in the callback.
        if (!StringUtils.isNetworkConnected()) {
            AppUtils.showToast(BuyerApplication.c().getString(R.string.main_no_network), 1500);
            callback.onFailure(null);
            return;
        }

        // url and normalParams go straight to RequestTask; the JSON built from uploadParams is
        // added below as "params".
        RequestTask task = new RequestTask(url, normalParams, new RequestTask.RequestCallback() {
            @Override
            public void onResult(JsonObject result, String error) {
                // Callbacks run with no activity liveness check and no login redirect, unlike
                // sendRequest.
                if (error == null) {
                    if (StringUtils.getStatus(result).equals("ok")) {
                        callback.onSuccess(result);
                    } else {
                        // Every non-ok message is toasted for 1500 ms; the three market messages
                        // suppressed elsewhere are shown here.
                        AppUtils.showToast(AppUtils.toIntegerString(result), 1500);
                        callback.onFailure(result);
                    }
                } else {
                    // Transport errors are toasted for 1600 ms before onFailure receives whatever
                    // result came back.
                    AppUtils.showToast(error, 1600);
                    callback.onFailure(result);
                }
            }
        });
        // Same single "params" field convention as the HttpTask senders, so the target endpoint
        // must read that field.
        task.putParam("params", StringUtils.toJsonString(json));
        // Always runs on the shared thread pool, in parallel with other thread-pool requests.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

}
