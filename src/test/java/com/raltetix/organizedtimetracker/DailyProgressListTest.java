/*
 * Robolectric tests of the Daily list tab, page 2 of MainActivity's pager. Before each test, two
 * subjects and day files for today, yesterday and a fixed leap day are written in the entry
 * format. The tests page between days, pick a date, and add, edit and remove entries through the
 * editor and the row menu. They check both the rows shown and the files written. The last test
 * recreates the activity to check the list after a configuration change.
 */
package com.raltetix.organizedtimetracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.DailyProgressList;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.Screens.MainActivity;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class DailyProgressListTest extends UiTestBase {

    private final LocalDateTime now = new LocalDateTime();
    /**
     * File names come from the same TimeHelper.getFileDate the app uses, so they match the files
     * it loads.
     */
    private final String todayFile = "progress/" + TimeHelper.getFileDate(now) + ".txt";
    private final String yesterdayFile = "progress/" + TimeHelper.getFileDate(now.minusDays(1)) + ".txt";
    private MainActivity main;
    private DailyProgressList tab;

    @Before
    public void writeDays() throws Exception {
        write("subjects.txt", "Math\nPhysics\n");
        // Today's two entries are written in time order, so row 1 is the Physics one.
        write(todayFile, entry("Math", "Algebra", "08:00:00", "09:30:00", "1h 30m 0s")
                + entry("Physics", "Optics", "10:00:00", "10:45:10", "0h 45m 10s"));
        write(yesterdayFile, entry("Physics", "Waves", "13:00:00", "14:00:00", "1h 0m 0s"));
        // 29 February 2020 is a date that only a leap year has, used by the date picker check.
        write("progress/2020-02-29.txt", entry("Math", "Leap day", "07:00:00", "07:30:00", "0h 30m 0s"));
    }

    private void openList() {
        main = startMain();
        tab = openTab(main, 2, DailyProgressList.class);
    }

    private RecyclerView rows() {
        // The RecyclerView is the first child of dailyListcontent, which the tab fills with its
        // list fragment.
        return (RecyclerView) ((ViewGroup) tab.getView().findViewById(R.id.dailyListcontent)).getChildAt(0);
    }

    private String row(int position, int id) {
        View row = rows().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String shownDay() {
        return ((TextView) tab.getView().findViewById(R.id.currentDate)).getText().toString();
    }

    @Test
    public void showsADayAndMovesToOtherDays() {
        openList();
        // The tab opens on today, in the format of TimeHelper.getProgressDate.
        assertEquals(TimeHelper.getProgressDate(now), shownDay());
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("Physics", row(1, R.id.subject));
        assertEquals("Optics", row(1, R.id.work));
        assertEquals("10:00:00", row(1, R.id.timeFrom));
        assertEquals("10:45:10", row(1, R.id.timeTo));
        assertEquals("0h 45m 10s", row(1, R.id.time));

        click(tab.getView().findViewById(R.id.previousDayBtn));
        assertEquals(TimeHelper.getProgressDate(now.minusDays(1)), shownDay());
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Waves", row(0, R.id.work));

        // Next from yesterday returns to today, which has 2 rows.
        click(tab.getView().findViewById(R.id.nextDayBtn));
        assertEquals(2, rows().getAdapter().getItemCount());

        click(tab.getView().findViewById(R.id.currentDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months count from zero, so 1 is February. The shown text gives the weekday,
        // day, full month name and year.
        picker.updateDate(2020, 1, 29);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Sat 29 February 2020", shownDay());
        assertEquals("Leap day", row(0, R.id.work));
    }

    @Test
    public void timeAddedByHandGoesToTheShownDay() throws Exception {
        openList();
        click(tab.getView().findViewById(R.id.previousDayBtn));
        // Time added while yesterday is shown is written to yesterday's file, not today's.
        click(tab.getView().findViewById(R.id.addTime));
        EditTimeActivity editor = startNext(main, EditTimeActivity.class);
        click(editor.findViewById(R.id.fromTime));
        pickTime("15:00:00");
        click(editor.findViewById(R.id.toTime));
        pickTime("15:20:00");
        click(editor.findViewById(R.id.save));

        // With no work typed, the work line is saved as a single space, and Math, the first
        // subject, is used. The new entry is appended after the existing one.
        assertEquals(entry("Physics", "Waves", "13:00:00", "14:00:00", "1h 0m 0s")
                + entry("Math", " ", "15:00:00", "15:20:00", "0h 20m 0s"), read(yesterdayFile));
        main = startNext(editor, MainActivity.class);
        tab = openTab(main, 2, DailyProgressList.class);
        // The tab still shows yesterday, because MainActivity resets the shown day only on the
        // first open in the process.
        assertEquals(TimeHelper.getProgressDate(now.minusDays(1)), shownDay());
        assertEquals("15:20:00", row(1, R.id.timeTo));
    }

    @Test
    public void editAnEntryOfAnEarlierDayWithNoTimerHistory() throws Exception {
        openList();
        click(tab.getView().findViewById(R.id.previousDayBtn));

        // A tap on a row opens its popup menu; idle runs the pending main-looper work so the menu
        // is up before clickMenuItem.
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        clickMenuItem("Edit");
        EditTimeActivity editor = startNext(main, EditTimeActivity.class);
        // No toast appears, so editing a past day's entry needs no timer state.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("13:00:00", ((TextView) editor.findViewById(R.id.fromTime)).getText().toString());
        click(editor.findViewById(R.id.toTime));
        pickTime("13:40:00");
        click(editor.findViewById(R.id.save));

        assertEquals(entry("Physics", "Waves", "13:00:00", "13:40:00", "0h 40m 0s"), read(yesterdayFile));
        // Each entry takes five lines, so ten lines mean today's two entries were left alone.
        assertEquals(2, read(todayFile).split("\n").length / 5);
    }

    @Test
    public void removeAnEntry() throws Exception {
        openList();
        View removed = rows().findViewHolderForAdapterPosition(0).itemView;
        removed.performClick();
        idle();
        clickMenuItem("Remove");

        assertEquals(1, rows().getAdapter().getItemCount());
        // The removed entry is gone from the file, and the other one is written back unchanged.
        assertEquals(entry("Physics", "Optics", "10:00:00", "10:45:10", "0h 45m 10s"), read(todayFile));

        // A tap on the row that has left the list opens no menu for it.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        click(removed);
        assertSame(menu, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void aTurnedScreenShowsTheListOnceAndItFollowsTheDay() {
        // Turned first on the Timer tab, then on this one.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        idle();
        main = screen.get();
        openTab(main, 2, DailyProgressList.class);

        screen.recreate();
        idle();
        main = screen.get();
        tab = openTab(main, 2, DailyProgressList.class);

        // One child means the list fragment was not added a second time across the two
        // recreations, and the day buttons still drive the list that is shown.
        assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.dailyListcontent)).getChildCount());
        click(tab.getView().findViewById(R.id.previousDayBtn));
        assertEquals("Waves", row(0, R.id.work));
    }
}
