/*
 * Shows the stored books split into eight collapsible sections, one per semester. onCreateView
 * inflates the layout and binds eight RecyclerViews, their expandable containers and their header
 * rows. It collapses every section and wires each header to toggle its own container. When the
 * local "books" table has rows, setAdpaters loads semesters 1 to 8 from SQLite and gives each list
 * its own BookList adapter.
 */
package com.app.cet.osama.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.adapters.BookList;
import com.app.cet.osama.objects.Book;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;

public class Books extends Fragment {
    View myFragmentView;
    SQLiteDB db;
    RequestQueue mRequestQueue;
    String link;


    int dep;
    int sem ;


    /**
     * The number word matches the semester number: one_list shows semester 1 and eight_list shows
     * semester 8, as set up in setAdpaters.
     */
    RecyclerView one_list, two_list, three_list, four_list, five_list, six_list, seven_list, eight_list;
    /**
     * These start as empty lists in onCreateView and are replaced by the database results in
     * setAdpaters. When the books table is empty they stay empty and the lists get no adapter.
     */
    ArrayList<Book> one_arrayList, two_arrayList, three_arrayList, four_arrayList,
            five_arrayList, six_arrayList, seven_arrayList, eight_arrayList;
    BookList  one_adapter, two_adapter, three_adapter, four_adapter, five_adapter, six_adapter, seven_adapter, eight_adapter;

    RelativeLayout exp_btn_one, exp_btn_two, exp_btn_three, exp_btn_four, exp_btn_five, exp_btn_six, exp_btn_seven, exp_btn_eight;

    /**
     * Each container wraps the list with the same number word and is opened and closed by the
     * header row with that word.
     */
    ExpandableRelativeLayout exp_lay_one, exp_lay_two, exp_lay_three, exp_lay_four, exp_lay_five, exp_lay_six, exp_lay_seven, exp_lay_eight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.list_books, container, false);
        // One SQLiteDB helper serves both the row count check and the eight semester queries.
        db = new SQLiteDB(getContext());

        // These lists are filled before the views are looked up, so the list fields are never null
        // even when setAdpaters is skipped.
        one_arrayList = new ArrayList<>();
        two_arrayList = new ArrayList<>();
        three_arrayList = new ArrayList<>();
        four_arrayList = new ArrayList<>();
        five_arrayList = new ArrayList<>();
        six_arrayList = new ArrayList<>();
        seven_arrayList = new ArrayList<>();
        eight_arrayList = new ArrayList<>();

            one_list = (RecyclerView) myFragmentView.findViewById(R.id.list_one);
            two_list = (RecyclerView) myFragmentView.findViewById(R.id.list_two);
            three_list = (RecyclerView) myFragmentView.findViewById(R.id.list_three);
            four_list = (RecyclerView) myFragmentView.findViewById(R.id.list_four);
            five_list = (RecyclerView) myFragmentView.findViewById(R.id.list_five);
            six_list = (RecyclerView) myFragmentView.findViewById(R.id.list_six);
            seven_list = (RecyclerView) myFragmentView.findViewById(R.id.list_seven);
            eight_list = (RecyclerView) myFragmentView.findViewById(R.id.list_eight);

            // Each RecyclerView needs its own LayoutManager. One instance cannot be attached to
            // two RecyclerViews, so sharing one would throw.
            RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager4 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager5 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager6 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager7 = new LinearLayoutManager(getContext());
            RecyclerView.LayoutManager layoutManager8 = new LinearLayoutManager(getContext());

            one_list.setLayoutManager(layoutManager1);
            two_list.setLayoutManager(layoutManager2);
            three_list.setLayoutManager(layoutManager3);
            four_list.setLayoutManager(layoutManager4);
            five_list.setLayoutManager(layoutManager5);
            six_list.setLayoutManager(layoutManager6);
            seven_list.setLayoutManager(layoutManager7);
            eight_list.setLayoutManager(layoutManager8);

            // These header rows act as buttons, and each click listener below toggles the
            // container with the same number.
            exp_btn_one = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_one);
            exp_btn_two = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_two);
            exp_btn_three = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_three);
            exp_btn_four = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_four);
            exp_btn_five = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_five);
            exp_btn_six = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_six);
            exp_btn_seven = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_seven);
            exp_btn_eight = (RelativeLayout) myFragmentView.findViewById(R.id.exp_btn_eight);

            exp_lay_one = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_one);
            exp_lay_two = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_two);
            exp_lay_three = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_three);
            exp_lay_four = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_four);
            exp_lay_five = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_five);
            exp_lay_six = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_six);
            exp_lay_seven = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_seven);
            exp_lay_eight = (ExpandableRelativeLayout) myFragmentView.findViewById(R.id.exp_layout_eight);

            // Collapsing here makes every semester start closed, and the user opens a section by
            // tapping its header.
            exp_lay_one.collapse();
            exp_lay_two.collapse();
            exp_lay_three.collapse();
            exp_lay_four.collapse();
            exp_lay_five.collapse();
            exp_lay_six.collapse();
            exp_lay_seven.collapse();
            exp_lay_eight.collapse();

            // toggle flips the section between expanded and collapsed, so a second tap on the same
            // header closes it again.
            exp_btn_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_one.toggle();
                }
            });

            exp_btn_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_two.toggle();
                }
            });

            exp_btn_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_three.toggle();
                }
            });

            exp_btn_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_four.toggle();
                }
            });

            exp_btn_five.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_five.toggle();
                }
            });

            exp_btn_six.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_six.toggle();
                }
            });

            exp_btn_seven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_seven.toggle();
                }
            });

            exp_btn_eight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_lay_eight.toggle();
                }
            });

            // Adapters are attached only when the books table has at least one row. With zero rows
            // the eight lists stay without an adapter and show nothing.
            if(db.count("books")>0)
                setAdpaters();
            return myFragmentView;
    }

    /**
     * Reads each semester's books from SQLite and attaches a fresh BookList adapter to the
     * matching list. It must run after onCreateView has bound the RecyclerView fields, because it
     * calls setAdapter on them.
     */
    void setAdpaters()
    {
        // The semester number goes straight into the query: semester 3's rows, for example, end up
        // in three_list inside exp_lay_three.
        one_arrayList = db.getBooksBySemister(1);
        one_adapter =new BookList(one_arrayList);
        one_list.setAdapter(one_adapter);

        two_arrayList = db.getBooksBySemister(2);
        two_adapter =new BookList(two_arrayList);
        two_list.setAdapter(two_adapter);

        three_arrayList = db.getBooksBySemister(3);
        three_adapter =new BookList(three_arrayList);
        three_list.setAdapter(three_adapter);

        four_arrayList = db.getBooksBySemister(4);
        four_adapter =new BookList(four_arrayList);
        four_list.setAdapter(four_adapter);

        five_arrayList = db.getBooksBySemister(5);
        five_adapter =new BookList(five_arrayList);
        five_list.setAdapter(five_adapter);

        six_arrayList = db.getBooksBySemister(6);
        six_adapter =new BookList(six_arrayList);
        six_list.setAdapter(six_adapter);

        seven_arrayList = db.getBooksBySemister(7);
        seven_adapter =new BookList(seven_arrayList);
        seven_list.setAdapter(seven_adapter);

        eight_arrayList = db.getBooksBySemister(8);
        eight_adapter =new BookList(eight_arrayList);
        eight_list.setAdapter(eight_adapter);
    }

}
