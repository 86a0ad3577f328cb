/*
 * Checks TimeHelper's string conversions. Totals such as 12h 5m 30s parse into hour, minute and
 * second, clock times print zero-padded, and day file names are built from dates and parsed back
 * into them.
 */
package com.raltetix.organizedtimetracker;

import com.raltetix.organizedtimetracker.Helpers.TimeHelper;

import org.joda.time.LocalDateTime;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TimeHelperTest {

    @Test
    public void totalsAndClockTimesParseAndPrint() {
        assertArrayEquals(new int[]{12, 5, 30}, TimeHelper.getTime("12h 5m 30s"));
        assertArrayEquals(new int[]{0, 0, 0}, TimeHelper.getTime("0h 0m 0s"));
        assertEquals("01:02:03", TimeHelper.getTime(1, 2, 3));
        // A three-digit number is printed unchanged.
        assertEquals("125", TimeHelper.timeStringFormat(125));
    }

    @Test
    public void dayFileNamesAreZeroPaddedAndReadBack() {
        // The time of day is dropped, so 23:59 still names the 7th.
        assertEquals("2026-03-07", TimeHelper.getFileDate(new LocalDateTime(2026, 3, 7, 23, 59)));
        assertArrayEquals(new int[]{2026, 3, 7}, TimeHelper.getFileDate("2026-03-07.txt"));
        assertArrayEquals(new int[]{2026, 11, 30}, TimeHelper.getFileDate("2026-11-30.txt"));
        assertEquals("2026-03-07", TimeHelper.getFileString("2026-03-07.txt"));
    }
}
