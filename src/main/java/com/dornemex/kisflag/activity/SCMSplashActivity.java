/*
 * Startup screen on K3SplashActivity that, like SCMLoginActivity, hands the post-login step to
 * MainAfterLogin.
 */
package com.dornemex.kisflag.activity;

import com.dornemex.business.BusinessAfterLogin;
import com.dornemex.empuse.K3SplashActivity;

/**
 * 应用的启动界面
 */
public class SCMSplashActivity extends K3SplashActivity {

	@Override
	public BusinessAfterLogin returnBusinessAfterLogin() {
		return new MainAfterLogin(this);
	}
}
