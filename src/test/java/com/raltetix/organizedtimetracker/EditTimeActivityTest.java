/*
 * Robolectric tests of the time editor, opened as a user does from the Daily list tab's add
 * button. Subjects are put straight into TimeHelper.subjects before the editor opens. The tests
 * pick from and to times, create subjects through the spinner's last item, and check the shown
 * total, the toasts for refused input, and what is written to today's day file, or that nothing is
 * written.
 */
package com.raltetix.organizedtimetracker;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.DailyProgressList;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.Screens.MainActivity;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditTimeActivityTest extends UiTestBase {

    private final String todayFile = "progress/" + TimeHelper.getFileDate(new LocalDateTime()) + ".txt";

    /** Adds time by hand from the Daily list tab, as a person does. */
    private EditTimeActivity openEditor() {
        MainActivity main = startMain();
        DailyProgressList list = openTab(main, 2, DailyProgressList.class);
        click(list.getView().findViewById(R.id.addTime));
        return startNext(main, EditTimeActivity.class);
    }

    private static String text(EditTimeActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void pickSpan(EditTimeActivity editor, String from, String to) {
        click(editor.findViewById(R.id.fromTime));
        pickTime(from);
        click(editor.findViewById(R.id.toTime));
        pickTime(to);
    }

    @Test
    public void pickedFromAndToTimesGiveTheTotal() {
        // The subject is placed in the static list before the editor opens, so the editor's
        // spinner offers it.
        TimeHelper.subjects.add("Math");
        EditTimeActivity editor = openEditor();

        pickSpan(editor, "09:15:30", "10:20:45");

        assertEquals("09:15:30", text(editor, R.id.fromTime));
        assertEquals("10:20:45", text(editor, R.id.toTime));
        // 09:15:30 to 10:20:45 is 1h 5m 15s, the same case CalculatorTest checks.
        assertEquals("1h 5m 15s", text(editor, R.id.timeTotal));
    }

    @Test
    public void chooseASubjectOrCreateOneFromTheSpinner() throws Exception {
        TimeHelper.subjects.add("Math");
        TimeHelper.subjects.add("Physics");
        EditTimeActivity editor = openEditor();
        Spinner spinner = (Spinner) editor.findViewById(R.id.spinnerSubjects);

        // With two subjects, position 2 is the extra last item, "Create new subject", and choosing
        // it opens the naming dialog.
        spinner.setSelection(2);
        idle();
        assertEquals("Create new subject", spinner.getSelectedItem());
        // The item is chosen again for each try: an empty name is refused, then a duplicate is
        // refused, and then "Art" is accepted and selected.
        answer(latestDialog(), "");
        assertEquals("You need to name your subject", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(2);
        idle();
        answer(latestDialog(), "Math");
        assertEquals("You already have that subject", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(2);
        idle();
        answer(latestDialog(), "Art");
        assertEquals("Art", spinner.getSelectedItem());
        // The new subject is appended to subjects.txt, one name per line.
        assertEquals("Math\nPhysics\nArt\n", read("subjects.txt"));

        // Physics is still at position 1 after Art was added; a saved entry's first line is its
        // subject.
        spinner.setSelection(1);
        idle();
        pickSpan(editor, "08:00:00", "09:00:00");
        click(editor.findViewById(R.id.save));
        assertTrue(read(todayFile).startsWith("Physics\n"));
    }

    @Test
    public void saveWritesTheDayAndTheDailyListShowsTheEntry() throws Exception {
        TimeHelper.subjects.add("Math");
        EditTimeActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.newWork)).setText("Algebra");
        pickSpan(editor, "08:00:00", "09:30:00");

        click(editor.findViewById(R.id.save));

        assertEquals(entry("Math", "Algebra", "08:00:00", "09:30:00", "1h 30m 0s"), read(todayFile));
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());
        MainActivity main = startNext(editor, MainActivity.class);
        DailyProgressList list = openTab(main, 2, DailyProgressList.class);
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.getView().findViewById(R.id.dailyListcontent)).getChildAt(0);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aSpanOverMidnightIsSavedAsTwoEntries() throws Exception {
        TimeHelper.subjects.add("Math");
        EditTimeActivity editor = openEditor();
        pickSpan(editor, "22:00:00", "01:30:00");

        click(editor.findViewById(R.id.save));

        // 22:00 to 01:30 is split at midnight into 2h up to 00:00:00 and 1h 30m after it, both
        // written to today's file. The empty work line is saved as a space, which the replace
        // reproduces.
        assertEquals(entry("Math", "", "22:00:00", "00:00:00", "2h 0m 0s").replace("\n\n", "\n \n")
                + entry("Math", "", "00:00:00", "01:30:00", "1h 30m 0s").replace("\n\n", "\n \n"), read(todayFile));
    }

    @Test
    public void saveRefusesAZeroTotalAndAMissingSubject() {
        EditTimeActivity editor = openEditor();
        // With no subject, the spinner's only item asks for a new one: cancel it.
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        // With no subject selected, a zero-length span is refused first with "Select time".
        pickSpan(editor, "08:00:00", "08:00:00");
        click(editor.findViewById(R.id.save));
        assertEquals("Select time", ShadowToast.getTextOfLatestToast());

        pickSpan(editor, "08:00:00", "09:00:00");
        click(editor.findViewById(R.id.save));
        // A real span with no subject gets "Select a subject"; the editor stays open and no day
        // file is created.
        assertEquals("Select a subject", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertFalse(file(todayFile).exists());
    }

    @Test
    public void leavingWithoutSavingWritesNothing() {
        TimeHelper.subjects.add("Math");
        EditTimeActivity editor = openEditor();
        pickSpan(editor, "08:00:00", "09:00:00");

        click(editor.findViewById(R.id.regret));

        assertTrue(editor.isFinishing());
        startNext(editor, MainActivity.class);
        assertFalse(file(todayFile).exists());
    }
}
