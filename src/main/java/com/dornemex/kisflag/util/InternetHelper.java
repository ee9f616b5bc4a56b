/*
 * Reports, through the held Activity's ConnectivityManager, whether an active network is connected
 * and whether that network is Wi-Fi or something else.
 */
package com.dornemex.kisflag.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetHelper {
	Activity mActivity = null;
	
	public InternetHelper(Activity activity)
    {
    	mActivity = activity;
    }
	
	/**
	 * True only when there is an active network and it is connected; a roaming connection gives
	 * the same result.
	 */
	public boolean getNetworkIsAvailable()
	{
		boolean bHasNetWork = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			// a roaming connection also counts as available
			if (activeNetInfo.isRoaming()) {
			}
			bHasNetWork = true;
		}

		return bHasNetWork;
	}

	
	/**
	 * Returns "" when there is no active network, "WIFI" for TYPE_WIFI, and "3G/GPRS" for every
	 * other type. It does not check whether the network is connected.
	 */
	public  String getNetwork() {
		ConnectivityManager conn = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();
		String str = "";
		if(network != null){
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				str = "WIFI";
			} else {
				str =  "3G/GPRS";
			}
		}
		
		return str;
	}
}
