/*
 * Broadcast receiver bound to one activity: regLogout subscribes it to ACTION_LOGOUT, and each
 * such broadcast finishes that activity.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes its activity when the app logs out (the same action CommonActivity's receiver
 * handles). The activity unregisters it in its onDestroy.
 */
public class LogoutReceiver extends BroadcastReceiver {

	public static final String ACTION_LOGOUT = "com.dornemex.emp.logout.embeded";

	/**
	 * The same activity both registers this receiver and is finished by it.
	 */
	private Activity activity;

	public LogoutReceiver(Activity activity) {
		this.activity = activity;
	}

	public void regLogout() {
		// The broadcast comes from this app itself, so the receiver need not be exported.
		activity.registerReceiver(this, new IntentFilter(ACTION_LOGOUT),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored. finish runs on the main thread, where registerReceiver
		// delivers broadcasts by default.
		if (ACTION_LOGOUT.equals(intent.getAction())) {
			activity.finish();
		}
	}
}
