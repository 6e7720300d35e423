// Stand-in for the Facebook SDK (not served): AccessToken (a() = getCurrentAccessToken).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken a() {
        return current;
    }

    /**
     * This stub keeps the token in memory only; the SDK also saves it in its preferences.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
