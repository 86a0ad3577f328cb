/*
 * Foreground service that shows the time elapsed since TimeHelper.startTime and refreshes it once
 * a second. onStartCommand computes the first value, puts the service in the foreground with it,
 * keeps the caller's ResultReceiver and schedules the runnable. Each run recomputes the span
 * through Calculator.calculateTimeDifference, sends it to the receiver, rewrites the same
 * notification and re-posts itself, until onDestroy removes it from the handler. The hours,
 * minutes and seconds fields are shared by both paths, which run on the main thread where the
 * Handler was created with the service.
 */
package com.raltetix.organizedtimetracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.RequiresApi;

import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.Screens.MainActivity;

public class TimeService extends Service {
    /**
     * Shared by startForeground and every update, so each refresh replaces the one foreground
     * notification rather than adding another.
     */
    public static final int NOTIF_ID = 65;
    ResultReceiver resultReceiver;
    private Handler handler = new Handler();
    public static final long NOTIFY_INTERVAL = 1000;
    private int hours, minutes, seconds;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }

@Override
public void onCreate() {
    super.onCreate();

}

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            TimeHelper.loadCurrentTime(getApplicationContext());
            String time1 = TimeHelper.startTime;
            String time2 = TimeHelper.getCurrentTime();

            // Both strings must be H:M:S. A malformed value throws here on the main thread, which
            // crashes the app and ends the tick loop.
            String[] split1 = time1.split(":");
            String[] split2 = time2.split(":");

            int[] t1 = {Integer.parseInt(split1[0]), Integer.parseInt(split1[1]), Integer.parseInt(split1[2]) };
            int[] t2 = {Integer.parseInt(split2[0]), Integer.parseInt(split2[1]), Integer.parseInt(split2[2]) };

            // No span shown exceeds 23:59:59, because hours are taken modulo 24 inside
            // calculateTimeDifference.
            int[] finalTime = Calculator.calculateTimeDifference(t1, t2);
            hours = finalTime[0];
            minutes = finalTime[1];
            seconds = finalTime[2];

            Bundle resultData = new Bundle();
            resultData.putString("time", TimeHelper.getTime(hours, minutes, seconds));
            // Receivers read code 100 and the "time" key. A service the system restarted has none.
            if (resultReceiver != null)
                resultReceiver.send(100, resultData);

            updateNotification(TimeHelper.getTime(hours, minutes, seconds));

            // Re-posting only at the end makes the ticks a chain, each run scheduling the next one
            // second later. Removing the pending callback in onDestroy breaks the chain.
            handler.postDelayed(runnable, NOTIFY_INTERVAL);
        }
    };

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // startTime is read only after loadCurrentTime has run, the same order the runnable uses.
        TimeHelper.loadCurrentTime(getApplicationContext());
        String time1 = TimeHelper.startTime;
        String time2 = TimeHelper.getCurrentTime();

        String[] split1 = time1.split(":");
        String[] split2 = time2.split(":");

        int[] t1 = {Integer.parseInt(split1[0]), Integer.parseInt(split1[1]), Integer.parseInt(split1[2]) };
        int[] t2 = {Integer.parseInt(split2[0]), Integer.parseInt(split2[1]), Integer.parseInt(split2[2]) };

        int[] finalTime = Calculator.calculateTimeDifference(t1, t2);
        hours = finalTime[0];
        minutes = finalTime[1];
        seconds = finalTime[2];

        // getNotification calls setColor, which needs API 21, so older versions get the variant
        // without it. Both variants carry the same text, STOP action and tap target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startForeground(TimeService.NOTIF_ID, getNotification(TimeHelper.getTime(hours, minutes, seconds)));
        }
        else {
            startForeground(TimeService.NOTIF_ID, getOldNotification(TimeHelper.getTime(hours, minutes, seconds)));
        }

        // The receiver is stored before the first tick is posted, because the runnable sends to
        // it. START_STICKY restarts the service with a null intent, and so with no receiver.
        resultReceiver = intent != null ? intent.getParcelableExtra("receiver") : null;
        // The first refresh comes one second after the foreground notification is shown.
        // START_STICKY asks the system to recreate the service if its process is killed.
        handler.postDelayed(runnable, NOTIFY_INTERVAL);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes every pending post of the runnable. Without this, the handler would keep ticking
        // after the service is destroyed.
        handler.removeCallbacks(runnable);

        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
private Notification getNotification(String text) {
    Intent mainIntent = new Intent(this, MainActivity.class);
    Intent editIntent = new Intent(this, EditTimeActivity.class);

    // Both request codes are 0, but the Intents target different activities, so the two
    // PendingIntents stay distinct. FLAG_UPDATE_CURRENT refreshes the extras of one that already
    // exists.
    PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent editPendingIntent = PendingIntent.getActivity(this, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    return new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Being productive!")
            .setContentText(text)
            .setColor(getResources().getColor(R.color.colorPrimary))
            .addAction(R.drawable.ic_arrow_left, "STOP", editPendingIntent)
            .setContentIntent(mainPendingIntent)
            .build();
}

private Notification getOldNotification(String text) {
    Intent mainIntent = new Intent(this, MainActivity.class);
    Intent editIntent = new Intent(this, EditTimeActivity.class);

    PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent editPendingIntent = PendingIntent.getActivity(this, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    return new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Being productive!")
            .setContentText(text)
            .addAction(R.drawable.ic_arrow_left, "STOP", editPendingIntent)
            .setContentIntent(mainPendingIntent)
            .build();
}

    /**
     * Rebuilds the notification for the running API level and posts it under NOTIF_ID, replacing
     * the foreground one. A null NotificationManager skips the update without an error.
     */
    private void updateNotification(String text) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = getNotification(text);
        }
        else {
            notification = getOldNotification(text);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.notify(
                    TimeService.NOTIF_ID, notification);
        }
    }

/**
 * Posts under id 1, not NOTIF_ID, so this notification would appear beside the foreground one
 * instead of replacing it. setOngoing keeps the user from swiping it away.
 */
private void showNotification(String text) {

    Notification.Builder builder = new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Being productive!")
            .setOngoing(true)
            .setContentText(text);

    builder.setWhen(System.currentTimeMillis());

    PendingIntent contentIntent = PendingIntent.getActivity(
            this,0,
            new Intent(this, MainActivity.class),
            PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setContentIntent(contentIntent);

    NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    if (null != notificationManager) {
        notificationManager.notify(1, builder.build());
    }

}
}
