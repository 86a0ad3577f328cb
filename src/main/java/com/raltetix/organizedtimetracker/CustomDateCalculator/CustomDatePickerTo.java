/*
 * Fragment for the second page, where the end date is chosen and the dialog is confirmed. Its
 * picker opens on today, and each change copies the date into the shared
 * CustomDatePickerMain.customTo, relabels tab 1 and re-runs the check that customFrom is not after
 * customTo. The outcome is kept in okToPressOk, which CustomDatePickerFrom also writes. The OK
 * handler sets CustomDatePickerMain.okWasPressed and finishes only while that flag is true.
 */
package com.raltetix.organizedtimetracker.CustomDateCalculator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.R;

import java.util.Calendar;

public class CustomDatePickerTo extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static and package-visible, so both pickers share one answer. It starts false and is
     * overwritten by every checkOkButton run in either fragment.
     */
    static boolean okToPressOk = false;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in initializeOk and dereferenced by checkOkButton, so initializeOk must run before
     * any date change can trigger the check.
     */
    TextView okText;

    public static CustomDatePickerTo newInstance(String param1, String param2) {
        CustomDatePickerTo fragment = new CustomDatePickerTo();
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
        View view = inflater.inflate(R.layout.fragment_custom_date_picker_to, container, false);

        // OK is wired first so okText exists and its colour reflects the current interval as soon
        // as the page appears. For that, both static dates must already be set when this view is
        // created.
        initializeOk(view);
        initializeDatePicker(view);
        initializeCancel(view);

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

    private void initializeOk(View view) {
        okText = view.findViewById(R.id.okPickerBtn);
        checkOkButton();

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the range is invalid does nothing, and the button keeps the colour
                // set by the last check.
                if (okToPressOk) {
                    CustomDatePickerMain.okWasPressed = true;
                    getActivity().finish();
                }
            }
        });
    }

    private void initializeDatePicker(View view) {
        DatePicker datePicker = view.findViewById(R.id.customDatePicker2);
        // Unlike the From page, there is no offset, so the picker starts on today. customTo is
        // written only when the user changes the date, not from this default.
        Calendar calendar = Calendar.getInstance();

        final TabLayout tabLayout = getActivity().findViewById(R.id.tabLayoutDatepicker);

        if (null != tabLayout && null != getActivity()) {
            String dateString = "To " + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1);
            tabLayout.getTabAt(1).setText(dateString);
        }

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based and Joda months are one-based, so
                        // December arrives as 11 and is stored as 12.
                        setDay(year, monthOfYear + 1, dayOfMonth);

                        // Unlike the From page, a change here relabels tab 1 but selects no tab.
                        final TabLayout tabLayout = getActivity().findViewById(R.id.tabLayoutDatepicker);

                        if (null != tabLayout && null != getActivity()) {
                            String dateString = "To " + dayOfMonth + "/" + (monthOfYear + 1);
                            tabLayout.getTabAt(1).setText(dateString);
                        }

                        checkOkButton();
                    }
                }
        );
    }

    private void checkOkButton() {
        // Compares full instants, time of day included, so equal values pass. Moving the end
        // before the start turns OK off.
        if (CustomDatePickerMain.customFrom.toDate().getTime() <= CustomDatePickerMain.customTo.toDate().getTime()) {
            Log.d("CUstomDatePickerTo: ", CustomDatePickerMain.customFrom.toDate().getTime() + " : " + CustomDatePickerMain.customTo.toDate().getTime());
            okText.setTextColor(Color.parseColor("#2380C2"));
            okToPressOk = true;
        }
        else {
            okText.setTextColor(Color.parseColor("#ee0000"));
            okToPressOk = false;
        }
    }

    private void setDay(int year, int month, int day) {
        // Fields are set year, then month, then day, so the day is validated against the target
        // month. With customTo on the 10th of a 30-day month, picking the 31st of the next month
        // works, whereas setting the day first would be rejected by Joda. Hour, minute and second
        // carry over unchanged.
        CustomDatePickerMain.customTo = CustomDatePickerMain.customTo.year().setCopy(year);
        CustomDatePickerMain.customTo = CustomDatePickerMain.customTo.monthOfYear().setCopy(month);
        CustomDatePickerMain.customTo = CustomDatePickerMain.customTo.dayOfMonth().setCopy(day);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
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
