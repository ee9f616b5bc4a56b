/*
 * Lists the accounts available at a URL passed in the starting intent, and returns the one the
 * user taps as the activity result. onCreate binds the views before loadAccounts starts the
 * request, because the request callbacks hide the loading view and fill the list. The response is
 * parsed as an EntranceResponse; when its result is 1, each array element that Account.valueOf
 * turns into a non-null account is shown. Any other result, a parse error or a transport failure
 * ends with a toast and an empty list.
 */
package com.dornemex.empuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dornemex.business.BusinessHttpExcuter;
import com.dornemex.entity.Account;
import com.dornemex.entity.EntranceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public class K3AccountSelectActivity extends Activity {

	/**
	 * Callers pass this to startActivityForResult, and K3LoginActivity checks it together with
	 * RESULT_OK before reading KEY_ACCOUNTSELECTED.
	 */
	public static final int REQUESTCODE_ACCOUNTSELECT=1;

	/**
	 * The result extra holding the chosen Account, which the caller reads back with
	 * getParcelableExtra.
	 */
	public static final String KEY_ACCOUNTSELECTED="AccountSelected";
	/**
	 * Input extra holding the URL handed to getAccountList.
	 */
	public static final String KEY_URL="Url";

	/**
	 * Stays null until a successful response, is replaced whole on each success, and backs the
	 * adapter rows.
	 */
	private ArrayList<Account> accountList;

	private ListView lv_accountselect;
	private View LoadingView;
	private Context self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self=this;
		setContentView(R.layout.k3_account_select_activity);
		loadView();
		loadAccounts();

	}


	private void loadView(){
		LoadingView=findViewById(R.id.loading);
		lv_accountselect=((ListView)findViewById(R.id.accountSelectList));
		lv_accountselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The position indexes accountList directly, which matches the rows because the
				// adapter is built over that same list.
				setResult(RESULT_OK, new Intent().putExtra(KEY_ACCOUNTSELECTED, accountList.get(position)));
				finish();
				
			}
		});
	}

	private void loadAccounts(){

		String url=getIntent().getStringExtra(KEY_URL);
		// Shown before the request starts; each of the three callbacks hides it before doing
		// anything else.
		LoadingView.setVisibility(View.VISIBLE);
		new BusinessHttpExcuter().getAccountList(this,url, new KDHttpRequest.KDHttpRequestLinstener() {

			@Override
			public void onRequsetSuccess(KDHttpRequest request) {
				Log.d("onRequsetSuccess", request.getResponseString());
				LoadingView.setVisibility(View.GONE);
				// A response that cannot be parsed is logged and reported; the loading view is already
				// hidden.
				try {
					EntranceResponse er=EntranceResponse.valueOf(new JSONObject(request.getResponseString()));

					// Only a result of 1 counts as success. For example, an array of three entries
					// where one yields null gives two rows. An empty array leaves the adapter
					// unset, so the list stays blank.
					if(er.getResult()==1){
						accountList=new ArrayList<Account>();
						int len=er.getjArray().length();
						if(len>0){

							for(int i=0;i<len;i++){
								Account account=Account.valueOf(er.getjArray().optJSONObject(i));
								if(account!=null)
									accountList.add(account);
							}
							lv_accountselect.setAdapter(new ArrayAdapter<Account>(self, R.layout.k3_account_select_item,R.id.accountItemName,accountList));
						}


					}else{
						// When the server refuses, the message carried by the response is shown.
						Toast.makeText(self,er.getMessage(), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(self,"服务器返回数据异常!", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onRequsetFailed(KDHttpRequest request) {
				LoadingView.setVisibility(View.GONE);
				Toast.makeText(self,"服务器连接失败.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequsetError(KDHttpRequest request, Exception e) {
				LoadingView.setVisibility(View.GONE);
				Toast.makeText(self,"服务器连接异常.", Toast.LENGTH_SHORT).show();

			}
		});

	}







}
