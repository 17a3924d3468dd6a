/*
 * Sets up the app process: on start it opens a new log file, starts Crashlytics through Fabric and
 * the Facebook SDK, registers itself for activity lifecycle callbacks, clears the auto-scan lock
 * preference and builds the Dagger application component. Other classes reach it through
 * instance(context) and read the application component, or a main component stored through
 * setMainComponent. The lifecycle callbacks log every activity transition and track whether
 * MainActivity is resumed.
 */
package com.melleto.gibikeapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.melleto.gibikeapp.application.dependencyInjection.component.ApplicationComponent;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerApplicationComponent;
import com.melleto.gibikeapp.application.dependencyInjection.component.MainComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.sendlog.SendLog;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.fragment.MySettingsFragment;

import io.fabric.sdk.android.Fabric;

public class GiBikeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = Logger.makeLogTag(GiBikeApplication.class);

    private ApplicationComponent applicationComponent;
	/**
	 * Stays null until setMainComponent is called, so getMainComponent returns null before that.
	 */
	private MainComponent mainComponent;

    /**
     * True only between MainActivity's onResume and onPause; other activities never change it.
     */
    private boolean activityForeground;

    @Override
    public void onCreate() {
        super.onCreate();

        SendLog.newFile();

        // Initialize Crashlytics.
        Fabric.with(this, new Crashlytics());

        FacebookSdk.sdkInitialize(this);

        registerActivityLifecycleCallbacks(this);

        // Runs on every process start before any activity is created, so a lock left true by an
        // earlier run is cleared first.
        unlockAutoScans();

        this.applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

    }

    public void unlockAutoScans()
    {
        //so in case of any exception or the app closing unexpectly.. the locked autoscan is opened up on next start
        // of the application
        SharedPreferences prefs = PreferenceUtil.getSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MySettingsFragment.PREFERENCE_LOCK_AUTO_SCAN, false);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see false.
        editor.apply();
    }

    public MainComponent getMainComponent() {
        return mainComponent;
    }

    public void setMainComponent(MainComponent mainComponent) {
        this.mainComponent = mainComponent;
    }

    public ApplicationComponent provideApplicationComponent() {
        return applicationComponent;
    }

    /**
     * The cast only succeeds when the manifest names this class as the application; any Context
     * works because it is resolved to the application context.
     */
    public static GiBikeApplication instance(Context context) {
        return (GiBikeApplication) context.getApplicationContext();
    }

    public boolean isInForeground() {
        return activityForeground;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.LOGI(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.LOGI(TAG, "onActivityStarted " + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.LOGI(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
        // Only MainActivity counts, so while another activity covers a paused MainActivity,
        // isInForeground returns false.
        if (activity instanceof MainActivity) {
            activityForeground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.LOGI(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
        // Pairs with onActivityResumed, so after onPause the flag is false until MainActivity
        // resumes again.
        if (activity instanceof MainActivity) {
            activityForeground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.LOGI(TAG, "onActivityStopped " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.LOGI(TAG, "onActivitySaveInstanceState " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.LOGI(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());

    }
}
