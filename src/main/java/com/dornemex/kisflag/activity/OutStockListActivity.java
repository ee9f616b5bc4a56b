/*
 * Shows a paged list of outbound stock bills from the server, filtered by a typed or spoken
 * keyword and, when a Customer extra is passed in, by that customer. A new search resets paging
 * and asks for rows 1 to 10, and each load-more asks for the next ten after the rows already held.
 * Replies arrive through the request listener callbacks, which replace or extend soList depending
 * on isFirstLoadSuccess and then refresh the adapter. Tapping a row opens the detail screen, and
 * voice results appear in a second list whose pick starts a new search.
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

public class OutStockListActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener {

	/**
	 * Rows asked per request; moreSearch turns it into an inclusive 1-based range, so the first
	 * page is rows 1 to 10.
	 */
	public static final int PAGESIZE = 10;
	private MyAdapter adapter;
	private LogoutReceiver logoutReceiver;
	private ArrayList<SaleOrder> soList;
	private XListView listview;
	/**
	 * False means the next successful reply replaces soList, true means it is appended; moreSearch
	 * also reads it to pick the start offset, so it must be set before each request.
	 */
	private boolean isFirstLoadSuccess;
	private View loadingView;
	/**
	 * Keyword of the last search started from the box, reused by load-more so later pages keep the
	 * same filter.
	 */
	private String text_keyword;
	private HttpUtil hu;
	/**
	 * Position of the row last tapped; reset to -1 when a fresh reply replaces the list.
	 */
	private int mListItemSelect;
	private EditText editSearch;
	/**
	 * Parent activity when hosted in an ActivityGroup, otherwise this activity; the timeout dialog
	 * is built on it.
	 */
	private Context context;
	public static final int TIMEOUT_DIALOG = 1;// 超时登录
	private boolean isFromCustomer; // 是否从客户关联转入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saleorder);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		if (this.getParent() instanceof ActivityGroup) {
			context = this.getParent();
		} else {
			context = this;
		}
		// Only the presence of the Customer extra decides this; moreSearch reads the same extra to
		// filter by customer.
		isFromCustomer = (getIntent().getSerializableExtra("Customer") != null);
		loadView();
		soList = new ArrayList<SaleOrder>();
		hu = new HttpUtil(this);
		hu.setLinstener(this);

		// Loads the first page with an empty keyword as soon as the screen opens.
		startSearch("");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		if (soList != null) {
			soList.clear();
			soList = null;
		}
		hu.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When opened with a customer, back closes this activity directly instead of running the
		// default handling.
		if (isFromCustomer) {
			finish();
			return;
		}
		super.onBackPressed();
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIMEOUT_DIALOG:
			return AlertFactory.makeTimeoutDilaog(context);
		}
		return super.onCreateDialog(id);
	}

	private void loadView() {
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		editSearch = (EditText) findViewById(R.id.params);
		findViewById(R.id.header).setVisibility(View.GONE);
		editSearch.setHint(R.string.search_list_stock);
		Button bt_serch = (Button) this.findViewById(R.id.buttonSearch);
		bt_serch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reSearchData();
			}
		});
		Button bt_clear = (Button) this.findViewById(R.id.clear);
		bt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearch.setText("");
			}
		});
		listview = (XListView) this.findViewById(R.id.listViewSO);
		// Both pull gestures start off; a successful reply turns load-more on while the server
		// still has more rows.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setDivider(null);
		listview.setAdapter(adapter = new MyAdapter(this));
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from the first page using the current text in the box.
				isFirstLoadSuccess = false;
				text_keyword = editSearch.getText().toString();
				startSearch(text_keyword);
			}

			@Override
			public void onLoadMore() {
				// Setting the flag makes moreSearch start at the current row count, and the reply
				// is appended.
				isFirstLoadSuccess = true;
				moreSearch(text_keyword);
			}
		});

		speakListView = (ListView) this.findViewById(R.id.speakListView);
		speakListView.setCacheColorHint(Color.TRANSPARENT);
		speakListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				speakListView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// The chosen voice phrase becomes the keyword and a new search runs at once.
				editSearch.setText(speakItems.get(position));
				reSearchData();
			}
		});
		RelativeLayout layoutYuyin = (RelativeLayout) this
				.findViewById(R.id.layoutYuyin);
		layoutYuyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is matched in onActivityResult, which passes the voice results to
				// DealSpeakInput.
				KdAppCls.speakInput(OutStockListActivity.this, 1);
			}
		});
	}

	private void reSearchData() {
		// Empties the shown rows before the request, so the list is blank while loading.
		reSetListView();
		isFirstLoadSuccess = false;// 重新刷新
		loadingView.setVisibility(View.VISIBLE);
		text_keyword = editSearch.getText().toString();
		startSearch(text_keyword);
	}

	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
	}

	private void reSetListView() {
		soList.clear();
		adapter.notifyDataSetChanged();
		listview.completeLoadMore();
	}

	private void startSearch(String keyword) {
		hideInput(editSearch);
		isFirstLoadSuccess = false;
		// Clearing the flag first makes moreSearch ask from row 1 and makes the reply replace the
		// list.
		moreSearch(keyword);
	}

	private void moreSearch(String keyword) {
		// Example: with 10 rows held and the flag set, from is 10 and to is 20, so rows 11 to 20
		// are asked; a fresh search asks rows 1 to 10.
		int from = 0;
		if (isFirstLoadSuccess) {
			from = soList.size();
		}
		int to = from + PAGESIZE;
		Customer c = (Customer) getIntent().getSerializableExtra("Customer");
		JSONObject jo = new JSONObject();
		try {
			// -1 is sent as CustomerID when no Customer extra was passed.
			jo.put("CustomerID", c == null ? -1 : c.getCustomerID());
			jo.put("Keyword", keyword);
			jo.put("BuildFromMobile", 0);
			// The reply reaches the listener callbacks, and the success path handles it under
			// OutStock_LIST_FLAG.
			hu.queryOutStock(0, jo, from + 1, to);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("SOListActivity", "请求出库单列表参数错误");
		}
	}

	/**
	 * Binds soList rows to recycled item views; the row count follows soList and is 0 once the
	 * list has been dropped.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			// A new view gets its holder and click listener once, and a recycled view takes them
			// back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.custsalelistitem, null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);

				holder.orderNo = (TextView) convertView
						.findViewById(R.id.tvOrderNum);
				holder.employee = (TextView) convertView
						.findViewById(R.id.tvCust);
				holder.soDate = (TextView) convertView
						.findViewById(R.id.tvDate);

				holder.amount = (TextView) convertView
						.findViewById(R.id.tvMoney);
				holder.imgOutdate = (ImageView) convertView
						.findViewById(R.id.imgOutdate);
				holder.imgROB = (ImageView) convertView
						.findViewById(R.id.imgROB);

				// One listener per inflated view; the row position is read from the tag set on
				// each bind.
				holder.itemLayout.setOnClickListener(new BtnClick());

				holder.imgROB.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is set again on every bind because a recycled view may now show a different
			// position.
			holder.itemLayout.setTag(Integer.valueOf(position));
			final SaleOrder so = soList.get(position);

			// A FROB of -1 gives the red hint icon, and any other value gives the blue one.
			if (so.getFROB() == -1) {
				holder.imgROB.setImageResource(R.drawable.hint_red);
			} else {
				holder.imgROB.setImageResource(R.drawable.hint_blue);
			}

			holder.imgOutdate.setVisibility(View.GONE);

			holder.employee.setText("发货员: " + so.getFManagerName());
			holder.orderNo.setText("出库单(" + so.getOrderNo() + ")");
			holder.soDate.setText(so.getSODate());
			holder.amount.setText("总额:" + "¥"
					+ Utility.stringFromNumber(so.getAmount()));
			// For FROB -1 the amount is shown negated, so a stored -250 is formatted as 250.
			if (so.getFROB() == -1) {
				holder.amount.setText("总额:"
						+ "¥"
						+ Utility.stringFromNumber(so.getAmount()
								* -1.0));
			}

			// Even rows get the white background and odd rows the gray one, set on each bind
			// because views are recycled.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_custsale_whitebg_xml);
			} else {
				convertView.setBackgroundResource(R.drawable.list_custsale_graybg_xml);
			}

			return convertView;
		}

	}

	/**
	 * A row click opens the detail screen for the tapped bill; the btnAlter case sets shared
	 * KdAppCls values from the last selected row and closes this screen.
	 */
	public class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.itemLayout:
				mListItemSelect = (Integer) v.getTag();
				intent = new Intent(OutStockListActivity.this,
						SODetailActivity.class);
				// The detail screen gets BillType 2 and the bill's ID, number and FROB; request
				// code 222 routes its return to onActivityResult.
				intent.putExtra("BillType", 2);
				intent.putExtra("SaleOrderID",
						soList.get(mListItemSelect).getOrderID());
				intent.putExtra("SaleOrderNo", soList.get(mListItemSelect)
						.getOrderNo());
				intent.putExtra("FROB", soList.get(mListItemSelect).getFROB());
				startActivityForResult(intent, 222);
				break;
			case R.id.btnAlter:
				KdAppCls.billHead.mBillCodeId = (soList.get(mListItemSelect)
						.getOrderID());
				KdAppCls.ViewResultCode = 1;
				KdAppCls.loadBillType = 1;
				finish();
				break;
			}
		}
	}

	/**
	 * Cached child views of one row, kept as the row view's tag.
	 */
	public static final class ViewHolder {
		public RelativeLayout itemLayout;
		public TextView cName;
		public TextView employee;
		public TextView soDate;
		public TextView amount;
		public TextView tv_employee;
		public TextView orderNo;
		public TextView overdue;
		private ImageView imgOutdate;
		private ImageView imgROB;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 222) {
			// After the detail screen returns, a ViewResultCode of 1 closes this list as well.
			if (KdAppCls.ViewResultCode == 1) {
				finish();
			}
		}else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				DealSpeakInput(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		// On error the loading view is hidden, a load-more under way ends and the current rows are
		// left as they were.
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		Log.d("flagsaler", "outstockListActivity onRequsetError"
				+ e.getMessage());
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		// Same cleanup as the error path, with a different message.
		listview.stopLoadMore();
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {

		// Hidden for every reply flag, before the body is parsed.
		loadingView.setVisibility(View.GONE);
		Log.d("onRequsetSuccess", request.getResponseString());
		switch (request.getFlag()) {
		case HttpUtil.OutStock_LIST_FLAG:
			try {
				String strMsg = request.getResponseString();
				strMsg = HttpUtil.DealJsonStr(strMsg);
				JSONObject jobject = new JSONObject(strMsg);
				QueryResponse qr = QueryResponse.valueOf(jobject);
				// A null parse ends here with a message, and the rows and flags stay as they were.
				if (qr == null) {
					Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (qr.getResult() == 1) {

					// A fresh search clears the old rows only once a good reply has arrived, and
					// sets the flag so that later pages append.
					if (!isFirstLoadSuccess) {
						isFirstLoadSuccess = true;
						mListItemSelect = -1;
						soList.clear();
						listview.setRefreshTime(Utility.nowTimeString());
					}
					int len = qr.getjArray().length();

					for (int i = 0; i < len; i++) {
						JSONObject jo = qr.getjArray().getJSONObject(i);
						soList.add(SaleOrder.valueOfOutStock(jo));
					}

					adapter.notifyDataSetChanged();
					listview.stopRefresh();
					listview.stopLoadMore();
					// Example: with 20 rows held and a TotalCount of 25, load-more stays on; once
					// the next reply brings the count to 25, completeLoadMore is called.
					if (soList.size() >= qr.getTotalCount()) {
						listview.completeLoadMore();
					} else {
						listview.setPullLoadEnable(true);
					}
				} else if (qr.getResult() == 10) {
					// Result 10 shows the login timeout dialog built in onCreateDialog.
					showDialog(TIMEOUT_DIALOG);
				} else {
					Toast.makeText(this, qr.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Log.d("QueryResponse", "Exception : " + e.getMessage());
				Toast.makeText(this, "下载出库单数据异常", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private List<String> speakItems;
	private ListView speakListView;

	/**
	 * Swaps the bill list for a list of the recognizer's candidate phrases; picking one brings the
	 * bill list back and searches with that phrase.
	 */
	void DealSpeakInput(Intent data) {
		speakListView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		speakItems = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		speakListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item1, speakItems));
	}
}
