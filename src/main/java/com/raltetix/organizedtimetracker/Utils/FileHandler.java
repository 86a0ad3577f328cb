/*
 * Tracks whether external storage is mounted and gathers the app's stored files. listOfFiles
 * merges the entries of the app's external files directory with those inside its progress
 * subfolder, dropping the folder entry named progress itself, so the result is one flat list of
 * files.
 */
package com.raltetix.organizedtimetracker.Utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileHandler {

    public static boolean IS_MEDIA_MOUNTED = true;

    /**
     * IS_MEDIA_MOUNTED stays true until this is called.
     */
    public static void checkMediaMounted(){
        String state = Environment.getExternalStorageState();
        IS_MEDIA_MOUNTED = state.equals(Environment.MEDIA_MOUNTED);
    }

    public static List<File> listOfFiles(Activity activity) {
        // listFiles returns null when the directory cannot be read, which the null checks below
        // guard against.
        File[] f = activity.getExternalFilesDir(null).listFiles();
        File[] pro = activity.getExternalFilesDir("/progress/").listFiles();
        List<File> files = new ArrayList<>();
        if (f != null) {
            files.addAll(Arrays.asList(f));
        }
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().equals("progress")) {
                files.remove(i);
            }
        }
        if (pro != null){
            files.addAll(Arrays.asList(pro));
        }
        return files;
    }
}
