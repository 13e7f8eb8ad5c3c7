/*
 * Binds a list of room-name strings to RecyclerView rows using the platform's one-line list item,
 * writing each name into its text1 view.
 */
package com.app.cet.osama.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one chat room name per row.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Held by reference. Changes the caller makes to the list show up once the adapter is
     * notified.
     */
    ArrayList<String> rooms;

    public ChatAdapter(ArrayList<String> rooms) {
        this.rooms = rooms;
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ViewHolder holder, int position) {
        holder.name.setText(rooms.get(position));
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        /**
         * Looks up text1 once per holder, so binding a row only sets its text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
