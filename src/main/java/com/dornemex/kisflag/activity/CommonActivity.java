/*
 * Base activity that closes itself when its logout broadcast arrives, shows at most one showToast
 * message at a time, and gives subclasses a double-press exit check. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.dornemex.kisflag.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dornemex.emp.shell.ui.ShellAppHomeActivity;

/**
 * 公共的Activity子类，可以在这里做公共的处理
 */
public class CommonActivity extends ShellAppHomeActivity {
	private Toast toast;
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regLogoutReceiver(this, logoutReceiver);
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(logoutReceiver);
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}
	
	public void showToast(String str) {
		// Cancelling the previous toast lets a new message replace it rather than queue behind it.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void showToast(int resID){
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, resID, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 处理退出逻辑
	 */
	protected void CheckAppExit()
	{
		// mExitTime starts at 0, so the first press only shows the prompt and records the time; a
		// second press within 1000 ms finishes the activity.
		if ((System.currentTimeMillis() - mExitTime) > 1000)
		{
			Toast.makeText(this, "连按2次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		}
		else
		{
			finish();
		}
	}
	
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dornemex.emp.logout.embeded".equals(intent.getAction())) {
				finish();
			}
		}
	};
}
