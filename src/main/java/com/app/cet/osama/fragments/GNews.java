/*
 * Shows news items from the local SQLite cache and, when the device is online, replaces them with
 * the list from news.php. refresh builds the Volley queue on first use, fetches the JSON and
 * rewrites the "news" table. It then reads the table back and attaches a new NewsList adapter
 * together with the current bitmaps list. bitmaps queues one image download per non-empty URL on
 * that same queue, so refresh must have created the queue first.
 */
package com.app.cet.osama.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.app.cet.osama.adapters.NewsList;
import com.app.cet.osama.objects.New;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GNews extends Fragment {

    View myFragmentView;

    RequestQueue mRequestQueue;
    SQLiteDB db;
    ArrayList<New> news;
    RecyclerView lv;
    ArrayList<Bitmap> bitmaps;
    NewsList newsList;
    Bitmap bitmap;
    int user_id;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        myFragmentView= inflater.inflate(R.layout.news, container, false);

        db=new SQLiteDB(getContext());
        lv = (RecyclerView) myFragmentView.findViewById(R.id.listnews);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        lv.setLayoutManager(layoutManager);

        // Cached news fill the list immediately, and a refresh replaces them once the server
        // answers.
        news = db.getNews();

        // The adapter receives the bitmaps field as it stands, and that field stays null until
        // bitmaps() has run.
        newsList = new NewsList(bitmaps,news);
        lv.setAdapter(newsList);

        user_id = db.getUserDetails().id;

        NetworkUtils utils = new NetworkUtils(getContext());
        // When offline, only the cached news stay on screen and a message is shown instead.
        if(utils.isConnectingToInternet())
            refresh();
        else
        {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
        }
        return myFragmentView;
    }
    public void clearData() {
        news.clear();
        newsList.notifyDataSetChanged();
    }

    /**
     * Walks the first count URLs. A non-empty URL queues an ImageRequest whose result is inserted
     * into bitmaps, and an empty URL puts null at that position. count must not exceed url.size(),
     * and mRequestQueue must already exist.
     */
    public void bitmaps(ArrayList<String> url,int count)
    {
        bitmaps= new ArrayList<Bitmap>();

        for(i=0;i<count;i++)
        {
            if(url.get(i).length()>0)
            {
                mRequestQueue.start();
                // A maximum width and height of 0 tell Volley not to scale the decoded image down,
                // so CENTER_CROP only matters when a limit is set.
                ImageRequest imageRequest = new ImageRequest(url.get(i),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                bitmaps.add(i,response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP,null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                mRequestQueue.add(imageRequest);
            }
            else
            {
                bitmaps.add(i,null);
            }
        }
    }
    int i;
    public void refresh()
    {
        // The queue is created only on the first refresh and is reused by later calls and by
        // bitmaps.
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }


        StringRequest req = new StringRequest(Request.Method.GET, "http://cet.example/CET/news.php"
                , new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("news",response);
                // An empty body keeps the cached news.
                if (response.length() > 0 ) {
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        // Expects {"result":[...]} with n_id, title, body, picture, name and time
                        // in each item. A missing "result" throws before anything is cleared. A
                        // bad item part way through leaves the list empty and the table partly
                        // refilled.
                        JSONArray jsonArray = jsonobject.getJSONArray("result");
                        clearData();
                        db.delete("news");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject temp = jsonArray.getJSONObject(i);
                            db.addNews(temp.getInt("n_id"),temp.getString("title"),temp.getString("body"),temp.getString("picture"),temp.getString("name"),temp.getString("time"));
                        }

                        // Reading back from SQLite keeps the list matching what was stored.
                        news = db.getNews();
                        newsList = new NewsList(bitmaps,news);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null when the fragment was created offline and refresh never ran.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }
}
