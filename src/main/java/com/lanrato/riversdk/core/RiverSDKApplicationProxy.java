/*
 * Called once from the game's Application.onCreate. It first registers lifecycle callbacks that
 * keep a weak reference to the most recently created or resumed Activity. It then builds the SDK
 * application by class name and starts it with the application context. Registering first means
 * tracking is already in place when the SDK application starts. getCurrentActivity reads the
 * shared volatile reference and returns null once that Activity has been destroyed or collected.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.core.base.BaseSDKApplication;
import com.lanrato.riversdk.factory.ClassFactory;

import java.lang.ref.WeakReference;

/**
 * What the game's Application calls from its onCreate: starts the region's SDK application and
 * tracks the Activity in front.
 */
public class RiverSDKApplicationProxy {

    public static final String APPLICATION_CLASS = "com.lanrato.riversdk.global.GlobalSDKApplication";

    /**
     * A weak reference, so tracking never keeps a finished Activity in memory; it starts out
     * empty.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    public static void onCreate(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation also counts, so an Activity is current even before its first resume.
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only when the destroyed Activity is the current one, so
                // destroying an older Activity leaves the front one tracked.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<Activity>(null);
                }
            }
        });
        // The named class must be a BaseSDKApplication, or this cast throws.
        BaseSDKApplication sdkApplication = (BaseSDKApplication) ClassFactory.createByName(APPLICATION_CLASS);
        sdkApplication.onCreate(application.getApplicationContext());
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
