/*
 * Chains three server requests, each started from the success callback of the one before: a login
 * check, a rights query and a currency list query, told apart by the reply flag. Each step builds
 * its own HttpUtil with this object as listener and writes shared static state (the login session,
 * the rights map, the currency list) for later steps and other code to read. A failed result, a
 * parse error or a connection problem at any step ends the chain with onFinish(false) on the
 * delegate saved in doAfterLogin.
 */
package com.dornemex.kisflag.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dornemex.business.BusinessAfterLogin;
import com.dornemex.business.K3ExtraDelegate;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.data.entity.Currency;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

/**
 * After login, checks the login on the server and stores the session. It then loads the rights
 * and the currency list, runs afterBusinessDoing and reports the outcome to the delegate.
 */
public abstract class SCMBusinessAfterLogin implements BusinessAfterLogin,
		KDHttpRequest.KDHttpRequestLinstener {
	private Context context;
	/**
	 * Saved by doAfterLogin and used by every callback, so doAfterLogin must run before any reply
	 * arrives.
	 */
	private K3ExtraDelegate delegate;

	public SCMBusinessAfterLogin(Context context) {
		this.context = context;
	}

	@Override
	public void doAfterLogin(K3ExtraDelegate delegate) {
		this.delegate = delegate;
		HttpUtil hu=new HttpUtil(context);
		hu.setLinstener(this);
		Log.d("flagsaler", "开始调用登录CheckLogin ");
		// The reply comes back to onRequsetSuccess under LOGIN_FLAG, which starts the chain.
		hu.CheckLogin("","", HttpUtil.LOGIN_FLAG);
		
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		QueryResponse qr;
		switch (request.getFlag()) {
		case HttpUtil.LOGIN_FLAG:
			String strMsg = request.getResponseString();
			// The login reply is passed through DealJsonStr before parsing, unlike the currency
			// reply below.
			strMsg = HttpUtil.DealJsonStr(strMsg);
			try {
				JSONObject jobject = new JSONObject(strMsg);
				if (jobject.getBoolean("success") == true) {
					// The session is stored before the rights are asked with it.
					KdAppCls.LoginSession = jobject.getString("data");
					HttpUtil hu = new HttpUtil(context);
					hu.setLinstener(this);
					hu.getRights();
				} else {
					Toast.makeText(context, jobject.getString("error"),
							Toast.LENGTH_SHORT).show();
					// A false success flag shows the server's error text and ends the chain.
					delegate.onFinish(false);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Log.d("flagsaler", "CSMBusinessAft onRequsetSuccess "
						+ e1.getMessage());
				delegate.onFinish(false);
			}
			break;
		case HttpUtil.RIGHTS_FLAG:
			qr = JsonParser.parserRightsResponse(request.getResponseString());
			// A null parse result ends the chain with a message.
			if (qr == null) {
				delegate.onFinish(false);
				Toast.makeText(context, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			} else {
				if (qr.result == 1) {
					JSONObject rightObj = qr.getjObject();
					HashMap<String, Integer> rightsMap = new HashMap<String, Integer>();
					// Every key of the rights object becomes a map entry; optInt stores 0 for any
					// value it cannot read as a number.
					Iterator<String> iterator = rightObj.keys();
					String key;
					while (iterator.hasNext()) {
						key = iterator.next();
						rightsMap.put(key, rightObj.optInt(key));
					}
					// The whole map is replaced rather than merged, so rights from an earlier
					// login do not carry over.
					SCMHelper.rightsMap = rightsMap;
					HttpUtil hu = new HttpUtil(context);
					hu.setLinstener(this);
					hu.getCurrencyList();
				} else {
					delegate.onFinish(false);
					Toast.makeText(context, qr.message, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case HttpUtil.CURRENCY_LIST_FLAG:

			try {
				qr = QueryResponse.valueOf(new JSONObject(request.getResponseString()));
				if (qr == null) {
					delegate.onFinish(false);
					Toast.makeText(context, "服务器返回数据异常!", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (qr.getResult() == 1) {
						// Cleared before refilling so a repeated login doesn't duplicate
						// currencies; an empty array leaves the list empty but still counts as
						// success.
						SCMHelper.currency_list.clear();
						int len = qr.getjArray().length();
						if (len > 0) {
							for (int i = 0; i < len; i++) {
								Currency currency = Currency.valueOf(qr
										.getjArray().getJSONObject(i));
								SCMHelper.currency_list.add(currency);
							}
						}
						// afterBusinessDoing and onFinish(true) run once the currency list is filled.
						afterBusinessDoing();
						delegate.onFinish(true);
					} else {
						delegate.onFinish(false);
						Toast.makeText(context, qr.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("flagsaler", "CSMBusinessAft onRequsetSuccess "
						+ e.getMessage());
				delegate.onFinish(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		// This handler does not check the request flag, so a connection failure at any of the
		// three steps ends the chain.
		delegate.onFinish(false);
		Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT)
				.show();
		Log.d("flagsaler", "CSMBusinessAft onRequsetFailed "
				);

	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		delegate.onFinish(false);
		Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT)
				.show();
		Log.d("flagsaler", "CSMBusinessAft onRequsetError " + e.getMessage()+e.getLocalizedMessage());
		e.printStackTrace();
	}

	/**
	 * Runs once the currency list is filled, just before the delegate is told the outcome.
	 */
	public abstract void afterBusinessDoing();
}
