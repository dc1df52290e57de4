/*
 * Drives two badges on MainActivity: a cart item count and an unread-message dot. The constructor
 * looks up both views from the activity, so it has to run after the activity's layout has been
 * set; otherwise the view fields stay null. refreshCartCount fills the count from the response's
 * "data" value. refreshUnread shows the dot when the server's message count plus the
 * UdeskSDKManager unread count is positive, and hides the dot when the request fails.
 */
package com.talverix.b7buyer.presenter2;

import android.view.View;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter实现购物车数量和未读消息红点的数据获取
 *
 *
 */
public class CartBadgePresenter extends BasePresenter {

    private TextView cartCountView;
    private View dotView;
    private MainActivity activity;

    public CartBadgePresenter(MainActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * 刷新 购物车商品总数量
     */
    public void refreshCartCount() {
        // When getMarketIid() is 0, no request is made and the count view is hidden. INVISIBLE
        // keeps the view's layout space, so the toolbar layout does not shift.
        if (AppSession.getMarketIid() == 0) {
            cartCountView.setVisibility(View.INVISIBLE);
            return;
        }
        api.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                showCartCount(response);
            }

            @Override
            public void onFailure(JsonObject response) {
            }
        });
    }

    /**
     * 刷新消息消提示未读红点
     */
    public void refreshUnread() {
        api.getAppMessageList(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                updateUnreadDot(response);
            }

            @Override
            public void onFailure(JsonObject response) {
                hideDot();
            }
        });
    }

    /**
     * 刷新红点内容
     * @param response 响应内容
     */
    private void updateUnreadDot(JsonObject response) {
        Map<String, String> value = new HashMap<>();
        value.put("nick_name", AppSession.getBuyerName());
        // The user iid (as a string) and the buyer name (as nick_name) are pushed to
        // UdeskSDKManager before its unread count is read two lines below.
        UdeskSDKManager.getInstance().setUserInfo(activity, String.valueOf(AppSession.getUserIid()), value);
        int count = response.getInt(AppConstants.MESSAGE_COUNT);
        // Example: 2 server messages and 0 SDK unread messages give 2, so the dot shows. Counts of
        // 0 and 0 hide it.
        count += UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount();
        if (count > 0) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏未读红点
     */
    private void hideDot() {
        dotView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cartCountView = (TextView) activity.findViewById(R.id.tv_cart_count);
        dotView = activity.findViewById(R.id.icon_dot);
    }


    /**
     * 填充购物车数量
     */
    private void showCartCount(JsonObject response) {
        int count = response.getInt("data");
        // The text is capped above 99, so 120 shows "99+" and 5 shows "5". A count of 0 hides the
        // view whatever its text is.
        cartCountView.setText(count > 99 ? "99+" : "" + count);
        cartCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

}
