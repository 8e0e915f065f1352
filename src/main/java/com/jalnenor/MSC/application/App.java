/*
 * Application class that forces an English locale on the base context. In onCreate it starts file
 * logging, installs the default AppLog logger, starts App Center analytics and crash reporting
 * with debug logging, and keeps a static FirebaseAnalytics handle.
 */
package com.jalnenor.MSC.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.dialog.DebugLog;
import app.dialog.FileLogger;
import app.dialog.LocaleHelper;

import common.logging.AppLog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * Class for app-wide variables and methods
 */

public class App extends Application {

    public static FirebaseAnalytics analytics;
    protected static App instance;

    public App() {
        // Set in the constructor so that getInstance returns this context as soon as the
        // application object exists, before onCreate runs.
        instance = this;
    }

    public static Context getInstance() {
        return instance;
    }

    /*
     * Wraps the base context with the English locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base, "en"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logInfo("App", "App onCreate!");

        // Init file logger
        FileLogger.init(this);

        AppLog.install(new AppLog.DefaultLogger());
        AppCenter.start(this, "<APP_CENTER_APP_SECRET>",
                Analytics.class,
                Crashes.class
        );

        AppCenter.setLogLevel(Log.DEBUG);

        analytics = FirebaseAnalytics.getInstance(this);
    }
}
