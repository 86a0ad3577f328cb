/*
 * Tests the Timer tab and the TimeService it starts, along with the shared state in TimeHelper's
 * static fields and in the time and progressfast preferences. Tests seed files or preferences,
 * start MainActivity and click the tab's buttons. They then check files, toasts, the started
 * service, its notification and the EditTimeActivity that stopping the timer opens. Robolectric
 * records startService without running it, so each service is built from the intent that the click
 * started.
 */
package com.raltetix.organizedtimetracker;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.Progress;
import com.raltetix.organizedtimetracker.Fragments.Timer;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.Screens.MainActivity;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends UiTestBase {

    /**
     * This is computed once per test instance from the current clock, so the day file written for
     * today has the date the app reads on start.
     */
    private final String today = TimeHelper.getFileDate(new LocalDateTime());

    @Test
    public void startShowsFiveTabsAndLoadsWhatEarlierRunsSaved() throws Exception {
        write("subjects.txt", "Math\nPhysics\n");
        write("removedSubjects.txt", "Latin\n");
        write("goals.txt", "Read two books true\nRun false\n");
        write("progress/" + today + ".txt", entry("Math", "Algebra", "08:00:00", "09:30:00", "1h 30m 0s"));
        // progressToday is later checked against this stored string;
        // theTabShowsTodaysWeeksAndMonthsTotals shows that tab reading its figures from these
        // preferences.
        app.getSharedPreferences("progressfast", 0).edit().putString("totalToday", "1h 30m").commit();

        MainActivity main = startMain();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = tabs.getTabAt(i).getText().toString();
        assertEquals(Arrays.asList("Timer", "Goals", "Daily list", "Progress", "Information"), Arrays.asList(titles));
        assertEquals(Arrays.asList("Math", "Physics"), TimeHelper.subjects);
        assertEquals(Arrays.asList("Latin"), TimeHelper.removedSubjects);
        assertEquals(Arrays.asList("Read two books", "Run"), GoalHelper.goalList);
        assertEquals(Arrays.asList(true, false), GoalHelper.checkedGoals);
        // The first time sheet is the Algebra entry, loaded from the day file named by today.
        assertEquals("Algebra", TimeSheetHelper.timeSheets.get(0).work);
        assertEquals("1h 30m", ((TextView) main.findViewById(R.id.progressToday)).getText().toString());
        // With no other choice made, the spinner selects the first subject.
        assertEquals("Math", ((Spinner) main.findViewById(R.id.spinnerSubjects)).getSelectedItem());
    }

    @Test
    public void addSubjectRefusesEmptyAndDuplicateNamesAndSelectsTheNewOne() throws Exception {
        MainActivity main = startMain();
        TextView add = (TextView) main.findViewById(R.id.addNewSubject);

        click(add);
        answer(latestDialog(), "");
        // The empty name is refused with a toast and never reaches subjects.txt.
        assertEquals("You need to name your subject", ShadowToast.getTextOfLatestToast());

        click(add);
        answer(latestDialog(), "Math");
        click(add);
        answer(latestDialog(), "History");
        click(add);
        answer(latestDialog(), "Math");
        // The repeated name is refused as well, so subjects.txt keeps a single Math.
        assertEquals("You already have that subject", ShadowToast.getTextOfLatestToast());

        assertEquals("Math\nHistory\n", read("subjects.txt"));
        // The subject added last is the one selected.
        assertEquals("History", ((Spinner) main.findViewById(R.id.spinnerSubjects)).getSelectedItem());
    }

    @Test
    public void removeSubjectWithItsTimeOrKeepingIt() throws Exception {
        write("subjects.txt", "Math\nPhysics\nLatin\n");
        write("progress/2020-01-01.txt", entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s")
                + entry("Physics", "b", "10:00:00", "11:00:00", "1h 0m 0s"));
        write("progress/2020-01-02.txt", entry("Math", "c", "08:00:00", "09:00:00", "1h 0m 0s"));
        MainActivity main = startMain();
        Spinner spinner = (Spinner) main.findViewById(R.id.spinnerSubjects);

        // Math, the first subject, is selected, so it is the one removed.
        click(main.findViewById(R.id.removeSubject));
        AlertDialog dialog = latestDialog();
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        // With the box checked, the subject's time goes too. Its entry leaves the first day file,
        // and the second day file, which held only Math, is deleted.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("Physics\nLatin\n", read("subjects.txt"));
        assertEquals(entry("Physics", "b", "10:00:00", "11:00:00", "1h 0m 0s"), read("progress/2020-01-01.txt"));
        assertFalse(file("progress/2020-01-02.txt").exists());

        // The list is now Physics, Latin, so position 1 is Latin.
        spinner.setSelection(1);
        idle();
        click(main.findViewById(R.id.removeSubject));
        // Confirming without touching the checkbox keeps the time and moves Latin to
        // removedSubjects.txt; the spinner then shows Physics.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("Physics\n", read("subjects.txt"));
        assertEquals("Latin\n", read("removedSubjects.txt"));
        assertEquals("Physics", spinner.getSelectedItem());
    }

    @Test
    public void timerNeedsASubjectThenItsServiceShowsTheElapsedTimeEverySecond() throws Exception {
        MainActivity main = startMain();
        TextView timerButton = (TextView) main.findViewById(R.id.timerButton);

        click(timerButton);
        // Without any subject, the button only shows a toast and starts no service.
        assertEquals("Create a subject first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        TimeHelper.subjects.add("Math");
        click(timerButton);
        // The click sets timeIsTicking and asks for TimeService to be started.
        assertTrue(TimeHelper.timeIsTicking);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), started.getComponent().getClassName());

        // The timer started an hour ago.
        LocalDateTime hourAgo = new LocalDateTime().minusHours(1);
        // startTime is moved back one hour and saved, and the service below shows the elapsed time
        // from it.
        TimeHelper.startTime = TimeHelper.getTime(hourAgo.getHourOfDay(), hourAgo.getMinuteOfHour(), hourAgo.getSecondOfMinute());
        TimeHelper.saveBeginningTime(main);
        // The service is built from the recorded intent, and onStartCommand is called with flags 0
        // and start id 1.
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, started).create().startCommand(0, 1);
        // One second of main-looper time lets the service's per-second update run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        String shown = ((TextView) main.findViewById(R.id.timer)).getText().toString();
        // Only the last digit of the seconds is left open, so a few seconds spent by the test do
        // not fail it.
        assertTrue(shown, shown.startsWith("01:00:0"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(TimeService.NOTIF_ID);
        // The tab's timer text and the notification's text hold the same string.
        assertEquals(shown, notification.extras.getString(Notification.EXTRA_TEXT));

        service.destroy();
    }

    @Test
    public void stoppingTheTimerOpensTheEditorWithTheTrackedSpan() throws Exception {
        TimeHelper.subjects.add("Math");
        MainActivity main = startMain();
        TextView timerButton = (TextView) main.findViewById(R.id.timerButton);
        click(timerButton);
        // A fixed start of midnight makes the editor's from time known ahead of time.
        TimeHelper.startTime = "00:00:00";

        click(timerButton);
        EditTimeActivity editor = startNext(main, EditTimeActivity.class);

        // Stopping finishes MainActivity, clears timeIsTicking and opens the editor on the span
        // from startTime to stopTime.
        assertTrue(main.isFinishing());
        assertFalse(TimeHelper.timeIsTicking);
        assertEquals("00:00:00", ((TextView) editor.findViewById(R.id.fromTime)).getText().toString());
        assertEquals(TimeHelper.stopTime, ((TextView) editor.findViewById(R.id.toTime)).getText().toString());
        assertEquals(Calculator.calculateDifferenceString("00:00:00", TimeHelper.stopTime),
                ((TextView) editor.findViewById(R.id.timeTotal)).getText().toString());
    }

    @Test
    public void theNotificationsStopActionOpensTheEditor() throws Exception {
        TimeHelper.subjects.add("Math");
        MainActivity main = startMain();
        click(main.findViewById(R.id.timerButton));
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's first action is STOP, and sending its PendingIntent opens the editor
        // just as the tab's button does.
        assertEquals("STOP", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        EditTimeActivity editor = startNext(main, EditTimeActivity.class);

        assertFalse(TimeHelper.timeIsTicking);
        assertEquals(TimeHelper.startTime, ((TextView) editor.findViewById(R.id.fromTime)).getText().toString());
        // Stopping from the notification also stops the service.
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aServiceTheSystemRestartedKeepsShowingTheTime() throws Exception {
        LocalDateTime hourAgo = new LocalDateTime().minusHours(1);
        TimeHelper.startTime = TimeHelper.getTime(hourAgo.getHourOfDay(), hourAgo.getMinuteOfHour(), hourAgo.getSecondOfMinute());
        // No intent reaches the restarted service, so the saved start time is all it has to show
        // from.
        TimeHelper.saveBeginningTime(app);
        TimeService service = Robolectric.buildService(TimeService.class).create().get();

        // START_STICKY brings the service back with no intent.
        service.onStartCommand(null, 0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        String shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TimeService.NOTIF_ID).extras.getString(Notification.EXTRA_TEXT);
        // The notification still shows about one hour, worked out from the saved start.
        assertTrue(shown, shown.startsWith("01:00:0"));
    }

    @Test
    public void theNotificationsStopWithNoStartTimeOpensAnEmptyEntryAndStopsTheTimer() {
        TimeHelper.subjects.add("Math");
        // timeIsTicking is stored as true so the editor has a running timer to stop.
        app.getSharedPreferences("time", 0).edit().putBoolean("timeIsTicking", true).commit();

        // The STOP action's intent carries no extras.
        EditTimeActivity editor = start(EditTimeActivity.class, new Intent(app, EditTimeActivity.class));

        assertEquals("Oops, something went wrong!", ShadowToast.getTextOfLatestToast());
        assertFalse(TimeHelper.timeIsTicking);
        assertFalse(app.getSharedPreferences("time", 0).getBoolean("timeIsTicking", true));
        // Without a start time, the editor shows a toast, clears the flag both in memory and in
        // the time preferences, and shows a total of 0h 0m 0s.
        assertEquals("0h 0m 0s", ((TextView) editor.findViewById(R.id.timeTotal)).getText().toString());
    }

    @Test
    public void aRestartWhileTheTimerRunsShowsTheStopButton() {
        TimeHelper.subjects.add("Math");
        app.getSharedPreferences("time", 0).edit().putBoolean("timeIsTicking", true).commit();

        MainActivity main = startMain();

        TextView timerButton = (TextView) main.findViewById(R.id.timerButton);
        // The stored flag alone turns the button's left drawable red, its stop look, when
        // MainActivity starts.
        assertEquals(Color.parseColor("#FF0000"), ((GradientDrawable) timerButton.getCompoundDrawables()[0]).getColor().getDefaultColor());
    }

    /** Chooses a subject on the Timer tab, starts, shows the Progress tab, and presses the notification's STOP. */
    private EditTimeActivity stopWhileProgressIsShown(int subject, boolean chooseTotal) throws Exception {
        write("subjects.txt", "Chemistry\nBiology\nPhysics\n");
        MainActivity main = startMain();
        ((Spinner) main.findViewById(R.id.spinnerSubjects)).setSelection(subject);
        idle();
        click(main.findViewById(R.id.timerButton));
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Spinner progressSpinner = (Spinner) openTab(main, 3, Progress.class).getView().findViewById(R.id.spinnerSubjects);
        // Position 0 on the Progress spinner is Total, so the choice is compared by name: the tab
        // opens on the subject the timer uses.
        assertEquals(TimeHelper.subjects.get(subject), progressSpinner.getSelectedItem());
        if (chooseTotal) {
            progressSpinner.setSelection(0);
            idle();
        }
        // STOP is sent after the Progress tab's choice, so the editor's subject shows which
        // subject the stop used once that tab was touched.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        return startNext(main, EditTimeActivity.class);
    }

    @Test
    public void theProgressTabKeepsTheTimersSubjectForTheNotificationsStop() throws Exception {
        EditTimeActivity editor = stopWhileProgressIsShown(2, false);
        // The editor opens on the timer's subject, Physics, at index 2.
        assertEquals("Physics", ((Spinner) editor.findViewById(R.id.spinnerSubjects)).getSelectedItem());
    }

    @Test
    public void stopAfterTotalWasChosenOnTheProgressTabOpensTheEditorOnTheFirstSubject() throws Exception {
        EditTimeActivity editor = stopWhileProgressIsShown(0, true);
        // Choosing Total on the Progress tab sends the editor to the first subject, Chemistry,
        // which here is also the timer's subject at index 0.
        assertEquals("Chemistry", ((Spinner) editor.findViewById(R.id.spinnerSubjects)).getSelectedItem());
    }

    @Test
    public void theTabShowsTodaysWeeksAndMonthsTotals() {
        // Each stored string appears unchanged in its own field on the tab.
        app.getSharedPreferences("progressfast", 0).edit().putString("totalToday", "1h 5m")
                .putString("totalThisWeek", "7h 0m").putString("totalThisMonth", "30h 15m").commit();
        Timer timer = openTab(startMain(), 0, Timer.class);

        assertEquals("1h 5m", ((TextView) timer.getView().findViewById(R.id.progressToday)).getText().toString());
        assertEquals("7h 0m", ((TextView) timer.getView().findViewById(R.id.progressThisWeek)).getText().toString());
        assertEquals("30h 15m", ((TextView) timer.getView().findViewById(R.id.progressThisMonth)).getText().toString());
    }
}
