// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): the screen Sina Weibo
// answers a share to. Shares go through ACTION_SEND here, so it has nothing to receive.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once without reading its intent, so anything Weibo sends here is dropped;
        // Umeng's activity passes Weibo's answer on to the share.
        finish();
    }
}
