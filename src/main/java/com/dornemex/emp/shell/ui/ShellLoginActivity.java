/*
 * Base for the login screen: it prefills the enterprise number and user name from
 * ShellContextParamsModule. Confirming the enterprise goes to onCustomerSelected, and the login
 * button goes to onLoginEvent. The login is stored through setCurLogin before the subclass handles
 * it, so the next start sees it whatever the outcome.
 */
package com.dornemex.emp.shell.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.emp.net.message.mcloud.CustomerSearchResponse;
import com.dornemex.emp.shell.R;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 登录界面：输入企业号（确认后交给 onCustomerSelected）、用户名和密码，点登录交给 onLoginEvent
 */
public abstract class ShellLoginActivity extends Activity {

	private EditText et_cust3gNo;

	private EditText et_name;

	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_login_activity);
		et_cust3gNo = (EditText) findViewById(R.id.gotoSearchCustomerTV);
		et_name = (EditText) findViewById(R.id.inputName);
		et_password = (EditText) findViewById(R.id.inputPassword);

		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		et_cust3gNo.setText(shellContext.getCurCust3gNo());
		// The password field is left empty; the saved password is not shown.
		et_name.setText(shellContext.getCurUserName());

		findViewById(R.id.gotoSearchBG).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCustomer();
			}
		});
		// Any editor action on the enterprise field confirms it the same way as tapping the search
		// area; returning true consumes the action.
		et_cust3gNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				selectCustomer();
				return true;
			}
		});
		findViewById(R.id.loginSubmitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The enterprise number and user name are trimmed; the password is taken as typed.
				String cust3gNo = et_cust3gNo.getText().toString().trim();
				String userName = et_name.getText().toString().trim();
				String password = et_password.getText().toString();
				ShellContextParamsModule.getInstance().setCurLogin(cust3gNo, userName, password);
				// The typed enterprise number is passed both as the name and as the number.
				onLoginEvent(cust3gNo, cust3gNo, userName, password);
			}
		});
	}

	private void selectCustomer() {
		String cust3gNo = et_cust3gNo.getText().toString().trim();
		// The number typed stands for both the enterprise's number and its name.
		onCustomerSelected(new CustomerSearchResponse.Customer(cust3gNo, cust3gNo));
	}

	/**
	 * 选定企业后调用，子类据此取企业的业务地址
	 */
	public void onCustomerSelected(CustomerSearchResponse.Customer customer) {
		et_cust3gNo.setText(customer.getCust3gNo());
	}

	protected abstract void onLoginEvent(String custName, String cust3gNo,
			String userName, String password);
}
