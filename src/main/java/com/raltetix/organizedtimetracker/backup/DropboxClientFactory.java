/*
 * Builds a Dropbox API client for a given access token, sending requests through OkHttp.
 */
package com.raltetix.organizedtimetracker.backup;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    public static DbxClientV2 getClient(String accessToken) {
        // Create Dropbox client
        DbxRequestConfig config = DbxRequestConfig.newBuilder("Organized Time Tracker" + " " + "exampledev")
                .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build();

        // Each call makes a new client; the token is supplied by the caller and is not stored
        // here.
        return new DbxClientV2(config, accessToken);
    }
}
