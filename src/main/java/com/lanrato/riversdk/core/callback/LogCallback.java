/*
 * Fire-and-forget callback: success is logged at info level and failure and error at warn level,
 * each prefixed by the caller's label.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * A Callback for a request nobody waits on: its answer is only logged, under the caller's tag and
 * the name of what was asked. A caller that acts on success overrides onSuccess.
 */
public class LogCallback<T> implements Callback<T> {

    private final String tag;
    private final String what;

    public LogCallback(String tag, String what) {
        this.tag = tag;
        this.what = what;
    }

    @Override
    public void onSuccess(int code, T data) {
        // The data is logged through its toString, so a null answer prints "null".
        LogHelper.i(tag, what + " done: " + data);
    }

    @Override
    public void onFailure(int code, String msg) {
        LogHelper.w(tag, what + " refused: " + msg);
    }

    @Override
    public void onError(int code, String msg) {
        LogHelper.w(tag, what + " not sent: " + msg);
    }
}
