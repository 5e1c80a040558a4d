/*
 * ShareAction variant for share rewards. It supplies a fixed secret key, takes the award host from
 * GlobalUrlConstants.getFbAppsUrl, and allows rewards for three social types only.
 */
package com.lanrato.riversdk.global.share;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;

public class ShareAwardAction extends ShareAction {

    public ShareAwardAction(Activity activity, SocialType socialType, SDKCallback callback) {
        super(activity, socialType, callback);
    }

    @Override
    public String getSecretKey() {
        return "SHARE_SECRET_KEY_PLACEHOLDER";
    }

    @Override
    protected String getAwardHost() {
        return GlobalUrlConstants.getFbAppsUrl();
    }

    @Override
    protected boolean isSupportShareAward(SocialType socialType) {
        // Facebook, Kakao and Twitter return true; any other type, including null, returns false.
        if (socialType == SocialType.FACEBOOK_TYPE || socialType == SocialType.KAKAO_TYPE || socialType == SocialType.TWITTER_TYPE)
            return true;
        return false;
    }
}
