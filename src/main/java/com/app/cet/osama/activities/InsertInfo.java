/*
 * Lets a student set a new password and choose a semester and department, then posts them with
 * device details and, on a non-empty reply, opens ChooseSubjects with the chosen ids. onCreate
 * narrows the spinner choices using the semester and department passed in the Intent. The spinner
 * listeners turn each pick back into an index into the full lists, and those indexes are the ids
 * that are sent. The insert button checks the fields before building the request queue on first
 * use; the queue is stopped in onDestroy.
 */
package com.app.cet.osama.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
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
import com.dd.morphingbutton.MorphingButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertInfo extends AppCompatActivity {


    MaterialSpinner sem , dep ;
    MaterialEditText pass1 , pass2;
    TextView name;
    MorphingButton insert;

    String login_pass1 , loginpass2 ; //Variables for holding entred value.
    int sem_id = 0  ;  //Variable for holding the selected semester for the spinner.
    int dep_id = 0 ;  //Variable for holding the selected department for the spinner.

    /**
     * Lists actually shown in the spinners; they are either narrowed copies or the very same
     * objects as the full lists.
     */
    List<String> semisters2;
    List<String> departments2;
    /**
     * Full reference lists; an item's index here is the id posted to the server and passed on to
     * ChooseSubjects.
     */
    List<String> semisters;
    List<String> departments;

    Toolbar toolbar;

    ProgressDialog pDialog;

    RequestQueue mRequestQueue;

    MorphingButton.Params normal;

    //Variable for holding the data from the previous activity.
    int semister  ;
    int department ;
    String student_name;
    int student_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("تحديث البيانات");
        setSupportActionBar(toolbar);
        toolbar.setSubtitleTextAppearance(this ,R.style.AppTheme_AppBarOverlay);
        //Activity Objects.
        sem = (MaterialSpinner) findViewById(R.id.sem_select);
        dep = (MaterialSpinner) findViewById(R.id.dep_select);
        pass1  = (MaterialEditText) findViewById(R.id.pass1);
        pass2  = (MaterialEditText) findViewById(R.id.pass2);
        name = (TextView) findViewById(R.id.name);
        insert = (MorphingButton) findViewById(R.id.insert);


        semisters2 = new ArrayList<>();
        departments2 = new ArrayList<>();

        //Arrays holding the semesters and departements.
        semisters = new ArrayList<>() ;
        // Index 0 is a prompt item, so real semesters are 1 to 8 and departments 1 to 5, and 0
        // means nothing chosen.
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

        Intent i = getIntent();
        // Requires id and name; sem and dep then default to 0 when absent, which selects the full
        // lists below.
        if (i.hasExtra("id") && i.hasExtra("name")){
            semister = i.getIntExtra("sem",0);
            department = i.getIntExtra("dep",0);
            student_id = i.getIntExtra("id" , 0) ;
            student_name = i.getStringExtra("name");
        }

        // If either value is 0, the student gets the unrestricted lists.
        if (semister != 0 && department != 0 ){
            // Students in semester 1 or 2 may pick any department and semesters 1 to 3.
            if (semister > 0 && semister < 3) {
                departments2 = departments;
                semisters2.add("اختر الفصل");
                semisters2.add("الفصل الأول");
                semisters2.add("الفصل الثاني");
                semisters2.add("الفصل الثالث");
            } else {
                semisters2.add(semisters.get(0));
                // Otherwise the current semester and the one after it are offered; for example,
                // semister 5 gives the prompt, the fifth and the sixth semester.
                semisters2.add(semisters.get(semister));
                // Semester 8 is the last entry, so there is no next one to add.
                if (semister != 8) {
                    semisters2.add(semisters.get(semister + 1));
                }
                departments2.add(departments.get(0));
                // Past semester 2 the department cannot change: only the prompt and the current
                // department are offered.
                departments2.add(departments.get(department));
            }
        }
        else {
            departments2 = departments;
            semisters2 = semisters;
        }
        name.setText(student_name);


        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this,R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(this,R.color.colorPrimary))
                .cornerRadius(80);
        insert.morph(normal);


        sem.setItems(semisters2);
        sem.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // Looks the item up in the full list rather than using position, so picking the
                // sixth semester from the narrowed list at position 2 still gives sem_id 6; the
                // prompt maps to 0.
                sem_id = semisters.indexOf(item);

            }
        });
        dep.setItems(departments2);
        dep.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Same lookup for departments, so a locked department still yields its real id
                // rather than 1.
                dep_id = departments.indexOf(item);

            }
        });

        //Insert button OnClicklistener.
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                login_pass1 = pass1.getText().toString();
                loginpass2 = pass2.getText().toString();

                NetworkUtils utils = new NetworkUtils(InsertInfo.this);
                // Checked in order: non-empty password with both spinners chosen, then matching
                // passwords, then connectivity, each failure showing its own message.
                if (!login_pass1.isEmpty() && sem_id != 0 && dep_id != 0){
                    if (login_pass1.equals(loginpass2)){
                        if (utils.isConnectingToInternet()) {

                            if (mRequestQueue == null) {
                                Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
                                Network network = new BasicNetwork(new HurlStack());
                                mRequestQueue = new RequestQueue(cache, network);
                                mRequestQueue.start();
                            }

                            //Defining the dialog
                            pDialog = new ProgressDialog(InsertInfo.this);
                            // Setting Message
                            pDialog.setMessage("الرجاء الانتظار ... يتم تحميل البيانات");
                            pDialog.setIndeterminate(false);
                            pDialog.setCancelable(true);
                            pDialog.show();

                            //Sending the request
                            StringRequest req = new StringRequest(Request.Method.POST,"https://cet-server.example/CET/insert_info.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {


                                            // Any non-empty reply counts as success; its content
                                            // is not inspected.
                                            if (response.length() > 0 ){
                                                Toast.makeText(InsertInfo.this, "ثم تحديث البيانات", Toast.LENGTH_LONG).show();
                                                // These extra keys are the three ChooseSubjects
                                                // requires before it reads any ids.
                                                Intent intent = new Intent(InsertInfo.this , ChooseSubjects.class).putExtra("sem" , sem_id).putExtra("dep" , dep_id).putExtra("id" , student_id);
                                                startActivity(intent);

                                            }
                                            else {

                                                Snackbar.make(findViewById(android.R.id.content), "بيانات خاطئة !", Snackbar.LENGTH_LONG).show();
                                            }

                                            pDialog.dismiss();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    pDialog.dismiss();
                                    Toast.makeText(InsertInfo.this, "مشكلة في الانترنت !", Toast.LENGTH_LONG).show();
                                }
                            }){


                                @Override
                                protected Map<String, String> getParams() {

                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", String.valueOf(student_id));
                                    params.put("password",login_pass1);
                                    params.put("sem", String.valueOf(sem_id));
                                    params.put("dep",String.valueOf(dep_id));
                                    params.put("brand",getManInfo());
                                    params.put("android",getAndroidVersion());
                                    return params;
                                }
                            };
                            mRequestQueue.add(req);
                        }
                        else {

                            Snackbar.make(v, "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        //The entered passwords are not matched.
                        Snackbar.make(v, "كلمات المرور غير متطابقة !", Snackbar.LENGTH_LONG).show();
                    }

                }else {
                    Snackbar.make(v, "الرجاء تعبئة الحقول الفارغة !", Snackbar.LENGTH_LONG).show();
                }



            }

            });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    /**
     * Avoids repeating the maker: if the model string already begins with the manufacturer, the
     * model is used alone, otherwise "manufacturer model" is returned.
     */
    private String getManInfo(){
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Returns the user-visible Android release string, sent as the android parameter.
     */
    private String getAndroidVersion() {
        String release = android.os.Build.VERSION.RELEASE;
        return release;
    }


}
