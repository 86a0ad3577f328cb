/*
 * Manages the subjects that time sheets are filed under, switching between an active list and a
 * removed list, both kept as shared static lists in TimeHelper. Each tab builds a fresh
 * RecyclerView adapter over its list and wires trash and restore clicks to confirmation dialogs or
 * direct moves, then saves the lists through ProgressHelper. Deleting a subject outright runs an
 * AsyncTask that goes through each file in the progress folder, strips that subject's time sheets,
 * and rewrites or deletes the file. When that file is today's, the task also refreshes
 * TimeSheetHelper's in-memory list. While the task runs, the screen is dimmed through the main
 * layout's foreground alpha.
 */
package com.raltetix.organizedtimetracker.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.RecyclerViews.SubjectRecyclerListAdapter;
import com.raltetix.organizedtimetracker.TimeSheet;
import com.raltetix.organizedtimetracker.Utils.FileHandler;

import java.io.File;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ManageTimeSheetsActivity extends AppCompatActivity {

    //Variables
    //------------------------------------
    private SubjectRecyclerListAdapter adapter;
    /**
     * True while the active-subjects tab is shown; both tab click handlers check it so tapping the
     * tab already selected does not rebuild the list.
     */
    private boolean toggleCurrent;
    /**
     * Root layout whose foreground drawable is made translucent while a deletion runs; the inner
     * task reads it to dim the screen and to reset the dimming.
     */
    private FrameLayout mainLayout;

    //Life cycle
    //------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_timesheets);
        // Runs after setContentView because every findViewById in init needs the inflated layout.
        init();
    }

    //Initializers
    //------------------------------------
    private void init(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Resets the shared subject index to the first entry each time this screen opens.
        TimeHelper.currentSubject = 0;
        toggleCurrent = true;
        loadCurrentList(true);
        initCurrentButton();
        initRemovedButton();
        setViewBackgrounds(true);

        mainLayout = findViewById(R.id.mainLayout);
        // The foreground starts fully transparent so nothing is dimmed until a deletion begins;
        // the layout must supply a foreground drawable, since it is used without a null check.
        mainLayout.getForeground().setAlpha( 0);
    }

    private void initCurrentButton(){
        RelativeLayout current = findViewById(R.id.current);
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!toggleCurrent){
                    toggleCurrent = true;
                    setViewBackgrounds(true);
                    loadCurrentList(true);
                }
            }
        });
    }

    private void initRemovedButton(){
        RelativeLayout removed = findViewById(R.id.removed);
        removed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(toggleCurrent){
                    toggleCurrent = false;
                    setViewBackgrounds(false);
                    loadCurrentList(false);
                }
            }
        });
    }

    /**
     * The selected tab gets the first color and the other tab the second, so exactly one of the
     * two views shows as chosen.
     */
    private void setViewBackgrounds(boolean isCurrent){
        RelativeLayout current = findViewById(R.id.current);
        RelativeLayout removed = findViewById(R.id.removed);
        if(isCurrent){
            current.setBackgroundColor(Color.parseColor("#2380C2"));
            removed.setBackgroundColor(Color.parseColor("#eeeeee"));
        }else {
            current.setBackgroundColor(Color.parseColor("#eeeeee"));
            removed.setBackgroundColor(Color.parseColor("#2380C2"));
        }
    }

    //Load subject RecyclerView
    //------------------------------------
    private void loadCurrentList(final boolean isCurrent){
        // A new layout manager and adapter are made on every tab switch, and the adapter field is
        // replaced, so dialog callbacks act on whichever adapter is current when they fire.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.subjectsList);
        recyclerView.setLayoutManager(linearLayoutManager);
        if(isCurrent){
            adapter = new SubjectRecyclerListAdapter(TimeHelper.subjects,false);
            adapter.setOnItemClickListener(new SubjectRecyclerListAdapter.ClickListener() {
                @Override
                public void onTrashClick(int position, View v) {
                    // The name is passed for the dialog title and the position for the later
                    // removal.
                    removeSubjectDialog(TimeHelper.subjects.get(position),position);
                }

                // Restore has no meaning for subjects that are already active, so this callback is
                // left empty.
                @Override
                public void onRestoreClick(int position, View v) {

                }
            });
        }else {
            adapter = new SubjectRecyclerListAdapter(TimeHelper.removedSubjects,true);
            adapter.setOnItemClickListener(new SubjectRecyclerListAdapter.ClickListener() {
                @Override
                public void onTrashClick(int position, View v) {
                    removeRemovedSubjectDialog(TimeHelper.removedSubjects.get(position),position);
                }

                @Override
                public void onRestoreClick(int position, View v) {
                    // The subject is read at position and added to the active list before the row
                    // is dismissed, because the dismiss acts on that same position; both lists are
                    // then saved so the move persists.
                    TimeHelper.subjects.add(TimeHelper.removedSubjects.get(position));
                    adapter.onItemDismiss(position);
                    ProgressHelper.saveSubjects(ManageTimeSheetsActivity.this);
                    ProgressHelper.saveRemovedSubjects(ManageTimeSheetsActivity.this);
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }
    //Alert dialogs
    //------------------------------------
    private void removeRemovedSubjectDialog(String subjectName,final int position){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "Remove \"" + subjectName + "\"";
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setBackgroundColor(Color.DKGRAY);
        // setPadding takes pixels, while setTextSize(20) is read as scaled pixels.
        titleView.setPadding(10, 40, 10, 40);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        builder.setCustomTitle(titleView);

        TextView message = new TextView(this);
        message.setText("This will delete all your timesheets by this subject. Are you sure you want to continue?");
        message.setPadding(15, 15, 15, 15);
        builder.setView(message);


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The task takes the subject name before the row is dismissed, so it still gets
                // the right entry.
                new removeSubjectBackgroundTotalAsyncTask(TimeHelper.removedSubjects.get(position)).execute();
                adapter.onItemDismiss(position);
                ProgressHelper.saveRemovedSubjects(ManageTimeSheetsActivity.this);

            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        builder.show();
    }


    /**
     * Offers two outcomes chosen by the checkbox. When checked, the subject's time sheets are
     * purged and it is not added to the removed list, so it vanishes entirely. When unchecked, it
     * moves to the removed list and can be restored later. Either way its row is dismissed and the
     * active list is saved.
     */
    private void removeSubjectDialog(String subjectName,final int position){


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "Remove \"" + subjectName + "\"";
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setBackgroundColor(Color.DKGRAY);
        titleView.setPadding(10, 40, 10, 40);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        builder.setCustomTitle(titleView);

        // Declared final so the OK listener can read its checked state when the button is pressed.
        final CheckBox removeCalculatedTimeCheckBox = new CheckBox(this);
        removeCalculatedTimeCheckBox.setText("Remove calculated time (If you leave this unchecked you can remove calculated time in the Information tab)");
        removeCalculatedTimeCheckBox.setPadding(15, 15, 15, 15);
        builder.setView(removeCalculatedTimeCheckBox);


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(removeCalculatedTimeCheckBox.isChecked()){
                    new removeSubjectBackgroundTotalAsyncTask(TimeHelper.subjects.get(position)).execute();
                }else {
                    TimeHelper.removedSubjects.add(TimeHelper.subjects.get(position));
                    ProgressHelper.saveRemovedSubjects(ManageTimeSheetsActivity.this);

                }
                adapter.onItemDismiss(position);
                ProgressHelper.saveSubjects(ManageTimeSheetsActivity.this);
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        builder.show();
    }

    //------------------------------------
    //Background async to remove all past files with selected subject
    //------------------------------------
    public class removeSubjectBackgroundTotalAsyncTask extends AsyncTask<String,String,String> {

        String subjectName;

        public removeSubjectBackgroundTotalAsyncTask(String subjectName){
            this.subjectName = subjectName;
        }

        /**
         * Stays null if no LayoutInflater is available, which is why onPostExecute checks it
         * before dismissing.
         */
        PopupWindow popupWindow;

        private void loadingRemoveSubjectPopup() {
            // Alpha runs from 0 to 255, so 150 dims the screen partly without hiding it.
            mainLayout.getForeground().setAlpha(150);

            //Initialize a LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                //Inflate the view from a predefined XML layout
                View layout = inflater.inflate(R.layout.popup_loading_remove,null);
                // create a 300dp width and 220dp height PopupWindow
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
                int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics());

                popupWindow = new PopupWindow(layout, popupWidth, popupHeight, false);
                // Dismissal is the only place the dimming is undone, so the foreground returns to
                // transparent whenever the popup closes.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mainLayout.getForeground().setAlpha(0);
                    }
                });
                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

                // setElevation exists only from API 21, so older devices show the popup flat.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    popupWindow.setElevation(50.0f);
                }

                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }

        }

        /**
         * Today's date as a string, compared with each file's date rebuilt by fixFileDate; the
         * match only works if getFileDate produces the same zero-padded year-month-day form.
         */
        private String today;

        /**
         * Parses a year-month-day string into a LocalDateTime at midnight; Joda throws
         * IllegalArgumentException for a string in any other form.
         */
        private LocalDateTime getDateFromString(String date){
            DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd");
            return df.parseLocalDateTime(date);
        }

        private void initializeToday(){
            today = TimeHelper.getFileDate(new LocalDateTime());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingRemoveSubjectPopup();
            // Today is captured on the UI thread before the background work starts, so every file
            // is compared against one fixed date.
            initializeToday();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(popupWindow != null){
                popupWindow.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            List<String> files;
            // The progress folder sits under the app's external files directory when storage is
            // mounted, and under internal storage otherwise, matching where ProgressHelper keeps
            // the files.
            if(FileHandler.IS_MEDIA_MOUNTED){
                File file = new File(getExternalFilesDir(null),"progress");
               files = ProgressHelper.listFilesForFolder(file);
            }else {
                File file = new File(getFilesDir(),"progress");
                files = ProgressHelper.listFilesForFolder(file);
            }
            for(String fileName : files){
                // Each file name is turned by TimeHelper.getFileString into the key that
                // ProgressHelper loads, saves and removes by.
                List<TimeSheet> timeSheets = ProgressHelper.loadSelectedDay(ManageTimeSheetsActivity.this, TimeHelper.getFileString(fileName));
                boolean save = false;
                if(!timeSheets.isEmpty()){
                    for(int i  = 0; i < timeSheets.size(); i ++){
                        if(timeSheets.get(i).subject.equals(subjectName)){
                            timeSheets.remove(i);
                            // Stepping i back rechecks the slot that the removal shifted into. For
                            // example, for [A, A, B] and subject A, the first A is removed at i=0,
                            // i returns to 0, the second A is removed, and B stays.
                            i--;
                            save = true;
                        }
                    }
                }

                // A file that still has sheets is rewritten only if something was removed; a file
                // left empty, including one that was empty when loaded, is deleted.
                if(!timeSheets.isEmpty()){
                    if(save) {
                        ProgressHelper.saveSelectedDay(ManageTimeSheetsActivity.this, TimeHelper.getFileString(fileName), timeSheets);
                    }
                }else {
                    ProgressHelper.removeFile(ManageTimeSheetsActivity.this, TimeHelper.getFileString(fileName));
                }

                String date = fixFileDate(TimeHelper.getFileDate(fileName));

                // When the file is today's, the shared in-memory list is replaced with what
                // remains so the current day matches disk; this runs on the background thread.
                if(today.equals(date)){
                    TimeSheetHelper.timeSheets.clear();
                    if(!timeSheets.isEmpty()) {
                        TimeSheetHelper.timeSheets.addAll(timeSheets);
                    }
                }
            }

            return null;
        }

        /**
         * Builds a year-month-day string from {year, month, day}, zero-padding month and day below
         * 10, so {year, 3, 7} gives year-03-07; the year is not padded.
         */
        private String fixFileDate(int[] fileDate) {
            String date = "" + fileDate[0];

            String month;
            if (fileDate[1] < 10) {
                month = "0" + fileDate[1];
            } else {
                month = "" + fileDate[1];
            }

            String day;
            if (fileDate[2] < 10) {
                day = "0" + fileDate[2];
            } else {
                day = "" + fileDate[2];
            }

            return date + "-" + month + "-" + day;
        }
    }
    //Finish buttons
    //------------------------------------
    public void back(View view){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    //KeyDown
    //------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() and consumed; other keys return false, reporting
        // them as not handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back(null);
                return true;
            default:
                return false;
        }
    }
}
