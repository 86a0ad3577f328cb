/*
 * The goals tab inflates its layout, hosts the goal list as a child fragment, and opens a dialog
 * for adding a goal when the add button is tapped. A named goal that is not yet present is
 * appended to GoalHelper's static goalList, and a false is appended to checkedGoals in the same
 * step, so each goal's checked flag sits at the same index as the goal. Both lists are then saved
 * and the list fragment is replaced, so the list is rebuilt from the updated lists. An empty or
 * duplicate name only shows a toast and changes nothing.
 */
package com.raltetix.organizedtimetracker.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.RecyclerViews.GoalRecyclerListFragment;
import com.raltetix.organizedtimetracker.Utils.Keyboard;

/**
 * The goals tab: the goal list, and a dialog that adds a goal.
 */
public class Goals extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Goals() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself; the
        // container only supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_goals, container, false);
        rootView.findViewById(R.id.addGoal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newGoalDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is added only after the view exists, because its target container,
        // goalListContent, lives inside the inflated layout.
        showGoalList();
    }

    private void showGoalList() {
        // replace swaps out whatever list fragment the container already holds, so calling this
        // again after each added goal leaves exactly one list, freshly built from GoalHelper's
        // current lists. Using the child fragment manager ties the list to this fragment's
        // lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.goalListContent, new GoalRecyclerListFragment()).commit();
    }

    private void newGoalDialog() {
        // The dialog is built in code: a dark centred title view and a single text field, with OK
        // and CANCEL buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        TextView tv = new TextView(getActivity());
        tv.setText("Add goal");
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setPadding(10, 40, 10, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        alertDialog.setCustomTitle(tv);
        // The field is final so both anonymous button listeners can read it.
        final EditText input = new EditText(getActivity());
        input.setHint("New goal...");
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        // Plain text input with the keyboard capitalising the first letter of each sentence.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden on both buttons before the dialog goes away.
                        Keyboard.hideKeyboardFrom(getActivity(), input);
                        String goal = input.getText().toString();
                        // The checks run in order: empty first, then an exact duplicate. contains
                        // compares with equals, so "Run" and "run" count as different goals, and a
                        // name of only spaces is not empty and is accepted.
                        if (goal.equals(""))
                            Toast.makeText(getActivity(), "You need to name your goal", Toast.LENGTH_LONG).show();
                        else if (GoalHelper.goalList.contains(goal))
                            Toast.makeText(getActivity(), "You already have that goal", Toast.LENGTH_LONG).show();
                        else {
                            // The goal and its unchecked flag are appended together and saved
                            // before showGoalList rebuilds the list from them.
                            GoalHelper.goalList.add(goal);
                            GoalHelper.checkedGoals.add(false);
                            GoalHelper.saveGoals(getActivity());
                            showGoalList();
                        }
                    }
                });
        alertDialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Keyboard.hideKeyboardFrom(getActivity(), input);
                        // Cancelling dismisses the dialog and adds nothing.
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
