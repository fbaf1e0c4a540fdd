package com.pelrino.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity broadcast and tells its Reciever whether the device is online now.
 * The state is read from ConnectivityManager, not from the broadcast, so the sticky broadcast
 * delivered on registration reports the current state too.
 */
public class NetworkReciever extends BroadcastReceiver {

	public interface Reciever {
		void stateChanged(Boolean connected);
	}

	private Reciever reciever;

	public NetworkReciever(Context context, Reciever reciever) {
		this.reciever = reciever;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean connected = activeNetwork != null && activeNetwork.isConnected();
		reciever.stateChanged(connected);
	}
}
