/*
 * Tests the Progress tab's totals against day files written around a fixed clock. writeDays pins
 * Joda time to noon on Wednesday the 16th, writes two subjects and six day files, opens the tab
 * (index 3) and chooses Total. Each total sums the entries whose day falls in its span, over all
 * subjects or over the chosen one only. The custom interval is set through CustomDatePickerMain,
 * which the tab opens for a result.
 */
package com.raltetix.organizedtimetracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerMain;
import com.raltetix.organizedtimetracker.Fragments.Progress;
import com.raltetix.organizedtimetracker.Fragments.Timer;
import com.raltetix.organizedtimetracker.Screens.MainActivity;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today is Wednesday 16 December 2026 here.
 */
public class ProgressTest extends UiTestBase {

    private MainActivity main;
    private Progress tab;

    @Before
    public void writeDays() throws Exception {
        // Every span is measured from this pinned moment, so the expected totals are the same on
        // whatever day the test runs.
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 16, 12, 0).toDate().getTime());
        write("subjects.txt", "Math\nPhysics\n");
        write("progress/2026-12-16.txt", entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s")
                + entry("Physics", "b", "10:00:00", "10:30:00", "0h 30m 0s"));
        write("progress/2026-12-15.txt", entry("Math", "c", "08:00:00", "10:00:00", "2h 0m 0s"));
        write("progress/2026-12-08.txt", entry("Math", "d", "08:00:00", "08:10:00", "0h 10m 0s"));
        write("progress/2026-12-13.txt", entry("Physics", "e", "08:00:00", "08:20:00", "0h 20m 0s"));
        write("progress/2026-11-20.txt", entry("Math", "f", "08:00:00", "11:00:00", "3h 0m 0s"));
        write("progress/2026-01-05.txt", entry("Physics", "g", "08:00:00", "13:00:00", "5h 0m 0s"));
        main = startMain();
        tab = openTab(main, 3, Progress.class);
        // The tab opens on the Timer's subject, Math: "Total" is chosen.
        assertEquals("Math", spinner().getSelectedItem());
        // Position 0 is Total and position 1 is Math.
        spinner().setSelection(0);
        idle();
    }

    private Spinner spinner() {
        return (Spinner) tab.getView().findViewById(R.id.spinnerSubjects);
    }

    @After
    public void realClock() {
        // The fixed time is global to Joda, so it is put back to the system clock after every
        // test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private String shown(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private void assertTotals(String today, String yesterday, String yesterdayLastWeek, String thisWeek,
                              String lastWeek, String thisMonth, String lastMonth, String sinceBeginning) {
        assertEquals(today, shown(R.id.todaySoFarTime));
        assertEquals(yesterday, shown(R.id.yesterdayTime));
        assertEquals(yesterdayLastWeek, shown(R.id.yesterdayLastWeekTime));
        assertEquals(thisWeek, shown(R.id.thisWeekTime));
        assertEquals(lastWeek, shown(R.id.lastWeekTime));
        assertEquals(thisMonth, shown(R.id.thisMonthTime));
        assertEquals(lastMonth, shown(R.id.thisMonthBeforeTime));
        assertEquals(sinceBeginning, shown(R.id.sinceBeginningTime));
    }

    @Test
    public void totalsForAllSubjectsAndForOneChosenInTheSpinner() {
        // With Total: today is 1h + 30m. Yesterday is the 2h of the 15th. The same day a week
        // earlier is the 10m of the 8th. This week starts Monday the 14th, giving 1h 30m + 2h.
        // Last week is the 8th's 10m plus the 13th's 20m. This month is 1h 30m + 2h + 10m + 20m =
        // 4h. Last month is November's 3h. Since the beginning is 4h + 3h + 5h = 12h.
        assertTotals("1h 30m 0s", "2h 0m 0s", "0h 10m 0s", "3h 30m 0s", "0h 30m 0s", "4h 0m 0s", "3h 0m 0s", "12h 0m 0s");
        assertEquals("09/12/2026 - 16/12/2026", shown(R.id.customIntervalText));
        // The default interval runs from the 9th to today: 1h 30m + 2h + 20m = 3h 50m, with the
        // 8th falling outside it.
        assertEquals("3h 50m 0s", shown(R.id.customTime));

        Spinner spinner = spinner();
        spinner.setSelection(1);
        idle();
        assertEquals("Math", spinner.getSelectedItem());
        // With Math alone the Physics entries drop out. This week is 1h + 2h, last week is just
        // the 8th, this month is 3h 10m, and since the beginning is 3h 10m + 3h = 6h 10m.
        assertTotals("1h 0m 0s", "2h 0m 0s", "0h 10m 0s", "3h 0m 0s", "0h 10m 0s", "3h 10m 0s", "3h 0m 0s", "6h 10m 0s");

        spinner.setSelection(0);
        idle();
        assertTotals("1h 30m 0s", "2h 0m 0s", "0h 10m 0s", "3h 30m 0s", "0h 30m 0s", "4h 0m 0s", "3h 0m 0s", "12h 0m 0s");
    }

    @Test
    public void theTotalLoadSavesTheTimerTabsFigures() {
        // The total load stores today's figure without seconds in the progressfast preferences,
        // and the Timer tab shows it after a restart.
        assertEquals("1h 30m", app.getSharedPreferences("progressfast", 0).getString("totalToday", null));
        resetApp();
        Timer timer = openTab(startMain(), 0, Timer.class);
        assertEquals("1h 30m", ((TextView) timer.getView().findViewById(R.id.progressToday)).getText().toString());
        assertEquals("3h 30m", ((TextView) timer.getView().findViewById(R.id.progressThisWeek)).getText().toString());
        assertEquals("4h 0m", ((TextView) timer.getView().findViewById(R.id.progressThisMonth)).getText().toString());
    }

    @Test
    public void swipingDownRefreshesTheTotals() throws Exception {
        // Today's file now holds only the 1h Math entry. A refresh must therefore show 1h for
        // today and 12h - 30m = 11h 30m since the beginning.
        write("progress/2026-12-16.txt", entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s"));
        SwipeRefreshLayout refresher = (SwipeRefreshLayout) tab.getView().findViewById(R.id.swipeRefresher);
        // The host draws no frames, so the pull's animation never ends: hand its refresh on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        idle();

        assertEquals("1h 0m 0s", shown(R.id.todaySoFarTime));
        assertEquals("11h 30m 0s", shown(R.id.sinceBeginningTime));
        // The refresh indicator is off again once the load has finished.
        assertFalse(refresher.isRefreshing());
    }

    @Test
    public void aLoadStartedWhileAnotherIsWaitingCountsEachEntryOnce() {
        List<Runnable> waiting = new ArrayList<>();
        // Async tasks are queued instead of run, so the Math load and the Total load both wait
        // until the loop below runs them one after the other.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        spinner().setSelection(1);
        idle();
        spinner().setSelection(0);
        idle();

        for (Runnable load : waiting)
            load.run();
        idle();

        // The figures match those of a single Total load, so no entry was counted twice.
        assertTotals("1h 30m 0s", "2h 0m 0s", "0h 10m 0s", "3h 30m 0s", "0h 30m 0s", "4h 0m 0s", "3h 0m 0s", "12h 0m 0s");
    }

    private CustomDatePickerMain openPicker() {
        click(tab.getView().findViewById(R.id.customLayout));
        // While the picker is open, the main layout's foreground is dimmed to alpha 150;
        // returnFrom checks that it goes back to 0.
        assertEquals(150, ((FrameLayout) main.findViewById(R.id.mainLayout)).getForeground().getAlpha());
        return startNext(main, CustomDatePickerMain.class);
    }

    private void returnFrom(CustomDatePickerMain picker) {
        assertTrue(picker.isFinishing());
        // The result is delivered by hand: the picker's request is taken from the activities main
        // started and answered with RESULT_OK and an empty intent.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.mainLayout)).getForeground().getAlpha());
    }

    /**
     * updateDate takes a zero-based month, so 11 is December. The helper sets both pickers in that
     * month, presses OK and hands the result back.
     */
    private void pickInterval(int fromDay, int toDay) {
        CustomDatePickerMain picker = openPicker();
        ((DatePicker) picker.findViewById(R.id.customDatePicker)).updateDate(2026, 11, fromDay);
        idle();
        ((DatePicker) picker.findViewById(R.id.customDatePicker2)).updateDate(2026, 11, toDay);
        idle();
        click(picker.findViewById(R.id.okPickerBtn));
        returnFrom(picker);
    }

    @Test
    public void aCustomIntervalShowsItsTotal() {
        // Between the 1st and the 10th, only Math's 10m on the 8th counts.
        pickInterval(1, 10);
        assertEquals("01/12/2026 - 10/12/2026", shown(R.id.customIntervalText));
        assertEquals("0h 10m 0s", shown(R.id.customTime));
    }

    @Test
    public void aCustomIntervalOfAChosenSubjectShowsOnlyItsTime() {
        spinner().setSelection(1);
        idle();
        // Between the 13th and the 16th, Math has 2h on the 15th and 1h today. Physics' 20m on the
        // 13th is left out.
        pickInterval(13, 16);
        assertEquals("13/12/2026 - 16/12/2026", shown(R.id.customIntervalText));
        assertEquals("3h 0m 0s", shown(R.id.customTime));
    }

    @Test
    public void okIsRefusedWhileFromIsAfterToAndCancelChangesNothing() {
        CustomDatePickerMain picker = openPicker();
        ((DatePicker) picker.findViewById(R.id.customDatePicker)).updateDate(2026, 11, 20);
        idle();
        // From is now the 20th, later than the default to of the 16th, so the OK button turns red
        // and does not close the picker.
        TextView ok = (TextView) picker.findViewById(R.id.okPickerBtn);
        assertEquals(Color.parseColor("#ee0000"), ok.getCurrentTextColor());
        click(ok);
        assertFalse(picker.isFinishing());

        // After nextPickerBtn, cancel closes the picker. The interval and total shown keep their
        // defaults even though an OK result is delivered.
        click(picker.findViewById(R.id.nextPickerBtn));
        click(picker.findViewById(R.id.cancel));
        returnFrom(picker);
        assertEquals("09/12/2026 - 16/12/2026", shown(R.id.customIntervalText));
        assertEquals("3h 50m 0s", shown(R.id.customTime));
    }
}
