/*
 * Shows a customer's trade amounts as a list of horizontal bars, one row per record, each labelled
 * with a two-digit month and a formatted amount. onCreate reads the optional Customer extra,
 * builds the views and sends a first query with an empty keyword. Later queries come from the
 * search button or from picking a speech-recognition result, and each sends the current bill type,
 * customer ID and typed keyword. Responses arrive through the request listener callbacks, which
 * refill tradeRecordList, recompute dMaxNum and refresh MyAdapter. MyAdapter's getView reads that
 * shared list and maximum to size each bar.
 */
package com.dornemex.kisflag.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.TradeRecord;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public class TradeRecordActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener{
	
	/**
	 * Request code passed when starting speech input and matched in onActivityResult, so
	 * recognizer results reach DealSpeakInput.
	 */
	public static final int SPEAK_REQUEST = 1;
	private EditText editSearch;
	private HttpUtil hu;
	private View loadingView;
	private ListView listView;
	private ArrayList<TradeRecord> tradeRecordList;
	private MyAdapter adapter;
	/**
	 * Stays -1 when the intent carries no Customer, and that value is still sent with every query.
	 */
	private int customerID = -1;
	/**
	 * Bill type sent with each query: 1 for the bill tab, 2 for the stock tab. It starts at 1,
	 * which matches the first query sent from onCreate.
	 */
	private int mbilltype = 1;
	private TextView tvbill;
	private TextView tvstock;
	private RelativeLayout rlayoutbill;
	private RelativeLayout rlayoutstock;
	/**
	 * Largest amount in the current list, never below 1 because of GetMaxNum. getView divides by
	 * it to size the bars.
	 */
	private double dMaxNum;
	private ListView speakListView;
	/**
	 * Recognizer results shown in speakListView. Item clicks index into this list, and
	 * DealSpeakInput fills it before that list becomes visible.
	 */
	private List<String> speakItems ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traderecord);
		Customer c = (Customer)getIntent().getSerializableExtra("Customer");
		if (c != null) {
			customerID = c.getCustomerID();
		}
		// Must run before the query is sent, because the response callback uses the list, adapter
		// and loading view created here.
		loadview();
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		hu.queryTraderecord(mbilltype, customerID, 0, "");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hu.release();
		hu = null;
		// The list is emptied and dropped after the helper is released; getCount reports 0 for a
		// null list.
		tradeRecordList.clear();
		tradeRecordList = null;
	}
	
	private void loadview() {
		tradeRecordList = new ArrayList<TradeRecord>();
		adapter = new MyAdapter(getParent());
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		loadingView = findViewById(R.id.loading);
		// The spinner shows from the start because onCreate sends a query right after this method
		// returns.
		loadingView.setVisibility(View.VISIBLE);
		this.editSearch = (EditText) this.findViewById(R.id.params);
		editSearch.setHint("业务员");
		this.tvbill = (TextView) this.findViewById(R.id.tvbill);
		this.tvstock = (TextView) this.findViewById(R.id.tvstock);
		
        this.rlayoutbill = (RelativeLayout) this.findViewById(R.id.rlayoutbill);
        this.rlayoutstock = (RelativeLayout) this.findViewById(R.id.rlayoutstock);
        // Tab clicks only change mbilltype and the tab backgrounds. The new type takes effect on
        // the next search, not at once.
        this.rlayoutbill.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				mbilltype = 1;
				rlayoutbill.setBackgroundResource(R.drawable.tradetabselect);
				rlayoutstock.setBackgroundResource(R.drawable.tradetabunselect);	
			}		        			
		});
        
        this.rlayoutstock.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				mbilltype = 2;
				rlayoutstock.setBackgroundResource(R.drawable.tradetabselect);
				rlayoutbill.setBackgroundResource(R.drawable.tradetabunselect);	
			}		        			
		});
		
		Button bt_serch = (Button) this.findViewById(R.id.buttonSearch);
		bt_serch.setOnClickListener(new View.OnClickListener()
		{
    		public void onClick(View v) 
    		{
    			reSearchData();
    		}
    		});
            
		Button bt_clear = (Button) this.findViewById(R.id.clear);
		bt_clear.setOnClickListener(new View.OnClickListener()
		{
    		public void onClick(View v) 
    		{
        		editSearch.setText("");
    		}
    		});
		
		speakListView = (ListView) this.findViewById(R.id.speakListView);
        speakListView.setCacheColorHint(Color.TRANSPARENT);
        speakListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// Choosing a spoken phrase swaps back to the record list, puts the phrase into the
			// search box and searches. reSearchData then reads the keyword from editSearch, just
			// as it does for a typed search.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				speakListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				editSearch.setText(speakItems.get(position));
				reSearchData();
			}});
		
        RelativeLayout layoutYuyin = (RelativeLayout)this.findViewById(R.id.layoutYuyin);
        layoutYuyin.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    KdAppCls.speakInput(TradeRecordActivity.this,SPEAK_REQUEST);
			}
        });

	}
	
	/**
	 * Reads the keyword, hides the keyboard, shows the spinner and queries with the current tab's
	 * bill type. The offset argument is 0 here, as it is in onCreate.
	 */
	private void reSearchData() {
		String keyword = editSearch.getText().toString();
		this.hideInput(this.editSearch);
		loadingView.setVisibility(View.VISIBLE);
		hu.queryTraderecord(mbilltype, customerID, 0, keyword);
	}
	
	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	
	/**
	 * Runs on any successful request, so the list is emptied and the spinner hidden for every
	 * success. Only responses flagged TRADE_RECORD_FLAG are parsed into rows.
	 */
	public void onRequsetSuccess(KDHttpRequest request) {
		Log.d("response", request.getResponseString());
		// Clearing before parsing keeps rows from an earlier search from mixing with the new ones,
		// and telling the adapter at once lets a search that finds nothing show no rows.
		this.tradeRecordList.clear(); 
		adapter.notifyDataSetChanged();
		loadingView.setVisibility(View.GONE);
		if (request.getFlag() == HttpUtil.TRADE_RECORD_FLAG) {
			try {
				// The raw string goes through DealJsonStr before parsing. A malformed body throws
				// JSONException and lands in the catch below. A null QueryResponse or a result
				// other than 1 leaves the list empty and shows a toast.
				QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil.DealJsonStr(request.getResponseString())));
				if (qr == null) {
					Toast.makeText(this, "服务端数据异常.", Toast.LENGTH_SHORT).show();
				} else {
					if (qr.getResult() == 1) {
						JSONArray jArr = qr.getjArray();
						if (jArr != null) {
							int len = jArr.length();
							for (int i = 0; i < len; i++) {
								// Each array element becomes one row, kept in the server's order.
								TradeRecord tr = TradeRecord.valueOf(jArr.optJSONObject(i));
								tradeRecordList.add(tr);
							}
						}
						
					    // The maximum is recomputed before the refresh so that getView scales bars
					    // against the new data.
					    dMaxNum = this.GetMaxNum();
						adapter.notifyDataSetChanged();
				
					} else {
						Toast.makeText(this, qr.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "服务端数据异常.", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	/**
	 * Starting at 1 keeps the divisor positive. For amounts 0.5 and 0.8 it returns 1, so both bars
	 * stay short; for 250 and 1000 it returns 1000; an empty list also gives 1.
	 */
	private double GetMaxNum(){
		double dmax = 1;
		for (int i=0;i<tradeRecordList.size();i++){
			if (dmax < tradeRecordList.get(i).getAmount()){
				dmax = tradeRecordList.get(i).getAmount();
			}
		}
		return dmax;
	}

	/**
	 * Hides the spinner and shows a toast without clearing the list, so rows from the previous
	 * search stay on screen.
	 */
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Same handling as a failed request, and the exception message is also logged.
	 */
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		Log.d("flagsaler", "TradeRecordActivity onRequsetError" + e.getMessage());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Only successful recognizer results are handled; any other result leaves both lists as
	    // they were.
	    if(requestCode==SPEAK_REQUEST && resultCode==RESULT_OK)
	        DealSpeakInput(data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replaces the record list on screen with the candidate phrases from EXTRA_RESULTS, so the
	 * user can pick one.
	 */
	void DealSpeakInput(Intent data){
        speakListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
	    speakItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    speakListView.setAdapter(new ArrayAdapter<String>(this,R.layout.list_item1, speakItems));
	}
	
	/**
	 * Holds a bar row's child views and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	public static final class ViewHolder {
		public TextView bar0;
		public TextView bar;
		public TextView bar1;

		public TextView first;
		public TextView second;
		public RelativeLayout lvItem;
	}

	public class MyAdapter extends BaseAdapter {
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tradeRecordList == null ? 0 : tradeRecordList.size();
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
			// A new row is inflated and its three bar segments get their fixed drawables once. A
			// recycled row reuses the holder and only has its width and texts reset below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listviewbaritem, null);
				holder.bar0 = (TextView) convertView.findViewById(R.id.tvBar0);
				holder.bar = (TextView) convertView.findViewById(R.id.tvBar);
				holder.bar1 = (TextView) convertView.findViewById(R.id.tvBar1);
				holder.lvItem = (RelativeLayout)convertView.findViewById(R.id.lvItem);
				holder.bar0.setBackgroundResource(R.drawable.b1);
				holder.bar.setBackgroundResource(R.drawable.b11);
				holder.bar1.setBackgroundResource(R.drawable.b111);
				holder.first = (TextView) convertView.findViewById(R.id.tv_first);
				holder.second = (TextView) convertView.findViewById(R.id.tv_second);
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bar width example: a screen 1116 px wide gives 1080. An amount of 250 with dMaxNum
			// 1000 gives 270 px. A zero, negative or tiny amount is raised to the 2 px minimum.
			double dval = tradeRecordList.get(position).getAmount();
			
			int screenWidth = AndroidUtils.Screen.getMetrics().widthPixels-36;
			int iminwidth = 2; 
			int iwidth = (int)(dval/dMaxNum * screenWidth); 
			
			if (iwidth < iminwidth){
				iwidth = iminwidth;
			}
			holder.bar.setWidth(iwidth);
			
		    // The record's item ID is shown as a month padded to two digits: 3 becomes "03", and
		    // 12 stays "12".
		    int month = tradeRecordList.get(position).getItemID();
		    String strMonth = month + ""; 
		    if (month < 10){
		    	strMonth = "0" + strMonth;
		    }

			holder.first.setText(strMonth + "月");
			holder.second.setText("¥ " + Utility.stringFromNumber(dval));
			// Even and odd rows alternate between two background drawables.
			if (position % 2 == 0) {
				holder.lvItem.setBackgroundResource(R.drawable.listitembar1);
			} else {
				holder.lvItem.setBackgroundResource(R.drawable.listitembar2);
			}
			return convertView;
		}

	}

}
