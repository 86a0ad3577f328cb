/*
 * Fragment for the first page of the custom interval dialog, where the start date is chosen. Its
 * picker opens seven days before today and labels tab 0. Each date change copies year, month and
 * day into the shared CustomDatePickerMain.customFrom, switches to tab 1 and re-runs the OK check.
 * That check compares customFrom with customTo and writes the outcome into
 * CustomDatePickerTo.okToPressOk and the OK button's colour. Both static dates must be non-null
 * before a change or a Next tap, because they are dereferenced without checks.
 */
package com.raltetix.organizedtimetracker.CustomDateCalculator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.R;

import java.util.Calendar;

public class CustomDatePickerFrom extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Packs the two strings into the argument Bundle that onCreate reads back.
     * PagerAdapterDatePicker uses the no-argument constructor instead, so there getArguments() is
     * null and both fields stay null.
     */
    public static CustomDatePickerFrom newInstance(String param1, String param2) {
        CustomDatePickerFrom fragment = new CustomDatePickerFrom();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_date_picker_from, container, false);

        initializeDatePicker(view);
        initializeCancel(view);
        initializeNext(view);

        return view;
    }

    private void initializeCancel(View view) {
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void initializeNext(View view) {
        TextView nextText = view.findViewById(R.id.nextPickerBtn);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayoutDatepicker);
                tabLayout.getTabAt(1).select();
                checkOkButton();
            }
        });
    }

    /**
     * The OK button is looked up through the activity, not through this fragment's view. The
     * comparison includes the time of day held in both LocalDateTimes, and equal instants count as
     * allowed.
     */
    private void checkOkButton() {
        TextView okText = getActivity().findViewById(R.id.okPickerBtn);
        if (CustomDatePickerMain.customFrom.toDate().getTime() <= CustomDatePickerMain.customTo.toDate().getTime()) {
            okText.setTextColor(Color.parseColor("#2380C2"));
            CustomDatePickerTo.okToPressOk = true;
        }
        else {
            okText.setTextColor(Color.parseColor("#ee0000"));
            CustomDatePickerTo.okToPressOk = false;
        }
    }

    private void initializeDatePicker(View view) {
        DatePicker datePicker = view.findViewById(R.id.customDatePicker);

        Calendar calendar = Calendar.getInstance();
        // The default start is one week back, and Calendar.add rolls the month and year as needed.
        // This only sets the picker and the tab text; customFrom is written only when the user
        // changes the date.
        calendar.add(Calendar.DATE, -7);

        final TabLayout tabLayout = getActivity().findViewById(R.id.tabLayoutDatepicker);

        if (null != tabLayout && null != getActivity()) {
            // Calendar.MONTH is zero-based, hence the +1. The label is unpadded, so the third of
            // March reads "From 3/3".
            String dateString = "From " + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1);
            tabLayout.getTabAt(0).setText(dateString);
        }

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months run 0-11 and Joda months run 1-12, so March arrives as
                        // 2 and is stored as 3.
                        setDay(year, monthOfYear + 1, dayOfMonth);

                        String dateString = "From " + dayOfMonth + "/" + (monthOfYear + 1);

                        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayoutDatepicker);
                        tabLayout.getTabAt(0).setText(dateString);
                        tabLayout.getTabAt(1).select();
                        checkOkButton();
                    }
                }
        );

    }

    private void setDay(int year, int month, int day) {
        // Each setCopy returns a new LocalDateTime, so every step reassigns the static field. The
        // month is set before the day so the day is validated against the month it belongs to.
        // With customFrom on the 10th of a 30-day month, setting day 31 first would be rejected by
        // Joda. Hour, minute and second carry over unchanged.
        CustomDatePickerMain.customFrom = CustomDatePickerMain.customFrom.year().setCopy(year);
        CustomDatePickerMain.customFrom = CustomDatePickerMain.customFrom.monthOfYear().setCopy(month);
        CustomDatePickerMain.customFrom = CustomDatePickerMain.customFrom.dayOfMonth().setCopy(day);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws unless the host implements the listener, which CustomDatePickerMain
        // does.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
