/*
 * Serves the file requests from a local folder and maps each Dropbox path onto it by its non-empty
 * segments.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Dropbox SDK (its servers can't be reached from here): the file requests, done
 * on the account's folder on this machine. Paths are Dropbox paths: "" or "/" is the root.
 */
public class DbxUserFilesRequests {

    private final File root;

    public DbxUserFilesRequests(File root) {
        this.root = root;
    }

    private File resolve(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (!part.isEmpty())
                file = new File(file, part);
        }
        return file;
    }

    private File existing(String path) throws DbxException {
        File file = resolve(path);
        if (!file.exists() && file != root)
            throw new DbxException("path/not_found: " + path);
        return file;
    }

    /**
     * Returns every entry in one result, sorted by name, and takes "/" as the root. The Dropbox
     * API pages long listings and expects "" for the root.
     */
    public ListFolderResult listFolder(String path) throws DbxException {
        File folder = existing(path);
        if (folder.exists() && !folder.isDirectory())
            throw new DbxException("path/not_folder: " + path);
        String[] names = folder.list();
        List<Metadata> entries = new ArrayList<>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names)
                entries.add(new Metadata(name));
        }
        return new ListFolderResult(entries);
    }

    public void deleteV2(String path) throws DbxException {
        File file = existing(path);
        if (file == root)
            throw new DbxException("path/malformed: " + path);
        delete(file);
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(resolve(path));
    }

    public Downloader download(String path) throws DbxException {
        File file = existing(path);
        if (file.isDirectory())
            throw new DbxException("path/not_file: " + path);
        return new Downloader(file);
    }

    public static class ListFolderResult {

        private final List<Metadata> entries;

        ListFolderResult(List<Metadata> entries) {
            this.entries = entries;
        }

        public List<Metadata> getEntries() {
            return entries;
        }
    }

    public static class UploadBuilder {

        private final File target;

        UploadBuilder(File target) {
            this.target = target;
        }

        /**
         * Ignores the mode, so an upload always replaces any file at the path. The SDK writes as
         * the given mode says.
         */
        public UploadBuilder withMode(WriteMode mode) {
            return this;
        }

        public void uploadAndFinish(InputStream in) throws DbxException, IOException {
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs())
                throw new DbxException("path/conflict: " + target);
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    public static class Downloader {

        private final File source;

        Downloader(File source) {
            this.source = source;
        }

        public void download(OutputStream out) throws DbxException, IOException {
            try (InputStream in = new FileInputStream(source)) {
                copy(in, out);
            }
            out.flush();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
