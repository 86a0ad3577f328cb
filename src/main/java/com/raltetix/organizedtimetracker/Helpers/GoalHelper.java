/*
 * Keeps a list of goal texts and a parallel list of checked flags in static fields, and saves and
 * loads them through one text file, goals.txt. saveGoals writes one line per goal as the text, a
 * space and the flag. loadGoals splits each line at its last space, so goal texts may themselves
 * contain spaces. The file is in external app storage when FileHandler.IS_MEDIA_MOUNTED is true
 * and in internal storage otherwise.
 */
package com.raltetix.organizedtimetracker.Helpers;

import android.app.Activity;
import android.widget.Toast;

import com.raltetix.organizedtimetracker.Utils.FileHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoalHelper {

    /**
     * Index i here pairs with index i in checkedGoals, so the two lists must be changed together.
     */
    public static List<String> goalList = new ArrayList<String>();
    public static List<Boolean> checkedGoals = new ArrayList<Boolean>();

    public static void saveGoals(Activity act) {
        File goalsFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            goalsFile = new File(act.getExternalFilesDir(null), "goals.txt");
        else
            goalsFile = new File(act.getFilesDir(), "goals.txt");

        try {
            if(!goalsFile.exists() && !goalsFile.createNewFile())
                Toast.makeText(act, "Could not save goals", Toast.LENGTH_LONG).show();

            BufferedWriter goalsWriter = new BufferedWriter(new FileWriter(goalsFile, false));

            // checkedGoals must hold at least as many entries as goalList, or get(i) throws.
            for(int i = 0; i < goalList.size(); i++) {
                String goalAssembly = goalList.get(i) + " " + checkedGoals.get(i) + '\n';
                goalsWriter.write(goalAssembly);
            }
            goalsWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void loadGoals(Activity act) {
        File goalsFile;

        if(FileHandler.IS_MEDIA_MOUNTED)
            goalsFile = new File(act.getExternalFilesDir(null), "goals.txt");
        else
            goalsFile = new File(act.getFilesDir(), "goals.txt");

        if(goalsFile.exists()) {
            try {
                BufferedReader goalsReader = new BufferedReader(new FileReader(goalsFile));

                String goalAssembly;
                while((goalAssembly = goalsReader.readLine()) != null) {
                    // For "Buy milk true", the last space is at index 8, giving goal "Buy milk"
                    // and flag true; parseBoolean yields false for anything but "true" in any
                    // case.
                    int lastSpaceIndex = goalAssembly.lastIndexOf(" ");
                    String goal = goalAssembly.substring(0, lastSpaceIndex);
                    boolean isChecked = Boolean.parseBoolean(goalAssembly.substring(lastSpaceIndex + 1, goalAssembly.length()));

                    // Entries are appended to whatever the lists already hold; nothing here clears
                    // them first.
                    goalList.add(goal);
                    checkedGoals.add(isChecked);
                }
                goalsReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
