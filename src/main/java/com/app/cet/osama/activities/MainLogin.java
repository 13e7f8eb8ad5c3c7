/*
 * Acts as the app's entry screen, choosing between the intro, a signed-in home screen and the
 * login choices. Two booleans in the default shared preferences drive it: "first", cleared once
 * the intro has been launched, and "logedin", written by Login. When the user is flagged as signed
 * in, the stored user's type picks the student or teacher home. The rest of onCreate still sets up
 * buttons for About, Guest and Login, and back ends the whole process.
 */
package com.app.cet.osama.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.dd.morphingbutton.MorphingButton;

public class MainLogin extends AppCompatActivity {

    SQLiteDB db;
    MorphingButton student_btn;
    MorphingButton.Params circle;
    ImageButton info,guest;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login);

        db = new SQLiteDB(getApplicationContext());
        // The flag is cleared right after the intro is launched, so the intro appears only once
        // even if the user leaves it early.
        if (isFirstStart()){
            Intent i = new Intent(MainLogin.this, AppIntroActivity.class);
            startActivity(i);
            setFirstStart(false);
        }
        // getUserDetails is called again for each comparison. A type other than 0 or 1 keeps the
        // user on this screen with the normal buttons.
        if (isLogedin()){
            if(db.getUserDetails().type == 0) {
                // The clear-task flags remove this screen from the stack, so back from the home
                // screen does not return here.
                Intent intent = new Intent(MainLogin.this, StudentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(db.getUserDetails().type == 1) {
                Intent intent = new Intent(MainLogin.this, TeachersActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }

        // Grey in both normal and pressed states with a corner radius of 80, applied to the login
        // button below.
        circle = MorphingButton.Params.create()
                .color(ContextCompat.getColor(this, R.color.cpb_grey))
                .colorPressed(ContextCompat.getColor(this, R.color.cpb_grey))
                .cornerRadius(80);

        student_btn = (MorphingButton) findViewById(R.id.student_btn);
        info = (ImageButton) findViewById(R.id.info);
        guest = (ImageButton) findViewById(R.id.guest);


        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainLogin.this, About.class);
                startActivity(i);
            }
        });

        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainLogin.this, Guest.class);
                startActivity(i);
            }
        });

        student_btn.morph(circle);
        student_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainLogin.this, Login.class);
                startActivity(i);
            }
        });

    }

    /**
     * Only ever called with false, once the intro has been started.
     */
    private void setFirstStart(boolean first) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("first", first);
        editor.apply();
    }


    /**
     * Defaults to false, so a fresh install always shows the login choices.
     */
    private boolean isLogedin() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("logedin", false);
    }

    /**
     * Kills the app's process instead of finishing the activity, so back leaves the app entirely
     * from this screen.
     */
    @Override
    public void onBackPressed() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

   /**
    * Defaults to true, so the intro shows until setFirstStart(false) has been stored.
    */
   public boolean isFirstStart(){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first",true);
   }
}
