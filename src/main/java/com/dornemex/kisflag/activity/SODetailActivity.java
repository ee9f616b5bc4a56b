/*
 * Shows one sales order or outbound-stock bill with its item rows, taking the bill id, number,
 * type and red/blue and temporary flags from the launching Intent. If the id is positive, the bill
 * is requested through HttpUtil and the header and rows are filled in onRequsetSuccess. Otherwise
 * the header and rows are read at once from RecordOfSODBAdapter in onCreate. Both paths fill
 * soDetailList, which MyAdapter renders, and money is shown negated when FROB is -1 and the bill
 * is not temporary. loadView must run before either path because both write into the views it
 * looks up.
 */
package com.dornemex.kisflag.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SODetail;
import com.dornemex.kisflag.data.entity.TheRecordOfSOH;
import com.dornemex.kisflag.database.RecordOfSODBAdapter;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

/**
 * 订单详情
 * */
public class SODetailActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener {

	/**
	 * Dialog id passed to showDialog when the server answers with result 10; onCreateDialog maps
	 * it to the timeout dialog.
	 */
	public static final int TIMEOUT_DIALOG = 1;
	/**
	 * Defaults to 1 when the extra is absent; -1 (red bill) flips the sign of totals and, for
	 * outbound rows, of quantities, unless FIsTempBill is 1.
	 */
	private Integer FROB;//红单/蓝单标识
	private Integer FIsTempBill;//是否为暂存单
	private ArrayList<SODetail> soDetailList;//订单商品列表
	private MyAdapter adapter;//订单商品适配器
	/**
	 * Positive means the bill is fetched from the server; 0 or less means it is read locally by
	 * SaleOrderNo, and row money is then recomputed as qty × price.
	 */
	private int saleOrderID;//订单ID
	private String SaleOrderNo;//订单编号
	/**
	 * Defaults to 0 when the extra is absent; with a positive id neither query is then sent, so
	 * the loading view stays visible.
	 */
	private int BillType = 0;//1为订单，2为出库单
	private ListView listview;

	/** 客户名称 */
	private TextView tvCust;
	/** 单号 */
	private TextView tvBillNo;

	private TextView tvDate;
	/** 销售方式 */
	private TextView tvSaleStyle;
	/** 合计金额 */
	private TextView tvMoney;
	/** 数据读取中 */
	private View loadingView;
	/** listview显示换页footer */
	private View footerView;
	/** 网络数据交互 */
	private HttpUtil hu;
	private RecordOfSODBAdapter dbAdapter;
	private ImageView imgROB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleorder_detail);
		// Extras are read before loadView because loadView chooses the title, header image and
		// red/blue hint from BillType and FROB.
		this.BillType = getIntent().getIntExtra("BillType", 0);
		this.saleOrderID = getIntent().getIntExtra("SaleOrderID", 0);
		this.SaleOrderNo = getIntent().getStringExtra("SaleOrderNo");
		this.FROB = getIntent().getIntExtra("FROB", 1);
		this.FIsTempBill = getIntent().getIntExtra("FIsTempBill", 0);
		
		soDetailList = new ArrayList<SODetail>();
		loadView();
		hu = new HttpUtil(this);
		if (saleOrderID > 0) {
			// The listener is set before the query so the response callbacks reach this activity.
			hu.setLinstener(this);
			if (BillType == 1) {
				hu.querySO(saleOrderID);
			} else if (BillType == 2) {
				hu.queryOutStock(saleOrderID);
			}
		} else {//查询本地数据

			Log.e("SODetial", "saleOrderID <= 0");
			dbAdapter = new RecordOfSODBAdapter(SODetailActivity.this);
			// The head record is looked up by bill number and bill type, the same key used for the
			// detail rows below.
			TheRecordOfSOH headdata = dbAdapter.queryHead(SaleOrderNo,BillType);
			
			tvCust.setText(headdata.getCustName());
			tvBillNo.setText(headdata.getBillCode());
			tvDate.setText("单据日期: " + headdata.getBillDate());
			tvSaleStyle.setText("销售方式: " + isNull(headdata.getSaleStyleName()));

			// Replaces the empty list; MyAdapter reads the soDetailList field on every call, so
			// notifyDataSetChanged picks up the new list.
			soDetailList = dbAdapter.querySODetail(SaleOrderNo,BillType);

			// The local total is summed from the rows, e.g. rows 2 × 5.0 and 1 × 3.0 give 13.0,
			// shown as -13.0 for a red non-temporary bill; any other FROB leaves the money text
			// unchanged.
			if (FROB == 1 || FIsTempBill == 1){
				tvMoney.setText("金额总计: " + Utility.stringFromNumber(getSumMoney()));
			}
			else if (FROB == -1){
				tvMoney.setText("金额总计: " + Utility.stringFromNumber(getSumMoney()*-1));
			}
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);		
		}
		// Title colours are applied after both the server and the local path.
		if (BillType == 1) {
			tvCust.setTextColor(getResources().getColor(
					R.color.StockTitleColor));
			tvBillNo.setTextColor(getResources().getColor(
					R.color.StockTitleColor));
		} else if (BillType == 2) {
			tvCust.setTextColor(getResources()
					.getColor(R.color.BillTitleColor));
			tvBillNo.setTextColor(getResources().getColor(
					R.color.BillTitleColor));
		}
	}
	
	
	/**
	 * Maps null to an empty string so labels never show the text "null".
	 */
	private String isNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Sums price × qty over the current rows; an empty list gives 0.
	 */
	private double getSumMoney() {
		int len = soDetailList.size();
		double m = 0;
		for (int i = 0; i < len; i++) {
			m += soDetailList.get(i).getPrice() * soDetailList.get(i).getQty();
		}
		return m;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared and nulled after release; getCount checks for null so a late adapter
		// call returns 0 rows.
		hu.release();
		soDetailList.clear();
		soDetailList = null;	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIMEOUT_DIALOG:
			dialog = AlertFactory.makeTimeoutDilaog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Sets the title and header background by bill type, wires the back and "order again" buttons,
	 * caches the header views, shows the loading view and attaches the adapter to the list.
	 */
	private void loadView() {

		
		TextView txt_title = (TextView) findViewById(R.id.title);
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.saleorder_header);
		if ( BillType == 1 ) {
			headerLayout.setBackgroundResource(R.drawable.salebillhead);
			txt_title.setText("订单");
		}else if (BillType == 2) {
			headerLayout.setBackgroundResource(R.drawable.stockbillhead);
			txt_title.setText("出库单");
		}
		
		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		Button bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setBackgroundResource(R.drawable.bt_orderagain_xml);
		bt_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击再来一单
				KdAppCls.BillType = BillType;
				// A server bill passes its id so it can be fetched again; a local bill passes -1
				// and keeps the bill number in mUpdateBillNo. Both branches return result 250 to
				// the caller and close.
				if(saleOrderID > 0){//网络数据，直接从网络重新取
					KdAppCls.billHead.mBillCodeId = saleOrderID;
					KdAppCls.billHead.mBillCodeNo = "";
					KdAppCls.billHead.mUpdateBillNo = SaleOrderNo;
					KdAppCls.ViewResultCode = 1;
					KdAppCls.loadBillType = 2;
					KdAppCls.billHead.FROB = FROB;
					setResult(250);
					finish();
				}
				else{//本地回头取数

					KdAppCls.billHead.mBillCodeId = -1;
					KdAppCls.billHead.mBillCodeNo = "";
					KdAppCls.billHead.mUpdateBillNo = SaleOrderNo;
					KdAppCls.ViewResultCode = 1;
					KdAppCls.loadBillType = 2;
					KdAppCls.billHead.FROB = FROB;
					setResult(250);
					finish();
				}
				
			}
		});
		
		Button btnOrder = (Button) findViewById(R.id.btnOrder);
		btnOrder.setVisibility(View.GONE);
		
		tvCust = (TextView) findViewById(R.id.tvCust);
		tvBillNo = (TextView) findViewById(R.id.tvBillNo);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvSaleStyle = (TextView) findViewById(R.id.tvSaleStyle);
		imgROB = (ImageView)findViewById(R.id.imgROB);
		// The red/blue hint image is shown only for outbound bills: red when FROB is -1, blue
		// otherwise.
		if(this.BillType == 2)
		{
			imgROB.setVisibility(View.VISIBLE);
			if(FROB == -1)
			{
				imgROB.setImageResource(R.drawable.hint_red);
			}
			else 
			{
				imgROB.setImageResource(R.drawable.hint_blue);
			}
		}
		else
		{
			imgROB.setVisibility(View.GONE);
		}
		
		loadingView = findViewById(R.id.loading);
		// Stays visible until a response arrives or the local load finishes.
		loadingView.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest r) {
		// Hidden before the flag check, so responses with other flags also end the loading state.
		loadingView.setVisibility(View.GONE);
		Log.d("Response", r.getResponseString());
		// Only the order and outbound detail responses are handled; other flags are ignored.
		if (r.getFlag() == HttpUtil.SO_DETAIL_FLAG || r.getFlag() == HttpUtil.OutStock_Detail_FLAG) {

			try {
				// The response string is passed through DealJsonStr before parsing; a parse error
				// falls to the catch below.
				String strMsg = HttpUtil.DealJsonStr(r.getResponseString());
				QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
				if (qr == null) {
					Toast toast = Toast.makeText(SODetailActivity.this,
							"服务器返回数据异常!", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// Result 1 is success, 10 opens the timeout dialog, and any other value shows
					// the server message.
					if (qr.getResult() == 1) {
						JSONObject bill = qr.getjObject();

						// The row array key depends on bill type: "SODetail" for orders,
						// "SellOutDetail" for outbound bills.
						String detailName = "SODetail";//销售订单详细信息
						if(BillType == 1){

						}else if(BillType == 2){
							detailName = "SellOutDetail";
						}
						JSONArray jsonArray = bill.getJSONArray(detailName);
						SODetail sd = null;
						double sum = 0;
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							if (BillType == 1) {//订单
								// Each row is parsed with the factory for its bill type; rows
								// whose factory returns null are skipped.
								sd = SODetail.valueOf(jsonArray.optJSONObject(i));
							}
							else if (BillType == 2) {//销售出库
								sd = SODetail.valueOfOutStock(jsonArray.optJSONObject(i));
							}
							if (sd != null) {
								soDetailList.add(sd);
								sum += (sd.getPrice() * sd.getQty());
							}
						}
						// Rows are appended to the existing list, not replacing it, and the list
						// is refreshed before the header fields are read.
						adapter.notifyDataSetChanged();
						// getString throws if a key is missing, so a bill without these fields
						// ends in the catch block toast.
						tvCust.setText(bill.getString("CustomerName"));
						tvBillNo.setText(bill.getString("OrderNo"));
						tvDate.setText("单据日期: " + bill.getString("SODate"));
						tvSaleStyle.setText("销售方式: " + isNull(bill.getString("SaleStyleName")));
						
						// The header total comes from the server's AllAmount rather than from the
						// rows, and is negated for a red non-temporary bill.
						if (FROB == 1 || FIsTempBill == 1) {
							tvMoney.setText("金额总计: "+Utility.stringFromNumber(bill.getDouble("AllAmount")));
						}
						else if (FROB == -1){
							tvMoney.setText("金额总计: "+Utility.stringFromNumber(bill.getDouble("AllAmount")*-1));
						}

					} else if (qr.getResult() == 10) {
						showDialog(TIMEOUT_DIALOG);
					} else {
						this.showToast(qr.message);
					}
				}
			} catch (Exception e) {
				// Any failure while parsing or reading fields is logged and reported with the same
				// generic message.
				Log.e("QueryResponse", "Exception : " + e.getMessage());
				this.showToast("服务器返回数据异常!");
			}
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest r) {
		// Both failure callbacks hide the loading view and show a string resource toast; no retry
		// is attempted.
		loadingView.setVisibility(View.GONE);
		Toast toast = Toast.makeText(SODetailActivity.this,
				R.string.connect_fail, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onRequsetError(KDHttpRequest r, Exception e) {
		loadingView.setVisibility(View.GONE);
		Toast toast = Toast.makeText(SODetailActivity.this,
				R.string.connect_error, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Holds a row's child views, found once per inflated row and kept as the row's tag so recycled
	 * rows skip findViewById.
	 */
	static final class ViewHolder {

		TextView tvName;
		TextView tvCode;
		/** 交货日期/批号 */
		TextView tvDate;
		TextView tvNum;
		TextView tvPrice;
		TextView tvMoney;
		/** 已出库/仓库  */
		TextView tvOut;
		/** 未出库/仓位  */
		TextView tvUnOut;
		TextView tvNote;
		LinearLayout itemLayout;
		/** 辅助属性 */
		TextView tvProperty;
		/** 辅助数量 */
		TextView tvSecQty;
		LinearLayout llayoutSec;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Returns 0 when the list has been nulled in onDestroy.
		 */
		public int getCount() {
			return soDetailList == null ? 0 : soDetailList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 初始化商品明细listview的item
		 **/
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.saledetail_listitem, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
				holder.tvProperty = (TextView) convertView  .findViewById(R.id.tvProperty);
				holder.tvDate = (TextView) convertView .findViewById(R.id.tvDate);
				holder.tvNum = (TextView) convertView .findViewById(R.id.tvNum);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				holder.tvOut = (TextView) convertView.findViewById(R.id.tvOut);
				holder.tvUnOut = (TextView) convertView.findViewById(R.id.tvUnOut);
				holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
				holder.tvSecQty = (TextView)convertView.findViewById(R.id.tvSecQty);
				holder.llayoutSec = (LinearLayout)convertView.findViewById(R.id.llayoutSec);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SODetail sd = soDetailList.get(position);
			// The last row gets the tail background and every other row the middle one.
			if(position == (soDetailList.size()-1))
			{
				holder.itemLayout.setBackgroundResource(R.drawable.salebilltail);
			}
			else
			{
				holder.itemLayout.setBackgroundResource(R.drawable.salebillmiddle);
			}
			
			// A non-empty auxiliary property is appended to the name, e.g. name "A" with property
			// "B" shows "A (B)".
			if (sd.getOtherProperty().equals("")) {
				holder.tvName.setText(sd.getMaterialName());
			} else {
				holder.tvName.setText(sd.getMaterialName() + " (" + sd.getOtherProperty() + ")");
			}
			
			holder.tvCode.setText("编码:" + sd.getMaterialNo());
			holder.tvProperty.setText("辅助属性:"+sd.getOtherProperty());
			holder.tvNote.setText("备注:"+isNull(sd.getNote()));
			holder.tvNum.setText("数量: "+ KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(sd.getQty())) + sd.getUnit());
			String strPrice = "含税单价: ";
			if (BillType == 2)
				strPrice = "销售单价: ";
			
			holder.tvPrice.setText(strPrice+KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(sd.getPrice())));
			
			// The secondary quantity section is shown only when the row has a secondary unit id
			// above 0.
			if(sd.getSecUnitID() > 0)
				holder.llayoutSec.setVisibility(View.VISIBLE);
			else
				holder.llayoutSec.setVisibility(View.GONE);
			
			holder.tvSecQty.setText("辅助数量: "+sd.getSecQty()+sd.getSecUnitIDName());
			
			// Order rows show the delivery date, shipped quantity and unshipped = qty − stockQty,
			// e.g. 10 ordered and 4 shipped shows 6.
			if (BillType == 1) {
				// 交货日期 已出库 未出库
				holder.tvDate.setText("交货日期: " + sd.getDeliverDate());
				holder.tvOut.setText("已出库: "+KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(sd.getStockQty()))+sd.getUnit());
				holder.tvUnOut.setText("未出库: "+KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(sd.getQty() - sd.getStockQty()))+sd.getUnit());
				holder.tvMoney.setText("金额: " + Utility.stringFromNumber(sd.getAllStdAmount()));
				holder.tvName.setTextColor(getResources().getColor(
						R.color.StockTitleColor));
				holder.tvCode.setTextColor(getResources().getColor(
						R.color.StockTitleColor));
			} else if (BillType == 2) {
				// Outbound rows reuse the date and shipped/unshipped fields for batch number,
				// warehouse and location.
				holder.tvDate.setText("批号: " + sd.getBatchNO());
				holder.tvOut.setText("仓库: " + sd.getStockName());
				String StockspName = sd.getStockspName();
				// "*" marks a row with no storage location and is shown as blank.
				if(StockspName.equals("*")){//无仓位
					StockspName="";
				}
				holder.tvUnOut.setText("仓位: " + StockspName);
				// Red non-temporary outbound rows show both money and quantity negated.
				if (FROB == 1 || FIsTempBill == 1 ) {
					holder.tvMoney.setText("金额: " + Utility.stringFromNumber(sd.getAllAmount()));
				}
				else if (FROB == -1){
					holder.tvMoney.setText("金额: " + Utility.stringFromNumber(sd.getAllAmount()*-1));
					holder.tvNum.setText("数量: " + KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(sd.getQty() * -1)) + sd.getUnit());
				}
				holder.tvCode.setTextColor(getResources().getColor(R.color.BillTitleColor));
				holder.tvName.setTextColor(getResources().getColor(R.color.BillTitleColor));
			}
			// Local records override the money with qty × price, so the rows agree with the header
			// total from getSumMoney.
			if(saleOrderID <= 0){
				holder.tvMoney.setText("金额: "+Utility.stringFromNumber(sd.getQty()*sd.getPrice()));
			}

			return convertView;
		}
	}

}
