/*
 * Unit tests of Calculator's two time helpers. One gives the difference between two "HH:mm:ss"
 * clock times formatted as "Xh Ym Zs", and the other adds two {hours, minutes, seconds} arrays.
 */
package com.raltetix.organizedtimetracker;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CalculatorTest {

    @Test
    public void differencesCountForwardAndOverMidnight() {
        assertEquals("1h 5m 15s", Calculator.calculateDifferenceString("09:15:30", "10:20:45"));
        // An end earlier than the start counts across midnight: 22:30:15 to 24:00:00 is 1h 29m
        // 45s, and adding 1h 10m 5s gives 2h 39m 50s.
        assertEquals("2h 39m 50s", Calculator.calculateDifferenceString("22:30:15", "01:10:05"));
        assertEquals("0h 0m 0s", Calculator.calculateDifferenceString("07:00:00", "07:00:00"));
    }

    @Test
    public void addingCarriesSecondsIntoMinutesAndMinutesIntoHours() {
        assertArrayEquals(new int[]{1, 0, 0}, Calculator.addTime(new int[]{0, 59, 59}, new int[]{0, 0, 1}));
        // 40s + 30s = 70s carries 1 minute with 10s left; 30 + 45 + 1 = 76 minutes carries 1 hour
        // with 16 left; 1 + 2 + 1 = 4 hours.
        assertArrayEquals(new int[]{4, 16, 10}, Calculator.addTime(new int[]{1, 30, 40}, new int[]{2, 45, 30}));
        // Hours do not wrap at 24: 20h plus 10h gives 30h.
        assertArrayEquals(new int[]{30, 0, 0}, Calculator.addTime(new int[]{20, 0, 0}, new int[]{10, 0, 0}));
    }
}
