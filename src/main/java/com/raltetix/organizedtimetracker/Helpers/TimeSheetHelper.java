/*
 * Holds one shared static list of TimeSheet objects; its initializer method is empty.
 */
package com.raltetix.organizedtimetracker.Helpers;

import com.raltetix.organizedtimetracker.TimeSheet;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetHelper {

    public static List<TimeSheet> timeSheets = new ArrayList<TimeSheet>();

    public static void initializeTimeSheet() {
    }

}
