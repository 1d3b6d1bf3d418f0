/*
 * Installs itself as the process-wide uncaught exception handler in onCreate and lazily owns one
 * shared HomeDataStore. On a crash it saves time-limit usage if that service is running, stops the
 * time-limit and app-filter services, and stores the login home as the home area. It then passes
 * the crash to the previous handler, so the platform's normal crash handling still follows.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Application;

import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;

import java.util.ArrayList;
import java.util.List;

import app.data.HomeDataStore;
import app.config.xml.PrefsUtils;

public class CrashHandlerApplication extends Application implements Thread.UncaughtExceptionHandler {
    public static HomeDataStore dataManager = null;
    public static final ArrayList activities = new ArrayList();
    /**
     * Captured in onCreate before being replaced; uncaughtException relies on it being set.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Synchronized so that two threads asking at once build only one store; the application
     * context keeps the store from holding an activity.
     */
    public final synchronized HomeDataStore getDataManager() {
        if (dataManager == null) {
            dataManager = new HomeDataStore(getApplicationContext());
        }
        return dataManager;
    }

    public Class<?> getHomeActivityClass() {
        return null;
    }

    public void onRegisterFinished(List<String> list) {
        System.out.println("appli==onRegisterFinished");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        try {
            TimeLimitService timeLimitService = TimeLimitService.instance;
            if (timeLimitService != null) {
                timeLimitService.saveUsage();
            }
        } catch (Exception e) {
            // ignored so the crash is still passed on below
        }
        // Runs after the save attempt, whether or not that attempt succeeded.
        TimeLimitService.stop(this);
        AppFilterService.stop(this);
        // The home area is stored as the enum's string name.
        PrefsUtils.setHomeArea(this, HomeArea.LOGINHOME.toString());
        this.defaultExceptionHandler.uncaughtException(thread, th);
    }
}
