/*
 * Shows a notification's title in the toolbar and its body and time in text views, all taken from
 * the launching intent's extras. The floating button opens ReminderEditActivity for a result under
 * request code ACTIVITY_CREATE.
 */
package com.app.cet.osama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.cet.osama.R;
import com.app.cet.osama.alarm.ReminderEditActivity;

public class NotificationDetails extends AppCompatActivity{

    String title,body,time;
    Toolbar toolbar;
    FloatingActionButton fab;
    TextView titletv,bodytv,timetv;
    /**
     * Request code passed to startActivityForResult for the reminder editor.
     */
    private static final int ACTIVITY_CREATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_details);

        Intent i = getIntent();
        // All three extras must be present; if any is missing, none are read and the toolbar and
        // text views show no text.
        if (i.hasExtra("title") && i.hasExtra("body") && i.hasExtra("time")) {
            title = i.getStringExtra("title");
            body = i.getStringExtra("body");
            time = i.getStringExtra("time");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        titletv = (TextView)findViewById(R.id.titletv);
        bodytv = (TextView)findViewById(R.id.bodytv);
        timetv = (TextView)findViewById(R.id.timetv);

        bodytv.setText(body);
        timetv.setText(time);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(NotificationDetails.this, ReminderEditActivity.class);
                // Starts the editor with an empty intent, so none of this notification's fields
                // are handed to it.
                startActivityForResult(i, ACTIVITY_CREATE);
            }
        });
    }
}
