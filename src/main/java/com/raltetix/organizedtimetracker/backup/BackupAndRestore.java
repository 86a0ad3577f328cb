/*
 * Lets the user link a Dropbox account, upload the app's local data files to it and download them
 * back. The Dropbox access token is kept in Prefs under "accessToken", with "no" meaning none is
 * saved; onCreate and onResume both use it to choose between showing the backup panel and showing
 * the link button. backup and restore each get a client from DropboxClientFactory and start an
 * AsyncTask that does the network work off the UI thread and posts progress text through
 * runOnUiThread. On completion each task saves the current time in milliseconds, as a string, in
 * Prefs, which the screen later formats. goals.txt, subjects.txt and removedSubjects.txt sit in
 * the Dropbox root and every other file sits under /progress/, and restore rebuilds the same
 * layout in getExternalFilesDir.
 */
package com.raltetix.organizedtimetracker.backup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.Screens.MainActivity;
import com.raltetix.organizedtimetracker.Utils.DateUtils;
import com.raltetix.organizedtimetracker.Utils.FileHandler;
import com.raltetix.organizedtimetracker.Utils.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BackupAndRestore extends AppCompatActivity {

    RelativeLayout parent;
    TextView textViewLastBackup;
    TextView textViewLastRestored;
    AppCompatButton buttonAuth;

    /**
     * Log tag for the debug lines in onCreate and onResume.
     */
    String TAG = "BackupAndRestore";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_and_restore);

        initializeViews();

        // "no" is the default for a missing key and is never a real token, so comparing against it
        // tells whether an account is linked.
        String accessToken = Prefs.getString(getApplicationContext(), "accessToken", "no");
        Log.d(TAG, "onCreate: accessToken present = " + !accessToken.equals("no"));

        if (!accessToken.equals("no")){
            parent.setVisibility(View.VISIBLE);
            buttonAuth.setVisibility(View.GONE);
            String backup_date = Prefs.getString(getApplicationContext(), "backup_date", "no");

            if (!backup_date.equals("no")){
                // The saved value is a millisecond timestamp stored as a string by onPostExecute,
                // so it is parsed back to a long before formatting.
                textViewLastBackup.setText("Last backup: " + DateUtils.getFullTime(Long.valueOf(backup_date)));
            } else {
                textViewLastBackup.setText("Last backup: never");
            }

            String restoredDate = Prefs.getString(getApplicationContext(), "restoredDate", "no");

            if (!restoredDate.equals("no")){
                textViewLastRestored.setText("Last restored: " + DateUtils.getFullTime(Long.valueOf(restoredDate)));
            } else {
                textViewLastRestored.setText("Last restored: never");
            }
        } else {
            parent.setVisibility(View.GONE);
            buttonAuth.setVisibility(View.VISIBLE);
        }
    }

    public void backup(View v){
        // The file list is taken on the UI thread at click time, so files written after the click
        // are not part of this backup.
        List<File> files = FileHandler.listOfFiles(this);

        for (int i = 0; i < files.size(); i++) {
            Log.d("TESTAR: ", files.get(i).getName());
        }

        String accessToken = Prefs.getString(getApplicationContext(), "accessToken", "no");

        // A new client is built on every click from whatever token is currently saved.
        new AsyncBackup(DropboxClientFactory.getClient(accessToken), files).execute();
    }

    public void restore(View v){
        String accessToken = Prefs.getString(getApplicationContext(), "accessToken", "no");

        new AsyncRestore(DropboxClientFactory.getClient(accessToken)).execute();
    }

    public void onClickSync(View view) {
        // Starts the Dropbox sign-in flow; the resulting token is read in onResume when this
        // screen comes back to the foreground.
        Auth.startOAuth2Authentication(getApplicationContext(), getString(R.string.APP_KEY));
    }

    private void initializeViews() {
        parent = findViewById(R.id.parent);
        textViewLastBackup = findViewById(R.id.lastBackupText);
        textViewLastRestored = findViewById(R.id.lastRestoreText);
        buttonAuth = findViewById(R.id.auth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");

        // Non-null only after a sign-in flow has completed, so ordinary resumes fall through to
        // the else branch.
        String accessToken = Auth.getOAuth2Token();
        Log.d(TAG, "onResume: accessToken received = " + (accessToken != null));

        if (accessToken != null) {
            // Saving the token here lets onCreate show the panel on later visits without signing
            // in again.
            Prefs.saveToPrefs(getApplicationContext(), "accessToken", accessToken);

            parent.setVisibility(View.VISIBLE);
            String backup_date = Prefs.getString(getApplicationContext(), "backup_date", "no");

            if (!backup_date.equals("no")){
                textViewLastBackup.setText("Last backup: " + DateUtils.getFullTime(Long.valueOf(backup_date)));
            } else {
                textViewLastBackup.setText("Last backup: never");
            }

            String restoredDate = Prefs.getString(getApplicationContext(), "restoredDate", "no");

            if (!restoredDate.equals("no")){
                textViewLastRestored.setText("Last restored: " + DateUtils.getFullTime(Long.valueOf(restoredDate)));
            } else {
                textViewLastRestored.setText("Last restored: never");
            }

            buttonAuth.setVisibility(View.GONE);
        } else {
            // With no new token, the layout set by onCreate stays as it is unless no token is
            // saved at all.
            String token = Prefs.getString(getApplicationContext(), "accessToken", "no");

            if (token.equals("no")){
                parent.setVisibility(View.GONE);
                buttonAuth.setVisibility(View.VISIBLE);
            }
        }
    }

    public void back(View v){
        // Opens a new MainActivity and closes this screen rather than returning to whatever was
        // below it.
        startActivity(new Intent(BackupAndRestore.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so it behaves the same as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);

            return true;
        }

        // Other keys report unhandled and are not passed on to the superclass.
        return false;
    }

    /**
     * Empties the Dropbox root and /progress/ folders, then uploads each local file, reporting
     * progress in textViewLastBackup.
     */
    private class AsyncBackup extends AsyncTask<Object, Object, Object>{

        private DbxClientV2 dbxClient;
        private List<File> files;

        public AsyncBackup(DbxClientV2 dbxClient, List<File> files) {
            this.dbxClient = dbxClient;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            textViewLastBackup.setText("Backing up... Please wait....");
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Both folders are listed before anything is deleted, so the second loop works
                // from the original /progress/ contents.
                List<Metadata> entries = dbxClient.files().listFolder("/").getEntries();
                List<Metadata> progressEntries = dbxClient.files().listFolder("/progress/").getEntries();

                for (int i = 0; i < entries.size(); i++) {
                    final int id = i;

                    // id is a final copy of i so the Runnable sees this pass's index. The
                    // percentage uses integer division; with 3 entries it shows 33, 66, 100.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (textViewLastBackup != null)
                                textViewLastBackup.setText("(1/2) Preparing backup... " + ((id+1) * 100 / entries.size()) + " %");
                        }
                    });

                    // The root listing also contains the progress folder entry, so deleting it by
                    // name takes the folder with it.
                    dbxClient.files().deleteV2("/" + entries.get(i).getName());
                }

                for (int i = 0; i < progressEntries.size(); i++) {
                    final int id = i;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (textViewLastBackup != null)
                                textViewLastBackup.setText("(2/2) Preparing backup... " + ((id+1) * 100 / progressEntries.size()) + " %");
                        }
                    });

                    dbxClient.files().deleteV2("/progress/" + progressEntries.get(i).getName());
                }
            } catch (DbxException e) {
                e.printStackTrace();
            }

            // Each upload has its own try, so one unreadable or failed file does not stop the rest
            // from being uploaded.
            for (int i = 0; i < files.size(); i++) {
                try {
                    final int id = i;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (textViewLastBackup != null)
                                textViewLastBackup.setText("Backing up... (" + (id + 1) + "/" + files.size() + ")");
                        }
                    });

                    FileInputStream fis = new FileInputStream(files.get(i));

                    // These three names go to the root, where restore's first loop downloads them;
                    // every other file goes to /progress/.
                    if (files.get(i).getName().equals("goals.txt") || files.get(i).getName().equals("removedSubjects.txt") || files.get(i).getName().equals("subjects.txt")) {
                        // OVERWRITE replaces any file of the same name instead of failing or
                        // renaming.
                        dbxClient.files().uploadBuilder("/" + files.get(i).getName())
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(fis);
                    } else {
                        dbxClient.files().uploadBuilder("/progress/" + files.get(i).getName())
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(fis);
                    }
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Exceptions are caught inside doInBackground, so this time is recorded after every
            // run, including runs where uploads failed.
            Prefs.saveToPrefs(getApplicationContext(), "backup_date", System.currentTimeMillis() + "");
            textViewLastBackup.setText("Last backup: " + DateUtils.getFullTime(System.currentTimeMillis()));
        }
    }

    /**
     * Downloads the root files and then the /progress/ files into the app's external files
     * directory; doInBackground always returns null.
     */
    private class AsyncRestore extends AsyncTask<Object, Object, List<File>>{

        private DbxClientV2 dbxClient;

        public AsyncRestore(DbxClientV2 dbxClient) {
            this.dbxClient = dbxClient;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            textViewLastRestored.setText("Restoring... Please wait....");
        }

        @Override
        protected List<File> doInBackground(Object... params) {
            try {
                // An empty path is the Dropbox root in this API, so this lists the same folder
                // that backup writes to with "/".
                List<Metadata> entries = dbxClient.files().listFolder("").getEntries();

                for (int i = 0; i < entries.size(); i++) {
                    // The progress entry is a folder, not a file, so it is dropped here and its
                    // contents are fetched separately below.
                    if (entries.get(i).getName().equals("progress")){
                        entries.remove(i);
                    }
                }

                for (int i = 0; i < entries.size(); i++) {
                    final int id = i;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (textViewLastRestored != null)
                                textViewLastRestored.setText("Restoring... (" + (id + 1) + "/" + entries.size() + ")");
                        }
                    });

                    // Each file is written under its own name in the external files directory,
                    // replacing any local file with that name.
                    dbxClient.files().download("/" + entries.get(i).getName()).download(new FileOutputStream(getExternalFilesDir(null) + "/" + entries.get(i).getName()));
                }

                // Listed after the root files are in, so a backup without day files still restores them.
                List<Metadata> entriesProgress = dbxClient.files().listFolder("/progress/").getEntries();
                // Creates the local progress directory, which must exist before FileOutputStream
                // can write into it.
                new File(getExternalFilesDir(null), "progress").mkdirs();
                for (int i = 0; i < entriesProgress.size(); i++) {
                    final int id = i;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (textViewLastRestored != null)
                                textViewLastRestored.setText("Restoring... (" + (id + 1) + "/" + entriesProgress.size() + ")");
                        }
                    });

                    // Same as the root loop, but reading from and writing to the progress
                    // subfolder.
                    dbxClient.files().download("/progress/" + entriesProgress.get(i).getName()).download(new FileOutputStream(getExternalFilesDir(null) + "/progress/" + entriesProgress.get(i).getName()));
                }
            } catch (DbxException e){
                e.printStackTrace();
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);

            // As in backup, the restore time is stored as a millisecond string whether or not the
            // downloads succeeded.
            Prefs.saveToPrefs(getApplicationContext(), "restoredDate", System.currentTimeMillis() + "");
            textViewLastRestored.setText("Last restored: " + DateUtils.getFullTime(System.currentTimeMillis()));

            // Old in-memory data is cleared so it is not kept alongside the restored files,
            // and the chosen subject goes back to the first restored one.
            // firstTimeOpen is set for MainActivity.
            TimeSheetHelper.timeSheets.clear();
            TimeHelper.subjects.clear();
            TimeHelper.removedSubjects.clear();
            GoalHelper.goalList.clear();
            GoalHelper.checkedGoals.clear();
            TimeHelper.currentSubject = 0;
            MainActivity.firstTimeOpen = true;
        }
    }
}
