/*
 * The hour wheel always counts 0-23, with no 12-hour AM/PM view like the library's picker offers.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the timePickerWithSeconds library (not served here): three wheels for the hours
 * (0-23), minutes and seconds (0-59).
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker hour, minute, second;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        hour = addWheel(context, 23);
        minute = addWheel(context, 59);
        second = addWheel(context, 59);
    }

    private NumberPicker addWheel(Context context, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    void setTime(int hours, int minutes, int seconds) {
        hour.setValue(hours);
        minute.setValue(minutes);
        second.setValue(seconds);
    }

    public int getCurrentHour() {
        return hour.getValue();
    }

    public int getCurrentMinute() {
        return minute.getValue();
    }

    public int getCurrentSeconds() {
        return second.getValue();
    }
}
