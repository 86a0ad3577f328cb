/*
 * Plain record of one time entry held in five public strings.
 */
package com.raltetix.organizedtimetracker;

public class TimeSheet {
    public String subject;
    public String timeFrom;
    public String timeTo;
    public String time;
    public String work;
}
