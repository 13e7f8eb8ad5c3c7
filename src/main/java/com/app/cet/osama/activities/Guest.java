/*
 * Hosts the GNews fragment in the container view of the guest layout.
 */
package com.app.cet.osama.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.cet.osama.R;
import com.app.cet.osama.fragments.GNews;

/**
 * The college news for visitors without an account.
 */
public class Guest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guest);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on the first creation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new GNews()).commit();
    }
}
