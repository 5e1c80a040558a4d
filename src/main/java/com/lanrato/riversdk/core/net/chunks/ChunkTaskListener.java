/*
 * Receives a chunked upload's events in order: onStart, one onProgress per accepted chunk, then
 * onFinished, or onError or onStop ending it early.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * Progress of a chunked upload; every call comes on the main thread.
 */
public interface ChunkTaskListener {

    /** The task exists; its file is being prepared. */
    void onReady(ChunkTask task);

    /** The first chunk is about to be sent. */
    void onStart(ChunkTask task);

    /** The task was released before its last chunk was sent. */
    void onStop(ChunkTask task);

    /** The file could not be read or a chunk was refused; the task ends. */
    void onError(int ecode, ChunkTask task, Exception e);

    /**
     * writeBytes counts the bytes accepted so far, ending equal to total.
     */
    void onProgress(long writeBytes, long total);

    /** Every chunk was sent. */
    void onFinished(ChunkTask task);
}
