/*
 * Downloads the stored user's timetable and notifications, plus the shared book list, through one
 * Volley queue, and rewrites the matching local table from each JSON reply. onStartCommand reads
 * the user from SQLiteDB, builds and starts the queue, sets the pending counter and issues the
 * three requests. Each success or error listener ends in answered, which counts the replies down;
 * the last one stops the queue and the service. Only the timetable and notification requests carry
 * the user's id.
 */
package com.app.cet.osama;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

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
import com.app.cet.osama.objects.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the logged-in user's timetable, notifications and books from the server and stores
 * them, each reply replacing the rows of its table. It stops itself once all three have answered
 * or failed.
 */
public class Service extends android.app.Service {

	SQLiteDB db;
	RequestQueue mRequestQueue;
	/**
	 * Number of requests still unanswered. It is set to 3 before the fetches and lowered once per
	 * reply or error. Volley delivers listener callbacks on the main thread, so no two threads
	 * decrement it.
	 */
	int pending;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		db = new SQLiteDB(getApplicationContext());
		User user = db.getUserDetails();

		Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
		Network network = new BasicNetwork(new HurlStack());
		mRequestQueue = new RequestQueue(cache, network);
		mRequestQueue.start();

		// Set before the first fetch so that no early answer can reach zero first. It must equal
		// the number of fetch calls below.
		pending = 3;
		fetch("subjects", "table.php?id=" + user.id);
		fetch("notifications", "notifications.php?id=" + user.id);
		fetch("books", "books.php");
		return START_NOT_STICKY;
	}

	/**
	 * Queues a GET for Config.url + path. table names the local table to clear, and through store
	 * it also picks which fields are read from each element of the reply's "result" array.
	 */
	private void fetch(final String table, String path) {
		StringRequest req = new StringRequest(Request.Method.GET, Config.url + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
							// Old rows are deleted only after the reply parses as an object with a
							// "result" array, so a malformed reply leaves the table as it was. A
							// bad element later on still stops the loop, leaving only the rows
							// stored before it.
							db.delete(table);
							for (int i = 0; i < jsonArray.length(); i++)
								store(table, jsonArray.getJSONObject(i));
						} catch (JSONException e) {
							Log.e("service", table + ": " + e);
						}
						// Reached whether or not parsing succeeded, so a bad reply still counts
						// toward stopping.
						answered();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP error leaves the stored rows untouched but still counts as an
				// answer.
				answered();
			}
		});
		mRequestQueue.add(req);
	}

	/**
	 * Any table name other than "subjects" or "notifications" is stored as a book. A missing or
	 * mistyped field throws JSONException, which ends the loop in fetch.
	 */
	private void store(String table, JSONObject o) throws JSONException {
		if (table.equals("subjects"))
			db.addSubject(o.getInt("sub_id"), o.getString("sub_name"), o.getString("doc_name"), o.getString("start"),
					o.getString("end"), o.getInt("room"), o.getInt("group_num"), o.getInt("sem_id"), o.getInt("dep_id"), o.getInt("day_id"));
		else if (table.equals("notifications"))
			db.addNotification(o.getInt("id"), o.getString("title"), o.getString("body"), o.getString("time"));
		else
			db.addBook(o.getInt("id"), o.getString("name"), o.getInt("sem_id"), o.getInt("dep_id"), o.getString("doc_name"), o.getString("link"));
	}

	private void answered() {
		// Example: pending goes 3, 2, 1, 0 over the three answers, and only the third call stops
		// the queue and the service.
		if (--pending == 0) {
			mRequestQueue.stop();
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
