/*
 * Logs a user in against a remote endpoint and sends them to the screen that fits their account. A
 * tap on the login button checks that both fields are filled and that the device is online. It
 * then posts the username, password and stored token through a Volley queue that is built on the
 * first tap. A JSON reply longer than five characters replaces the local "user" rows. The last
 * row's first_login and type values then pick the next screen. Short replies "0" and "1" are shown
 * as error messages, and Logedin stores the flag that MainLogin checks at startup.
 */
package com.app.cet.osama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dd.morphingbutton.MorphingButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Stays null until the first tap that passes the checks, then is reused by every later tap;
     * onDestroy stops it only if it exists.
     */
    RequestQueue mRequestQueue;
    StringRequest req;

    /**
     * Replaced by a new dialog on every tap that sends a request; both listeners dismiss whatever
     * dialog this field holds when they run.
     */
    ProgressDialog pDialog;

    SQLiteDB db;
    MaterialEditText user,pass;
    Button regist;
    MorphingButton btnMorph;
    MorphingButton.Params normal;
    /**
     * name is filled from each JSON row, and regId is read once in onCreate.
     */
    String name,regId;
    /**
     * Set on each tap and read again later by getParams when Volley builds the request body.
     */
    String login_name,login_pass;
    /**
     * Overwritten for every row of the "result" array, so when there are several rows the last one
     * decides where the user goes.
     */
    int id,type,sem,dep,first_login;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        db = new SQLiteDB(getApplicationContext());

        user = (MaterialEditText) findViewById(R.id.username);
        pass = (MaterialEditText) findViewById(R.id.password);
        regist = (Button) findViewById(R.id.regist);

        btnMorph = (MorphingButton) findViewById(R.id.btnLogin);
        // Primary colour in both normal and pressed states with a corner radius of 80, applied
        // before any tap happens.
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this, R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(this ,R.color.colorPrimary))
                .cornerRadius(80);
        btnMorph.morph(normal);

        // regId is empty until Firebase hands over a token and it is stored under "regId". It is
        // sent as the "token" parameter as-is.
        final SharedPreferences prefs = getSharedPreferences("firebase", MODE_PRIVATE);
        regId = prefs.getString("regId", "");

        // Opens the registration screen on top of this one without finishing it, so back returns
        // here.
        regist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Regist.class);
                startActivity(i);
            }
        });

        btnMorph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are read at tap time; a field holding only spaces is not empty and
                // passes the check below.
                login_name = user.getText().toString();
                login_pass = pass.getText().toString();
                NetworkUtils utils = new NetworkUtils(Login.this);

                // The warning appears when either field is empty; the request is sent only with both.
                if (login_name.isEmpty() || login_pass.isEmpty())
                    Snackbar.make(v, "الرجاء تعبئة الحقول الفارغة !", Snackbar.LENGTH_LONG).show();
                else {
                    // With no connection, nothing is built or sent and only a snackbar is shown.
                    if (utils.isConnectingToInternet()) {
                        // The first tap builds the screen's queue with a 1024 * 1024 = 1,048,576
                        // byte disk cache in the app cache directory. start() launches the
                        // dispatcher threads that process req; onDestroy stops them.
                        if (mRequestQueue == null) {
                            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
                            Network network = new BasicNetwork(new HurlStack());
                            mRequestQueue = new RequestQueue(cache, network);
                            mRequestQueue.start();
                        }

                        // The dialog is cancelable, but no cancel listener is set, so dismissing
                        // it with back leaves the request running.
                        pDialog = new ProgressDialog(Login.this);
                        pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(true);
                        pDialog.show();

                        String url = "https://server.example/CET/fire_login.php";

                        // The queue was built with the two-argument constructor, so Volley
                        // delivers both listeners on the main thread and they can touch views
                        // directly.
                        req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Any reply longer than five characters is treated as JSON.
                                // Shorter replies fall through to plain comparisons: "0" and "1"
                                // each get their own message, and anything else, such as an empty
                                // reply, gets the generic error.
                                if (response.length() > 5) {
                                    // Runs before parsing, so a reply that then fails to parse
                                    // leaves the table without its earlier rows.
                                    db.delete("user");
                                    try {

                                        JSONObject jsonobject = new JSONObject(response);
                                        // A missing "result" key or a non-array value throws
                                        // JSONException and lands in the catch below, as does any
                                        // missing field in a row.
                                        JSONArray jsonArray = jsonobject.getJSONArray("result");

                                        // Each row is added to the database. If the array is
                                        // empty, nothing is added and routing uses whatever the
                                        // fields held before, which is 0 on the first attempt.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonobject2 = jsonArray.getJSONObject(i);

                                            db.addUser(jsonobject2.getInt("id"), jsonobject2.getString("username"), jsonobject2.getString("name"),
                                                    jsonobject2.getInt("type"), jsonobject2.getInt("sem"), jsonobject2.getInt("dep"));
                                            name = jsonobject2.getString("name");
                                            id = jsonobject2.getInt("id");
                                            type = jsonobject2.getInt("type");
                                            sem = jsonobject2.getInt("sem");
                                            dep = jsonobject2.getInt("dep");
                                            // first_login is not passed to addUser; it only steers
                                            // the routing below.
                                            first_login = jsonobject2.getInt("first_login");

                                            // Logs the whole reply once per row, not the single
                                            // row.
                                            Log.d("json data", response);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        pDialog.dismiss();
                                        Snackbar.make(findViewById(android.R.id.content), "هناك خطأ !", Snackbar.LENGTH_LONG).show();
                                        return;
                                    }
                                    // When first_login is 1, a type of 0 or 1 stores the logged-in
                                    // flag before opening that role's home screen. If first_login
                                    // is neither 0 nor 1, nothing more happens apart from the
                                    // dialog dismissal.
                                    if (first_login == 1)
                                    {
                                        if (type == 0) {
                                            Logedin(true);
                                            // NEW_TASK together with CLEAR_TASK empties the back
                                            // stack, including this screen and MainLogin, so back
                                            // cannot return to the login flow.
                                            Intent intent = new Intent(Login.this, StudentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                        } else if (type == 1) {
                                            Logedin(true);
                                            Intent intent = new Intent(Login.this, TeachersActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                        } else {
                                            Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                    else if (first_login == 0)
                                    {
                                        // When first_login is 0, the logged-in flag is not
                                        // written, so MainLogin will not skip to a home screen on
                                        // the next launch. A student goes to InsertInfo with sem,
                                        // dep, name and id, and a teacher goes to ChangePass with
                                        // only id.
                                        if (type == 0) {
                                            Intent intent = new Intent(Login.this, InsertInfo.class).putExtra("sem",sem)
                                                    .putExtra("dep",dep)
                                                    .putExtra("name",name)
                                                    .putExtra("id",id);
                                            startActivity(intent);
                                        } else if (type == 1) {
                                            Intent intent = new Intent(Login.this, ChangePass.class).putExtra("id",id);
                                            startActivity(intent);
                                        } else {
                                            Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                } else if (response.equals("0"))
                                    Snackbar.make(findViewById(android.R.id.content), "بيانات غير موجودة !", Snackbar.LENGTH_LONG).show();
                                else if (response.equals("1"))
                                    Snackbar.make(findViewById(android.R.id.content), "كلمة السر خاطئة !", Snackbar.LENGTH_LONG).show();
                                else
                                    Snackbar.make(findViewById(android.R.id.content), "هناك خطأ !", Snackbar.LENGTH_LONG).show();
                                // Runs after every other branch of a successful response (a reply
                                // that fails to parse dismisses it above), so the dialog never
                                // stays open on a reply.
                                pDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Volley calls this for network failures, timeouts and HTTP error
                                // statuses, so the same message covers all of them.
                                pDialog.dismiss();
                                Toast.makeText(Login.this, "مشكلة في الانترنت !", Toast.LENGTH_LONG).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", login_name);
                                params.put("password", login_pass);
                                params.put("token", regId);
                                return params;
                            }
                        };
                        // Only queues the request, so the click handler returns at once and the
                        // reply arrives later through the listeners.
                        mRequestQueue.add(req);
                    }else
                        Snackbar.make(v,"لايوجد اتصال انترنت !",Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Stops the dispatcher threads started by the first login tap; if no tap ever created the
     * queue, there is nothing to stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    /**
     * Writes the "logedin" key in the default shared preferences that MainLogin.isLogedin reads.
     * apply writes it in the background, and this class only ever passes true.
     */
    public void Logedin(boolean logedin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("logedin", logedin);
        editor.apply();
    }

}
