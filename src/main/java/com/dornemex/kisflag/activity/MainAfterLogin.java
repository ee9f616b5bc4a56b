/*
 * Login hook that copies the shell's current user name and password into KdAppCls. It then runs
 * the inherited post-login step and opens MainActivity from the login activity.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.business.K3ExtraDelegate;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 登录后的处理：用本次登录的用户名和密码向 KIS 服务器校验登录，成功后打开主界面
 */
public class MainAfterLogin extends SCMBusinessAfterLogin {

	private Activity activity;

	public MainAfterLogin(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void doAfterLogin(K3ExtraDelegate delegate) {
		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		KdAppCls.UserName = shellContext.getCurUserName();
		KdAppCls.PassWord = shellContext.getCurPassword();
		// The credentials are stored before the inherited step, so they are already in KdAppCls
		// while it runs.
		super.doAfterLogin(delegate);
	}

	@Override
	public void afterBusinessDoing() {
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
}
