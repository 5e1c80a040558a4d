/*
 * Robolectric tests of HttpClient.sendRequest against a StubGameServer started before each test
 * and stopped after it. Each test sends a request and records the reply or error into an
 * AtomicReference from a callback that also asserts it runs on the main looper. It then pumps the
 * looper with ServerTestSupport.await and checks the result. Both callback styles are covered:
 * JsonCallback, which hands over the raw JSON, and Callback, which separates success, server
 * refusal and network error.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HttpClient against the server stand-in: a success, a refusal and an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private StubGameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Redirects the SDK's URLs to another port on the same host names, as startServer does.
     */
    private static void pointAt(int port) {
        GlobalUrlConstants.REGION_HOST = "example";
        GlobalUrlConstants.ROOT_DOMAIN = "test:" + port;
    }

    /**
     * Storing an error as "error:" plus the message lets tests tell it from a JSONObject reply by
     * type and prefix.
     */
    private static JsonCallback<JSONObject> recorder(final AtomicReference<Object> reply) {
        return new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // A reply delivered on another thread fails this assertion there, so the reference
                // stays empty and await fails at its timeout.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                reply.set(data);
            }

            @Override
            public void callbackError(String message) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                reply.set("error:" + message);
            }
        };
    }

    @Test
    public void sendRequest_successReplyReachesCallbackOnMainThread() throws Exception {
        RequestEntity entity = new RequestEntity();
        entity.put("loginId", "device-1");
        entity.put("gameId", "1001");
        AtomicReference<Object> reply = new AtomicReference<>();

        // The request is then checked from the server's side: POST method, the host built from the
        // constants startServer set, and the form parameter.
        HttpClient.getInstance().sendRequest(app, GlobalUrlConstants.getPassportUrl() + "direct_login", entity, true,
                recorder(reply));
        ServerTestSupport.await(reply);

        JSONObject json = (JSONObject) reply.get();
        assertEquals(1, json.getInt("result"));
        // Any non-empty UID passes; the exact value is not fixed here.
        assertFalse(json.getJSONObject("data").getString("UID").isEmpty());
        StubGameServer.Request request = server.lastRequest("direct_login");
        assertEquals("POST", request.getMethod());
        assertEquals("gpassport.example.test", request.getHost());
        assertEquals("device-1", request.param("loginId"));
    }

    @Test
    public void refusedReply_reachesTheCallersFailurePath() throws Exception {
        RequestEntity entity = new RequestEntity();
        entity.put("loginName", "nobody");
        entity.put("loginPwd", "wrong");
        // The server refuses these credentials, answering with result 0 and its own message.
        String url = GlobalUrlConstants.getPassportUrl() + "login/sdk_login";

        // JsonCallback form: the callers read "result" themselves
        AtomicReference<Object> reply = new AtomicReference<>();
        HttpClient.getInstance().sendRequest(app, url, entity, true, recorder(reply));
        ServerTestSupport.await(reply);
        assertEquals(0, ((JSONObject) reply.get()).getInt("result"));

        // Callback form: onFailure with the server's result and msg
        final AtomicReference<String> failure = new AtomicReference<>();
        HttpClient.getInstance().sendRequest(url, entity, new Callback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                failure.set("success");
            }

            @Override
            public void onFailure(int code, String msg) {
                failure.set(code + ":" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                failure.set("error");
            }
        });
        ServerTestSupport.await(failure);
        // Code and message are the server's result and msg, joined here as code:msg.
        assertEquals("0:wrong account or password", failure.get());
    }

    @Test
    public void unreachableServer_goesToTheErrorPath() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port; closing the socket leaves that port with no
        // listener.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closedPort = socket.getLocalPort();
        socket.close();
        // Later tests are unaffected because each setUp calls startServer, which sets the
        // constants again.
        pointAt(closedPort);
        String url = GlobalUrlConstants.getPassportUrl() + "direct_login";

        AtomicReference<Object> reply = new AtomicReference<>();
        HttpClient.getInstance().sendRequest(app, url, new RequestEntity(), true, recorder(reply));
        ServerTestSupport.await(reply);
        // Only the prefix is checked, since the message text depends on how the connection fails.
        assertTrue(String.valueOf(reply.get()).startsWith("error:"));

        final AtomicReference<String> error = new AtomicReference<>();
        HttpClient.getInstance().sendRequest(url, new RequestEntity(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                error.set("success");
            }

            @Override
            public void onFailure(int code, String msg) {
                error.set("failure");
            }

            @Override
            public void onError(int code, String msg) {
                error.set("error " + code);
            }
        });
        ServerTestSupport.await(error);
        // A network failure goes to onError with HttpClient.NETWORK_ERROR_CODE, never to
        // onFailure.
        assertEquals("error " + HttpClient.NETWORK_ERROR_CODE, error.get());
    }
}
