/*
 * Opens the app's login screen and passes any given extras along. The screen is found at run time
 * as the first manifest activity whose class extends ShellLoginActivity.
 */
package com.dornemex.emp.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornemex.emp.shell.ui.ShellLoginActivity;

/**
 * 壳的公共跳转
 */
public class ShellUtils {

	public static void gotoLoginActivity(Context context) {
		gotoLoginActivity(context, null);
	}

	/**
	 * 打开应用的登录界面，extras 原样带过去
	 */
	public static void gotoLoginActivity(Context context, Bundle extras) {
		Intent intent = new Intent(context, loginActivityClass(context));
		if (extras != null)
			intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * 应用的登录界面：清单中继承 ShellLoginActivity 的那个 Activity
	 */
	private static Class<?> loginActivityClass(Context context) {
		try {
			ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo info : activities) {
				// Loads the class without running its static initializers, only to test its type.
				Class<?> c = Class.forName(info.name, false, context.getClassLoader());
				if (ShellLoginActivity.class.isAssignableFrom(c))
					return c;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
