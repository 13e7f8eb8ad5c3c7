/*
 * Collects a registration form, checks it on the device and posts it as a form-encoded Volley
 * request to a remote registration script. onCreate finds the views and fills both spinners. It
 * records each spinner choice as an index in sem_id and dep_id, and it attaches a click handler to
 * the morphing button. The handler runs its checks in a fixed order, builds the request queue on
 * first use, shows a progress dialog and turns the server's plain-text reply into a message.
 * onDestroy stops the queue once the screen goes away.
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

import com.android.volley.AuthFailureError;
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
import com.dd.morphingbutton.MorphingButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Regist extends AppCompatActivity {

    /**
     * The user field supplies the numeric value sent as username, and name is sent on its own;
     * pass2 is read only for the equality check against pass.
     */
    MaterialEditText name,user,pass,pass2;
    MaterialSpinner sem, dep;
    MorphingButton.Params normal;
    MorphingButton btnMorph;
    /**
     * Index 0 of each list is a prompt entry; the click handler rejects index 0, so real choices
     * start at 1.
     */
    List<String> semisters, departments;
    /**
     * Both start at 0, so a submit without touching a spinner fails the first check.
     */
    int sem_id, dep_id;
    /**
     * Copied from the form on each click; getParams reads them later, when Volley builds the
     * request body.
     */
    String rname, rpass;
    /**
     * Created on the first submit that passes every check and reused for later submits; it stays
     * null if no request is ever sent.
     */
    RequestQueue mRequestQueue;
    ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist);

        name = findViewById(R.id.name);
        user = findViewById(R.id.username);
        pass = findViewById(R.id.pass1);
        pass2 = findViewById(R.id.pass2);
        sem = findViewById(R.id.sem_select);
        dep = findViewById(R.id.dep_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("تسجيل");
        setSupportActionBar(toolbar);
        toolbar.setSubtitleTextAppearance(this, R.style.AppTheme_AppBarOverlay);

        btnMorph = findViewById(R.id.insert);

        semisters = new ArrayList<>();
        semisters.add("اختر الفصل");
        semisters.add("الفصل الأول");
        semisters.add("الفصل الثاني");
        semisters.add("الفصل الثالث");
        semisters.add("الفصل الرابع");
        semisters.add("الفصل الخامس");
        semisters.add("الفصل السادس");
        semisters.add("الفصل السابع");
        semisters.add("الفصل الثامن");

        departments = new ArrayList<>();
        departments.add("اختر القسم");
        departments.add("القسم العام");
        departments.add("قسم الحاسب الألي - شعبة الشبكات");
        departments.add("قسم الإتصالات");
        departments.add("قسم التحكم الألي");
        departments.add("قسم الحاسب الألي - شعبة البرمجة");

        sem.setItems(semisters);
        sem.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // indexOf maps the chosen item back to its place in the full list instead of
                // trusting position; for example, the third entry after the prompt gives 3.
                sem_id = semisters.indexOf(item);
            }
        });

        dep.setItems(departments);
        dep.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                dep_id = departments.indexOf(item);
            }
        });

        // Normal and pressed states use the same primary color, so a press shows no color change;
        // cornerRadius 80 rounds the button.
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this, R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(this, R.color.colorPrimary))
                .cornerRadius(80);

        btnMorph.morph(normal);


        btnMorph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                rname = user.getText().toString();
                rpass = pass.getText().toString();

                final NetworkUtils utils = new NetworkUtils(Regist.this);

                // The checks run in this order, and the first failure shows its own snackbar and
                // stops: an empty field or unselected spinner, then a bad number, then mismatched
                // passwords, then no connectivity.
                if(!rname.isEmpty() && !rpass.isEmpty() && sem_id!=0 && dep_id!=0){
                    // String.matches requires the whole text to be 1 to 6 digits, so parseInt only
                    // ever sees digits and cannot overflow. Both range bounds are exclusive:
                    // 123456 passes, while 80000 and 220000 fail.
                    if (rname.matches("[0-9]{1,6}") && Integer.parseInt(rname)>80000 && Integer.parseInt(rname)<220000){
                        if(pass.getText().toString().equals(pass2.getText().toString())){
                            if (utils.isConnectingToInternet()){
                                // start() launches the dispatcher threads; requests added to a
                                // queue that was never started would never run.
                                if (mRequestQueue == null) {
                                    Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
                                    Network network = new BasicNetwork(new HurlStack());
                                    mRequestQueue = new RequestQueue(cache, network);
                                    mRequestQueue.start();
                                }
                                // A new dialog is created for each submit; because it is
                                // cancelable, the user can dismiss it while the request is still
                                // pending.
                                pDialog = new ProgressDialog(Regist.this);
                                pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(true);
                                pDialog.show();

                                StringRequest req = new StringRequest(Request.Method.POST, "https://portal.example/CET/regist.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // The server replies in plain text. "1" means the
                                                // data was stored and closes the screen, "0" and
                                                // "1062" each get their own message, and any other
                                                // reply gets a generic input error.
                                                if (response.equals("1")){
                                                    Toast.makeText(Regist.this, "تم اضافة بياناتك بنجاح ! الرجاء الانتظار حتى يتم تأكيد البيانات", Toast.LENGTH_LONG).show();
                                                    finish();
                                                }else if(response.equals("0")){
                                                    Snackbar.make(findViewById(android.R.id.content), "رقم قيد خاطئ", Snackbar.LENGTH_SHORT).show();
                                                }else if(response.equals("1062")){
                                                    Snackbar.make(findViewById(android.R.id.content), "رقم القيد مسجل مسبقا ! قم بتسجيل الدخول", Snackbar.LENGTH_SHORT).show();
                                                }else {
                                                    Snackbar.make(findViewById(android.R.id.content), "خطأ في الادخال !", Snackbar.LENGTH_SHORT).show();
                                                }
                                                // Dismissed on every reply branch, including after
                                                // finish() on success.
                                                pDialog.dismiss();

                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Runs for connection failures and error HTTP
                                                // statuses; the dialog is dismissed here as well, so
                                                // it never stays on screen.
                                                pDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "خطأ في الاتصال !", Toast.LENGTH_SHORT).show();
                                            }
                                        }){

                                    @Override
                                    protected Map<String, String> getParams() {

                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("username", rname);
                                        params.put("password", rpass);
                                        params.put("name", name.getText().toString());
                                        params.put("sem", String.valueOf(sem_id));
                                        params.put("dep", String.valueOf(dep_id));

                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("Content-Type","application/x-www-form-urlencoded");
                                        return params;
                                    }

                                };

                                mRequestQueue.add(req);

                            }else
                                Snackbar.make(v, "لايوجد اتصال انترنت !", Snackbar.LENGTH_SHORT).show();
                        }else
                            Snackbar.make(v, "كلمة سر غير مطابقة", Snackbar.LENGTH_SHORT).show();
                    }else
                        Snackbar.make(v, "الرجاء ادخال رقم قيد صحيح", Snackbar.LENGTH_SHORT).show();
                }else
                    Snackbar.make(v, "الرجاء تعبئة الحقول الفارغة !", Snackbar.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is stopped only if a submit ever created it.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

}
