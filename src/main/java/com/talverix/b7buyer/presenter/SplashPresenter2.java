/*
 * Runs the launch screen. Once permission is granted it starts the animation and fetches the
 * startup list; the first entry describes a splash image, which is cached on external storage.
 * jumpRunnable is then posted to the activity handler, after 800 ms if the image was already
 * cached and 1500 ms otherwise. The runnable opens the welcome guide on first launch, or else
 * loads buyer info and routes to the splash page (when cached) or to the main page. Both network
 * steps retry through the shared retryCount and then toast and exit.
 */
package com.talverix.b7buyer.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.ProfileApi;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.WelcomeActivity;
import com.talverix.b7buyer.view.WelcomeGuideActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客户端启动
 */

public class SplashPresenter2 extends BasePresenter<WelcomeActivity, ProfileApi> {
    /**
     * Shared by both retry loops and reset only after buyer info succeeds. After two startup
     * failures it is 2, so buyer info gets one retry before the app exits.
     */
    private int retryCount = 0;
    /**
     * True only if the image file already existed at this launch; an image downloaded now is used
     * on a later launch.
     */
    private boolean hasCachedImage;
    private String startupUrl;
    private String imageUrl;
    private int shopIid;
    private String startupFileName;
    private int goodsSpuIid;
    private int marketIid;
    private int showTime;
    private String localFilePath;

    public SplashPresenter2(WelcomeActivity activity) {
        super(activity);
        initModel();
        setListeners();
    }

    /**
     * Loads the startup list. onPermissionGranted calls it first, and onStartupError calls it again for
     * each retry.
     */
    private void loadStartupData() {
        getModel().loadList(new Callback<JsonArray, String>() {
            @Override
            public void onResult(JsonArray data, String msg) {
                onStartupData(data);
            }

            @Override
            public void onError(JsonObject errorResponse) {
                onStartupError(errorResponse);
            }
        });
    }

    private void onStartupError(JsonObject errorResponse) {
        // A null or empty error response returns with no retry and no jump, so the screen stays as
        // it is.
        if (StringUtils.isEmpty((Object) errorResponse)) {
            return;
        }

        // A "no user" error clears the stored buyer info before retrying.
        if (StringUtils.getErrorMessage(errorResponse).equals(getView().getString(R.string.no_user))) {
            AppSession.clearBuyerInfo();
        }

        // Values 0, 1 and 2 each allow one more request, so the fourth consecutive failure exits.
        if (retryCount < 3) {
            retryCount++;
            loadStartupData();
        } else {
            getView().showToast(getView().getString(R.string.main_no_connect));
            getView().exitApp();
        }
    }

    private void onStartupData(JsonArray data) {
        // No startup entry means no image, and the jump comes after 1500 ms.
        if (StringUtils.isEmpty(data)) {
            ((WelcomeActivity) getView()).handler.postDelayed(jumpRunnable, 1500);
        } else {
            // Only the first entry is used.
            JsonObject startup = (JsonObject) data.get(0);
            imageUrl = startup.getString("image_url");
            showTime = startup.getInt("show_time");
            goodsSpuIid = startup.getInt("goods_spu_iid");
            marketIid = startup.getInt("market_iid");
            shopIid = startup.getInt("shop_iid");
            startupUrl = startup.getString("startup_url");

            // The file name is the last path segment, e.g. a path ending in /img/x.jpg gives
            // x.jpg.
            String[] split = AppUtils.getUrlPath(imageUrl).split("/");
            startupFileName = split[split.length - 1];

            // Images from different URLs that share a file name map to the same cached file.
            localFilePath = Environment.getExternalStorageDirectory() + "/b7buyer/" + startupFileName;

            File file1 = new File(localFilePath);

            String newImagePath = AppUtils.toImageUrl(imageUrl);

            if (file1.exists()) {
                hasCachedImage = true;
                ((WelcomeActivity) getView()).handler.postDelayed(jumpRunnable, 800);
            } else {
                ((WelcomeActivity) getView()).handler.postDelayed(jumpRunnable, 1500);
                // The download runs alongside the 1500 ms delay, and the jump does not wait for
                // it. It fetches a resized copy of the image.
                new ImageDownloadTask().execute(new String[]{AppUtils.resizeImageUrl(newImagePath, 800.0F, 1422.0F, 1)});

            }
        }
    }


    @Override
    protected void goBack(View view) {
        ((WelcomeActivity) getView()).handler.removeCallbacks(jumpRunnable);
        getView().exitApp();
    }

    @Override
    String pageTitle() {
        // The page names are unused, because onPageResume and onPagePause are overridden as empty
        // and nothing is logged.
        return null;
    }

    @Override
    String pageSubtitle() {
        return null;
    }

    @Override
    String pageCategory() {
        return null;
    }

    @Override
    public void initModel() {
        setModel(new ProfileApi(getView()));
    }

    @Override
    public void setListeners() {

    }

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // first_in defaults to true and is set false once the guide starts, so the guide shows
            // once; that path skips loading buyer info.
            if (AppSession.getPrefBoolean(getView().getString(R.string.first_in), true)) {
                Intent intent = new Intent(getView(), WelcomeGuideActivity.class);
                getView().startActivity(intent);
                AppSession.putPrefBoolean(getView().getString(R.string.first_in), false);
                getView().closePage();
            } else {
                requestUserInfo();
            }
        }
    };

    @Override
    public void onPermissionGranted(int requestCode) {
        ((WelcomeActivity) getView()).animationView.start();
        loadStartupData();
    }


    @Override
    public void onPageResume() {

    }

    @Override
    public void onPagePause() {
    }


    private void requestUserInfo() {
        getModel().loadBuyerInfo(new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject data, String msg) {
                onUserInfo(data);
            }

            @Override
            public void onError(JsonObject errorResponse) {
                onUserInfoError(errorResponse);
            }
        });
    }

    private void onUserInfo(JsonObject data) {
        // Buyer info is saved before navigating, and retryCount is cleared for later retry loops.
        AppSession.saveBuyerInfo(data);
        jumpToNext();
        retryCount = 0;
    }

    private void onUserInfoError(JsonObject errorResponse) {
        if (StringUtils.isEmpty((Object) errorResponse)) {
            return;
        }

        if (StringUtils.getErrorMessage(errorResponse).equals(getView().getString(R.string.no_user))) {
            AppSession.clearBuyerInfo();
        }

        if (retryCount < 3) {
            retryCount++;
            requestUserInfo();
        } else {
            getView().showToast(getView().getString(R.string.main_no_connect));
            getView().exitApp();
        }
    }

    private void jumpToNext() {

        if (hasCachedImage) {
            ActivityOptionsCompat activityOptionsCompat =
                    ActivityOptionsCompat.makeCustomAnimation(getView(), android.R.anim.fade_in, android.R.anim.fade_out);
            // Passes show time, shop, SPU, file name and startup URL with a fade animation;
            // marketIid is not passed.
            ARouter.getInstance().build("/app/splash").withInt("mShowTime", showTime).withInt("mShopIid", shopIid)
                    .withInt("mGoodsSpuIid", goodsSpuIid).withString("mStartUpFileName", startupFileName)
                    .withString("mStartUpURL", startupUrl).withOptionsCompat(activityOptionsCompat).navigation(getView());
            getView().closePage();

        } else {
            ARouter.getInstance().build("/app/main").navigation(getView());
            getView().closePage();
        }

    }

    /**
     * Raw AsyncTask whose result is always null; there is no onPostExecute, so completion is not
     * reported.
     */
    private class ImageDownloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap downloadImage(String... params) {

            try {
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).
                        openConnection();
                InputStream inputStream = con.getInputStream();
                File file = new File(localFilePath);
                // Creates the parent folder, then the file itself unless the path is a directory.
                file.getParentFile().mkdirs();
                if (!file.isDirectory()) {
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure deletes the partial file, so a later launch does not treat a
                // truncated image as cached.
                File file = new File(localFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            return null;
        }

    }

}
