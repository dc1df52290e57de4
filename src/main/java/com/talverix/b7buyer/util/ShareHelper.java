/*
 * Shares content configured through the setters. share2 opens a bottom share board with four
 * platforms, and picking one lands in onPlatformSelected, which sets the platform and shares a
 * web-page media built from the same fields. For WeChat friends with a mini-program user name or
 * path set, it instead sends a mini-program message through the WeChat SDK on a background thread.
 * The setters must run before sharing, and webpageUrl is required on both paths. Outcomes of board
 * shares are reported as toasts by umShareListener.
 */
package com.talverix.b7buyer.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.Logger;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareHelper {
    private ShareAction shareAction;
    private IWXAPI wxApi;
    private SendMessageToWX.Req wxRequest;
    private JsonObject listener = null;
    private Activity activity;

    /**
     * Content fields are read at share time, not when set. Title and description fall back to
     * fixed default texts, and userName and path fall back to an empty string.
     */
    private String userName = null;
    private String path = null;
    private int miniProgramType = 0;
    private String description = null;
    private String title = null;
    private String webpageUrl = null;
    private String thumbUrl = null;

    /**
     * True means the selection is shared as a plain web page through the share board; it is false
     * only for WeChat when a path or user name is set.
     */
    private boolean platformReady;


    /**
     * Board clicks are routed to onPlatformSelected, which performs the actual share.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            onPlatformSelected(share_media);
        }
    };

    /**
     * Maps each board-share outcome to a toast; onStart shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        /***
         * 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppUtils.showToast(activity.getString(R.string.share_success), 1000);
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t        错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.showToast(activity.getString(R.string.share_fail), 1000);
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.showToast(activity.getString(R.string.share_dismiss), 1000);
        }
    };

    /**
     * initShareApis must run before bindCallbacks, which attaches listeners to the shareAction it
     * creates.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        initShareApis(activity);
        bindCallbacks();
    }

    public void setListener(JsonObject listener) {
        this.listener = listener;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    /**
     * Only configures and shows the board; nothing is shared until the user picks a platform.
     */
    public void share2() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setTitleText(activity.getString(R.string.share));
        config.setTitleTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_importance3));
        config.setMenuItemTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_importance3));
        config.setCancelButtonText(activity.getString(R.string.main_cancel));
        config.setCancelButtonTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_weaker1));
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        shareAction.open(config);
    }

    public void shareMiniProgram() {
        sendMiniProgram();
    }

    /**
     * Checked before the thread starts, so a missing URL throws on the caller's thread.
     */
    private void sendMiniProgram() {
        if (webpageUrl == null) {
            throw new RuntimeException("url 不能为空");
        }

        // The thumbnail download is network I/O, which Android does not allow on the main thread.
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(thumbUrl);
                    InputStream is = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // If the image cannot be decoded, the thread ends and nothing is sent.
                    if (bitmap == null) {
                        return;
                    }
                    // Scales to a width of 280 while keeping the aspect ratio: a 560x400 image
                    // gives a ratio of 0.5 and a 280x200 thumbnail.
                    int thumbSize = 280;
                    int width = bitmap.getWidth();
                    float ratio = (float) thumbSize / width;
                    int height = (int) (ratio * bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, height, true);

                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = webpageUrl;
                    miniProgramObj.miniprogramType = miniProgramType;
                    miniProgramObj.userName = getUserName();     // 小程序原始id
                    miniProgramObj.path = getPath();            // 小程序页面路径

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = getTitle();                    // 小程序消息title
                    msg.description = getDescription();               // 小程序消息desc
                    msg.thumbData = AppUtils.bitmapToPngBytes(bitmap, true);      // 小程序消息封面图片

                    // wxRequest is one shared instance, so each send overwrites its message and
                    // scene.
                    wxRequest.message = msg;
                    wxRequest.scene = 0;
                    Logger.logResult(wxApi.sendReq(wxRequest));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Creates the board share action and a WeChat API instance registered with the app id used by
     * sendReq.
     */
    private void initShareApis(Activity activity) {
        shareAction = new ShareAction(activity);
        wxApi = WXAPIFactory.createWXAPI(BuyerApplication.getAppContext(), "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxRequest = new SendMessageToWX.Req();
    }

    private void bindCallbacks() {
        shareAction.setShareboardclickCallback(shareBoardListener);
        shareAction.setCallback(umShareListener);
    }

    private void onPlatformSelected(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                // WeChat shares as a web page only when both path and user name are empty;
                // otherwise it sends a mini-program message directly and skips the board share
                // below.
                platformReady = StringUtils.isEmpty(getPath()) && StringUtils.isEmpty(getUserName());
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                if (!platformReady) {
                    shareMiniProgram();
                    return;
                }
                break;

            case WEIXIN_CIRCLE:
                platformReady = true;
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

            case QQ:
                platformReady = true;
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;

            case SINA:
                platformReady = true;
                shareAction.setPlatform(SHARE_MEDIA.SINA);
                UMShareConfig config = new UMShareConfig();
                config.setSinaAuthType(1);
                // The auth type is applied to the app-wide UMShareAPI config for this activity
                // before sharing.
                UMShareAPI.get(activity).setShareConfig(config);
                break;
        }
        // By this line platformReady is true for each of the four displayed platforms, so
        // buildMedia takes its UMWeb branch.
        UMWeb shareMedia = (UMWeb) buildMedia(platformReady);

        shareAction.withMedia(shareMedia)
                .share();
    }

    /**
     * Throws when webpageUrl is null. The thumbnail comes from thumbUrl when StringUtils.isEmpty
     * reports it non-empty, otherwise from the bundled share logo.
     */
    private BaseMediaObject buildMedia(boolean webpage) {
        if (webpageUrl == null) {
            throw new RuntimeException("url 不能为空");
        }
        UMImage image = null;

        if (!StringUtils.isEmpty(thumbUrl)) {
            image = new UMImage(activity, thumbUrl);
        } else {
            image = new UMImage(activity, R.mipmap.share_logo);
        }

        image.compressStyle = UMImage.CompressStyle.SCALE;
        if (webpage) {

            UMWeb web = new UMWeb(webpageUrl);
            web.setTitle(getTitle());
            web.setThumb(image);
            web.setDescription(getDescription());
            return web;

        } else {
            UMMin umMin = new UMMin(webpageUrl);
            umMin.setThumb(image);
            umMin.setTitle(getTitle());
            umMin.setDescription(getDescription());
            umMin.setPath(getPath());
            umMin.setUserName(getUserName());
            return null;
        }
    }

    /**
     * Each getter substitutes its default when StringUtils.isEmpty reports the field empty, so
     * callers never get null.
     */
    private String getDescription() {
        return StringUtils.isEmpty(description) ? "用鲜蔬到家,从此买菜不用出门" : description;
    }

    private String getTitle() {
        return StringUtils.isEmpty(title) ? "鲜蔬到家" : title;
    }

    private String getUserName() {
        return StringUtils.isEmpty(userName) ? "" : userName;
    }

    private String getPath() {
        return StringUtils.isEmpty(path) ? "" : path;
    }
}
