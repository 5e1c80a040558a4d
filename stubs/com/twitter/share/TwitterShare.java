// Stand-in for the Twitter app's tweet composer with an image (the outside Twitter kit). It shows
// no UI and posts nothing: it takes the image path and answers done (or cancelled, when a test
// asks) on the main thread, as the composer would after the user tweeted or backed out.
package com.twitter.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Shares one local image; a missing image file is answered as an error.
 */
public class TwitterShare {

    public interface Listener {
        void onDone();

        void onCancel();

        void onError(String message);
    }

    private static volatile boolean cancelNext;

    /**
     * The next share answers cancelled, as if the user closed the composer (for tests).
     */
    public static void cancelNext() {
        cancelNext = true;
    }

    /**
     * The activity is never read; an existing file answers onDone unless cancelNext was set, and
     * that flag clears after one cancel.
     */
    public static void shareImage(Activity activity, final String imagePath, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (imagePath == null || !new File(imagePath).isFile()) {
                    listener.onError("image file not found: " + imagePath);
                } else if (cancelNext) {
                    cancelNext = false;
                    listener.onCancel();
                } else {
                    listener.onDone();
                }
            }
        });
    }
}
