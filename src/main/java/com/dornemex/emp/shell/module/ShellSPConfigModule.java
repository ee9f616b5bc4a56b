/*
 * Wraps one private SharedPreferences file in a singleton; init must be called first, since every
 * other method uses the preferences it opens. Per-enterprise values live under "<cust3gNo>_<key>",
 * so enterprise "A1" with USERNAME becomes "A1_USERNAME". Each write is committed at once.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 壳的本地配置：按企业号分开保存的设置、上次登录的企业号和保存的登录密码
 */
public class ShellSPConfigModule {

	public static final String USERNAME = "USERNAME";

	public static final String PASSWORD = "PASSWORD";

	private static final String SP_NAME = "shell_sp_config";

	private static final String LAST_CUST3GNO = "LAST_CUST3GNO";

	private static ShellSPConfigModule instance = new ShellSPConfigModule();

	private SharedPreferences sp;

	public static ShellSPConfigModule getInstance() {
		return instance;
	}

	public void init(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public String getLastCust3gNo() {
		return sp.getString(LAST_CUST3GNO, "");
	}

	public void setLastCust3gNo(String cust3gNo) {
		sp.edit().putString(LAST_CUST3GNO, cust3gNo).commit();
	}

	public int fectchInt(String cust3gNo, String key) {
		// A key never written gives 0 here and "" from fetchString.
		return sp.getInt(cust3gNo + "_" + key, 0);
	}

	public String fetchString(String cust3gNo, String key) {
		return sp.getString(cust3gNo + "_" + key, "");
	}

	public void putInt(String cust3gNo, String key, int value) {
		sp.edit().putInt(cust3gNo + "_" + key, value).commit();
	}

	public void putString(String cust3gNo, String key, String value) {
		sp.edit().putString(cust3gNo + "_" + key, value).commit();
	}

	/**
	 * 清除上次登录企业保存的密码，下次启动不再自动登录
	 */
	public void clearCurSPPassword() {
		// Removes only the password of the last saved enterprise and leaves its user name.
		sp.edit().remove(getLastCust3gNo() + "_" + PASSWORD).commit();
	}
}
