/*
 * Splash screen that tries a silent remote login and falls back to the login screen. remoteAuth
 * runs MCloudBusiness.remoteAuth in silent mode and adds the last account id, app ids, device and
 * version fields to both the validate and the EMP login requests. After the EMP login, it copies
 * that server's cookies into the KDHttpRequest client and runs the subclass's BusinessAfterLogin,
 * finishing on success and opening the login screen on failure. A failed response in onFinish also
 * leads to the login screen.
 */
package com.dornemex.empuse;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ch.boye.httpclientandroidlib.cookie.Cookie;

import com.dornemex.business.BusinessAfterLogin;
import com.dornemex.business.K3ExtraDelegate;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.commons.ShellUtils;
import com.dornemex.emp.net.HttpRemoter;
import com.dornemex.emp.net.Response;
import com.dornemex.emp.net.message.empserver.LoginEMPServerRequest;
import com.dornemex.emp.net.message.empserver.LoginEMPServerResponse;
import com.dornemex.emp.net.message.empserver.ValidateRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.ui.ShellSplashActivity;
import com.dornemex.entity.EntranceContextMoudle;
import com.dornemex.entity.EntranceMetaData;
import com.dornemex.helper.ConfigGetter;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import zlib.util.net.KDHttpRequest;

public abstract class K3SplashActivity extends ShellSplashActivity {

	public static final String TAG = "K3SplashActivity";

	/**
	 * Supplied by the subclass in onCreate. When null, afterLoginToEmpServer only copies cookies,
	 * so neither finish nor gotoLogin runs there.
	 */
	private BusinessAfterLogin businessAfterLogin;

	private Context self;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		businessAfterLogin = returnBusinessAfterLogin();
		self = this;

	}

	public abstract BusinessAfterLogin returnBusinessAfterLogin();

	/**
	 * Forwards the splash intent's extras to the login activity when there are any, then finishes
	 * so the splash leaves the back stack.
	 */
	public void gotoLogin() {
		Bundle extra = this.getIntent().getExtras();
		if (extra != null)
			ShellUtils.gotoLoginActivity(self, extra);
		else
			ShellUtils.gotoLoginActivity(self);
		finish();

	}

	@Override
	public void remoteAuth() {

		MCloudBusiness.remoteAuth(this, new MCloudBusiness.AuthDelegate() {

			@Override
			public boolean isSilentMode() {
				return true;
			}

			@Override
			public boolean onFinish(Response resp) {
				// Only a response that is not ok opens the login screen here; on success the
				// splash is closed from afterLoginToEmpServer instead.
				if (!resp.isOk()) {
					gotoLogin();
				}
				return true;
			}

			@Override
			public boolean beforeLoginToEmpServer(LoginEMPServerRequest req) {
				Log.d(TAG, "beforeLoginToEmpServer");

				// The last account id is turned into text by string concatenation, and
				// K3DeviceToken is sent empty.
				req.putExtra("K3AcctID", EntranceContextMoudle.getInstance(self).
						getLastAcctID()+"");
				req.putExtra("K3DeviceType", "Android"
				);
				req.putExtra("K3AppID", EntranceMetaData.getInstance(self).getK3AppID()
				);
				req.putExtra("K3UID", ConfigGetter.uuId(self));
				req.putExtra("K3AppVersion", ConfigGetter.getVersionName(self));
				req.putExtra("K3-User-Agent", ConfigGetter.userAgent());
				req.putExtra("K3DeviceToken", "");
				
				return super.beforeLoginToEmpServer(req);
			}

			@Override
			public boolean beforeValidate(ValidateRequest req) {
				Log.d(TAG, "beforeValidate");

				// Validation carries the same K3 fields as the login request, plus the current
				// customer number and the cloud app id.
				req.putExtra("K3AcctID", EntranceContextMoudle.getInstance(self).
						getLastAcctID()+"");
				req.putExtra("Cust3gNo", ShellContextParamsModule.getInstance().getCurCust3gNo());
				req.putExtra("mCloud_AppID", EntranceMetaData.getInstance(self).getAppID()
				+"");
				req.putExtra("K3DeviceType", "Android"
				);
				req.putExtra("K3AppID", EntranceMetaData.getInstance(self).getK3AppID()
				);
				req.putExtra("K3UID", ConfigGetter.uuId(self));
				req.putExtra("K3AppVersion", ConfigGetter.getVersionName(self));
				req.putExtra("K3-User-Agent", ConfigGetter.userAgent());
				req.putExtra("K3DeviceToken", "");
				
				return super.beforeValidate(req);
			}

			@Override
			public boolean afterLoginToEmpServer(AuthResponse authResp,
					LoginEMPServerResponse resp) {
				Log.d(TAG, "afterLoginToEmpServer");

				// Cookies are copied first, so any KDHttpRequest call made by the post-login work
				// already carries them.
				copyCookie();
				if (businessAfterLogin != null)
					businessAfterLogin.doAfterLogin(new K3ExtraDelegate() {

						@Override
						public void onFinish(boolean isSuccess) {

							if (!isSuccess)
								gotoLogin();
							else
								finish();

						}
					});

				return false;
			}
		});
	}
	
	
	
	// copies the EMP server login cookies into the shared KDHttpRequest client
	private void copyCookie(){
		
		List<Cookie> empLoginCookie= HttpRemoter.getEMPServerRemoter().getCookie();
		
		// The cast requires the shared client to be a DefaultHttpClient and throws
		// ClassCastException otherwise.
		DefaultHttpClient httpclient = (DefaultHttpClient)KDHttpRequest.getHttpClient();
		CookieStore store = httpclient.getCookieStore() ;
		for(Cookie cookie:empLoginCookie){

			// Only the name, value and domain are copied, so path, expiry and the secure flag take
			// BasicClientCookie's defaults.
			BasicClientCookie mcookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
			mcookie.setDomain(cookie.getDomain());
			store.addCookie(mcookie);
		}

		
	}

}
