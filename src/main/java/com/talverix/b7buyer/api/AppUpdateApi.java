/*
 * Wraps three server calls for the calling activity. Each one turns the ResponseCallback reply
 * into the two-value Callback: onResult on success, or onError with the unchanged response status
 * on failure. checkAppUpdate returns the apk_file and app_version strings. clearSession reports
 * bare completion as two empty strings. fetchProfile passes on the object under the reply's data
 * key.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * 应用升级接口
 */
public class AppUpdateApi extends BaseApi {

    public AppUpdateApi(Activity activity) {
        super(activity);
    }

    /**
     * Both strings are read from the top level of the reply, not from a nested data object, and
     * the callback gets the file first and the version second.
     */
    public void checkAppUpdate(final Callback callback) {
        http.getNewAppVersion(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                String apkFile = data.getString("apk_file");
                String version = data.getString("app_version");
                callback.onResult(apkFile, version);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    public void clearSession(final Callback callback) {
        http.clearSession(activity, new ResponseCallback() {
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

    public void fetchProfile(final Callback callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonObject profile = data.getJsonObject("data");
                callback.onResult(profile, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

}
