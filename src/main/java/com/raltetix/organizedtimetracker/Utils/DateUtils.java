/*
 * Formats epoch-millisecond timestamps for display, using the device's default time zone and
 * locale. getFullTime joins the day, year and 24-hour time with spaces, and each part comes from a
 * new SimpleDateFormat. A null time throws when it is unboxed.
 */
package com.raltetix.organizedtimetracker.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getFullTime(Long time){
        return getDay(time) + " " + getYear(time) + " " + getHourMinute(time);
    }

    public static String getHourMinute(Long time){
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return  dateFormat.format(date);
    }

    public static String getDay(Long time){
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        return  dateFormat.format(date);
    }

    public static String getYear(Long time){
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        return dateFormat.format(date);
    }

}
