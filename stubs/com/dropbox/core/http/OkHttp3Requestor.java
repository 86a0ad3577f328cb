package com.dropbox.core.http;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): the HTTP transport. The
 * stand-in account is a folder on this machine, so nothing goes over HTTP.
 */
public class OkHttp3Requestor {

    public OkHttp3Requestor(Object client) {
    }

    public static Object defaultOkHttpClient() {
        return new Object();
    }
}
