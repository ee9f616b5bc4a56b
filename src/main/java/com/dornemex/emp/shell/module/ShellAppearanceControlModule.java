/*
 * Shared singleton whose isDemoMode answers false for every enterprise number, user name and
 * password, so no login is ever a demo.
 */
package com.dornemex.emp.shell.module;

/**
 * 控制登录界面的演示模式
 */
public class ShellAppearanceControlModule {

	private static ShellAppearanceControlModule instance = new ShellAppearanceControlModule();

	public static ShellAppearanceControlModule getInstance() {
		return instance;
	}

	/**
	 * 本应用的登录界面没有演示登录，任何登录都不是演示模式
	 */
	public boolean isDemoMode(String cust3gNo, String userName, String password) {
		return false;
	}
}
