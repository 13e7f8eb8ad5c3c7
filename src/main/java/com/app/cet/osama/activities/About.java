/*
 * Shows the about layout. The activity has no logic beyond inflating it.
 */
package com.app.cet.osama.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.cet.osama.R;

/**
 * Says what the app is and does.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
