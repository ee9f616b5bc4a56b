/*
 * Form for adding a customer with code, name, contact, phone and address; each value is trimmed
 * and has single quotes removed. Code and name are required. OK shows the loading view and calls
 * HttpUtil.AddNewCustom, and each of the three request callbacks hides that view again. A parsed
 * response with result 1 toasts the server message and returns result code 321 with "cust_no" and
 * "cust_name". Any other result, or a response that cannot be parsed, shows a dialog; network
 * failures show a toast.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.util.HttpUtil;

import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

/**
 * 新增客户窗口
 * 
 *
 */
public class NewCustom extends Activity implements KDHttpRequest.KDHttpRequestLinstener, View.OnClickListener{

	private EditText cust_no;
	private EditText cust_name;
	private EditText cust_contact;
	private EditText cust_phone;
	private EditText cust_address;
	private HttpUtil hu;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.new_custom);
		
		loadingView = findViewById(R.id.loading);
		
		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("新增客户");
	
		cust_no = (EditText) findViewById(R.id.cust_no);
		cust_name = (EditText) findViewById(R.id.cust_name);
		cust_contact = (EditText) findViewById(R.id.cust_contact);
		cust_phone = (EditText) findViewById(R.id.cust_phone);
		cust_address = (EditText)findViewById(R.id.cust_address);
		Button btnok = (Button) findViewById(R.id.btn_ok);
		btnok.setOnClickListener(this);
		hu = new HttpUtil(this);
		// Registering this activity as the listener is what delivers the outcome to the three
		// onRequset callbacks below.
		hu.setLinstener(this);
	}

	// 添加客户
	private void addCustom() {
		// Example: an input of " A'01 " becomes "A01".
		String str_cust_no = cust_no.getText().toString().trim().replace("'", "");
		String str_cust_name = cust_name.getText().toString().trim().replace("'", "");
		String str_cust_contact = cust_contact.getText().toString().trim().replace("'", "");
		String str_cust_phone = cust_phone.getText().toString().trim().replace("'", "");
		String str_cust_address = cust_address.getText().toString().trim().replace("'", "");
		// A field containing only spaces or quotes also counts as empty, because the check runs
		// after trimming and quote removal.
		if (str_cust_no.equalsIgnoreCase("")) {
			Toast.makeText(this, "客户编码不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (str_cust_name.equalsIgnoreCase("")) {
			Toast.makeText(this, "客户名称不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			loadingView.setVisibility(View.VISIBLE);
			hu.AddNewCustom(str_cust_no, str_cust_name, str_cust_contact, "",
					str_cust_phone, str_cust_address);
		}
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		String strMsg = null;
		try {
			// The raw response goes through DealJsonStr before JSON parsing; any exception from
			// either step lands in the catch block and shows the generic failure dialog.
			strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			// A null result means QueryResponse could not build a response from the JSON.
			if (qr == null) {
				Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			} else {
				// Only result 1 counts as success; any other value shows the server's message in a
				// dialog and keeps the form open for correction.
				if (qr.getResult() == 1) {
					Toast.makeText(this, qr.message, Toast.LENGTH_LONG).show();
					returnNewCustomer();
				} else
					showMsg(qr.message);
			}
		} catch (Exception e) {
			showMsg("新增客户失败");
		}
	}

	private void returnNewCustomer() {

		// Returns code 321 with the trimmed code and name as they were sent.
		Intent intent=new Intent();
		intent.putExtra("cust_no", cust_no.getText().toString().trim().replace("'", ""));
		intent.putExtra("cust_name", cust_name.getText().toString().trim().replace("'", ""));
		setResult(321, intent); 
		finish();
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		// Failure and error use different string resources, so the user can tell a bad response
		// from a connection exception.
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			addCustom();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	// 显示提示信息
	private void showMsg(String strMsg) {
		// The single confirm button has no listener, so it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确定", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(strMsg);
		builder.show();
	}
}
