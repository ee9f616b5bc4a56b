/*
 * Start screen: with a current user name and password it calls remoteAuth. Otherwise it opens the
 * login screen, hands on the launch extras and closes.
 */
package com.dornemex.emp.shell.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dornemex.emp.commons.ShellUtils;
import com.dornemex.emp.shell.R;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 启动界面：保存过登录时静默重新认证，否则进入登录界面
 */
public class ShellSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_splash_activity);
		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		// Either field empty, including a password blanked by logout, sends the user to login.
		if (TextUtils.isEmpty(shellContext.getCurUserName())
				|| TextUtils.isEmpty(shellContext.getCurPassword())) {
			ShellUtils.gotoLoginActivity(this, getIntent().getExtras());
			finish();
		} else {
			remoteAuth();
		}
	}

	/**
	 * 由应用实现静默认证；壳本身只能让用户重新登录
	 */
	public void remoteAuth() {
		// This default also forwards to the login screen; a subclass overrides it to sign in
		// silently.
		ShellUtils.gotoLoginActivity(this, getIntent().getExtras());
		finish();
	}
}
