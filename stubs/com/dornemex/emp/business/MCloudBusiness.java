package com.dornemex.emp.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dravevex.common.async.LoadingCallback;
import com.dornemex.emp.net.Response;
import com.dornemex.emp.net.message.empserver.LoginEMPServerRequest;
import com.dornemex.emp.net.message.empserver.LoginEMPServerResponse;
import com.dornemex.emp.net.message.empserver.ValidateRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;

/**
 * Stand-in for the maker's cloud sign-in client (mCloud authentication and EMP server login). No
 * server of that service exists here: remoteAuth runs the delegate's hooks in the order the callers
 * expect and accepts. The user is checked afterwards by the KIS server's Login.
 */
public class MCloudBusiness {

	public static void remoteAuth(Activity activity, AuthDelegate delegate) {
		remoteAuth(activity, delegate, null);
	}

	public static void remoteAuth(Activity activity, final AuthDelegate delegate,
			final LoadingCallback loading) {
		if (loading != null)
			loading.showLoading();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a hook answering false stops the chain, as a refused step would
				boolean ok = delegate.beforeValidate(new ValidateRequest())
						&& delegate.beforeLoginToEmpServer(new LoginEMPServerRequest());
				if (loading != null)
					loading.hideLoading();
				if (ok)
					delegate.afterLoginToEmpServer(new AuthResponse(), new LoginEMPServerResponse());
				delegate.onFinish(new Response(ok));
			}
		});
	}

	/**
	 * Hooks of one sign-in; each default lets the chain go on.
	 */
	public static class AuthDelegate {

		public boolean isSilentMode() {
			return false;
		}

		public boolean beforeValidate(ValidateRequest req) {
			return true;
		}

		public boolean beforeLoginToEmpServer(LoginEMPServerRequest req) {
			return true;
		}

		public boolean afterLoginToEmpServer(AuthResponse authResp, LoginEMPServerResponse resp) {
			return true;
		}

		public boolean onFinish(Response resp) {
			return false;
		}
	}
}
