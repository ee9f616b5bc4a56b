/*
 * Shows the sale-price detail rows of one item under one sales policy, fetched from the server a
 * page at a time. onCreate reads the policy, item and MaterialSell extras, builds the header and
 * list, and starts the first query only when the MaterialSell is present. startSearch and the
 * list's load-more callback both go through moreSearch, which works out the page range from how
 * many rows are already held. HttpUtil reports back through the three onRequset callbacks.
 * isFirstLoadSuccess is shared by all of them: it picks the start index, tells the success path to
 * clear old rows once, and tells the failure paths whether to close load-more.
 */
package com.dornemex.kisflag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.data.entity.MaterialSell;
import com.dornemex.kisflag.data.entity.MaterialSellDetail;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;

/**
 * 销售价格明细页面
 * 
 * 功能点： 1.查看单品销售价格明细
 */
public class SellDetailActivity extends CommonActivity implements
		KDHttpRequest.KDHttpRequestLinstener {
	private XListView listView;// 数据表格
	private List<Object> materialSellPriceDetails;// 数据源（已加载的全部明细）
	private HttpUtil hu;// HTTP请求对象
	private View loadingView;// 加载视图
	private LinearLayout headView;// 标题视图
	private boolean isFirstLoadSuccess;// 是否首次加载成功
	/**
	 * Rows per request; moreSearch adds it to the start index to get the end of the requested
	 * range.
	 */
	public static final int PAGESIZE = 10;// 每一页加载多少条数据
	private int policyID;// 销售政策id
	private int policyNo;// 销售政策单据号
	private int materialID;// 单品id
	private MaterialSell ms;// 从外部传进的对象
	private SpdAdapter spdAdapter;// 显示价格明细页面的适配器（自定义布局）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_detail);
		Intent intent = getIntent();
		// Missing int extras fall back to 0.
		policyID = intent.getIntExtra("policyID", 0);
		policyNo = intent.getIntExtra("policyNo", 0);
		materialID = intent.getIntExtra("materialID", 0);
		ms = (MaterialSell) intent.getSerializableExtra("MaterialSell");
		materialSellPriceDetails = new ArrayList<Object>();

		loadView();

		// The listener is set before startSearch so that the response to the first request reaches
		// this activity's callbacks.
		hu = new HttpUtil(this);
		hu.setLinstener(this);

		if (ms != null) {
			startSearch();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's getCount treats the nulled list as empty.
		if (materialSellPriceDetails != null) {
			materialSellPriceDetails.clear();
			materialSellPriceDetails = null;
		}

		hu.release();
		hu = null;
	}

	/**
	 * 加载要显示的视图
	 * 
	 */
	private void loadView() {

		loadingView = findViewById(R.id.loading);

		headView = (LinearLayout) findViewById(R.id.headView);

		((TextView) findViewById(R.id.title)).setText("销售价格明细");
		Button bt_back = (Button) findViewById(R.id.back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView txt_material = (TextView) findViewById(R.id.material);
		txt_material.setText(ms.materialName);

		TextView txt_model = (TextView) findViewById(R.id.model);
		// A model held as the text "null" is shown as an empty label instead of the word.
		if (ms.model.equals("null")) {
			txt_model.setText(getString(R.string.model) + ":");
		} else {
			txt_model.setText(getString(R.string.model) + ": " + ms.model);
		}

		TextView txt_item = (TextView) findViewById(R.id.item);
		
		// With the value -1000 the item name is shown alone; any other policy id prefixes it with
		// the itemHint extra.
		if (policyID == -1000) {
			// 只显示名称，不加前缀
			txt_item.setText(ms.itemName);
		} else {
			// 显示 itemHint: 名称
			txt_item.setText(getIntent().getStringExtra("itemHint") + ": "
					+ ms.itemName);
		}

		spdAdapter = new SpdAdapter();

		listView = (XListView) findViewById(R.id.listview);
		// Pull-to-load stays off until a response shows that the server holds more rows than are
		// loaded; refresh stays off throughout.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(spdAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {

				moreSearch();
			}
		});
	}

	/**
	 * 按指定的销售政策id，单品id查询，销售价格明细
	 * 
	 */
	private void startSearch() {
		// Resetting the flag makes moreSearch start from index 0 and makes the next success
		// replace the list instead of appending to it.
		isFirstLoadSuccess = false;
		moreSearch();
	}

	/**
	 * 加载信息，从服务器端获取数据
	 * 
	 */
	private void moreSearch() {
		// Before the first success the range restarts at 0 even if rows are held; after it, the
		// range continues from the current count. Example: on the first load the request carries 1
		// and 10; with 10 rows loaded and PAGESIZE 10, it carries 11 and 20.
		int nFromIndex = 0;
		if (isFirstLoadSuccess) {
			nFromIndex = materialSellPriceDetails.size();
		}
		int nToIndex = nFromIndex + PAGESIZE;
		
		// 请求服务器 
		JSONArray js = new JSONArray();
		// The item number is sent both as its own argument and as the single element of this
		// array.
		js.put(ms.itemNo);
		hu.sellPriceDetailSearch(policyID, policyNo, materialID,
				ms.itemNo, nFromIndex + 1, nToIndex, js);
	}

	/**
	 * 请求成功时处理
	 * 
	 */
	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		Log.d("SellDetailActivity", "response:" + request.getResponseString());
		// The header is revealed on any successful response, whatever its result code.
		headView.setVisibility(View.VISIBLE);
		switch (request.getFlag()) {
		// 加载数据
		case HttpUtil.SELL_PRICE_DETAIL_FLAG: {
			// Both list indicators are stopped before parsing, so they end even when the result is
			// an error.
			listView.stopRefresh();
			listView.stopLoadMore();

			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			
			QueryResponse qr = JsonParser.parserSellDetailResponse(strMsg);

			// Result 1 adds rows, 10 shows the timeout dialog, and any other code shows the
			// server's message as a toast. A result of 1 with null data changes nothing but the
			// indicators.
			if (qr.result == 1) {
				if (qr.data != null) {

					// Only the first successful page clears the list, which drops anything left
					// from before startSearch.
					if (!isFirstLoadSuccess) {
						isFirstLoadSuccess = true;
						materialSellPriceDetails.clear();
					}

					materialSellPriceDetails.addAll(qr.data);

					spdAdapter.notifyDataSetChanged();

					// Example: totalCount 25 with 20 rows held enables pull-to-load; once the next
					// page brings the count to 25, load-more is completed.
					if (qr.totalCount <= materialSellPriceDetails.size()) {
						listView.completeLoadMore();
					} else {
						listView.setPullLoadEnable(true);
					}
				}
			} else if (qr.result == 10) {
				AlertFactory.makeTimeoutDilaog(this).show();
			} else {
				Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
		// Runs after the switch so the loading view also hides for flags this activity does not
		// handle.
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 调用失败时处理
	 * 
	 */
	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);

		listView.stopRefresh();
		listView.stopLoadMore();
		// If no page has arrived yet, load-more is closed so an empty list does not offer more;
		// after a success it stays available for another try.
		if (!isFirstLoadSuccess) {
			listView.completeLoadMore();
		}

		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * 异常处理
	 * 
	 */
	@Override
	public void onRequsetError(KDHttpRequest request, Exception ex) {
		loadingView.setVisibility(View.GONE);

		listView.stopRefresh();
		listView.stopLoadMore();
		if (!isFirstLoadSuccess) {
			listView.completeLoadMore();
		}

		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 销售价格明细适配器
	 * 
	 */
	class SpdAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Returns 0 once onDestroy has nulled the list.
			return materialSellPriceDetails == null ? 0
					: materialSellPriceDetails.size();
		}

		@Override
		public Object getItem(int position) {

			return materialSellPriceDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// only when no view is passed in.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = getLayoutInflater().inflate(
						R.layout.sell_detail_listitem, null);

				viewHolder.txt_price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.txt_qty = (TextView) convertView.findViewById(R.id.qty);
				viewHolder.txt_date = (TextView) convertView
						.findViewById(R.id.date);
				viewHolder.txt_AuxPropName = (TextView) convertView
						.findViewById(R.id.AuxPropName);

				viewHolder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 最后一项使用尾部背景，其余使用中间背景
			if (position == materialSellPriceDetails.size() - 1) {
				viewHolder.itemLayout.setBackgroundResource(R.drawable.pricetail);
			} else {
				viewHolder.itemLayout
						.setBackgroundResource(R.drawable.pricemiddle);
			}

			// Each element is cast to MaterialSellDetail, so the list must hold only that type
			// even though it is declared as Object.
			MaterialSellDetail msd = (MaterialSellDetail) materialSellPriceDetails
					.get(position);
			if (msd != null) {

				String pricetype = msd.priceType;
				// Empty, null or the text "null" add no suffix; otherwise a type such as "VIP"
				// becomes "(VIP)" after the unit.
				if (pricetype != null && !pricetype.equalsIgnoreCase("")
						&& !pricetype.equalsIgnoreCase("null")) {
					pricetype = "(" + pricetype + ")";
				} else {
					pricetype = "";
				}
				
				viewHolder.txt_price.setText("报价: " + msd.price + msd.currency
						+ " / " + msd.unit + pricetype);

				// An upper quantity of 0 is shown as unlimited instead of as a range.
				if (msd.qtyTo == 0) {
					
					viewHolder.txt_qty.setText(getString(R.string.sellQty)
							+ ": (无限制)");
				} else {
					viewHolder.txt_qty.setText(getString(R.string.sellQty)
							+ ": " + msd.qtyFrom + " 到 " + msd.qtyTo);
				}

				viewHolder.txt_date.setText(getString(R.string.validDate)
						+ ": " + msd.effectDate + " 到 " + msd.expireDate);

				String AuxPropName = msd.AuxPropName;
				// An empty auxiliary property is shown as "无".
				if (msd.AuxPropName.equals("")) {
					AuxPropName = "无";
				}
				viewHolder.txt_AuxPropName.setText("辅助属性: " + AuxPropName);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView txt_price; // 报价
		TextView txt_qty; // 数量
		TextView txt_date; // 有效日期
		TextView txt_AuxPropName;// 辅助属性
		RelativeLayout itemLayout;
	}

}
