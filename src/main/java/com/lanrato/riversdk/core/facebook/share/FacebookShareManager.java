/*
 * Holds the award host and signing key that init sets, and hands them, with the image and award
 * info, to a new ManagedShareAction for each share. init must run before share; otherwise both
 * values go on as null.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.share.ManagedShareAction;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;

/**
 * Shares an image to Facebook and claims the share award on the host given to init.
 */
public class FacebookShareManager {

    private static final String TAG = "FacebookShareManager";

    /** Init bundle key of the award host's base URL. */
    public static final String APP_HOST_KEY = "FBSOCIAL_APP_HOST";

    /** Init bundle key of the key the award request is signed with. */
    public static final String SECRET_KEY = "SECRETKEY";

    private static volatile FacebookShareManager instance;

    /**
     * Volatile so values set by init on one thread are seen by a share started on another.
     */
    private volatile String appHost;
    private volatile String secretKey;

    private FacebookShareManager() {
    }

    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    public void init(Bundle params) {
        appHost = params.getString(APP_HOST_KEY);
        secretKey = params.getString(SECRET_KEY);
        LogHelper.d(TAG, "init appHost=" + appHost);
    }

    /**
     * Shares the local image; the result (status and message) reaches the callback on the main thread.
     */
    public void share(Activity activity, ShareAwardInfo info, String imagePath, ShareCallback callback) {
        LogHelper.d(TAG, "share info=" + info + " path=" + imagePath);
        // A fresh action is made per call, so shares share no state, and nothing here keeps a
        // reference to it.
        new ManagedShareAction(activity, SocialType.FACEBOOK_TYPE, appHost, secretKey, callback)
                .shareImageWithAward(info, imagePath);
    }
}
