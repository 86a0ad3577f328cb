/*
 * Does clock arithmetic on hour-minute-second triples stored as three-element int arrays indexed
 * by HOURS, MINUTES and SECONDS. Colon-separated text times are parsed into such arrays, turned
 * into Dates by TimeHelper, subtracted and split back into fields, while addTime sums two triples
 * with carries.
 */
package com.raltetix.organizedtimetracker;

import com.raltetix.organizedtimetracker.Helpers.TimeHelper;

import java.util.Date;

public class Calculator {

    public static final int HOURS = 0;
    public static final int MINUTES = 1;
    public static final int SECONDS = 2;

    /**
     * Both times must be H:M:S. Fewer than three parts throws ArrayIndexOutOfBoundsException, and
     * a non-numeric part throws NumberFormatException. The result reads like "1h 2m 3s", with no
     * zero padding.
     */
    public static String calculateDifferenceString(String time1, String time2)
    {

        String[] split1 = time1.split(":");
        String[] split2 = time2.split(":");

        int[] t1 = {Integer.parseInt(split1[HOURS]), Integer.parseInt(split1[MINUTES]), Integer.parseInt(split1[SECONDS]) };
        int[] t2 = {Integer.parseInt(split2[HOURS]), Integer.parseInt(split2[MINUTES]), Integer.parseInt(split2[SECONDS]) };

        int[] finalTime = calculateTimeDifference(t1, t2);

        return finalTime[HOURS] + "h " + finalTime[MINUTES] + "m " + finalTime[SECONDS] + "s";

    }

    public static int[] calculateTimeDifference(int[] time1, int[] time2)
    {
        Date date1 = TimeHelper.getDate(time1);
        Date date2 = TimeHelper.getDate(time2);

        if (date2.getTime() < date1.getTime())
            date2 = TimeHelper.addDate(date2);

        long difference = date2.getTime() - date1.getTime();

        // Example: a difference of 3,723,000 ms gives 3723 s % 60 = 3, 62 min % 60 = 2 and 1 h %
        // 24 = 1. Hours are taken modulo 24, so no result exceeds 23:59:59.
        long seconds = difference / 1000 % 60;
        long minutes = difference / (60 * 1000) % 60;
        long hours = difference / (60 * 60 * 1000) % 24;

        return new int[]{(int)hours, (int)minutes, (int)seconds};
    }

    public static int[] addTime(int[] time1, int[] time2) {
        int[] finalTime = new int[3];

        finalTime[HOURS] = time1[HOURS] + time2[HOURS];

        finalTime[MINUTES] = time1[MINUTES] + time2[MINUTES];
        // Each input field is expected to be in 0..59, so a sum is at most 118 and one subtraction
        // of 60 is enough. Hours are never capped.
        if (finalTime[MINUTES] >= 60) {
            finalTime[MINUTES] = finalTime[MINUTES] - 60;
            finalTime[HOURS] = finalTime[HOURS] + 1;
        }

        finalTime[SECONDS] = time1[SECONDS] + time2[SECONDS];
        // Example: 0:59:30 plus 0:00:30 gives 60 seconds, which carries into minutes and makes
        // them 60. That carries again into hours, so the result is 1:00:00.
        if (finalTime[SECONDS] >= 60) {
            finalTime[SECONDS] = finalTime[SECONDS] - 60;

            finalTime[MINUTES] = finalTime[MINUTES] + 1;
            if (finalTime[MINUTES] >= 60) {
                finalTime[MINUTES] = finalTime[MINUTES] - 60;
                finalTime[HOURS] = finalTime[HOURS] + 1;
            }
        }

        return finalTime;
    }
}
