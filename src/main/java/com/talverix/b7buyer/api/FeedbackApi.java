/*
 * Sends two pay-password requests for the activity: setPayPwd with the content alone, and
 * updatePayPwd with the content plus a reply string. Both report only success or failure.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class FeedbackApi extends BaseApi {

    public FeedbackApi(Activity activity) {
        super(activity);
    }

    /**
     * The content string is forwarded unchanged. Nothing from the success reply is read, so
     * onResult always receives two empty strings.
     */
    public void setPayPwd(String content,final Callback<String, String> callback) {
        http.setPayPwd(activity, content, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                // The server's failure status goes back unchanged through onError.
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * Same contract as setPayPwd, with the reply text sent along with the content.
     */
    public void updatePayPwd(String content, String reply, final Callback<String, String> callback) {
        // content and reply reach http in that order.
        http.updatePayPwd(activity, content, reply, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

}
