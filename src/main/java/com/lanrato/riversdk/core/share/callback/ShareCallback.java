/*
 * Single-method result listener; SocialShareManager wraps the game's instance so that the game
 * receives at most one answer per share, and a stale answer is dropped before reaching it.
 */
package com.lanrato.riversdk.core.share.callback;

/**
 * Result of a share: one of the status codes below (or the award server's code) and a message.
 */
public interface ShareCallback {

    /** Shared, and the award claimed where the social type has one. */
    int SUCCESS = 1;

    /** The share app failed (e.g. the image file is missing). */
    int FAILED = 0;

    /** The user backed out of the share app. */
    int CANCELLED = -1;

    void onFinished(int statusCode, String errorMsg);
}
