/*
 * Process-wide singleton that runs one KakaoTalk image share at a time. init stores the award host
 * and signing key from the bundle. share hands them with the image to a ManagedShareAction and
 * keeps the game's callback as the pending one. The game Activity's results pass through
 * onActivityResult to KakaoShare, and release clears everything. The pending-callback field is the
 * shared state that decides whether an answer still reaches the game.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.share.KakaoShare;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.share.ManagedShareAction;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;

/**
 * Shares an image to KakaoTalk and claims the share award on the host given to init. The app
 * answers through the game Activity's onActivityResult, which the SDK forwards here.
 */
public class SocialShareManager {

    private static final String TAG = "SocialShareManager";

    /** Init bundle key of the award host's base URL. */
    public static final String APP_HOST_KEY = "SOCIAL_APP_HOST";

    /** Init bundle key of the key the award request is signed with. */
    public static final String SECRET_KEY = "SECRETKEY";

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile SocialShareManager instance;

    private volatile String appHost;
    private volatile String secretKey;
    /** The callback of the share in progress; release drops it so a late answer reaches no one. */
    private volatile ShareCallback pendingCallback;

    private SocialShareManager() {
    }

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * params must not be null. A missing key leaves its field null, and a share started before
     * init passes a null host and key on.
     */
    public void init(Bundle params) {
        appHost = params.getString(APP_HOST_KEY);
        secretKey = params.getString(SECRET_KEY);
        LogHelper.d(TAG, "init appHost=" + appHost);
    }

    /**
     * Shares the local image; the result (status and message) reaches the callback on the main thread.
     */
    public void share(Activity activity, ShareAwardInfo info, String imagePath, final ShareCallback callback) {
        LogHelper.d(TAG, "share info=" + info + " path=" + imagePath);
        // Replacing the pending callback makes any older share's answer fail the identity check
        // below, so that answer is dropped.
        pendingCallback = callback;
        new ManagedShareAction(activity, SocialType.KAKAO_TYPE, appHost, secretKey, new ShareCallback() {
            @Override
            public void onFinished(int statusCode, String errorMsg) {
                // Identity check: the answer goes through only while this share is still the
                // pending one, meaning neither release nor a later share has replaced it.
                if (pendingCallback != callback) {
                    LogHelper.w(TAG, "share answer after release or a newer share, dropped: " + statusCode);
                    return;
                }
                // Clearing first means a second answer for the same share is dropped, so the game
                // sees at most one.
                pendingCallback = null;
                callback.onFinished(statusCode, errorMsg);
            }
        }).shareImageWithAward(info, imagePath);
    }

    /**
     * Hands the game Activity's result to the share app; it ends the share in progress if it is its answer.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // handled is only logged; a result that KakaoShare does not claim is not passed anywhere
        // else.
        boolean handled = KakaoShare.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " handled=" + handled);
    }

    /**
     * Forgets the init settings and the share in progress (called when the game Activity is destroyed).
     */
    public void release(Context context) {
        LogHelper.d(TAG, "release");
        appHost = null;
        secretKey = null;
        pendingCallback = null;
    }
}
