/*
 * Supplies the pager's tab fragments by position, building a new fragment on each getItem call;
 * the tab count is fixed by the constructor.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNoOfTabs;

    public PagerAdapter(FragmentManager fm, int NumberOfTabs){
        super(fm);
        this.mNoOfTabs = NumberOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new Timer();
            case 1:
                return new Goals();
            case 2:
                return new DailyProgressList();
            case 3:
                return new Progress();
            case 4:
                return new Information();
            // Positions past 4 reach this case, so a tab count above five would make the pager ask
            // for a fragment and get null.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNoOfTabs;
    }
}
