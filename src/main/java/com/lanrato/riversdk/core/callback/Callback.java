/*
 * Three-way result contract: every branch carries a status code, and the two failing ones carry a
 * message instead of data.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK operation: success with data, a failure the server or platform reported, or an
 * error (no answer, bad input).
 */
public interface Callback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
