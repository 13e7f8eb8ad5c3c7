/*
 * Main screen for a teacher, built like the student screen but with its own layout and a page for
 * sending notifications. It reads an optional ID extra from the launching intent. It restarts the
 * background Service on creation and again from the refresh menu item when the device is online. A
 * drawer swaps fragments into one container, starting with News. The floating button opens
 * Notifications, and the back button closes an open drawer first, otherwise needing two presses
 * within two seconds to leave.
 */
package com.app.cet.osama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cet.osama.NetworkUtils;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.Service;
import com.app.cet.osama.fragments.Books;
import com.app.cet.osama.fragments.ChatRooms;
import com.app.cet.osama.fragments.Info;
import com.app.cet.osama.fragments.News;
import com.app.cet.osama.fragments.SendNotify;
import com.app.cet.osama.fragments.Tables;

public class TeachersActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    AppBarLayout appBarLayout;
    TextView name;
    TextView badge;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    FloatingActionButton fab;
    FragmentTransaction fragmentTransaction;
    SQLiteDB db;
    String id;
    /**
     * Shared between onBackPressed and its delayed reset; true means one back press was made
     * within the last 2000 ms.
     */
    Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_doctor);

        Intent i = getIntent();
        // id stays null when the launching intent carries no ID extra.
        if(i.hasExtra("ID")){
            id = i.getStringExtra("ID");
            Log.d(id, id);
        }

        db = new SQLiteDB(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Stopping before starting restarts the service if it is already running and simply starts
        // it if it is not.
        stopService(new Intent(getBaseContext(), Service.class));
        startService(new Intent(getBaseContext(), Service.class));

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        fab = findViewById(R.id.fab);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.app_bar);
        // The toggle ties the toolbar's home button to the drawer, and syncState makes its icon
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                TeachersActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(TeachersActivity.this);



        fragmentTransaction = mFragmentManager.beginTransaction();
        // News is the first page; navigation later replaces it in this same container.
        fragmentTransaction.replace(R.id.container, new News()).commit();


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Notifications screen on top of this one.
                Intent i = new Intent(TeachersActivity.this, Notifications.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed without counting as an exit press. For example, a press at 0 ms
        // shows the toast, a press at 1500 ms finishes, and if the second press came at 2500 ms it
        // would only show the toast again.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (exit){
            finish();
        }
        else{
            exit = true;
            Toast.makeText(this, "اضغط مرة اخري للخروج", Toast.LENGTH_SHORT).show();
            // The Handler is bound to the main thread, so exit is reset on the same thread that
            // reads it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 2000);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item restarts the service started in onCreate, but only when the device is
        // online.
        if (item.getItemId() == R.id.refesh) {

            NetworkUtils utils = new NetworkUtils(this);
            if(utils.isConnectingToInternet()){
                Snackbar.make(findViewById(android.R.id.content), "جاري تحديث البيانات ...", Snackbar.LENGTH_SHORT).show();
                stopService(new Intent(getBaseContext(), Service.class));
                startService(new Intent(getBaseContext(), Service.class));
            }else {
                Snackbar.make(findViewById(android.R.id.content), "لايوجد اتصال انترنت", Snackbar.LENGTH_SHORT).show();
            }
            // Returning true marks the item as handled, so the superclass is not consulted.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch commits a fresh fragment instance, which replaces whatever the container
        // holds.
        if (id == R.id.news) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new News()).commit();
        } else if (id == R.id.tables) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new Tables()).commit();
        } else if (id == R.id.chat) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new ChatRooms()).commit();
        } else if (id == R.id.books) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new Books()).commit();
        } else if (id == R.id.notify) {
            // Unlike the student screen, this item opens the SendNotify page.
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new SendNotify()).commit();
        } else if (id == R.id.info) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, new Info()).commit();
        }

        // The drawer closes after every tap, whichever branch ran.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

}
