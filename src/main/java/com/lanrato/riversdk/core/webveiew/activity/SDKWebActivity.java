/*
 * Hosts one SDK web page inside ViewHostActivity. The host hands a class name and the extras to
 * createContentView, which builds the page's IContentView by reflection. When the activity closes,
 * finish() reports the close to the game through the WEBVIEW slot of SDKCallbackInstance.
 */
package com.lanrato.riversdk.core.webveiew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.core.activity.ViewHostActivity;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.factory.ClassFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app web page. It builds the content view named by the extra {@link #IVIEW_CLASS_PATH}
 * through ClassFactory with (Activity, DataBundle of its extras) and forwards its lifecycle to it.
 */
public class SDKWebActivity extends ViewHostActivity {
    public static final String TAG = "SDKWebActivity";

    @Override
    protected IView createContentView(String className, Bundle extras) {
        // before any content is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast throws ClassCastException when the named class is not an IContentView. The two
        // arrays line up index by index, so the class needs a constructor taking (Activity,
        // DataBundle) in that order.
        return (IContentView) ClassFactory.createViewByName(className,
                new Class<?>[]{Activity.class, DataBundle.class},
                new Object[]{this, new DataBundle(extras)});
    }

    /**
     * Closing the page is the view result of the game's WEBVIEW callback (user center, link):
     * it gets code 1 once, and the slot is emptied.
     */
    @Override
    public void finish() {
        super.finish();
        GameCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback != null) {
            // The slot is emptied before onResult runs. A callback that opens another page and
            // registers a new WEBVIEW callback therefore keeps that new one, and a second finish()
            // finds the slot empty and reports nothing.
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
            Map<String, String> data = new HashMap<String, String>();
            data.put("msg", "closed");
            callback.onResult(1, data);
        }
    }
}
