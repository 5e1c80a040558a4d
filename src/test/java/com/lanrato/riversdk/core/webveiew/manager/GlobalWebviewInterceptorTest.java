/*
 * Tests how GlobalWebviewInterceptor handles the preload manifest fetched by
 * getStaticResourceList. Relative html paths are rewritten onto the resource host with the
 * server's port. With preload 0, interception is off, the html list stays empty and nothing is
 * saved. With preload 1, the list is kept and the manifest is saved in WebViewCacheManager's
 * preferences. The last test lets the listed files download, stops the server, and checks that an
 * SDKWebView's client serves them from the cache until closeIntercept.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preload manifest from webview_op/pull: relative pages go onto the resource host, and caching
 * is on only when preload is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalWebviewInterceptorTest {

    /**
     * %d takes the preload flag. The first html entry is relative and the second absolute, so one
     * manifest covers both the rewritten and the untouched case.
     */
    private static final String MANIFEST = "{\"htmls\":[\"/h5/a.html\",\"https://cdn.example.org/b.html\"],"
            + "\"preload\":%d,\"lists\":[{\"url\":\"https://cdn.example.org/b.js\"}]}";

    private StubGameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Populates the ConfigManager singleton from the SDK config class, named here by string,
        // before any interceptor is built.
        ConfigManager.getInstance().loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The result is kept in a one-element array because the anonymous callback can only capture
     * effectively final locals. The loop polls up to 200 times at 50 ms (about 10 s), idling the
     * main looper so a posted onSuccess can run. Failure and error are ignored, so either one
     * shows up as a null return.
     */
    private CacheEntryData pull(GlobalWebviewInterceptor interceptor) throws InterruptedException {
        final CacheEntryData[] result = new CacheEntryData[1];
        interceptor.getStaticResourceList(new Callback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result[0];
    }

    /**
     * The null default stands for "nothing saved"; preloadOffClosesInterception relies on it.
     */
    private String savedManifest() {
        return context.getSharedPreferences(WebViewCacheManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(WebViewCacheManager.CACHE_DATA_KEY, null);
    }

    @Test
    public void preloadOffClosesInterception() throws Exception {
        server.setPreloadManifest(String.format(MANIFEST, 0));
        GlobalWebviewInterceptor interceptor = new GlobalWebviewInterceptor(new WebViewCacheInterceptor.Builder(context));

        CacheEntryData data = pull(interceptor);

        assertNotNull(data);
        // The expected list shows the rewrite: "/h5/a.html" gains the resource host and the
        // running server's port, while the absolute entry passes through unchanged.
        assertEquals(Arrays.asList("https://gabres.example.test:" + server.getPort() + "/h5/a.html",
                "https://cdn.example.org/b.html"), data.getHtmls());
        assertFalse(interceptor.mIntercept);
        assertTrue(interceptor.mHtmlList.isEmpty());
        assertNull(savedManifest());
    }

    @Test
    public void preloadOnCachesRewrittenPages() throws Exception {
        server.setPreloadManifest(String.format(MANIFEST, 1));
        GlobalWebviewInterceptor interceptor = new GlobalWebviewInterceptor(new WebViewCacheInterceptor.Builder(context));

        CacheEntryData data = pull(interceptor);

        assertNotNull(data);
        assertTrue(interceptor.mIntercept);
        // With preload on, the interceptor's own list equals the returned htmls, including the
        // rewritten form.
        assertEquals(data.getHtmls(), interceptor.mHtmlList);
        assertEquals("https://gabres.example.test:" + server.getPort() + "/h5/a.html", interceptor.mHtmlList.get(0));
        assertTrue(savedManifest().contains("/h5/a.html"));
    }

    @Test
    public void preloadOn_theSdkWebViewGetsListedPagesFromTheCache_untilInterceptionCloses() throws Exception {
        String host = "https://gabres.example.test:" + server.getPort() + "/";
        server.setPage("h5/a.html", "<html>cached page</html>");
        server.setPage("h5/a.js", "var cached = 1;");
        server.setPreloadManifest("{\"htmls\":[\"/h5/a.html\"],\"preload\":1,\"lists\":[{\"url\":\""
                + host + "h5/a.js\"}]}");
        GlobalWebviewInterceptor interceptor = new GlobalWebviewInterceptor(new WebViewCacheInterceptor.Builder(context));
        assertNotNull(pull(interceptor));
        // The files are downloaded after the callback, so the test waits up to about 10 s for both
        // to exist in the cache. Stopping the server afterwards proves that later responses can
        // only come from disk.
        for (int i = 0; i < 200 && !(cached(host + "h5/a.html") && cached(host + "h5/a.js")); i++) {
            Thread.sleep(50);
        }
        server.stop();

        // The web view is built separately from the interceptor; its client is expected to read
        // the same cache that WebViewCacheManager filled.
        SDKWebView webView = new SDKWebView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A query and a fragment are appended to show that a listed page still matches with them
        // present. The response must carry text/html and the cached bytes.
        WebResourceResponse page = client.shouldInterceptRequest(webView, host + "h5/a.html?uid=1#/home");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html>cached page</html>", new String(page.getData().readAllBytes(), "UTF-8"));
        assertNotNull(client.shouldInterceptRequest(webView, host + "h5/a.js"));
        // b.html was never listed, so null comes back; under WebViewClient rules, that means the
        // web view loads the page itself.
        assertNull(client.shouldInterceptRequest(webView, host + "h5/b.html"));

        // After closeIntercept, the same listed page returns null even though its file is still in
        // the cache.
        interceptor.closeIntercept();
        assertNull(client.shouldInterceptRequest(webView, host + "h5/a.html"));
    }

    private boolean cached(String url) {
        return WebViewCacheManager.getInstance().getCacheFile(context, url).exists();
    }
}
