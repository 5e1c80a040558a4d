/*
 * Process-wide registry holding one game callback per SDKCallbackType; registering again replaces
 * the earlier callback, and the several getters and setters all reach the same map.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * The game callback registered last for each slot.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        INIT, LOGIN, SWITCH, ACCOUNT_BINDINFO, WEBVIEW, PURCHASE
    }

    private static volatile SDKCallbackInstance instance;

    /**
     * Every read and write goes through a synchronized method, since the EnumMap itself is not
     * thread-safe.
     */
    private final Map<SDKCallbackType, GameCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the slot's callback; null empties the slot.
     */
    public synchronized void putCallback(SDKCallbackType type, GameCallback callback) {
        callbacks.put(type, callback);
    }

    public void setCallback(SDKCallbackType type, GameCallback callback) {
        putCallback(type, callback);
    }

    public synchronized GameCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    public GameCallback getGameCallback(SDKCallbackType type) {
        return getCallback(type);
    }

    public GameCallback getSDKCallback(SDKCallbackType type) {
        return getCallback(type);
    }

    public synchronized void removeCallback(SDKCallbackType type) {
        callbacks.remove(type);
    }

    public synchronized boolean hasCallback(SDKCallbackType type) {
        // A slot set to null counts as empty, the same as one never set or one removed.
        return callbacks.get(type) != null;
    }
}
