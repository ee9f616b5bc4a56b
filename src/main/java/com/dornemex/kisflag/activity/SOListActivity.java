/*
 * Shows a paged list of sale orders, either all of them or only those of the Customer passed in
 * the intent, and lets the user search them by typed or spoken keyword. onCreate builds the views
 * and asks for the first page with an empty keyword. The search button, a picked voice candidate
 * and the pull callbacks all go through startSearch or moreSearch, which send a query for PAGESIZE
 * rows through HttpUtil. Each reply arrives in onRequsetSuccess, which either replaces or extends
 * soList, then enables or completes load-more against the server's total count. Tapping a row
 * opens SODetailActivity with request code 222, and voice input uses request code 1;
 * onActivityResult tells the two apart.
 */
package com.dornemex.kisflag.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SaleOrder;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;

/**订单列表
 */
public class SOListActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener{
	public static final int PAGESIZE = 10;//每次载入10条信息
	public static final int TIMEOUT_DIALOG = 1;
	private XListView listview;
	private MyAdapter adapter;
	private View loadingView;
	private Context context;
	private EditText editSearch;
	private ArrayList<SaleOrder> soList;
	/**
	 * False means the next successful reply replaces soList, and moreSearch asks from row 0; true
	 * means replies append, and the next page starts after the rows already held.
	 */
	private boolean isFirstLoadSuccess;
	private boolean isFromCustomer;
	/**
	 * Keyword of the last search; load-more reuses it, so later pages match the first page even if
	 * the edit box has changed since.
	 */
	private String text_keyword;
	private LogoutReceiver logoutReceiver;
	
	private HttpUtil hu;
	/**
	 * Index of the row last tapped, stored by BtnClick and reset to -1 whenever a fresh result set
	 * replaces the list.
	 */
	private int mListItemSelect;
	private ListView speakListView;
	private List<String> speakItems;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleorder);
		
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		
		// Inside an ActivityGroup, dialogs are built on the parent activity's context instead of
		// this one.
		if(getParent() instanceof ActivityGroup){
			context = getParent();
		}else {
			context = this;
		}
		
		// Being opened with a Customer extra changes the header, hint, back behaviour and row
		// layout, and limits the query to that customer.
		isFromCustomer = getIntent().getSerializableExtra("Customer") != null;
		loadView();
		
		soList = new ArrayList<SaleOrder>();
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		// Initial load with an empty keyword; soList and hu must exist before this call, because
		// the reply handler writes to them.
		startSearch("");
	}

	
	@Override
	protected void onDestroy() {
		// Undoes the registration made through regLogout in onCreate.
		unregisterReceiver(logoutReceiver);
		if(soList != null){
			soList.clear();
			soList = null;
		}
		hu.release();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Opened for one customer, back closes this activity directly instead of passing through
		// the default handling.
		if(isFromCustomer) finish();
		else super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIMEOUT_DIALOG:
			// Built on the context chosen in onCreate, so inside an ActivityGroup the dialog uses
			// the parent's window.
			dialog = AlertFactory.makeTimeoutDilaog(context);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void loadView(){
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		editSearch = (EditText) findViewById(R.id.params);
		
		if(isFromCustomer){//从客户详情页面进入的取消顶部标题栏
			findViewById(R.id.header).setVisibility(View.GONE);//取消顶部标题栏
			editSearch.setHint(R.string.search_list_so);
		}else{
			((TextView)findViewById(R.id.title)).setText(R.string.mySO);
			editSearch.setHint(R.string.search_hint_so);
		}
		
		Button bt_serch = (Button)findViewById(R.id.buttonSearch);
		bt_serch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				reSearchData();
			}
		});
		
		Button bt_clear = (Button)findViewById(R.id.clear);
		bt_clear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				editSearch.setText("");
			}
		});
		
		listview = (XListView) findViewById(R.id.listViewSO);
		// Both pull gestures start off; onRequsetSuccess turns load-more on only while fewer rows
		// are held than the server's total.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setDivider(null);
		listview.setAdapter(adapter = new MyAdapter(this));
		listview.setXListViewListener(new XListView.IXListViewListener() {			
			@Override
			public void onRefresh() {
				// A refresh restarts at the first page with the current box text, and its reply
				// replaces the list.
				isFirstLoadSuccess = false;
				text_keyword = editSearch.getText().toString();
				startSearch(text_keyword);
			}
			
			@Override
			public void onLoadMore() {
				// Setting the flag first makes moreSearch use soList.size() as the start offset
				// instead of 0.
				isFirstLoadSuccess = true;
				moreSearch(text_keyword);
			}
		});
		
		speakListView = (ListView) findViewById(R.id.speakListView);
		speakListView.setCacheColorHint(Color.TRANSPARENT);
		speakListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a recognised phrase swaps the candidate list back to the order list and
				// runs a fresh search with that phrase.
				speakListView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				editSearch.setText(speakItems.get(position));
				reSearchData();
			}
		});
		
		RelativeLayout layoutYuyin = (RelativeLayout) findViewById(R.id.layoutYuyin);
		layoutYuyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult sends to DealSpeakInput.
				KdAppCls.speakInput(SOListActivity.this, 1);
			}
		});
	}
	
	private void reSearchData(){
		// Rows are cleared and the loading view shown before the new query, so old results never
		// stay on screen beside new ones.
		reSetListView();
		isFirstLoadSuccess = false;
		loadingView.setVisibility(View.VISIBLE);
		text_keyword = editSearch.getText().toString();
		startSearch(text_keyword);
	}
	
	private void hideInput(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	private void reSetListView(){
		soList.clear();
		adapter.notifyDataSetChanged();
		listview.completeLoadMore();
	}
	
	private void startSearch(String keyword){
		hideInput(editSearch);
		isFirstLoadSuccess = false;
		moreSearch(keyword);
	}
	
	private void moreSearch(String keyword){
		int from = 0;
		// Example: on the first page from is 0 and to is 10, so querySO gets 1 and 10; with 10
		// rows held and the flag set, it gets 11 and 20.
		if(isFirstLoadSuccess) from = soList.size();
		int to = from + PAGESIZE;
		Customer c = (Customer) getIntent().getSerializableExtra("Customer");
		JSONObject jo = new JSONObject();
		try {
			// Without a Customer extra, -1 is sent as the customer ID.
			jo.put("CustomerID", c == null ? -1 : c.getCustomerID());
			jo.put("Keyword", keyword);
			jo.put("BuildFromMobile", 0);
			hu.querySO(0, jo, from + 1, to);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("SOListActivity", "请求订单列表参数错误");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 222 is the request code used when a row opens SODetailActivity; a view result code of 1
		// after it closes this list as well.
		if(requestCode == 222){
			if(KdAppCls.ViewResultCode == 1)
			{				
				finish();
			}
		}
		else if(requestCode == 1 && resultCode == RESULT_OK){
			DealSpeakInput(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		// Errors hide the loading view, end a load-more under way and notify; the rows stay as they
		// were.
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		Toast.makeText(SOListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		Log.d("flagsaler", "soListActivity onRequsetError" + e.getMessage());
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		// Same handling as onRequsetError, but with a different message and no log entry.
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		Toast.makeText(SOListActivity.this, R.string.connect_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		Log.d("onRequsetSuccess", request.getResponseString());
		// Only order-list replies are parsed; any other flag just hides the loading view.
		if(request.getFlag() == HttpUtil.SO_LIST_FLAG){
			try{
				// Any parse or JSON failure below lands in the catch, which shows a toast; rows
				// appended before the failure stay in soList.
				QueryResponse	qr = QueryResponse.valueOf(new JSONObject(HttpUtil.DealJsonStr(request.getResponseString())));
						
				if (qr == null) {
		            Toast.makeText(SOListActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	if(qr.getResult() == 1)
		        	{
		        		// First reply of a search: the old rows are dropped here and not earlier,
		        		// so a failed request leaves the previous list in place.
		        		if(!isFirstLoadSuccess){
		        			isFirstLoadSuccess = true;
		        			mListItemSelect = -1;
							soList.clear();
							listview.setRefreshTime(Utility.nowTimeString());
						}
		        		int len = qr.getjArray().length();
		        		for(int i = 0; i < len; ++i){
		        			JSONObject jo = qr.getjArray().getJSONObject(i);
		        			soList.add(SaleOrder.valueOf(jo));
		        		}
		        		adapter.notifyDataSetChanged();
		        		listview.stopRefresh();
		        		listview.stopLoadMore();
						
						// Example: with a total of 23, pages of 10, 10 and 3 bring soList to 23,
						// so load-more is completed; after 20 rows it stays enabled.
						if(soList.size() >= qr.getTotalCount()){
							listview.completeLoadMore();
						}
						else listview.setPullLoadEnable(true);
		        	}
		        	else if(qr.getResult()==10)//超时
					{
						showDialog(TIMEOUT_DIALOG);
					}
		        	else
		        	{
		        		// Any other result code shows the server's own message, and the list is
		        		// left as it was.
		        		Toast.makeText(SOListActivity.this, qr.getMessage(), Toast.LENGTH_SHORT).show();
		        	}
		        }
			}catch(Exception e){
				Log.d("QueryResponse", "Exception : " + e.getMessage());
				Toast.makeText(SOListActivity.this, "下载订单数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//处理语音输入结果
	void DealSpeakInput(Intent data){
		// The recognizer's candidate phrases replace the order list on screen until one is tapped.
		speakListView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		speakItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        speakListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item1, speakItems));
	}
	
	/**
	 * Handles row taps and the alter button. The row's position comes from the tag that getView
	 * refreshes on each bind.
	 */
	public class BtnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.itemLayout:
				mListItemSelect = (Integer)v.getTag();
				Intent intent = new Intent(SOListActivity.this, SODetailActivity.class);
				intent.putExtra("BillType", 1);
				intent.putExtra("SaleOrderID", soList.get(mListItemSelect).getOrderID());
				intent.putExtra("SaleOrderNo", soList.get(mListItemSelect).getOrderNo());
				SOListActivity.this.startActivityForResult(intent, 222);
				break;
			case R.id.btnAlter:
				// Works on the row tapped last; it hands that order ID to KdAppCls, sets
				// ViewResultCode to 1 and closes the list.
				KdAppCls.billHead.mBillCodeId = soList.get(mListItemSelect).getOrderID();
				KdAppCls.ViewResultCode = 1;
				KdAppCls.loadBillType = 1;
				SOListActivity.this.finish();
				break;
			}			
		}
		
	}
	
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Returns 0 once onDestroy has set soList to null.
			return soList == null ? 0 : soList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Views are looked up once per inflated row and kept in a ViewHolder. The click
				// listener is attached only here, since recycled rows keep it.
				convertView = mInflater.inflate(R.layout.custsalelistitem, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
				holder.orderNo = (TextView) convertView.findViewById(R.id.tvOrderNum);
				holder.employee = (TextView) convertView.findViewById(R.id.tvCust);
				holder.soDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.amount = (TextView) convertView.findViewById(R.id.tvMoney);
				holder.imgOutdate= (ImageView) convertView.findViewById(R.id.imgOutdate);
				holder.itemLayout.setOnClickListener(new BtnClick());
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag must be reset on every bind because a recycled view can show a different
			// position than before.
			holder.itemLayout.setTag(position);
			SaleOrder so = soList.get(position);
			// The salesperson line is only shown in the per-customer list.
			if(!isFromCustomer) holder.employee.setVisibility(View.GONE);
			else holder.employee.setText("业务员: " + so.getEmployee());
			
			if (so.getIsOverDue() == 1) {
				holder.imgOutdate.setVisibility(View.VISIBLE);
				holder.imgOutdate.setImageResource(R.drawable.outdate);
			}
			else {
				holder.imgOutdate.setVisibility(View.GONE);
			}
			
			holder.orderNo.setText("销售单(" + so.getOrderNo() + ")");
			holder.soDate.setText(so.getSODate());
			holder.amount.setText("总额:\u00A5" + Utility.stringFromNumber(so.getAmount()));
			
			// Even and odd positions alternate white and gray backgrounds.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_custsale_whitebg_xml);
			} else {
				convertView.setBackgroundResource(R.drawable.list_custsale_graybg_xml);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Keeps a row's child views so that recycled rows skip findViewById.
	 */
	public static final class ViewHolder{
		public TextView orderNo;
		public TextView employee;
		public TextView soDate;
		public TextView amount;
		public RelativeLayout itemLayout;
		public TextView overdue;
		public TextView tv_employee;
		public TextView cName;
		private ImageView imgOutdate;
	}
}
