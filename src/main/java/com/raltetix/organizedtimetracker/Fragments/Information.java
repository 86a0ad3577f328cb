/*
 * The information tab inflates its layout and wires two buttons. One starts the time sheet manager
 * and the other starts the backup and restore screen, both through the shared
 * initializeOpenButton.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.Screens.ManageTimeSheetsActivity;
import com.raltetix.organizedtimetracker.backup.BackupAndRestore;

/**
 * The information tab: opens the subject manager and the backup screen.
 */
public class Information extends Fragment {

    public Information() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        initializeOpenButton(rootView, R.id.manageSubjects, ManageTimeSheetsActivity.class);
        initializeOpenButton(rootView, R.id.backupAndRestore, BackupAndRestore.class);
        return rootView;
    }

    /**
     * screen is final so the anonymous listener can capture it. Each click builds a new Intent
     * from the hosting activity to that class.
     */
    private void initializeOpenButton(View rootView, int id, final Class<?> screen) {
        rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }
}
