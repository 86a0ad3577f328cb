package com.dropbox.core.android;

import android.content.Context;

/**
 * Stand-in for the Dropbox sign-in (a sign-in service, not rebuilt here): starting the sign-in
 * links at once, and getOAuth2Token then hands back a token for the app key; before that it gives
 * null.
 */
public class Auth {

    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "token-" + appKey + "-" + System.currentTimeMillis();
    }

    public static String getOAuth2Token() {
        return token;
    }
}
