/*
 * Turns a route name plus a map of parameters into a screen change. Most names build an ARouter
 * path of "/app/" plus the name and attach values pulled from the map, some open a web page
 * through AppSession.openWebUrl, and "chat" starts a UdeskChatHelper with an IMCustomField. Map
 * values are mostly Strings that are parsed to ints or URL-decoded on the way. One lazily created
 * instance is shared through getInstance.
 */
package com.talverix.b7buyer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.view.HomeFragment;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Logger;
import com.talverix.b7core.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 路由跳转方法
 */
public class Router {

    private static Router instance = null;

    /**
     * Creates the shared instance on first call; Router keeps no other fields, so every call to
     * route behaves the same whichever instance runs it.
     */
    public static Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }
        return instance;
    }

    /**
     * Opens the target named by path, using string values from map. An Integer 1 under
     * "isRemoveSelf" then finishes context, which must be an Activity.
     */
    public void route(Context context, String path, Map<String, Object> map) {

        // A null path throws NullPointerException, as any switch on a String does; an unmatched
        // name falls to the default ARouter path.
        switch (path) {
            case "activity":

                // activity and search skip navigation entirely when StringUtils.isEmpty reports
                // the map empty.
                if (!StringUtils.isEmpty(map)) {
                    AppSession.openWebUrl(context, (String) map.get("urlStr"), false);
                }
                break;
            case "category":

                // category, home and myProfile all open /app/main and differ only in mFragmentId:
                // 1, 0 and 4.
                ARouter.getInstance().build("/app/main").withInt("mFragmentId", 1).navigation();

                break;
            case "goodDetail":
                if (!StringUtils.isEmpty(map)) {
                    // Both ids arrive as decimal strings; Integer.valueOf turns "12" into 12 but
                    // throws NumberFormatException on "" or other non-numeric text.
                    int shopIidS = Integer.valueOf((String) map.get("shop_iid"));
                    int spu_iid = Integer.valueOf((String) map.get("goods_spu_iid"));
                    ARouter.getInstance().build("/app/" + path)
                            .withInt("shopId", shopIidS)
                            .withInt("spuId", spu_iid)
                            .withBoolean("isFromSplash", false).navigation();
                }
                break;
            case "chat":

                // type selects the chat kind: 0 plain, 1 order with platform "501", 2 shop with
                // "502", 3 product with "503"; any other number opens nothing.
                int index = Integer.valueOf((String) map.get("type"));
                Logger.debug("style:" + index);
                switch (index) {
                    case 0:
                        // The helper is built only for its effect, and the reference is not kept.
                        new UdeskChatHelper(context, new IMCustomField());
                        break;
                    case 1:
                        IMCustomField orderIMCustomField = new IMCustomField();
                        orderIMCustomField.setPlatform("501");
                        orderIMCustomField.setOrderId((String) map.get("orderId"));
                        new UdeskChatHelper(context, orderIMCustomField);
                        break;
                    case 2:
                        IMCustomField customChatField = new IMCustomField();
                        customChatField.setPlatform("502");
                        customChatField.setShopId((String) map.get("shopId"));
                        new UdeskChatHelper(context, customChatField);
                        break;
                    case 3:
                        String url = (String) map.get("productURL");
                        String desc = (String) map.get("productDetail");
                        String title = (String) map.get("productTitle");
                        String shopId = (String) map.get("shopId");
                        String imageUrl = (String) map.get("productImageUrl");
                        String goodsId = (String) map.get("goodsId");
                        String product = (String) map.get("product");

                        try {
                            // Any of these five values that is absent stays null, since URLDecoder.decode
                            // throws on null. shopId and goodsId are passed through without
                            // decoding. UTF-8 is always supported, so the catch is never reached.
                            url = url == null ? null : URLDecoder.decode(url, "utf-8");
                            desc = desc == null ? null : URLDecoder.decode(desc, "utf-8");
                            title = title == null ? null : URLDecoder.decode(title, "utf-8");
                            imageUrl = imageUrl == null ? null : URLDecoder.decode(imageUrl, "utf-8");
                            product = product == null ? null : URLDecoder.decode(product, "utf-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        IMCustomField productCustomFiled = new IMCustomField();

                        // Without a non-empty product value the field stays blank and the chat
                        // opens as in case 0, and the decoded values are ignored.
                        if (!StringUtils.isEmpty(product)) {
                            productCustomFiled.setSessionId(title);
                            productCustomFiled.setChannel(desc);
                            productCustomFiled.setExtra1(imageUrl);
                            productCustomFiled.setPlatform("503");
                            productCustomFiled.setShopId(shopId);
                            productCustomFiled.setGoodsId(goodsId);
                            productCustomFiled.setExtra2(url);
                        }
                        new UdeskChatHelper(context, productCustomFiled);
                        break;
                }

                break;

            case "home":

                ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).navigation();
                break;
            case "message":
                // message and help open fixed AppConfig URLs and read nothing from the map.
                AppSession.openWebUrl(context, AppConfig.MESSAGE_URL, false);
                break;
            case "myAddress":

                int styleIndex = Integer.valueOf((String) map.get("style"));

                if (styleIndex == 1) {
                    ARouter.getInstance().build("/app/addressChoose").navigation();
                } else {
                    int type = Integer.valueOf((String) map.get("choseStyle"));
                    // isFromMine is true only for choseStyle 1: 0 gives false, 1 gives true, 2
                    // gives false.
                    boolean isFromMine = (type == 0) ? false : (type == 1);
                    ARouter.getInstance().build("/app/myAddress")
                            .withBoolean("isFromMine", isFromMine).navigation();
                }
                break;
            case "myProfile":

                ARouter.getInstance().build("/app/main").withInt("mFragmentId", 4).navigation();
                break;
            case "orderDetail":

                // order_sid is forwarded as a String under mOrderSid, while payBefore reads the
                // same key as an int array.
                String order_iid = (String) map.get("order_sid");
                ARouter.getInstance().build("/app/" + path).withString("mOrderSid", order_iid).navigation();
                break;
            case "payBefore":

                // Here order_sid must be an int[]. It is copied element by element into an
                // ArrayList<Integer>, stored under integerArrayList in a Bundle passed as mBundle;
                // {12, 34} becomes [12, 34].
                int[] orderSids = (int[]) map.get("order_sid");
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < orderSids.length; i++) {
                    list.add(orderSids[i]);

                }
                Bundle b = new Bundle();
                b.putIntegerArrayList("integerArrayList", list);
                ARouter.getInstance().build("/app/" + path).withBundle("mBundle", b).navigation();
                break;
            case "shopDetail":
                int shopIid = Integer.valueOf((String) map.get("shop_iid"));
                ARouter.getInstance().build("/app/" + path).withInt("shopId", shopIid).navigation();
                break;
            case "videoPlayer":
                String mVideoUrl = (String) map.get("url");
                try {
                    // Navigation sits inside the try, so if decoding fails nothing opens.
                    mVideoUrl = URLDecoder.decode(mVideoUrl, "utf-8");
                    ARouter.getInstance().build("/app/" + path).withString("mVideoUrl", mVideoUrl).navigation();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case "map":
                // From a MainActivity with a home fragment present, the map screen is started for
                // a result with request code 11 from the fragment's activity; otherwise it opens
                // without expecting a result.
                if (context instanceof MainActivity) {
                    HomeFragment homeFragment = ((MainActivity) context).getHomeFragment();
                    if (!StringUtils.isEmpty(homeFragment)) {
                        ARouter.getInstance().build("/app/" + path)
                                .withBoolean("isFromHomeWeb", true)
                                .navigation(homeFragment.getActivity(), 11);
                    } else {
                        ARouter.getInstance().build("/app/" + path).navigation();
                    }
                } else {
                    ARouter.getInstance().build("/app/" + path).navigation();
                }
                break;
            case "comment":
                // Same order_sid key as orderDetail, but forwarded under mOrderId.
                String orderId = (String) map.get("order_sid");

                ARouter.getInstance().build("/app/" + path).withString("mOrderId", orderId).navigation();
                break;

            case "help":
                AppSession.openWebUrl(context, AppConfig.SERVICE_DOC_URL, false);
                break;

            case "regist":

                String keys = (String) map.get("isNeedJumpAddress");
                int needJump;
                // When StringUtils.isEmpty reports the value empty it counts as 0, so
                // isNeedJumpAddress is true only for "1"; non-numeric text throws
                // NumberFormatException.
                if (StringUtils.isEmpty(keys)) {
                    needJump = 0;
                } else {
                    needJump = Integer.valueOf(keys);
                }

                ARouter.getInstance().build("/app/" + path).withBoolean("isFromWeb", true).withBoolean("isNeedJumpAddress", needJump == 1).navigation();

                break;

            case "search":
                if (!StringUtils.isEmpty(map)) {
                    String mFlag = (String) map.get("Flag");
                    ARouter.getInstance().build("/app/" + path).withString("mFlag", mFlag).navigation();
                }
                break;
            default:
                // Any other name opens "/app/" plus the name with no extras; "settings" would open
                // "/app/settings".
                ARouter.getInstance().build("/app/" + path).navigation();
                break;
        }
        // Runs after every case, including chat types that opened nothing. Only an Integer
        // matches: a String "1" is not equal to Integer 1, so it leaves the Activity open.
        Object isRemove = map == null ? null : map.get("isRemoveSelf");
        if (Integer.valueOf(1).equals(isRemove)) {
            ((Activity) context).finish();
        }

    }

}
