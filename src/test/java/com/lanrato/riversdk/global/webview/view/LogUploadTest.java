/*
 * Runs the help page end to end under Robolectric against a StubGameServer on port 8443. The
 * launcher's Intent is replayed into SDKWebActivity, and the logo is found by its resource name.
 * After a long press and one log line, four taps must send nothing and the fifth must upload the
 * file. The test then pumps the main looper until the finish request arrives. tearDown turns the
 * log off and stops the server kept in the shared field.
 */
package com.lanrato.riversdk.global.webview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.log.LogUploader;
import com.lanrato.riversdk.core.login.debug.LogSwitch;
import com.lanrato.riversdk.core.net.chunks.ChunksManager;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.global.webview.WebTestSupport;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.lanrato.riversdk.stubs.server.StubGameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The page logo's log gestures: a long press turns the log (and its file) on, five taps upload
 * the file in chunks to the server stand-in (on the port the test settings name).
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private StubGameServer server;

    @After
    public void tearDown() {
        // Turns off the switch the long press turned on, so the log is off again after the test.
        new LogSwitch().enableLog(RuntimeEnvironment.getApplication(), false);
        server.stop();
    }

    @Test
    public void longPressTurnsTheLogOn_andFiveTapsUploadTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed port: if another server still holds 8443, HttpsServer.create fails and the test
        // stops here.
        server = StubGameServer.start(8443);
        WebTestSupport.setUp(app, true);
        ChunksManager.init(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewLauncher.openUrl(game, "https://example.org/help");
        // Robolectric records the Intent instead of starting the Activity; building SDKWebActivity
        // from it gives the page the launcher's extras.
        Intent page = shadowOf(game).getNextStartedActivity();
        SDKWebActivity web = Robolectric.buildActivity(SDKWebActivity.class, page).setup().get();
        View logo = web.findViewById(ResourceUtils.getResourceId(web, "iv_sdk_icon"));

        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(logo.performLongClick());
        assertTrue(LogSwitch.isLogEnabled(app));
        LogHelper.d("LogUploadTest", "a line for the log file");
        File logFile = LogUploader.getLogFile(app);
        // Measured before the taps; the last check uses >= because later log lines may grow the
        // file before it is uploaded.
        long size = logFile.length();
        assertTrue(size > 0);

        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertTrue(server.getRequests(StubGameServer.LOG_CHUNK_PATH).isEmpty());
        logo.performClick();
        // Polls for up to 15 s, idling the main looper each round so that callbacks posted there
        // run; on timeout lastRequest gives null and the check after the loop fails.
        long end = System.currentTimeMillis() + 15000;
        while (server.getRequests(StubGameServer.LOG_FINISH_PATH).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StubGameServer.Request finish = server.lastRequest(StubGameServer.LOG_FINISH_PATH);
        assertEquals(logFile.getName(), finish.param("file_name"));
        assertFalse(server.lastRequest(StubGameServer.LOG_CHUNK_PATH).param("chunk").isEmpty());
        assertTrue(Long.parseLong(finish.param("total_size")) >= size);
    }
}
