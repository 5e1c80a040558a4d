/*
 * Drives the SDK's login, register, saved-account, complete-info and privacy screens under
 * Robolectric. Each screen is started the way the game starts it and worked through its buttons,
 * and the test checks toasts, page visibilities, what reaches the game callback and which requests
 * StubGameServer recorded. setUp loads the SDK config, empties the user cache, selects account
 * mode and clears GlobalLoginManager's private loginManager by reflection, so every test builds
 * its login module anew. Saved accounts and server replies arrive asynchronously, so idleFor and
 * await pump the main looper between short real sleeps. tearDown stops the server.
 */
package com.lanrato.riversdk.global.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.view.TipDialog;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;
import com.lanrato.riversdk.global.model.PrefKeys;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.privacy.PrivacyCallback;
import com.lanrato.riversdk.global.utils.PrivacyManager;
import com.lanrato.riversdk.global.view.TransparentView;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The login screens as the game opens them (sqSDKPresentLoginView in account mode starts
 * SDKLoginActivity), driven through their buttons against the server stand-in; the saved-account
 * popup, the complete-info loop and the privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * A new server is started in every setUp and stopped in tearDown, so the accounts and requests
     * each test reads are only its own.
     */
    private StubGameServer server;
    private Application app;
    /**
     * A bare activity acting as the game: the SDK starts its screens from it, and shadowOf(game)
     * reports which activity was started and with what request code.
     */
    private Activity game;
    /**
     * Every data map the SDK hands to loginCallback, in arrival order; the code argument is
     * dropped, and tests wait until this list is non-empty.
     */
    private final List<Map<String, String>> loginResults = new ArrayList<>();
    private final SDKCallback loginCallback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            loginResults.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = ServerTestSupport.startServer();

        // The config is loaded before the managers are initialised so that they read it.
        ConfigManager.getInstance().loadConfig(app, "com.lanrato.riversdk.core.config.SDKConfig");
        GameInfoManager.getInstance().init(app);
        UserInfoCache.getInstance().init(app);
        // Clearing the cache makes the login page open with an empty account field, which the
        // first test asserts.
        UserInfoCache.getInstance().clear();

        // account mode, with a login module made afresh for it
        LoginConfigManager.getInstance().saveUserMode(app, "1");
        // GlobalLoginManager is a singleton holding its login module in the private field
        // loginManager; nulling it makes the next present-login call create a module for the
        // account mode just saved instead of reusing one from an earlier test.
        Field loginManager = GlobalLoginManager.class.getDeclaredField("loginManager");
        loginManager.setAccessible(true);
        loginManager.set(GlobalLoginManager.getInstance(), null);
        // Without this reset, getTextOfLatestToast could return a toast left over from an earlier
        // test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the game's "present login view" call does; returns the login screen it starts. */
    private SDKLoginActivity openLoginScreen() throws InterruptedException {
        // The call only records a start-for-result of SDKLoginActivity on the game; Robolectric
        // does not launch it.
        new GlobalSDKApi().sqSDKPresentLoginView(game, loginCallback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        // This 100 is the request code the complete-info test later passes back through
        // onActivityResult.
        assertEquals(100, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The screen is built from the captured intent and taken through its lifecycle by setup(),
        // since the recorded start never creates it.
        SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        idleFor(300); // the saved accounts load in the background
        return screen;
    }

    /**
     * Runs for a fixed wall-clock time, draining the main looper every 10 ms so callbacks posted
     * from background threads get run; unlike await it asserts nothing.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls the condition for up to 15 seconds, idling the main looper between 10 ms sleeps; it
     * returns as soon as the condition holds and otherwise fails with "timed out".
     */
    private static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.met());
    }

    /** The visible page of the screen (login or register). */
    private static View page(Activity screen, String tag) {
        // The login and register pages are switched by visibility, so a hidden page is still found
        // by its tag and its visibility can be asserted.
        View page = screen.findViewById(android.R.id.content).findViewWithTag(tag);
        assertNotNull(tag, page);
        return page;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String string(String name) {
        // Expected toast and button texts are looked up by resource name, so the assertions follow
        // the app's strings and not literals.
        return ResourceUtils.getString(app, name);
    }

    /** Clicks the view in the tree whose text is the given one. */
    private static boolean clickText(View view, String text) {
        // Depth-first search: a TextView whose text matches exactly is clicked and its
        // performClick result returned; a group tries its children in order and stops at the first
        // one that reports a click. Dialog buttons are reached by label this way.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void touch(Dialog dialog) {
        // A single ACTION_DOWN at (10, 10) with no matching UP; the complete-info test relies on
        // this alone closing the TransparentView.
        long now = SystemClock.uptimeMillis();
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
    }

    @Test
    public void accountLogin_emptyFieldsAreStopped_thenTheServerLogsInAndTheGameIsCalled() throws Exception {
        String uid = server.addAccount("alice", "pw1");
        // Marking the account as needing completion is what makes the screen return
        // REQUEST_TRANSPARENT_VIEW below.
        server.setNeedComplete(uid, true);
        SDKLoginActivity screen = openLoginScreen();
        View login = page(screen, "GlobalLoginView");
        assertEquals("", text(login, R.id.et_account));

        // no account: its toast, and nothing is sent
        type(login, R.id.et_password, "pw1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string("g1_sdk_enter_account_text"), ShadowToast.getTextOfLatestToast());
        // no password: its toast
        type(login, R.id.et_account, "alice");
        // A password of one space counts as no password: the same empty-password toast is
        // expected.
        type(login, R.id.et_password, " ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string("g1_sdk_enter_pwd_text"), ShadowToast.getTextOfLatestToast());
        // The 200 ms pause gives any request sent by mistake time to reach the server before the
        // zero count is asserted.
        idleFor(200);
        assertEquals(0, server.getRequests("login/sdk_login").size());
        assertTrue(loginResults.isEmpty());

        type(login, R.id.et_password, "pw1");
        login.findViewById(R.id.btn_login).performClick();
        // Only a valid account and password get through; the game callback then carries the
        // server's uid and NORMAL_TYPE.
        await(() -> !loginResults.isEmpty());
        assertEquals("alice", server.lastRequest("login/sdk_login").param("loginName"));
        assertEquals(uid, loginResults.get(0).get("userId"));
        assertEquals("NORMAL_TYPE", loginResults.get(0).get("userType"));
        // the account must be completed: the screen hands 222 back to the game
        assertEquals(GlobalBaseLoginManager.REQUEST_TRANSPARENT_VIEW, shadowOf(screen).getResultCode());

        // the next screen fills in the account just used
        View again = page(openLoginScreen(), "GlobalLoginView");
        assertEquals("alice", text(again, R.id.et_account));
        assertEquals("pw1", text(again, R.id.et_password));
    }

    @Test
    public void register_isStoppedOnUnmatchedPasswordsOrWithoutAgreement_thenCreatesTheAccount() throws Exception {
        SDKLoginActivity screen = openLoginScreen();
        // The register button on the login page swaps the pages: register becomes VISIBLE and
        // login GONE.
        page(screen, "GlobalLoginView").findViewById(R.id.btn_register).performClick();
        View register = page(screen, "GlobalRegisterView");
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, page(screen, "GlobalLoginView").getVisibility());

        type(register, R.id.et_account, "bob");
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirm_password, "secret2");
        // Passwords "secret1" and "secret2" differ, so the mismatch toast comes before any other
        // check.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(string("g1_sdk_password_not_match"), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_confirm_password, "secret1");
        register.findViewById(R.id.iv_agree).performClick(); // untick the agreement
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(string("g1_sdk_register_agreement_text"), ShadowToast.getTextOfLatestToast());
        idleFor(200);
        // Neither rejected attempt may reach the server's register path.
        assertEquals(0, server.getRequests(StubGameServer.REGISTER_PATH).size());

        // Ticking the agreement again lets the third attempt through.
        register.findViewById(R.id.iv_agree).performClick();
        register.findViewById(R.id.btn_register).performClick();
        await(() -> !loginResults.isEmpty());
        assertEquals(server.getUidByName("bob"), loginResults.get(0).get("userId"));
        assertEquals("secret1", server.lastRequest(StubGameServer.REGISTER_PATH).param("loginPwd"));
        // No completion was requested for bob, so the screen sets no result and keeps the activity
        // default RESULT_CANCELED, unlike the login test.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void hiddenBrand_consentTextsShowNoPlaceholder() throws Exception {
        // The flag is put straight into the shared config object; the finally block sets it back
        // to "false" whatever the assertions do.
        ConfigManager.getInstance().getConfig().putStringData("RiverSDK.HideSDKLogo", "true");
        try {
            Dialog dialog = new GlobalPrivacyDialog(game, null);
            // With the brand hidden, the consent texts must still have their format arguments
            // filled, so any "%" left in the tips or the agreement text fails the test.
            assertFalse(((TextView) dialog.findViewById(R.id.tv_agreements_tips)).getText().toString().contains("%"));
            SDKLoginActivity screen = openLoginScreen();
            page(screen, "GlobalLoginView").findViewById(R.id.btn_register).performClick();
            assertFalse(text(page(screen, "GlobalRegisterView"), R.id.tv_agreement).contains("%"));
        } finally {
            ConfigManager.getInstance().getConfig().putStringData("RiverSDK.HideSDKLogo", "false");
        }
    }

    @Test
    public void welcomeOverAnotherActivity_showsItsContentAgainWhenItEnds() throws Exception {
        // The welcome dialog is shown over the game's own activity, whose content view it hides
        // and must show again when it ends.
        UserInfoCache.getInstance().setLastChannel("alice");
        new LoginPresenter(null).showWelcomeDialog(game);
        View content = game.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        long end = System.currentTimeMillis() + 15000;
        while (content.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            // idleFor(Duration) advances the looper clock, so a delayed dismissal gets run, which
            // a plain idle() would not do; real time is capped at 15 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ending the welcome dialog must leave the game activity running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void verifyEditText_madeInCode_readsItsField() {
        // A VerifyEditText built in code rather than from a layout must still read its inner
        // field, giving "" when nothing has been typed.
        assertEquals("", new VerifyEditText(game).getText());
    }

    @Test
    public void backKey_goesBackAPage_thenClosesTheScreen() throws Exception {
        SDKLoginActivity screen = openLoginScreen();
        page(screen, "GlobalLoginView").findViewById(R.id.btn_register).performClick();
        // The first back press only returns from register to login; the second finishes the
        // screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, page(screen, "GlobalLoginView").getVisibility());
        assertEquals(View.GONE, page(screen, "GlobalRegisterView").getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccounts_fillTheFields_andAreDeleted() throws Exception {
        // two earlier account logins, carol last
        LoginConfigManager.getInstance().saveAccount(app, "dave", "pw-d", UserType.NORMAL_TYPE);
        LoginConfigManager.getInstance().saveAccount(app, "carol", "pw-c", UserType.NORMAL_TYPE);
        SDKLoginActivity screen = openLoginScreen();
        View login = page(screen, "GlobalLoginView");
        // The account saved last, carol, is the one filled in, password included, and the
        // more-accounts arrow is shown because saved accounts exist.
        assertEquals("carol", text(login, R.id.et_account));
        assertEquals("pw-c", text(login, R.id.et_password));
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_more_account).getVisibility());

        login.findViewById(R.id.iv_more_account).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lvAccountList);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is dave, the account saved first, so the list puts the newest account first.
        View daveRow = list.getAdapter().getView(1, null, list);
        assertEquals("dave", ((TextView) daveRow.findViewById(R.id.tv_account)).getText().toString());

        // choosing a row fills it in
        list.performItemClick(daveRow, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("dave", text(login, R.id.et_account));
        assertEquals("pw-d", text(login, R.id.et_password));

        // deleting the account on screen puts the remaining one there
        login.findViewById(R.id.iv_more_account).performClick();
        // list still points at the ListView from the first opening; the counts asserted below come
        // from its adapter, so reopening must show the same popup list again. Row 1 is dave, the
        // account on screen, so carol takes its place in the fields.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete_account).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("carol", text(login, R.id.et_account));
        assertEquals("pw-c", text(login, R.id.et_password));

        // deleting the last one empties the fields and closes the popup
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_account).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(popup.isShowing());
        assertEquals("", text(login, R.id.et_account));
        assertEquals(View.GONE, login.findViewById(R.id.iv_more_account).getVisibility());

        // nothing is offered on the next screen
        View next = page(openLoginScreen(), "GlobalLoginView");
        assertEquals("", text(next, R.id.et_account));
        assertEquals(View.GONE, next.findViewById(R.id.iv_more_account).getVisibility());
    }

    @Test
    public void deletingTheLastUsedAccount_leavesItNotFilledInNextTime() throws Exception {
        LoginConfigManager.getInstance().saveAccount(app, "dave", "pw-d", UserType.NORMAL_TYPE);
        LoginConfigManager.getInstance().saveAccount(app, "carol", "pw-c", UserType.NORMAL_TYPE);
        View login = page(openLoginScreen(), "GlobalLoginView");
        login.findViewById(R.id.iv_more_account).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvAccountList);
        // Row 0 is carol, the last-used account; dave is still saved, yet the next screen must not
        // fill anything in.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_account).performClick();

        View next = page(openLoginScreen(), "GlobalLoginView");
        assertEquals("", text(next, R.id.et_account));
        assertEquals("", text(next, R.id.et_password));
    }

    @Test
    public void completeInfoLoop_tipAndTransparentViewAlternate_untilTheInfoIsWritten() throws Exception {
        // the game forwards the login screen's result (222) to the SDK
        new GlobalSDKApi().onActivityResult(game, 100, GlobalBaseLoginManager.REQUEST_TRANSPARENT_VIEW, null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(tip.isShowing());

        // closing the tip leaves a transparent view; touching it brings the tip back
        assertTrue(clickText(tip.getWindow().getDecorView(), string("sdk_close")));
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover instanceof TransparentView);
        assertTrue(cover.isShowing());
        // A single touch on the cover dismisses it and brings the tip back, so the two alternate
        // until the user chooses to write.
        touch(cover);
        assertFalse(cover.isShowing());
        Dialog tipAgain = ShadowDialog.getLatestDialog();
        assertTrue(tipAgain instanceof TipDialog);
        assertTrue(tipAgain.isShowing());

        // "write" opens the write-user-info page for a result
        assertTrue(clickText(tipAgain.getWindow().getDecorView(), string("sdk_write")));
        assertFalse(tipAgain.isShowing());
        // The write-user-info page is started for result on the game with REQUEST_WRITE_USER_INFO,
        // the code the game forwards back below.
        assertEquals(GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO,
                shadowOf(game).getNextStartedActivityForResult().requestCode);

        // the page closed unfinished: the transparent view again; finished: nothing more
        new GlobalSDKApi().onActivityResult(game, GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO, Activity.RESULT_CANCELED, null);
        Dialog coverAgain = ShadowDialog.getLatestDialog();
        assertTrue(coverAgain instanceof TransparentView);
        coverAgain.dismiss();
        new GlobalSDKApi().onActivityResult(game, GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO,
                GlobalBaseLoginManager.RESULT_SUCCESS_CODE, null);
        // After RESULT_SUCCESS_CODE no new dialog appears: the latest is still the cover dismissed
        // above, compared by identity.
        assertTrue(ShadowDialog.getLatestDialog() == coverAgain);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void privacyDialog_showsAllLinesOfTheTips() {
        // Native graphics and a fixed screen size give a real text layout; the laid-out height of
        // the tips must fit inside the view's height, so no line is cut off.
        Dialog dialog = new GlobalPrivacyDialog(game, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tips = dialog.findViewById(R.id.tv_agreements_tips);
        assertTrue(tips.getLayout().getHeight() <= tips.getHeight());
    }

    /** Records which PrivacyCallback answer came. */
    private static class Consent implements PrivacyCallback {
        /**
         * Answers in call order, so "[refuse]" means exactly one refusal and nothing else.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onAcceptPrivacy() {
            answers.add("accept");
        }

        @Override
        public void onRefusePrivacy() {
            answers.add("refuse");
        }
    }

    @Test
    public void privacyDialog_acceptAndRefuseReachTheCallback() throws Exception {
        // shown before: the short dialog; closing it offers the refusal, which is confirmed
        app.getSharedPreferences(BasePrefKeys.PREFS_NAME, 0).edit().putBoolean(PrefKeys.SHOW_PRIVACY_RULE_KEY, true).apply();
        PrivacyManager.getInstance().init(app);
        Consent refused = new Consent();
        PrivacyManager.getInstance().showPrivacyDialog(game, refused);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GlobalPrivacyDialog);
        // Closing the short dialog does not refuse at once: it opens RefusePrivacyDialog, and only
        // its confirm reaches the callback.
        dialog.findViewById(R.id.iv_close_btn).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse instanceof RefusePrivacyDialog);
        refuse.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[refuse]", refused.answers.toString());

        // asked again: accept, which is remembered
        Consent accepted = new Consent();
        PrivacyManager.getInstance().showPrivacyDialog(game, accepted);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof GlobalPrivacyDialog);
        // Accepting closes the dialog and answers the callback.
        again.findViewById(R.id.btn_accept).performClick();
        assertFalse(again.isShowing());
        assertEquals("[accept]", accepted.answers.toString());
        Consent later = new Consent();
        // No dialog is touched here, yet the callback already holds "accept": a remembered
        // acceptance is answered straight away.
        PrivacyManager.getInstance().showPrivacyDialog(game, later);
        assertEquals("[accept]", later.answers.toString());
    }
}
