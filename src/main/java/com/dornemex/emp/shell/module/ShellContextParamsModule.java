/*
 * Holds the current login in a process-wide singleton and mirrors it into ShellSPConfigModule
 * under the enterprise number. init must run after ShellSPConfigModule.init, as ShellApplication
 * does, because it reads the last saved login back from those preferences. setCurLogin later
 * replaces both the fields and the stored values.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.provider.Settings;

/**
 * 当前登录的企业号、用户名和密码，以及设备和客户端标识
 */
public class ShellContextParamsModule {

	private static ShellContextParamsModule instance = new ShellContextParamsModule();

	/**
	 * Set by init; getDeviceID and getAppClientID use it, so they must not be called before init.
	 */
	private Context context;

	private String curCust3gNo;

	private String curUserName;

	private String curPassword;

	public static ShellContextParamsModule getInstance() {
		return instance;
	}

	/**
	 * 启动时以上次保存的登录作为当前登录
	 */
	public void init(Context context) {
		this.context = context;
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		curCust3gNo = sp.getLastCust3gNo();
		curUserName = sp.fetchString(curCust3gNo, ShellSPConfigModule.USERNAME);
		curPassword = sp.fetchString(curCust3gNo, ShellSPConfigModule.PASSWORD);
	}

	/**
	 * 记录并保存本次登录
	 */
	public void setCurLogin(String cust3gNo, String userName, String password) {
		curCust3gNo = cust3gNo;
		curUserName = userName;
		curPassword = password;
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		sp.setLastCust3gNo(cust3gNo);
		sp.putString(cust3gNo, ShellSPConfigModule.USERNAME, userName);
		sp.putString(cust3gNo, ShellSPConfigModule.PASSWORD, password);
	}

	/**
	 * Only the in-memory password is blanked; the stored one stays until
	 * ShellSPConfigModule.clearCurSPPassword removes it.
	 */
	public void clearCurPassword() {
		curPassword = "";
	}

	public String getCurCust3gNo() {
		return curCust3gNo;
	}

	public String getCurUserName() {
		return curUserName;
	}

	public String getCurPassword() {
		return curPassword;
	}

	public String getDeviceID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 当前企业的业务服务器地址（选择企业后登录时保存）
	 */
	public String getServerUrl() {
		// Reads key "<enterprise>_BUSINESSURL" and gives "" when none was saved for this
		// enterprise.
		return ShellSPConfigModule.getInstance().fetchString(curCust3gNo, "BUSINESSURL");
	}

	public String getAppClientID() {
		return context.getPackageName();
	}
}
