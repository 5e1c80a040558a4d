/*
 * Checks the review prompt end to end. The stub server is given a review config, and the
 * GameReviewManager singleton fetches it through getSDKReviewConfig. checkShowReviewDialog is then
 * fed game events until the matching one raises a dialog. setUp starts the server, resets the
 * events URL and saves a session for an account added to the server, so SDK calls run as that
 * user. tearDown stops the server so the next test can start its own. The listener set on the
 * manager records the URL that the OK button hands over, in place of opening a browser.
 */
package com.lanrato.riversdk.core.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The review prompt: its config comes from the server stand-in and a configured game event shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReviewManagerTest {

    private StubGameServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
        // ApiConstants.EVENTS_API_URL is a mutable static, so it is reassigned before every test;
        // its value then does not depend on the order the tests run in.
        ApiConstants.EVENTS_API_URL = GlobalUrlConstants.getEventsApiUrl();
        ServerTestSupport.saveSession(RuntimeEnvironment.getApplication(), server.addAccount("amy", "pw"), "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** All texts of a view tree's TextViews (buttons included). */
    private static void collect(android.view.View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void reviewDialog_showsForAConfiguredEvent_andOpensTheReviewPage() throws Exception {
        // The config names one event, key "level" with value "10", and supplies the title, body
        // and page URL that the dialog must show.
        server.setReviewConfig("{\"REVIEW_STATE\":\"1\",\"REVIEW_EVENTS\":[{\"EVENT_KEY\":\"level\",\"EVENT_VALUE\":\"10\"}],"
                + "\"REVIEW_TITLE\":\"Enjoying the game?\",\"REVIEW_CONTENT\":\"Tell us in a review\","
                + "\"REVIEW_URL\":\"https://example.test/review\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> opened = new AtomicReference<>();
        GameReviewManager manager = GameReviewManager.getInstance();
        manager.setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String url) {
                opened.set(url);
            }
        });
        // The fetch returns before its request lands, so the loop below polls the server's request
        // log every 10 ms for up to 15 s. The same deadline `end` also bounds the dialog loop that
        // follows.
        manager.getSDKReviewConfig(activity);
        long end = System.currentTimeMillis() + 15000;
        while (server.getRequests(GameReviewManager.REVIEW_CONFIG_PATH).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        // an event the config does not name shows nothing; the named one shows the prompt
        Dialog dialog = null;
        // The fetched config may only take effect after main-looper work runs, so each pass idles
        // the looper, retries both events and stops once a dialog exists. The "9" event is
        // asserted to show nothing on every pass, so a wrong match fails at once instead of timing
        // out.
        while (dialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            manager.checkShowReviewDialog(activity, "level", "9");
            assertNull(ShadowDialog.getLatestDialog());
            manager.checkShowReviewDialog(activity, "level", "10");
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertNotNull("no review dialog", dialog);

        List<TextView> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        List<String> shown = new ArrayList<>();
        Button ok = null;
        for (TextView text : texts) {
            shown.add(text.getText().toString());
            // OK is found by comparing its text with android.R.string.ok in the activity's locale,
            // not by its position in the tree.
            if (text instanceof Button && activity.getString(android.R.string.ok).equals(text.getText().toString())) {
                ok = (Button) text;
            }
        }
        assertTrue(shown.toString(), shown.contains("Enjoying the game?"));
        assertTrue(shown.toString(), shown.contains("Tell us in a review"));
        assertNotNull(shown.toString(), ok);
        // performClick runs the click handler synchronously, so opened is already set with no
        // looper idling, and the dialog must already be dismissed.
        ok.performClick();
        assertEquals("https://example.test/review", opened.get());
        assertTrue(!dialog.isShowing());
    }
}
