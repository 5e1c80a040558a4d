/*
 * Share targets; SocialShareManager always passes KAKAO_TYPE to ManagedShareAction.
 */
package com.lanrato.riversdk.core.share;

/**
 * The social apps an image can be shared to.
 */
public enum SocialType {
    FACEBOOK_TYPE,
    KAKAO_TYPE,
    TWITTER_TYPE
}
