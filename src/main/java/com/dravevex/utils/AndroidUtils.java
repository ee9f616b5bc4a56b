/*
 * Static helpers that share one application Context stored by init: resource strings, short
 * toasts, screen metrics and the version name, plus a confirm dialog that takes an Activity. Every
 * helper except showConfirm reads that Context, so init must run first.
 */
package com.dravevex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dornemex.helper.ConfigGetter;

/**
 * Helpers that need no Context from their callers: they use the application Context handed to
 * {@link #init(Context)} when the application starts.
 */
public class AndroidUtils {

	/**
	 * Null until init runs. The application Context lives as long as the process, so holding it
	 * statically keeps no screen alive.
	 */
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * The application Context handed to init, for app code that has none at hand.
	 */
	public static Context getContext() {
		return context;
	}

	public static String s(int resId) {
		return context.getString(resId);
	}

	public static void toastShort(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static class Dialog {

		/**
		 * Shows a confirm dialog; onOk runs on the OK button, cancel just closes it.
		 */
		public static void showConfirm(Activity activity, String title, String msg,
				DialogInterface.OnClickListener onOk) {
			// Built on the given activity and shown at once. A null onOk makes OK just close the
			// dialog.
			new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
					.setPositiveButton(android.R.string.ok, onOk)
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	public static class Screen {

		public static DisplayMetrics getMetrics() {
			return context.getResources().getDisplayMetrics();
		}
	}

	/**
	 * Inside AndroidUtils this name hides java.lang.System, which must be written out in full
	 * there.
	 */
	public static class System {

		public static String getVersionName() {
			return ConfigGetter.getVersionName(context);
		}
	}
}
