/*
 * Lets a student pick their subjects for the semester and department passed in the launching
 * Intent, then registers each pick on the server and forces a new login. onCreate fires deletesub
 * and getSubjects back to back on one lazily built Volley queue, and the subjects reply fills a
 * multiple-choice list. The submit button collects the checked names, confirms them in a dialog,
 * maps each name back to its Subject id and calls sendSubjects for it. The shared pending counter
 * goes up once per send and down once per non-empty reply; when it reaches zero, reLogin clears
 * the login flag and local tables and restarts at Login.
 */
package com.app.cet.osama.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.app.cet.osama.NetworkUtils;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.objects.Subject;
import com.dd.morphingbutton.MorphingButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSubjects extends AppCompatActivity {


    ListView listView;
    MorphingButton button;
    /**
     * Names shown in the list, appended in the same order as subjects during parsing; the adapter
     * reads this list directly.
     */
    ArrayList<String> substochooes;
    /**
     * Parsed id/name pairs used to turn a checked name back into the id sent by sendSubjects;
     * rebuilt empty at the start of getSubjects.
     */
    ArrayList<Subject> subjects;

    /**
     * Stay 0 unless all three Intent extras are present, and are then sent as 0 in every request
     * URL.
     */
    int student_id;
    int sem_id ;
    int dep_id ;
    MorphingButton.Params normal;
    ArrayAdapter<String> adapter;
    /**
     * Rebuilt on every submit click and read later by the dialog's positive button, so it always
     * reflects the last click.
     */
    ArrayList<String> selectedItems;
    /**
     * Built on first use by whichever of deletesub, getSubjects or sendSubjects runs first, then
     * shared by all three and stopped in onDestroy.
     */
    RequestQueue mRequestQueue;
    private String out_id ;
    /**
     * Replaced by each new request, so every dismiss call acts on the most recently created dialog
     * only.
     */
    private ProgressDialog pDialog ;
    SQLiteDB db ;
    int pending ; //Subject sends not saved yet; the student logs in again when it is back to 0.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_layout);
        substochooes = new ArrayList<String>();
        db = new SQLiteDB(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("الرجاء اختيار المواد");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext() , R.style.AppTheme_AppBarOverlay);

        Intent i = getIntent();
         // All three extras are required together; if any one is missing, none are read.
         if (i.hasExtra("id") && i.hasExtra("sem") && i.hasExtra("dep")){
            sem_id = i.getIntExtra("sem",0);
             dep_id = i.getIntExtra("dep",0);
             student_id = i.getIntExtra("id" , 0);
        }

        listView = (ListView) findViewById(R.id.list);
        button = (MorphingButton) findViewById(R.id.submit);

        // Same fill and pressed colour with an 80 corner radius, so the button shows no colour
        // change when pressed.
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this,R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(this,R.color.colorPrimary))
                .cornerRadius(80);
        button.morph(normal);

        //Remove the student's current subjects on the server
        deletesub();

        //get subjects
        getSubjects();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This is null when no choice mode was set, which happens if the subjects reply
                // failed or could not be parsed; the null check then leaves selectedItems empty.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                selectedItems = new ArrayList<String>();
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    // Item position in adapter
                    int position = checked.keyAt(i);
                    // The array can keep positions that were checked and later unchecked with a
                    // false value, so only true entries are collected.
                    if (checked.valueAt(i))
                        selectedItems.add(adapter.getItem(position));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseSubjects.this);
                builder.setTitle("لقد قمت باختيار");
                // The message is a blank lead line, one selected name per line, then the
                // confirmation question.
                StringBuilder s = new StringBuilder();
                s.append("\n ");
                for (int i= 0 ;i< selectedItems.size() ; i++) {

                    s.append(selectedItems.get(i)+ "\n");
                }
                s.append("\n").append("هل تريد الاستمرار ؟");

                builder.setMessage(s.toString());
                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Reset before the sends so the count covers only this confirmation.
                        pending = 0;
                        for(int i = 0 ; i < selectedItems.size() ; i++){
                            for (int j = 0 ; j < subjects.size() ; j ++){
                                // Matching is by display name, so if two subjects share a name,
                                // the ids of both are sent.
                                if (selectedItems.get(i).equals(subjects.get(j).name)){

                                    sendSubjects(subjects.get(j).sid);
                                    pDialog.dismiss();

                                }

                            }
                        }

                        // Replies arrive on the main thread after this handler returns, so pending
                        // still holds the number of sends here; it is 0 only when nothing matched,
                        // and then reLogin runs at once.
                        if (pending == 0)
                            reLogin();
                    }
                });
                // Cancelling keeps the list selection, so the student can change it and submit
                // again.
                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        });







    }


    /**
     * Clears the preference flag and six local tables so the next Login rebuilds them with the
     * newly sent subjects.
     */
    private void reLogin() {
        Logedin(false);
        db.delete("user");
        db.delete("subjects");
        db.delete("notifications");
        db.delete("news");
        db.delete("books");
        db.delete("rooms");

        Toast.makeText(ChooseSubjects.this, "ثم تحديث البيانات ... الرجاء اعادة الدخول !", Toast.LENGTH_LONG).show();
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back stack, so Back
        // cannot return here after the restart.
        Intent intent = new Intent(ChooseSubjects.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Loads the subjects for sem_id and dep_id and binds them to the list; when offline it does
     * nothing and the list stays empty.
     */
    private void getSubjects() {


        subjects = new ArrayList<>();

        NetworkUtils utils = new NetworkUtils(this);
        if (utils.isConnectingToInternet()) {

            if (mRequestQueue == null) {
                // Volley disk cache capped at 1 MB in the app cache directory.
                Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
                Network network = new BasicNetwork(new HurlStack());
                mRequestQueue = new RequestQueue(cache, network);
                mRequestQueue.start();
            }
            pDialog = new ProgressDialog(ChooseSubjects.this);
            pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
            pDialog.setIndeterminate(false);
            // Cancelable, so the student can close the wait dialog before the reply arrives.
            pDialog.setCancelable(true);
            pDialog.show();

            StringRequest req = new StringRequest(Request.Method.GET,"http://cet-server.example/CET/subjects.php?sem=" +sem_id+"&dep="+dep_id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if (response.length() > 0 ){
                                try {
                                // Expects an object whose "result" array holds sub_id and sub_name
                                // strings; a missing key throws, keeping entries parsed so far but
                                // never setting the adapter.
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                    for (int i = 0 ; i < jsonArray.length(); i++){
                                        Subject subject = new Subject();
                                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                                        subject.sid = jsonobject.getString("sub_id");
                                        subject.name = jsonobject.getString("sub_name");
                                        substochooes.add(subject.name);
                                        subjects.add(subject);
                                    }
                                    // The built-in multiple-choice row layout together with
                                    // CHOICE_MODE_MULTIPLE gives each row a checkbox that
                                    // getCheckedItemPositions reports on.
                                    adapter = new ArrayAdapter<String>(ChooseSubjects.this,android.R.layout.simple_list_item_multiple_choice, substochooes);
                                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    listView.setAdapter(adapter);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                                }
                            }
                            else {

                                Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                            }


                            pDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error only closes the dialog; the list stays empty and nothing is
                    // shown to the student.
                    pDialog.dismiss();
                }
            });

            mRequestQueue.add(req);

        }


    }




    /**
     * Sends one subject id for student_id as a GET query and counts it in pending until a
     * non-empty reply arrives.
     */
    public void sendSubjects(final String subid){
        NetworkUtils utils = new NetworkUtils(this);
        // Counted before the connectivity check, so an offline call still raises pending.
        pending++;
        if (utils.isConnectingToInternet()) {
            if (mRequestQueue == null) {
                Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
                Network network = new BasicNetwork(new HurlStack());
                mRequestQueue = new RequestQueue(cache, network);
                mRequestQueue.start();
            }
            pDialog = new ProgressDialog(ChooseSubjects.this);
            pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            StringRequest req = new StringRequest(Request.Method.GET,"http://cet-server.example/CET/addsub.php?id="+student_id+"&sub_id="+subid,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            // Only a non-empty reply decrements pending; an empty reply shows a
                            // message instead and does not count the send as done.
                            if (response.length() <= 0 ){

                                Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                            }
                            else if (--pending == 0)
                                reLogin();

                            pDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The error path also leaves pending unchanged, so reLogin runs only after
                    // every send in the batch has had a non-empty reply.
                    pDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), "مشكلة في الانترنت !", Snackbar.LENGTH_LONG).show();
                }
            });

            mRequestQueue.add(req);

        }
        else
            Snackbar.make(findViewById(android.R.id.content), "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();

            }


    /**
     * Fire-and-forget request with empty listeners and no dialog; when offline it is silently
     * skipped.
     */
    private void deletesub()
    {
        NetworkUtils utils = new NetworkUtils(this);
        if (utils.isConnectingToInternet()) {
            if (mRequestQueue == null) {
                Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
                Network network = new BasicNetwork(new HurlStack());
                mRequestQueue = new RequestQueue(cache, network);
                mRequestQueue.start();
            }
            StringRequest req = new StringRequest(Request.Method.GET, "http://cet-server.example/CET/deletesub.php?id=" + student_id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            mRequestQueue.add(req);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue means replies still in flight are not delivered once the activity is
        // gone.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    /**
     * Stores the login flag in default shared preferences under "logedin"; apply writes it
     * asynchronously.
     */
    public void Logedin(boolean logedin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("logedin" ,logedin);
        editor.apply();
    }


}
