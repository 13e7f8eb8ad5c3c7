package com.app.cet.osama;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens whether a request is worth sending.
 */
public class NetworkUtils {

	private Context context;

	public NetworkUtils(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected; false with no active network.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
