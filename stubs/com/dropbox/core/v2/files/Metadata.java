package com.dropbox.core.v2.files;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): an entry of a listed
 * folder.
 */
public class Metadata {

    private final String name;

    Metadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
