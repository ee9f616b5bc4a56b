/*
 * Lists sale orders (bill type 1) or out-stock bills (type 2) grouped by date. It merges bills
 * paged in from the server through HttpUtil with drafts saved on the phone. serverBills and
 * draftBills hold both types, refreshSections rebuilds sections and sectionDates for the current
 * type, and HistoryAdapter reads only those. The cart reports bill changes through hisHandler,
 * published in KdAppCls while this screen lives. Rows can be opened through the parent tab group,
 * or checked and sent to BluetoothPrint.
 */
package com.dornemex.kisflag.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SaleOrder;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.data.entity.TheRecordOfSOH;
import com.dornemex.kisflag.database.RecordOfSODBAdapter;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.GroupBaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;
import zlib.widget.tabbar.OnActivityResultHandler;

/**
 * 单据历史：订单/出库单列表（服务器单据加上手机里暂存的未提交单据），按日期分组；
 * 点击查看详情，勾选后蓝牙打印。
 */
public class HistoryActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener,
		XListView.IXListViewListener, OnActivityResultHandler {

	/**
	 * Id of the session-timeout dialog shown when the server answers with result 10.
	 */
	public static final int TIMEOUT_DIALOG = 1;
	/**
	 * Rows asked for per server request.
	 */
	private static final int PAGESIZE = 10;
	private static final int DETAIL_REQUEST = 222;

	private int mBillType = 1;// 1订单，2出库单
	/**
	 * Starts at -1, which no setting maps to, so the first onResume always runs a search.
	 */
	private int mBuildFromMobile = -1;// 列表当前使用的"单据列表显示"设置
	/**
	 * False until the first page of the current search has arrived. moreSearch then pages from the
	 * loaded count, and onRequsetSuccess replaces the old list on that first page.
	 */
	private boolean isFirstLoadSuccess;
	/** 下标1为订单，2为出库单 */
	private final List<List<SaleOrder>> serverBills = new ArrayList<List<SaleOrder>>();
	/**
	 * Drafts per bill type, indexed like serverBills; refilled from the database by loadDrafts and
	 * edited by hisHandler.
	 */
	private final List<List<SaleOrder>> draftBills = new ArrayList<List<SaleOrder>>();
	private final List<String> sectionDates = new ArrayList<String>();
	/**
	 * Rows of each date group, parallel to sectionDates; rebuilt only in refreshSections.
	 */
	private final List<List<SaleOrder>> sections = new ArrayList<List<SaleOrder>>();

	private XListView listview;
	private View loadingView;
	private Button btnSale;
	private Button btnStock;
	private HistoryAdapter adapter;
	private HttpUtil hu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist);
		// Three lists so bill types 1 and 2 can be used directly as indexes; index 0 stays empty.
		for (int i = 0; i < 3; i++) {
			serverBills.add(new ArrayList<SaleOrder>());
			draftBills.add(new ArrayList<SaleOrder>());
		}
		loadingView = findViewById(R.id.loading);
		btnSale = (Button) findViewById(R.id.btnSale);
		btnStock = (Button) findViewById(R.id.btnStock);
		View.OnClickListener click = new BtnClick();
		btnSale.setOnClickListener(click);
		btnStock.setOnClickListener(click);
		findViewById(R.id.button_print).setOnClickListener(click);

		listview = (XListView) findViewById(R.id.listViewHistory);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new HistoryAdapter(this);
		listview.setAdapter(adapter);

		hu = new HttpUtil(this);
		hu.setLinstener(this);
		// Publishes the handler so the cart can report changes; onDestroy clears it only if it
		// still points here.
		KdAppCls.hisHandler = hisHandler;
		// Shows the local sale-order drafts at once; the server search starts from onResume.
		showBillType(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "0"只显示手机开的单据，其它显示全部；设置改了就重新取数
		int buildFromMobile = "0".equals(KdAppCls.GetKeySharedPreferences(this, "historyListShowType")) ? 1 : 0;
		// Returning to the screen with the same setting keeps the loaded list.
		if (buildFromMobile != mBuildFromMobile) {
			mBuildFromMobile = buildFromMobile;
			startSearch();
		}
	}

	@Override
	protected void onDestroy() {
		// Another instance may have replaced the handler since, so only this screen's own handler
		// is cleared.
		if (KdAppCls.hisHandler == hisHandler) {
			KdAppCls.hisHandler = null;
		}
		hu.release();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == TIMEOUT_DIALOG) {
			// When embedded in a tab group, the dialog is made on the parent activity.
			return AlertFactory.makeTimeoutDilaog(getParent() instanceof ActivityGroup ? getParent() : this);
		}
		return super.onCreateDialog(id);
	}

	/** 购物车发来的单据变化：18新增，19修改，20删除本地暂存单(单号) */
	private final Handler hisHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 18: {
				SaleOrder so = (SaleOrder) msg.obj;
				(so.getOrderID() > 0 ? serverBills : draftBills).get(so.getBillType()).add(0, so);
				break;
			}
			case 19: {
				SaleOrder so = (SaleOrder) msg.obj;
				List<SaleOrder> list = serverBills.get(so.getBillType());
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getOrderID() == so.getOrderID()) {
						// The edited bill keeps the number already shown for it.
						so.setOrderNo(list.get(i).getOrderNo());
						list.set(i, so);
					}
				}
				break;
			}
			case 20:
				for (List<SaleOrder> drafts : draftBills) {
					// Walks backwards so removing an entry does not skip the next one; drafts of
					// both types are searched.
					for (int i = drafts.size() - 1; i >= 0; i--) {
						if (drafts.get(i).getOrderNo().equals(msg.obj)) {
							drafts.remove(i);
						}
					}
				}
				break;
			default:
				// Unknown messages change nothing and skip the redraw.
				return;
			}
			refreshSections();
		}
	};

	private void showBillType(int billType) {
		mBillType = billType;
		btnSale.setSelected(billType == 1);
		btnStock.setSelected(billType == 2);
		// Drafts are reloaded from the database each time a type is shown, then grouped with
		// whatever server bills of that type are held.
		loadDrafts();
		refreshSections();
	}

	/** 手机里暂存的该类单据，和购物车报来的一样列为未提交单据 */
	private void loadDrafts() {
		List<SaleOrder> drafts = draftBills.get(mBillType);
		drafts.clear();
		RecordOfSODBAdapter db = new RecordOfSODBAdapter(this);
		for (String billCode : db.queryBillCodes(mBillType)) {
			TheRecordOfSOH head = db.queryHead(billCode, mBillType);
			double amount = 0;
			for (TheRecordOfSO row : db.query(billCode, mBillType)) {
				// The draft total is the sum of price times quantity over its rows, e.g. 2 × 3.5 +
				// 1 × 4 = 11; a FROB of -1 stores it negated.
				amount += row.getPrice() * row.getQty();
			}
			SaleOrder so = new SaleOrder();
			so.setOrderNo(billCode);
			so.setCustomerName(head.getCustName());
			so.setSoDate(head.getBillDate());
			so.setFROB(head.getFROB());
			so.setAmount(head.getFROB() == -1 ? -amount : amount);
			so.setIsOverDue(-1);
			so.setBillType(mBillType);
			drafts.add(so);
		}
		// The database is closed once all drafts are read.
		db.close();
	}

	private void startSearch() {
		// Marks the next reply as the first page, so it replaces the held list instead of adding
		// to it.
		isFirstLoadSuccess = false;
		loadingView.setVisibility(View.VISIBLE);
		moreSearch();
	}

	private void moreSearch() {
		// Server rows are numbered from 1: with 10 bills loaded the next request asks for rows 11
		// to 20, and a new search asks for 1 to 10.
		int from = isFirstLoadSuccess ? serverBills.get(mBillType).size() : 0;
		try {
			JSONObject jo = new JSONObject();
			// CustomerID -1 and an empty keyword ask for bills of all customers.
			jo.put("CustomerID", -1);
			jo.put("Keyword", "");
			jo.put("BuildFromMobile", mBuildFromMobile);
			if (mBillType == 1) {
				hu.querySO(0, jo, from + 1, from + PAGESIZE);
			} else {
				hu.queryOutStock(0, jo, from + 1, from + PAGESIZE);
			}
		} catch (Exception e) {
			// If the query cannot be built, only the loading view is hidden and nothing is sent.
			loadingView.setVisibility(View.GONE);
		}
	}

	/** 本地暂存单在前、服务器单据在后，相同日期的单据归为一组 */
	private void refreshSections() {
		// A LinkedHashMap keeps groups in first-seen order, so dates of drafts come before dates
		// met only among server bills.
		LinkedHashMap<String, List<SaleOrder>> byDate = new LinkedHashMap<String, List<SaleOrder>>();
		List<SaleOrder> all = new ArrayList<SaleOrder>(draftBills.get(mBillType));
		all.addAll(serverBills.get(mBillType));
		for (SaleOrder so : all) {
			String date = so.getSODate() == null ? "" : so.getSODate();
			// Only the first ten characters of the date count, so entries of the same day share a
			// group; a missing date forms a group with an empty heading.
			date = date.length() > 10 ? date.substring(0, 10) : date;
			if (!byDate.containsKey(date)) {
				byDate.put(date, new ArrayList<SaleOrder>());
			}
			byDate.get(date).add(so);
		}
		sectionDates.clear();
		sectionDates.addAll(byDate.keySet());
		sections.clear();
		sections.addAll(byDate.values());
		// The adapter reads sections directly, so it must be notified after each rebuild.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		moreSearch();
	}

	/** 结果经页面组（SOHistoryTabGroup）送回 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 详情里点了"再来一单"：单据已交给购物车，切到购物车页
		if (requestCode == DETAIL_REQUEST && KdAppCls.ViewResultCode == 1) {
			// The outcome is read from KdAppCls.ViewResultCode; resultCode and data are not looked
			// at.
			KdAppCls.tabHost.setCurrentTabByTag("cart");
		}
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		int flag = request.getFlag();
		// Maps the request flag to its bill type; any other flag gives 0.
		int billType = flag == HttpUtil.SO_LIST_FLAG ? 1 : flag == HttpUtil.OutStock_LIST_FLAG ? 2 : 0;
		// A reply for a type no longer shown, for example after switching before it arrived, is
		// dropped.
		if (billType != mBillType) {
			return;
		}
		try {
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil.DealJsonStr(request.getResponseString())));
			if (qr == null) {
				showToast("服务器返回数据异常!");
			} else if (qr.getResult() == 1) {
				List<SaleOrder> list = serverBills.get(billType);
				// The first page of a search replaces the held list; later pages are appended.
				if (!isFirstLoadSuccess) {
					isFirstLoadSuccess = true;
					list.clear();
				}
				JSONArray ja = qr.getjArray();
				for (int i = 0; i < ja.length(); i++) {
					SaleOrder so = billType == 1 ? SaleOrder.valueOf(ja.getJSONObject(i))
							: SaleOrder.valueOfOutStock(ja.getJSONObject(i));
					// The bill type is set from the request, since lists and drafts are kept by
					// type.
					so.setBillType(billType);
					list.add(so);
				}
				listview.stopLoadMore();
				// Example: with a total of 25 and 20 held, loading more is enabled; after the next
				// page of 5 the list reaches 25 and loading more is marked complete.
				if (list.size() >= qr.getTotalCount()) {
					listview.completeLoadMore();
				} else {
					listview.setPullLoadEnable(true);
				}
				refreshSections();
			} else if (qr.getResult() == 10) {
				// Result 10 shows the timeout dialog.
				showDialog(TIMEOUT_DIALOG);
			} else {
				showToast(qr.getMessage());
			}
		} catch (Exception e) {
			// Any failure in reading the reply ends in a toast; the bills already held are kept.
			showToast("下载单据数据异常");
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		// On failure the load-more footer is stopped so loading can be tried again.
		listview.stopLoadMore();
		showToast(R.string.connect_exception);
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		listview.stopLoadMore();
		showToast(R.string.connect_error);
	}

	private void openDetail(SaleOrder so) {
		Intent intent = new Intent(this, SODetailActivity.class);
		intent.putExtra("BillType", mBillType);
		intent.putExtra("SaleOrderID", so.getOrderID());
		intent.putExtra("SaleOrderNo", so.getOrderNo());
		intent.putExtra("FROB", so.getFROB());
		// Drafts, which have no positive order id, are flagged as temporary bills.
		intent.putExtra("FIsTempBill", so.getOrderID() > 0 ? 0 : 1);
		// 嵌在页面组里收不到结果，由页面组发出请求
		getParent().startActivityForResult(intent, DETAIL_REQUEST);
	}

	/** 勾选的单据按列表顺序交给蓝牙打印 */
	private void printSelected() {
		// The shared print list is emptied first, then filled in on-screen order, groups from top
		// to bottom.
		KdAppCls.paperNoList.clear();
		for (List<SaleOrder> section : sections) {
			for (SaleOrder so : section) {
				// A null selection counts as unchecked.
				if (Boolean.TRUE.equals(so.getbSelect())) {
					KdAppCls.paperNoList.add(so);
				}
			}
		}
		if (KdAppCls.paperNoList.size() == 0) {
			showToast("请先勾选要打印的单据");
			return;
		}
		Intent intent = new Intent(this, BluetoothPrint.class);
		intent.putExtra("BillType", mBillType);
		startActivity(intent);
	}

	/**
	 * One listener type serves the type buttons, the print button and, through the adapter, each
	 * row and its check box. Row views carry their SaleOrder as the tag.
	 */
	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSale:
				showBillType(1);
				// Switching type shows the drafts at once, then starts a fresh server search.
				startSearch();
				break;
			case R.id.btnStock:
				showBillType(2);
				startSearch();
				break;
			case R.id.button_print:
				printSelected();
				break;
			case R.id.itemLayoutAll:
				openDetail((SaleOrder) v.getTag());
				break;
			case R.id.btn_listItemCheck: {
				SaleOrder so = (SaleOrder) v.getTag();
				// Toggles the bill's flag and shows it on the box; recycled rows redraw the box
				// from the bill.
				so.setbSelect(!Boolean.TRUE.equals(so.getbSelect()));
				((CheckBox) v).setChecked(so.getbSelect());
				break;
			}
			}
		}
	}

	/**
	 * Feeds GroupBaseAdapter with one section per date and one row per bill, all taken from
	 * sections and sectionDates.
	 */
	private class HistoryAdapter extends GroupBaseAdapter {
		private final LayoutInflater mInflater;
		private final View.OnClickListener click = new BtnClick();

		HistoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getSectionCount() {
			return sections.size();
		}

		public int getRowCount(int section) {
			return sections.get(section).size();
		}

		public Object getRowItem(int row, int section) {
			return sections.get(section).get(row);
		}

		public View getSectionView(int section, int position, View convertView, ViewGroup parent) {
			// Section and row views are recycled only for the same kind, told apart by the tag
			// string set when inflated.
			if (convertView == null || !convertView.getTag().equals("section")) {
				convertView = mInflater.inflate(R.layout.history_section, null);
				convertView.setTag("section");
			}
			((TextView) convertView.findViewById(R.id.tvDate)).setText(sectionDates.get(section));
			return convertView;
		}

		public View getRowView(int row, int section, int position, View convertView, ViewGroup parent) {
			if (convertView == null || !convertView.getTag().equals("row")) {
				convertView = mInflater.inflate(R.layout.history_row, null);
				convertView.setTag("row");
				// Listeners are set once per inflated row; each bind only updates the tags they
				// read.
				convertView.findViewById(R.id.itemLayoutAll).setOnClickListener(click);
				convertView.findViewById(R.id.btn_listItemCheck).setOnClickListener(click);
			}
			SaleOrder so = sections.get(section).get(row);
			// Bills without a positive order id are drafts and are marked as not submitted.
			boolean draft = so.getOrderID() <= 0;
			((TextView) convertView.findViewById(R.id.tvOrderNum)).setText(so.getOrderNo() + (draft ? " (未提交)" : ""));
			((TextView) convertView.findViewById(R.id.tvCust)).setText(so.getCustomerName());
			// A FROB of -1 shows the stored amount negated.
			double amount = so.getFROB() == -1 ? -so.getAmount() : so.getAmount();
			((TextView) convertView.findViewById(R.id.tvMoney)).setText("¥" + Utility.stringFromNumber(amount));
			convertView.findViewById(R.id.itemLayoutAll).setTag(so);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.btn_listItemCheck);
			check.setTag(so);
			check.setChecked(Boolean.TRUE.equals(so.getbSelect()));
			return convertView;
		}
	}
}
