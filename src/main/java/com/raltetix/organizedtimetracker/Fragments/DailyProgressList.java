/*
 * Shows one day's time sheet entries under a date header, and lets the user step back or forward a
 * day, pick a date in a dialog, or open the editor to add an entry by hand. The chosen day lives
 * in the shared TimeHelper.currentDayDailyProgressList, so it outlives this fragment and its
 * views. Each date control ends in setDay, which updates that field, redraws the header, reloads
 * TimeSheetHelper.timeSheets for the day and asks the static list fragment to refresh. The list
 * fragment is placed in onCreate, before onCreateView wires the buttons, and the host context must
 * implement the nested listener interface or onAttach throws.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.RecyclerViews.TimeSheetRecyclerListFragment;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.Period;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DailyProgressList.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class DailyProgressList extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it with a new list
     * fragment, and setDay refreshes it only when it is non-null.
     */
    static TimeSheetRecyclerListFragment fragment;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DailyProgressList() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DailyProgressList.
     */
    public static DailyProgressList newInstance(String param1, String param2) {
        DailyProgressList fragment = new DailyProgressList();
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
        // The time sheet list is placed into the dailyListcontent container, replacing one that
        // the manager restored. It is kept in a static field so setDay can refresh it.
        fragment = new TimeSheetRecyclerListFragment();
        getFragmentManager().beginTransaction().replace(R.id.dailyListcontent,fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_daily_progress_list, container, false);
        // The header is filled from the shared day, not from today, so a re-created view keeps the
        // day the user last chose.
        setCurrentDayView(fragmentView, TimeHelper.getProgressDate(TimeHelper.currentDayDailyProgressList));
        initializePreviousButton(fragmentView);
        initializeNextButton(fragmentView);
        initializeLayoutButton(fragmentView);
        initializeAddTimeManuallyButton(fragmentView);
        return fragmentView;
    }

    /**
     * Forwards the Uri to the host only while attached, because mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void initializeLayoutButton(final View view) {
        TextView currentDay = view.findViewById(R.id.currentDate);
        // Kept in a field so each click can hand the same listener to a new dialog.
        listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day)
            {
                // DatePicker months are zero-based
                setDay(view,year,month+1,day);
            }
        };
        currentDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the day now shown; Calendar.MONTH is zero-based like
                // DatePicker, so no shift is needed here (March gives 2), while onDateSet adds 1
                // for Joda.
                Date newDate = TimeHelper.currentDayDailyProgressList.toDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(newDate);
                new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme,listener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void setDay(View view, int year, int month, int day){
        // Joda values are immutable, so each setCopy result is assigned back, and the year, month
        // and day are replaced in turn; month is 1-based here (March is 3).
        TimeHelper.currentDayDailyProgressList = TimeHelper.currentDayDailyProgressList.year().setCopy(year);
        TimeHelper.currentDayDailyProgressList = TimeHelper.currentDayDailyProgressList.monthOfYear().setCopy(month);
        TimeHelper.currentDayDailyProgressList = TimeHelper.currentDayDailyProgressList.dayOfMonth().setCopy(day);
        setCurrentDayView(view, TimeHelper.getProgressDate(TimeHelper.currentDayDailyProgressList));
        // Replaces the shared sheets with those stored under the new day's file date, before the
        // list fragment is asked to refresh.
        TimeSheetHelper.timeSheets = ProgressHelper.loadSelectedDay(getActivity(), TimeHelper.getFileDate(TimeHelper.currentDayDailyProgressList));
        if(fragment != null)fragment.updateAdapter();
    }

    private void initializePreviousButton(final View fragmentView) {
        TextView previousDaysButton = fragmentView.findViewById(R.id.previousDayBtn);
        previousDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one day with Joda arithmetic, so 1 March becomes the last day of
                // February. setDay then writes back the same fields, which runs the shared refresh
                // path.
                TimeHelper.currentDayDailyProgressList = TimeHelper.currentDayDailyProgressList.minus(Period.days(1));
                setDay(fragmentView, TimeHelper.currentDayDailyProgressList.getYear(),
                        TimeHelper.currentDayDailyProgressList.getMonthOfYear(),
                        TimeHelper.currentDayDailyProgressList.getDayOfMonth());
            }
        });
    }

    private void initializeNextButton(final View fragmentView) {
        TextView nextDaysButton = fragmentView.findViewById(R.id.nextDayBtn);
        nextDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps forward one day; 31 December becomes 1 January of the next year, and
                // setDay then redraws the header and reloads the data.
                TimeHelper.currentDayDailyProgressList = TimeHelper.currentDayDailyProgressList.plusDays(1);
                setDay(fragmentView, TimeHelper.currentDayDailyProgressList.getYear(),
                        TimeHelper.currentDayDailyProgressList.getMonthOfYear(),
                        TimeHelper.currentDayDailyProgressList.getDayOfMonth());
            }
        });
    }

    private void initializeAddTimeManuallyButton(View fragmentView){
        RelativeLayout addTimeButton = fragmentView.findViewById(R.id.addTime);
        addTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets currentSubject to 0 when it falls outside the subjects list, for example
                // index 3 with three subjects or any negative value. With an empty list it also
                // becomes 0.
                if(TimeHelper.currentSubject >= TimeHelper.subjects.size() || TimeHelper.currentSubject < 0)TimeHelper.currentSubject = 0;
                // Start and stop both get the current time, so the new entry begins with zero
                // length. The extras below open the editor with editPosition -1 and the
                // addManually flag.
                TimeHelper.startTime = TimeHelper.getCurrentTime();
                TimeHelper.stopTime = TimeHelper.getCurrentTime();
                Intent intent = new Intent(getActivity(), EditTimeActivity.class);
                intent.putExtra("editPosition",-1);
                intent.putExtra("addManually",true);
                startActivity(intent);
            }
        });
    }

    private void setCurrentDayView(View fragment, String date){
        TextView currentDate = fragment.findViewById(R.id.currentDate);
        currentDate.setText(date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attachment fails at once with a RuntimeException if the host does not implement the
        // listener.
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
        // Cleared so that onButtonPressed does nothing after the fragment leaves its host.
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
