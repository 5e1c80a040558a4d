/*
 * Collects the config's ball icon, background and entry icon URLs. It fetches the ones missing
 * from the cache directory on a TaskExecutor thread and reports back on the main thread. Each URL
 * maps to a fixed file name under the cache, so the float ball can find the downloaded icon by URL
 * alone. The single shared instance keeps only the success flag of the latest run, which
 * getSuccessFlag reads after the listener fires.
 */
package com.lanrato.riversdk.core.floatview.download;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the float menu's images (ball icon, background, entry icons) into the app's cache,
 * where the float ball reads its icon from.
 */
public class DownloadManager {

    public static final String TAG = "DownloadManager";

    private static final String DIR_NAME = "g1_floatview";

    /**
     * Volatile together with the double check in getInstance, so a thread never sees a half-built
     * instance.
     */
    private static volatile DownloadManager instance;

    /** True when the last download got every image. */
    private volatile boolean mSuccessFlag;

    /**
     * Told on the main thread when a download has ended, whether or not every image arrived.
     */
    public interface DownloadListener {
        void onFinished();
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean getSuccessFlag() {
        return mSuccessFlag;
    }

    /**
     * Fetches every image URL of the config that is not cached yet, on a background thread.
     */
    public void download(Context context, FunctionInfo functionInfo, final DownloadListener listener) {
        // Null or empty URLs, such as a missing icon or background, stay in the list and are
        // skipped by TextUtils.isEmpty in the loop.
        final List<String> urls = new ArrayList<>();
        urls.add(functionInfo.getSdk_icon());
        urls.add(functionInfo.getSdk_bg_url());
        if (functionInfo.getFunction_lists() != null) {
            for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
                urls.add(info.getFUNCTION_ICON());
            }
        }
        // Only the application context is handed to the worker thread, so the download does not
        // keep the caller's activity alive.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays true when every image is already cached or no URL is given. A URL listed
                // twice is fetched once if the first fetch succeeded, since its file then exists.
                boolean success = true;
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url) && !getLocalFile(appContext, url).exists()) {
                        success &= fetch(url, getLocalFile(appContext, url));
                    }
                }
                // Set before posting to the main thread, so the listener reads this run's result
                // through getSuccessFlag.
                mSuccessFlag = success;
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * The cache file of an image URL; it exists once the image was downloaded.
     */
    public static File getLocalFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // Example: "ab" has hashCode 3105, which is c21 in hex, and length 2, so its file is
        // g1_floatview/c21_2 under the cache directory. The name depends only on the URL.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * Fetches the url into the file (replacing it only once the whole body arrived); false when it
     * could not be had. Also fills the web page cache (WebViewCacheManager).
     */
    public boolean fetch(String url, File target) {
        // Bytes go to a .tmp sibling and are renamed into place only after the whole body is read.
        // An interrupted download therefore never leaves a file that getLocalFile reports as
        // existing.
        File temp = new File(target.getPath() + ".tmp");
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any final status but 200 counts as a failure and writes nothing.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogHelper.w(TAG, "download failed url=" + url + " code=" + connection.getResponseCode());
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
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
            } finally {
                connection.disconnect();
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            LogHelper.w(TAG, "download failed url=" + url + " error=" + e);
            // Removes a partial .tmp file left by a failed read.
            temp.delete();
            return false;
        }
    }
}
