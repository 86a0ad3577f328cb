/*
 * Checks that ProgressHelper and GoalHelper write files that their load methods read back
 * unchanged. These are the day files of TimeSheet entries, named by date, and the subject,
 * removed-subject and goal lists held in static fields of TimeHelper and GoalHelper. Each test
 * fills those fields or builds entries with sheet(), saves them and loads them again. The last
 * test turns external storage off and finds the files under the activity's internal files
 * directory.
 */
package com.raltetix.organizedtimetracker;

import android.app.Activity;
import android.os.Environment;

import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgressHelperTest extends UiTestBase {

    /**
     * The activity is only built, never created or shown; the tests just pass it to the helpers.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * Builds a TimeSheet with every field the day file stores; work may be empty or null to test
     * how those come back.
     */
    private static TimeSheet sheet(String subject, String work, String from, String to, String time) {
        TimeSheet sheet = new TimeSheet();
        sheet.subject = subject;
        sheet.work = work;
        sheet.timeFrom = from;
        sheet.timeTo = to;
        sheet.time = time;
        return sheet;
    }

    @Test
    public void dayFilesAreReadBackAsWritten() throws Exception {
        List<TimeSheet> day = Arrays.asList(sheet("Pre calc", "Chapter 2 and 3", "08:00:00", "09:30:00", "1h 30m 0s"),
                sheet("Math", "", "22:00:00", "00:00:00", "2h 0m 0s"));
        ProgressHelper.saveSelectedDay(activity, "2026-03-07", day);

        List<TimeSheet> back = ProgressHelper.loadSelectedDay(activity, "2026-03-07");
        assertEquals(2, back.size());
        assertEquals("Pre calc", back.get(0).subject);
        assertEquals("Chapter 2 and 3", back.get(0).work);
        assertEquals("1h 30m 0s", back.get(0).time);
        // The second entry was saved with an empty note and reads back as a single space.
        assertEquals(" ", back.get(1).work);
        // A span that ends at midnight keeps 00:00:00 as its end.
        assertEquals("00:00:00", back.get(1).timeTo);
        // A date with no file loads as an empty list, with no exception.
        assertTrue(ProgressHelper.loadSelectedDay(activity, "2026-03-08").isEmpty());

        ProgressHelper.removeFile(activity, "2026-03-07");
        assertTrue(ProgressHelper.loadSelectedDay(activity, "2026-03-07").isEmpty());
    }

    @Test
    public void aNoteThatMentionsNullOrAnUnsetFieldKeepsEachEntryInItsPlace() {
        // The first note contains the word null and the second entry has no note at all. The
        // assertions check that neither shifts the fields of that entry or of the entries after
        // it.
        List<TimeSheet> day = Arrays.asList(sheet("Math", "Fixed the null check", "08:00:00", "09:00:00", "1h 0m 0s"),
                sheet("Physics", null, "10:00:00", "10:30:00", "0h 30m 0s"),
                sheet("Latin", "Verbs", "11:00:00", "11:15:00", "0h 15m 0s"));
        ProgressHelper.saveSelectedDay(activity, "2026-03-07", day);

        List<TimeSheet> back = ProgressHelper.loadSelectedDay(activity, "2026-03-07");
        assertEquals(3, back.size());
        assertEquals("Fixed the null check", back.get(0).work);
        assertEquals(null, back.get(1).work);
        assertEquals("0h 30m 0s", back.get(1).time);
        assertEquals("Latin", back.get(2).subject);
        assertEquals("0h 15m 0s", back.get(2).time);
    }

    @Test
    public void subjectAndGoalFilesAreReadBackAsWritten() {
        TimeHelper.subjects.addAll(Arrays.asList("Math", "World history"));
        TimeHelper.removedSubjects.add("Latin");
        GoalHelper.goalList.addAll(Arrays.asList("Read two books", "Run"));
        GoalHelper.checkedGoals.addAll(Arrays.asList(true, false));
        ProgressHelper.saveSubjects(activity);
        ProgressHelper.saveRemovedSubjects(activity);
        GoalHelper.saveGoals(activity);
        // resetApp runs between saving and loading, so the lists asserted below are the ones
        // produced by the load calls.
        resetApp();

        ProgressHelper.loadSubjects(activity);
        ProgressHelper.loadRemovedSubjects(activity);
        GoalHelper.loadGoals(activity);
        assertEquals(Arrays.asList("Math", "World history"), TimeHelper.subjects);
        assertEquals(Arrays.asList("Latin"), TimeHelper.removedSubjects);
        assertEquals(Arrays.asList("Read two books", "Run"), GoalHelper.goalList);
        assertEquals(Arrays.asList(true, false), GoalHelper.checkedGoals);
    }

    @Test
    public void withoutExternalStorageFilesGoToInternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The media check runs after the storage state changes. The saves that follow end up under
        // getFilesDir(), and file() finds no subjects.txt.
        FileHandler.checkMediaMounted();
        TimeHelper.subjects.add("Math");
        ProgressHelper.saveSubjects(activity);
        ProgressHelper.saveSelectedDay(activity, "2026-03-07", new ArrayList<TimeSheet>());

        assertTrue(new File(activity.getFilesDir(), "subjects.txt").exists());
        assertTrue(new File(activity.getFilesDir(), "progress/2026-03-07.txt").exists());
        assertFalse(file("subjects.txt").exists());
        // Clearing the list first shows that the load really reads Math back from internal
        // storage.
        TimeHelper.subjects.clear();
        ProgressHelper.loadSubjects(activity);
        assertEquals(Arrays.asList("Math"), TimeHelper.subjects);
    }
}
