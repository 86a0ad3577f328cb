package com.raltetix.organizedtimetracker.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raltetix.organizedtimetracker.Calculator;
import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.TimeSheet;
import com.raltetix.organizedtimetracker.Utils.AdsHandler;
import com.raltetix.organizedtimetracker.Utils.Keyboard;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Activity for adding a new time entity or editing an already registered one.
 */
public class EditTimeActivity extends AppCompatActivity
{
    //Subject spinner
    private Spinner subjectSpinner;
    private boolean noSelectedItem;

    // Time sheet being created or edited
    TimeSheet timeSheet;

    // Array position of time entity being edited
    private int editPosition;

    private FrameLayout mainLayout;

    private boolean addManually = false;

    private SpinnerAdapter subjectSpinnerAdapter;

    //------------------------------------------------ AdMob
    private InterstitialAd interstitialAd;
    //..........................................................................

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_time);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //------------------------------------------------ AdMob
        if ( AdsHandler.SHOW_ADS )
        {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest ar = new AdRequest.Builder().build();
            interstitialAd.loadAd(ar);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed()
                {
                    AdRequest ar = new AdRequest.Builder().build();
                    interstitialAd.loadAd(ar);
                    // When an ad was shown, the activity leaves here rather than in
                    // leavingShowAdsFirst.
                    dismiss();
                }
            });
        }
        //..........................................................................



        // Retrieve position from array that holds all time entities
        if( getIntent().getExtras() != null )
        {
            // A bundle without this key yields 0, not -1, so extras without "editPosition" open
            // entry 0 for editing.
            editPosition = getIntent().getExtras().getInt("editPosition");
            addManually = getIntent().getExtras().getBoolean("addManually");
            Log.d("EditTimeActivity", "JAG K\u00d6R F\u00d6R FAN" );
        }
        else
        {
            editPosition = -1;
            addManually = false;
        }

        // Stop the timer
        stopTimer();

        // Style
        mainLayout = findViewById(R.id.mainLayout);
        // The layout's foreground starts fully transparent.
        mainLayout.getForeground().setAlpha( 0 );

        // Get/create timeSheet
        initializeTimeSheet();

        // Create spinner, get subjects and adds to spinner
        initializeSubjectSpinner();

        // Get work text if being edited
        if ( editPosition != -1 )
        { setWorkText(); }

        // These read timeSheet, so they must run after initializeTimeSheet. stopTimer must run
        // before both, because it sets stopTime and reloads the day list.
        setFromTimeTextView(timeSheet.timeFrom);
        setToTimeTextView(timeSheet.timeTo);
        setTotalTime();
    }

    /**
     * Method that stops the timer and loads the time sheets of the selected day (if the timer has been started).
     * Applies changes to shared preferences as well.
     */
    public void stopTimer()
    {
        // If there is no start time of a timer being stopped - start it now and stop it as usual
        if(TimeHelper.startTime == null && editPosition == -1)
        {
            Toast.makeText(EditTimeActivity.this, "Oops, something went wrong!", Toast.LENGTH_LONG).show();
            // The entry then spans no time, and stopping as usual clears and saves the flag.
            TimeHelper.startTime = TimeHelper.getCurrentTime();
            stopTimer();
        }
        // If start time isn't null - stop timer
        else
        {
            MainActivity.stopTimerService(this);
            TimeHelper.timeIsTicking = false;
            TimeHelper.stopTime = TimeHelper.getCurrentTime();
            // If adding manually or editing - don't assign current time
            if ( !addManually && editPosition == -1 )
            {
                // When adding manually or editing, the day already chosen is kept. Otherwise the
                // entry goes to today.
                TimeHelper.currentDayDailyProgressList = new LocalDateTime();
            }

            // This replaces the list with the stored day, so editPosition and later saves refer to
            // this list.
            TimeSheetHelper.timeSheets = ProgressHelper.loadSelectedDay(this, TimeHelper.getFileDate(TimeHelper.currentDayDailyProgressList));

            // Only the ticking flag is persisted here.
            saveTickingTimerState();
        }
    }

    /**
     * Method to save timer state
     */
    public void saveTickingTimerState()
    {
        // This uses the same "time" preferences file and "timeIsTicking" key that the timer state
        // is read from elsewhere.
        SharedPreferences.Editor timeEditor = getSharedPreferences("time", MODE_PRIVATE).edit();

        timeEditor.putBoolean("timeIsTicking", TimeHelper.timeIsTicking);

        timeEditor.apply();
    }

    private void setTotalTime()
    {
        TextView totalTime = findViewById(R.id.timeTotal);
        totalTime.setText(timeSheet.time);
    }

    private void setFromTimeTextView(String timeFrom)
    {
        TextView fromTimeTV = findViewById(R.id.fromTime);
        fromTimeTV.setText(timeFrom);
    }

    private void setToTimeTextView(String timeTo)
    {
        TextView toTimeTV = findViewById(R.id.toTime);
        toTimeTV.setText(timeTo);
    }

    private void initializeSubjectSpinner()
    {
        // Get spinner
        subjectSpinner = findViewById(R.id.spinnerSubjects);
        // The dropdown opens 100 pixels below the spinner's top.
        subjectSpinner.setDropDownVerticalOffset(100);

        // Fill the spinner with the subjects
        setSubjectSpinnerAdapter();

        setSubjectSpinnerSelection();

        // Handle subject selection; the last item opens the new subject dialog
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                // The adapter holds every subject plus one extra item at index subjects.size(), so
                // only positions below that are real subjects.
                if ( position < TimeHelper.subjects.size() )
                {
                    TimeHelper.currentSubject = position;
                    noSelectedItem = false;
                }
                else
                {
                    newSubjectDialog();
                    // The dialog opens without blocking. Only its OK path clears this flag, so
                    // after a cancel, save refuses until a real subject is picked.
                    noSelectedItem = true;
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        });
    }

    /**
     * Method that sets what subject to show in the spinner at start: the edited time's subject
     * if currently editing a time, otherwise the current subject.
     */
    private void setSubjectSpinnerSelection()
    {
        if ( editPosition != -1 )
        {
            for ( int i = 0; i < TimeHelper.subjects.size(); i++ )
            {
                // If the edited entry's subject no longer exists, the loop ends without a match
                // and the current subject is shown.
                if ( TimeHelper.subjects.get(i).equals(TimeSheetHelper.timeSheets.get(editPosition).subject) )
                {
                    subjectSpinner.setSelection(i);
                    return;
                }
            }
        }
        subjectSpinner.setSelection(TimeHelper.currentSubject);
    }

    /**
     * Sets the custom spinner adapter with all subjects and a "Create new subject" item.
     */
    private void setSubjectSpinnerAdapter()
    {
        // Set up a list to save the subjects in
        List<String> subjectList = new ArrayList<>();

        for ( String subject : TimeHelper.subjects )
        {
            // Load entries into a list
            subjectList.add( subject );
        }

        // Custom item at the bottom of the list that activates add subject dialog
        subjectList.add("Create new subject");

        // Initialize the adapter with item list
        subjectSpinnerAdapter = new com.raltetix.organizedtimetracker.SpinnerAdapter(subjectList, this);

        subjectSpinner.setAdapter( subjectSpinnerAdapter );
    }

    /**
     * Set time to
     */
    private void setTimeTo()
    {
        TextView newTimeTo = findViewById(R.id.toTime);
        timeSheet.timeTo = newTimeTo.getText().toString();
    }

    /**
     * Set time from
     */
    private void setTimeFrom()
    {
        TextView newTimeFrom = findViewById(R.id.fromTime);
        timeSheet.timeFrom = newTimeFrom.getText().toString();
    }

    private void setTime()
    {
        TextView newTime = findViewById(R.id.timeTotal);
        timeSheet.time = newTime.getText().toString();
    }

    /**
     * Set work
     */
    private void setWork()
    {
        TextView newWork = findViewById(R.id.newWork);
        timeSheet.work = newWork.getText().toString();
    }

    /**
     * Set work text of the edited time
     */
    private void setWorkText()
    {
        TextView newWork = findViewById(R.id.newWork);
        newWork.setText( TimeSheetHelper.timeSheets.get(editPosition).work );
    }

    /**
     * Set timeSubject
     */
    private void setSubject()
    {
        // currentSubject must be a valid index into subjects. An empty list would throw here.
        timeSheet.subject = TimeHelper.subjects.get( TimeHelper.currentSubject );
    }

    /**
     * Method that opens the time picker dialog to pick the time the work started at.
     * Also recalculates and shows the total amount of time for the work.
     * @param view - passed from the button that called the method
     */
    public void editFromTime( View view )
    {
        int[] timeInt = getTimeInt(timeSheet.timeFrom);

        MyTimePickerDialog mTimePicker;

        // Use the current from time as startup time
        mTimePicker = new MyTimePickerDialog(
                this,
                new MyTimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet( TimePicker timePicker, int hour, int minute, int seconds )
                    {
                        // Create formatted time string
                        String timeText = TimeHelper.timeStringFormat( hour ) + ":" + TimeHelper.timeStringFormat( minute) + ":" + TimeHelper.timeStringFormat( seconds );
                        setFromTimeTextView(timeText);
                        timeSheet.timeFrom = timeText;

                        // The total is recomputed from both ends whenever either end changes, so
                        // it always matches the shown from and to times.
                        timeSheet.time = Calculator.calculateDifferenceString( timeSheet.timeFrom, timeSheet.timeTo );
                        setTotalTime();
                    }
                },
                timeInt[0],timeInt[1],timeInt[2],true); //Yes 24 hour time

        mTimePicker.show();
    }

    /**
     * Method that opens the time picker dialog to pick the time the work ended at.
     * Also recalculates and shows the total amount of time for the work.
     * @param view - passed from the button that called the method
     */
    public void editToTime( View view )
    {
        int[] timeInt = getTimeInt(timeSheet.timeTo);

        MyTimePickerDialog mTimePicker;

        // Use the current to time as startup time
        mTimePicker = new MyTimePickerDialog(
                this,
                new MyTimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet( TimePicker timePicker, int hour, int minute, int seconds )
                    {
                        // Create formatted time string
                        String timeText =  TimeHelper.timeStringFormat( hour )  + ":" +
                                TimeHelper.timeStringFormat( minute ) + ":" +
                                TimeHelper.timeStringFormat( seconds );
                        setToTimeTextView(timeText);
                        timeSheet.timeTo = timeText;

                        // Same recomputation as for the from time, using the new to time.
                        timeSheet.time = Calculator.calculateDifferenceString( timeSheet.timeFrom, timeSheet.timeTo );
                        setTotalTime();
                    }
                },
                timeInt[0],timeInt[1],timeInt[2],true); //Yes 24 hour time

        mTimePicker.show();
    }

    /**
     * Method to retrieve the hour, minute  and seconds from a string and put these in a int array.
     * @return an int array consisting of hour, minute and last seconds
     */
    private int[] getTimeInt( String timeString )
    {
        int[] timeInt = new int[3];
        // This expects "H:M:S" with three numeric parts. Example: "09:05:30" gives {9, 5, 30}.
        // Fewer parts throw ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] s1 = timeString.split(":");
        timeInt[0] = Integer.parseInt(s1[0]);
        timeInt[1] = Integer.parseInt(s1[1]);
        timeInt[2] = Integer.parseInt(s1[2]);

        return timeInt;
    }

    /**
     * Method to initialize the timeSheet. If editing an old time sheet its values are copied from
     * the one being edited, otherwise it is filled from the timer. A timeSheet is a class
     * that holds all information for a registered time.
     */
    private void initializeTimeSheet()
    {
        timeSheet = new TimeSheet();

        // The Progress tab leaves -1 for "Total", which is no index into subjects.
        if ( TimeHelper.currentSubject >= TimeHelper.subjects.size() || TimeHelper.currentSubject < 0 ) TimeHelper.currentSubject = 0;

        if ( editPosition == -1 )
        {
            // With no subjects yet, a placeholder name is used instead of indexing an empty list.
            if ( !TimeHelper.subjects.isEmpty() )
            {
                timeSheet.subject = TimeHelper.subjects.get( TimeHelper.currentSubject );
            }
            else
            {
                timeSheet.subject = "No subject";
            }
            timeSheet.work = "";
            // A new entry spans the timer's start and stop times set by stopTimer.
            timeSheet.time = Calculator.calculateDifferenceString(TimeHelper.startTime, TimeHelper.stopTime);
            timeSheet.timeFrom = TimeHelper.startTime;
            timeSheet.timeTo = TimeHelper.stopTime;
        }
        else
        {
            // The fields are copied into a new object, so the list entry stays unchanged until
            // save replaces it.
            timeSheet.subject = TimeSheetHelper.timeSheets.get( editPosition ).subject;
            timeSheet.work = TimeSheetHelper.timeSheets.get( editPosition ).work;
            timeSheet.time = TimeSheetHelper.timeSheets.get( editPosition ).time;
            timeSheet.timeFrom = TimeSheetHelper.timeSheets.get( editPosition ).timeFrom;
            timeSheet.timeTo = TimeSheetHelper.timeSheets.get( editPosition ).timeTo;
        }
    }

    /**
     * Is called to save the new or edited time
     * @param view
     */
    public void save( View view )
    {
        // This compares the exact total text, so it only matches when the total is formatted
        // exactly as "0h 0m 0s".
        if ( !timeSheet.time.equals("0h 0m 0s") )
        {
            // This is true while the "Create new subject" item is chosen and no subject has been
            // added from the dialog.
            if ( !noSelectedItem )
            {
                // Convert time to milliseconds to compare
                Date fromDate = TimeHelper.getDate( getTimeInt( timeSheet.timeFrom ) );
                Date toDate = TimeHelper.getDate( getTimeInt( timeSheet.timeTo ) );

                // Check if the from time is earlier than "to" time
                if ( fromDate.getTime() < toDate.getTime() )
                {
                    addTimeSheet();
                }
                else
                {
                    splitTimeSheets();
                }

                // The whole day list is written back, including any split entries.
                ProgressHelper.saveSelectedDay(

                        this,
                        TimeHelper.getFileDate(
                                TimeHelper.currentDayDailyProgressList),
                                TimeSheetHelper.timeSheets );

                // The screen is left only after a successful save. Failed checks stay on the
                // screen with a toast.
                leavingShowAdsFirst(null);
            }
            else
            {
                Toast.makeText(this, "Select a subject", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, "Select time", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Leaves the activity without saving
     * @param view - view
     */
    public void regret( View view )
    {
        leavingShowAdsFirst(null);
    }

    /**
     * Method that adds new or replaces the old timeSheet depending on if you
     * are editing a timeSheet or adding a new one. Saves subject, work, time, from and to time;
     * a new timeSheet is added at the end of the list.
     */
    private void addTimeSheet()
    {
        // The values are read back from the views. The time views hold what the pickers set, and
        // the work text is whatever the user typed.
        setSubject();
        setWork();
        setTime();
        setTimeFrom();
        setTimeTo();

        // -1 means a new entry, which is appended. Otherwise the entry at editPosition is
        // replaced.
        if ( editPosition == -1 )
        {
            TimeSheetHelper.timeSheets.add( timeSheet );
        }
        else
        {
            TimeSheetHelper.timeSheets.set( editPosition, timeSheet );
        }
    }


    /**
     * Leaving the activity. If ads are enabled if will show the leaving add if it can.
     */
    public void leavingShowAdsFirst(View view)
    {
        if ( AdsHandler.SHOW_ADS )
        {
            // interstitialAd exists only when SHOW_ADS was set in onCreate, so both places must
            // use the same flag.
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            } else
            {
                dismiss();
            }
        }
        else
        {
            dismiss();
        }
    }

    /**
     * Leaving the activity
     */
    private void dismiss()
    {
        // This starts MainActivity anew instead of returning to a previous instance, then closes
        // this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Method to split up timeSheets if timeFrom is after timeTo
     */
    private void splitTimeSheets()
    {
        setSubject();
        setWork();

        TimeSheet secondTimeSheet = new TimeSheet();
        secondTimeSheet.subject = timeSheet.subject;
        secondTimeSheet.work = timeSheet.work;
        secondTimeSheet.timeFrom = "00:00:00";
        secondTimeSheet.timeTo = timeSheet.timeTo;
        // The chained assignment gives both sheets the midnight-to-timeTo total, but
        // timeSheet.time is recalculated a few lines below. Example: 22:00:00 to 02:00:00 becomes
        // 22:00:00 to 00:00:00 here and 00:00:00 to 02:00:00 in the second sheet.
        secondTimeSheet.time = timeSheet.time = Calculator.calculateDifferenceString( secondTimeSheet.timeFrom, secondTimeSheet.timeTo );

        timeSheet.timeTo = "00:00:00";

        timeSheet.time = Calculator.calculateDifferenceString( timeSheet.timeFrom, timeSheet.timeTo );

        // An edited timeSheet replaces the old one instead of being added again
        if ( editPosition == -1 )
        {
            TimeSheetHelper.timeSheets.add( timeSheet );
        }
        else
        {
            TimeSheetHelper.timeSheets.set( editPosition, timeSheet );
        }
        // The after-midnight part is always appended at the end of the list, even when an existing
        // entry was edited in place.
        TimeSheetHelper.timeSheets.add( secondTimeSheet );
    }

    private void newSubjectDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        // Alert dialog title text view
        TextView title = new TextView(this);
        title.setText("Add subject");
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 40, 10, 40);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);

        // EditText in alert dialog where subject is entered
        final EditText input = new EditText(this);
        input.setHint("New subject...");

        // Set max length
        input.setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(20) });

        // Center EditText
        input.setGravity( Gravity.CENTER_HORIZONTAL);

        input.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );

        builder.setView(input);

        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int ix )
            {
                // The keyboard is hidden on both buttons, because the dialog closing does not do
                // it here.
                Keyboard.hideKeyboardFrom( EditTimeActivity.this, input );

                String subject = input.getText().toString();

                // Check inputted value so it's not empty or equal to another subject
                if ( !subject.equals("") )
                {
                    // The duplicate check is exact and case-sensitive.
                    if ( !TimeHelper.subjects.contains(subject) )
                    {
                        TimeHelper.subjects.add(subject);

                        // Subjects are saved right away, so a new subject stays even if the time
                        // is never saved.
                        ProgressHelper.saveSubjects(EditTimeActivity.this);

                        // Reset spinner
                        setSubjectSpinnerAdapter();

                        // The new subject was appended last, so its index is size-1. The adapter
                        // is replaced first so the spinner already contains it when selected.
                        TimeHelper.currentSubject = TimeHelper.subjects.size()-1;

                        // Set selection in spinner
                        subjectSpinner.setSelection( TimeHelper.currentSubject );

                        noSelectedItem = false;
                    }
                    else
                    {
                        Toast.makeText(EditTimeActivity.this, "You already have that subject", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(EditTimeActivity.this, "You need to name your subject", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton( "CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int ix )
            {
                Keyboard.hideKeyboardFrom( EditTimeActivity.this, input );

                dialog.cancel();
            }
        });

        builder.show();
    }
}
