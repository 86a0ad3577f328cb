/*
 * Shows how much recorded time falls into fixed periods (today, yesterday, the same weekday a week
 * before, this and last week, this and last month, all time) and a picked interval, over all
 * subjects or one chosen in a spinner. The views start from totals cached as strings in static
 * ProgressHelper fields. One of three AsyncTasks recomputes them by reading each day file in a
 * progress folder, adding record times into those fields, then copying them to the views in
 * onPostExecute. The selected subject sits in TimeHelper.currentSubject and the interval in
 * CustomDatePickerMain's static fields.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Calculator;
import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerFrom;
import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerMain;
import com.raltetix.organizedtimetracker.CustomDateCalculator.CustomDatePickerTo;
import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.TimeSheet;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Progress.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Progress#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Progress extends Fragment implements CustomDatePickerFrom.OnFragmentInteractionListener, CustomDatePickerTo.OnFragmentInteractionListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Layout owned by the activity, not by this fragment's view; its foreground drawable is dimmed
     * while the custom date picker is open and cleared again when it returns.
     */
    private FrameLayout mainLayout;

    /**
     * Bound in onCreateView and written by the tasks' onPreExecute and onPostExecute, so a task
     * must not start before initializeTime and initializeCustomView have run.
     */
    private TextView todaySoFarTime, yesterdayTime, yesterdayTimeLastWeek, thisWeekTime, lastWeekTime, thisMonthTime, lastMonthTime, sinceBeginningTime, customTime, customIntervalText;

    /**
     * Position 0 holds "Total" (or the hint when there are no subjects); a position p above 0
     * stands for TimeHelper.subjects index p - 1.
     */
    private Spinner subjectSpinner;
    private SpinnerAdapter subjectSpinnerAdapter;

    /**
     * Its spinning indicator is turned off by the Chosen and Total tasks when they finish, not by
     * the refresh listener.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Copied from the arguments bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    public Progress() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Progress.
     */
    public static Progress newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields, because the framework keeps
        // a fragment's arguments when it recreates the fragment, while a new instance's fields
        // start empty.
        Progress fragment = new Progress();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created through the empty constructor without newInstance;
        // the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looked up here, not in onCreate: a fragment restored with the activity is created before
        // the activity has its layout.
        mainLayout = getActivity().findViewById(R.id.mainLayout);
        // Starts the view with no dim on the activity layout; customDatePopup raises the alpha and
        // onActivityResult lowers it again.
        mainLayout.getForeground().setAlpha(0);

        // Passing false attaches nothing to container here; the framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_progress, container, false);

        // The initializers bind the views the tasks write to, so they must come before any task is
        // started below or from the spinner listener.
        initializeText(view);
        initializeTime(view);
        initializeSubjectSpinner(view);
        initializeCustomView(view);
        initializeSwipeRefreshLayout(view);

        // While the static flag is true, creating the view recomputes over all subjects; clearing
        // it means later creations show the cached ProgressHelper strings until the user picks a
        // subject, refreshes or changes the interval.
        if (MainActivity.firstTimeProgressOpen) {
            new LoadProgressBackgroundTotalAsyncTask().execute();
            MainActivity.firstTimeProgressOpen = false;
        }

        return view;
    }

    private void initializeSwipeRefreshLayout(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresher);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!TimeHelper.subjects.isEmpty()) {
                    swipeRefreshLayout.setRefreshing(true);

                    // TOTAL means "Total" is selected. Any other value is an index into
                    // TimeHelper.subjects.
                    if (TimeHelper.currentSubject == TimeHelper.TOTAL)
                        new LoadProgressBackgroundTotalAsyncTask().execute();
                    else
                        new LoadProgressBackgroundChosenAsyncTask(TimeHelper.subjects.get(TimeHelper.currentSubject)).execute();
                } else {
                    // With no subjects nothing is reloaded, and since only the tasks switch the
                    // indicator off, it is stopped here directly.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Each header gets the part after its leading words styled with R.style.vs.
     */
    private void initializeText(View view) {
        initializeYesterdayText(view);
        initializeThisWeekText(view);
        initializeThisMonthText(view);
    }

    private void initializeYesterdayText(View view) {
        SpannableString ss = new SpannableString("Yesterday vs same day last week");
        // Start index 9 is the length of "Yesterday", so the span covers " vs same day last week"
        // up to the string's end; exclusive-exclusive means text inserted at either edge would not
        // take the style.
        ss.setSpan(new TextAppearanceSpan(this.getContext(), R.style.vs), 9, "Yesterday vs same day last week".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = view.findViewById(R.id.yesterdayText);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void initializeThisWeekText(View view) {
        SpannableString ss = new SpannableString("This week vs last week");
        // 9 is the length of "This week", so the styled part is " vs last week".
        ss.setSpan(new TextAppearanceSpan(this.getContext(), R.style.vs), 9, "This week vs last week".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = view.findViewById(R.id.thisWeekText);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void initializeThisMonthText(View view) {
        SpannableString ss = new SpannableString("This month vs last month");
        // Start 10 is the length of "This month", one more than the week header, so the style
        // begins at " vs last month".
        ss.setSpan(new TextAppearanceSpan(this.getContext(), R.style.vs), 10, "This month vs last month".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = view.findViewById(R.id.thisMonthText);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void initializeCustomView(View view) {
        customIntervalText = view.findViewById(R.id.customIntervalText);
        customTime = view.findViewById(R.id.customTime);

        RelativeLayout customLayout = view.findViewById(R.id.customLayout);

        // Shows the interval currently held in CustomDatePickerMain's static fields, the same
        // bounds the tasks use when summing the custom total.
        customIntervalText.setText(CustomDatePickerMain.getCustomIntervalString(CustomDatePickerMain.customFrom, CustomDatePickerMain.customTo));

        // Tapping the custom row opens the picker activity; its result arrives in
        // onActivityResult.
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePopup();
            }
        });
    }

    /**
     * Each view is filled from the string a task last left in ProgressHelper, so a recreated view
     * shows earlier results without reading any files.
     */
    private void initializeTime(View view) {
        initializeYesterdayTime(view);
        initializeYesterdayLastWeekTime(view);
        initializeTodaySoFarTime(view);
        initializeThisWeekTime(view);
        initializeLastWeekTime(view);
        initializeThisMonthTime(view);
        initializeLastMonthTime(view);
        initializeSinceBeginningTime(view);
    }

    private void initializeSinceBeginningTime(View view) {
        sinceBeginningTime = view.findViewById(R.id.sinceBeginningTime);
        sinceBeginningTime.setText(ProgressHelper.totalSinceBeginning);
    }

    private void initializeThisMonthTime(View view) {
        thisMonthTime = view.findViewById(R.id.thisMonthTime);
        thisMonthTime.setText(ProgressHelper.totalThisMonth);
    }

    private void initializeLastMonthTime(View view) {
        lastMonthTime = view.findViewById(R.id.thisMonthBeforeTime);
        lastMonthTime.setText(ProgressHelper.totalLastMonth);
    }

    private void initializeThisWeekTime(View view) {
        thisWeekTime = view.findViewById(R.id.thisWeekTime);
        thisWeekTime.setText(ProgressHelper.totalThisWeek);
    }

    private void initializeLastWeekTime(View view) {
        lastWeekTime = view.findViewById(R.id.lastWeekTime);
        lastWeekTime.setText(ProgressHelper.totalLastWeek);
    }

    private void initializeYesterdayTime(View view) {
        yesterdayTime = view.findViewById(R.id.yesterdayTime);
        yesterdayTime.setText(ProgressHelper.totalYesterday);
    }

    private void initializeYesterdayLastWeekTime(View view) {
        yesterdayTimeLastWeek = view.findViewById(R.id.yesterdayLastWeekTime);
        yesterdayTimeLastWeek.setText(ProgressHelper.totalYesterdayLastWeek);
    }

    private void initializeTodaySoFarTime(View view) {
        todaySoFarTime = view.findViewById(R.id.todaySoFarTime);
        todaySoFarTime.setText(ProgressHelper.totalToday);
    }

    /**
     * Forwards to the host only while attached; after onDetach mListener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Builds the list from the current TimeHelper.subjects; it runs from initializeSubjectSpinner,
     * so a view created later picks up subjects added since.
     */
    private void setSubjectSpinnerAdapter() {

        List<String> spinnerList = new ArrayList<>();

        // Example: subjects [Work, Study] give [Total, Work, Study]; an empty list gives the
        // single hint item instead.
        if (!TimeHelper.subjects.isEmpty()) {
            spinnerList.add("Total");
            spinnerList.addAll(TimeHelper.subjects);
        } else
            spinnerList.add("No data, add new subject");

        // Without an activity there is no context for the adapter, so the spinner is left without
        // one.
        if (getActivity() != null) {
            // Fully qualified because the imported android.widget.SpinnerAdapter has the same
            // simple name; the field keeps the Android interface type.
            subjectSpinnerAdapter = new com.raltetix.organizedtimetracker.SpinnerAdapter(spinnerList, getActivity());
            subjectSpinner.setAdapter(subjectSpinnerAdapter);

            // "Total" at 0 shifts the subjects by one, and -1 ("Total") selects position 0. The
            // "No data" hint is the only item when there are no subjects.
            subjectSpinner.setSelection(TimeHelper.subjects.isEmpty() ? 0 : TimeHelper.currentSubject + 1);
        }
    }

    private void initializeSubjectSpinner(View view) {

        subjectSpinner = view.findViewById(R.id.spinnerSubjects);
        subjectSpinner.setDropDownVerticalOffset(100);

        setSubjectSpinnerAdapter();

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no subjects the only item is the hint, and a load over all files still
                // runs.
                if (!TimeHelper.subjects.isEmpty()) {
                    if (position != 0) {

                        // Example: with subjects [Work, Study], position 2 stores index 1, Study.
                        TimeHelper.currentSubject = position - 1;
                        Log.d("Progress: ", "SUBJECT: " + TimeHelper.subjects.get(TimeHelper.currentSubject));

                        // The subject name, not the index, goes to the task, so a later change of
                        // currentSubject does not change what this run filters on.
                        new LoadProgressBackgroundChosenAsyncTask(TimeHelper.subjects.get(TimeHelper.currentSubject)).execute();
                    } else {
                        // TOTAL marks the "Total" choice. onRefresh checks for this value to decide
                        // which task to run.
                        TimeHelper.currentSubject = TimeHelper.TOTAL;
                        new LoadProgressBackgroundTotalAsyncTask().execute();
                    }
                } else
                    new LoadProgressBackgroundTotalAsyncTask().execute();

            }

            // Nothing is cleared when the selection goes away; the views keep their last totals.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void customDatePopup() {

        // Dims the activity's foreground while the picker is shown (drawable alpha runs from 0,
        // clear, to 255, opaque); onActivityResult puts it back to 0.
        mainLayout.getForeground().setAlpha(150);

        Intent intent = new Intent(getActivity(), CustomDatePickerMain.class);
        // Started from the fragment so the result comes back to this fragment's onActivityResult;
        // request code 0 is not checked there.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Undims on any return, OK or not, whatever request or result code came back.
        mainLayout.getForeground().setAlpha(0);

        // The picker reports OK through this static flag rather than through resultCode.
        if (CustomDatePickerMain.okWasPressed) {

            customIntervalText.setText(CustomDatePickerMain.getCustomIntervalString(CustomDatePickerMain.customFrom, CustomDatePickerMain.customTo));

            // The same choice as the swipe-down refresh: all subjects for "Total", else the chosen one.
            if (TimeHelper.subjects.isEmpty() || TimeHelper.currentSubject == TimeHelper.TOTAL)
                new LoadProgressBackgroundCustomAsyncTask().execute();
            else
                new LoadProgressBackgroundChosenAsyncTask(TimeHelper.subjects.get(TimeHelper.currentSubject)).execute();

            // Cleared after use so a later return without OK does not reload again.
            CustomDatePickerMain.okWasPressed = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time with a RuntimeException rather than
        // at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Empty implementation of the picker listener callback; any Uri passed here is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Must be implemented by any activity hosting this fragment, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Recomputes only the custom-interval total. It counts records of every subject, so it runs
     * when "Total" (or no subject) is selected.
     */
    public class LoadProgressBackgroundCustomAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The date-only pattern leaves the time fields at zero, so the result is midnight of that
         * day.
         */
        private LocalDateTime getDateFromString(String dateString) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            return formatter.parseLocalDateTime(dateString);
        }

        private void resetAll() {

            // Only the custom total is zeroed; the other totals and their views keep the values a
            // previous task left.
            ProgressHelper.totalCustom = "0h 0m 0s";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the custom view shows the placeholder, because only that total is recomputed.
            customTime.setText("Loading data...");

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The swipe indicator is not touched, since this task is started only from
            // onActivityResult.
            customTime.setText(ProgressHelper.totalCustom);
        }

        private String fixFileDate(int[] date) {
            // Builds year-month-day with month and day zero-padded to two digits, matching the
            // yyyy-MM-dd pattern of getDateFromString: month 3 and day 7 give "-03-07", month 12
            // and day 25 give "-12-25".
            String dateS = date[0] + "-";

            dateS += (date[1] < 10) ? "0" + date[1] : "" + date[1];
            dateS += "-";
            dateS += (date[2] < 10) ? "0" + date[2] : "" + date[2];

            return dateS;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset here, not in onPreExecute: tasks sum one after another, and a task started
            // while another sums must not zero the totals under it.
            resetAll();

            File rootFolder = null;

            // Without an activity there is no files directory, so the task ends here after
            // resetting; onPostExecute still runs and shows the reset value.
            if (getActivity() == null)
                return null;

            //if external memory is not mounted try to use internal memory:
            if (FileHandler.IS_MEDIA_MOUNTED)
                rootFolder = new File(getActivity().getExternalFilesDir(null), "progress");
            else
                rootFolder = new File(getActivity().getFilesDir(), "progress");


            // Each file holds one day's records and its name gives that day, so every record in it
            // gets the same date.
            for (String file : ProgressHelper.listFilesForFolder(rootFolder)) {
                int[] date = TimeHelper.getFileDate(file);

                String dateFileName = fixFileDate(date);

                // Loads all records of that day; this task keeps every subject, with no test on
                // record.subject.
                List<TimeSheet> results = ProgressHelper.loadSelectedDay(getActivity(), TimeHelper.getFileString(file));
                for (TimeSheet record : results) {

                    int[] totalT = TimeHelper.getTime(record.time);

                    LocalDateTime dateTime = getDateFromString(dateFileName);

                    // The record is placed at midnight of its file's day for the comparison below.
                    LocalDateTime dateTimeWithoutHours = dateTime.hourOfDay().setCopy(0).minuteOfHour().setCopy(0).secondOfMinute().setCopy(0);
                    // Both ends are inclusive: a day whose midnight equals customFrom or customTo
                    // counts.
                    if (dateTimeWithoutHours.toDate().getTime() >= CustomDatePickerMain.customFrom.toDate().getTime() && dateTimeWithoutHours.toDate().getTime() <= CustomDatePickerMain.customTo.toDate().getTime()) {
                        Log.d("Progress: ", dateTimeWithoutHours.toDate() + " : " + CustomDatePickerMain.customFrom.toDate().getTime() + " : " + CustomDatePickerMain.customTo.toDate().getTime());

                        // The running total is kept only as a string, so each record parses it
                        // back with getTime, adds its own time, and writes the result in the h m s
                        // form that getTime reads on the next record.
                        totalT = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalCustom));
                        ProgressHelper.totalCustom = totalT[0] + "h " + totalT[1] + "m " + totalT[2] + "s";
                    }
                }
            }

            Log.d("ProgressHelper: ", ProgressHelper.totalSinceBeginning);

            return null;
        }

    }

    /**
     * Recomputes every period total for one subject: only records whose subject equals the name
     * given to the constructor are counted. It neither touches the absolute totals nor saves
     * anything.
     */
    public class LoadProgressBackgroundChosenAsyncTask extends AsyncTask<String, String, String> {

        /**
         * today, yesterday and yesterdayLastWeek hold day strings from TimeHelper.getFileDate,
         * compared by equality against each file's day string.
         */
        private String subject, yesterday, yesterdayLastWeek, today;
        /**
         * Midnight today and midnight seven days ago; the week and month bounds are derived from
         * them.
         */
        private LocalDateTime todayTimeDate, lastWeekTimeDate;

        public LoadProgressBackgroundChosenAsyncTask(String subject) {
            this.subject = subject;
        }

        /**
         * Called from doInBackground, so the dates are taken when the task actually runs rather
         * than when it was created.
         */
        private void initializeDates() {
            LocalDateTime now = new LocalDateTime();
            todayTimeDate = now.withTime(0, 0, 0, 0);

            today = TimeHelper.getFileDate(now);
            yesterday = TimeHelper.getFileDate(now.minusDays(1));

            // One day back, then one week back: eight days before now, the same weekday as
            // yesterday.
            yesterdayLastWeek = TimeHelper.getFileDate(now.minusDays(1).minusWeeks(1));

            // Any day of last week works here, since only its Monday and Sunday are used.
            lastWeekTimeDate = new LocalDateTime().minusWeeks(1).withTime(0, 0, 0, 0);

        }

        private LocalDateTime getDateFromString(String dateString) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            return formatter.parseLocalDateTime(dateString);
        }

        /**
         * Zeroes all nine period totals before summing, because each record is added onto the
         * current string; the absolute totals are left as they were.
         */
        private void resetAll() {
            ProgressHelper.totalToday = "0h 0m 0s";
            ProgressHelper.totalYesterday = "0h 0m 0s";
            ProgressHelper.totalYesterdayLastWeek = "0h 0m 0s";

            ProgressHelper.totalThisWeek = "0h 0m 0s";
            ProgressHelper.totalLastWeek = "0h 0m 0s";

            ProgressHelper.totalThisMonth = "0h 0m 0s";
            ProgressHelper.totalLastMonth = "0h 0m 0s";

            ProgressHelper.totalSinceBeginning = "0h 0m 0s";

            ProgressHelper.totalCustom = "0h 0m 0s";
        }

        /**
         * Runs on the UI thread before doInBackground, so the views show the placeholder before
         * any summing starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            todaySoFarTime.setText("Loading data...");
            yesterdayTime.setText("Loading data...");
            yesterdayTimeLastWeek.setText("Loading data...");

            thisWeekTime.setText("Loading data...");
            lastWeekTime.setText("Loading data...");

            thisMonthTime.setText("Loading data...");
            lastMonthTime.setText("Loading data...");

            sinceBeginningTime.setText("Loading data...");

            customTime.setText("Loading data...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The strings are read on the UI thread after doInBackground has written them.
            todaySoFarTime.setText(ProgressHelper.totalToday);
            yesterdayTime.setText(ProgressHelper.totalYesterday);
            yesterdayTimeLastWeek.setText(ProgressHelper.totalYesterdayLastWeek);

            thisWeekTime.setText(ProgressHelper.totalThisWeek);
            lastWeekTime.setText(ProgressHelper.totalLastWeek);

            thisMonthTime.setText(ProgressHelper.totalThisMonth);
            lastMonthTime.setText(ProgressHelper.totalLastMonth);

            sinceBeginningTime.setText(ProgressHelper.totalSinceBeginning);

            customTime.setText(ProgressHelper.totalCustom);

            // Switches off the pull-to-refresh indicator only when a refresh turned it on.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }

        private String fixFileDate(int[] date) {
            String dateS = date[0] + "-";

            dateS += (date[1] < 10) ? "0" + date[1] : "" + date[1];
            dateS += "-";
            dateS += (date[2] < 10) ? "0" + date[2] : "" + date[2];

            return dateS;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset here, not in onPreExecute: tasks sum one after another, and a task started
            // while another sums must not zero the totals under it.
            resetAll();

            File rootFolder = null;

            if (getActivity() == null)
                return null;

            //if external memory is not mounted try to use internal memory:
            if (FileHandler.IS_MEDIA_MOUNTED)
                rootFolder = new File(getActivity().getExternalFilesDir(null), "progress");
            else
                rootFolder = new File(getActivity().getFilesDir(), "progress");

            // Taken after the activity check, just before the file scan.
            initializeDates();

            // Every file is read on each run, so the work grows with the number of days recorded.
            for (String file : ProgressHelper.listFilesForFolder(rootFolder)) {
                int[] date = TimeHelper.getFileDate(file);

                String dateFileName = fixFileDate(date);

                // Records of all subjects are loaded; the subject test below drops the others.
                List<TimeSheet> results = ProgressHelper.loadSelectedDay(getActivity(), TimeHelper.getFileString(file));

                for (TimeSheet record : results) {

                    int[] totalT = TimeHelper.getTime(record.time);

                    // Exact, case-sensitive match on the subject name.
                    if (record.subject.equals(subject)) {
                        // Midnight of the file's day, the point compared with all the range bounds
                        // below.
                        LocalDateTime dateTime = getDateFromString(dateFileName);

                        // Every matching record counts toward the all-time total, whatever its
                        // day.
                        int[] sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalSinceBeginning));
                        ProgressHelper.totalSinceBeginning = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";

                        // Day totals match by string, so the file day and the day strings from
                        // initializeDates must have the same form; one record can count toward
                        // several totals at once.
                        if (today.equals(dateFileName)) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalToday));
                            ProgressHelper.totalToday = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        if (yesterday.equals(dateFileName)) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalYesterday));
                            ProgressHelper.totalYesterday = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        // Example: run on a Thursday, yesterday is Wednesday and yesterdayLastWeek
                        // is the Wednesday eight days before now.
                        if (yesterdayLastWeek.equals(dateFileName)) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalYesterdayLastWeek));
                            ProgressHelper.totalYesterdayLastWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        //If the same week, at least same day
                        if (dateTime.toDate().getTime() >= todayTimeDate.withDayOfWeek(DateTimeConstants.MONDAY).toDate().getTime()) {
                            // withDayOfWeek(MONDAY) moves back within the ISO week: run on a
                            // Thursday, the bound is the Monday three days earlier, and any file
                            // day from that Monday on counts as this week.
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalThisWeek));
                            ProgressHelper.totalThisWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        Log.d("ProgressHelper: ", " < " + todayTimeDate.withDayOfMonth(1).toDate());

                        // lastWeekTimeDate lies in the previous ISO week, so its Monday and Sunday
                        // bound that week; the Sunday bound is midnight, which still admits
                        // Sunday's file because file days are midnights too.
                        if (dateTime.toDate().getTime() >= lastWeekTimeDate.withDayOfWeek(DateTimeConstants.MONDAY).toDate().getTime() && dateTime.toDate().getTime() <= lastWeekTimeDate.withDayOfWeek(DateTimeConstants.SUNDAY).toDate().getTime()) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalLastWeek));
                            ProgressHelper.totalLastWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        // The bound is day 1 of the current month at midnight, so every file day
                        // from the first of the month on counts.
                        if (dateTime.toDate().getTime() >= todayTimeDate.withDayOfMonth(1).toDate().getTime()) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalThisMonth));
                            ProgressHelper.totalThisMonth = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        // minusMonths(1) followed by the minimum and maximum day of month gives
                        // the first and last day of the previous month: run on day 15, the range
                        // is day 1 to day 28, 29, 30 or 31 of the month before, as that month has.
                        if (dateTime.toDate().getTime() >= todayTimeDate.minusMonths(1).dayOfMonth().withMinimumValue().toDate().getTime() && dateTime.toDate().getTime() <= todayTimeDate.minusMonths(1).dayOfMonth().withMaximumValue().toDate().getTime()) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalLastMonth));
                            ProgressHelper.totalLastMonth = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }

                        // Same inclusive custom bounds as the custom task, so a chosen subject's
                        // custom total comes from this task as well.
                        if (dateTime.toDate().getTime() >= CustomDatePickerMain.customFrom.toDate().getTime() && dateTime.toDate().getTime() <= CustomDatePickerMain.customTo.toDate().getTime()) {
                            sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalCustom));
                            ProgressHelper.totalCustom = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                        }
                    }
                }
            }

            Log.d("ProgressHelper: ", ProgressHelper.totalSinceBeginning);

            return null;
        }
    }

    /**
     * Makes the same period sums as the chosen-subject task but over every record of every
     * subject; on finish it also derives the hours-and-minutes absolute totals and saves them.
     */
    public class LoadProgressBackgroundTotalAsyncTask extends AsyncTask<String, String, String> {

        private String yesterday, yesterdayLastWeek, today;
        private LocalDateTime todayTimeDate, lastWeekTimeDate;

        private void initializeDates() {
            LocalDateTime now = new LocalDateTime();
            todayTimeDate = now.withTime(0, 0, 0, 0);

            today = TimeHelper.getFileDate(now);
            yesterday = TimeHelper.getFileDate(now.minusDays(1));

            yesterdayLastWeek = TimeHelper.getFileDate(now.minusDays(1).minusWeeks(1));

            lastWeekTimeDate = new LocalDateTime().minusWeeks(1).withTime(0, 0, 0, 0);

        }

        private LocalDateTime getDateFromString(String dateString) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            return formatter.parseLocalDateTime(dateString);
        }

        /**
         * Unlike the chosen task, this also resets the three absolute totals, which carry hours
         * and minutes only.
         */
        private void resetAll() {
            ProgressHelper.totalToday = "0h 0m 0s";
            ProgressHelper.totalYesterday = "0h 0m 0s";
            ProgressHelper.totalYesterdayLastWeek = "0h 0m 0s";

            ProgressHelper.totalThisWeek = "0h 0m 0s";
            ProgressHelper.totalLastWeek = "0h 0m 0s";

            ProgressHelper.totalThisMonth = "0h 0m 0s";
            ProgressHelper.totalLastMonth = "0h 0m 0s";

            ProgressHelper.totalSinceBeginning = "0h 0m 0s";

            ProgressHelper.totalCustom = "0h 0m 0s";

            // These have no seconds part, matching what onPostExecute derives from the full
            // totals.
            ProgressHelper.absoluteTotalToday = "0h 0m";
            ProgressHelper.absoluteTotalThisWeek = "0h 0m";
            ProgressHelper.absoluteTotalThisMonth = "0h 0m";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            todaySoFarTime.setText("Loading data...");
            yesterdayTime.setText("Loading data...");
            yesterdayTimeLastWeek.setText("Loading data...");

            thisWeekTime.setText("Loading data...");
            lastWeekTime.setText("Loading data...");

            thisMonthTime.setText("Loading data...");
            lastMonthTime.setText("Loading data...");

            sinceBeginningTime.setText("Loading data...");

            customTime.setText("Loading data...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            todaySoFarTime.setText(ProgressHelper.totalToday);
            yesterdayTime.setText(ProgressHelper.totalYesterday);
            yesterdayTimeLastWeek.setText(ProgressHelper.totalYesterdayLastWeek);

            thisWeekTime.setText(ProgressHelper.totalThisWeek);
            lastWeekTime.setText(ProgressHelper.totalLastWeek);

            thisMonthTime.setText(ProgressHelper.totalThisMonth);
            lastMonthTime.setText(ProgressHelper.totalLastMonth);

            sinceBeginningTime.setText(ProgressHelper.totalSinceBeginning);

            customTime.setText(ProgressHelper.totalCustom);

            // Cuts each total after its first 'm', dropping the seconds: "3h 25m 10s" becomes "3h
            // 25m". Each total here was written by resetAll or doInBackground in the h m s form,
            // so an 'm' is present.
            ProgressHelper.absoluteTotalToday = ProgressHelper.totalToday.substring(0, ProgressHelper.totalToday.indexOf('m') + 1);
            ProgressHelper.absoluteTotalThisWeek = ProgressHelper.totalThisWeek.substring(0, ProgressHelper.totalThisWeek.indexOf('m') + 1);
            ProgressHelper.absoluteTotalThisMonth = ProgressHelper.totalThisMonth.substring(0, ProgressHelper.totalThisMonth.indexOf('m') + 1);

            //saving before refresher turns to false!
            if (getActivity() != null)
                ProgressHelper.saveTodayWeekMonth(getActivity());

            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }

        private String fixFileDate(int[] date) {
            String dateS = date[0] + "-";

            dateS += (date[1] < 10) ? "0" + date[1] : "" + date[1];
            dateS += "-";
            dateS += (date[2] < 10) ? "0" + date[2] : "" + date[2];

            return dateS;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset here, not in onPreExecute: tasks sum one after another, and a task started
            // while another sums must not zero the totals under it.
            resetAll();

            File rootFolder = null;

            if (getActivity() == null)
                return null;

            //if external memory is not mounted try to use internal memory:
            if (FileHandler.IS_MEDIA_MOUNTED)
                rootFolder = new File(getActivity().getExternalFilesDir(null), "progress");
            else
                rootFolder = new File(getActivity().getFilesDir(), "progress");

            initializeDates();

            // Nothing filters by subject in this loop, so every record of every day adds to the
            // all-time total.
            for (String file : ProgressHelper.listFilesForFolder(rootFolder)) {
                int[] date = TimeHelper.getFileDate(file);

                String dateFileName = fixFileDate(date);

                List<TimeSheet> results = ProgressHelper.loadSelectedDay(getActivity(), TimeHelper.getFileString(file));
                for (TimeSheet record : results) {
                    int[] totalT = TimeHelper.getTime(record.time);

                    LocalDateTime dateTime = getDateFromString(dateFileName);

                    // sum[0], sum[1] and sum[2] become the h, m and s parts of the new string, so
                    // that order must match the order getTime returns.
                    int[] sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalSinceBeginning));
                    ProgressHelper.totalSinceBeginning = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";

                    if (today.equals(dateFileName)) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalToday));
                        ProgressHelper.totalToday = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    if (yesterday.equals(dateFileName)) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalYesterday));
                        ProgressHelper.totalYesterday = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    if (yesterdayLastWeek.equals(dateFileName)) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalYesterdayLastWeek));
                        ProgressHelper.totalYesterdayLastWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    //If the same week, at least same day
                    if (dateTime.toDate().getTime() >= todayTimeDate.withDayOfWeek(DateTimeConstants.MONDAY).toDate().getTime()) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalThisWeek));
                        ProgressHelper.totalThisWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    // Run on a Monday, lastWeekTimeDate is the previous Monday itself, and the
                    // range runs from that Monday through the Sunday before today.
                    if (dateTime.toDate().getTime() >= lastWeekTimeDate.withDayOfWeek(DateTimeConstants.MONDAY).toDate().getTime() && dateTime.toDate().getTime() <= lastWeekTimeDate.withDayOfWeek(DateTimeConstants.SUNDAY).toDate().getTime()) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalLastWeek));
                        ProgressHelper.totalLastWeek = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    // Run on day 1 of a month, only that day's file counts as this month, while
                    // the previous month's full range feeds the last-month total.
                    if (dateTime.toDate().getTime() >= todayTimeDate.withDayOfMonth(1).toDate().getTime()) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalThisMonth));
                        ProgressHelper.totalThisMonth = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    // Example: run on day 31, minusMonths(1) lands on the last valid day of the
                    // previous month, and the minimum and maximum still give that month's first
                    // and last day.
                    if (dateTime.toDate().getTime() >= todayTimeDate.minusMonths(1).dayOfMonth().withMinimumValue().toDate().getTime() && dateTime.toDate().getTime() <= todayTimeDate.minusMonths(1).dayOfMonth().withMaximumValue().toDate().getTime()) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalLastMonth));
                        ProgressHelper.totalLastMonth = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }

                    // Counts every subject's records in the custom interval, the same sum the
                    // custom task makes on its own.
                    if (dateTime.toDate().getTime() >= CustomDatePickerMain.customFrom.toDate().getTime() && dateTime.toDate().getTime() <= CustomDatePickerMain.customTo.toDate().getTime()) {
                        sum = Calculator.addTime(totalT, TimeHelper.getTime(ProgressHelper.totalCustom));
                        ProgressHelper.totalCustom = sum[0] + "h " + sum[1] + "m " + sum[2] + "s";
                    }
                }
            }

            Log.d("ProgressHelper: ", ProgressHelper.totalSinceBeginning);

            return null;
        }
    }

}
