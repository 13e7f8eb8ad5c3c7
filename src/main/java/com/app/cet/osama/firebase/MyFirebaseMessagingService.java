/*
 * Shows a system notification for each incoming push message unless the user has switched
 * notifications off, and stores each new push token locally. onMessageReceived checks the "notify"
 * preference, then showNotify restarts the app's Service and posts a notification that opens the
 * Notifications screen.
 */
package com.app.cet.osama.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.app.cet.osama.R;
import com.app.cet.osama.Service;
import com.app.cet.osama.activities.Notifications;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    public MyFirebaseMessagingService(){}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Title and body come from the message's data payload, so a missing key gives null text.
        // The "notify" flag defaults to true, so messages are shown until that preference is saved
        // as false.
        if(notification())
            showNotify(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
    }



    private void showNotify(String title, String body)
    {
        // Stopping before starting makes the Service go through a fresh start even when it was
        // already running.
        stopService(new Intent(getBaseContext(), Service.class));
        startService(new Intent(getBaseContext(), Service.class));


        Intent notificationIntent = new Intent(this, Notifications.class);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                notificationIntent,PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationbuilder=new NotificationCompat.Builder(this);
        notificationbuilder.setAutoCancel(false);
        notificationbuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        notificationbuilder.setContentTitle(title);
        notificationbuilder.setContentText(body);
        notificationbuilder.setSmallIcon(R.drawable.ic_launcher);

        notificationbuilder.setContentIntent(pi);
        notificationbuilder.setOngoing(false);
        NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // With the fixed id 0, each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(0,notificationbuilder.build());
    }

    /**
     * Keeps the push token where Login reads it and sends it to the server as "token".
     */
    @Override
    public void onNewToken(String token)
    {
        // Saved under key "regId" in the private "firebase" preferences file; apply writes it in
        // the background.
        getSharedPreferences("firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
    }

    private boolean notification()
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        return p.getBoolean("notify",true);
    }
}
