/*
 * Login screen built on K3LoginActivity. It adds a button that opens NetSetting for the server
 * address and hands the post-login step to MainAfterLogin.
 */
package com.dornemex.kisflag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dornemex.business.BusinessAfterLogin;
import com.dornemex.empuse.K3LoginActivity;
import com.dornemex.kisflag.R;

/**
 * 应用的登录界面，服务器设置按钮打开 NetSetting
 */
public class SCMLoginActivity extends K3LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.login_btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SCMLoginActivity.this, NetSetting.class));
			}
		});
	}

	@Override
	public boolean isNeedLoadAccount() {
		return true;
	}

	@Override
	public BusinessAfterLogin returnBusinessAfterLogin() {
		// Each call makes a new hook bound to this activity, which then becomes the one that
		// starts MainActivity.
		return new MainAfterLogin(this);
	}
}
