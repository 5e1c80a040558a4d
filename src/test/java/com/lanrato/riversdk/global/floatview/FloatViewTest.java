/*
 * Robolectric tests of the float ball and the game helper activity. Menu data and switches are set
 * on the StubGameServer, then reportServer shows the ball and requests the menu. FloatViewManager
 * is a singleton whose hidden flag, show switch and views outlive a test, so setUp and tearDown
 * destroy it and reset the flags. Waits work by counting FloatMenuPresenter log lines or polling
 * the server's recorded requests while the main looper is idled, and the ball is found by looking
 * for a GlobalFloatView inside the activity's float container. Touches are fed straight to the
 * view's onTouchEvent, and started activities are read back from the Robolectric activity shadow.
 */
package com.lanrato.riversdk.global.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.factory.ClassFactory;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.api.StatisticsReporter;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.floatview.presenter.FloatMenuPresenter;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The float ball and the game helper, driven through FloatViewManager and GameHelperActivity
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private StubGameServer server;
    private Application app;
    private Activity activity;
    /**
     * The account id of the session saved in setUp.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer();
        ApiConstants.EVENTS_API_URL = GlobalUrlConstants.getEventsApiUrl();
        LogHelper.setDebugable(true);

        uid = server.addAccount("bob", "pw");
        ServerTestSupport.saveSession(app, uid, "token-1");

        // The singleton may still hold a ball, the hidden flag or an off switch from an earlier
        // test, so it is destroyed and both flags are reset before the activity exists.
        FloatViewManager manager = FloatViewManager.getInstance();
        manager.destroy();
        manager.setFloatHidden(false);
        manager.setShowFloatViewEnabled(true);
        // setup() takes the activity through create, start and resume. The idle then flushes
        // whatever those steps posted.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        FloatViewManager.getInstance().destroy();
        server.stop();
    }

    /** Runs show(activity) and requestFunctionInfo as the game's server report does, until the menu reply is handled. */
    private void reportServer() throws InterruptedException {
        // The ball does not appear from show alone; the menu reply decides it, so show is always
        // followed by a menu request here.
        FloatViewManager.getInstance().show(activity);
        requestMenu();
    }

    /** Runs requestFunctionInfo alone, until the menu reply is handled. */
    private void requestMenu() throws InterruptedException {
        // Earlier replies stay in the log, so only a count higher than the one before this request
        // ends the wait. Calling reportServer four times in one test sees the count go 0, 1, 2, 3.
        int before = menuReplies();
        FloatViewManager.getInstance().requestFunctionInfo(activity);
        long end = System.currentTimeMillis() + 15000;
        while (menuReplies() == before) {
            // Fails with "no function list" once 15 seconds pass without a new reply.
            assertTrue("no function list", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the reply is logged, so that the view work the reply posts is done
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the successful menu replies FloatMenuPresenter has logged so far.
     */
    private static int menuReplies() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FloatMenuPresenter.TAG)) {
            if (item.msg.contains("getFunctionList onSuccess")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Polls for 15 seconds for any request on the path whose parameter equals the value. Using
     * value.equals keeps a missing parameter from matching. The failure message lists every
     * recorded request.
     */
    private void idleUntilRequest(String path, String param, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StubGameServer.Request request : server.getRequests(path)) {
                if (value.equals(request.param(param))) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + path + " with " + param + "=" + value + ": " + server.getRequests());
    }

    /** The float ball on an activity, or null. */
    private static GlobalFloatView findFloatView(Activity activity) {
        // The ball lives in a container found by the resource name "g1_floatview_contentview_id"
        // in the decor view. No container means no ball was ever added.
        ViewGroup container = activity.getWindow().getDecorView()
                .findViewById(ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id"));
        if (container == null) {
            return null;
        }
        // Returns the first GlobalFloatView child and ignores any other children.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof GlobalFloatView) {
                return (GlobalFloatView) container.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean isBallShown(Activity activity) {
        GlobalFloatView view = findFloatView(activity);
        // A ball that exists but is not VISIBLE counts as not shown. Where the test needs the view
        // to be absent, it uses findFloatView instead.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0. Calling onTouchEvent
        // directly skips normal dispatch, and recycle hands the event back to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void ball_showsOnlyForALoggedInUserWithAnEnabledNonEmptyMenu() throws Exception {
        // The default server menu and a saved session are enough for the ball to show.
        reportServer();
        assertTrue("ball not shown", isBallShown(activity));
        FloatViewManager.getInstance().destroy();

        // sdk_state "0"
        server.setFloatView("0", "", "", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reportServer();
        assertFalse(isBallShown(activity));
        FloatViewManager.getInstance().destroy();

        // an empty menu
        server.setFloatView("1", "", "", "");
        // The server side is enabled again but the menu has no entries, which must also keep the
        // ball away.
        server.clearMenuFunctions();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reportServer();
        assertFalse(isBallShown(activity));
        FloatViewManager.getInstance().destroy();

        // the switch off
        server.addMenuFunction("2", "notice", "Notice", "browser", "https://example.test/n", "", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewManager.getInstance().show(activity);
        // The switch goes off after show but before the menu reply, so the reply itself must
        // respect it.
        FloatViewManager.getInstance().setShowFloatViewEnabled(false);
        reportServer();
        assertFalse(isBallShown(activity));
        FloatViewManager.getInstance().destroy();
        // The switch is restored so the next case is judged by the login state alone.
        FloatViewManager.getInstance().setShowFloatViewEnabled(true);

        // nobody logged in
        GameInfoManager.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reportServer();
        // With nobody logged in, no ball view is added at all, not merely hidden.
        assertNull(findFloatView(activity));
    }

    @Test
    public void menuReply_toAManagerDestroyedMeanwhile_showsTheBallWithIt() throws Exception {
        // setUp destroyed the manager, as a switch or the game's onDestroy does while a request is out
        requestMenu();
        // setUp's destroy acts as the teardown during a pending request. The reply that arrives
        // afterwards still shows the ball.
        assertTrue("ball not shown", isBallShown(activity));
    }

    @Test
    public void ball_dragIntoTheHideZoneHidesIt_andATapOpensTheGameHelper() throws Exception {
        reportServer();
        GlobalFloatView ball = findFloatView(activity);
        assertNotNull(ball);

        // a tap where it sits (left edge, top) opens the helper
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        // getNextStartedActivity consumes the intent, so the check after the drag sees only
        // intents started since.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GameHelperActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(isBallShown(activity));

        // dragged down the edge, the finger resting on the ball before it lifts: no tap
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, 5, 300);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // dragged to the top centre and released there, it hides
        int width = activity.findViewById(android.R.id.content).getWidth();
        // The hide zone sits at the top centre. For example, a 320-pixel content width and a
        // 24-pixel status bar give a release at (165, 39).
        float x = width / 2f + 5;
        float y = DeviceUtils.getStatusBarHeight(activity) + 15;
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        assertFalse(isBallShown(activity));
        // Hiding both sets the manager's flag and reports a hide_window click.
        assertTrue(FloatViewManager.getInstance().isFloatHidden());
        idleUntilRequest(StatisticsReporter.CLICK_PATH, "functionType", "hide_window");

        // a hidden ball stays hidden on the next show
        FloatViewManager.getInstance().show(activity);
        assertFalse(isBallShown(activity));
    }

    @Test
    public void ball_hidesWhenTheGamePauses_resumeShowsItWithTheRedPointAsRead_andDestroyTakesItDown() throws Exception {
        // The SDK api is made by class name through ClassFactory. Its pause, resume and destroy
        // calls are what drive the ball here.
        GlobalSDKApi sdk = (GlobalSDKApi) ClassFactory.createByName("com.lanrato.riversdk.global.GlobalSDKApi");
        reportServer();
        // The red point is the second child of the ball's first child, so this lookup depends on
        // GlobalFloatView's layout order.
        View redPoint = ((ViewGroup) findFloatView(activity).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        // Hiding on pause may be posted, hence the idle before the check.
        sdk.onPause(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isBallShown(activity));

        // the player read the red item in the game helper
        FloatViewManager.getInstance().getFunctionInfo().getFunction_lists().get(0).setHAS_RED_POINT("0");
        sdk.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isBallShown(activity));
        assertEquals(View.GONE, redPoint.getVisibility());

        // Destroy takes the ball down with no idle needed.
        sdk.onDestroy(activity);
        assertFalse(isBallShown(activity));
    }

    @Test
    public void gameHelper_listsTheMenuWithoutBindAward_andAClickClearsAndReportsTheRedPoint() throws Exception {
        // The last argument marks a red point, set on entries 11 and 12. Entry 12 is the
        // bind_award one.
        server.clearMenuFunctions();
        server.addMenuFunction("11", "user_center", "User center", "webview", "/platform/passport.html#/home", "", true);
        server.addMenuFunction("12", "bind_award", "Bind award", "webview", "https://example.test/award", "", true);
        server.addMenuFunction("13", "notice", "Notice", "browser", "https://example.test/notice", "", false);
        reportServer();
        assertTrue(isBallShown(activity));

        GameHelperActivity helper = Robolectric.buildActivity(GameHelperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = helper.findViewById(ResourceUtils.getResourceId(helper, "rv_funtions"));
        // Three entries are served but the helper lists two, leaving out bind_award.
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the helper itself is reported as an open_window click.
        idleUntilRequest(StatisticsReporter.CLICK_PATH, "functionType", "open_window");

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        TextView name = first.findViewById(ResourceUtils.getResourceId(helper, "tv_funciton_name"));
        View redPoint = first.findViewById(ResourceUtils.getResourceId(helper, "iv_red_point"));
        assertEquals("User center", name.getText().toString());
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(ResourceUtils.getResourceId(helper, "tv_funciton_name"));
        assertEquals("Notice", second.getText().toString());

        // the red-point entry opens in the in-app page; its red point is cleared, saved and reported
        first.performClick();
        Intent page = shadowOf(helper).getNextStartedActivity();
        assertEquals(SDKWebActivity.class.getName(), page.getComponent().getClassName());
        idleUntilRequest(StatisticsReporter.UNREAD_PATH, "configId", "11");
        idleUntilRequest(StatisticsReporter.CLICK_PATH, "functionType", "user_center");
        MenuFunctionInfo saved = LoginConfigManager.getInstance().getLocalFunctionInfo(app).getFunction_lists().get(0);
        assertEquals("0", saved.getHAS_RED_POINT());
        shadowOf(Looper.getMainLooper()).idle();
        // The row keeps showing the old state until the adapter is refreshed and the looper is
        // idled again.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(ResourceUtils.getResourceId(helper, "iv_red_point")).getVisibility());

        // the browser entry opens outside the app
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent browser = shadowOf(helper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://example.test/notice"));
        // Still exactly one unread report: the browser entry has no red point, so clicking it
        // sends none.
        assertEquals(1, server.getRequests(StatisticsReporter.UNREAD_PATH).size());
    }

    @Test
    public void gameHelper_openedAndClosedTwice_leavesTheGameItsOwnSwitchCallback() {
        // The switch-account callback the game registers. Its identity is checked at the end.
        SDKCallback game = (code, data) -> { };
        ((GlobalSDKApi) ClassFactory.createByName("com.lanrato.riversdk.global.GlobalSDKApi")).sqSDKSetSwitchAccountCallback(game);
        // Two full open and close rounds of the helper. After both, the SWITCH callback must be
        // the very object the game set, compared by identity.
        Robolectric.buildActivity(GameHelperActivity.class).setup().destroy();
        Robolectric.buildActivity(GameHelperActivity.class).setup().destroy();
        assertSame(game, SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH));
    }
}
