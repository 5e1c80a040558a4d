/*
 * Adapts ShareAction for callers that want a plain ShareCallback. The award host and secret key
 * come in through the constructor, every social type counts as having an award, and each result is
 * reduced to its status code and "msg" entry.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.callback.ShareCallback;

import java.util.Map;

/**
 * The share action of a share manager: award host and key from the manager's init bundle, an
 * award for its one type, and the result's status and "msg" to a ShareCallback.
 */
public class ManagedShareAction extends ShareAction {

    private final String awardHost;
    private final String secretKey;

    public ManagedShareAction(Activity activity, SocialType socialType, String awardHost, String secretKey,
                              final ShareCallback shareCallback) {
        super(activity, socialType, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // Any award data keys other than msg are dropped here.
                shareCallback.onFinished(code, data.get("msg"));
            }
        });
        this.awardHost = awardHost;
        this.secretKey = secretKey;
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }

    @Override
    protected String getAwardHost() {
        return awardHost;
    }

    @Override
    protected boolean isSupportShareAward(SocialType socialType) {
        // Always true, so every successful share goes on to claim an award.
        return true;
    }
}
