/*
 * Drives UpdateHelper.checkUpdate twice against the stub server. The first call runs with no
 * update config, and no dialog may appear. The second runs with NEED_UPDATE set, and the dialog's
 * positive button must start a view intent for the configured URL. awaitRequests links the
 * asynchronous request to the main looper by polling the server's request count on the startup
 * path.
 */
package com.lanrato.riversdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.ServerTestSupport;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.stubs.server.StubGameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The update check of the init flow: a dialog only when the server asks for an update, and its
 * button opens the update page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private StubGameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateDialogShowsOnlyWhenTheServerAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer();
        // Initializes the SDK for the application before the game activity is built; that
        // activity's started intents are the ones inspected at the end.
        RiverSDKApplicationProxy.onCreate(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = GlobalUrlConstants.getPassportUrl() + "startup_login_cv";

        UpdateHelper.checkUpdate(app, url, "Update", "A new version is out", "Update now");
        // Requests are counted cumulatively, so the second check waits for 2, not 1.
        awaitRequests(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Only the second call sees this config; the first call's response carried no update flag.
        server.setUpdateConfig("{\"NEED_UPDATE\":\"1\",\"UPDATE_URL\":\"https://gstore.example.test/app\"}");
        UpdateHelper.checkUpdate(app, url, "Update", "A new version is out", "Update now");
        awaitRequests(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://gstore.example.test/app", opened.getDataString());
    }

    private void awaitRequests(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Seeing the request does not mean the response has been handled. The 200 ms pause and
            // the extra idle let the callback post and run on the main looper before the
            // assertions. If 15 s pass without enough requests, the method returns silently and
            // the later assertions fail instead.
            if (server.getRequests(StubGameServer.STARTUP_LOGIN_CV_PATH).size() >= count) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
    }
}
