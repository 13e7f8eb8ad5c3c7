/*
 * Lets a user pick one of the subjects stored locally, type a title and body, and post a
 * notification to the server. onCreateView fills the spinner with a prompt entry followed by the
 * subject names from getSubs and wires the send button. On send, the chosen name is resolved back
 * to a subject id and the sender's name is appended to the body. After the fields and connectivity
 * are checked, addNotification and sendNotification each POST the same four form fields through
 * one lazily created Volley queue. Only sendNotification shows a progress dialog and a result
 * toast, and onDestroy cancels every pending request before stopping the queue.
 */
package com.app.cet.osama.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.app.cet.osama.NetworkUtils;
import com.app.cet.osama.R;
import com.app.cet.osama.SQLiteDB;
import com.app.cet.osama.objects.Subject;
import com.dd.morphingbutton.MorphingButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNotify extends Fragment {


    MaterialEditText title_edittext, body_edittext;
    MorphingButton.Params normal;
    MorphingButton send;

    /**
     * sub_selected holds the spinner text last picked; it starts empty, and an empty value blocks
     * sending. title_text and body_text are filled on each click.
     */
    String title_text, body_text, sub_selected;
    /**
     * sub_id and doc_id are set on each click and read by getParams when Volley builds the POST
     * body. They must therefore be assigned before the requests are queued.
     */
    int sub_id, sem_id = 0, dep_id = 0, doc_id;
    MaterialSpinner sub;
    List<String> subjects;
    ArrayList<Subject> subjectsArraylist;
    SQLiteDB db;
    RequestQueue mRequestQueue;
    ProgressDialog pDialog;
    View myFragmentView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.send_notify, container, false);
        sub = (MaterialSpinner) myFragmentView.findViewById(R.id.sub_select);
        title_edittext = (MaterialEditText) myFragmentView.findViewById(R.id.title);
        body_edittext = (MaterialEditText) myFragmentView.findViewById(R.id.body);
        send = (MorphingButton) myFragmentView.findViewById(R.id.send);

        db = new SQLiteDB(getContext());
        subjectsArraylist = new ArrayList<Subject>();
        subjectsArraylist = db.getSubs();
        Log.d("subs", subjectsArraylist.toString());
        subjects = new ArrayList<String>();
        // Because the prompt sits at index 0, spinner positions are one ahead of
        // subjectsArraylist, so the click handler matches subjects by name instead of by position.
        subjects.add("الرجاء الاختيار");
        for (int i = 0; i < subjectsArraylist.size(); i++) {
            subjects.add(subjectsArraylist.get(i).name);
        }
        sub_selected = "";
        normal = MorphingButton.Params.create()
                .color(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .colorPressed(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .cornerRadius(80);

        send.morph(normal);


        sub.setItems(subjects);
        sub.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // position indexes the prompt-prefixed list, so position 1 gives the first stored
                // subject's name.
                sub_selected = subjects.get(position);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!sub_selected.isEmpty()) {

                    // Linear scan by name; if two subjects share a name, the last one's id wins.
                    for (int i = 0; i < subjectsArraylist.size(); i++) {
                        if (sub_selected.equals(subjectsArraylist.get(i).name)) {
                            sub_id = subjectsArraylist.get(i).id;
                        }
                    }
                } else {
                    Snackbar.make(v, "الرجاء الاختيار ", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // The sender's name is appended after a newline. The emptiness check below uses
                // the raw field text, because body_text is never empty.
                body_text = body_edittext.getText().toString()+" \n "+db.getUserDetails().name;
                title_text = title_edittext.getText().toString();
                // The id sent as doc_id is the local user's id.
                doc_id = db.getUserDetails().id;
                NetworkUtils utils = new NetworkUtils(getContext());
                if (!body_edittext.getText().toString().isEmpty() && !title_text.isEmpty()) {
                    if (utils.isConnectingToInternet()) {
                        // Both requests go into the same queue; they run independently, and their
                        // replies can arrive in either order.
                        addNotification();
                        sendNotification();
                    } else {
                        Snackbar.make(v, "لايوجد اتصال انترنت !", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(v, "الرجاء تعبئة الحقول الفارغة !", Snackbar.LENGTH_LONG).show();
                }
            }

        });

        return myFragmentView;
    }

    public void sendNotification() {
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }
        // The dialog can be cancelled by the user; both listeners of this request dismiss it when
        // the request ends.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("يتم ارسال البيانات ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, "http://college-app.example/CET/send_notify.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any non-empty reply counts as success; an empty reply gets its own error
                        // toast.
                        if (response.length() > 0) {
                            try {
                                Toast.makeText(getContext(), "تم الارسال بنجاح !", Toast.LENGTH_LONG).show();
                                Log.d(" data", response);
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "هناك خطأ !", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), "بيانات خاطئة !", Toast.LENGTH_LONG).show();
                        }
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {
            // Overriding getParams makes Volley send these four fields as a form-encoded POST
            // body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", title_text);
                params.put("body", body_text);
                params.put("doc_id", String.valueOf(doc_id));
                params.put("sub_id", String.valueOf(sub_id));
                return params;
            }
        };
        mRequestQueue.add(req);
    }

    public void addNotification() {
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }
        // This request's success only logs the reply; a network error shows a toast.
        StringRequest req = new StringRequest(Request.Method.POST, "http://college-app.example/CET/add_notify.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.length() > 0) {
                            try {
                                Log.d(" data", response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "مشكلة في الانترنت !", Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", title_text);
                params.put("body", body_text);
                params.put("doc_id", String.valueOf(doc_id));
                params.put("sub_id", String.valueOf(sub_id));
                return params;
            }
        };

        mRequestQueue.add(req);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // A reply that comes after the screen is gone has no context to show its toast in.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Returning true matches every queued request, so no listener of either POST
                    // runs once the fragment is destroyed.
                    return true;
                }
            });
            mRequestQueue.stop();
        }
    }
}
