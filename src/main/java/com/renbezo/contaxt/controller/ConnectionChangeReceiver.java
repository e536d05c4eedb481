/*
 * Tracks whether the device has a connected network, refreshed on every broadcast this receiver
 * gets and read through a static getter.
 */
package com.renbezo.contaxt.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static boolean connected;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		getNetworkState(context);
	}

	public static void getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Both conditions are needed: with no active network, getActiveNetworkInfo returns null
		// and the result is false.
		connected = activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isConnected() {
		return connected;
	}
}
