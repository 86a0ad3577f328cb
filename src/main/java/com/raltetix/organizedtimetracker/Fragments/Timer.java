/*
 * A fragment that runs the time tracker's start/stop control and manages the subject list that
 * timed sessions are filed under. Whether the timer is ticking and the subject list live in static
 * TimeHelper fields, and the fragment reads and writes them directly. onCreateView loads the
 * stored ticking flag before building the start/stop button, so the button reflects the last saved
 * state. Removing a subject either marks it as removed or starts a background task that deletes
 * its time sheets from every daily progress file, dimming the screen with a popup until it ends.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.RecyclerViews.TimeSheetRecyclerListFragment;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.SpinnerAdapter;
import com.raltetix.organizedtimetracker.TimeSheet;
import com.raltetix.organizedtimetracker.Utils.FileHandler;
import com.raltetix.organizedtimetracker.Utils.Keyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Timer extends Fragment {
    // Parameters for fragment
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys used by newInstance to pass the two string arguments, which onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    private SpinnerAdapter subjectSpinnerAdapter;
    private Spinner subjectSpinner;
    /**
     * The host activity's root layout; its foreground alpha dims the screen while a subject is
     * being removed.
     */
    private FrameLayout mainLayout;


    public Timer() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment timer.
     */
    public static Timer newInstance(String param1, String param2) {
        Timer fragment = new Timer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looked up here, not in onCreate: a fragment restored with the activity is created before
        // the activity has its layout.
        mainLayout = getActivity().findViewById(R.id.mainLayout);
        // Clears any dimming left by a removal popup that did not reach its dismiss listener.
        mainLayout.getForeground().setAlpha(0); //returns foreground to 0
        View rootView = inflater.inflate(R.layout.fragment_timer, container, false);
        // This reads the in-memory ticking flag before loadTickingTimerState replaces it with the
        // stored value two steps later; the service is restarted only when viewIsNull is set and
        // true.
        if (MainActivity.viewIsNull != null && TimeHelper.timeIsTicking && MainActivity.viewIsNull)
            MainActivity.restartService(getActivity());
        initializeSubjectSpinner(rootView);
        initializeAddNewSubject(rootView);
        initializeRemoveSubject(rootView);
        // Must run before setTimerButton, which picks the button's icon and color from this flag.
        loadTickingTimerState();
        setTimerButton(rootView);
        setTimer(rootView);
        initializeTodayWeekMonth(rootView);
        return rootView;
    }

    /**
     * The button's look follows the flag: one icon and color while idle, another while ticking,
     * and each click switches between them.
     */
    private void setTimerButton(View rootView) {
        final FancyButton timerButton = rootView.findViewById(R.id.timerButton);
        if (!TimeHelper.timeIsTicking) {
            timerButton.setIconResource("\uf144");
            timerButton.setIconColor(Color.parseColor("#00af08"));
        } else {
            timerButton.setIconResource("\uf04d");
            timerButton.setIconColor(Color.parseColor("#FF0000"));
        }
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting needs at least one subject; otherwise only a toast is shown and the
                // flag is saved unchanged.
                if (!TimeHelper.timeIsTicking) {
                    if (!TimeHelper.subjects.isEmpty()) {
                        timerButton.setIconColor(Color.parseColor("#FF0000"));
                        timerButton.setIconResource("\uf04d");
                        TimeHelper.resetTime();
                        startTimer();
                    } else
                        Toast.makeText(getActivity(), "Create a subject first", Toast.LENGTH_SHORT).show();
                } else {
                    timerButton.setIconResource("\uf144");
                    timerButton.setIconColor(Color.parseColor("#00af08"));
                    // Stopping does not clear timeIsTicking here; it opens the edit screen, so the
                    // flag saved below is still true.
                    toEditTimeActivity();
                }
                saveTickingTimerState();
            }
        });
    }

    /**
     * apply() writes to disk asynchronously; loadTickingTimerState reads the same "time" file and
     * key, with false as the default.
     */
    public void saveTickingTimerState() {
        SharedPreferences settings = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("timeIsTicking", TimeHelper.timeIsTicking);
        editor.apply();
    }

    private void loadTickingTimerState() {
        SharedPreferences settings = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
        TimeHelper.timeIsTicking = settings.getBoolean("timeIsTicking", false);
    }

    /**
     * The start time is captured and saved before the service starts, and the flag is set last,
     * once the start is recorded.
     */
    public void startTimer() {
        TimeHelper.startTime = TimeHelper.getCurrentTime();
        TimeHelper.saveBeginningTime(getActivity());
        MainActivity.startTimerService(getActivity());
        TimeHelper.timeIsTicking = true;
    }

    private void toEditTimeActivity() {
        Intent intent = new Intent(getActivity(), EditTimeActivity.class);
        // An editPosition of -1 with addManually false is the value pair passed for a session that
        // was just timed rather than entered by hand.
        intent.putExtra("editPosition", -1);
        intent.putExtra("addManually", false);
        startActivity(intent);
        // Finishes the host activity, so going back from the edit screen does not return to this
        // one.
        if (getActivity() != null)
            getActivity().finish();
    }

    private void initializeTodayWeekMonth(View rootView) {
        TextView today, thisWeek, thisMonth;
        today = rootView.findViewById(R.id.progressToday);
        thisWeek = rootView.findViewById(R.id.progressThisWeek);
        // Each view is null-checked because this layout may not contain all three.
        thisMonth = rootView.findViewById(R.id.progressThisMonth);
        //first opening
        if (today != null)
            today.setText(ProgressHelper.absoluteTotalToday); //loads absoluteTotalToday
        if (thisWeek != null)
            thisWeek.setText(ProgressHelper.absoluteTotalThisWeek);
        if (thisMonth != null)
            thisMonth.setText(ProgressHelper.absoluteTotalThisMonth);
    }

    private void setTimer(View rootView) {
        TextView timer = rootView.findViewById(R.id.timer);
        // Shows the hours, minutes and seconds currently held in TimeHelper, formatted by
        // TimeHelper.getTime.
        timer.setText(TimeHelper.getTime(TimeHelper.hours, TimeHelper.minutes, TimeHelper.seconds));
    }

    public void initializeAddNewSubject(View rootView) { //Adds new subject name (e.g Math, Physics, Pre-Calc
        TextView addNewSubject = rootView.findViewById(R.id.addNewSubject);
        addNewSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newSubjectDialog();
            }
        });
    }

    private void initializeRemoveSubject(View rootView) {
        TextView removeSubject = rootView.findViewById(R.id.removeSubject);
        removeSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no subjects there is nothing to remove, so the click does nothing.
                if (!TimeHelper.subjects.isEmpty()) {
                    removeSubjectDialog(TimeHelper.subjects.get(TimeHelper.currentSubject));
                }
            }
        });
    }

    private void initializeSubjectSpinner(View rootView) { //simple spinner dropdown
        subjectSpinner = rootView.findViewById(R.id.spinnerSubjects);
        subjectSpinner.setDropDownVerticalOffset(100); //sets drop-down down
        setSubjectSpinnerAdapter();
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int currentSpinnerItem, long id) {
                //The number of the current item in the spinner
                if (!TimeHelper.subjects.isEmpty())
                    TimeHelper.currentSubject = currentSpinnerItem;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The adapter gets its own copy of the subject list, so it has to be rebuilt after every add
     * or remove for the spinner to show the change.
     */
    private void setSubjectSpinnerAdapter() {
        List<String> spinnerList = new ArrayList<>();
        if (!TimeHelper.subjects.isEmpty())
            spinnerList.addAll(TimeHelper.subjects);
        else spinnerList.add("No data, add new subject");
        subjectSpinnerAdapter = new SpinnerAdapter(spinnerList, getActivity());
        subjectSpinner.setAdapter(subjectSpinnerAdapter);
        // currentSubject must be a valid position in the new list; callers set it to 0 or to the
        // last index to keep it in range.
        subjectSpinner.setSelection(TimeHelper.currentSubject);
    }

    private void removeSubjectDialog(String subjectName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // The subject name is built into a custom title view instead of the builder's plain title.
        String title = "Remove \"" + subjectName + "\"";
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setPadding(10, 40, 10, 40);   // Set padding
        tv.setGravity(Gravity.CENTER);   // TextView Gravity
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);              // Text Size
        alertDialog.setCustomTitle(tv);
        final CheckBox removeCalculatedTimeCheckBox = new CheckBox(getActivity());
        removeCalculatedTimeCheckBox.setText("Remove calculated time " + "(If you leave this unchecked you can remove calculated time in the Information tab" + ")");
        removeCalculatedTimeCheckBox.setPadding(15, 15, 15, 15);
        alertDialog.setView(removeCalculatedTimeCheckBox);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The subject name is read and passed to the task before the list entry is
                        // removed below; execute() returns right away, so the task keeps the name
                        // after removal.
                        if (removeCalculatedTimeCheckBox.isChecked())
                            new removeSubjectBackgroundTotalAsyncTask(TimeHelper.subjects.get(TimeHelper.currentSubject)).execute();
                        else {
                            // Without the checkbox, the sessions stay in the files and the subject
                            // is only added to the removed list.
                            TimeHelper.removedSubjects.add(TimeHelper.subjects.get(TimeHelper.currentSubject));
                            ProgressHelper.saveRemovedSubjects(getActivity());
                        }
                        // TimeHelper.subjects is a list of strings and currentSubject is an int,
                        // so this removes by index.
                        TimeHelper.subjects.remove(TimeHelper.currentSubject);
                        // Resetting to 0 keeps the selection in range; with the list now empty,
                        // index 0 is the placeholder.
                        TimeHelper.currentSubject = 0;
                        ProgressHelper.saveSubjects(getActivity());
                        subjectSpinner.setSelection(TimeHelper.currentSubject);
                        setSubjectSpinnerAdapter();
                    }
                });

        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    private void newSubjectDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        String title = "Add subject";
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setPadding(10, 40, 10, 40);   // Set padding
        tv.setGravity(Gravity.CENTER);   // TextView Gravity
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);              // Text Size
        alertDialog.setCustomTitle(tv);
        final EditText input = new EditText(getActivity());
        input.setHint("New subject...");
        // Names are capped at 20 characters as they are typed.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null)
                            Keyboard.hideKeyboardFrom(getActivity(), input);
                        String subjectName = input.getText().toString();
                        // Only a fully empty name is rejected; a name of only spaces passes this
                        // check.
                        if (!subjectName.equals("")) {
                            // Duplicates are found by exact string match, so names that differ
                            // only in case are both allowed.
                            if (!TimeHelper.subjects.contains(subjectName)) {
                                TimeHelper.subjects.add(subjectName);
                                if (getActivity() != null)
                                    ProgressHelper.saveSubjects(getActivity());
                                setSubjectSpinnerAdapter();
                                // The new subject is the last element, so with three existing
                                // subjects it becomes index 3 and is selected at once.
                                TimeHelper.currentSubject = TimeHelper.subjects.size() - 1;
                                subjectSpinner.setSelection(TimeHelper.currentSubject);
                            } else
                                Toast.makeText(getActivity(), "You already have that subject", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "You need to name your subject", Toast.LENGTH_LONG).show();
                    }
                });

        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null)
                            Keyboard.hideKeyboardFrom(getActivity(), input);
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    // AsyncTask to allow for time heavy tasks to be performed in the background
    public class removeSubjectBackgroundTotalAsyncTask extends AsyncTask<String, String, String> {
        private String today;
        /**
         * Captured at construction, before the dialog removes the subject from
         * TimeHelper.subjects.
         */
        String subjectName;
        PopupWindow popupWindow;

        public removeSubjectBackgroundTotalAsyncTask(String subjectName) {
            this.subjectName = subjectName;
        }

        private void loadingRemoveSubjectPopup() {
            // A foreground alpha of 150 out of 255 dims the layout; the popup's dismiss listener
            // sets it back to 0.
            mainLayout.getForeground().setAlpha(150); //sets opacity to a value between 0 and 255
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View popupView = inflater.inflate(R.layout.popup_loading_remove, null);
                // The 300 by 220 dp popup size is converted to pixels for the current screen
                // density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getActivity().getResources().getDisplayMetrics());
                // The false argument makes the popup non-focusable.
                popupWindow = new PopupWindow(popupView, width, height, false);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        mainLayout.getForeground().setAlpha(0);
                    }
                });
                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                // Elevation is only available from Lollipop onward, so older devices show the
                // popup without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    popupWindow.setElevation(50);

                if (getActivity() != null)
                    popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

            }

        }

        private LocalDateTime getDateFromString(String date) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            return (formatter.parseLocalDateTime(date));
        }

        private void initializeToday() {
            // Today's date in the file-name form, compared in doInBackground against each file's
            // date to find today's file.
            today = TimeHelper.getFileDate(new LocalDateTime());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingRemoveSubjectPopup();
            initializeToday();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissing fires the popup's dismiss listener, which removes the dimming.
            if (popupWindow != null)
                popupWindow.dismiss();
            FrameLayout dailyListContent = getActivity().findViewById(R.id.dailyListcontent);
            // The daily list is replaced with a new fragment only when one already exists and its
            // container is in the current layout, so it reloads from the edited
            // TimeSheetHelper.timeSheets; otherwise only a debug message is logged.
            if (DailyProgressList.fragment != null && dailyListContent != null) {
                DailyProgressList.fragment = new TimeSheetRecyclerListFragment();
                getFragmentManager().beginTransaction().replace(dailyListContent.getId(), DailyProgressList.fragment).commit();
            } else
                Log.d("Timer", "ERROR ERREOR");

        }

        @Override
        protected String doInBackground(String... strings) {
            // The task may finish after the fragment is detached; without an activity no storage
            // path can be resolved.
            if (getActivity() == null) return null;
            File directory;
            List<String> names;
            // Progress files are read from external app storage when FileHandler reports the
            // medium as mounted, otherwise from internal storage.
            if (FileHandler.IS_MEDIA_MOUNTED)
                directory = new File(getActivity().getExternalFilesDir(null), "progress");
            else directory = new File(getActivity().getFilesDir(), "progress");
            names = ProgressHelper.listFilesForFolder(directory);
            for (String fileName : names) {
                boolean edited = false;
                List<TimeSheet> timeSheets = ProgressHelper.loadSelectedDay(getActivity(), TimeHelper.getFileString(fileName));
                if (!timeSheets.isEmpty()) {
                    int i = 0;
                    while (i < timeSheets.size()) {
                        // After a removal, i is stepped back so the element that shifted into slot
                        // i is checked next. Removing X from [A, X, X, B] removes at index 1
                        // twice, leaving [A, B] with B kept.
                        if (timeSheets.get(i).subject.equals(subjectName)) {
                            timeSheets.remove(i);
                            i--;
                            edited = true;
                        }
                        i++;
                    }
                }
                // A day file is rewritten only if something was removed; a file left with no
                // sheets is deleted, including one that was empty to begin with.
                if (!timeSheets.isEmpty()) {
                    if (edited)
                        ProgressHelper.saveSelectedDay(getActivity(), TimeHelper.getFileString(fileName), timeSheets);

                } else {
                    ProgressHelper.removeFile(getActivity(), TimeHelper.getFileString(fileName));
                }
                String currentFile = fixFileDate(TimeHelper.getFileDate(fileName));
                // The dates are compared as strings, so both must be in zero-padded year-month-day
                // form.
                if (today.equals(currentFile)) {
                    //makes sure that the daily progress list doesn't continue on old data
                    TimeSheetHelper.timeSheets.clear();
                    if (!timeSheets.isEmpty())
                        TimeSheetHelper.timeSheets.addAll(timeSheets);
                }
            }
            return null;
        }

        /**
         * Builds a year-month-day string from the array's first three elements, zero-padding month
         * and day: month 4 and day 7 give "04" and "07". The year is not padded.
         */
        private String fixFileDate(int[] fileDate) {
            int year = fileDate[0];
            int month = fileDate[1];
            int day = fileDate[2];
            String monthString;
            String dayString;
            String yearString;

            yearString = "" + year;
            if (month < 10)
                monthString = "0" + month;
            else
                monthString = "" + month;
            if (day < 10)
                dayString = "0" + day;
            else
                dayString = "" + day;

            return yearString + "-" + monthString + "-" + dayString;
        }
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host activity has to implement the listener, so the fragment cannot attach to
            // any other context.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
