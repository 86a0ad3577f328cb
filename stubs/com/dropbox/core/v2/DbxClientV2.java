package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.io.File;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): a client whose account is
 * a folder on this machine, named by the system property "dropbox.stub.dir" (by default
 * dropbox-stub in the temp folder).
 */
public class DbxClientV2 {

    private final DbxUserFilesRequests files;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        String root = System.getProperty("dropbox.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath());
        files = new DbxUserFilesRequests(new File(root));
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
