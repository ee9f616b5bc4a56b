/*
 * Static helpers for the identity values; uuId keeps its id in a private preferences file of its
 * own.
 */
package com.dornemex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The device and app identity sent with the sign-in requests (K3UID, K3AppVersion,
 * K3-User-Agent) and in the mCloud User-Agent.
 */
public class ConfigGetter {

	private static final String PREFS = "ConfigGetter";

	private static final String KEY_UUID = "uuid";

	/**
	 * A random id made on first use and kept in the app's preferences, so it stays the same for
	 * this installation.
	 */
	public static String uuId(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_UUID, "");
		// An empty stored value is treated as absent, so a new UUID is made and committed at once.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, id).commit();
		}
		return id;
	}

	/**
	 * The versionName of this app's package, "" if the package manager does not know it.
	 */
	public static String getVersionName(Context ctx) {
		try {
			// versionName may be null, which is mapped to "" like a lookup failure.
			String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static String userAgent() {
		// Joins the OS release, brand and model with semicolons, with no space after "Android".
		return "Android" + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL;
	}
}
