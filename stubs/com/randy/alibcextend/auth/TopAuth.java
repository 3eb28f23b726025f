// Stand-in for TopAuth, Taobao's open-platform authorisation dialog (a sign-in service: not
// rebuilt). No Taobao sign-in is here: it refuses, unless a test's own call has set a token.
package com.randy.alibcextend.auth;

import android.app.Activity;

public class TopAuth {
    private static String accessToken;

    /** For tests only: the token the dialog hands back, or null. */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void showAuthDialog(Activity activity, int icon, String appName, String appKey, AuthCallback callback) {
        if (accessToken == null) {
            callback.onError("10003", "no Taobao sign-in is available here");
        } else {
            callback.onSuccess(accessToken, null);
        }
    }
}
