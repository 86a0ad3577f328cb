/*
 * The main activity loads the app's saved data into static helper fields once per process, then
 * builds a five-tab bar kept in step with a ViewPager whose pages come from PagerAdapter. Static
 * methods start, stop and restart TimeService. Each start hands the service a ResultReceiver that
 * writes each tick into the timer view of the activity that started it, and records in viewIsNull
 * whether that view was found. Because firstTimeOpen gates loading, a later creation of this
 * activity in the same process, such as after a rotation, reuses the data already held in the
 * static fields.
 */
package com.raltetix.organizedtimetracker.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerMain;
import com.raltetix.organizedtimetracker.Fragments.DailyProgressList;
import com.raltetix.organizedtimetracker.Fragments.PagerAdapter;
import com.raltetix.organizedtimetracker.Fragments.Progress;
import com.raltetix.organizedtimetracker.Fragments.Timer;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.TimeService;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import org.joda.time.LocalDateTime;

/**
 * The start of the app: the five tabs of PagerAdapter, and the timer service's start and stop.
 */
public class MainActivity extends AppCompatActivity implements
        Timer.OnFragmentInteractionListener,
        DailyProgressList.OnFragmentInteractionListener,
        Progress.OnFragmentInteractionListener {

    /**
     * True until the saved data is loaded in this process. A restore sets it again so that the
     * next open reloads.
     */
    public static boolean firstTimeOpen = true;
    /**
     * Set back to true on every load of the saved data.
     */
    public static boolean firstTimeProgressOpen = true;
    /**
     * Set by the timer's receiver: true when the Timer tab's timer view was gone at a tick.
     */
    public static Boolean viewIsNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Without this gate, a recreated activity would reload from files and overwrite the
        // in-memory state, including the day the Daily list is showing.
        if (firstTimeOpen) {
            loadSavedData();
            firstTimeOpen = false;
        }

        initializeTabMenu();
    }

    private void loadSavedData() {
        // The loads run one after another into static helper fields.
        FileHandler.checkMediaMounted();
        ProgressHelper.loadSubjects(this);
        ProgressHelper.loadRemovedSubjects(this);
        GoalHelper.loadGoals(this);
        ProgressHelper.loadTodayWeekMonth(this);
        TimeHelper.loadCurrentTime(this);

        // currentDayDailyProgressList must be set first, because its file date names the day file
        // that loadSelectedDay reads into timeSheets.
        TimeHelper.currentDayDailyProgressList = new LocalDateTime();
        TimeSheetHelper.timeSheets = ProgressHelper.loadSelectedDay(this, TimeHelper.getFileDate(TimeHelper.currentDayDailyProgressList));

        // The custom interval starts as the pickers do: a week back to today, at midnight.
        CustomDatePickerMain.customFrom = new LocalDateTime().minusWeeks(1).withTime(0, 0, 0, 0);
        CustomDatePickerMain.customTo = new LocalDateTime().withTime(0, 0, 0, 0);
        firstTimeProgressOpen = true;
    }

    private void initializeTabMenu() {
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        final ViewPager viewPager = findViewById(R.id.pager);

        // The tab order has to match PagerAdapter's page order. The tests open index 1 for Goals,
        // 2 for the Daily list and 4 for Information, and the adapter is given the count of 5.
        tabLayout.addTab(tabLayout.newTab().setText("Timer"));
        tabLayout.addTab(tabLayout.newTab().setText("Goals"));
        tabLayout.addTab(tabLayout.newTab().setText("Daily list"));
        tabLayout.addTab(tabLayout.newTab().setText("Progress"));
        tabLayout.addTab(tabLayout.newTab().setText("Information"));

        final PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Two listeners keep the two views in step both ways: swiping the pager moves the selected
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Left empty; the three fragment interaction interfaces all declare this one method, so this
     * covers all three.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Starting from API 26 (Android O), a service that must run as a foreground service is started
     * with startForegroundService; older versions use startService.
     */
    public static void startTimerService(Activity activity) {
        Intent intent = new Intent(activity, TimeService.class);
        // ResultReceiver is Parcelable, so it can travel in the intent's extra under the key
        // "receiver".
        intent.putExtra("receiver", new TimeReceiver(activity));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            activity.startForegroundService(intent);
        else
            activity.startService(intent);
        // Reset at each start, until a tick finds no timer view and sets it again.
        viewIsNull = false;
    }

    public static void stopTimerService(Context context) {
        context.stopService(new Intent(context, TimeService.class));
    }

    /**
     * Starts the service again with a receiver for this activity's timer view.
     */
    public static void restartService(Activity activity) {
        // The stop runs first, so the start creates the service again with the intent that carries
        // this activity's receiver.
        stopTimerService(activity);
        startTimerService(activity);
    }

    /**
     * Shows each tick's time (code 100, key "time") in the timer view of the activity that started
     * the service.
     */
    private static class TimeReceiver extends ResultReceiver {

        private final Activity activity;

        TimeReceiver(Activity activity) {
            // The Handler binds to the creating thread's looper, here the main thread, so
            // onReceiveResult runs there and may change views.
            super(new Handler());
            this.activity = activity;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only code 100 is handled; any other code is ignored.
            if (resultCode != 100)
                return;
            // A finishing activity counts as having no view, and findViewById also gives null when
            // the current layout has no R.id.timer. For example, ticks that arrive after the
            // starting activity has finished set viewIsNull to true and change no text.
            TextView timer = activity.isFinishing() ? null : activity.findViewById(R.id.timer);
            viewIsNull = timer == null;
            if (timer != null)
                timer.setText(resultData.getString("time"));
        }
    }
}
