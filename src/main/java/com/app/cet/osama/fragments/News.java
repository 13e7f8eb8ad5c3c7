/*
 * Lists news from the local SQLite cache and refreshes it from the server when a connection is
 * available. onCreateView shows the cached rows at once. When online, it then sends two GET
 * requests through one lazily created Volley queue. refresh replaces the news table and the
 * adapter with the server's "result" array, and islogged checks the session for the stored user
 * id. If that check returns an empty reply, the local tables are wiped and the login screen is
 * opened. Offline, only a snackbar is shown, and the queue is stopped in onDestroy.
 */
package com.app.cet.osama.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.cet.osama.NetworkUtils;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.activities.MainLogin;
import com.app.cet.osama.adapters.NewsList;
import com.app.cet.osama.objects.New;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Fragment {

    View myFragmentView;
    /**
     * user_id is the local user's id, appended to the session-check URL.
     */
    int i,user_id;
    SQLiteDB db;
    RequestQueue mRequestQueue;
    NewsList newsList;
    ArrayList<New> news;
    /**
     * Image list given to every NewsList adapter built here; it is filled only by bitmaps().
     */
    ArrayList<Bitmap> bitmaps;
    Bitmap bitmap;
    RecyclerView lv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.news, container, false);
        db = new SQLiteDB(getContext());
        lv = (RecyclerView) myFragmentView.findViewById(R.id.listnews);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        lv.setLayoutManager(layoutManager1);
        // Cached rows are displayed straight away, so the list is not empty while the requests are
        // pending.
        news = db.getNews();
        newsList = new NewsList(bitmaps, news);
        lv.setAdapter(newsList);
        // Must be read before islogged runs, because that request's URL is built from it.
        user_id = db.getUserDetails().id;
        NetworkUtils utils = new NetworkUtils(getContext());
        if (utils.isConnectingToInternet()) {
            refresh();
            islogged();
        } else {
            // The snackbar is attached to the activity's content view rather than to this
            // fragment's view.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
        }
        return myFragmentView;
    }

    /**
     * Empties the same list object the adapter holds, then tells the adapter so the rows disappear
     * at once.
     */
    public void clearData() {
        news.clear(); // clear list
        newsList.notifyDataSetChanged(); // let your adapter know about the changes and reload view.
    }

    /**
     * For each of the first length URLs, a non-empty one queues an ImageRequest and an empty one
     * stores null at that index. Max width and height of 0 mean the image is decoded at full size.
     * mRequestQueue must already exist, so refresh or islogged has to run first.
     */
    public void bitmaps(ArrayList<String> url, int length) {
        bitmaps = new ArrayList<>();
        for (i = 0; i < length; i++) {
            if (url.get(i).length() > 0) {
                mRequestQueue.start();
                ImageRequest imageRequest = new ImageRequest(url.get(i),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                bitmaps.add(i, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null,
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                mRequestQueue.add(imageRequest);
            } else {
                bitmaps.add(i, null);
            }
        }
    }

    public void refresh() {

        // RequestQueue initialized
        if (mRequestQueue == null) {
            // The queue is built only once, with a 1 MB disk cache in the app cache directory and
            // one HTTP stack; islogged repeats this block, so either method can run first.
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }

        StringRequest req = new StringRequest(Request.Method.GET, "http://college-app.example/CET/news.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("news", response);
                        // An empty reply leaves the cached list and table untouched.
                        if (response.length() > 0) {
                            try {

                                JSONObject jObj = new JSONObject(response);
                                JSONArray jsonArray = jObj.getJSONArray("result");
                                // The in-memory list is cleared and the news table emptied before
                                // the new rows are inserted. A JSONException is caught and
                                // printed; rows inserted before it remain in the table.
                                clearData();
                                db.delete("news");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    db.addNews(jsonobject.getInt("n_id"), jsonobject.getString("title"), jsonobject.getString("body"), jsonobject.getString("picture"), jsonobject.getString("name"), jsonobject.getString("time"));
                                }
                                // The list is re-read from the database so the adapter shows
                                // exactly what was stored, and a new adapter replaces the old one.
                                news = db.getNews();
                                newsList = new NewsList(bitmaps, news);
                                lv.setAdapter(newsList);
                                newsList.notifyDataSetChanged();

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

        mRequestQueue.add(req);
    }

    private void islogged() {
        // RequestQueue initialized
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }

        // The local user id is sent as the id query parameter.
        StringRequest req = new StringRequest(Request.Method.GET, "http://college-app.example/CET/islogged.php?id=" + user_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("loggedin", response);
                        // Only an empty reply ends the session. isAdded ensures the fragment is
                        // still attached, because getContext and startActivity depend on that.
                        if (response.length() <= 0 && isAdded()) {
                            Logedin(false);
                            db.delete("user");
                            db.delete("subjects");
                            db.delete("notifications");
                            db.delete("news");
                            db.delete("books");
                            db.delete("rooms");
                            Toast.makeText(getContext(), "الرجاء اعادة الدخول", Toast.LENGTH_LONG).show();
                            // Started without task flags, so the current activity stays below the
                            // login screen.
                            Intent i = new Intent(getContext(), MainLogin.class);
                            startActivity(i);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        mRequestQueue.add(req);
    }

    /**
     * Same preference write as the profile screen's logout: the logedin flag in the default shared
     * preferences, saved with apply.
     */
    public void Logedin(boolean logedin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("logedin", logedin);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop halts the queue's dispatcher threads; the queue is only created once a connection
        // was found, hence the null check.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }
}
