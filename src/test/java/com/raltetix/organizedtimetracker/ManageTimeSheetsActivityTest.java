/*
 * Tests the screen that manages current and removed subjects, which opens from the Information
 * tab, index 4. Before each test, writeSubjects seeds three current subjects, two removed ones and
 * two day files in which the removed subject Latin has entries. Each test clicks rows of the
 * screen's list, then checks the subject files and day files that result.
 */
package com.raltetix.organizedtimetracker;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.Information;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.Screens.ManageTimeSheetsActivity;
import com.raltetix.organizedtimetracker.backup.BackupAndRestore;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageTimeSheetsActivityTest extends UiTestBase {

    private ManageTimeSheetsActivity manager;

    @Before
    public void writeSubjects() throws Exception {
        // Latin is the only subject in the second day's file, so deleting Latin's time has to
        // remove that whole file.
        write("subjects.txt", "Math\nPhysics\nArt\n");
        write("removedSubjects.txt", "Latin\nGreek\n");
        write("progress/2020-01-01.txt", entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s")
                + entry("Latin", "b", "10:00:00", "11:00:00", "1h 0m 0s"));
        write("progress/2020-01-02.txt", entry("Latin", "c", "08:00:00", "09:00:00", "1h 0m 0s"));
    }

    private void openManager() {
        MainActivity main = startMain();
        Information tab = openTab(main, 4, Information.class);
        click(tab.getView().findViewById(R.id.manageSubjects));
        // startNext is given the class the button should open and returns that activity, which
        // list() and row() then read from.
        manager = startNext(main, ManageTimeSheetsActivity.class);
    }

    private RecyclerView list() {
        return (RecyclerView) manager.findViewById(R.id.subjectsList);
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.text)).getText().toString();
    }

    /**
     * The checkbox step is skipped when the dialog's view is not a CheckBox, so one helper
     * confirms both kinds of dialog. When the box is there, it is set to withTime before the
     * positive button is pressed.
     */
    private void confirm(boolean withTime) {
        AlertDialog dialog = latestDialog();
        if (shadowOf(dialog).getView() instanceof CheckBox)
            ((CheckBox) shadowOf(dialog).getView()).setChecked(withTime);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theInformationTabOpensBothScreens() {
        MainActivity main = startMain();
        Information tab = openTab(main, 4, Information.class);
        click(tab.getView().findViewById(R.id.manageSubjects));
        startNext(main, ManageTimeSheetsActivity.class);
        click(tab.getView().findViewById(R.id.backupAndRestore));
        startNext(main, BackupAndRestore.class);
    }

    @Test
    public void switchBetweenCurrentAndRemovedSubjectsAndGoBack() {
        openManager();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Physics", name(1));
        // The restore button is hidden on current subjects and shown on removed ones.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.restore).getVisibility());

        click(manager.findViewById(R.id.removed));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Greek", name(1));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.restore).getVisibility());

        click(manager.findViewById(R.id.current));
        assertEquals("Math", name(0));
        click(manager.findViewById(R.id.back));
        assertTrue(manager.isFinishing());
        // Back finishes this screen, and the next activity started is MainActivity.
        startNext(manager, MainActivity.class);
    }

    @Test
    public void removeCurrentSubjectsKeepingOrDeletingTheirTime() throws Exception {
        openManager();
        click(row(1).findViewById(R.id.trash));
        // Keeping the time moves Physics to the end of removedSubjects.txt instead of dropping it.
        confirm(false);
        assertEquals("Math\nArt\n", read("subjects.txt"));
        assertEquals("Latin\nGreek\nPhysics\n", read("removedSubjects.txt"));

        click(row(0).findViewById(R.id.trash));
        // Deleting with its time takes Math's entry out of the first day file and keeps Latin's
        // entry there. Math is not added to the removed list.
        confirm(true);
        assertEquals("Art\n", read("subjects.txt"));
        assertEquals(entry("Latin", "b", "10:00:00", "11:00:00", "1h 0m 0s"), read("progress/2020-01-01.txt"));
        assertEquals("Latin\nGreek\nPhysics\n", read("removedSubjects.txt"));
    }

    @Test
    public void restoreARemovedSubjectAndFindItOnTheNextStart() throws Exception {
        openManager();
        click(manager.findViewById(R.id.removed));
        // Greek, the second removed subject, is restored, which leaves only Latin in the removed
        // view.
        click(row(1).findViewById(R.id.restore));
        assertEquals(1, list().getAdapter().getItemCount());

        resetApp();
        startMain();
        // After the restart, the restored subject sits at the end of the loaded current list.
        assertEquals(Arrays.asList("Math", "Physics", "Art", "Greek"), TimeHelper.subjects);
        assertEquals(Arrays.asList("Latin"), TimeHelper.removedSubjects);
    }

    @Test
    public void deleteARemovedSubjectWithAllItsTime() throws Exception {
        openManager();
        click(manager.findViewById(R.id.removed));
        click(row(0).findViewById(R.id.trash));
        // Row 0 of the removed view is Latin. Deleting it with its time leaves only Math's entry
        // in the first day file. The second day file held nothing else, so it is gone.
        confirm(true);

        assertEquals("Greek\n", read("removedSubjects.txt"));
        assertEquals(entry("Math", "a", "08:00:00", "09:00:00", "1h 0m 0s"), read("progress/2020-01-01.txt"));
        assertFalse(file("progress/2020-01-02.txt").exists());
    }
}
