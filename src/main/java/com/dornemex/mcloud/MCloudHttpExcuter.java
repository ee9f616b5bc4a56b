/*
 * Sends the customer authorization request to the MCloud service. customerAuth posts the customer
 * number and app ID as a UTF-8 form to the server base plus the action path. The request carries a
 * User-Agent built from app and device details, runs asynchronously and reports to the caller's
 * listener.
 */
package com.dornemex.mcloud;

import android.content.Context;
import android.util.Log;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.entity.EntranceMetaData;
import com.dornemex.helper.ConfigGetter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import zlib.util.net.KDHttpRequest;

/**
 * MCloud平台请求接口
 */
public class MCloudHttpExcuter {
	
	public static final String TAG = "MCloudHttpExcuter";
	
	/**
	 * This is not final, so it can be reassigned at runtime, and each request reads its current
	 * value.
	 */
	public static String MCLOUDSERVER = "http://cloud-service.example/3gol";
	
	//mcloud_customer_auth_flag
	public static final int MCLOUD_CUSTOMERAUTH_FLAG = -1000 ;
	
	public static final String MCLOUD_CUSTOMERAUTH_ACTION = "/preAuth.action";

	/**
	 * 客户授权接口
	 * @param c
	 * @param cust3gno
	 * @param l
	 */
	public void customerAuth(Context c,String cust3gno ,KDHttpRequest.KDHttpRequestLinstener l){
		try {
			KDHttpRequest mRequest = new KDHttpRequest(MCLOUDSERVER + MCLOUD_CUSTOMERAUTH_ACTION ,KDHttpRequest.HttpMethod.POST);
			mRequest.setHeader("User-Agent", userAgent(c));
			EntranceMetaData emd = EntranceMetaData.getInstance(c);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cust3gNo", cust3gno));
			params.add(new BasicNameValuePair("appId", emd.getAppID()+""));
			HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
			mRequest.setEntity(entity);
			mRequest.setFlag(MCloudHttpExcuter.MCLOUD_CUSTOMERAUTH_FLAG);
			mRequest.setLinstener(l);
			mRequest.startAsynchronous();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    /**
     * Produces clientID/versionName;Android<release>;brand;model, so for example an OS release of
     * 9 yields the segment Android9;.
     */
    private String userAgent(Context context){
    	ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		StringBuffer userAgent = new StringBuffer("");
		userAgent.append(shellContext.getAppClientID());
		userAgent.append("/" + ConfigGetter.getVersionName(context) + ";");
		userAgent.append("Android" + android.os.Build.VERSION.RELEASE + ";");
		userAgent.append(android.os.Build.BRAND + ";");
		userAgent.append(android.os.Build.MODEL);
		Log.d("AndroidUtils", "userAgent = " + userAgent.toString());
		return userAgent.toString();
	}
}
