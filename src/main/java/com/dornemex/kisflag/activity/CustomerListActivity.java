/*
 * Shows a paged, searchable customer list. Depending on the mode extra, tapping a customer either
 * returns it as the result or opens a detail screen for it. startSearch and moreSearch ask
 * HttpUtil for a 1-based row range of PAGESIZE, and onRequsetSuccess parses the reply, fills
 * customerList and refreshes MyAdapter. Each row that is drawn calls loadMoney, which fetches that
 * customer's receivable in the background once per search and redraws the list when it arrives.
 * Voice input swaps in a list of recognised phrases, and the chosen phrase becomes the search
 * keyword.
 */
package com.dornemex.kisflag.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;

public class CustomerListActivity extends CommonActivity implements
		View.OnClickListener, KDHttpRequest.KDHttpRequestLinstener {

	/**
	 * Dialog id passed to showDialog when the server answers with Result 10; onCreateDialog builds
	 * the dialog against context.
	 */
	public final static int TIMEOUT_DIALOG = 1;

	private ArrayList<Customer> customerList;

	private EditText editSearch;
	public static final int PAGESIZE = 10;
	private HttpUtil hu;
	private XListView listview;
	private MyAdapter adapter;
	private View loadingView;
	/**
	 * False until the first page of a search arrives. While it is false, moreSearch asks from row
	 * 1 and onRequsetSuccess clears customerList before adding rows.
	 */
	private boolean isFirstLoadSuccess;

	private String text_keyword;
	private ListView speakListView;

	private List<String> speakItems;
	private Context context;
	
	/**
	 * Marks a customer whose receivable has already been requested; only custid is ever read, and
	 * money stays 0.
	 */
	private class CustMoney {
		public int custid;
		public double money ;
	}

	/**
	 * Cleared on each new search, so loadMoney fetches amounts again for the rows of the new
	 * result.
	 */
	private ArrayList<CustMoney> customerMoneyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.customer);

		// Inside an ActivityGroup the parent activity is used as the context for the timeout
		// dialog instead of this embedded child.
		if(getParent() instanceof ActivityGroup) {
			context = this.getParent();
		} else {
			context = this;
		}
		
		loadView();

		customerList = new ArrayList<Customer>();
		customerMoneyList = new ArrayList<CustMoney>();
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		// Initial load with an empty keyword; the loading view made visible in loadView stays
		// until one of the request callbacks hides it.
		startSearch("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (customerList != null) {
			customerList.clear();
			customerList = null;
		}
		hu.release();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIMEOUT_DIALOG:
			dialog = AlertFactory.makeTimeoutDilaog(context);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// In MODE_F7 back simply closes the screen; any other mode falls through to the default
		// handling.
		if (Const.MODE_F7 == getIntent().getIntExtra(Const.KEY_MODE, 1)) {
			finish();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clear:
			editSearch.setText("");
			break;
		case R.id.buttonSearch:
			reSearchData();
			break;
		case R.id.bt_right:
			Intent intent = new Intent(this,NewCustom.class);
			startActivityForResult(intent, 123);
			break;
		}
	}

	private void reSearchData(){
		// Empties the list and the fetched-amount marks before searching, so the new result starts
		// from row 1 and every row's amount is fetched again.
		reSetListView();
		loadingView.setVisibility(View.VISIBLE);
		text_keyword = editSearch.getText().toString().trim();
		customerMoneyList.clear();
		startSearch(text_keyword);
	}

	private void loadView() {
		((TextView) findViewById(R.id.title)).setText(R.string.customer);

		if (Const.MODE_F7 == getIntent().getIntExtra(Const.KEY_MODE, 1)) {
			Button btn_back = (Button) findViewById(R.id.back);
			btn_back.setVisibility(View.VISIBLE);
			btn_back.setOnClickListener(this);
		}
		
		Button btn_add = (Button) findViewById(R.id.bt_right);
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setOnClickListener(this);
		btn_add.setBackgroundResource(R.drawable.btn_newcust);

		Button bt_search = (Button) findViewById(R.id.buttonSearch);
		bt_search.setOnClickListener(this);

		Button bt_clear = (Button) findViewById(R.id.clear);
		bt_clear.setOnClickListener(this);

		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);

		editSearch = (EditText) findViewById(R.id.params);
		editSearch.setHint(R.string.search_hint_customer);

		listview = (XListView) findViewById(R.id.listViewCustomer);
		// Pull-to-load stays off until a page arrives while fewer rows than the server's total
		// count are held.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setDivider(null);
		
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);

		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Setting the flag makes moreSearch continue after the rows already in
				// customerList instead of restarting at row 1.
				isFirstLoadSuccess = true;
				moreSearch(text_keyword);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				// getItemId returns the position, so id indexes customerList directly; negative
				// ids are skipped.
				final int index = (int) id;
				if (index > -1) {
					// MODE_F7 hands the chosen Customer back as the activity result; other modes
					// open CustomerTabActivity with request code 1001.
					if (getIntent().getIntExtra(Const.KEY_MODE, 1) == Const.MODE_F7) {
						setResult(RESULT_OK, new Intent().putExtra("Customer",
								customerList.get(index)));
						finish();
					} else {
						Intent intent =new Intent(CustomerListActivity.this,CustomerTabActivity.class)
						.putExtra("Customer", customerList.get(index));
						startActivityForResult(intent, 1001);
					}
				}
			}
		});
		speakListView =(ListView)this.findViewById(R.id.speakListView);
		speakListView.setCacheColorHint(Color.TRANSPARENT);
		speakListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				speakListView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// Picking a recognised phrase hides the phrase list, restores the customer list
				// and searches for that phrase.
				editSearch.setText(speakItems.get(position));
				reSearchData();
			}
			
		});
		
		
		RelativeLayout layoutYuyin =(RelativeLayout)findViewById(R.id.layoutYuyin);
		layoutYuyin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The recognised phrases come back to onActivityResult under request code 1.
				KdAppCls.speakInput(CustomerListActivity.this,1);
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the detail screen, a KdAppCls.ViewResultCode of 1 switches the tab host to the
		// cart tab; resetting it to 0 makes it act only once.
		if(requestCode == 1001 ) {
			if (KdAppCls.ViewResultCode == 1){
				KdAppCls.ViewResultCode = 0;
				KdAppCls.tabHost.setCurrentTabByTag("cart");			
			}
		}
		else if (requestCode == 123 && data != null) {
			// The name returned by NewCustom is put in the search box and searched for at once.
			String cust_name = data.getStringExtra("cust_name");
			editSearch.setText(cust_name);
			reSearchData();
		}
		else if(requestCode == 1 && resultCode == RESULT_OK) {
			DealSpeakInput(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void DealSpeakInput(Intent data){
		this.speakListView.setVisibility(View.VISIBLE);
		this.listview.setVisibility(View.GONE);
		// EXTRA_RESULTS holds the recogniser's candidate phrases, which replace the customer list
		// on screen until one is picked.
		speakItems = data.getStringArrayListExtra(
														RecognizerIntent.EXTRA_RESULTS);
		speakListView.setAdapter(new ArrayAdapter(
				CustomerListActivity.this, 
				R.layout.list_item1,speakItems));
	}
	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void reSetListView() {
		customerList.clear();
		listview.completeLoadMore();
		adapter.notifyDataSetChanged();
	}

	private void startSearch(String keyword) {
		hideInput(editSearch);
		isFirstLoadSuccess = false;
		moreSearch(keyword);
	}

	private void moreSearch(String keyword) {
		// Example: with 10 rows loaded and the flag true, from is 10 and to is 20, so rows 11 to
		// 20 are requested; on a fresh search, rows 1 to 10 are requested.
		int from = 0;
		if (isFirstLoadSuccess) {
			from = customerList.size();
		}
		int to = from + PAGESIZE;
		hu.queryCustomers(keyword, from + 1, to);
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		// Both failure callbacks hide the loading view and end the load-more state before telling
		// the user.
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		 Log.d("flagsaler","customerListActivity onRequsetError"+e.getMessage());
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		Log.d("flagsaler","customerListActivity onRequsetFailed");
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		Log.d("onRequsetSuccess", request.getResponseString());

		if (request.getFlag() == HttpUtil.CUSTOMER_LIST_FLAG) {
			try {
				String resStr = request.getResponseString();
				resStr = HttpUtil.DealJsonStr(resStr);
				QueryResponse qr = QueryResponse
						.valueOf(new JSONObject(resStr));
				if (qr == null) {
					Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
				} else {
					// Result 1 is success, 10 shows the timeout dialog, and any other code shows
					// the server's message.
					if (qr.getResult() == 1) {
						// The first page of a search replaces the old rows; later pages are
						// appended.
						if (!isFirstLoadSuccess) {
							isFirstLoadSuccess = true;
							customerList.clear();
							listview.setRefreshTime(Utility.nowTimeString());
						}
						int len = qr.getjArray().length();
						for (int i = 0; i < len; i++) {
							JSONObject jo = qr.getjArray().getJSONObject(i);
							customerList.add(Customer.valueOf(jo));
						}
						adapter.notifyDataSetChanged();

						listview.stopRefresh();
						listview.stopLoadMore();

						// Example: with a total of 23, pages of 10, 10 and 3 bring the size to 23,
						// which ends loading more; until then, pull-to-load is switched on.
						if (customerList.size() >= qr.getTotalCount()) {
							listview.completeLoadMore();
						} else {
							listview.setPullLoadEnable(true);
						}
					}else if(qr.getResult() == 10){
						showDialog(TIMEOUT_DIALOG);
					} else {
						Toast.makeText(this, qr.message, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				// Any failure while parsing the reply or building a Customer is only logged and
				// reported with a toast.
				Log.d("flagsaler","customerListActivity onRequsetSuccess下载客户数据异常"+e.getMessage());
				Toast.makeText(this, "下载客户数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here and handled by CheckAppExit's double-press rule; as a picker
		// (Key_Mode 4) it goes on to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && Const.MODE_F7 != getIntent().getIntExtra(Const.KEY_MODE, 1)) {
			CheckAppExit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// customerList is set to null in onDestroy, so the count falls back to 0.
			return customerList == null ? 0 : customerList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id that the item click listener reads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the holder cached in the view's tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.customer_listitem,
						null);
				holder.textName = (TextView) convertView
						.findViewById(R.id.textName);
				holder.textContact = (TextView) convertView
						.findViewById(R.id.textContact);
				holder.textPhone = (TextView) convertView
						.findViewById(R.id.textPhone);
				holder.layoutphone = (LinearLayout) convertView.findViewById(R.id.layoutphone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Customer customer = customerList.get(position);

			holder.textName.setText(customer.getCustomerName());

			String mobile;
			// An empty mobile number falls back to the phone number; the contact column shows this
			// number when no contact name is set.
			if (customer.getMobile().equals("")) {
				mobile = customer.getPhone();
			} else {
				mobile = customer.getMobile();
			}
			
			final int custId = customer.getCustomerID();
			// The row shows whatever amount the Customer already holds; loadMoney updates it in
			// the background the first time the row is drawn and then redraws the list.
			loadMoney(custId, holder.textPhone, customer);
			holder.textPhone.setText("应收款:¥" + Utility.stringFromNumber(customer.getAmount()));

			
			holder.textContact
					.setText(customer.getContactName().equals("") ? mobile
							: customer.getContactName());
			
			if(mobile.equals("")){
				holder.layoutphone.setVisibility(View.GONE);
			}else{
				holder.layoutphone.setVisibility(View.VISIBLE);
			}
			final String callNumber = mobile; 
			holder.layoutphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertFactory.makeCallDialog(CustomerListActivity.this,
							getString(R.string.connectCustomer),callNumber).show();
				}
			});

			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_cust_whitebg_xml);
			} else {
				convertView.setBackgroundResource(R.drawable.list_cust_graybg_xml);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		public LinearLayout layoutphone;	
		public TextView textName;
		public TextView textContact;
		public TextView textPhone;
	}
	
	/**
	 * Requests each customer's receivable at most once per search: the id is recorded in
	 * customerMoneyList before the task starts, so later getView calls for the same row return
	 * early. The task sums the Amount of every Data entry when Result is 1 and stores the sum on
	 * the customer. On any error it returns null and leaves the amount unchanged.
	 */
	private void loadMoney(final int CustId, final TextView tvMoney, final Customer customer) {
		int len = customerMoneyList.size();
		for ( int i = 0; i < len; i++) {
			if ( CustId == customerMoneyList.get(i).custid ) {
				return;
			}
		}
		
		CustMoney custMoney = new CustMoney();
		custMoney.custid = CustId; 
		custMoney.money = 0;
		customerMoneyList.add(custMoney);
		AsyncTask<Integer,Integer,Double> amountTask = new AsyncTask<Integer,Integer,Double>(){
			@Override 
			protected Double doInBackground(Integer... params) {		
				try {
					String responeString = hu.queryARByCustomerSync(CustId);
					responeString = HttpUtil.DealJsonStr(responeString);
					Log.d("queryARByCustomerSync responeString", responeString);
					JSONObject jo = new JSONObject(responeString);
					double dsum = 0;
					if(jo.getInt("Result") == 1) {
						JSONArray jArray = jo.getJSONArray("Data");
						for(int i = 0 ; i < jArray.length(); i++){
							JSONObject jo1 = jArray.getJSONObject(i);	
							String sAmount = jo1.getString("Amount");
							// Example: Amount entries "120.5" and "30" give a dsum of 150.5.
							dsum += Double.valueOf(sAmount);
						}
					}
					// The sum is written to the customer it was asked for.
					customer.setAmount(dsum);
					return dsum; 
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Double dvalue) {
				// This runs on the UI thread even when the task returned null, so the list is
				// redrawn either way.
				adapter.notifyDataSetChanged();
				super.onPostExecute(dvalue);
			}	
		};
		amountTask.execute();
	}
}
