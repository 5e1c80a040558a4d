/*
 * Checks the URLs and results WebViewLauncher produces, reading each launch back as the next
 * started SDKWebActivity intent, with the session written by WebTestSupport. The last test drives
 * the write-user-info page through the "sdkCtrl" bridge and feeds its result back to
 * GlobalBaseLoginManager.
 */
package com.lanrato.riversdk.global.webview.launcher;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.webview.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewLauncherTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logged in by default; a test that needs no session calls setUp again with false.
        WebTestSupport.setUp(activity, true);
    }

    /**
     * Fails unless the next started activity is SDKWebActivity, and returns its intent for the URL
     * checks.
     */
    private Intent nextWebPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SDKWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pageWithoutLoginCarriesNoSession() {
        // Overwrites the session from setUp, so the account page URL must carry no uid or token.
        WebTestSupport.setUp(activity, false);

        WebViewLauncher.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);

        assertEquals("https://gpassport.example.test/platform/passport.html#/home", nextWebPage().getStringExtra("url"));
    }

    @Test
    public void contactServiceOpensFaqInApp() {
        // The FAQ page is expected to carry the saved uid and token as query parameters, followed
        // by its "#/mylist" route.
        WebViewLauncher.start(activity, WebViewLauncher.createIntent(activity, WebViewUtil.WebType.FAQ, null));

        assertEquals("https://gsupport.example.test/platform/support.html?uid=" + WebTestSupport.UID + "&token="
                + WebTestSupport.TOKEN + "#/mylist", nextWebPage().getStringExtra("url"));
    }

    @Test
    public void writeUserInfoResult100EndsCompletionLoop() throws Exception {
        // Started for a result, so the request code must come back on the captured intent.
        WebViewLauncher.startForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null,
                GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO, started.requestCode);
        assertTrue(started.intent.getStringExtra("url").contains("#/registProfile"));

        // The page is built from the captured intent, so it loads the same URL the launcher
        // produced.
        SDKWebActivity page = Robolectric.buildActivity(SDKWebActivity.class, started.intent).setup().get();
        SDKWebView webView = WebTestSupport.findWebView(page);
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");
        // The page's success call must end the page with RESULT_SUCCESS_CODE.
        bridge.callMethod("improveUserInfoSuccess", "{}");
        shadowOf(getMainLooper()).idle();

        assertEquals(GlobalBaseLoginManager.RESULT_SUCCESS_CODE, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        // Feeding that result back to the login manager must show no further dialog, which ends
        // the loop of asking for user info.
        new GlobalBaseLoginManager().onActivityResult(activity, GlobalBaseLoginManager.REQUEST_WRITE_USER_INFO,
                GlobalBaseLoginManager.RESULT_SUCCESS_CODE, null);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
