/*
 * Splits a purchase step's result three ways; only onError carries extra key-value details.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * Result of a purchase step: success with its result, a refusal (store or server said no) or an
 * error (the step could not be done).
 */
public interface PurchaseCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);

    void onError(int code, String message, Map<String, String> extra);
}
