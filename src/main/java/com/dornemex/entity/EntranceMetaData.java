/*
 * Reads the AppID, K3AppID and DemoAcctID entries from the application's manifest meta-data once,
 * in a lazily created singleton, and serves them through getters.
 */
package com.dornemex.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class EntranceMetaData {
	
	private static EntranceMetaData instance = null;
	
	/**
	 * Only the first caller's Context is used for reading.
	 */
	public static synchronized EntranceMetaData getInstance(Context context) {
		if (instance == null) {
			instance = new EntranceMetaData(context);
		}
		
		return instance;
	}
	

	private int appID;
	
	private String k3AppID;
	
	private int demoAcctID;
	
	private EntranceMetaData(Context context) {
		
		try {
			// If the package lookup fails, the exception is only printed, which leaves the ints at
			// 0 and k3AppID null.
			ApplicationInfo info =context.getPackageManager().
					getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			appID= info.metaData.getInt("AppID");
			k3AppID = info.metaData.getString("K3AppID");
			demoAcctID = info.metaData.getInt("DemoAcctID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the appID
	 */
	public int getAppID() {
		return appID;
	}

	/**
	 * @return the k3AppID
	 */
	public String getK3AppID() {
		return k3AppID;
	}

	/**
	 * @return the demoAcctID
	 */
	public int getDemoAcctID() {
		return demoAcctID;
	}
	
	
	
}
