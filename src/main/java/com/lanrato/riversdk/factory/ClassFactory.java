/*
 * Turns a fully qualified class name into an instance by calling that class's constructor
 * directly, with no reflection. createByName covers the classes built with no arguments.
 * createViewByName also takes the constructor's parameter types and values, checks the types
 * against one fixed signature per name, then casts the values and passes them on. Any name or
 * signature not listed gives null rather than an exception.
 */
package com.lanrato.riversdk.factory;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.GlobalSDKApplication;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

public class ClassFactory {

    /**
     * Only these four names are built, each with its no-argument constructor (GlobalJSMethod is the
     * web pages' JS bridge). Any other name, including null, returns null.
     */
    public static Object createByName(String className) {
        if ("com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter".equals(className)) {
            return new GlobalJSPresenter();
        } else if ("com.lanrato.riversdk.global.GlobalSDKApplication".equals(className)) {
            return new GlobalSDKApplication();
        } else if ("com.lanrato.riversdk.global.GlobalSDKApi".equals(className)) {
            return new GlobalSDKApi();
        } else if ("com.lanrato.riversdk.global.webview.model.GlobalJSMethod".equals(className)) {
            return new GlobalJSMethod();
        }
        return null;
    }

    /**
     * Types are matched with == on Class objects, so the caller must pass exactly Activity.class,
     * Bundle.class and so on, not a subclass's class. For a matching name, parameterValues must
     * hold at least as many entries as parameterTypes, in the same order and of those types.
     * Otherwise the cast throws ClassCastException or the index runs past the array.
     */
    public static Object createViewByName(String className, Class<?>[] parameterTypes, Object[] parameterValues) {
        if ("com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor".equals(className) && parameterTypes.length == 1 && WebViewCacheInterceptor.Builder.class == parameterTypes[0]) {
            WebViewCacheInterceptor.Builder builder = (WebViewCacheInterceptor.Builder) parameterValues[0];
            return new GlobalWebviewInterceptor(builder);
        } else if ("com.lanrato.riversdk.global.webview.view.GlobalWebContentView".equals(className) && parameterTypes.length == 2 && Activity.class == parameterTypes[0] && DataBundle.class == parameterTypes[1]) {
            Activity activity = (Activity) parameterValues[0];
            DataBundle dataBundle = (DataBundle) parameterValues[1];
            return new GlobalWebContentView(activity, dataBundle);
        } else if ("com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView".equals(className) && parameterTypes.length == 2 && Activity.class == parameterTypes[0] && Bundle.class == parameterTypes[1]) {
            Activity activity = (Activity) parameterValues[0];
            Bundle bundle = (Bundle) parameterValues[1];
            return new GlobalPurchaseView(activity, bundle);
        } else if ("com.lanrato.riversdk.global.login.view.GlobalLoginContentView".equals(className)) {
            if (parameterTypes.length == 2) {
                if (Activity.class == parameterTypes[0] && Bundle.class == parameterTypes[1]) {
                    Activity activity = (Activity) parameterValues[0];
                    Bundle bundle = (Bundle) parameterValues[1];
                    return new GlobalLoginContentView(activity, bundle);
                }
            } else if (parameterTypes.length == 1) {
                if (Activity.class == parameterTypes[0]) {
                    Activity activity = (Activity) parameterValues[0];
                    return new GlobalLoginContentView(activity);
                }
            }
        }
        // Example: GlobalPurchaseView with types {Activity.class, DataBundle.class} fails the
        // Bundle check and ends here with null.
        return null;
    }

}
