/*
 * Reads the stored notifications from SQLiteDB once in onCreate and shows their titles in a plain
 * one-line list. A tap opens NotificationDetails with that notification's title, body and time as
 * string extras.
 */
package com.app.cet.osama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.objects.Notification;

import java.util.ArrayList;

/**
 * Lists the stored notifications by title, newest first; a tap opens one in NotificationDetails.
 */
public class Notifications extends AppCompatActivity {

    /**
     * Kept so the click handler can map a list position back to its notification. titles is built
     * in the same order, so the positions match.
     */
    ArrayList<Notification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("الإشعارات");
        setSupportActionBar(toolbar);

        // A snapshot taken in onCreate. Notifications stored later appear only when the activity
        // is created again.
        notifications = new SQLiteDB(this).getNotifications();
        ArrayList<String> titles = new ArrayList<String>();
        for (Notification n : notifications)
            titles.add(n.title);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification n = notifications.get(position);
                startActivity(new Intent(Notifications.this, NotificationDetails.class)
                        .putExtra("title", n.title)
                        .putExtra("body", n.body)
                        .putExtra("time", n.time));
            }
        });
    }
}
