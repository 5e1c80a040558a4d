/*
 * Splits a file into 64 KiB chunks and uploads them one at a time. start opens the file and counts
 * the chunks; each sendChunk reads its slice, posts it with the task id and position, and on the
 * server's acceptance sends the next. Because HttpClient delivers these callbacks on the main
 * thread, the whole chain runs there. The nested State shares the open file and the finished and
 * released flags between the chain and release, which stops the chain and closes the file.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Uploads one file in chunks of {@link #CHUNK_SIZE} bytes, one request per chunk, each sent after
 * the previous one was accepted. A chunk goes as a form field, Base64 encoded.
 */
public class ChunkTask {
    public static final String TAG = "ChunkTask";

    public static final int CHUNK_SIZE = 64 * 1024;

    /** onError code: the file could not be read. */
    public static final int ERROR_READ = 1;
    /** onError code: the server refused a chunk or could not be reached. */
    public static final int ERROR_UPLOAD = 2;

    /**
     * The task's open file; release() closes it.
     */
    public class State {
        private RandomAccessFile input;
        /**
         * finished is set by the last accepted chunk or by fail, so a later release does not
         * report onStop; released makes the next sendChunk return without sending.
         */
        private boolean finished;
        private boolean released;

        /**
         * Closes the file. A task released before its end stops (onStop).
         */
        public synchronized void release() {
            // A second release does nothing, so onStop is reported at most once.
            if (released) {
                return;
            }
            released = true;
            closeInput();
            if (!finished) {
                listener.onStop(ChunkTask.this);
            }
        }

        private void closeInput() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogHelper.w(TAG, "close failed " + e);
                }
                input = null;
            }
        }
    }

    private final String id = UUID.randomUUID().toString();
    private final File file;
    private final String url;
    private final ChunkTaskListener listener;
    private final State state = new State();
    private long total;
    private int chunkCount;

    public ChunkTask(File file, String url, ChunkTaskListener listener) {
        this.file = file;
        this.url = url;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public State getState() {
        return state;
    }

    /**
     * Opens the file and sends the first chunk; call on the main thread.
     */
    void start() {
        try {
            state.input = new RandomAccessFile(file, "r");
            total = state.input.length();
        } catch (IOException e) {
            // A file that cannot be opened ends in onError with ERROR_READ before onStart is ever
            // called.
            fail(ERROR_READ, e);
            return;
        }
        // Ceiling division with at least one chunk: 150000 bytes give (150000 + 65535) / 65536 = 3
        // chunks of 65536, 65536 and 18928 bytes; an empty file still sends one empty chunk.
        chunkCount = (int) Math.max(1, (total + CHUNK_SIZE - 1) / CHUNK_SIZE);
        listener.onStart(this);
        sendChunk(0);
    }

    private void sendChunk(final int index) {
        // release does not cancel a chunk already in flight: its reply still calls onProgress, and
        // onFinished if it was the last, while the next sendChunk stops here.
        if (state.released) {
            return;
        }
        byte[] bytes;
        try {
            long offset = (long) index * CHUNK_SIZE;
            // The last chunk is cut to what remains of the file, total minus its offset.
            bytes = new byte[(int) Math.min(CHUNK_SIZE, total - offset)];
            state.input.seek(offset);
            state.input.readFully(bytes);
        } catch (IOException e) {
            fail(ERROR_READ, e);
            return;
        }
        // Bytes sent so far including this chunk; for chunk 2 of the 150000-byte file, 131072 +
        // 18928 = 150000.
        final long written = (long) index * CHUNK_SIZE + bytes.length;

        RequestEntity entity = new RequestEntity();
        entity.put("task_id", id);
        entity.put("file_name", file.getName());
        entity.put("chunk_index", String.valueOf(index));
        entity.put("chunk_count", String.valueOf(chunkCount));
        entity.put("total_size", String.valueOf(total));
        entity.put("chunk", Base64.encodeToString(bytes, Base64.NO_WRAP));
        HttpClient.getInstance().sendRequest(url, entity, new Callback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                listener.onProgress(written, total);
                if (index + 1 < chunkCount) {
                    sendChunk(index + 1);
                } else {
                    // Set before onFinished so a release from inside that callback does not also
                    // report onStop.
                    state.finished = true;
                    listener.onFinished(ChunkTask.this);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                fail(ERROR_UPLOAD, new IOException("chunk " + index + " refused: " + code + " " + msg));
            }

            @Override
            public void onError(int code, String msg) {
                fail(ERROR_UPLOAD, new IOException("chunk " + index + " not sent: " + msg));
            }
        });
    }

    private void fail(int code, Exception e) {
        state.finished = true;
        state.closeInput();
        listener.onError(code, this, e);
    }
}
