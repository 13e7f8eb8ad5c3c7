/*
 * Binds news items, plus an optional list of bitmaps matched to them by position, to RecyclerView
 * rows built from item_news. Each bind fills the title, body, name and time, then sets the image
 * and shows it only when a bitmap exists for that row.
 */
package com.app.cet.osama.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cet.osama.R;
import com.app.cet.osama.objects.New;

import java.util.ArrayList;

/**
 * Shows one news item per row. A row shows the picture at its position in bitmaps; with no list,
 * or no picture there, the image is hidden.
 */
public class NewsList extends RecyclerView.Adapter<NewsList.ViewHolder> {

    /**
     * May be null or shorter than the news list. Index i belongs to news item i.
     */
    ArrayList<Bitmap> bitmaps;
    ArrayList<New> newArrayList;

    public NewsList(ArrayList<Bitmap> bitmaps, ArrayList<New> newArrayList) {
        this.bitmaps = bitmaps;
        this.newArrayList = newArrayList;
    }

    @Override
    public NewsList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsList.ViewHolder holder, int position) {
        New n = newArrayList.get(position);
        holder.title.setText(n.title);
        holder.body.setText(n.body);
        holder.name.setText(n.name);
        holder.time.setText(n.time);
        // Example: with 5 news items and 3 bitmaps, rows 3 and 4 get null and hide their image.
        Bitmap bitmap = bitmaps != null && position < bitmaps.size() ? bitmaps.get(position) : null;
        // Set even when null, so a recycled row drops the picture of the item it showed before.
        holder.image.setImageBitmap(bitmap);
        holder.image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the news list only; bitmaps never add rows.
        return newArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, body, name, time;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            body = (TextView) itemView.findViewById(R.id.body);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
