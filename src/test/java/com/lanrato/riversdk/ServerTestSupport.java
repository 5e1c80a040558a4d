/*
 * Helpers shared by the server tests. They point GlobalUrlConstants at a local StubGameServer,
 * write a logged-in session into SharedPreferences and load it, and pump Robolectric's main looper
 * until an asynchronous reply lands in an AtomicReference.
 */
package com.lanrato.riversdk;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.stubs.server.StubGameServer;


import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the tests against the server stand-in: the URLs pointed at it, a saved session,
 * and waiting on the main looper for a reply.
 */
public class ServerTestSupport {

    /** Starts the server stand-in; the SDK's URLs become https://*.example.test:<port>/. */
    public static StubGameServer startServer() throws Exception {
        StubGameServer server = StubGameServer.start();
        // These are static fields, so the change lasts for the rest of the process until another
        // test sets them again.
        GlobalUrlConstants.REGION_HOST = "example";
        GlobalUrlConstants.ROOT_DOMAIN = "test:" + server.getPort();
        return server;
    }

    /** Saves a logged-in session, as the login does, and loads it into GameInfoManager. */
    public static void saveSession(Context context, String uid, String loginToken) {
        // commit() writes synchronously, so GameInfoManager.init below reads the new values.
        context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(BasePrefKeys.UID_KEY, uid)
                .putString(BasePrefKeys.LOGIN_TOKEN_KEY, loginToken)
                .putBoolean(BasePrefKeys.LOGIN_STATE_KEY, true)
                .commit();
        GameInfoManager.getInstance().init(context);
    }

    /** Runs the main looper until the reply has been delivered. */
    public static void await(AtomicReference<?> ref) throws InterruptedException {
        // Fifteen-second limit, so a reply that never comes fails the assertion instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when the test idles it; the short sleep
            // gives the background request time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply delivered", ref.get());
    }
}
