/*
 * Runs each request on TaskExecutor's background thread. A non-null RequestEntity is form-encoded
 * into a POST body and a null one makes a GET; only an HTTP 200 reply whose body parses as a JSON
 * object counts as a reply. The outcome reaches the JsonCallback either on the main thread or on
 * that worker thread, as the caller chooses. The three-argument sendRequest wraps this with the
 * server's envelope, turning "result", "data" and "msg" into the onSuccess, onFailure and onError
 * of a Callback, always on the main thread. The instance holds no per-request state.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.NormalLoginRequest;
import com.lanrato.riversdk.core.model.RequestEntity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the SDK's requests to the game server: a RequestEntity goes as a form-encoded POST, the
 * reply is parsed as JSON and handed to the callback on the main thread.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /** Code given to onError when the server cannot be reached or its reply is not JSON. */
    public static final int NETWORK_ERROR_CODE = 10001;

    /**
     * Applied to both the connect and the read, so a stalled server fails after about 15 seconds
     * per phase and the failure goes to the error path.
     */
    private static final int TIMEOUT_MS = 15000;

    private static volatile HttpClient instance;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Login and register form: prepares the request, then sends it like sendRequest.
     */
    public void post(Context context, String url, RequestEntity entity, boolean mainThread, NormalLoginRequest request) {
        // prepare runs on the caller's thread, before the request is queued.
        request.prepare();
        sendRequest(context, url, entity, mainThread, request);
    }

    /**
     * Posts the entity. Any JSON reply, whatever its "result", goes to callbackSuccess (the callers
     * read "result" themselves); an unreachable server or a reply that is not JSON goes to
     * callbackError. With mainThread the callback runs on the main thread.
     */
    public void sendRequest(Context context, final String url, final RequestEntity entity, final boolean mainThread,
                            final JsonCallback<JSONObject> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String error = null;
                try {
                    reply = execute(url, entity);
                } catch (Exception e) {
                    LogHelper.w(TAG, "request failed url=" + url + " error=" + e);
                    // String.valueOf turns a null exception message into the text "null", so
                    // callbackError never receives null.
                    error = String.valueOf(e.getMessage());
                }
                final JSONObject result = reply;
                final String message = error;
                deliver(mainThread, new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.callbackSuccess(result);
                        } else {
                            callback.callbackError(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Callback form: "result" 1 gives onSuccess(1, the reply's "data" object), another "result"
     * gives onFailure(result, msg), and a transport failure onError(NETWORK_ERROR_CODE, message).
     * A null entity sends a GET. The callback runs on the main thread.
     */
    public void sendRequest(final String url, final RequestEntity entity, final Callback<JSONObject> callback) {
        sendRequest(null, url, entity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                // optInt gives 0 when "result" is missing or not a number, so such a reply goes to
                // onFailure(0, msg); a missing "msg" gives an empty string.
                int result = reply.optInt("result");
                if (result == 1) {
                    // optJSONObject gives null when "data" is missing or not an object, so
                    // onSuccess may receive null.
                    callback.onSuccess(1, reply.optJSONObject("data"));
                } else {
                    callback.onFailure(result, reply.optString("msg"));
                }
            }

            @Override
            public void callbackError(String message) {
                callback.onError(NETWORK_ERROR_CODE, message);
            }
        });
    }

    private void deliver(boolean mainThread, Runnable runnable) {
        if (mainThread) {
            TaskExecutor.getInstance().runOnUiThread(runnable);
        } else {
            // Without mainThread the callback runs on the worker thread that made the request.
            runnable.run();
        }
    }

    private JSONObject execute(String url, RequestEntity entity) throws Exception {
        LogHelper.d(TAG, "request url=" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (entity != null) {
                // Encoded first so its exact UTF-8 byte count can be declared to
                // setFixedLengthStreamingMode, which streams the body without buffering it whole.
                byte[] body = encodeForm(entity).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // Any other status, such as 201 or 500, becomes an IOException like "HTTP 500" and so
            // reaches callbackError, even if the body is JSON.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            String text = readAll(connection.getInputStream());
            LogHelper.d(TAG, "reply url=" + url + " body=" + text);
            // A body that is not a JSON object throws JSONException, which also ends in
            // callbackError.
            return new JSONObject(text);
        } finally {
            // Disconnecting in finally releases the connection on every path, including a failed
            // write or parse.
            connection.disconnect();
        }
    }

    /**
     * Joins entries as key=value with '&' in the map's iteration order; URLEncoder turns a space
     * into "+", and a null value is sent empty, so {"a": null} becomes "a=".
     */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            String value = entry.getValue();
            builder.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
