/*
 * A listener with a separate method for accepting and for refusing.
 */
package com.lanrato.riversdk.global.privacy;

/**
 * The player's answer to the privacy consent.
 */
public interface PrivacyCallback {

    void onAcceptPrivacy();

    void onRefusePrivacy();
}
