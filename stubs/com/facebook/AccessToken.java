// Stand-in for the Facebook SDK (com.facebook.AccessToken). The stand-in login hands out a token
// whose string is STAND_IN_TOKEN unless a test or the start command sets another with
// setStandInToken (null or "" makes the app report the token as unavailable).
package com.facebook;

public final class AccessToken {

    public static final String STAND_IN_TOKEN = "stand-in-facebook-token";

    private static volatile String standInToken = STAND_IN_TOKEN;
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token of the last login, or null when logged out.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * Sets the token string the next stand-in logins hand out.
     */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static String getStandInToken() {
        return standInToken;
    }
}
