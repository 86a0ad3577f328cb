package com.raltetix.organizedtimetracker.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Shared timer state and helpers for formatting times and building the date-based progress file
 * names.
 */
public class TimeHelper {

    public static LocalDateTime currentDayDailyProgressList;
    public static ArrayList<String> subjects = new ArrayList<String>();
    public static ArrayList<String> removedSubjects = new ArrayList<String>();
    public static int currentSubject;

    public static int seconds = 0;
    public static int minutes = 0;
    public static int hours = 0;
    public static boolean timeIsTicking;

    public static String startTime, stopTime;
    public static final String timePrefsSave = ".timeConfig";
    public static final int TOTAL = -1;


    /**
     * Resets the time information
     */
    public static void resetTime() {
        seconds = 0;
        minutes = 0;
        hours = 0;
    }


    /**
     * Get a Date object representing the given time
     * @param time int array that represents a time (hours, minutes, seconds)
     * @return Date object
     */
    public static Date getDate(int[] time) {
        // Fields are not padded, e.g. {9, 5, 0} becomes "9:5:0", which SimpleDateFormat still
        // reads. Returns null if parsing fails.
        String dateInString = time[0] + ":" + time[1] + ":" + time[2];
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(dateInString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Adds 1 day to the given date
     * @param date Date object
     * @return new Date
     */
    public static Date addDate(Date date) {

        // Changes and returns the given Date itself. Calendar rolls over month and year ends.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        date.setTime(c.getTimeInMillis());

        return date;
    }


    /**
     *
     * @param hours Integer value (int)
     * @param minutes Integer value (int)
     * @param seconds Integer value (int)
     * @return String in this format (%02d:%02d:%02d)
     */
    public static String getTime(int hours, int minutes, int seconds) {
        return (timeStringFormat(hours) + ":" + timeStringFormat(minutes) + ":" + timeStringFormat(seconds));
    }

    /**
     * Expects "Xh Ym Zs" with one space after h and after m: "1h 5m 30s" gives {1, 5, 30}.
     */
    public static int[] getTime(String time) {
        String hour = time.substring(0, time.indexOf("h"));
        String minute = time.substring(time.indexOf("h")+2, time.indexOf("m"));
        String second = time.substring(time.indexOf("m")+2, time.indexOf("s"));

        int[] hms = new int[3];
        hms[0] = Integer.parseInt(hour);
        hms[1] = Integer.parseInt(minute);
        hms[2] = Integer.parseInt(second);

        return hms;
    }

    /**
     * Pads numbers below 10 with a leading zero, e.g. '01' instead of '1'
     * @param value Integer value (int)
     * @return Formatted string (String)
     */
    public static String timeStringFormat(int value) {
        // Numbers of 10 and above are returned unchanged, e.g. 125 gives "125".
        return (value < 10) ? "0" + value : "" + value;
    }


    /**
     * Gets the current time
     * @return a String with the current time in this format (%02d:%02d:%02d)
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formatter.format(calendar.getTime());
    }

    public static String getProgressDate(LocalDateTime localTime) {
        // E is the short day name and MMMM the full month name.
        return DateTimeFormat.forPattern("E dd MMMM yyyy").print(localTime);
    }

    public static String getFileDate(LocalDateTime localTime) {
        String[] dateParts = DateTimeFormat.forPattern("yyyy-MM-dd").print(localTime).split("-", 0);
        if (dateParts[1].length() < 2) {
            dateParts[1] = "0" + dateParts[1];
        }
        return dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2];
    }

    public static String getFileString(String date) {
        return date.substring(0, date.indexOf("."));
    }

    public static int[] getFileDate(String date) {
        int[] dateReturned = new int[3];
        String[] dateSplitted = date.split("-", 0);
        dateReturned[0] = Integer.parseInt(dateSplitted[0]);
        dateReturned[1] = Integer.parseInt(dateSplitted[1]);
        // Takes the first two characters of the day part so the ".txt" suffix is ignored: "07.txt"
        // gives 7.
        dateReturned[2] = Integer.parseInt(dateSplitted[2].substring(0, 2));

        return dateReturned;
    }

    public static void saveBeginningTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("begginingTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("begginingTime", startTime);
        spe.apply();
    }

    /**
     * Keeps the current startTime when nothing has been saved. The preference file and key must
     * match saveBeginningTime.
     */
    public static void loadCurrentTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("begginingTime", Context.MODE_PRIVATE);
        startTime = sp.getString("begginingTime", startTime);
    }
}
