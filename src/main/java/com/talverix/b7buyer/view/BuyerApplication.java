/*
 * Application class for the buyer app. At start-up it sets up ARouter and records the cache
 * directory path in AppSession. Its static getters cast or forward to what BaseApplication holds.
 */
package com.talverix.b7buyer.view;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.view.BaseApplication;
import com.umeng.message.PushAgent;

/**
 * 买家端Application。The static accessors all give the running application.
 */
public class BuyerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // ARouter is initialised here, once per process and after the base class setup, so that
        // @Route navigation works from then on.
        ARouter.init(this);
        AppSession.cacheDir = getCacheDir().getPath();
    }

    public static BuyerApplication getInstance() {
        // Casts the base class's instance, so this throws a ClassCastException if the running
        // application is another BaseApplication subclass.
        return (BuyerApplication) BaseApplication.getInstance();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getImageContext() {
        return getContext();
    }

    public static Context c() {
        return getContext();
    }

    public static Context d() {
        return getContext();
    }

    public PushAgent getPushAgent() {
        // Asks PushAgent for its instance on every call; this class keeps no copy.
        return PushAgent.getInstance(this);
    }
}
