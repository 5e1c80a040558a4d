/*
 * Opens the account page in SDKWebActivity with a logged-in session and calls the "sdkCtrl" bridge
 * directly with JSON arguments. Replies are read as scripts the web view evaluates and are found
 * by callback name through awaitPageCall; effects that happen on the main thread are checked after
 * idling the looper.
 */
package com.lanrato.riversdk.global.webview.model;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.WebTestSupport;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page calls through the "sdkCtrl" bridge reach GlobalJSPresenter and are answered on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalJSMethodTest {

    private SDKWebActivity page;
    private SDKWebView webView;
    private SDKJSMethod bridge;

    @Before
    public void setUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebTestSupport.setUp(game, true);
        page = Robolectric.buildActivity(SDKWebActivity.class,
                WebViewLauncher.createIntent(game, WebViewUtil.WebType.ACCOUNT, null)).setup().get();
        webView = WebTestSupport.findWebView(page);
        // The bridge object registered on the web view, called here just as page script would call
        // it.
        bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");
    }

    @Test
    public void initPageInfoAnswersPage() throws Exception {
        // The "callback" field names the page function that receives the reply.
        bridge.callMethod("initPageInfo", "{\"callback\":\"onInit\"}");

        String script = WebTestSupport.awaitPageCall(webView, "onInit");
        assertNotNull(script);
        // The JSON reply is passed inside a quoted string argument, so its quotes show up escaped
        // as \" in the evaluated script.
        assertTrue(script, script.contains("\\\"result\\\":\\\"1\\\""));
        assertTrue(script, script.contains("\\\"bind_support\\\""));
    }

    @Test
    public void switchAccountAnswersPage() throws Exception {
        // Switching with these arguments must be answered with a result other than "1".
        bridge.callMethod("switchAccount", "{\"callback\":\"onSwitch\",\"type\":\"mg\",\"extend\":\"NOCODE\",\"pw\":\"x\"}");

        String script = WebTestSupport.awaitPageCall(webView, "onSwitch");
        assertNotNull(script);
        assertTrue(script, !script.contains("\\\"result\\\":\\\"1\\\""));
    }

    @Test
    public void copyTextCopiesAndToasts() {
        bridge.callMethod("copyText", "{\"content\":\"MIGRATE-42\"}");
        shadowOf(getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MIGRATE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void closeWebviewFinishesPage() {
        // closeWebview takes no arguments, so an empty string is passed.
        bridge.callMethod("closeWebview", "");
        shadowOf(getMainLooper()).idle();

        assertTrue(page.isFinishing());
    }
}
