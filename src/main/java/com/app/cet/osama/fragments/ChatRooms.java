/*
 * Lists chat rooms for the stored user's id. The rooms are shown first from the local SQLite cache
 * and then refreshed from the server when the device is online. The refresh fetches rooms.php with
 * that id, replaces the local "rooms" table with the returned rows, reads them back and attaches a
 * new ChatAdapter. The Volley queue is created here and stopped in onDestroy.
 */
package com.app.cet.osama.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.adapters.ChatAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRooms extends Fragment {
    View myFragmentView;
    ArrayList<String> rooms = new ArrayList<>();
    RecyclerView listView;
    ChatAdapter adapter;
    RequestQueue mRequestQueue;
    SQLiteDB db;
    int id;
    DatabaseReference root = FirebaseDatabase.getInstance().getReference().getRoot();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        myFragmentView= inflater.inflate(R.layout.list, container, false);

        listView = (RecyclerView) myFragmentView.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        db = new SQLiteDB(getContext());
        // Cached rooms are shown at once, so the list has content when offline or while the
        // request runs.
        rooms = db.getRooms();
        // This local user id becomes the "user" query parameter of the rooms request.
        id = db.getUserDetails().id;

        NetworkUtils utils = new NetworkUtils(getContext());
        adapter = new ChatAdapter(rooms);
        listView.setAdapter(adapter);

        if(utils.isConnectingToInternet())
        {
            // The queue is built once per fragment instance with a 1 MB disk cache in the app's
            // cache directory. start() launches its worker threads, and onDestroy stops them.
            if (mRequestQueue == null) {
                Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
                Network network = new BasicNetwork(new HurlStack());
                mRequestQueue = new RequestQueue(cache, network);
                mRequestQueue.start();
            }

            Snackbar.make(getActivity().findViewById(android.R.id.content), "جاري تحميل الغرف ...", Snackbar.LENGTH_LONG).show();

            StringRequest req = new StringRequest(Request.Method.GET, "http://cet.example/CET/rooms.php?user=" + id
                    , new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    Log.d("rooms",response);
                    // An empty body leaves the cached rooms in place.
                    if (response.length() > 0 ) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            // Expects {"result":[{"id","room_name","sub_id"},...]}. A missing
                            // "result" throws before the delete, so the cached rooms survive. A
                            // bad entry later in the array leaves the table cleared and only
                            // partly refilled.
                            JSONArray jsonArray = jsonobject.getJSONArray("result");
                            db.delete("rooms");
                            // Empties the list on screen before the table is refilled.
                            clearData();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                db.addRoom(temp.getInt("id"),temp.getString("room_name"),temp.getInt("sub_id"));
                            }
                            // Reading back from the table keeps the list identical to what was
                            // stored.
                            rooms = db.getRooms();

                            adapter = new ChatAdapter(rooms);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });
            // Volley delivers the response on the main thread, so the listener can update views
            // directly.
            mRequestQueue.add(req);

        }
        else
        {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
        }
        return myFragmentView;
    }

    /**
     * Clears the rooms list in place and asks the current adapter to redraw.
     */
    public void clearData() {
        rooms.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue stays null when the fragment was created offline, which is why this check is
        // needed.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }
}
