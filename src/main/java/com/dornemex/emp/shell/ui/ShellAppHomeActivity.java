/*
 * Base for screens shown after login; each registers a receiver for LOGOUT_ACTION, which
 * ShellSettingActivity broadcasts on logout.
 */
package com.dornemex.emp.shell.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 登录后各界面的基类：注销时收到广播关闭自己
 */
public class ShellAppHomeActivity extends Activity {

	public static final String LOGOUT_ACTION = "com.dornemex.emp.logout.embeded";

	/**
	 * 本应用不带使用说明页，进入主界面时无需显示
	 */
	public static void checkInstructions(Activity activity) {
	}

	/**
	 * 在 context 上注册注销广播（只收本应用发出的），由调用者在销毁时注销
	 */
	public void regLogoutReceiver(Context context, BroadcastReceiver receiver) {
		// The not-exported flag keeps broadcasts from other apps out.
		context.registerReceiver(receiver, new IntentFilter(LOGOUT_ACTION), Context.RECEIVER_NOT_EXPORTED);
	}
}
