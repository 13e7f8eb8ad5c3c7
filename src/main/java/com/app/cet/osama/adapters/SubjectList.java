/*
 * RecyclerView adapter for a day's timetable that binds each Subject to one row. The row shows the
 * subject name, a time range, doc_name, the room and a group label. The label is looked up from
 * the items array by the subject's group number. Holders only look up their TextViews; all values
 * are set in onBindViewHolder from the list passed to the constructor.
 */
package com.app.cet.osama.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cet.osama.R;
import com.app.cet.osama.objects.Subject;

import java.util.ArrayList;

public class SubjectList extends RecyclerView.Adapter<SubjectList.ViewHolder> {

    Context con;
    String[] items = {"المجموعة الأولي","المجموعة الثانية",
            "المجموعة الثالثة","المجموعة الرابعة","المجموعة الخامسة","المجموعة السادسة",
            "المجموعة السابعة","المجموعة الثامنة","المجموعة التاسعة","المجموعة العاشرة",
    "المجموعة الحادية عشر","المجموعة التانية عشر","المجموعة الثالثة عشر",
            "المجموعة الرابعة عشر","المجموعة الخامسة عشر"};
    ArrayList<Subject> subjectArrayList;
    String[] semisters = {"الفصل الأول","الفصل التاني","الفصل الثالث","الفصل الرابع",
            "الفصل الخامس","الفصل السادس","الفصل السابع","الفصل الثامن"};

    public SubjectList(ArrayList<Subject> subjectArrayList) {
        this.subjectArrayList = subjectArrayList;
    }

    @Override
    public SubjectList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_table_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SubjectList.ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        Subject subject = subjectArrayList.get(position);
        holder.subname.setText(subject.name);
        // Shows the end value first, then " - ", then the start value.
        holder.time.setText(subject.end+" - "+subject.start);
        holder.doc_name.setText(subject.doc_name);
        // If room is numeric, appending "" turns it into text, so setText does not treat it as a
        // string resource id.
        holder.hall.setText(subject.room + "");
        // Group numbers are 1-based: group 1 maps to items[0] and group 15 to items[14]. Values of
        // 0 or above 15 fall outside the array.
        holder.group.setText(items[subject.group - 1]);

    }

    @Override
    public int getItemCount() {
        return subjectArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subname,time,doc_name,hall,group;

        public ViewHolder(View itemView) {
            super(itemView);

            subname = (TextView) itemView.findViewById(R.id.subname);
            time = (TextView) itemView.findViewById(R.id.time);
            doc_name = (TextView) itemView.findViewById(R.id.doc_name);

            hall = (TextView) itemView.findViewById(R.id.hall);
            group = (TextView) itemView.findViewById(R.id.group);
        }
    }
}
