/*
 * Robolectric tests drive the backup screen the way a user reaches it: from the Information tab,
 * through the link button, and then with backup and restore clicks. A JUnit temporary folder holds
 * the account's files, named through a system property before each test and cleared after it.
 * Backed-up files are read from that folder, and restored files are written into it first. The
 * tests check file contents on both sides and what MainActivity shows after a restore.
 */
package com.raltetix.organizedtimetracker;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.Goals;
import com.raltetix.organizedtimetracker.Fragments.Information;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.backup.BackupAndRestore;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupAndRestoreTest extends UiTestBase {

    @Rule
    public TemporaryFolder account = new TemporaryFolder();

    /**
     * Built once per test instance with the same getFileDate the app uses, so it names the file of
     * the current day.
     */
    private final String today = TimeHelper.getFileDate(new LocalDateTime());
    private MainActivity main;
    private ActivityController<BackupAndRestore> screen;

    @Before
    public void pointTheAccountAtAFolder() {
        // Set before each test and cleared after, so each test sees only its own new folder.
        System.setProperty("dropbox.stub.dir", account.getRoot().getPath());
    }

    @After
    public void forgetTheAccount() {
        System.clearProperty("dropbox.stub.dir");
    }

    /** Opens the backup screen from the Information tab and links the account. */
    private BackupAndRestore openAndLink() {
        main = startMain();
        Information tab = openTab(main, 4, Information.class);
        // The click starts BackupAndRestore through an intent. Robolectric records the intent
        // instead of launching it, so the test takes it and builds the activity from it.
        click(tab.getView().findViewById(R.id.backupAndRestore));
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(BackupAndRestore.class, intent).setup();
        BackupAndRestore backup = screen.get();
        // Before linking, only the auth view shows.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.auth).getVisibility());
        assertEquals(View.GONE, backup.findViewById(R.id.parent).getVisibility());

        click(backup.findViewById(R.id.auth));
        // Linking takes effect when the screen resumes, so the test cycles it through pause and
        // resume after the auth click.
        screen.pause().resume();
        return backup;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String inAccount(String path) throws Exception {
        // Reads the account's copy of a file as UTF-8 text, for comparison with the local file.
        return new String(Files.readAllBytes(new File(account.getRoot(), path).toPath()), "UTF-8");
    }

    @Test
    public void linkAndBackUpEveryFile() throws Exception {
        write("subjects.txt", "Math\n");
        write("removedSubjects.txt", "Latin\n");
        write("goals.txt", "Run true\n");
        write("progress/2020-01-01.txt", entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s"));
        write("progress/" + today + ".txt", entry("Math", "b", "10:00:00", "11:00:00", "1h 0m 0s"));
        BackupAndRestore backup = openAndLink();
        assertEquals(View.GONE, backup.findViewById(R.id.auth).getVisibility());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.parent).getVisibility());
        // Before the first backup the label reads "never".
        assertEquals("Last backup: never", text(backup, R.id.lastBackupText));

        click(backup.findViewById(R.id.backup));

        assertEquals("Math\n", inAccount("subjects.txt"));
        assertEquals("Latin\n", inAccount("removedSubjects.txt"));
        assertEquals("Run true\n", inAccount("goals.txt"));
        assertEquals(read("progress/2020-01-01.txt"), inAccount("progress/2020-01-01.txt"));
        assertEquals(read("progress/" + today + ".txt"), inAccount("progress/" + today + ".txt"));
        // The label must read a word, a two-digit number, a four-digit year and then
        // hours:minutes. The first argument is the failure message, so a mismatch shows the actual
        // text.
        assertTrue(text(backup, R.id.lastBackupText), text(backup, R.id.lastBackupText).matches("Last backup: \\w+ \\d\\d \\d{4} \\d\\d:\\d\\d"));

        // A later backup replaces what the account held.
        file("progress/2020-01-01.txt").delete();
        click(backup.findViewById(R.id.backup));
        // The old day file was deleted locally, and after the second backup the account's progress
        // folder holds only today's file, so a backup replaces the account's contents instead of
        // adding to them.
        assertEquals(Arrays.asList(today + ".txt"), Arrays.asList(new File(account.getRoot(), "progress").list()));
    }

    @Test
    public void restoreABackupMadeBeforeAnyDayWasSaved() throws Exception {
        write("subjects.txt", "Math\nPhysics\n");
        write("goals.txt", "Run false\n");
        BackupAndRestore backup = openAndLink();
        click(backup.findViewById(R.id.backup));
        // No day was saved locally, so the backup creates no progress folder.
        assertFalse(new File(account.getRoot(), "progress").exists());
        // The Timer tab chooses a new third subject, past the end of the two that the backup holds.
        click(main.findViewById(R.id.addNewSubject));
        answer(latestDialog(), "Chemistry");
        assertEquals("Chemistry", ((Spinner) main.findViewById(R.id.spinnerSubjects)).getSelectedItem());
        // Local goals are emptied, so a goal seen after the restore can only have come from the
        // backup.
        write("goals.txt", "");

        click(backup.findViewById(R.id.restore));
        click(backup.findViewById(R.id.back));
        main = startNext(backup, MainActivity.class);

        Spinner subjects = (Spinner) main.findViewById(R.id.spinnerSubjects);
        // Only the two backed-up subjects remain, and the selection that pointed at the third one
        // falls back to Math at index 0.
        assertEquals(2, subjects.getCount());
        assertEquals("Physics", subjects.getItemAtPosition(1));
        assertEquals("Math", subjects.getSelectedItem());
        Goals goals = openTab(main, 1, Goals.class);
        // The RecyclerView is the first child of the container that Goals fills with its list
        // fragment.
        RecyclerView list = (RecyclerView) ((ViewGroup) goals.getView().findViewById(R.id.goalListContent)).getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The line "Run false" shows as "Run": the name comes before the space and the flag after
        // it.
        assertEquals("Run", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void restoreIntoAnAppThatNeverSavedADayAndGoBack() throws Exception {
        write("subjects.txt", "Math\n");
        write("removedSubjects.txt", "Latin\n");
        write("goals.txt", "Run false\n");
        // The account is filled directly, with contents that differ from the local files, so each
        // restored value can be told apart from the local one. The progress folder is created
        // first, because FileWriter does not create parent folders.
        new File(account.getRoot(), "progress").mkdirs();
        for (String[] saved : new String[][]{{"subjects.txt", "Math\nPhysics\n"}, {"removedSubjects.txt", "Latin\n"},
                {"goals.txt", "Run true\nRead false\n"},
                {"progress/" + today + ".txt", entry("Physics", "Optics", "08:00:00", "09:00:00", "1h 0m 0s")}}) {
            try (FileWriter writer = new FileWriter(new File(account.getRoot(), saved[0]))) {
                writer.write(saved[1]);
            }
        }
        BackupAndRestore backup = openAndLink();
        // Before any restore the label reads "never".
        assertEquals("Last restored: never", text(backup, R.id.lastRestoreText));

        click(backup.findViewById(R.id.restore));

        // The restore overwrites the local goals.txt with the account's copy.
        assertEquals("Run true\nRead false\n", read("goals.txt"));
        assertTrue(text(backup, R.id.lastRestoreText).startsWith("Last restored: "));
        click(backup.findViewById(R.id.back));
        assertTrue(backup.isFinishing());
        startNext(backup, MainActivity.class);
        assertEquals(Arrays.asList("Math", "Physics"), TimeHelper.subjects);
        assertEquals(Arrays.asList("Latin"), TimeHelper.removedSubjects);
        // After MainActivity reopens, the helpers hold the restored data: "Run true\nRead false\n"
        // becomes goals [Run, Read] with flags [true, false], and today's one sheet, Optics, came
        // from the account.
        assertEquals(Arrays.asList("Run", "Read"), GoalHelper.goalList);
        assertEquals(Arrays.asList(true, false), GoalHelper.checkedGoals);
        assertEquals(1, TimeSheetHelper.timeSheets.size());
        assertEquals("Optics", TimeSheetHelper.timeSheets.get(0).work);
    }
}
