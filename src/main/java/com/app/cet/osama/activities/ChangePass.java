/*
 * Takes a new password typed twice and posts it with the user id from the intent to
 * change_pass.php. The click handler checks, in order, that the first field is not empty, that
 * both fields match and that a network is connected, and shows a Snackbar for the first check that
 * fails. Only then does send create the request queue if needed, show a progress dialog and post.
 * A reply of exactly "1" shows a toast and finishes the screen; any other reply shows an error
 * Snackbar, and a Volley error shows a toast.
 */
package com.app.cet.osama.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.app.cet.osama.Config;
import com.app.cet.osama.NetworkUtils;
import com.app.cet.osama.R;
import com.dd.morphingbutton.MorphingButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for the user in the "id" extra: a teacher's first login, or Info's button.
 */
public class ChangePass extends AppCompatActivity {

    MaterialEditText pass1, pass2;
    MorphingButton save;
    MorphingButton.Params normal;
    /**
     * Created by the first send and reused by later ones. It is stopped in onDestroy.
     */
    RequestQueue mRequestQueue;
    ProgressDialog pDialog;
    int user_id;
    /**
     * Set in the click handler and read later by getParams when Volley builds the request body.
     */
    String new_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("تغيير كلمة المرور");
        setSupportActionBar(toolbar);

        // Defaults to 0 when the extra is absent, and that value is sent as it is.
        user_id = getIntent().getIntExtra("id", 0);
        pass1 = (MaterialEditText) findViewById(R.id.pass1);
        pass2 = (MaterialEditText) findViewById(R.id.pass2);
        save = (MorphingButton) findViewById(R.id.insert);

        // Uses the same color for the normal and pressed states, with rounded corners. morph
        // applies it to the button.
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this, R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(this, R.color.colorPrimary))
                .cornerRadius(80);
        save.morph(normal);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_pass = pass1.getText().toString();
                NetworkUtils utils = new NetworkUtils(ChangePass.this);

                // Only the first field is checked for emptiness. An empty second field with a
                // filled first one fails the match check instead.
                if (new_pass.isEmpty())
                    Snackbar.make(v, "الرجاء تعبئة الحقول الفارغة !", Snackbar.LENGTH_LONG).show();
                else if (!new_pass.equals(pass2.getText().toString()))
                    Snackbar.make(v, "كلمات المرور غير متطابقة !", Snackbar.LENGTH_LONG).show();
                else if (!utils.isConnectingToInternet())
                    Snackbar.make(v, "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
                else
                    send();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when send was never reached, for example when every click failed validation.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    private void send() {
        // Repeated saves reuse this queue, so each activity has one cache and one set of
        // dispatchers.
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }

        pDialog = new ProgressDialog(ChangePass.this);
        pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
        pDialog.setIndeterminate(false);
        // Cancelling the dialog only hides it. The request keeps running and its listeners still
        // fire.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Config.url + "change_pass.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        // Only the exact body "1" counts as success. Trailing whitespace or any
                        // other text gets the wrong-data message.
                        if (response.equals("1")) {
                            Toast.makeText(ChangePass.this, "تم تغيير كلمة المرور", Toast.LENGTH_LONG).show();
                            finish();
                        } else
                            Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(ChangePass.this, "مشكلة في الانترنت !", Toast.LENGTH_LONG).show();
            }
        }) {
            // Supplies the POST form fields. Volley calls this when it sends the request, so the
            // values are the ones set by the last click.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(user_id));
                params.put("password", new_pass);
                return params;
            }
        };
        mRequestQueue.add(req);
    }
}
