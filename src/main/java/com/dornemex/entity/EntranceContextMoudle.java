/*
 * Gives one shared access point to the current session's server URL, user name, password and
 * enterprise number, all read from ShellContextParamsModule. It also reads and writes
 * per-enterprise account and business-URL values through ShellSPConfigModule, passing an
 * enterprise number together with one of the four key constants. The last-account and last-URL
 * methods all take the enterprise number from getLastCust3gNo, so a save and a later read pair up
 * only while that number is unchanged.
 */
package com.dornemex.entity;

import android.content.Context;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

public class EntranceContextMoudle {

	public static final String ACCTID = "ACCTID";
	
	public static final String ACCTNO = "ACCTNO";
	
	public static final String ACCTNAME = "ACCTNAME";
	
	public static final String BUSINESSURL = "BUSINESSURL";
	
	private static EntranceContextMoudle instance = null;
	
	/**
	 * Lazily creates the single instance. The Context argument is ignored after the first call,
	 * and the constructor does not use it.
	 */
	public static synchronized EntranceContextMoudle getInstance(Context context) {
		if (instance == null) {
			instance = new EntranceContextMoudle(context);
		}
		
		return instance;
	}
	
	private EntranceContextMoudle(Context context) {
		
	}
	
	/**
	 * Captured once when the singleton is built; the session getters below delegate to it.
	 */
	private ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	
	
	/**
	 * 获取当前服务器地址
	 * @return
	 */
	public String getCurrentUrl() {
		
		return this.shellContext.getServerUrl();
	}
	
	/**
	 * 获取当前用户名
	 * @return
	 */
	public String getCurUserName() {
		
		return this.shellContext.getCurUserName();
	}
	
	/**
	 * 获取当前密码
	 * @return
	 */
	public String getCurPassword() {
		
		return this.shellContext.getCurPassword();
	}
	
	/**
	 * 获取当前企业编号
	 * @return
	 */
	public String getCur3gNo() {
		
		return this.shellContext.getCurCust3gNo();
	}
	
	/**
	 * 获取当前AccountID
	 * @return
	 */
	public int getCurAcctID() {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		// Unlike getLastAcctID, this reads under the current enterprise number rather than the
		// last one.
		return sp.fectchInt(getCur3gNo(), ACCTID);
	}
	
	/**
	 * 获取上次AccountID
	 * @return
	 */
	public int getLastAcctID() {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		return sp.fectchInt(sp.getLastCust3gNo(), ACCTID);
	}
	
	/**
	 * 获取上次用户（账套）
	 * @return
	 */
	public Account getLastAcct() {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		String cust3gNo = sp.getLastCust3gNo();
		// A fresh Account is built on each call from the three stored values.
		Account acct = new Account();
		
		acct.setAccountID(sp.fectchInt(cust3gNo, ACCTID));
		acct.setAccountNo(sp.fetchString(cust3gNo, ACCTNO));
		acct.setAccountName(sp.fetchString(cust3gNo, ACCTNAME));
		return acct;
	}
	
	/** 记录上次打开的账套
	 * @param acct
	 */
	public void saveLastAcct(Account acct) {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		String cust3gNo = sp.getLastCust3gNo();
		sp.putInt(cust3gNo, ACCTID, acct.getAccountID());
		sp.putString(cust3gNo, ACCTNO, acct.getAccountNo());
		sp.putString(cust3gNo, ACCTNAME, acct.getAccountName());
	}
	
	/** 获取上次使用的url
	 * @return
	 */
	public String getLastUrl() {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		return sp.fetchString(sp.getLastCust3gNo(), BUSINESSURL);
	}
	
	/** 记录上次使用的url
	 * @param url
	 */
	public void saveLastUrl(String url) {
		
		ShellSPConfigModule sp = ShellSPConfigModule.getInstance();
		String cust3gNo = sp.getLastCust3gNo();
		sp.putString(cust3gNo, BUSINESSURL, url);
	}
	
}
