/*
 * Drives NotificationManager under Robolectric against a StubGameServer started for each test.
 * Push intents built by push() either start a page or only show a toast, depending on the saved
 * session. Each click is reported to the server's open-times path, which the tests poll with
 * idleUntil while idling the main looper. setUp points the URL constants at the local server's
 * port before anything reads them, and tearDown stops the server and restores the token
 * PushTokenService hands out. Token sync is checked through a TokenStorage of its own, and the
 * permission dialog through Robolectric's notification and dialog shadows.
 */
package com.lanrato.riversdk.global.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.PushTokenService;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.firebase.base.BaseFirebaseManager;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog;
import com.lanrato.riversdk.stubs.server.StubGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Push through NotificationManager: a push opens its page (or only toasts), its click and the
 * push token reach the server stand-in, and the notice permission dialog leads to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    /**
     * Prefix that every opened page URL is checked against; the SDK may add its own parameters
     * after it, so the assertions use startsWith rather than equality.
     */
    private static final String LINK = "https://gpassport.example.test/event/page.html";

    private StubGameServer server;
    private Application app;
    private Activity activity;
    /**
     * Used only to read the saved Firebase token back through the application context, so the sync
     * test sees what NotificationManager stored without calling into the manager.
     */
    private final BaseFirebaseManager.TokenStorage tokenStorage = new BaseFirebaseManager.TokenStorage();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().resume().get();
        // The server is started before the domain is set because ROOT_DOMAIN carries its port,
        // which makes requests built from the URL constants reach this local server.
        server = StubGameServer.start();
        GlobalUrlConstants.REGION_HOST = "example";
        GlobalUrlConstants.ROOT_DOMAIN = "test:" + server.getPort();
        // EVENTS_API_URL is a plain assigned value built from the two constants above, so it is
        // rebuilt here after they change; otherwise it would keep whatever domain it was last
        // given.
        ApiConstants.EVENTS_API_URL = GlobalUrlConstants.getEventsApiUrl();
        LogHelper.setDebugable(true);
        GameInfoManager.getInstance().init(app);
        // a push kept by an earlier test must not leak into this one
        NotificationManager.getInstance().initPush(activity);
        // initPush may start a page kept from an earlier push; clearing the started activities
        // keeps that start from being read as one made by the test.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
        // The sync test sets its own device token, and resetting it keeps a later test from
        // starting with that token.
        PushTokenService.setToken("push-token-default");
    }

    /** A logged-in session as the login saves it; with a role as the role report saves it. */
    private void logIn(boolean withRole) {
        // The account is registered on the server first, so the uid saved below is one the server
        // knows when clicks and tokens are reported for it.
        String uid = server.addAccount("player", "pw");
        app.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(BasePrefKeys.UID_KEY, uid)
                .putString(BasePrefKeys.LOGIN_TOKEN_KEY, "token-1")
                .putBoolean(BasePrefKeys.LOGIN_STATE_KEY, true)
                .commit();
        // The preferences were committed synchronously, so load reads this session back into
        // GameInfoManager.
        GameInfoManager.getInstance().load(app);
        if (withRole) {
            // Saves a role for server "s1" and role "r1"; its presence is what moves a push from
            // the choose-role toast to opening its page.
            LoginConfigManager.getInstance().updateAccountInfo(app, "s1", "r1", "Hero", "10");
        }
    }

    /**
     * Builds a push intent in which PUSH_ID is always present, a non-null functionOpen adds the
     * function extras (type always "event") with forwardLink, and a non-null jumpUrl adds
     * JUMP_URL. For example, push("p-jump", null, null, url) carries only PUSH_ID and JUMP_URL.
     */
    private static Intent push(String pushId, String functionOpen, String forwardLink, String jumpUrl) {
        Intent intent = new Intent();
        intent.putExtra("PUSH_ID", pushId);
        if (functionOpen != null) {
            intent.putExtra("FUNCTION_TYPE", "event");
            intent.putExtra("FUNCTION_OPEN", functionOpen);
            intent.putExtra("FORWARD_LINK", forwardLink);
        }
        if (jumpUrl != null) {
            intent.putExtra("JUMP_URL", jumpUrl);
        }
        return intent;
    }

    /** Runs the main looper until the condition holds. */
    private static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Polls for at most 15 s, sleeping 10 ms between rounds so background replies can post to
        // the main looper. A condition still false at the deadline fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private void awaitOpenTimes(final String pushId) throws Exception {
        idleUntil("open_times of " + pushId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one report per push id is required, so a repeated report keeps this
                // false until the timeout.
                return server.getOpenTimes(pushId) == 1;
            }
        });
    }

    private void assertWebPage(String link) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no page opened", started);
        assertEquals(SDKWebActivity.class.getName(), started.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows which page was actually
        // opened.
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").startsWith(link));
    }

    @Test
    public void pushIntent_opensTheBrowserOrJumpPageWhenLoggedInWithRole_andReportsTheClick() throws Exception {
        logIn(true);

        // A "browser" push with a forward link is expected to leave the SDK through ACTION_VIEW on
        // that link rather than opening SDKWebActivity.
        NotificationManager.getInstance().handlePushIntent(activity, push("p-browser", "browser", LINK, null));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no browser opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(LINK));

        // only JUMP_URL: the in-app page
        NotificationManager.getInstance().handlePushIntent(activity, push("p-jump", null, null, LINK + "?jump=1"));
        assertWebPage(LINK + "?jump=1");

        // Clicks are reported in the background, so both reports are awaited before the last
        // request is read.
        for (String pushId : new String[]{"p-browser", "p-jump"}) {
            awaitOpenTimes(pushId);
        }
        StubGameServer.Request report = server.lastRequest(StubGameServer.OPEN_TIMES_PATH);
        assertEquals("gpassport.example.test", report.getHost());
    }

    @Test
    public void pushIntent_onlyToastsWithoutLoginOrRole() throws Exception {
        // No session is saved yet, so the push only shows the login prompt and starts nothing.
        NotificationManager.getInstance().handlePushIntent(activity, push("p-1", "webview", LINK, null));
        assertEquals(ResourceUtils.getString(activity, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Logged in but without a role, the push shows the choose-role toast instead.
        logIn(false);
        NotificationManager.getInstance().handlePushIntent(activity, push("p-2", null, null, LINK));
        assertEquals(ResourceUtils.getString(activity, "g1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the click is reported all the same
        awaitOpenTimes("p-1");
        awaitOpenTimes("p-2");
    }

    @Test
    public void pushIntent_atLaunch_opensItsPageAndReportsItsClickOnceTheRoleIsReported() throws Exception {
        // the game's onCreate hands the launch intent with the application context, before init
        // has set the domain
        GlobalUrlConstants.REGION_HOST = null;
        NotificationManager.getInstance().handlePushIntent(app, push("p-launch", "webview", LINK, null));
        GlobalUrlConstants.REGION_HOST = "example";
        assertNull(shadowOf(activity).getNextStartedActivity());

        logIn(true);
        // The first initPush after login and the role report handles the kept push: its page opens
        // and its click is reported.
        NotificationManager.getInstance().initPush(activity);
        assertWebPage(LINK);
        awaitOpenTimes("p-launch");

        // A second initPush must find nothing kept, so the same page is not opened twice.
        NotificationManager.getInstance().initPush(activity);
        assertNull("opened twice", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void syncFirebaseToken_uploadsANewTokenOnceAndSavesItAfterSuccess() throws Exception {
        logIn(true);
        final String uid = GameInfoManager.getInstance().getUid();
        // The expected saved and uploaded form is the encoded token, not the raw string given to
        // PushTokenService.
        final String encoded = EncryptUtils.encode("device-token-1".getBytes());
        PushTokenService.setToken("device-token-1");

        // a refused upload saves nothing, so the next sync uploads again
        server.failNext(StubGameServer.COLLECT_TOKEN_PATH, "500", "busy");
        NotificationManager.getInstance().syncFirebaseToken(activity);
        idleUntil("first upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests(StubGameServer.COLLECT_TOKEN_PATH).size() == 1;
            }
        });
        // A short wait and a final idle let any late save land before the test asserts that
        // nothing was stored locally or on the server.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", tokenStorage.getFirebaseToken(app));
        assertNull(server.getPushToken(uid));

        NotificationManager.getInstance().syncFirebaseToken(activity);
        idleUntil("token saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return encoded.equals(tokenStorage.getFirebaseToken(app));
            }
        });
        assertEquals(encoded, server.getPushToken(uid));
        // Two uploads in total: the refused one and the one that succeeded.
        assertEquals(2, server.getRequests(StubGameServer.COLLECT_TOKEN_PATH).size());

        // the same token is not uploaded again
        NotificationManager.getInstance().syncFirebaseToken(activity);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getRequests(StubGameServer.COLLECT_TOKEN_PATH).size());
    }

    @Test
    public void initNotification_offersTheDialogWhenOff_andConfirmOpensTheSettings() {
        // Notifications are enabled at this point, so initNotification shows no dialog.
        NotificationManager.getInstance().initNotification(activity);
        assertNull("offered while notifications are on", ShadowDialog.getLatestDialog());

        android.app.NotificationManager platform =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications off through the platform shadow makes initNotification show
        // GlobalNoticePermDialog; the looper is idled in case showing it is posted.
        shadowOf(platform).setNotificationsEnabled(false);
        NotificationManager.getInstance().initNotification(activity);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GlobalNoticePermDialog);
        assertTrue(dialog.isShowing());
        // The commit button must open this package's notification settings and dismiss the dialog.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_commit")).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull("settings not opened", settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());
    }
}
