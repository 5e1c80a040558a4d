/*
 * Drives each public job of GlobalSDKApi the way a game would, against a StubGameServer started
 * fresh on a fixed port for every test. setUp resets two statics by reflection, runs the
 * application proxy's onCreate and builds a game activity. It then creates the API through
 * ClassFactory and completes sqSDKInit, so every test begins initialized and logged out. Results
 * arrive through Calls, which records every code and map. run, await, idleUntil and settle keep
 * idling the main looper and sleeping until a condition holds, because replies are delivered
 * asynchronously. guestLogin and reportRole build the session and role that later jobs require.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.TipDialog;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.factory.ClassFactory;
import com.lanrato.riversdk.global.constant.GlobalConstants;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.PrefKeys;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.util.LocaleUtils;
import com.lanrato.riversdk.global.webview.WebTestSupport;
import com.lanrato.riversdk.stubs.server.StubGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Each job of GlobalSDKApi as a game calls it: the Application hands itself to the proxy, the
 * Activity inits the SDK against the server stand-in (port 8443, as riversdk.properties says).
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSDKApiJobsTest {

    private StubGameServer server;
    private Application app;
    private ActivityController<Activity> controller;
    private Activity game;
    private GlobalSDKApi sdk;
    /**
     * Result of the init done in setUp; only the init test reads it.
     */
    private Calls init;

    /** Every result the game is handed, in order. */
    private static class Calls implements SDKCallback, ShowViewCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<Map<String, String>> data = new ArrayList<>();
        Looper looper;

        @Override
        public void onResult(int code, Map<String, String> result) {
            looper = Looper.myLooper();
            codes.add(code);
            data.add(result);
        }

        /**
         * Throws if no result has arrived yet, so callers await first.
         */
        Map<String, String> last() {
            return data.get(data.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before any SDK code runs, so the init and install requests have a server to
        // reach.
        server = StubGameServer.start(8443);
        // static state an earlier test may have left: the login module and the fast-click clock
        setField(GlobalLoginManager.class, GlobalLoginManager.getInstance(), "loginManager", null);
        setField(ActivityUtils.class, null, "lastClickTime", 0L);

        RiverSDKApplicationProxy.onCreate(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        sdk = (GlobalSDKApi) ClassFactory.createByName("com.lanrato.riversdk.global.GlobalSDKApi");
        // Every test starts after init has answered once.
        init = run(c -> sdk.sqSDKInit(game, c));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reflection reaches private fields; owner is null for static fields.
     */
    private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Polls in settle(10) steps until done is true or 15 s pass. It then asserts once more, so a
     * timeout fails with the given label instead of leaving a later assertion to fail.
     */
    private static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(10);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /**
     * count is the total number of results seen so far, not the number of new ones.
     */
    private static void await(Calls calls, int count) throws InterruptedException {
        idleUntil("results " + calls.data, () -> calls.codes.size() >= count);
    }

    /** Runs a job and waits for its first result. */
    private static Calls run(Consumer<Calls> job) throws InterruptedException {
        Calls calls = new Calls();
        job.accept(calls);
        await(calls, 1);
        return calls;
    }

    /**
     * A request counts as seen once the server has recorded any request on that path.
     */
    private void awaitRequest(String path) throws InterruptedException {
        idleUntil(path, () -> server.lastRequest(path) != null);
    }

    /**
     * Unlike a plain sleep, this drains the main looper every 10 ms for the whole span, so posted
     * callbacks and dialog work run while time passes. millis of 0 does nothing.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Asserts code 1 and returns the result map, whose userId later tests compare against.
     */
    private Map<String, String> guestLogin() throws InterruptedException {
        Calls login = run(c -> sdk.sqSDKGuestLogin(game, c));
        assertEquals(1, (int) login.codes.get(0));
        return login.last();
    }

    /**
     * The bundle's values are the ones the role test later checks (roleName Hero, roleId r100).
     * The helper waits for the add-server request, then settles 300 ms so the response is applied
     * before the caller continues.
     */
    private void reportRole() throws InterruptedException {
        Bundle role = new Bundle();
        role.putString("serverCode", "s1");
        role.putString("roleId", "r100");
        role.putString("roleName", "Hero");
        role.putString("roleLevel", "12");
        sdk.sqSDKReportServerCode(game, role);
        awaitRequest(StubGameServer.ADD_SERVER_PATH);
        settle(300);
    }

    /**
     * Idles first so an activity start posted to the main looper gets recorded.
     * getNextStartedActivity removes the intent it returns and gives null when none is left.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Every SDK page must open in SDKWebActivity; the returned intent carries the page address in
     * its "url" extra.
     */
    private Intent nextWebPage() {
        Intent intent = nextStarted();
        assertNotNull("no page opened", intent);
        assertEquals(SDKWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the uid and token query from the current session, in the form the tests expect
     * appended to opened page URLs.
     */
    private String session() {
        return "uid=" + GameInfoManager.getInstance().getUid() + "&token="
                + GameInfoManager.getInstance().getLoginToken();
    }

    @Test
    public void start_createsTheSdkApplication_andTracksTheCurrentActivity() {
        assertEquals("testgame", ConfigManager.getInstance().getConfig().getStringData("GAMECODE"));
        assertSame(game, RiverSDKApplicationProxy.getCurrentActivity());
        // Destroying the activity must clear the proxy's current-activity reference.
        controller.pause().stop().destroy();
        assertNull(RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void init_reportsCode1WithTheLoadedConfig_andReportsTheInstall() throws Exception {
        assertEquals(1, (int) init.codes.get(0));
        // Compares loopers by identity: the callback must run on the main looper even though init
        // involves network calls.
        assertSame("INIT reaches the game on the main thread", Looper.getMainLooper(), init.looper);
        assertEquals("testgame", init.last().get("gameCode"));
        assertEquals("https://gpassport.example.test:8443/", GlobalUrlConstants.getPassportUrl());
        awaitRequest(StubGameServer.INSTALL_INFO_PATH);
        assertEquals("testgame", server.lastRequest(StubGameServer.INSTALL_INFO_PATH).param("gameCode"));
    }

    @Test
    public void language_appliesTheLocale() {
        // The locale must change at once, with no idling, because it is read right after each
        // call.
        sdk.sqSDKSetLocalLanguage(game, 7);
        assertEquals("ko", LocaleUtils.getCurrentLocale().getLanguage());
        sdk.sqSDKSetLocalLanguage(game, 1);
        assertEquals("en", LocaleUtils.getCurrentLocale().getLanguage());
    }

    @Test
    public void lifecycleHooks_resumeReloadsTheSession_andANewIntentBecomesTheActivitys() throws Exception {
        Map<String, String> guest = guestLogin();
        // Clearing the in-memory session makes onResume restore the saved one. The uid is polled
        // because the restore finishes asynchronously.
        GameInfoManager.getInstance().clear();
        sdk.onResume(game);
        idleUntil("session", () -> guest.get("userId").equals(GameInfoManager.getInstance().getUid()));
        Intent intent = new Intent("next");
        // The SDK must set the new intent on the activity, so game.getIntent returns that same
        // object.
        sdk.onNewIntent(game, intent);
        assertSame(intent, game.getIntent());
    }

    @Test
    public void onCreate_storesTheRemoteConfigValues() throws Exception {
        // The values are placed on FirebaseRemoteConfig before onCreate runs, and the first key
        // comes from RemoteConfigHelper.getKey(app). The wait ends once REMOTE_VALUE_KEY is saved,
        // and then both stored values are checked.
        FirebaseRemoteConfig.getInstance().setRemoteValue(RemoteConfigHelper.getKey(app), "variant-b");
        FirebaseRemoteConfig.getInstance().setRemoteValue("predictionEvents", "[\"purchase\"]");
        sdk.onCreate(game);
        SharedPreferences prefs = app.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        idleUntil("remote config", () -> prefs.contains(RemoteConfigHelper.REMOTE_VALUE_KEY));
        assertEquals("variant-b", prefs.getString(RemoteConfigHelper.REMOTE_VALUE_KEY, null));
        assertEquals("[\"purchase\"]", prefs.getString(RemoteConfigHelper.PREDICTION_EVENTS_KEY, null));
    }

    @Test
    public void autoLogin_afterPrivacyAccepted_callsLogin_thenUsesTheStoredType() throws Exception {
        // commit writes synchronously, so the accepted-privacy flag is in place before auto login
        // reads it.
        app.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.AGREEMENT_STATE_KEY, true).commit();
        Calls auto = run(c -> sdk.sqSDKAutoLogin(game, c));
        assertEquals(1, (int) auto.codes.get(0));
        assertEquals("ANYNOMOUS_TYPE", auto.last().get("userType"));
        // Exactly one direct-login request: with nothing stored yet, auto login performs a login
        // of ANYNOMOUS_TYPE.
        assertEquals(1, server.getRequests(StubGameServer.DIRECT_LOGIN_PATH).size());

        // after a Facebook login, auto login uses Facebook
        Calls facebook = run(c -> sdk.sqSDKFacebookLogin(game, c));
        // The Facebook login and the auto login run back to back. Zeroing the click clock keeps
        // the second call from being treated as a fast click.
        setField(ActivityUtils.class, null, "lastClickTime", 0L);
        Calls autoFb = run(c -> sdk.sqSDKAutoLogin(game, c));
        assertEquals("FACEBOOK_TYPE", autoFb.last().get("userType"));
        // The equal userId shows that auto login used the stored Facebook account rather than a
        // new one.
        assertEquals(facebook.last().get("userId"), autoFb.last().get("userId"));
    }

    @Test
    public void guestLogin_logsInAndWelcomes() throws Exception {
        Map<String, String> guest = guestLogin();
        assertEquals("ANYNOMOUS_TYPE", guest.get("userType"));
        assertTrue(GameInfoManager.getInstance().isLoggedIn());
        assertEquals(guest.get("userId"), GameInfoManager.getInstance().getUid());
        // ShadowDialog holds the most recently shown dialog, which must be the welcome dialog and
        // still showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void platformLogin_sendsTheStandInTokens() throws Exception {
        Calls twitter = run(c -> sdk.sqSDKTwitterLogin(game, c));
        assertEquals("TWITTER_TYPE", twitter.last().get("userType"));
        // Request params are read by path to confirm a non-empty secret or token was sent for each
        // platform.
        assertFalse(server.lastRequest("twitter/sdk_login").param("authSecret").isEmpty());

        Calls line = run(c -> sdk.sqSDKLineLogin(game, c));
        assertEquals("LINE_TYPE", line.last().get("userType"));
        assertFalse(server.lastRequest("line/sdk_login").param("accessToken").isEmpty());

        Calls google = run(c -> sdk.sqSDKGoogleLogin(game, c));
        assertEquals("GOOGLE_TYPE", google.last().get("userType"));

        Calls naver = run(c -> sdk.sqSDKNaverLogin(game, c));
        assertEquals(UserType.NAVER_TYPE, GameInfoManager.getInstance().getUserType());
        // Naver's type is checked through GameInfoManager rather than the result map, and its user
        // must differ from the Twitter one.
        assertNotEquals(twitter.last().get("userId"), naver.last().get("userId"));
    }

    @Test
    public void switchAccount_thenLogout_clearsTheSession() throws Exception {
        Map<String, String> guest = guestLogin();
        Calls facebook = run(c -> sdk.sqSDKFacebookLogin(game, c));
        assertEquals("FACEBOOK_TYPE", facebook.last().get("userType"));
        assertNotEquals(guest.get("userId"), facebook.last().get("userId"));
        assertEquals(facebook.last().get("userId"), GameInfoManager.getInstance().getUid());
        // The server records the Facebook login's token as businessToken, and the test expects
        // "fb-user-1" there.
        assertEquals("fb-user-1", server.lastRequest("facebook/sdk_login").param("businessToken"));

        Calls logout = run(c -> sdk.sqSDKLogout(game, c));
        assertEquals(1, (int) logout.codes.get(0));
        assertFalse(GameInfoManager.getInstance().isLoggedIn());
        // After logout the uid is the empty string rather than null, and the stored login type is
        // NULL_TYPE's string. The Facebook SDK's current token must also be cleared.
        assertEquals("", GameInfoManager.getInstance().getUid());
        assertEquals(UserType.NULL_TYPE.toString(), LoginConfigManager.getInstance().getLoginType(app));
        assertNull(AccessToken.getCurrentAccessToken());

        // logged out: status 0 with the login hint, no server call
        Calls again = run(c -> sdk.sqSDKLogout(game, c));
        // A second logout with no session answers code 0, and its msg is the login hint resource.
        assertEquals(0, (int) again.codes.get(0));
        assertEquals(ResourceUtils.getString(game, "g1_toast_login_info"), again.last().get("msg"));
    }

    @Test
    public void bindAndUnbind_reportTheBindings() throws Exception {
        String uid = guestLogin().get("userId");
        Calls bind = run(c -> sdk.sqSDKBindPlatform(game, UserType.LINE_TYPE, c));
        assertEquals(1, (int) bind.codes.get(0));
        assertEquals("LINE_TYPE", bind.last().get("userType"));
        assertEquals(uid, bind.last().get("userId"));
        // A Line bind reports is_tw_bind "0". The server's binding map for the uid gains "line",
        // and the cached Line flag becomes "1".
        assertEquals("0", bind.last().get("is_tw_bind"));
        assertTrue(server.getBindings(uid).containsKey("line"));
        assertEquals("1", UserInfoCache.getInstance().getLineBindFlag());

        Calls unbind = run(c -> sdk.sqSDKUnbindPlatform(game, UserType.LINE_TYPE, c));
        assertEquals(1, (int) unbind.codes.get(0));
        assertFalse(server.getBindings(uid).containsKey("line"));
        // Unbinding removes only the server entry and leaves the user logged in.
        assertTrue(GameInfoManager.getInstance().isLoggedIn());
    }

    @Test
    public void bind_twitterAnswersItsOwnFlag_andRefusedLineAndNaverBindsAreNotRetriedAsTwitter() throws Exception {
        guestLogin();
        Calls twitter = run(c -> sdk.sqSDKBindPlatform(game, UserType.TWITTER_TYPE, c));
        assertEquals("1", twitter.last().get("is_tw_bind"));
        assertEquals("0", twitter.last().get("is_fb_bind"));

        // "89" asks Twitter alone to sign in again
        server.failNext("line/sdk_bind", "89", "token expired");
        assertEquals(0, (int) run(c -> sdk.sqSDKBindPlatform(game, UserType.LINE_TYPE, c)).codes.get(0));
        server.failNext("naver/sdk_bind", "89", "token expired");
        assertEquals(0, (int) run(c -> sdk.sqSDKBindPlatform(game, UserType.NAVER_TYPE, c)).codes.get(0));
        assertEquals(1, server.getRequests("twitter/sdk_bind").size());
    }

    @Test
    public void bindAndSwitchCallbacks_hearThePagesBindAndSwitch() throws Exception {
        guestLogin();
        Calls bound = new Calls();
        Calls switched = new Calls();
        sdk.sqSDKSetAccountBindCallback(bound);
        sdk.sqSDKSetSwitchAccountCallback(switched);
        sdk.sqSDKPresentUserCenterView(game, new Calls());
        // Building SDKWebActivity from the started intent and fetching its "sdkCtrl" JavaScript
        // interface lets the test call the page bridge as the page's script would.
        SDKWebActivity page = Robolectric.buildActivity(SDKWebActivity.class, nextWebPage()).setup().get();
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(WebTestSupport.findWebView(page)).getJavascriptInterface("sdkCtrl");

        // callMethod takes a method name and a JSON argument. The bind callback registered above
        // receives the result, not the user center's Calls.
        bridge.callMethod("bindAccount", "{\"callback\":\"onBind\",\"type\":\"fb\"}");
        await(bound, 1);
        assertEquals(GameInfoManager.getInstance().getUid(), bound.last().get("userId"));

        bridge.callMethod("switchAccount", "{\"callback\":\"onSwitch\",\"type\":\"fb\"}");
        await(switched, 1);
        assertEquals(1, (int) switched.codes.get(0));
        assertEquals("FACEBOOK_TYPE", switched.last().get("userType"));
    }

    @Test
    public void adChannelData_reachesTheGame() throws Exception {
        Calls channel = run(c -> sdk.sqSDKSetAdChannelDataCallback(game, c));
        assertEquals(1, (int) channel.codes.get(0));
        assertEquals("Organic", channel.last().get("af_status"));
    }

    @Test
    public void reportRole_addsTheRole_andOpensTheGameHelperOnlyWithLoginAndRole() throws Exception {
        // The helper refuses in stages. Without login it shows the login toast. With login but no
        // role it shows the choose-role toast and starts nothing. Only after reportRole does it
        // start GameHelperActivity.
        sdk.sqSDKOpenGameHelper(game);
        assertEquals(ResourceUtils.getString(game, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        String uid = guestLogin().get("userId");
        sdk.sqSDKOpenGameHelper(game);
        assertEquals(ResourceUtils.getString(game, "g1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        reportRole();
        // The add-server request must reach the passport host. The server then stores the role
        // under the uid, and GameInfoManager keeps the role id.
        assertEquals("gpassport.example.test", server.lastRequest(StubGameServer.ADD_SERVER_PATH).getHost());
        assertEquals("Hero", server.getRoles(uid).get(0).get("roleName"));
        assertEquals("r100", GameInfoManager.getInstance().getRoleId());

        sdk.sqSDKOpenGameHelper(game);
        assertEquals(GameHelperActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userCenterFaqLocalFaqAndLink_openTheirPages() throws Exception {
        sdk.sqSDKPresentUserCenterView(game, new Calls());
        // Before login the user center shows the login toast and starts no activity.
        assertEquals(ResourceUtils.getString(game, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        guestLogin();
        Calls userCenter = new Calls();
        sdk.sqSDKPresentUserCenterView(game, userCenter);
        Intent account = nextWebPage();
        assertEquals(GlobalUrlConstants.getPassportUrl() + "platform/passport.html?" + session() + "#/home",
                account.getStringExtra("url"));
        // closing the page is the game's view result
        Robolectric.buildActivity(SDKWebActivity.class, account).setup().get().finish();
        assertEquals(1, (int) userCenter.codes.get(0));

        sdk.sqSDKPresentFAQView(game, new Calls());
        // The FAQ opens as an external ACTION_VIEW intent rather than an SDK page, with the
        // session query placed before the fragment.
        Intent faq = nextStarted();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://gsupport.example.test:8443/platform/support.html?" + session() + "#/mylist",
                faq.getDataString());

        sdk.sqSDKPresentLocalFAQView(game, new Calls());
        Intent local = nextWebPage();
        assertEquals("file:///android_asset/faq/faq_en.html", local.getStringExtra("url"));
        // Building the page from the intent checks that the asset URL is actually loaded into its
        // web view.
        SDKWebActivity page = Robolectric.buildActivity(SDKWebActivity.class, local).setup().get();
        assertEquals("file:///android_asset/faq/faq_en.html",
                shadowOf(WebTestSupport.findWebView(page)).getLastLoadedUrl());
        // no FAQ page is bundled for Korean: nothing opens
        sdk.sqSDKSetLocalLanguage(game, 7);
        sdk.sqSDKPresentLocalFAQView(game, new Calls());
        assertNull(nextStarted());
        sdk.sqSDKSetLocalLanguage(game, 1);

        // The input has surrounding spaces and no scheme. The expected URL shows it is trimmed,
        // given https, and has the session joined to the existing query with "&" before the
        // "#/top" fragment. settle lets the open finish first.
        sdk.sqSDKOpenLink(game, " www.example.org/news?id=7#/top ", new Calls());
        settle(300);
        assertEquals("https://www.example.org/news?id=7&" + session() + "#/top", nextWebPage().getStringExtra("url"));
    }

    @Test
    public void purchase_needsLogin_andUnpaidReachesTheGameAsFailure() throws Exception {
        Calls purchase = new Calls();
        sdk.sqSDKInAppPurchase(game, "r100", "Hero", "12", "s1", "gem_100", "cp-1", "note", 1, purchase);
        assertEquals(ResourceUtils.getString(game, "g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        guestLogin();
        // The first purchase call also counted as a click, so the clock is reset before the second
        // call.
        setField(ActivityUtils.class, null, "lastClickTime", 0L);
        sdk.sqSDKInAppPurchase(game, "r100", "Hero", "12", "s1", "gem_100", "cp-1", "note", 1, purchase);
        // The purchase runs inside SDKLoginActivity, which hosts the view class named in
        // IVIEW_CLASS_PATH; building that activity starts the flow.
        Intent intent = nextStarted();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(GlobalConstants.PURCHASE_VIEW_CLASS, intent.getStringExtra("IVIEW_CLASS_PATH"));
        Activity host = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        await(purchase, 1);

        // An unpaid purchase reaches the game as code 0 with "user cancelled", an alert dialog
        // showing and the host finishing.
        assertEquals(0, (int) purchase.codes.get(0));
        assertEquals("user cancelled", purchase.last().get("msg"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(host.isFinishing());
        StubGameServer.Request submit = server.lastRequest(StubGameServer.GOOGLE_PLAY_SUBMIT_PATH);
        assertEquals("gem_100", submit.param("productId"));
        // The submit request carries the product id, and no callback request follows because
        // nothing was paid.
        assertTrue(server.getRequests(StubGameServer.GOOGLE_PLAY_CALLBACK_PATH).isEmpty());
    }

    @Test
    public void share_claimsTheAward() throws Exception {
        // The share gets the path of an existing, empty file, which is deleted when the JVM exits.
        File image = File.createTempFile("share", ".png");
        image.deleteOnExit();
        new FileOutputStream(image).close();
        Calls share = run(c -> sdk.sqSDKShareToSocialAPP(game, SocialType.FACEBOOK_TYPE, "share-1",
                image.getAbsolutePath(), "s1", "r100", "Hero", c));
        assertEquals(1, (int) share.codes.get(0));
        assertEquals("share-1", share.last().get("SHARE_ID"));
        assertEquals("1", share.last().get("AWARDED"));
        assertEquals("share-1", server.lastRequest(StubGameServer.SHARE_AWARD_PATH).param("shareId"));
    }

    @Test
    public void trackEvent_isPosted_andTheReviewEventBringsUpTheReview() throws Exception {
        // The review config is fetched after login and the role report. The test waits for that
        // request and settles 500 ms so the config is applied before the event arrives.
        server.setReviewConfig("{\"REVIEW_STATE\":\"1\",\"REVIEW_EVENTS\":[{\"EVENT_KEY\":\"level\","
                + "\"EVENT_VALUE\":\"12\"}],\"REVIEW_URL\":\"https://www.example.org/review\"}");
        guestLogin();
        reportRole();
        awaitRequest(StubGameServer.REVIEW_CONFIG_PATH);
        settle(500);
        // The event must both be posted to the track path and, because it matches the config's
        // level 12 pair, raise the review TipDialog.
        sdk.sqSDKTrackGameEvent("level_up", "level", "12");
        idleUntil("level_up", () -> server.getRequests(StubGameServer.EVENT_TRACK_PATH).stream()
                .anyMatch(request -> "level_up".equals(request.param("event"))));
        idleUntil("review", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportGoogleEvent_isPostedAsAGameEventUnderItsName() throws Exception {
        // The Google event goes to the same track path, with its name used as both event and key
        // and "3" as value.
        sdk.sqSDKReportGoogleEvent(game, "tutorial_done", "3");
        idleUntil("tutorial_done", () -> server.getRequests(StubGameServer.EVENT_TRACK_PATH).stream()
                .anyMatch(request -> "tutorial_done".equals(request.param("event"))
                        && "tutorial_done".equals(request.param("key")) && "3".equals(request.param("value"))));
    }

    @Test
    public void pushClick_onNewIntent_opensThePage_andReportsTheClick() throws Exception {
        guestLogin();
        reportRole();
        // The login and role steps may have started activities, so clearing them makes nextWebPage
        // see only the push's page.
        shadowOf(game).clearNextStartedActivities();
        String link = "https://gpassport.example.test/event/page.html";
        Intent push = new Intent();
        push.putExtra("PUSH_ID", "p-web");
        push.putExtra("FUNCTION_TYPE", "event");
        push.putExtra("FUNCTION_OPEN", "webview");
        push.putExtra("FORWARD_LINK", link);
        // With these extras, onNewIntent must open the forward link in SDKWebActivity, where extra
        // parameters after the link are allowed. It must also report the open, which the server
        // counts once for "p-web".
        sdk.onNewIntent(game, push);
        String url = nextWebPage().getStringExtra("url");
        assertTrue(url, url.startsWith(link));
        awaitRequest(StubGameServer.OPEN_TIMES_PATH);
        settle(200);
        assertEquals(1, server.getOpenTimes("p-web"));
    }
}
