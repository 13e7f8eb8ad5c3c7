/*
 * RecyclerView adapter that shows a list of Book objects, one row per book with its name, doc_name
 * and a semester and department label, and opens the book's link when a row is tapped. The label
 * lists semisters and departments are adapter fields, but they are filled in the ViewHolder
 * constructor. onCreateViewHolder always runs before onBindViewHolder for a given holder, so the
 * lists exist by the time binding reads them.
 */
package com.app.cet.osama.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cet.osama.R;
import com.app.cet.osama.objects.Book;

import java.util.ArrayList;

public class BookList extends RecyclerView.Adapter<BookList.ViewHolder> {

    ArrayList<Book> bookArrayList;
    Context con;
    String[] items = {"المجموعة الأولي","المجموعة الثانية",
            "المجموعة الثالثة","المجموعة الرابعة","المجموعة الخامسة","المجموعة السادسة",
            "المجموعة السابعة","المجموعة الثامنة","المجموعة التاسعة","المجموعة العاشرة"};
    ArrayList<String> semisters, departments;

    public BookList(ArrayList<Book> bookArrayList) {
        this.bookArrayList = bookArrayList;
    }

    @Override
    public BookList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookList.ViewHolder holder, int position) {
        // A holder marked not recyclable is not put back into the pool for reuse by other
        // positions.
        holder.setIsRecyclable(false);
        Book book = bookArrayList.get(position);
            holder.book_name.setText(book.name);
            holder.doc_name.setText(book.doc_name);
            // sem_id indexes the list directly, so the valid range is 0 to 8. Index 0 is the empty
            // string, so an id of 0 shows a blank label; for example, sem_id 3 shows the third
            // semester entry.
            holder.sem.setText(semisters.get(book.sem_id));
            // dep_id follows the same scheme with a valid range of 0 to 5, where 0 gives a blank
            // label.
            holder.dep.setText(departments.get(book.dep_id));
    }

    @Override
    public int getItemCount() {
        return bookArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView book_name, doc_name, sem, dep;

        public ViewHolder(View itemView) {
            super(itemView);
            // Every holder construction replaces both shared lists with fresh copies that have the
            // same contents, so all holders see identical labels.
            semisters = new ArrayList<String>();
            semisters.add("");
            semisters.add("الفصل الأول");
            semisters.add("الفصل الثاني");
            semisters.add("الفصل الثالث");
            semisters.add("الفصل الرابع");
            semisters.add("الفصل الخامس");
            semisters.add("الفصل السادس");
            semisters.add("الفصل السابع");
            semisters.add("الفصل الثامن");
            departments = new ArrayList<String>();

            departments.add("");
            departments.add("القسم العام");
            departments.add("قسم الحاسب الألي - شعبة الشبكات");
            departments.add("قسم الإتصالات");
            departments.add("قسم التحكم الألي");
            departments.add("قسم الحاسب الألي - شعبة البرمجة");

            book_name = (TextView) itemView.findViewById(R.id.book_name);
            doc_name = (TextView) itemView.findViewById(R.id.doc_name);
            sem = (TextView) itemView.findViewById(R.id.sem);
            dep = (TextView) itemView.findViewById(R.id.dep);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read when the click happens, so it reflects the holder's
                    // current position. The book's link is parsed as a URI and handed to whatever
                    // app handles ACTION_VIEW for it.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookArrayList.get(getPosition()).link)));
                }
            });
        }
    }
}
