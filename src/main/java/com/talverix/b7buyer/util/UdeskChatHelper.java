/*
 * Pushes the current user's contact details and custom fields to UdeskSDKManager and opens a chat
 * screen, all from the constructor. The constructor first stores userInfo in a static field,
 * because initData and the enum's buildFieldMap both read it. The contact map and the field map,
 * keyed by fixed field ids, then go to the SDK. The chat opens either with a session link or
 * plainly, and the customer URL is then set from AppSession.cityLabel.
 */
package com.talverix.b7buyer.util;

import android.content.Context;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskBaseInfo;

import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.model.IMDeskField;
import com.talverix.b7buyer.model.IMTextField;
import com.talverix.b7core.Logger;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import udesk.core.UdeskCallBack;

/**
 *
 *         udesk 客户信息类
 *
 */
public class UdeskChatHelper {
    private String userId;
    private IMDeskField contactInfo;
    private Context context;
    /**
     * Shared by all instances and read by the nested enum, so it holds whatever the most recent
     * constructor passed.
     */
    private static IMCustomField userInfo;

    public UdeskChatHelper(Context context, IMCustomField userInfo) {
        this.context = context;
        // This assignment must come before initData and prepareFields, which read the field.
        // userInfo must not be null, since initData calls getUserId on it directly.
        UdeskChatHelper.userInfo = userInfo;
        initData();
        prepareFields();
    }

    /**
     * 初始化客户信息
     */
    private void initData() {
        // contactInfo is given only the name from AppSession, and buildContactMap adds it under
        // nick_name when it is non-empty.
        userId = userInfo.getUserId();
        contactInfo = new IMDeskField();
        contactInfo.setName(AppSession.getUserName());
    }

    /**
     * 准备字段
     */
    private void prepareFields() {
        // This local map, keyed by the enum's field ids, shadows the static userInfo field.
        Map<String, String> userInfo = UdeskField.buildFieldMap();
        sendUserInfo(buildContactMap(contactInfo), userInfo);
    }

    private void releaseResources() {
    }

    private UdeskCallBack customFieldCallback = new UdeskCallBack() {
        @Override
        public void onSuccess(String json) {

            Logger.debug("自定义字段" + json);
            // 仅解析返回内容，结果未使用
            new JsonObject(json);
        }

        @Override
        public void onFail(String message) {

        }
    };

    /**
     * Builds a lookup from each user_fields entry's comment to its field name. It then maps those
     * field names to the user's non-empty values for fixed label strings. A label with no matching
     * entry yields a null key, and a repeated comment keeps the last field name.
     */
    private void applyCustomFields(JsonObject jsonObject) {
        Map<String, String> udeskFieldsInput = new HashMap<>();
        JsonArray fields = jsonObject.getJsonArray("user_fields");
        Map<String, String> findFieldsByLabel = new HashMap<>();
        for (int i = 0; i < fields.length(); i++) {
            IMTextField imTextField = new IMTextField(fields.getJsonObject(i));
            findFieldsByLabel.put(imTextField.getComment(), imTextField.getFieldName());
        }
        if (!StringUtils.isEmpty(userInfo.getUserId())) {
            udeskFieldsInput.put(findFieldsByLabel.get("用户编号"), userInfo.getUserId());
        }
        if (!StringUtils.isEmpty(userInfo.getShopId())) {
            udeskFieldsInput.put(findFieldsByLabel.get("档口编号"), userInfo.getShopId());
        }
        if (!StringUtils.isEmpty(userInfo.getGoodsId())) {
            udeskFieldsInput.put(findFieldsByLabel.get("商品编号"), userInfo.getGoodsId());
        }
        if (!StringUtils.isEmpty(userInfo.getRemark())) {
            udeskFieldsInput.put(findFieldsByLabel.get("备注"), userInfo.getRemark());
        }
        if (!StringUtils.isEmpty(userInfo.getOrderId())) {
            udeskFieldsInput.put(findFieldsByLabel.get("订单编号"), userInfo.getOrderId());
        }
        if (!StringUtils.isEmpty(userInfo.getPlatform())) {
            udeskFieldsInput.put(findFieldsByLabel.get("场景"), userInfo.getPlatform());
        }
        if (!StringUtils.isEmpty(userInfo.getType())) {
            udeskFieldsInput.put(findFieldsByLabel.get("类型"), userInfo.getType());
        }
    }

    /**
     * 上传用户资料
     */
    private void sendUserInfo(Map<String, String> contactMap, Map<String, String> udeskFields) {
        //上传客户信息
        UdeskSDKManager.getInstance().setUserInfo(context, userId, contactMap, udeskFields,null);
        UdeskSDKManager.getInstance().setUpdateTextField(udeskFields);
        UdeskSDKManager.getInstance().setUpdateUserinfo(contactMap);
        // Comparing on the literal sends a null platform to the plain chat entry. Platform 503
        // instead opens the chat with the session id, channel and two extras.
        if ("503".equals(userInfo.getPlatform())) {
            //跳转会话界面并且设置主题
            UdeskSDKManager.getInstance().entryChatSetLink(context,userInfo.getSessionId(),userInfo.getChannel(),userInfo.getExtra1(),userInfo.getExtra2());
        } else {
            UdeskBaseInfo.commodity = null;        //没有商品信息时清空商品数据
            enterChat();   //直接进入聊天界面
        }
        // Called on both paths, after either chat entry call.
        setServiceUrl();        //配置咨询链接
    }

    /**
     * 配置帮助中心地址
     */
    private void setServiceUrl() {
        UdeskSDKManager.getInstance().setCustomerUrl(AppSession.cityLabel);
    }

    private void enterChat() {
        UdeskSDKManager.getInstance().entryChat(context);
    }

    /**
     * 拼装 Map
     */
    private Map<String, String> buildContactMap(IMDeskField imField) {
        // Only non-empty values are added, so the map never carries an empty nick_name, cellphone,
        // email or description.
        Map<String, String> info = new HashMap<String, String>();
        if (!StringUtils.isEmpty(imField.getName())) {
            info.put("nick_name", imField.getName());
        }
        if (!StringUtils.isEmpty(imField.getPhone())) {
            info.put("cellphone", imField.getPhone());
        }
        if (!StringUtils.isEmpty(imField.getEmail())) {
            info.put("email", imField.getEmail());
        }
        if (!StringUtils.isEmpty(imField.getDescription())) {
            info.put("description", imField.getDescription());
        }
        return info;
    }


    /**
     * Each constant holds the custom field id for one user attribute, and buildFieldMap uses these
     * ids as keys.
     */
    private enum UdeskField {
        USER_ID("TextField_11393"),
        SHOP_ID("TextField_11394"),
        GOOD_ID("TextField_11395"),
        REMARK("TextField_11396"),
        ORDER_ID("TextField_11397"),
        TYPE("TextField_11427"),
        PLATFORM("TextField_11428");

        private String label;

        UdeskField(String label) {
            this.label = label;
        }

        /**
         * Returns an empty map when userInfo is null. Otherwise it adds one entry per non-empty
         * attribute; for example, a user with only a user id and order id gives a two-entry map
         * keyed by the USER_ID and ORDER_ID ids.
         */
        private static Map<String, String> buildFieldMap() {
            Map<String, String> map = new HashMap<>();
            if (userInfo != null) {
                String userId = UdeskChatHelper.userInfo.getUserId();
                String shopId = UdeskChatHelper.userInfo.getShopId();
                String goodId = UdeskChatHelper.userInfo.getGoodsId();
                String cartId = UdeskChatHelper.userInfo.getRemark();
                String orderId = UdeskChatHelper.userInfo.getOrderId();
                String type = UdeskChatHelper.userInfo.getType();
                String platform = UdeskChatHelper.userInfo.getPlatform();
                if (!StringUtils.isEmpty(userId)) {
                    map.put(USER_ID.label, UdeskChatHelper.userInfo.getUserId());
                }
                if (!StringUtils.isEmpty(shopId)) {
                    map.put(SHOP_ID.label, UdeskChatHelper.userInfo.getShopId());
                }
                if (!StringUtils.isEmpty(goodId)) {
                    map.put(GOOD_ID.label, UdeskChatHelper.userInfo.getGoodsId());
                }
                if (!StringUtils.isEmpty(cartId)) {
                    map.put(REMARK.label, UdeskChatHelper.userInfo.getRemark());
                }
                if (!StringUtils.isEmpty(orderId)) {
                    map.put(ORDER_ID.label, UdeskChatHelper.userInfo.getOrderId());
                }
                if (!StringUtils.isEmpty(type)) {
                    map.put(TYPE.label, UdeskChatHelper.userInfo.getType());
                }
                if (!StringUtils.isEmpty(platform)) {
                    map.put(PLATFORM.label, UdeskChatHelper.userInfo.getPlatform());
                }
            }
            return map;
        }
    }
}
