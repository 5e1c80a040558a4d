// Stand-in for the KakaoTalk app's image share (the outside Kakao share kit). The real app answers
// through the game Activity's onActivityResult; this stand-in opens no app, takes the image path and
// hands its own answer to onActivityResult on the main thread: done (RESULT_OK), or cancelled when a
// test asks. A result the game forwards first for the same request code ends the share instead.
package com.kakao.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Shares one local image; a missing image file is answered as an error.
 */
public class KakaoShare {

    public static final int REQUEST_CODE = 0x4b53;

    public interface Listener {
        void onDone();

        void onCancel();

        void onError(String message);
    }

    private static volatile boolean cancelNext;
    private static Listener pending;

    /**
     * The next share answers cancelled, as if the user backed out of KakaoTalk (for tests).
     */
    public static void cancelNext() {
        cancelNext = true;
    }

    public static synchronized void shareImage(Activity activity, final String imagePath, final Listener listener) {
        final boolean found = imagePath != null && new File(imagePath).isFile();
        if (found) {
            pending = listener;
        }
        final int resultCode = cancelNext ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        cancelNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!found) {
                    listener.onError("image file not found: " + imagePath);
                } else {
                    // Opens no KakaoTalk app and calls its own onActivityResult; if the game
                    // forwarded a result for REQUEST_CODE first, pending is already null, so this
                    // call ends nothing and returns false.
                    onActivityResult(REQUEST_CODE, resultCode, null);
                }
            }
        });
    }

    /**
     * Ends the pending share with this result; false when it is not this app's result.
     */
    public static synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return false;
        }
        Listener listener = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onDone();
        } else {
            listener.onCancel();
        }
        return true;
    }
}
