/*
 * Robolectric tests that make SDK calls against a StubGameServer started fresh for each test, then
 * check the requests that server recorded or the answer a callback received. A test waits either
 * until the recorder below is filled or until RiverDataMonitor logs that an event has finished,
 * running the main looper all the while so that posted callbacks run. The login session is saved
 * before each test, so the calls act for a signed-in account. The last test rebuilds the
 * WebOperationTrackManager singleton through reflection to act out a second run of the app on the
 * same saved preferences.
 */
package com.lanrato.riversdk.global.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A refused role report reaches the caller's onFailure, and RiverDataMonitor reports shown dialogs
 * and web operations, skipping what it is told to ignore and what it has reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    /**
     * A new server for every test, stopped in tearDown, so each test's request lists hold only its
     * own calls.
     */
    private StubGameServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        server = ServerTestSupport.startServer();
        // The field is static and outlives a single test, so it is set again from
        // GlobalUrlConstants before every test.
        ApiConstants.EVENTS_API_URL = GlobalUrlConstants.getEventsApiUrl();
        // Debug logging is switched on because idleUntilLogged waits for log lines.
        LogHelper.setDebugable(true);

        // a logged-in session, as the login saves it
        ServerTestSupport.saveSession(app, server.addAccount("bob", "pw"), "token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the tag has logged a line containing the text. */
    private static void idleUntilLogged(String tag, String text) throws InterruptedException {
        // Allows 15 seconds. Each pass first idles the main looper so that posted work can run. It
        // then scans every line the tag has logged so far, so a matching line logged earlier in
        // the same test also ends the wait.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
            // The short sleep lets background request threads move forward between looper passes.
            Thread.sleep(10);
        }
        // The failure message lists every line the tag logged, which shows how far the flow got.
        throw new AssertionError("no log of " + tag + " with " + text + ": " + ShadowLog.getLogsForTag(tag));
    }

    /**
     * Each answer overwrites the reference with its kind, code and message or data, so the last
     * answer wins; a refusal with code 0 and message "x" is stored as "failure 0 x".
     */
    private static <T> Callback<T> recorder(final AtomicReference<String> out) {
        return new Callback<T>() {
            @Override
            public void onSuccess(int code, T data) {
                out.set("success " + code + " " + data);
            }

            @Override
            public void onFailure(int code, String msg) {
                out.set("failure " + code + " " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                out.set("error " + code + " " + msg);
            }
        };
    }

    @Test
    public void reportRoleInfo_refusalGoesToOnFailure() throws Exception {
        // Only the next add_server call is refused. The expected text shows that the caller's
        // onFailure gets code 0 and the server's message, not the server's "500".
        server.failNext("add_server", "500", "server busy");
        AtomicReference<String> reply = new AtomicReference<>();
        NotifyApi.reportRoleInfo(activity, new RoleData("s1", "r1", "Hero", "10", "2", "300"), recorder(reply));
        // Blocks until the recorder has been filled.
        ServerTestSupport.await(reply);

        assertEquals("failure 0 server busy", reply.get());
    }

    @Test
    public void dialogShows_areReported_exceptIgnoredOnes() throws Exception {
        // The empty anonymous subclass gives this dialog its own class name, distinct from
        // BaseDialog's, so the ignore list can match it alone.
        BaseDialog ignored = new BaseDialog(activity) {
        };
        // The ignore list is registered before either dialog is shown, because matching is done by
        // class name at show time.
        RiverDataMonitor.getInstance().addIgnoreUIShowList(Collections.singleton(ignored.getClass().getName()));
        ignored.show();
        new BaseDialog(activity).show();
        idleUntilLogged("RiverDataMonitor", "event ui_show done");

        // No recorded event may carry the ignored dialog's class name as its key.
        for (StubGameServer.Request request : server.getRequests(RiverDataMonitor.EVENT_PATH)) {
            assertNotEquals(ignored.getClass().getName(), request.param("key"));
        }
        // The plain dialog's show is the last event, keyed by BaseDialog's own class name.
        assertEquals(BaseDialog.class.getName(), server.lastRequest(RiverDataMonitor.EVENT_PATH).param("key"));
    }

    @Test
    public void webOperations_areReportedAsOneEvent() throws Exception {
        WebOperationTrackManager manager = WebOperationTrackManager.getInstance();
        // The SDK base URL is the region host and the root domain joined by a dot.
        manager.setSDKBaseUrl(GlobalUrlConstants.REGION_HOST + "." + GlobalUrlConstants.ROOT_DOMAIN);
        manager.interceptUrl(GlobalUrlConstants.getPassportUrl() + "platform/passport.html");
        // Two URLs are intercepted, but the check at the end expects one entry in urls, so one of
        // them is left out of the report.
        manager.interceptUrl("https://elsewhere.test/page.html");
        manager.addOperation("{\"op\":\"open_store\"}");
        // The operation and the kept URL go out together as a single event. Its value parameter is
        // a JSON object with operations and urls arrays.
        manager.reportOperations();
        idleUntilLogged("RiverDataMonitor", "event web_operations done");

        JSONObject value = new JSONObject(server.lastRequest(RiverDataMonitor.EVENT_PATH).param("value"));
        assertEquals("open_store", value.getJSONArray("operations").getJSONObject(0).getString("op"));
        assertEquals(1, value.getJSONArray("urls").length());
    }

    @Test
    public void webOperations_leftUnreportedByARun_areReportedAtTheNextInit_once() throws Exception {
        // The config is loaded before the manager is built.
        ConfigManager.getInstance().loadConfig(app, "com.lanrato.riversdk.core.config.SDKConfig");
        // Setting the private static instance to null makes the next getInstance build a new
        // manager, as a new run of the app would.
        Field instance = WebOperationTrackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The operation is added but never reported in this "run", so only the saved record keeps
        // it.
        WebOperationTrackManager.getInstance().addOperation("{\"op\":\"left\"}");

        // the next run: a new manager, and OtherInitTask's call
        instance.set(null, null);
        // The new manager sends what the previous run left under RECORD_KEY.
        WebOperationTrackManager.getInstance().reportExistedOperations();
        idleUntilLogged("RiverDataMonitor", "event web_operations done");
        JSONObject value = new JSONObject(server.lastRequest(RiverDataMonitor.EVENT_PATH).param("value"));
        assertEquals("left", value.getJSONArray("operations").getJSONObject(0).getString("op"));
        // After the report, the saved record remains but its operations array is empty, so another
        // init would send nothing again.
        JSONObject kept = new JSONObject(app.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(WebOperationTrackManager.RECORD_KEY, ""));
        assertEquals(0, kept.getJSONArray("operations").length());
    }
}
