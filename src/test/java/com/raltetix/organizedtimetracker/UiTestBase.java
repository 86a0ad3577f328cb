/*
 * Gives Robolectric UI tests a common base: before each test it clears the app's static state in
 * the helper classes and screens, marks external storage as mounted and makes AsyncTasks run on
 * the calling thread. Tests then start a screen with start or startMain and follow the intents it
 * sends with startNext. They drive tabs, dialogs, time pickers and popup menus through the
 * helpers, which idle the main looper after acting so the posted work has run before the test
 * checks anything. The file helpers read and write under the app's external files folder.
 */
package com.raltetix.organizedtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerMain;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person does, from MainActivity, on a phone whose external storage is mounted
 * and whose AsyncTasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {

    protected Application app;

    /**
     * Runs before each test. Static fields keep their values while their class stays loaded, so
     * without this reset one test's subjects, goals, sheets or running timer would carry into the
     * next.
     */
    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask on the calling thread as soon as it is executed, so background
        // loading and saving are done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TimeHelper.subjects.clear();
        TimeHelper.removedSubjects.clear();
        TimeHelper.currentSubject = 0;
        TimeHelper.timeIsTicking = false;
        TimeHelper.startTime = null;
        TimeHelper.stopTime = null;
        TimeHelper.resetTime();
        GoalHelper.goalList.clear();
        GoalHelper.checkedGoals.clear();
        TimeSheetHelper.timeSheets.clear();
        ProgressHelper.totalSinceBeginning = null;
        FileHandler.IS_MEDIA_MOUNTED = true;
        MainActivity.firstTimeOpen = true;
        MainActivity.viewIsNull = null;
        CustomDatePickerMain.okWasPressed = false;
    }

    /**
     * Runs the main looper's tasks that are due now, so posted UI work such as fragment
     * transactions and click follow-ups has happened.
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when it returns.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /** Starts the screen that the given activity asked for last. */
    protected <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // Takes the next started intent from the shadow's queue, so repeated calls walk through
        // the screens in the order they were asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Selects the tab at the given zero-based position and idles so the pager can show its page.
     * It then returns the first fragment of the wanted class that has a view, which skips
     * fragments the manager holds but has not laid out.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T openTab(FragmentActivity activity, int position, Class<T> tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(fragment) && fragment.getView() != null)
                return (T) fragment;
        // Reached when no fragment of that class has a view after the tab switch.
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's text field and presses OK. */
    protected static void answer(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Turns the wheels of the open time picker to "HH:mm:ss" and presses OK. */
    protected static void pickTime(String time) {
        AlertDialog dialog = latestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Searches the dialog's whole window, because the wheels sit inside the view the dialog
        // was given.
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, wheels);
        String[] parts = time.split(":");
        // Takes the wheels in layout order as hours, minutes and seconds, so "07:05:30" sets 7, 5
        // and 30.
        for (int i = 0; i < 3; i++)
            wheels.get(i).setValue(Integer.parseInt(parts[i]));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Walks the tree depth-first, parents before children, and appends each view of the type to
     * found in layout order. The list is not cleared first.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** Picks the item with this title in the popup menu that is open. */
    protected void clickMenuItem(String title) {
        // The popup the application showed last is taken as the open menu.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        List<ListView> lists = new ArrayList<>();
        collect(popup.getContentView(), ListView.class, lists);
        // The first ListView in the popup's content is treated as the menu.
        ListView menu = lists.get(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // Clicks row i without a row view; the position doubles as the item id.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Only builds the path under the app's external files folder; the file need not exist.
     */
    protected File file(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    protected void write(String name, String text) throws IOException {
        File file = file(name);
        // Creates any missing folders, so names with subfolders can be written.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    protected String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** One day file's entry in the five-line form: subject, work, from, to, total. */
    protected static String entry(String subject, String work, String from, String to, String total) {
        // For example, entry("A", "B", "10:00:00", "11:00:00", "01:00:00") gives those five
        // values, each followed by a newline.
        return subject + "\n" + work + "\n" + from + "\n" + to + "\n" + total + "\n";
    }
}
