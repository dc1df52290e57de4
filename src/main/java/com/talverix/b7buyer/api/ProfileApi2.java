package com.talverix.b7buyer.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * The profile tab's requests: the buyer's account and the avatar upload.
 */
public class ProfileApi2 extends BaseApi {

    public ProfileApi2(Activity activity) {
        super(activity);
    }

    public void loadAccount(final Callback callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(response.getJsonObject("data"), "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onRequest(response);
            }
        });
    }

    /**
     * Uploads the file at path; on success the caller gets back the bitmap it passed in.
     */
    public void uploadAvatar(String path, final Bitmap bitmap, final Callback callback) {
        http.uploadHeadImg(activity, path, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(bitmap, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onRequest(response);
            }
        });
    }
}
