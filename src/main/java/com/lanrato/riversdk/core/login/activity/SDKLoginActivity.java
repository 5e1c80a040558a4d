/*
 * Supplies ViewHostActivity with its page: the class named in the extras is built by reflection,
 * with this activity and the extras as constructor arguments.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.activity.ViewHostActivity;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.factory.ClassFactory;

/**
 * Hosts the SDK page named by the extra {@link #IVIEW_CLASS_PATH} (the login screens, the purchase
 * page), built through ClassFactory with (Activity, the intent's extras). It forwards its lifecycle,
 * back key and activity results to the page. A result the page sets (e.g. 222 when the user must
 * complete his info) goes back to the game's activity when this one finishes.
 */
public class SDKLoginActivity extends ViewHostActivity {
    public static final String TAG = "SDKLoginActivity";

    @Override
    protected IView createContentView(String className, Bundle extras) {
        // The named class needs a constructor taking (Activity, Bundle) and must implement IView,
        // or the cast fails.
        return (IView) ClassFactory.createViewByName(className,
                new Class<?>[]{Activity.class, Bundle.class}, new Object[]{this, extras});
    }
}
