/*
 * Plays one video whose URL is held in mVideoUrl, which is filled from the route
 * "/app/videoPlayer". The URL is checked with AppSession.isAllowedUrl, and only a URL that passes
 * is given to the VideoPlayer view and started. onCreate runs initData, initViews and startVideo
 * in that order. A static listener registered with JCVideoPlayer switches the player's orientation
 * settings and the activity's requested orientation on two event types. Back presses go to the
 * player first, and all videos are released when the activity is destroyed.
 */
package com.talverix.b7buyer.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.ui.VideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.ref.WeakReference;

@Route(path = "/app/videoPlayer")
public class GoodsDetailInfoVideoActivity extends BaseActivity {

    @Autowired
    String mVideoUrl;

    private VideoPlayer videoPlayer;
    private VideoActionListener videoActionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Order matters here: the listener is created before initViews registers it, and startVideo
        // uses the player view that initViews looks up.
        initData();
        initViews();
        startVideo();
    }

    @Override
    public void onBackPressed() {
        // A true result means the player handled the press itself, so the activity closes only
        // when backPress returns false.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release goes through a static call, so it covers every player and not just this page's
        // view.
        JCVideoPlayer.releaseAllVideos();
    }

    private void initData() {
        // The listener is registered through a static setter on JCVideoPlayer. It therefore holds
        // the activity weakly so that it cannot keep a destroyed page alive.
        videoActionListener = new VideoActionListener(this);
        pageName = "videoplayer";
    }

    private void initViews() {
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        JCVideoPlayer.setJcUserAction(videoActionListener);
    }

    private void startVideo() {
        // If the URL fails the session check, the player is never set up and nothing plays.
        if (AppSession.isAllowedUrl(mVideoUrl)) {
            videoPlayer.setUp(mVideoUrl, 0, "");
            videoPlayer.startVideo();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    /**
     * Global JCVideoPlayer user-action callback for this page. It reaches the activity only
     * through a weak reference.
     */
    private static class VideoActionListener implements JCUserAction {
        private WeakReference<GoodsDetailInfoVideoActivity> activityRef;

        private VideoActionListener(GoodsDetailInfoVideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(int type, String url, int screenState, Object... objects) {
            GoodsDetailInfoVideoActivity activity = activityRef.get();
            // Events that arrive after the activity has been collected are ignored.
            if (activity != null) {
                switch (type) {
                    // Type 7 sets both the full-screen and normal orientations to landscape and
                    // rotates the activity. Type 8 does the same with portrait. Every other type
                    // is ignored.
                    case 7:
                        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 8:
                        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
