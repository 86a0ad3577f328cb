/*
 * Saves and loads the subject lists kept in TimeHelper, one subject per line, and the time sheets
 * of each day, one file per date under a progress folder. loadProgress lists that folder, turns
 * each file name back into its date with TimeHelper.getFileString, reads it through
 * loadSelectedDay and adds every duration to totalSinceBeginning, so it reads back the files that
 * saveSelectedDay names. The loaders append to TimeHelper's static lists and do not replace them.
 * Three totals for today, this week and this month are kept apart from these files, in
 * SharedPreferences under "progressfast".
 */
package com.raltetix.organizedtimetracker.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raltetix.organizedtimetracker.Calculator;
import com.raltetix.organizedtimetracker.TimeSheet;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes subjects, removed subjects and per-day time sheets as text files, and keeps
 * running totals in static fields. Files live in the external app files directory when
 * FileHandler.IS_MEDIA_MOUNTED is true, otherwise in internal storage, so saving and loading must
 * see the same flag value.
 */
public class ProgressHelper {

    /**
     * Of these, only totalSinceBeginning is set in this class, by loadProgress, in the "Xh Ym Zs"
     * form that TimeHelper.getTime(String) parses; it stays null until the first time sheet is
     * added.
     */
    public static String totalToday, totalYesterday, totalThisWeek, totalLastWeek, totalYesterdayLastWeek, totalThisMonth, totalLastMonth, totalCustom, totalSinceBeginning;
    /**
     * Written by saveTodayWeekMonth and read back by loadTodayWeekMonth, which sets each to "0h
     * 0m" when its key is absent.
     */
    public static String absoluteTotalToday, absoluteTotalThisWeek, absoluteTotalThisMonth;


    /**
     * A missing file leaves TimeHelper.subjects as it is; any other file adds its lines to it
     * without clearing the list first.
     */
    public static void loadSubjects(Activity act) {

        File subjectsFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            subjectsFile = new File(act.getExternalFilesDir(null), "subjects.txt");
        else
            subjectsFile = new File(act.getFilesDir(), "subjects.txt");

        if(subjectsFile.exists()) {
            String st;
            try {
                BufferedReader subjectsReader = new BufferedReader(new FileReader(subjectsFile));
                while((st = subjectsReader.readLine()) != null) {
                    // stringContains matches whole space-separated words, so "null" and "Math
                    // null" are skipped while "nullable" is kept.
                    if (!StringHelper.stringContains(st, "null")) {
                        TimeHelper.subjects.add(st);
                    }
                }
                subjectsReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites subjects.txt with the current list; a subject that has "null" as a word is
     * written but is dropped again by loadSubjects.
     */
    public static void saveSubjects(Activity act) {
        BufferedWriter subjectsWriter;
        File subjectsFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            subjectsFile = new File(act.getExternalFilesDir(null), "subjects.txt");
        else
            subjectsFile = new File(act.getFilesDir(), "subjects.txt");

        try {
            if(!subjectsFile.exists())
                subjectsFile.createNewFile();
            subjectsWriter = new BufferedWriter(new FileWriter(subjectsFile, false));


            for(String s : TimeHelper.subjects) {
                subjectsWriter.write(s + '\n');
            }
            subjectsWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same filtering as loadSubjects, but it reads removedSubjects.txt and appends to
     * TimeHelper.removedSubjects.
     */
    public static void loadRemovedSubjects(Activity act) {
        File subjectsFile;

        if(FileHandler.IS_MEDIA_MOUNTED) {
            subjectsFile = new File(act.getExternalFilesDir(null), "removedSubjects.txt");
        } else {
            subjectsFile = new File(act.getFilesDir(), "removedSubjects.txt");
        }

        if(subjectsFile.exists()) {
            String st;
            try {
                BufferedReader subjectsReader = new BufferedReader(new FileReader(subjectsFile));
                while((st = subjectsReader.readLine()) != null) {
                    if (!StringHelper.stringContains(st, "null")) {
                        TimeHelper.removedSubjects.add(st);
                    }
                }
                subjectsReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites removedSubjects.txt with TimeHelper.removedSubjects, one entry per line.
     */
    public static void saveRemovedSubjects(Activity act) {
        BufferedWriter subjectsWriter;
        File subjectsFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            subjectsFile = new File(act.getExternalFilesDir(null), "removedSubjects.txt");
        else
            subjectsFile = new File(act.getFilesDir(), "removedSubjects.txt");

        try {
            if(!subjectsFile.exists())
                subjectsFile.createNewFile();
            subjectsWriter = new BufferedWriter(new FileWriter(subjectsFile, false));


            for(String s : TimeHelper.removedSubjects) {
                subjectsWriter.write(s + '\n');
            }
            subjectsWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is left alone; the result of delete is ignored, so a file that cannot be
     * deleted gives no error.
     */
    public static void removeFile(Activity act, String date) {
        File progressFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            progressFile = new File(act.getExternalFilesDir(null), "progress/" + date + ".txt");
        else
            progressFile = new File(act.getFilesDir(), "progress/" + date + ".txt");

        try {
            if(progressFile.exists())
                progressFile.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the whole file for that date. An empty list leaves an empty file, which
     * loadSelectedDay reads as an empty list but loadProgress still lists.
     */
    public static void saveSelectedDay(Activity act, String date, List<TimeSheet> timeSheets) {
        File progressDirectory;
        File progressFile;

        if(FileHandler.IS_MEDIA_MOUNTED) {
            progressDirectory = new File(act.getExternalFilesDir(null), "progress");
            progressFile = new File(act.getExternalFilesDir(null), "progress/" + date + ".txt");
        } else {
            progressDirectory = new File(act.getFilesDir(), "progress");
            progressFile = new File(act.getFilesDir(), "progress/" + date + ".txt");
        }

        try {
            if(!progressDirectory.exists())
                progressDirectory.mkdir();
            if(!progressFile.exists())
                progressFile.createNewFile();

            // loadSelectedDay reads each time sheet back as five lines in this order: subject,
            // work, timeFrom, timeTo, time. A change to the order or count here must be made there
            // too. Every line is written, an unset field as "null", so the records never shift.
            BufferedWriter progressWriter = new BufferedWriter(new FileWriter(progressFile, false));

            for(TimeSheet timeSheet : timeSheets) {
                progressWriter.write(timeSheet.subject + '\n');
                // An empty work text is stored as one space, so a sheet saved with work "" comes
                // back with work " ".
                if ("".equals(timeSheet.work))
                    progressWriter.write(" " + '\n');
                else
                    progressWriter.write(timeSheet.work + '\n');
                progressWriter.write(timeSheet.timeFrom + '\n');
                progressWriter.write(timeSheet.timeTo + '\n');
                progressWriter.write(timeSheet.time + '\n');
            }
            progressWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty list when the file for the date is absent; after an IOException it returns
     * the sheets read before the error.
     */
    public static List<TimeSheet> loadSelectedDay(Activity act, String date) {

        List<TimeSheet> timeSheets = new ArrayList<TimeSheet>();
        File progressFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            progressFile = new File(act.getExternalFilesDir(null), "progress/" + date + ".txt");
        else
            progressFile = new File(act.getFilesDir(), "progress/" + date + ".txt");

        if(progressFile.exists()) {

            try {
                BufferedReader timeSheetReader = new BufferedReader(new FileReader(progressFile));
                String line;

                // Each time sheet is stored as five consecutive lines
                while (true) {
                    TimeSheet timeSheet = new TimeSheet();
                    // Only a missing subject line ends the loop. Fields whose line is missing or
                    // is "null" (an unset field) keep the TimeSheet's defaults.
                    if ((line = timeSheetReader.readLine()) != null) {
                        if(!line.equals("null"))
                            timeSheet.subject = line;
                    } else {
                        break;
                    }

                    // If the file ends partway through a record, that record is still added with
                    // the lines it has, and the next subject read ends the loop.
                    if((line = timeSheetReader.readLine()) != null) {
                        if(!line.equals("null"))
                            timeSheet.work = line;
                    }

                    if((line = timeSheetReader.readLine()) != null) {
                        if(!line.equals("null"))
                            timeSheet.timeFrom = line;
                    }

                    if((line = timeSheetReader.readLine()) != null) {
                        if(!line.equals("null"))
                            timeSheet.timeTo = line;
                    }

                    if((line = timeSheetReader.readLine()) != null) {
                        if(!line.equals("null"))
                            timeSheet.time = line;
                    }

                    timeSheets.add(timeSheet);
                }
                timeSheetReader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return timeSheets;
    }

    /**
     * The running sum starts from the value totalSinceBeginning already holds, not from zero, so
     * each call adds every stored sheet again.
     */
    public static void loadProgress(Activity act) {
        File progressDirectory;

        if(FileHandler.IS_MEDIA_MOUNTED)
            progressDirectory = new File(act.getExternalFilesDir(null), "progress");
        else
            progressDirectory = new File(act.getFilesDir(), "progress");
        ArrayList<String> fileNames = listFilesForFolder(progressDirectory);
        for (String s : fileNames) {
            // The parsed date is used only in the log line below.
            int[] date = TimeHelper.getFileDate(s);
            Log.d("ProgressHelper: ", s + " : " + date[0] + "-" + date[1] + "-" + date[2] );
            // getFileString cuts the name at its first dot, so a file named after a date plus
            // ".txt" gives back the same date string that saveSelectedDay used.
            List<TimeSheet> timeSheets = loadSelectedDay(act, TimeHelper.getFileString(s));
            Log.d("ProgressHelper: ", "" + timeSheets.size());
            for(TimeSheet time : timeSheets) {
                // Stays {0, 0, 0} when no total exists yet, so the first sheet becomes the total.
                int[] timeNow = {0, 0, 0};
                int[] total;
                int[] timeInt;
                // time must have the "Xh Ym Zs" form; for example "1h 30m 45s" parses to {1, 30,
                // 45}.
                timeInt = TimeHelper.getTime(time.time);
                if(totalSinceBeginning != null) {
                    timeNow = TimeHelper.getTime(totalSinceBeginning);
                }
                // The sum from Calculator.addTime is formatted back as "Xh Ym Zs" so that the next
                // sheet can parse it again.
                total = Calculator.addTime(timeInt, timeNow);
                totalSinceBeginning = total[0] + "h " + total[1] + "m " + total[2] + "s";
            }
        }
        Log.d("ProgressHelper: ", "" + totalSinceBeginning);
    }

    /**
     * Returns bare file names with no filtering; when listFiles returns null, as for a missing
     * folder, the list is empty.
     */
    public static ArrayList<String> listFilesForFolder(final File folder) {

        ArrayList<String> filesList = new ArrayList<String>();

        if(folder.listFiles() != null) {
            for (final File fileEntry : folder.listFiles()) {
                filesList.add(fileEntry.getName());
            }
        }
        return filesList;
    }

    /**
     * apply writes in the background, so the values may reach storage after this method returns.
     */
    public static void saveTodayWeekMonth(Activity act) {
        SharedPreferences sp = act.getSharedPreferences("progressfast", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("totalToday", absoluteTotalToday);
        spe.putString("totalThisWeek", absoluteTotalThisWeek);
        spe.putString("totalThisMonth", absoluteTotalThisMonth);
        spe.apply();
    }

    public static void loadTodayWeekMonth(Activity act) {
        SharedPreferences sp = act.getSharedPreferences("progressfast", Context.MODE_PRIVATE);
        absoluteTotalToday = sp.getString("totalToday", "0h 0m");
        absoluteTotalThisWeek = sp.getString("totalThisWeek", "0h 0m");
        absoluteTotalThisMonth =sp.getString("totalThisMonth", "0h 0m");
    }
}
