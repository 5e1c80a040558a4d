/*
 * Plays the example game end to end under Robolectric. It starts a local game server, builds
 * GameActivity and calls its SDK steps in a game's order, pumping the main looper between steps.
 * GameActivity.callbacks is the shared state: every wait compares it with a target, so each step
 * that reports back records the count first and then waits for one more. Screens the SDK opens are
 * played by hand: acceptPrivacy taps the dialog and fires the bridge call, and openStarted builds
 * whatever Activity the SDK launched. The server is stopped in finally, so it stops even when a
 * step throws.
 */
package com.lanrato.riversdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

import com.lanrato.riversdk.stubs.server.StubGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the example game under Robolectric against the server stand-in and plays it through:
 * the player accepts the privacy terms when the SDK asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleRun {

    /** The port the example's settings file names in RiverSDK.TLD. */
    public static final int SERVER_PORT = 18443;

    @Test
    public void playTheGame() throws Exception {
        // Started before any SDK call, because init and login below are waited on for their
        // callbacks.
        StubGameServer server = StubGameServer.start(SERVER_PORT);
        try {
            // setup() runs create through resume, so GameActivity.onCreate has already built the
            // SDK and registered the switch-account callback before init.
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity game = controller.get();

            game.init();
            // Init's callback is the first one printed, so a count of 1 means init has answered.
            waitFor(game, 1);
            game.setLanguage();
            game.autoLogin();
            acceptPrivacy();
            // Auto login's callback brings the count to 2; it is awaited only after acceptPrivacy,
            // because login shows the privacy dialog first.
            waitFor(game, 2);
            game.reportRole();
            // reportRole has no callback, so a fixed settle gives its work time to run.
            settle(1500);
            game.openGameHelper();
            // The game helper gives no callback; the launched screen is only built, as a device
            // would build it.
            openStarted(game);
            // Taking the count just before the call keeps the target right even if other
            // callbacks, such as a switch account, arrived earlier.
            int before = game.callbacks;
            game.openUserCenter();
            // the player closes the user center page
            openStarted(game).finish();
            // Waits for the user center callback that follows closing its page.
            waitFor(game, before + 1);
            before = game.callbacks;
            game.purchase();
            // The purchase screen stays open; the step still waits for the purchase callback.
            openStarted(game);
            waitFor(game, before + 1);
            // The file is created empty; share only needs the path of a file that exists.
            File image = File.createTempFile("share", ".png");
            new FileOutputStream(image).close();
            before = game.callbacks;
            game.share(image.getAbsolutePath());
            waitFor(game, before + 1);
            game.trackEvent();
            // Event tracking has no callback either, so it gets a shorter fixed settle.
            settle(500);
            before = game.callbacks;
            game.logout();
            waitFor(game, before + 1);
            // Runs the rest of the lifecycle, so GameActivity's onPause and onDestroy pass through
            // to the SDK.
            controller.pause().stop().destroy();
            System.out.println("[game] done: " + game.callbacks + " callbacks");
        } finally {
            server.stop();
        }
    }

    /**
     * The player taps the privacy dialog's accept button; the terms page (no script runs here)
     * then reports through its bridge that the player has read it.
     */
    private static void acceptPrivacy() throws Exception {
        // Polls for up to 10 seconds, idling the main looper on each pass so the SDK's posted work
        // can show the dialog.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // The button id is looked up by name in the app's package, because no compiled id
                // for it is available here.
                View accept = dialog.findViewById(dialog.getContext().getResources()
                        .getIdentifier("btn_accept", "id", dialog.getContext().getPackageName()));
                if (accept != null) {
                    accept.performClick();
                    // The terms page is the WebView inside the dialog's window. Its "sdkCtrl"
                    // bridge object is called directly, because no page script runs under
                    // Robolectric.
                    WebView page = findWebView(dialog.getWindow().getDecorView());
                    if (page != null) {
                        ((SDKJSMethod) shadowOf(page).getJavascriptInterface("sdkCtrl"))
                                .callMethod("viewProtocolFinish", "{}");
                    }
                    // One more idle lets the work posted by the click and the bridge call run
                    // before returning.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            // The sleep gives background threads time to progress between idles.
            Thread.sleep(20);
        }
        // A timeout does not fail the test; the next waitFor then runs out its own 15 seconds
        // instead.
        System.out.println("[game] no privacy dialog shown");
    }

    /**
     * Searches depth-first in child order and returns the first WebView it finds, or null if the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens what the SDK started, as Android would, and prints it. */
    @SuppressWarnings("unchecked")
    private static Activity openStarted(Activity game) throws Exception {
        // The idle runs first, so a startActivity posted to the main looper has happened before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch.
        Intent started = shadowOf(game).getNextStartedActivity();
        // An intent with no component, such as a view intent for a link, is only printed, and null
        // is returned.
        if (started == null || started.getComponent() == null) {
            System.out.println("[game] opened -> " + (started == null ? "nothing" : started.getDataString()));
            return null;
        }
        // The launched screen's class is loaded from the component's class name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        System.out.println("[game] opened -> " + screen.getSimpleName() + " " + started.getExtras());
        // The screen is built with the same intent so it receives the extras, then set up through
        // resume.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Returns once callbacks reaches the target or after 15 seconds. A timeout does not fail the
     * test; it shows only as a lower final count.
     */
    private static void waitFor(GameActivity game, int callbacks) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (game.callbacks < callbacks && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Pumps the main looper for a fixed time, whatever happens meanwhile.
     */
    private static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
