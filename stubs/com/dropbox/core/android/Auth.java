package com.dropbox.core.android;

import android.content.Context;

/**
 * Stand-in for the Dropbox sign-in (a sign-in service, not rebuilt here): starting the sign-in
 * links at once, and the next getOAuth2Token, as the screen resumes, hands back a token for the app
 * key; otherwise it gives null.
 */
public class Auth {

    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "token-" + appKey + "-" + System.currentTimeMillis();
    }

    public static String getOAuth2Token() {
        String result = token;
        token = null;
        return result;
    }
}
