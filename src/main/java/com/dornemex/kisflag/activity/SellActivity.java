/*
 * Shows the sell prices of one material under a chosen price policy, fetched from a server page by
 * page. Start-up requests the policy list. Its response picks the saved policy or the first one,
 * builds one search box per policy parameter and runs the first search. Each search sends the
 * typed values and a 1-based row range through HttpUtil. The callbacks append rows to
 * materialSellPrices for SellpriceAdapter and turn paging on or off against the server's total.
 * Choosing another policy stores it in shared preferences and restarts the search.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialSell;
import com.dornemex.kisflag.data.entity.PricePolicy;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.util.ObjectAndBase64;

import java.util.ArrayList;

import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;
import zlib.widget.tabbar.BaseSubActivity;
import zlib.widget.tabbar.OnActivityResultHandler;

/**
 * 售价查询
 */
public class SellActivity extends BaseSubActivity implements KDHttpRequest.KDHttpRequestLinstener,OnActivityResultHandler,View.OnKeyListener{
	/**
	 * Request code for the policy picker, which is started from the parent activity;
	 * handleActivityResult acts only on a result carrying this code.
	 */
	public static final int REQUESTCODE_PPACTIVITY = 10;
	public static final int TIMEOUT_ALERT = 1;
	/**
	 * Rows per page; moreSearchSellPrice asks for ranges of this width, for example rows 1 to 10
	 * and then 11 to 20.
	 */
	public static final int PAGESIZE = 10;
	/**
	 * Preference key under which the chosen policy is stored as a Base64 string, so it can be
	 * restored on the next start.
	 */
	public static final String SP_PRICEPOLICY = "PRICEPOLICY";
	private PricePolicy currentPricePolicy;
	private ArrayList<PricePolicy> pricepolicys;
	private SharedPreferences settings;
	/**
	 * Trimmed values of the search boxes in box order, refilled by inputValid before every search.
	 */
	private ArrayList<String> items;
	/**
	 * Stays 0 when the intent carries no MaterialInformation extra.
	 */
	private int materialID;
	private LinearLayout drawerview;
	private Button bt_pricepolicy;
	private XListView listview;
	private HttpUtil hu;
	private SellpriceAdapter spAdapter;
	private ArrayList<Object> materialSellPrices;
	private LogoutReceiver logoutReceiver;
	private String paramsHint; //参数所对应的名称
	/**
	 * Also sets the paging offset: while false, the next successful page replaces the list instead
	 * of appending to it.
	 */
	private boolean isFirstLoadSuccess;	//初次数据加载是否成功
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell);
		
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		
		MaterialInformation mi = (MaterialInformation) getIntent().getSerializableExtra("MaterialInformation");
		if(mi!=null){
			this.materialID = mi.getMaterialID();
		}
		materialSellPrices = new ArrayList<Object>();
		pricepolicys = new ArrayList<PricePolicy>();
		items = new ArrayList<String>();
		loadView();
		
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		// The policy response in onRequsetSuccess chooses the policy, builds the search boxes and
		// starts the first search, so no search runs before it arrives.
		hu.getPricePolicy();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled only by an enclosing ActivityGroup; when there is none, the key does
		// nothing.
		if(getParent() instanceof ActivityGroup)
		    ((ActivityGroup)getParent()).onBackPressed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		if (materialSellPrices != null) {
			materialSellPrices.clear();
			materialSellPrices = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIMEOUT_ALERT:
			// The dialog is built on the parent activity, which hosts this sub-activity; any other
			// id yields null.
			dialog = AlertFactory.makeTimeoutDilaog(getParent());
			break;
		default:
			break;
		}

		return dialog;
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent ret) {
		if(REQUESTCODE_PPACTIVITY==requestCode&&resultCode==Activity.RESULT_OK&&ret!=null){
			// Saves the picked policy before rebuilding the boxes, so a later start restores it
			// through initPricePolicy.
			currentPricePolicy = (PricePolicy) ret.getSerializableExtra("PricePolicy");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SP_PRICEPOLICY, ObjectAndBase64.objectToBase64(currentPricePolicy));  
			editor.commit();
			
			loadPricePolicy(); //重置设置
			
			// Clears the old policy's rows before the new search; startSearch also resets
			// isFirstLoadSuccess, so the first page starts from row 1.
			reSetListView();
			if(inputValid()){
				loadingView.setVisibility(View.VISIBLE);
				startSearch();
			}
		}
	}
	
	private void loadView(){
		loadingView = findViewById(R.id.loading);
		// Shown until the policy request or the first search answers.
		loadingView.setVisibility(View.VISIBLE);
		
		Button btnAddbill = (Button)this.findViewById(R.id.btnAddbill);
		Button btnAddstock = (Button)this.findViewById(R.id.btnAddstock);
		btnAddbill.setOnClickListener(new BtnClick());
		btnAddstock.setOnClickListener(new BtnClick());
		
		drawerview = (LinearLayout) findViewById(R.id.drawerview);
		listview = (XListView)findViewById(R.id.listview);
		// Both pull gestures start off; onRequsetSuccess enables load-more only once the server
		// reports more rows than are held.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setDivider(null);
		spAdapter = new SellpriceAdapter();
		listview.setAdapter(spAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without an adapter position report a negative id and are ignored. Otherwise
				// the id equals the position from getItemId, and it indexes materialSellPrices
				// directly.
				if(id>=0){
					Intent intent = new Intent(SellActivity.this,SellDetailActivity.class);
					MaterialSell ms = (MaterialSell) materialSellPrices.get((int)id);
					intent.putExtra("policyID", currentPricePolicy.policyID);
					intent.putExtra("policyNo", currentPricePolicy.policyNo);
					intent.putExtra("materialID", materialID);
					intent.putExtra("itemHint", paramsHint);
					intent.putExtra("MaterialSell", ms);
					startActivity(intent);
				}
			}
		});
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if(inputValid()){
					startSearch();
				}
			}

			@Override
			public void onLoadMore() {
				moreSearchSellPrice();
			}
		});
		
		bt_pricepolicy = (Button)findViewById(R.id.pricepolicy);
		if(currentPricePolicy!=null){
			bt_pricepolicy.setText(currentPricePolicy.policyName);
		}
		bt_pricepolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This needs a loaded policy; before the policy list arrives, or when it failed,
				// currentPricePolicy is null and the tap does nothing.
				if(currentPricePolicy==null){
					return;
				}
				Intent intent = new Intent(SellActivity.this,PricePolicyActivity.class);
				intent.putExtra("policyID", currentPricePolicy.policyID);
				intent.putExtra("policyNo", currentPricePolicy.policyNo);
				intent.putExtra("pricepolicys", pricepolicys);
				getParent().startActivityForResult(intent, REQUESTCODE_PPACTIVITY);
			}
		});
	}
	
	
	/**
	 * Returns false and shows a toast when no policy is set; items is left as it was.
	 */
	private boolean inputValid(){
		boolean result = false;
		TextView tv;
		// Match all input boxes, save content
		if (currentPricePolicy != null) {
			items.clear();
			int len = currentPricePolicy.policys.length;
			for (int i = 0; i < len; i++) {
				// Each search box carries its index as a tag (set in loadPricePolicy), so box i
				// supplies item i in the same order as policy.policys.
				tv = (TextView) drawerview.findViewWithTag(i).findViewById(R.id.params);
				items.add(tv.getText().toString().trim());
			}
			result = true;
		} else {
			Toast.makeText(this, "请先选择价格政策.", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	private void hideInput(View v){
		// Hides the soft keyboard from the window of the given view; any view attached to this
		// window works.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		boolean result = true;
		// Only Enter on key up starts a search, and only that event is consumed. inputValid reads
		// the typed values first.
		if (keyCode == KeyEvent.KEYCODE_ENTER&&
				event.getAction() == KeyEvent.ACTION_UP) {
			if(inputValid()){
				startSearch();
			}
		}else{
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean onSearchRequested() {
		if(inputValid()){
			startSearch();
		}
		return true;
	}
	
	//重置listview
	private void reSetListView(){
        // Empties the list and stops further paging, so stale rows cannot be paged onto after a
        // policy or query change.
        materialSellPrices.clear();
    	spAdapter.notifyDataSetChanged();
    	listview.completeLoadMore();
	}
	
	//开始查询物料
	private void startSearch(){
		hideInput(bt_pricepolicy);
    	// Forces the next request to start at row 1, and makes its success replace the list.
    	isFirstLoadSuccess = false;
		moreSearchSellPrice();
	}
	
	//加载更多售价记录
	private void moreSearchSellPrice(){
		if(currentPricePolicy==null){
			return;
		}
		// Example: with 10 rows loaded after a first success, from is 10 and to is 20, so rows 11
		// to 20 are requested. Before a first success, rows 1 to 10 are requested.
		int from = isFirstLoadSuccess?materialSellPrices.size():0;
		int to = from + PAGESIZE;
		hu.sellPriceSearch(materialID, currentPricePolicy.policyID, currentPricePolicy.policyNo, items, from+1, to);
	}

	
	@Override
	public void onRequsetSuccess(KDHttpRequest mKDHttpRequest) {
		Log.d("SellActivity", "response:" + mKDHttpRequest.getResponseString());
		if (mKDHttpRequest.getFlag() == HttpUtil.SELL_PRICE_LIST_FLAG) {
			// Sales price query
			try {
				
				loadingView.setVisibility(View.GONE);
				listview.stopRefresh();
				listview.stopLoadMore();
				
				QueryResponse qr = JsonParser.parserSellResponse(HttpUtil
						.DealJsonStr(mKDHttpRequest.getResponseString()));
				// A result of 1 means success and 10 means the session timed out; any other value
				// is shown as a failure message.
				if (qr.result == 1) {
					
					// The first page of a search replaces earlier rows; later pages append.
					if(!isFirstLoadSuccess){
						isFirstLoadSuccess = true;
						materialSellPrices.clear();
						listview.setRefreshTime(Utility.nowTimeString());
					}
					
					materialSellPrices.addAll(qr.data);
					spAdapter.notifyDataSetChanged();
					
					// Example: a total of 25 with 20 held keeps load-more on; after the third page
					// holds 25, paging is completed.
					if(qr.totalCount<=materialSellPrices.size()){
						listview.completeLoadMore();
					}else{
						listview.setPullLoadEnable(true);
					}
				} else if (qr.result == 10) {
					// Session timeout
					this.showDialog(TIMEOUT_ALERT);
				} else {
					// Failure
					String noData = AndroidUtils.s(R.string.nodata );
					String message = qr.getMessage();
					// Show the message unless it is the no-data notice
					if (!noData.equals(message))
						Toast.makeText(this, qr.message, Toast.LENGTH_SHORT)
								.show();
				}
			} catch (Exception e) {
				loadingView.setVisibility(View.GONE);
				Log.d("SellActivity", "Exception : " + e.getMessage());
				Toast.makeText(this, "服务端返回数据异常", Toast.LENGTH_SHORT).show();
			}
		} else if(mKDHttpRequest.getFlag() == HttpUtil.PRICE_POLICY_FLAG){
			// Pricing Policy
			try {
				QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil
						.DealJsonStr(mKDHttpRequest.getResponseString())));		
				// The policy array is parsed one entry at a time, and entries PricePolicy.valueOf
				// cannot parse are skipped. The chosen policy is then applied and searched at
				// once.
				if (qr.result == 1) {
					PricePolicy pp;
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						pp = PricePolicy.valueOf(qr.getjArray().optJSONObject(i));
						if(pp!=null){
							pricepolicys.add(pp);
						}
					}
					initPricePolicy();
					loadPricePolicy();
					startSearch();
				} else if (qr.result == 10) {
					// Session timeout
					this.showDialog(TIMEOUT_ALERT);
				} else {
					Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
				}
				// Without a policy no search follows to hide the loading view.
				if(currentPricePolicy==null){
					loadingView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				loadingView.setVisibility(View.GONE);
				Log.d("SellActivity", "Exception : " + e.getMessage());
				Toast.makeText(this, "服务端返回数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest mKDHttpRequest) {
		loadingView.setVisibility(View.GONE);
		listview.stopRefresh();
		listview.stopLoadMore();
		
		// When no page of this search has loaded, load-more is switched off so the list does not
		// offer paging on an empty result.
		if(!isFirstLoadSuccess){
			listview.completeLoadMore();
		}
		
		Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequsetError(KDHttpRequest mKDHttpRequest, Exception exp) {
		loadingView.setVisibility(View.GONE);
		listview.stopRefresh();
		listview.stopLoadMore();
		
		if(!isFirstLoadSuccess){
			listview.completeLoadMore();
		}
		
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
	}
	
	private void initPricePolicy(){
		// settings is first assigned here, so any code that writes the chosen policy relies on a
		// policy response having been handled.
		settings = getSharedPreferences("KISFLAGSALE", Activity.MODE_PRIVATE);
		String base64_pricepolicy = settings.getString(SP_PRICEPOLICY, "");
		if(base64_pricepolicy==null||base64_pricepolicy.equals("")){
			if(pricepolicys.size()>0){
				currentPricePolicy = pricepolicys.get(0);
			}
		}else{
			PricePolicy pp = (PricePolicy) ObjectAndBase64.base64ToObject(base64_pricepolicy);
			// The saved policy is used only if the fresh list contains an equal entry, going by
			// PricePolicy.equals. Otherwise, or when none is saved, the first policy is used; with
			// an empty list, currentPricePolicy stays as it was.
			if(pp!=null&&pricepolicys.contains(pp)){
				currentPricePolicy = pp;
			}else{
				if(pricepolicys.size()>0){
					currentPricePolicy = pricepolicys.get(0);
				}
			}
		}
	}

	private void loadPricePolicy(){
		if(currentPricePolicy!=null){
			bt_pricepolicy.setText(currentPricePolicy.policyName);
		}
		else{
			return;
		}
		// paramsHint is set from the first parameter name only when the pricePolicy string is
		// longer than one character; otherwise it keeps its earlier value.
		if(currentPricePolicy.pricePolicy.length()>1)
			paramsHint = currentPricePolicy.policys[0];
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 4, 0, 0);
		int len = currentPricePolicy.policys.length;
		// Clears the previous policy's boxes, so the tags 0 to len-1 that inputValid looks up
		// belong only to the current policy.
		drawerview.removeAllViews();
		for(int i=0; i<len; i++){
			View searchBox = inflater.inflate(R.layout.searchbox_sellprice, null);
			final TextView tv = (TextView) searchBox.findViewById(R.id.params);
			searchBox.setTag(i);
			tv.setHint(currentPricePolicy.policys[i]);
			// Each box uses this activity's onKey, so pressing Enter in any box searches with all
			// the boxes.
			tv.setOnKeyListener(this);
			final Button bt_search = (Button) searchBox.findViewById(R.id.buttonSearch);
			bt_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reSetListView();	//重置listview
					if(inputValid()){	//输入参数合法性判断
						loadingView.setVisibility(View.VISIBLE);
						startSearch();	//开始搜索
					}
				}
			});
			final Button bt_clear = (Button) searchBox.findViewById(R.id.clear);
			bt_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv.setText("");
					// Clears the whole items list, not just this box's entry; the next inputValid
					// rebuilds it from all the boxes.
					items.clear();
				}
			});
			drawerview.addView(searchBox, lp);
		}
	}

	public class BtnClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddbill:
				// Each button posts a fixed message code to KdAppCls.handler, and only when that
				// handler exists.
				if(KdAppCls.handler != null){
					KdAppCls.handler.sendEmptyMessage(717);
				}
				break;
			case R.id.btnAddstock:
				if(KdAppCls.handler != null){
					KdAppCls.handler.sendEmptyMessage(718);
				}
				break;
			}
		}
		
	}
	
	//列表适配器
	class SellpriceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Guards against the list being set to null in onDestroy.
			return materialSellPrices!=null?materialSellPrices.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from materialSellPrices by position, so getItem is not used to supply
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given; recycled rows reuse the holder stored as their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sell_listitem, null);
				viewHolder.txt_material = (TextView) convertView
						.findViewById(R.id.material);
				viewHolder.txt_model = (TextView) convertView
						.findViewById(R.id.model);
				viewHolder.txt_itemValue = (TextView) convertView
						.findViewById(R.id.itemvalue);
				viewHolder.txt_newPrice = (TextView) convertView
						.findViewById(R.id.newPrice);
				viewHolder.tvType = (TextView) convertView
						.findViewById(R.id.tvType);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MaterialSell ms = (MaterialSell)materialSellPrices.get(position);
			
			viewHolder.txt_material.setText(ms.materialName);
			// A null, blank or literal "null" model is shown as "无".
			viewHolder.txt_model.setText((ms.model==null||ms.model.trim().equals("")||ms.model.equals("null"))?"无":ms.model);
			// Every row is labelled with the current policy's first parameter name.
			viewHolder.tvType.setText(paramsHint + ": ");
			viewHolder.txt_itemValue.setText(ms.itemName);
			viewHolder.txt_newPrice.setText(String.valueOf(ms.newPrice) + ms.currency
					+ " / " + ms.unit);

			// Alternates two backgrounds by position parity, so rows keep their stripe whichever
			// view is recycled.
			if (position % 2 == 0) {
				// 偶数行
				convertView.setBackgroundResource(R.drawable.list_priceitem_white_xml);
			} else {
				convertView.setBackgroundResource(R.drawable.list_priceitem_gray_xml);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a row's text views so they are looked up once per inflated row, not on each getView.
	 */
	static class ViewHolder {
		TextView txt_material;
		TextView txt_model;
		TextView txt_itemValue;
		TextView txt_newPrice;
		
		TextView tvType;
	}
}
