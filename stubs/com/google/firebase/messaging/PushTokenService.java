// Stand-in for the push messaging service's token (the outside cloud push service that gives each
// app install a token the game's server sends pushes to). It hands one token per process, or the
// token a test sets, without any network, and answers on the main thread.
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Hands out this install's push token.
 */
public class PushTokenService {

    public interface Listener {
        void onToken(String token);

        void onError(String message);
    }

    /**
     * A new random token in every process, where a real install keeps its push token across
     * launches until it is refreshed.
     */
    private static volatile String token = "push-token-" + UUID.randomUUID().toString().replace("-", "");

    /** Sets the token handed out next; null makes the service answer an error. */
    public static void setToken(String newToken) {
        token = newToken;
    }

    public static void getToken(Context context, final Listener listener) {
        final String current = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    listener.onError("no push token");
                    return;
                }
                listener.onToken(current);
            }
        });
    }
}
