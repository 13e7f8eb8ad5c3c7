/*
 * Runs when a reminder fires: WakeReminderIntentService calls doReminderWork with the incoming
 * intent. doReminderWork then posts a notification with a fixed title and text, and tapping it
 * opens ReminderListActivity.
 */
package com.app.cet.osama.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.cet.osama.R;

public class ReminderService extends WakeReminderIntentService
{
    public ReminderService()
    {
        super("ReminderService");
    }

    private static final String LOGTAG="ReminderService";
    RemindersDbAdapter db;
    Alarm alarm;

    Notification myNotication;
    @Override
    void doReminderWork(Intent intent)
    {
        Log.d(LOGTAG, "Doing work.");
        Long rowId=intent.getExtras().getLong("_id");

        NotificationManager mgr=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, ReminderListActivity.class);
        // With FLAG_ONE_SHOT, this pending intent can be sent only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentTitle("تذكير");
        builder.setContentText("لديك نذكير الان");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pi);
        builder.setOngoing(false);
        builder.build();

        myNotication = builder.getNotification();
        // Using the fixed id 0 means a new reminder replaces any earlier notification still
        // showing instead of adding another.
        mgr.notify(0, myNotication);
    }
}
