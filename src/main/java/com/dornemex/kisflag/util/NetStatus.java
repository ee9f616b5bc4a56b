/*
 * Tells whether the device's active network, if there is one, reports itself as available.
 */
package com.dornemex.kisflag.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public  class NetStatus {
	/**
	 * 先检查是否有网络连接
	 */
	public static boolean isNetWorked(Context context){
		boolean bisNetWorked = false;
		ConnectivityManager nw = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = nw.getActiveNetworkInfo();
		// With no active network the result stays false. Otherwise it follows isAvailable, not
		// isConnected.
		if(netinfo!=null){
			bisNetWorked = netinfo.isAvailable(); //检查网络是否可用
		}
		return bisNetWorked;
	}

}
