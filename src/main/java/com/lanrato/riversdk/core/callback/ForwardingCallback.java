/*
 * Lets one step in a chain handle only success itself, while failures and errors reach the outer
 * callback with the same code and message.
 */
package com.lanrato.riversdk.core.callback;

/**
 * A Callback whose failure and error go on unchanged to another callback; the subclass handles
 * success.
 */
public abstract class ForwardingCallback<T> implements Callback<T> {

    private final Callback<?> target;

    public ForwardingCallback(Callback<?> target) {
        this.target = target;
    }

    @Override
    public void onFailure(int code, String msg) {
        target.onFailure(code, msg);
    }

    @Override
    public void onError(int code, String msg) {
        target.onError(code, msg);
    }
}
