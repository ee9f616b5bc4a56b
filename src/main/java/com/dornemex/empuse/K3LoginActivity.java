/*
 * Extends the shell login screen with an account and business-URL step before authentication.
 * Picking a customer clears the current account and asks MCloudHttpExcuter.customerAuth for that
 * customer's business URL. Once a URL is known, tapping the account row opens
 * K3AccountSelectActivity and shows the returned account. A login event runs
 * MCloudBusiness.remoteAuth, which adds device and customer extras to the EMP login request. After
 * the server login, the account and URL are saved as the last used ones, the subclass's
 * BusinessAfterLogin runs, and the screen finishes on success.
 */
package com.dornemex.empuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.common.async.LoadingCallback;
import com.dornemex.business.BusinessAfterLogin;
import com.dornemex.business.K3ExtraDelegate;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.empserver.LoginEMPServerRequest;
import com.dornemex.emp.net.message.empserver.LoginEMPServerResponse;
import com.dornemex.emp.net.message.empserver.ValidateRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.CustomerSearchResponse;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.ui.ShellLoginActivity;
import com.dornemex.entity.Account;
import com.dornemex.entity.Enterprise;
import com.dornemex.entity.EntranceContextMoudle;
import com.dornemex.entity.EntranceMetaData;
import com.dornemex.entity.MCloudResponse;
import com.dornemex.mcloud.MCloudHttpExcuter;

import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public abstract class K3LoginActivity extends ShellLoginActivity implements
		View.OnClickListener {

	/**
	 * Shows the chosen account's name, and is cleared when a new customer is picked.
	 */
	private TextView tv_gotoShowAccount;

	private Context self;

	private EntranceContextMoudle entranceContext;

	private EntranceMetaData entranceMeta;

	public static final String TAG = "K3LoginActivity";
	/**
	 * Starts as the last saved account. It is replaced by a selection or reset to null on a
	 * customer change, and saved again only after a non-demo login with it set.
	 */
	private Account curAccount;
	/**
	 * Business URL of the current customer. While it is blank the account list cannot be opened,
	 * so it must be filled by customerAuth or restored from the last session.
	 */
	private String businessUrl;
	private BusinessAfterLogin businessAfterLogin;

	private EditText et_pw;

	/**
	 * Wraps the loading view. It is also passed to remoteAuth, so the shell flow shows and hides
	 * the same view.
	 */
	private K3LoadingCallBack loadingCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before anything else because the post-login step in startAuth calls doAfterLogin
		// on it unchecked, so subclasses must return a non-null object.
		businessAfterLogin = returnBusinessAfterLogin();
		self = this;
		entranceContext = EntranceContextMoudle.getInstance(this);
		entranceMeta = EntranceMetaData.getInstance(this);
		// Restores the previous session's account and URL, so the account list can open without
		// choosing a customer again.
		curAccount = entranceContext.getLastAcct();
		businessUrl = entranceContext.getLastUrl();

		findViewById(R.id.gotoShowAccount).setOnClickListener(this);
		findViewById(R.id.gotoSearchBG);

		tv_gotoShowAccount = ((TextView) findViewById(R.id.gotoShowAccountTV));
		et_pw = (EditText)findViewById(R.id.inputPassword);

		View loadingView = findViewById(R.id.loading);
		loadingCallBack = new K3LoadingCallBack(loadingView);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.gotoShowAccount) {
			// isEmpty treats null and whitespace-only text as empty; for example, a URL of " " is
			// blocked with a toast.
			if (isEmpty(businessUrl)) {
				Toast.makeText(this, "请先选择企业,并确认企业URL配置正确.",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(
						new Intent(this, K3AccountSelectActivity.class)
								.putExtra(K3AccountSelectActivity.KEY_URL,
										businessUrl),
						K3AccountSelectActivity.REQUESTCODE_ACCOUNTSELECT);
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Checking the request code keeps results of other requests started from this activity or
		// its superclass from being read as an account.
		if (resultCode == RESULT_OK
				&& requestCode == K3AccountSelectActivity.REQUESTCODE_ACCOUNTSELECT) {
			if (data != null) {
				curAccount = data
						.getParcelableExtra(K3AccountSelectActivity.KEY_ACCOUNTSELECTED);
				tv_gotoShowAccount.setText(curAccount.getAccountName());
			}

		}

	}

	@Override
	protected void onLoginEvent(String custName, String cust3gNo,
			String userName, String password) {
		Log.d(TAG, "onLoginEvent");
		// In demo mode the account row gets a fixed label, and afterLoginToEmpServer later skips
		// saving the account and URL.
		if (isDemoMode()) {
			tv_gotoShowAccount.setText("演示帐套");
		}
		startAuth();

	}

	@Override
	public void onCustomerSelected(CustomerSearchResponse.Customer customer) {

		super.onCustomerSelected(customer);
		Log.d(TAG, "onCustomerSelected:customer=" + customer.getCust3gNo()
				+ "," + customer.getCustomerName());

		// The account and URL belong to the previous customer, so both are cleared before the new
		// URL is fetched; until it arrives, the account list cannot be opened.
		curAccount = null;
		businessUrl = "";
		tv_gotoShowAccount.setText("");
		this.loadingshow("正在加载...");
		new MCloudHttpExcuter().customerAuth(this, customer.getCust3gNo(),
				new KDHttpRequest.KDHttpRequestLinstener() {

					@Override
					public void onRequsetSuccess(KDHttpRequest request) {
						Log.d("onRequsetSuccess", request.getResponseString());

						try {
							MCloudResponse reponse = MCloudResponse
									.valueOf(new JSONObject(request
											.getResponseString()));

							// The URL is taken only from a successful response that carries a JSON
							// object. Otherwise the response's error is shown, or a fixed text
							// when the response is null, and businessUrl stays empty.
							if (reponse != null && reponse.isSuccess()
									&& reponse.getjObject() != null) {
								Enterprise.UrlInfo urlInfo = Enterprise.UrlInfo
										.valueOf(reponse.getjObject());

								businessUrl = urlInfo.getUrl();
								Log.d(TAG, "loadUrlSuccess:" + businessUrl);
							}else
								Toast.makeText(self, reponse != null?reponse.getError()
										: "3g服务器返回错误.", Toast.LENGTH_SHORT).show();
							// Loading is hidden on every path, including a parse failure caught
							// below.
							loadingDismiss();

						} catch (Exception e) {
							loadingDismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onRequsetFailed(KDHttpRequest request) {
						Log.d("flagsaler", "k3login_empuse onRequsetFailed服务器连接失败");
						Toast.makeText(self, "服务器连接失败.", Toast.LENGTH_SHORT)
								.show();
						loadingDismiss();
					}

					@Override
					public void onRequsetError(KDHttpRequest request,
							Exception e) {
						Log.d("flagsaler", "k3login_empuse onRequsetError服务器连接异常"+e.getMessage());
						Toast.makeText(self, "服务器连接异常.", Toast.LENGTH_SHORT)
								.show();
						loadingDismiss();
					}
				});

	}

	/**
	 * Sets the text and then shows the view; loadingDismiss hides the view but leaves the text as
	 * it was.
	 */
	public void loadingshow(String msg) {
		loadingCallBack.setMessage(msg);
		loadingCallBack.showLoading();
	}

	public void loadingDismiss() {
		loadingCallBack.hideLoading();
	}

	public abstract boolean isNeedLoadAccount();

	public abstract BusinessAfterLogin returnBusinessAfterLogin();

	private boolean isEmpty(String str) {
		return str == null || str.trim().equals("");
	}

	private boolean isDemoMode() {
		ShellAppearanceControlModule shellAppearance = ShellAppearanceControlModule
				.getInstance();

		return shellAppearance.isDemoMode(entranceContext.getCur3gNo(),
				entranceContext.getCurUserName(),
				entranceContext.getCurPassword());
	}

	/**
	 * Hides the soft keyboard from the password field, shows loading, and runs the shared remote
	 * auth with this delegate and loadingCallBack.
	 */
	public void startAuth() {

		if(et_pw!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_pw.getWindowToken(), 0);
		}
		loadingCallBack.showLoading();
		MCloudBusiness.remoteAuth(this, new MCloudBusiness.AuthDelegate() {

			@Override
			public boolean beforeLoginToEmpServer(LoginEMPServerRequest req) {
				Log.d(TAG, "beforeLoginToEmpServer");

				ShellContextParamsModule shellContext = ShellContextParamsModule
						.getInstance();

				// Adds the device id, the current customer number and an islogincloud value of "0"
				// before the default handling in the superclass.
				req.putExtra("deviceid", shellContext.getDeviceID());
				req.putExtra("mid", shellContext.getCurCust3gNo());
				req.putExtra("islogincloud", "0");
				return super.beforeLoginToEmpServer(req);
			}

			@Override
			public boolean beforeValidate(ValidateRequest req) {
				Log.d(TAG, "beforeValidate");

				return super.beforeValidate(req);
			}

			@Override
			public boolean afterLoginToEmpServer(AuthResponse authResp,
					LoginEMPServerResponse resp) {
				Log.d(TAG, "afterLoginToEmpServer");

				// Saving is skipped in demo mode and when no account was chosen, so in those cases
				// the account and URL stored by an earlier login remain.
				if (!isDemoMode() && curAccount != null) {
					entranceContext.saveLastAcct(curAccount);
					entranceContext.saveLastUrl(businessUrl);
				}
				// Keeps loading visible while the post-login work runs. onFinish hides it, and
				// closes the screen only on success, so after a failure the user stays on the
				// login screen.
				loadingCallBack.showLoading();
				businessAfterLogin.doAfterLogin(new K3ExtraDelegate() {

					@Override
					public void onFinish(boolean isSuccess) {
						if (loadingCallBack != null) {
							loadingCallBack.hideLoading();
						}
						if (isSuccess)
							finish();
					}
				});

				return false;
			}
		}, loadingCallBack);

	}

	private void copyCookie() {}

	/**
	 * Loading indicator over a single view. Show and hide switch it between VISIBLE and GONE, and
	 * setMessage writes to an optional loadingText child, doing nothing when that child is absent.
	 */
	static final class K3LoadingCallBack implements LoadingCallback {

		private View loadingView;

		private K3LoadingCallBack(View loadingView) {
			this.loadingView = loadingView;
		}

		@Override
		public void showLoading() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideLoading() {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void setMessage(String msg) {
			TextView loadingText = (TextView) loadingView
					.findViewById(R.id.loadingText);
			if (loadingText != null)
				loadingText.setText(msg);
		}

	}
}
