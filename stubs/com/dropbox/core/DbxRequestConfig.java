package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): the client's settings.
 */
public class DbxRequestConfig {

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static class Builder {

        public Builder withHttpRequestor(OkHttp3Requestor requestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
