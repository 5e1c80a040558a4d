package com.lanrato.riversdk.core.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.login.debug.LogSwitch;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.net.chunks.ChunksManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends the app's log to the collect-data host: the log is dumped to a file, uploaded in chunks
 * to {@link #UPLOAD_CHUNK_PATH}, then announced complete at {@link #UPLOAD_FINISH_PATH}.
 */
public class LogUploader {
    public static final String TAG = "LogUploader";

    public static final String UPLOAD_CHUNK_PATH = "log/upload_chunk";
    public static final String UPLOAD_FINISH_PATH = "log/upload_finish";

    public static final String LOG_FILE_NAME = "riversdk_log.txt";

    /**
     * Turns the debug log back on when the switch was left on; call after ChunksManager.init.
     */
    public static void start() {
        Context context = ChunksManager.getContext();
        if (context != null && LogSwitch.isLogEnabled(context)) {
            LogHelper.setDebugable(true);
        }
    }

    /**
     * Dumps the app's log into a file in the cache folder and uploads it in chunks.
     */
    public static void upload(final ChunkTaskListener listener) {
        Context context = ChunksManager.getContext();
        final ChunkTask task = new ChunkTask(new File(context.getCacheDir(), LOG_FILE_NAME),
                getCollectDataUrl() + UPLOAD_CHUNK_PATH, listener);
        listener.onReady(task);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dumpLog(task.getFile());
                } catch (final IOException e) {
                    TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(ChunkTask.ERROR_READ, task, e);
                        }
                    });
                    return;
                }
                ChunksManager.start(task);
            }
        });
    }

    /**
     * Tells the server that every chunk of the file was sent, then deletes the local copy.
     */
    public static void upload(final File file) {
        RequestEntity entity = new RequestEntity();
        entity.put("file_name", file.getName());
        entity.put("total_size", String.valueOf(file.length()));
        HttpClient.getInstance().sendRequest(getCollectDataUrl() + UPLOAD_FINISH_PATH, entity,
                new LogCallback<JSONObject>(TAG, "log upload") {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        LogHelper.i(TAG, "log uploaded " + file.getName());
                        file.delete();
                    }
                });
    }

    private static void dumpLog(File file) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        InputStream in = process.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * The collect-data host, from the same settings (RiverSDK.SLD / RiverSDK.TLD) the global
     * URL constants use.
     */
    private static String getCollectDataUrl() {
        DataBundle config = ConfigManager.getInstance().getConfig();
        return "https://gcollectdata." + config.getStringData("RiverSDK.SLD", "example")
                + "." + config.getStringData("RiverSDK.TLD", "com") + "/";
    }
}
