package com.dropbox.core.v2.files;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): how an upload treats a
 * file already at its path.
 */
public enum WriteMode {
    OVERWRITE
}
