/*
 * Drives the Goals tab, tab index 1, through the shared helpers of UiTestBase. Goals are added
 * through the add button's dialog, and rows are reached by adapter position in the tab's
 * RecyclerView. Each change is checked on screen and in goals.txt, where each line holds a goal
 * name, a space and its checked flag. openGoals sets the goals field, which list(), row() and
 * addGoal() all read, so it has to run first.
 */
package com.raltetix.organizedtimetracker;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Fragments.Goals;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoalsTest extends UiTestBase {

    private Goals goals;

    private Goals openGoals() {
        goals = openTab(startMain(), 1, Goals.class);
        return goals;
    }

    /**
     * The list has no id of its own: it is taken as the first child of the goalListContent
     * container.
     */
    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) goals.getView().findViewById(R.id.goalListContent)).getChildAt(0);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound view, so this
        // only reaches rows that are laid out.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void addGoal(String goal) {
        click(goals.getView().findViewById(R.id.addGoal));
        answer(latestDialog(), goal);
    }

    @Test
    public void addCheckAndDeleteGoalsAndFindThemOnTheNextStart() throws Exception {
        openGoals();
        addGoal("");
        // The empty name is refused with a toast, so only the three goals that follow make up the
        // count of 3.
        assertEquals("You need to name your goal", ShadowToast.getTextOfLatestToast());
        addGoal("Read two books");
        addGoal("Run");
        addGoal("Sleep early");
        assertEquals(3, list().getAdapter().getItemCount());

        click(row(0).findViewById(R.id.checkBox));
        assertEquals(R.drawable.strike, shadowOf(row(0).findViewById(R.id.text).getBackground()).getCreatedFromResId());
        // Two clicks on the same box leave it unchecked, which the file records as false for Sleep
        // early.
        click(row(2).findViewById(R.id.checkBox));
        click(row(2).findViewById(R.id.checkBox));
        assertEquals("Read two books true\nRun false\nSleep early false\n", read("goals.txt"));

        click(row(1).findViewById(R.id.trash));
        // A second of main-looper time lets work posted by the delete run before goals.txt is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Read two books true\nSleep early false\n", read("goals.txt"));

        resetApp();
        openGoals();
        assertEquals(Arrays.asList("Read two books", "Sleep early"), GoalHelper.goalList);
        assertEquals("Read two books", ((TextView) row(0).findViewById(R.id.text)).getText().toString());
        assertEquals(true, ((CheckBox) row(0).findViewById(R.id.checkBox)).isChecked());
        assertEquals(false, ((CheckBox) row(1).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void aLongPressDragMovesAGoalDownOnePlace() throws Exception {
        openGoals();
        addGoal("First");
        addGoal("Second");
        addGoal("Third");
        RecyclerView list = list();
        View first = row(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();

        touch(list, downTime, MotionEvent.ACTION_DOWN, x, y);
        // Staying still past the long-press timeout, plus a 100 ms margin, lets the long press
        // start the drag before any move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Twelve moves of a tenth of a row height take the finger 1.2 rows down. That lands past
        // the middle of the second row, so First and Second trade places.
        for (int step = 1; step <= 12; step++)
            touch(list, downTime, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 10f);
        touch(list, downTime, MotionEvent.ACTION_UP, x, y + 1.2f * first.getHeight());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("Second", "First", "Third"), GoalHelper.goalList);
        assertEquals(Arrays.asList(false, false, false), GoalHelper.checkedGoals);
    }

    /**
     * Every event shares the gesture's downTime and takes the current uptime as its event time.
     * The 20 ms idle after each one spaces the events out and runs whatever they post. Each event
     * is recycled after dispatch because MotionEvent.obtain takes it from a pool.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
