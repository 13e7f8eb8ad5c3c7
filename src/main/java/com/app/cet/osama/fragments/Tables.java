/*
 * Shows a weekly timetable as six day lists, Saturday to Thursday, each a RecyclerView inside an
 * ExpandableLinearLayout that its own header button opens and closes. When the view is created,
 * the user's semester and department are read from SQLiteDB. If the subjects table has rows, each
 * day is filled for the group stored in the default SharedPreferences, and the expandable layouts
 * are then re-initialised. The floating button opens a group picker. A choice saves the group,
 * empties the current lists, reloads all six days for that group, calls init again and shows a
 * Snackbar.
 */
package com.app.cet.osama.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.adapters.SubjectList;
import com.app.cet.osama.objects.Subject;
import com.dd.morphingbutton.MorphingButton;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import java.util.ArrayList;

public class Tables extends Fragment{
    //Adapters & Array Lists for each day
    ArrayList<Subject> sat_arrayList;
    /**
     * Each day keeps a list and an adapter as a pair; setAdpatersByGroup replaces both with new
     * objects instead of refilling the old list in place.
     */
    SubjectList sat_adapter;
    ArrayList<Subject> sun_arrayList;
    SubjectList sun_adapter;
    ArrayList<Subject> mon_arrayList;
    SubjectList mon_adapter;
    ArrayList<Subject> tue_arrayList;
    SubjectList tue_adapter;
    ArrayList<Subject> wed_arrayList;
    SubjectList wed_adapter;
    ArrayList<Subject> thu_arrayList;
    SubjectList thu_adapter;

    //Recyclers for each day
    RecyclerView sat_list;
    RecyclerView sun_list;
    RecyclerView mon_list;
    RecyclerView tue_list;
    RecyclerView wed_list;
    RecyclerView thu_list;

    //Buttons for each day
    RelativeLayout  exp_btn_sat;
    RelativeLayout  exp_btn_sun;
    RelativeLayout  exp_btn_mon;
    RelativeLayout  exp_btn_tue;
    RelativeLayout  exp_btn_wed;
    RelativeLayout  exp_btn_thu;

    //The Fragment view
    View myFragmentView;
    RequestQueue mRequestQueue;

    //Morphing button
    MorphingButton.Params normal;

    //Expand Linear Layouts for each day
    ExpandableLinearLayout exp_lay_sat;
    ExpandableLinearLayout exp_lay_sun;
    ExpandableLinearLayout exp_lay_mon;
    ExpandableLinearLayout exp_lay_tue;
    ExpandableLinearLayout exp_lay_wed;
    ExpandableLinearLayout exp_lay_thu;

    //Database
    SQLiteDB db;
    /**
     * Read once in onCreateView; only the semester is used afterwards, to decide how many groups
     * the picker offers.
     */
    int sem;
    int dep;
    int day;

    FloatingActionButton group_fab;
    /**
     * Labels for groups 1 to 15, in order; picker index which stands for group which+1, so entry 0
     * is group 1 and entry 14 is group 15.
     */
    String items[] = {"المجموعة الأولي","المجموعة الثانية","المجموعة الثالثة",
                    "المجموعة الرابعة","المجموعة الخامسة","المجموعة السادسة",
                    "المجموعة السابعة","المجموعة الثامنة","المجموعة التاسعة",
                    "المجموعة العاشرة","المجموعة الحادية عشر",
                    "المجموعة التانية عشر","المجموعة الثالثة عشر",
                    "المجموعة الرابعة عشر","المجموعة الخامسة عشر"};
    int group;
    int day_id = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        myFragmentView = inflater.inflate(R.layout.float_group, container, false);
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(getContext(),R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(getContext(),R.color.colorPrimary))
                .cornerRadius(80);
        group_fab = myFragmentView.findViewById(R.id.group_fab);
        db = new SQLiteDB(getContext());
        // The semester stays fixed for the life of this view; a change in the stored user details
        // shows up only when the view is created again.
        sem = db.getUserDetails().sem;
        dep = db.getUserDetails().dep;
        //RecyclerViews
        sat_list = myFragmentView.findViewById(R.id.list_sat);
        sun_list = myFragmentView.findViewById(R.id.list_sun);
        mon_list = myFragmentView.findViewById(R.id.list_mon);
        tue_list = myFragmentView.findViewById(R.id.list_tue);
        wed_list = myFragmentView.findViewById(R.id.list_wed);
        thu_list = myFragmentView.findViewById(R.id.list_thu);

        //Layout managers
        RecyclerView.LayoutManager sat_layoutManager = new LinearLayoutManager(getContext());
        sat_list.setLayoutManager(sat_layoutManager);

        RecyclerView.LayoutManager sun_layoutManager = new LinearLayoutManager(getContext());
        sun_list.setLayoutManager(sun_layoutManager);

        RecyclerView.LayoutManager mon_layoutManager = new LinearLayoutManager(getContext());
        mon_list.setLayoutManager(mon_layoutManager);

        RecyclerView.LayoutManager tue_layoutManager = new LinearLayoutManager(getContext());
        tue_list.setLayoutManager(tue_layoutManager);

        RecyclerView.LayoutManager wed_layoutManager = new LinearLayoutManager(getContext());
        wed_list.setLayoutManager(wed_layoutManager);

        RecyclerView.LayoutManager thu_layoutManager = new LinearLayoutManager(getContext());
        thu_list.setLayoutManager(thu_layoutManager);

        exp_btn_sat = myFragmentView.findViewById(R.id.exp_btn_sat);
        exp_btn_sun = myFragmentView.findViewById(R.id.exp_btn_sun);
        exp_btn_mon = myFragmentView.findViewById(R.id.exp_btn_mon);
        exp_btn_tue = myFragmentView.findViewById(R.id.exp_btn_tue);
        exp_btn_wed = myFragmentView.findViewById(R.id.exp_btn_wed);
        exp_btn_thu = myFragmentView.findViewById(R.id.exp_btn_thu);

        //Expansion Linear Layout
        exp_lay_sat = myFragmentView.findViewById(R.id.exp_layout_sat);
        exp_lay_sun = myFragmentView.findViewById(R.id.exp_layout_sun);
        exp_lay_mon = myFragmentView.findViewById(R.id.exp_layout_mon);
        exp_lay_tue = myFragmentView.findViewById(R.id.exp_layout_tue);
        exp_lay_wed = myFragmentView.findViewById(R.id.exp_layout_wed);
        exp_lay_thu = myFragmentView.findViewById(R.id.exp_layout_thu);


        // The lists start empty so clearAdapter can call isEmpty on them even when the subjects
        // table was empty and setAdpatersByGroup never ran.
        sat_arrayList = new ArrayList<>();
        sun_arrayList = new ArrayList<>();
        mon_arrayList = new ArrayList<>();
        tue_arrayList = new ArrayList<>();
        wed_arrayList = new ArrayList<>();
        thu_arrayList = new ArrayList<>();

        // With no stored subjects, the adapters stay null and the days show nothing until a group
        // is picked from the button; picking then queries the database anyway.
        if(db.count("subjects")>0){
            // getGroup falls back to group 1 when no group was ever saved, so a first launch shows
            // group 1.
            setAdpatersByGroup(getGroup());
            init();
        }
        // Each header toggles only its own day's layout; the six days open and close
        // independently.
        exp_btn_sat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_sat.toggle();
            }
        });
        exp_btn_sun.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_sun.toggle();
            }
        });
        exp_btn_mon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_mon.toggle();
            }
        });
        exp_btn_tue.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_tue.toggle();
            }
        });
        exp_btn_wed.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_wed.toggle();
            }
        });
        exp_btn_thu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                exp_lay_thu.toggle();
            }
        });

        // The dialog is rebuilt on every tap, so the list it offers always follows the current
        // value of sem.
        group_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("اختر مجموعة");
                // Only semesters 0 to 4 can pick from all fifteen groups. Any other semester gets
                // a one-entry list, whose only choice maps to group 1 and is stored as the others are.
                if(sem>=0 && sem<=4) {
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The order matters: the group is saved first so getGroup returns it
                            // on the next view creation. Clearing comes before reloading, and init
                            // runs last, once the new adapters are in place. For example, tapping
                            // the third entry gives which=2 and saves and loads group 3.
                            setGroup(which+1);
                            clearAdapter();
                            setAdpatersByGroup(which+1);
                            init();
                            // The Snackbar is anchored on the activity's content view, so it
                            // appears over the whole screen rather than inside this fragment.
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    "لقد اخترت "+items[which],
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    });
                    builder.create().show();
                }else{
                    // This local array shadows the fifteen-entry field, so the Snackbar text below
                    // reads from the one-entry list; which can only be 0 here, giving group 1.
                    final String[] items = {"المجموعة الأولي"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setGroup(which+1);
                            clearAdapter();
                            setAdpatersByGroup(which+1);
                            init();
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    "لقد اخترت "+items[which],
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        return myFragmentView;
    }

    /**
     * Empties each day list and tells any existing adapter to redraw, so the old rows disappear
     * before new data is loaded. The null checks cover the case where no adapter was ever created
     * because the subjects table was empty at start.
     */
    private void clearAdapter(){
        if(!sat_arrayList.isEmpty()){
            sat_arrayList.clear();
        }
        if(!sun_arrayList.isEmpty()){
            sun_arrayList.clear();
        }
        if(!mon_arrayList.isEmpty()){
            mon_arrayList.clear();
        }
        if(!tue_arrayList.isEmpty()){
            tue_arrayList.clear();
        }
        if(!wed_arrayList.isEmpty()){
            wed_arrayList.clear();
        }
        if(!thu_arrayList.isEmpty()){
            thu_arrayList.clear();
        }

        if(sat_adapter!=null){
            sat_adapter.notifyDataSetChanged();
        }
        if(sun_adapter!=null){
            sun_adapter.notifyDataSetChanged();
        }
        if(mon_adapter!=null){
            mon_adapter.notifyDataSetChanged();
        }
        if(tue_adapter!=null){
            tue_adapter.notifyDataSetChanged();
        }
        if(wed_adapter!=null){
            wed_adapter.notifyDataSetChanged();
        }
        if(thu_adapter!=null){
            thu_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Day numbers 0 to 5 passed to getSubByGroup_Day line up with Saturday to Thursday, matching
     * the field names. For each day, the result list becomes the day's list, a new SubjectList
     * wraps it, and the adapter is set on that day's RecyclerView. Reassigning the list fields
     * here also means clearAdapter later clears these new lists rather than the ones created in
     * onCreateView.
     */
    void setAdpatersByGroup(int gro){
        sat_arrayList = db.getSubByGroup_Day(gro, 0);
        sat_adapter = new SubjectList(sat_arrayList);
        sat_list.setAdapter(sat_adapter);
        sat_adapter.notifyDataSetChanged();

        sun_arrayList = db.getSubByGroup_Day(gro, 1);
        sun_adapter = new SubjectList(sun_arrayList);
        sun_list.setAdapter(sun_adapter);
        sun_adapter.notifyDataSetChanged();

        mon_arrayList = db.getSubByGroup_Day(gro, 2);
        mon_adapter = new SubjectList(mon_arrayList);
        mon_list.setAdapter(mon_adapter);
        mon_adapter.notifyDataSetChanged();

        tue_arrayList = db.getSubByGroup_Day(gro, 3);
        tue_adapter = new SubjectList(tue_arrayList);
        tue_list.setAdapter(tue_adapter);
        tue_adapter.notifyDataSetChanged();

        wed_arrayList = db.getSubByGroup_Day(gro, 4);
        wed_adapter = new SubjectList(wed_arrayList);
        wed_list.setAdapter(wed_adapter);
        wed_adapter.notifyDataSetChanged();

        thu_arrayList = db.getSubByGroup_Day(gro, 5);
        thu_adapter = new SubjectList(thu_arrayList);
        thu_list.setAdapter(thu_adapter);
        thu_adapter.notifyDataSetChanged();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getGroup call right after already sees the new value.
     */
    private void setGroup(int group){
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        e.putInt("group", group);
        e.apply();
    }

    /**
     * The key "group" must match the one written by setGroup; 1 is returned when nothing was
     * stored.
     */
    private int getGroup(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        return pref.getInt("group", 1);
    }

    /**
     * Calls initLayout on all six expandable layouts; both callers run it only after
     * setAdpatersByGroup has replaced the adapters.
     */
    public void init(){
        exp_lay_sat.initLayout();
        exp_lay_sun.initLayout();
        exp_lay_mon.initLayout();
        exp_lay_tue.initLayout();
        exp_lay_wed.initLayout();
        exp_lay_thu.initLayout();
    }
}
