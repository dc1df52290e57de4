/*
 * Shows the message list and handles taps on its rows. Showing the fragment logs a page start and
 * calls reload, which shows the loading dialog, loads chat history through ChatApi and refreshes
 * MainActivity badges; pull-to-refresh also calls reload. Each bound row's click stores the item's
 * id in pendingTargetId. Unless the id is -1, it asks the model to reset that message count and
 * then routes by item type. The reset callback sets pendingTargetId back to -1 on success.
 */
package com.talverix.b7buyer.presenter;

import android.net.Uri;
import android.view.View;

import com.talverix.b7buyer.api.ChatApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.model.MessageItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.Router;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.MessageFragment;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePresenter extends BasePresenter<MessageFragment, ChatApi> {
    /**
     * This holds the id from the most recently clicked item. The value -1 means no count-reset
     * request is sent.
     */
    private int pendingTargetId;

    private com.aspsine.swipetoloadlayout.OnRefreshListener refreshListener = new com.aspsine.swipetoloadlayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    /**
     * 从服务端查询信息列表的回调
     */
    private Callback messagesCallback = new Callback<List<MessageItem>, String>() {
        @Override
        public void onResult(List<MessageItem> newMessages, String message) {
            // Progress is hidden on both success and error, and on success the adapter's list is
            // replaced by the new messages.
            getView().hideProgress();
            getView().getAdapter().setMessages(newMessages);
        }

        @Override
        public void onError(JsonObject json) {
            getView().hideProgress();
        }
    };

    private Callback resetPendingCallback = new Callback() {
        @Override
        public void onResult(Object result, Object message) {
            // The id is cleared only after a successful reset; on error it keeps the last value.
            pendingTargetId = -1;
        }

        @Override
        public void onError(JsonObject json) {

        }
    };

    public MessagePresenter(MessageFragment view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        // Page start is logged and the list reloaded before the "enter" event is posted;
        // onFragmentHidden posts the matching "exit" event.
        MobclickAgent.onPageStart("message");
        reload();
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
        super.onFragmentShown(isLazyLoad, isFirst);
    }


    @Override
    public void onFragmentHidden() {
        MobclickAgent.onPageEnd("message");
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "退出页面");
    }

    @Override
    public void onPageResume() {
    }

    @Override
    String pageTitle() {
        return "消息页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void initModel() {
        // The model is built from the hosting activity rather than the fragment.
        setModel(new ChatApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void reload() {
        getView().loadingDialog.show();
        // Loading and the badge refresh run one after the other; the badge refresh does not wait
        // for the chat history.
        getModel().loadChatHistory(messagesCallback);
        ((MainActivity)getView().getActivity()).refreshBadges();
    }

    @Override
    protected void bindItem(Object item, HasView hasView) {
        // The casts require the fragment to bind MessageViewHolder rows with MessageItem data.
        final MessageFragment.MessageViewHolder holder = (MessageFragment.MessageViewHolder) hasView;
        final MessageItem messageItem = (MessageItem) item;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleMessageClick(messageItem, holder);
            }
        });
    }

    /**
     * 消息点击
     *
     * @param item   消息
     * @param holder 基本信息
     */
    private void handleMessageClick(MessageItem item, MessageFragment.MessageViewHolder holder) {
        int type = item.getType();
        // The count reset is requested before the switch, so it happens for every type, unless the
        // item's id is -1.
        pendingTargetId = item.getGoodsSpuIdThree();
        openPendingChat();
        // Types other than 0, 1, 3, 4 and 5 get only the count reset.
        switch (type) {
            case 3:  //跳转到具体的订单详情
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/orderDetail").withString("mOrderSid", item.getOrderSid()).navigation();
                break;
            case 1:   //跳转商品详情
                Goods goods = new Goods();
                goods.setShopId(item.getShopId());
                goods.setGoodsSpuId(item.getGoodsSpuId());
                goods.setGoodsName(item.getGoodsName());
                AppSession.openGoodsDetail(getView().getContext(), goods, false);
                break;
            case 0:  //打开客服会话
                // The count badge is hidden before the chat helper is created; the helper instance
                // is not kept.
                holder.countText.setVisibility(View.INVISIBLE);
                new UdeskChatHelper(getView().getContext(),new IMCustomField());
                break;
            case 4: //跳转到h5内嵌网页
                String url = item.getWebUrl();
                // For example, "page?a=1" becomes "page?a=1&", while "page" becomes "page?".
                String split = url.contains("?") ? "&" : "?";
                AppSession.openWebUrl(getView().getActivity(), url + split, false);
                break;
            case 5://app指定页面跳转
                // The app url is a JSON text whose "url" field holds the route address.
                String classPath = new JsonObject(item.getAppUrl()).getString("url");
                try {
                    // Any scheme is accepted; a missing url is only logged and nothing is opened.
                    Uri urlRoute = Uri.parse(classPath);
                    String hostRoute = urlRoute.getHost();
                    String query = urlRoute.getEncodedQuery();
                    Map<String, Object> params = new HashMap<>();
                    if (!StringUtils.isEmpty(query)) {
                        // The host becomes the route name and the query pairs become parameters.
                        // The isRemoveSelf value of 0 is then added, and it replaces any value of
                        // that name from the query.
                        params = AppUtils.parseQuery(query);
                    }
                    params.put("isRemoveSelf", 0);
                    Router.getInstance().route(getView().getActivity(), hostRoute, params);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void openPendingChat() {
        if (pendingTargetId != -1) {
            getModel().resetMessageCount(pendingTargetId, resetPendingCallback);
        }
    }
}
