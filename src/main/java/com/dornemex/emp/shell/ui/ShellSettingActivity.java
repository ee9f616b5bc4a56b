/*
 * Settings screen whose logout button runs onLogout and broadcasts LOGOUT_ACTION so open
 * ShellAppHomeActivity screens close. It then opens the login screen and finishes itself.
 */
package com.dornemex.emp.shell.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dornemex.emp.commons.ShellUtils;
import com.dornemex.emp.shell.R;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 设置界面：注销时关闭所有打开的界面并回到登录界面
 */
public class ShellSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_setting_activity);
		findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout();
				sendBroadcast(new Intent(ShellAppHomeActivity.LOGOUT_ACTION));
				ShellUtils.gotoLoginActivity(ShellSettingActivity.this);
				finish();
			}
		});
	}

	/**
	 * 注销：忘记本次登录的密码
	 */
	protected void onLogout() {
		// Only the in-memory password is blanked here; the copy in preferences stays.
		ShellContextParamsModule.getInstance().clearCurPassword();
	}
}
