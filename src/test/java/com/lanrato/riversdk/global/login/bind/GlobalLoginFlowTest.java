/*
 * Robolectric tests of login, auto-login, migrate code, bind and unbind through GlobalLoginManager
 * and GlobalBindManager, with each platform's sign-in class and a StubGameServer whose failNext
 * makes the next call on a path refuse with a chosen code. setUp loads the SDK config, inits and
 * clears the user state, signs out of every platform, and clears the cached login module. The next
 * call then rebuilds that module for the user mode saved at that moment, which is why a test that
 * calls saveUserMode also calls resetLoginModule. Each call's outcome is captured in a Result and
 * waited for with await, which idles the main looper until the first answer comes in.
 */
package com.lanrato.riversdk.global.login.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;
import com.google.signin.GoogleSignIn;
import com.linecorp.login.LineLogin;
import com.naver.login.NaverLogin;
import com.twitter.login.TwitterLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Login, logout, switch and bind through GlobalLoginManager and GlobalBindManager, with the platform
 * sign-in stand-ins and the game's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalLoginFlowTest {

    private StubGameServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = ServerTestSupport.startServer();
        LogHelper.setDebugable(true);

        // The config is loaded before the managers are initialised.
        ConfigManager.getInstance().loadConfig(app, "com.lanrato.riversdk.core.config.SDKConfig");

        GameInfoManager.getInstance().init(app);
        UserInfoCache.getInstance().init(app);
        // Clearing the cache keeps a user signed in by an earlier test out of this one.
        UserInfoCache.getInstance().clear();

        // each test starts signed out of every platform and with a fresh login module
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.signOut(null);
        TwitterLogin.logOut();
        LineLogin.logout(null);
        NaverLogin.logout();
        // Done after the platform sign-outs, so the rebuilt module starts with no platform
        // session.
        resetLoginModule();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next call makes the login module again, for the user mode saved then. */
    private static void resetLoginModule() throws Exception {
        // The private cached module on the singleton is set to null through reflection.
        Field loginManager = GlobalLoginManager.class.getDeclaredField("loginManager");
        loginManager.setAccessible(true);
        loginManager.set(GlobalLoginManager.getInstance(), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records the first answer a callback gets. */
    private static class Result implements Callback<Map<String, String>> {
        /**
         * Fields stay package-visible so the tests can read them directly. kind stays null until
         * the first answer.
         */
        String kind;
        int code;
        String msg;
        Map<String, String> data;

        @Override
        public void onSuccess(int code, Map<String, String> data) {
            record("success", code, null, data);
        }

        @Override
        public void onFailure(int code, String msg) {
            record("failure", code, msg, null);
        }

        @Override
        public void onError(int code, String msg) {
            record("error", code, msg, null);
        }

        private void record(String kind, int code, String msg, Map<String, String> data) {
            // Only the first answer is kept. A flow that calls back more than once is judged by
            // its first call.
            if (this.kind == null) {
                this.kind = kind;
                this.code = code;
                this.msg = msg;
                this.data = data;
            }
        }

        /**
         * Used as the assertion message, so a failing check shows the whole answer.
         */
        String describe() {
            return kind + " " + code + " " + msg + " " + data;
        }
    }

    private static Result await(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Stops on the first answer or after 15 seconds. In the second case the assertion below
        // fails with "no answer".
        while (result.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.kind);
        return result;
    }

    private Result login(UserType userType) throws InterruptedException {
        Result result = new Result();
        // Platform logins need no credentials bundle here, so null is passed.
        GlobalLoginManager.getInstance().doLoginAction(activity, userType, null, result);
        return await(result);
    }

    private static void assertSuccess(Result result) {
        assertEquals(result.describe(), "success", result.kind);
    }

    @Test
    public void accountMode_savedCredentialsLogIn_emptyOnesShowTheLoginScreen() throws Exception {
        // User mode "1" is the account mode this test works in. setUp cleared the module, so the
        // next call builds it for this mode.
        LoginConfigManager.getInstance().saveUserMode(app, "1");
        server.addAccount("alice", "pw1");

        // nothing saved yet: the login screen opens
        Result none = new Result();
        // With nothing saved, autoLogin opens SDKLoginActivity showing GlobalLoginContentView and
        // sends no sdk_login request. This callback is never awaited.
        GlobalLoginManager.getInstance().autoLogin(activity, none);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen);
        assertEquals("com.lanrato.riversdk.core.login.activity.SDKLoginActivity", screen.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.global.login.view.GlobalLoginContentView",
                screen.getStringExtra("IVIEW_CLASS_PATH"));
        assertEquals(0, server.getRequests("login/sdk_login").size());

        DataBundle credentials = new DataBundle();
        credentials.putStringData("LOGIN_USERNAME", "alice");
        credentials.putStringData("LOGIN_PWD", "pw1");
        Result typed = new Result();
        // The typed name and password log in as NORMAL_TYPE and are what the later autoLogin
        // reuses.
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NORMAL_TYPE, credentials, typed);
        assertSuccess(await(typed));
        assertEquals("NORMAL_TYPE", typed.data.get("USER_TYPE"));

        // the saved name and password log in again
        Result auto = new Result();
        GlobalLoginManager.getInstance().autoLogin(activity, auto);
        assertSuccess(await(auto));
        assertEquals(typed.data.get("UID"), auto.data.get("UID"));
        assertEquals("alice", server.lastRequest("login/sdk_login").param("loginName"));
        // Two requests in total: the typed login and the automatic one.
        assertEquals(2, server.getRequests("login/sdk_login").size());
    }

    @Test
    public void migrateCode_movesThisDeviceToTheCodesAccount() throws Exception {
        // A Google login creates the account the migrate code will point to.
        Result google = login(UserType.GOOGLE_TYPE);
        assertSuccess(google);
        // Switches this device to a guest session; its answer is not checked.
        login(UserType.ANYNOMOUS_TYPE);

        // the code and password as the page hands them over
        DataBundle code = new DataBundle();
        // The code is made on the server for the Google account with password "mpw", and both are
        // passed under the keys the login manager reads.
        code.putStringData(GlobalBaseLoginManager.MIGRATE_CODE_KEY, server.createMigrateCode(google.data.get("UID"), "mpw"));
        code.putStringData(GlobalBaseLoginManager.MIGRATE_CODE_PWD_KEY, "mpw");
        Result migrated = new Result();
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.MIGRATE_CODE, code, migrated);
        assertSuccess(await(migrated));
        assertEquals(google.data.get("UID"), migrated.data.get("UID"));
    }

    @Test
    public void serverErrorCodes_fallBackOrRetry() throws Exception {
        // ERROR_CODE "1": anonymous login instead
        server.failNext("line/sdk_login", "1", "no account");
        Result fallback = login(UserType.LINE_TYPE);
        assertSuccess(fallback);
        assertEquals("ANYNOMOUS_TYPE", fallback.data.get("USER_TYPE"));
        assertEquals(1, server.getRequests("direct_login").size());

        // Facebook "190": sign out of Facebook and log in again
        server.failNext("facebook/sdk_login", "190", "token expired");
        Result facebook = login(UserType.FACEBOOK_TYPE);
        assertSuccess(facebook);
        assertEquals("FACEBOOK_TYPE", facebook.data.get("USER_TYPE"));
        assertEquals(2, server.getRequests("facebook/sdk_login").size());

        // Twitter "89": sign out of Twitter and log in again
        server.failNext("twitter/sdk_login", "89", "invalid token");
        Result twitter = login(UserType.TWITTER_TYPE);
        assertSuccess(twitter);
        assertEquals("TWITTER_TYPE", twitter.data.get("USER_TYPE"));
        assertEquals(2, server.getRequests("twitter/sdk_login").size());
    }

    @Test
    public void refusedLogin_reachesOnFailureWithTheServersMsg() throws Exception {
        // Code "7" has no special handling, so the server's message reaches onFailure unchanged.
        server.failNext("google/sdk_login", "7", "account locked");
        Result google = login(UserType.GOOGLE_TYPE);
        assertEquals("failure", google.kind);
        assertEquals("account locked", google.msg);

        // Switching to account mode needs the module rebuilt, hence resetLoginModule after saving
        // the mode.
        LoginConfigManager.getInstance().saveUserMode(app, "1");
        resetLoginModule();
        server.addAccount("carol", "right");
        DataBundle credentials = new DataBundle();
        credentials.putStringData("LOGIN_USERNAME", "carol");
        credentials.putStringData("LOGIN_PWD", "wrong");
        Result account = new Result();
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NORMAL_TYPE, credentials, account);
        await(account);
        assertEquals(account.describe(), "failure", account.kind);
        assertEquals("wrong account or password", account.msg);
        // A refused password leaves nobody logged in.
        assertFalse(GameInfoManager.getInstance().isLoggedIn());
    }

    @Test
    public void bindAndUnbind_updateTheBindings() throws Exception {
        // Binding is done on a guest session.
        Result guest = login(UserType.ANYNOMOUS_TYPE);
        assertSuccess(guest);

        // Twitter "89" on bind: sign out of Twitter and bind again
        server.failNext("twitter/sdk_bind", "89", "invalid token");
        Result twitter = new Result();
        GlobalBindManager.getInstance().bind(activity, UserType.TWITTER_TYPE, twitter);
        assertSuccess(await(twitter));
        assertEquals("1", twitter.data.get("IS_BIND_TW"));
        assertEquals(2, server.getRequests("twitter/sdk_bind").size());

        // unbinding the platform the session logged in with moves it to anonymous
        Result google = login(UserType.GOOGLE_TYPE);
        assertSuccess(google);
        Result unbindGoogle = new Result();
        // Unbinding the login platform answers ISLOGOUT "1" and moves the session to anonymous.
        GlobalBindManager.getInstance().unbind(activity, UserType.GOOGLE_TYPE, unbindGoogle);
        assertSuccess(await(unbindGoogle));
        assertEquals("1", unbindGoogle.data.get("ISLOGOUT"));
        assertEquals(UserType.ANYNOMOUS_TYPE, GameInfoManager.getInstance().getUserType());
    }
}
