// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central). The board is a plain list
// dialog of the platforms; a share sends the web page's title and link to the platform's app
// (ACTION_SEND) and reports an error when that app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener listener;
    private SHARE_MEDIA platform;
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            // Entries show the raw enum names, such as WEIXIN_CIRCLE, with no icons or localized
            // labels as Umeng's board has.
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setTitle(config.getTitleText())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA chosen = displayList[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(chosen), chosen);
                        } else {
                            setPlatform(chosen).share();
                        }
                    }
                })
                .setNegativeButton(config.getCancelButtonText(), null)
                .show();
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getAppPackage())
                .putExtra(Intent.EXTRA_SUBJECT, media.getTitle())
                .putExtra(Intent.EXTRA_TEXT, media.getTitle() + " " + media.toUrl());
        if (activity.getPackageManager().resolveActivity(send, 0) == null) {
            if (listener != null) {
                listener.onError(platform, new ActivityNotFoundException(platform.getAppPackage() + " is not installed"));
            }
            return;
        }
        UMShareAPI.get(activity).waitFor(this);
        activity.startActivityForResult(send, UMShareAPI.REQUEST_SHARE);
    }

    void finish(boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
