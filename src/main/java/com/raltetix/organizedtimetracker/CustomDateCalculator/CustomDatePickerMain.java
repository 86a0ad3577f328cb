/*
 * Popup activity holding the two-tab From/To date picker. The chosen interval lives in the static
 * customFrom and customTo, which both fragments read and replace. They must be non-null before the
 * To page builds its view, because its OK check reads both at once. okWasPressed is cleared in
 * onCreate and is the only thing that tells an OK exit from a cancel, since finish reports
 * RESULT_OK either way.
 */
package com.raltetix.organizedtimetracker.CustomDateCalculator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.raltetix.organizedtimetracker.R;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CustomDatePickerMain extends AppCompatActivity implements
        CustomDatePickerFrom.OnFragmentInteractionListener,
        CustomDatePickerTo.OnFragmentInteractionListener{

    public static LocalDateTime customFrom;
    public static LocalDateTime customTo;
    public static boolean okWasPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_datepicker_popup_main);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The window is sized to 85% of the screen width and 90% of its height. The casts
        // truncate, so a screen 1080 px wide gives 918.
        getWindow().setLayout((int) (width * .85), (int) (height * .90));

        okWasPressed = false;

        initializeTabMenu();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void finish() {
        // Both OK and cancel end here, and both report RESULT_OK with an empty Intent.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    public static String getCustomIntervalString(LocalDateTime dateFrom, LocalDateTime dateTo) {
        // Day and month are zero-padded and the year has four digits, giving the shape "dd/MM/yyyy
        // - dd/MM/yyyy".
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");

        return dtf.print(dateFrom) + " - " + dtf.print(dateTo);
    }

    private void initializeTabMenu() {
        final TabLayout tabLayout = findViewById(R.id.tabLayoutDatepicker);
        final ViewPager viewPager = findViewById(R.id.pagerDatepicker);

        tabLayout.addTab(tabLayout.newTab().setText("From"));
        tabLayout.addTab(tabLayout.newTab().setText("To"));

        // The page count comes from the tab count, which is two here. The page listener moves the
        // tab when the user swipes. The tab listener below moves the pager, including when a
        // fragment calls select() on tab 1.
        final PagerAdapterDatePicker pagerAdapter = new PagerAdapterDatePicker(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                // keep the pager in step with the selected tab
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
