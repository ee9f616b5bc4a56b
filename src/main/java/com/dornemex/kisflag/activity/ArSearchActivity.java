/*
 * Shows the receivables of the customer passed in the Customer extra as a pie chart, with amounts
 * and percentages. A query is sent from onCreate with an empty keyword and again through
 * reSearchData with the typed keyword. Each reply arrives in onRequsetSuccess, which parses it
 * into ARBYCustomer buckets, swaps the first two and passes them to loadData. Voice results come
 * back through onActivityResult and are listed in place of the chart; tapping a phrase makes it
 * the keyword for a new query.
 */
package com.dornemex.kisflag.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.PieView;
import com.dornemex.kisflag.view.PieViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public class ArSearchActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener {
	/**
	 * Dialog id shown when the server answers with result 10; the dialog itself is built in
	 * onCreateDialog.
	 */
	public static final int TIMEOUT_ALERT_ID = 1; 
	public static final int DATE_DIALOG_ID = 2; 
    /**
     * Visible while a query is outstanding; each of the three request callbacks hides it.
     */
    private View loadingView;	 
	private RelativeLayout pielayout;
	private HttpUtil http;
	private Customer customer;
	private EditText editSearch;
	/**
	 * Recognised phrases from the last voice result. List taps index into it, so it must match the
	 * adapter's contents.
	 */
	private List<String> speakItems;
	private ListView speakListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ar_search);
		pielayout = (RelativeLayout) findViewById(R.id.pielayout);
		
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		
		TextView tv_currency = (TextView) findViewById(R.id.tv_currency);
		if (SCMHelper.getZhCurrency() != null) {
			tv_currency.setText(SCMHelper.getZhCurrency().getCurrencyName());
		}
		
		// When the extra is absent, http is never created and no query is sent.
		this.customer = (Customer) this.getIntent().getSerializableExtra("Customer"); 
		if (customer != null) {
			http = new HttpUtil(this);
			http.setLinstener(this);
			http.queryARByCustomer(customer.getCustomerID(), "");
		}
		
		editSearch = (EditText) findViewById(R.id.params);
		editSearch.setHint("业务员");
		
		Button bt_serch = (Button)findViewById(R.id.buttonSearch);
		bt_serch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				reSearchData();
			}
		});
		
		Button bt_clear = (Button)findViewById(R.id.clear);
		bt_clear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				editSearch.setText("");
			}
		});
		
		speakListView = (ListView)findViewById(R.id.speakListView);
		speakListView.setCacheColorHint(Color.TRANSPARENT);
		speakListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Restores the chart that DealSpeakInput hid, then re-queries with the chosen
				// phrase.
				speakListView.setVisibility(View.GONE);
				pielayout.setVisibility(View.VISIBLE);
				editSearch.setText(speakItems.get(position));
				reSearchData();
			}
		});
		
		RelativeLayout layoutYuyin = (RelativeLayout)findViewById(R.id.layoutYuyin);
		layoutYuyin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 must match the check in onActivityResult.
				KdAppCls.speakInput(ArSearchActivity.this, 1);
			}
		});
	}

	//重新查询数据
	private void reSearchData() {
        // Without a Customer extra no request is sent, as in onCreate.
        if (customer == null) {
            return;
        }
        String keyword = editSearch.getText().toString();
        // The keyword is read before the keyboard is hidden and the spinner shown. http is
        // non-null here because it is created whenever customer is set.
        hideInput(editSearch);
        loadingView.setVisibility(View.VISIBLE);
        http.queryARByCustomer(customer.getCustomerID(), keyword);
	}
	
	//隐藏键盘
	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the timeout id is built here; any other id goes to the default handling.
		Dialog dialog = null;

		switch (id) {
		case TIMEOUT_ALERT_ID:
			dialog = AlertFactory.makeTimeoutDilaog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
    /**
     * Fills the pie chart from the bucket list. When the list is non-empty, it also writes the
     * three amounts with their shares and the total.
     */
    private void loadData(final ArrayList<ARBYCustomer> arList) {
		//设置饼状图数据
		PieView pieView = (PieView) findViewById(R.id.pie);
		pieView.setAdapter(new PieViewAdapter() {

			@Override
			public float value(int index) {
				return (float) arList.get(index).amount;
			}

			@Override
			public float innerValue(int index) {
				return 0;
			}

			@Override
			public int count() {
				return arList != null ? arList.size() : 0;
			}

			@Override
			public int[] colorList() {
				// Three colours for the slices, one per bucket; innerValue returns 0 for every
				// index.
				return new int[] { 0xff89e7b7, 0xffff8c47, 0xff2a98ff };
			}

			@Override
			public int[] innerColorList() {
				return new int[] { 0xffff5a00 };
			}
		});
		
		//文字信息
		if (arList != null && arList.size() > 0) {
			// The total uses exactly the first three entries. For example, amounts 100, 300 and
			// 600 give 1000 and shares of 10%, 30% and 60%.
			double total = arList.get(0).amount + arList.get(1).amount + arList.get(2).amount;
			
			TextView tvMoney1 = (TextView) findViewById(R.id.tvMoney1);
			TextView tvMoney2 = (TextView) findViewById(R.id.tvMoney2);
			TextView tvMoney3 = (TextView) findViewById(R.id.tvMoney3);
			
			String StrP1 = "";
			// With a zero total the share text stays empty, since dividing would give NaN or
			// infinity.
			if (total != 0) 
				StrP1 = "(" + Utility.precision2((arList.get(0).amount / total) * 100) + "%)";
			String StrP2 = "";
			if (total != 0) 
				StrP2 = "(" + Utility.precision2((arList.get(1).amount / total) * 100) + "%)";
			String StrP3 = "";
			if (total != 0)
				StrP3 = "(" + Utility.precision2((arList.get(2).amount / total) * 100) + "%)";
			
			((TextView) findViewById(R.id.ar_current)).setText("本月到期:");
			((TextView) findViewById(R.id.ar_before)).setText("本月之前到期:");
			((TextView) findViewById(R.id.ar_after)).setText("本月之后到期:");

			// Index 0 feeds the first money line, so after the swap in onRequsetSuccess this line
			// shows the entry the server sent second.
			tvMoney1.setText("¥" + Utility.precision2(arList.get(0).amount) + StrP1);
			tvMoney2.setText("¥" + Utility.precision2(arList.get(1).amount) + StrP2);
			tvMoney3.setText("¥" + Utility.precision2(arList.get(2).amount) + StrP3);
			
			TextView tv = (TextView) findViewById(R.id.total);
			tv.setText("总计\n" + Utility.stringFromNumber(total));
		}
	}
    
	/*
	 * 获得Response
	 * @param KDHttpRequest request
	 */
	public void onRequsetSuccess(KDHttpRequest request) {
		Log.d("TAG", "response : " + request.getResponseString());
        loadingView.setVisibility(View.GONE);
        // Replies with any other flag only hide the spinner.
        if (request.getFlag() == HttpUtil.AR_BYCUSTOMER_FLAG) {
	        try {
				// The raw text passes through HttpUtil.DealJsonStr before parsing. A parse
				// failure, or a reply without a Data array, lands in the catch and shows the same
				// error toast.
				QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil.DealJsonStr(request.getResponseString())));
	    		if (qr == null) {
	    			Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
	    		} else if (qr.getResult() == 1) {
	    			ArrayList<ARBYCustomer> arList = new ArrayList<ARBYCustomer>();
					int len = qr.getjArray().length();
	    			// An empty array leaves the chart and text from any earlier query on screen.
	    			if (len > 0) {
		 				for (int i = 0; i < len; ++i) {
						    ARBYCustomer mAR = ARBYCustomer.valueOf(qr.getjArray().getJSONObject(i));
							// ARBYCustomer.valueOf always returns a new object, so every entry is
							// kept in server order.
							if (mAR != null) {
								arList.add(mAR);
							}
		 				}
		 				//交换前两项的顺序
		 				ARBYCustomer object1  = arList.get(1);
		 				arList.set(1, arList.get(0));
		 				arList.set(0, object1);
		 				loadData(arList);
	    			}
		 		} else if (qr.getResult() == 10) {
					this.showDialog(ArSearchActivity.TIMEOUT_ALERT_ID);
	  			} else {
	  				Toast.makeText(this, qr.getMessage(), Toast.LENGTH_SHORT).show();
	  			}
	        } catch(Exception e) {
	        	Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
	        }
        }
	}

	/*
	 * 请求失败
	 * @param KDHttpRequest request
	 */
	public void onRequsetFailed(KDHttpRequest request) {
		// Both failure callbacks hide the spinner and leave the previous chart in place.
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 请求出错
	 * @param KDHttpRequest request, Exception e
	 */
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		Log.d("flagsaler", "ArSearchActivity onRequsetError" + e.getMessage());
	}

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only an OK result for request code 1, from the KdAppCls.speakInput call, is handled;
		// super still receives every result.
		if ( requestCode ==1 && resultCode == RESULT_OK){
			DealSpeakInput(data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void DealSpeakInput(Intent data)
	{
		// The chart stays hidden until a phrase is tapped.
		speakListView.setVisibility(View.VISIBLE);
		pielayout.setVisibility(View.GONE);
		
		// EXTRA_RESULTS holds the recogniser's candidate phrases, best match first.
		speakItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		speakListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item1, speakItems));					    	
	}
	
	/**
	 * One receivables bucket with a duration label, an amount and a rate; this activity reads only
	 * amount.
	 */
	static class ARBYCustomer implements Parcelable{
		public String duration;
		public double amount;
		public double rate;
		
		public static final Parcelable.Creator<ARBYCustomer> CREATOR = new Parcelable.Creator<ARBYCustomer>()
	     {
	            // Reads the fields in the order writeToParcel writes them. Changing one order
	            // without the other would mix up the values.
	            public ARBYCustomer createFromParcel(Parcel source) {
	               
	            	ARBYCustomer mAr = new ARBYCustomer();
	            	mAr.duration = source.readString();
	            	mAr.amount = source.readDouble();
	            	mAr.rate = source.readDouble();
	                return mAr;
	            }

	            public ARBYCustomer[] newArray(int size) {
	                return new ARBYCustomer[size];
	            }
		 };
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(duration);
			dest.writeDouble(amount);
			dest.writeDouble(rate);
		}
	
        public static ARBYCustomer valueOf(JSONObject jo) {
			
        	ARBYCustomer mAr = new ARBYCustomer();
        	mAr.duration = jo.optString("Duration");
        	// optDouble returns NaN for a missing or non-numeric value, and that NaN carries into
        	// the total and percentages.
        	mAr.amount = jo.optDouble("Amount");
        	mAr.rate = jo.optDouble("Rate");
			return mAr;
		}
    	
	}
}
