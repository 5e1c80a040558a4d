/*
 * Gives web-page presenters a callback type for answering the page's JS and a way to close the
 * page's activity.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * Base of the presenters behind the web pages' JS bridge.
 */
public class BasePresenter {

    /**
     * Answers the page: calls its JS function {@code method} with {@code jsonParams}.
     */
    public interface JSCallback {
        void onFinished(String method, String jsonParams);
    }

    /**
     * Closes the web page's activity; call on the UI thread.
     */
    public void closeWebview(Activity activity) {
        activity.finish();
    }
}
