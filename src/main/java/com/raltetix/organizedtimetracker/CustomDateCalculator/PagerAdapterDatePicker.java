/*
 * Supplies the two date-picker pages by position: 0 is the From fragment and 1 is the To fragment,
 * each created fresh through its no-argument constructor. The count comes from the constructor,
 * and positions beyond 1 yield null.
 */
package com.raltetix.organizedtimetracker.CustomDateCalculator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapterDatePicker extends FragmentStatePagerAdapter {

    int mNoOfTabs;

    public PagerAdapterDatePicker(FragmentManager fm, int NumberOfTabs) {
        super(fm);
        this.mNoOfTabs = NumberOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                    return new CustomDatePickerFrom();
            case 1:
                    return new CustomDatePickerTo();
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return mNoOfTabs;
    }
}
