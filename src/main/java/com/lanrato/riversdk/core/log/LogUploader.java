/*
 * Locates the log file in the cache directory and reopens logging at start when LogSwitch was left
 * on. It uploads the file in two steps: upload(listener) hands a ChunkTask for the chunk path to
 * ChunksManager, then upload(file) reports the file's name and size to the finish path and deletes
 * the file once the server accepts. Both host URLs are built from the config at each call.
 */
package com.lanrato.riversdk.core.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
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

/**
 * Sends the SDK's log file (written while the log switch is on) to the collect-data host: in
 * chunks to {@link #UPLOAD_CHUNK_PATH}, then announced complete at {@link #UPLOAD_FINISH_PATH}.
 */
public class LogUploader {
    public static final String TAG = "LogUploader";

    public static final String UPLOAD_CHUNK_PATH = "log/upload_chunk";
    public static final String UPLOAD_FINISH_PATH = "log/upload_finish";

    public static final String LOG_FILE_NAME = "riversdk_log.txt";

    public static File getLogFile(Context context) {
        return new File(context.getCacheDir(), LOG_FILE_NAME);
    }

    /**
     * Turns the debug log and its file back on when the switch was left on; call after
     * ChunksManager.init.
     */
    public static void start() {
        // Needs ChunksManager's context; before that context is set, this returns without touching
        // the log.
        Context context = ChunksManager.getContext();
        if (context != null && LogSwitch.isLogEnabled(context)) {
            LogHelper.setDebugable(true);
            LogHelper.setLogFile(getLogFile(context));
        }
    }

    /**
     * Uploads the log file in chunks.
     */
    public static void upload(final ChunkTaskListener listener) {
        // ChunksManager must already hold a context, since getLogFile reads its cache directory.
        ChunkTask task = new ChunkTask(getLogFile(ChunksManager.getContext()),
                getCollectDataUrl() + UPLOAD_CHUNK_PATH, listener);
        // The listener gets the task before it starts, so it already holds the task when the first
        // chunk reports.
        listener.onReady(task);
        ChunksManager.start(task);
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
                        // The file is deleted only on success, so a failed finish call leaves it
                        // for another try.
                        file.delete();
                    }
                });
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
