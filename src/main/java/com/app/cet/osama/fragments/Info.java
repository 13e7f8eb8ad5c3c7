/*
 * Shows the signed-in user's profile from the local SQLite store and offers three actions. When
 * the view is created, it loads the single user record once. It maps the numeric sem and dep
 * fields to display labels by list index and gives the three buttons one shared rounded style. A
 * user of type 0 sees semester and department rows and the subject button; any other type has that
 * button hidden. Logout asks for confirmation, clears the stored logedin flag and six local
 * tables, then restarts at MainLogin in a fresh task; the other two buttons open their activities,
 * passing fields of the loaded user.
 */
package com.app.cet.osama.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.activities.ChangePass;
import com.app.cet.osama.activities.ChooseSubjects;
import com.app.cet.osama.activities.MainLogin;
import com.app.cet.osama.objects.User;
import com.dd.morphingbutton.MorphingButton;

import java.util.ArrayList;
import java.util.List;

public class Info extends Fragment {


    View myFragmentView;
    /**
     * Both lists keep an empty string at index 0, so a stored value is used directly as an index:
     * sem 3 selects the third named semester label. A sem outside 0..8 or a dep outside 0..5 makes
     * get throw IndexOutOfBoundsException.
     */
    List<String> semisters, departments;
    TextView name, username, type, sem, dep;
    MorphingButton logout, changepass, choose;
    MorphingButton.Params normal;
    /**
     * Snapshot taken when the view is created; every click handler below reads id, sem and dep
     * from this object, not from the database.
     */
    User user;
    SQLiteDB db;


    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.info, container, false);
        db = new SQLiteDB(getContext());
        user = db.getUserDetails();
        semisters = new ArrayList<>();
        semisters.add("");
        semisters.add("الأول");
        semisters.add("الثاني");
        semisters.add("الثالث");
        semisters.add("الرابع");
        semisters.add("الخامس");
        semisters.add("السادس");
        semisters.add("السابع");
        semisters.add("الثامن");

        departments = new ArrayList<>();
        departments.add("");
        departments.add("القسم العام");
        departments.add("قسم الحاسب الألي - شعبة الشبكات");
        departments.add("قسم الإتصالات");
        departments.add("قسم التحكم الألي");
        departments.add("قسم الحاسب الألي - شعبة البرمجة");

        name = (TextView) myFragmentView.findViewById(R.id.name);
        username = (TextView) myFragmentView.findViewById(R.id.number);
        type = (TextView) myFragmentView.findViewById(R.id.type);
        sem = (TextView) myFragmentView.findViewById(R.id.sem);
        dep = (TextView) myFragmentView.findViewById(R.id.dep);
        logout = (MorphingButton) myFragmentView.findViewById(R.id.logout);
        changepass = (MorphingButton) myFragmentView.findViewById(R.id.changepass);
        choose = (MorphingButton) myFragmentView.findViewById(R.id.choose_sub);
        // One Params object is reused for all three buttons; normal and pressed use the same
        // colour, so the look does not change on touch, and the corner radius is 80.
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .cornerRadius(80);
        logout.morph(normal);
        changepass.morph(normal);
        choose.morph(normal);

        name.setText(user.name);
        username.setText(user.username);
        // Type 0 is the only branch that fills and shows the semester and department rows; for
        // other types they keep their layout visibility.
        if (user.type == 0) {
            type.setText("طالب");
            sem.setVisibility(View.VISIBLE);
            dep.setVisibility(View.VISIBLE);
            sem.setText(semisters.get(user.sem));
            dep.setText(departments.get(user.dep));

        } else {
            // GONE also frees the button's layout space.
            choose.setVisibility(View.GONE);
            type.setText("أستاذ");
        }

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks for confirmation; nothing happens until the positive button
                // is pressed.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                builder1.setTitle("تعديل المواد");
                builder1.setMessage("سيتم مسح المواد التي قمت باختيارها مسبقا, هل تريد الاستمرار ؟");
                builder1.setPositiveButton(
                        "نعم",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The user's sem, dep and id go to ChooseSubjects under the keys
                                // "sem", "dep" and "id".
                                Intent i = new Intent(getContext(), ChooseSubjects.class);
                                i.putExtra("sem", user.sem);
                                i.putExtra("dep", user.dep);
                                i.putExtra("id", user.id);
                                startActivity(i);
                            }
                        });

                builder1.setNegativeButton(
                        "لا",
                        new DialogInterface.OnClickListener() {
                            // Empty handler: pressing the negative button just lets the dialog
                            // dismiss itself.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                builder1.setTitle("تسجيل خروج");
                builder1.setMessage("هل تريد تسجيل الخروج ؟");
                builder1.setPositiveButton(
                        "نعم",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Writes false to the logedin preference before the six local
                                // tables are emptied.
                                Logedin(false);
                                db.delete("user");
                                db.delete("subjects");
                                db.delete("notifications");
                                db.delete("news");
                                db.delete("books");
                                db.delete("rooms");
                                // NEW_TASK together with CLEAR_TASK finishes every activity in the
                                // current task, so Back cannot return to this profile after
                                // logout; NO_ANIMATION skips the transition.
                                Intent intent = new Intent(getContext(), MainLogin.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        });

                builder1.setNegativeButton(
                        "لا",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        changepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user id is passed, under the key "id".
                Intent i = new Intent(getContext(), ChangePass.class);
                i.putExtra("id", user.id);
                startActivity(i);
            }
        });




        return myFragmentView;
    }

    /**
     * Writes the logedin boolean into the default shared preferences; apply saves it
     * asynchronously, so the call returns before the write reaches disk.
     */
    public void Logedin(boolean logedin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("logedin", logedin);
        editor.apply();
    }
}
