/*
 * Keeps the constructed Application in a static field so code without a Context can reach it.
 */
package com.talverix.b7core.view;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the core library: keeps the running instance so code without a Context can
 * reach the application context.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public BaseApplication() {
        // getInstance and getContext return null until this constructor has run.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
