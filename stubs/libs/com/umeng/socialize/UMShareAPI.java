// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central). A share is handed to the
// platform's app; the app's answer comes back through onActivityResult, which reports it to the
// share's listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {
    static final int REQUEST_SHARE = 0x5e;
    private static UMShareAPI instance;
    private ShareAction pending;
    private UMShareConfig config;

    public static synchronized UMShareAPI get(Activity activity) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void waitFor(ShareAction action) {
        pending = action;
    }

    public void setShareConfig(UMShareConfig config) {
        // The config is kept but never read, so it changes nothing about a share here.
        this.config = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pending == null) {
            return;
        }
        ShareAction action = pending;
        pending = null;
        action.finish(resultCode == Activity.RESULT_OK);
    }

    public void release() {
        pending = null;
    }
}
