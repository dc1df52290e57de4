/*
 * Runs the settings page. On creation it asks a background job for the cache size and asks
 * AppUpdateApi for the latest version, comparing it with the built-in code 1012 to decide what the
 * update row does. Cache jobs are posted with code 1 for size and code 2 for clear, and their
 * results return through onResultWithCode. The logout button opens /app/regist when no mobile
 * number is stored and logs out otherwise. Logout clears the server and local session, fetches a
 * fresh profile and opens the main page, rerunning up to five times if that fetch fails.
 */
package com.talverix.b7buyer.presenter;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.JobListener;
import com.talverix.b7buyer.util.JobHandler.Job;
import com.talverix.b7buyer.api.AppUpdateApi;
import com.talverix.b7buyer.job.CacheClear;
import com.talverix.b7buyer.job.CacheSize;
import com.talverix.b7buyer.view.SettingActivity;
import com.talverix.b7buyer.view.ui.SwitchView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.UpdateDownloader;
import com.talverix.b7core.json.JsonObject;

/**
 * 设置页面
 */

public class SettingPresenter extends BasePresenter<SettingActivity, AppUpdateApi> implements JobListener {
    /**
     * Filled by the version check and passed to UpdateDownloader when the update dialog is
     * confirmed.
     */
    private String serverVersionName = "";
    private String serverVersionCode = "";
    /**
     * Both stay -1 until a version check parses, and showUpdateResult then finds no update.
     */
    private int localVersionCode = -1;
    private int remoteVersionCode = -1;
    /**
     * Counts reruns of logout after profile fetch failures and is checked against 5.
     */
    private int logoutRetries = 0;
    /**
     * The last reported cache size, used in the message shown after a clear.
     */
    private String cacheSize = "0KB";

    /**
     * Bound to logoutButton: with no stored mobile number it routes to sign-in, otherwise it logs
     * out.
     */
    private View.OnClickListener cacheClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StringUtils.isEmpty(AppSession.getMobile())) {
                goToLogin();
            } else {
                logout();
            }
        }
    };

    private SwitchView.OnStateChangedListener switchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void onTurnedOn() {
            // The switch_state preference holds the picture switch state, and the view is updated
            // to match.
            AppSession.putPrefBoolean("switch_state", true);
            getView().setPictureSwitch(true);
        }

        @Override
        public void onTurnedOff() {
            AppSession.putPrefBoolean("switch_state", false);
            getView().setPictureSwitch(false);
        }
    };

    private View.OnClickListener updateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showUpdateResult();
        }
    };

    private View.OnLongClickListener versionLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showVersionInfo();
            return true;
        }
    };

    private DialogInterface.OnClickListener updateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the name and code from the last successful version check.
            new UpdateDownloader(getView()).download(serverVersionName, serverVersionCode);
        }
    };

    private View.OnClickListener clearCacheClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearCache();
        }
    };

    private Callback<String, String> versionCallback = new Callback<String, String>() {
        @Override
        public void onError(JsonObject response) {

        }

        @Override
        public void onResult(String data, String type) {
            try {
                // The callback's data is the version name and its second value is the version code
                // string.
                serverVersionName = data;
                serverVersionCode = type;
                // the local version code is fixed at build time
                localVersionCode = Integer.valueOf("1012");
                // E.g. a server code of 1013 gives 1012 < 1013, so the view is told an update
                // exists; a non-numeric code throws and both codes drop to -1.
                remoteVersionCode = Integer.valueOf(serverVersionCode);
                getView().showVersion(localVersionCode < remoteVersionCode, getAppVersion());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                localVersionCode = -1;
                remoteVersionCode = -1;
            }
        }
    };

    @Override
    public void reload() {
        // Code 1 tags this job so onResultWithCode handles it as a size query.
        lifecycleHelper.post(this).postInThread(new CacheSize(), 1);
        getModel().checkAppUpdate(versionCallback);
    }

    @Override
    String pageTitle() {
        return "设置页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    public SettingPresenter(SettingActivity activity) {
        super(activity);
        initModel();
        setListeners();
        reload();
    }

    @Override
    public void initModel() {
        setModel(new AppUpdateApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().cacheLayout.setOnClickListener(clearCacheClick);
        getView().updateLayout.setOnClickListener(updateClick);
        getView().updateLayout.setOnLongClickListener(versionLongClick);
        getView().logoutButton.setOnClickListener(cacheClick);
        getView().pictureSwitch.setOnStateChangedListener(switchListener);
    }

    private void showUpdateResult() {
        // E.g. local 1012 with remote 1013 opens the dialog; equal codes, or both -1 after a
        // failed parse, show the main_new_version string.
        if (remoteVersionCode > localVersionCode) {
            getView().showUpdateDialog(updateDialogListener);
        } else {
            getView().showError(getView().getString(R.string.main_new_version));
        }
    }

    private void goToLogin() {
        // Both jump flags are fixed to true here.
        ARouter.getInstance().build("/app/regist")
                .withBoolean("isNeedJumpHome", true)
                .withBoolean("isNeedJumpAddress", true)
                .navigation();
        getView().closePage();
    }

    private void showVersionInfo() {
        // Shows the fixed app version 1012 and API version 106 through showError.
        String message = getView().getString(R.string.main_set_current_app_version)
                + "1012"
                + "\n"
                + getView().getString(R.string.main_set_current_api_version)
                + "106";
        getView().showError(message);
    }

    private void clearCache() {
        // Code 2 tags this job so onResultWithCode handles it as a clear.
        lifecycleHelper.post(this).postInThread(new CacheClear(), 2);
    }

    @Override
    public void onResult(Job job) {

    }

    @Override
    public void onResultWithCode(Job job, int code) {
        switch (code) {
            case 1://get cache size
                CacheSize size = (CacheSize) job;
                // A null job falls back to 0KB.
                cacheSize = size == null ? "0KB" : size.sizeText;
                getView().setCacheText(cacheSize);
                break;
            case 2://clear cache
                // The message uses cacheSize from before the clear; the stored value then becomes
                // the main_set_flag0 string, so a second clear reports that string.
                getView().showError(getView().getString(R.string.main_set_cleared) + cacheSize);
                getView().setCacheText(getView().getString(R.string.main_set_flag0));
                cacheSize = getView().getString(R.string.main_set_flag0);
                break;
        }
    }

    private void logout() {
        getModel().clearSession(new Callback<String, String>() {
            @Override
            public void onError(JsonObject response) {

            }

            @Override
            public void onResult(String data, String type) {
                // The local session is cleared only after the server call succeeds; on error
                // nothing happens.
                AppSession.clearBuyerInfo();
                onLogoutSuccess();
            }
        });
    }

    private void onLogoutSuccess() {
        getModel().fetchProfile(new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject data, String type) {
                AppSession.saveBuyerInfo(data);
                // The main route gets mFragmentId 0 and isLoginOut true.
                ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).withBoolean("isLoginOut", true).navigation();
                getView().closePage();
            }

            @Override
            public void onError(JsonObject response) {
                // retry the logout a limited number of times
                if (logoutRetries < 5) {
                    // Each failure reruns the whole logout chain; the counter is checked before it
                    // is incremented, so at most five reruns happen.
                    logout();
                    logoutRetries++;
                }
            }
        });
    }

    private String getAppVersion() {
        PackageManager packageManager = this.getView().getPackageManager();
        PackageInfo packageInfo = null;
        String empty = "";

        try {
            packageInfo = packageManager.getPackageInfo(this.getView().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns V plus versionName, or an empty string when the package lookup failed and
        // packageInfo stayed null.
        return StringUtils.isEmpty(packageInfo) ? empty : "V" + packageInfo.versionName;
    }

}
