/*
 * Reports whether a network connection is active, using the system connectivity service.
 */
package com.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helper {
	/** 是否有可用的网络连接 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no default network the info is null and the result is false.
		return info != null && info.isConnected();
	}
}
