/*
 * Starts two asynchronous POST requests against a caller-supplied base URL, each built as an
 * EntranceHttpRequest on the base URL plus an action path. Login sends a JSON body; the account
 * list sends none. Both attach the caller's listener before starting, and the result is left to
 * that listener.
 */
package com.dornemex.business;

import android.content.Context;
import android.util.Log;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public class BusinessHttpExcuter {
	public static final String TAG = "BusinessHttpExcuter";
	public static final String LOGIN_ACTION = "/K3Login";
	public static final String ACCOUNT_LIST_ACTION = "/AccountList";

	/**
	 * 登录
	 * 
	 * @param context
	 * @param url
	 * @param userName
	 * @param pwd
	 * @param listener
	 * @param accountId
	 */
	public void login(Context context, String url, int accountId,
			String userName, String pwd, KDHttpRequest.KDHttpRequestLinstener listener) {
		Log.d(TAG, url + LOGIN_ACTION);
		EntranceHttpRequest eRequest = new EntranceHttpRequest(
				context, url+ LOGIN_ACTION, KDHttpRequest.HttpMethod.POST);
		eRequest.setLinstener(listener);
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserName", userName);
			jo.put("Password", pwd);
			// The body always carries an empty DeviceToken next to the credentials and account id.
			jo.put("DeviceToken", "");
			jo.put("AcctID", accountId);
			Log.d("TAG", "login = " + userName);
			// The JSON text is encoded as UTF-8 for the request entity.
			StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
			eRequest.setEntity(entity);
			eRequest.startAsynchronous();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取账套
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public void getAccountList(Context context, String url,
			KDHttpRequest.KDHttpRequestLinstener listener) {
		EntranceHttpRequest eRequest = new EntranceHttpRequest(
				context, url + ACCOUNT_LIST_ACTION, KDHttpRequest.HttpMethod.POST);
		eRequest.setLinstener(listener);
		eRequest.startAsynchronous();
	}
}
