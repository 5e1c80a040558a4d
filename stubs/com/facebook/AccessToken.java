// Stand-in for Facebook's access token (the outside Facebook sign-in SDK); holds the token that
// FacebookLogin hands out, so the SDK's own code runs without the real sign-in service.
package com.facebook;

/**
 * The signed-in Facebook user's token. There is a current token only while someone is signed in.
 */
public class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Held only in memory for this process, whereas Facebook's SDK also saves the current token on
     * the device.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
