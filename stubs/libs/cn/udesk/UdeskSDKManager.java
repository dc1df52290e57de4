// Stand-in for the Udesk customer-service SDK (cn.udesk, not on Maven Central). The chat needs
// Udesk's service, so this keeps the user info and fields it is given, opens no chat screen and
// reports no unread messages.
package cn.udesk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();
    private String userId;
    private final Map<String, String> userInfo = new HashMap<>();
    private final Map<String, String> textFields = new HashMap<>();
    private String customerUrl;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfo(Context context, String userId, Map<String, String> info) {
        setUserInfo(context, userId, info, null, null);
    }

    public void setUserInfo(Context context, String userId, Map<String, String> info, Map<String, String> fields, Map<String, String> roplist) {
        this.userId = userId;
        setUpdateUserinfo(info);
        setUpdateTextField(fields);
    }

    public void setUpdateUserinfo(Map<String, String> info) {
        if (info != null) {
            userInfo.putAll(info);
        }
    }

    public void setUpdateTextField(Map<String, String> fields) {
        if (fields != null) {
            textFields.putAll(fields);
        }
    }

    public void setCustomerUrl(String url) {
        customerUrl = url;
    }

    /** Opens nothing: the chat screen needs Udesk's service. */
    public void entryChat(Context context) {
    }

    /** Opens nothing: the chat screen needs Udesk's service. */
    public void entryChatSetLink(Context context, String sessionId, String channel, String extra1, String extra2) {
    }

    public int getCurrentConnectUnReadMsgCount() {
        return 0;
    }
}
