/*
 * Sets up process-wide services once when the app process starts, then exposes them through static
 * getters. onCreate builds the dependency component, installs LeakCanary, initializes the crash
 * handler and the LitePal database, and starts the update-notification service. getAppComponent
 * and getRefWatcher reach the stored objects through any Context's application context.
 * getAppContext reads a static field instead.
 */
package com.nordelor.changreader.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.injection.component.ApplicationComponent;
import com.injection.component.ApplicationComponentFactory;
import com.nordelor.changreader.service.CrashHandler;
import com.nordelor.changreader.service.UpdateNotificationService;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.litepal.LitePal;

public class ChangReaderApplication extends Application {

    private ApplicationComponent appComponent;
    private static Context appContext;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = ApplicationComponentFactory.create(this);
        refWatcher = LeakCanary.install(this);
        CrashHandler.getInstance().init(this);
        LitePal.initialize(this);
        startService(new Intent(this, UpdateNotificationService.class));
        // Stored last in onCreate, so getAppContext() returns null until this line has run.
        appContext = this;
    }

    public static ApplicationComponent getAppComponent(Context context) {
        // Throws ClassCastException if the process's application object is not a
        // ChangReaderApplication.
        ChangReaderApplication application = (ChangReaderApplication) context.getApplicationContext();
        return application.appComponent;
    }

    /**
     * The RefWatcher LeakCanary installed in onCreate; like getAppComponent, it goes through the
     * application context.
     */
    public static RefWatcher getRefWatcher(Context context) {
        ChangReaderApplication application = (ChangReaderApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
