/*
 * Two-branch answer for a JSON request: data on success, a message on error.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Answer of an HTTP request with a JSON reply.
 */
public abstract class JsonCallback<T> {

    public abstract void callbackSuccess(T data);

    public abstract void callbackError(String message);
}
