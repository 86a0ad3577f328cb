package com.raltetix.organizedtimetracker;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the given texts, one a row, in a spinner and its drop-down.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(List<String> list, Context context) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
