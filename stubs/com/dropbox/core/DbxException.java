package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): a failed request, such as
 * a path that is not in the account.
 */
public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
