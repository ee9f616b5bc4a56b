/*
 * Runs a cart screen that holds two bills side by side, a sales order (mbillType 1) and a sales
 * stock-out bill (mbillType 2), and lets the user edit their rows, price them, save them as local
 * drafts and submit them. Each bill has its own row list and BillHead, and recordList and billHead
 * point at the active pair. freshHeadView stores the active pair back into its slot before
 * switching to the other bill. Edits come in as Handler messages from the numeric Keyboard,
 * through BtnClick and through choice dialogs, and every HttpUtil reply returns to
 * onRequsetSuccess, which dispatches on the request flag. Submitting runs a chain of steps: a
 * material refresh (stock-out only), then inputValid, then a server minimum-price check, then the
 * submit or edit request, with mCommiting blocking repeats until a reply or failure arrives.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kis.wheelview.NumericWheelAdapter;
import com.dornemex.kis.wheelview.OnWheelChangedListener;
import com.dornemex.kis.wheelview.WheelView;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.BatchNo;
import com.dornemex.kisflag.data.entity.BillHead;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialOtherProperty;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SODetail;
import com.dornemex.kisflag.data.entity.SaleOrder;
import com.dornemex.kisflag.data.entity.StockInfo;
import com.dornemex.kisflag.data.entity.StockPlaceInfo;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.data.entity.TheRecordOfSOH;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.database.DatabaseHelper;
import com.dornemex.kisflag.database.RecordOfSODBAdapter;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.Keyboard;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.tabbar.BaseSubActivity;
import zlib.widget.tabbar.OnActivityResultHandler;

/**
 * The activity is the HttpUtil request listener, so each request ends in onRequsetSuccess,
 * onRequsetFailed or onRequsetError. It also receives customer, scan and batch results through
 * handleActivityResult, and it is the click listener for the date dialog's OK and Cancel buttons.
 */
public class ShoppingCartActivity extends BaseSubActivity implements
		KDHttpRequest.KDHttpRequestLinstener, OnActivityResultHandler, View.OnClickListener,
		View.OnTouchListener {

	private MyAdapter adapter;
	private RelativeLayout emptylayout; //空布局

	private RelativeLayout headbtnlayout;
	private ListView listview;
	/**
	 * recordList is the active bill's rows, and recordList_bill and recordList_stock hold the two
	 * bills. The slot for the active type can be an old reference until freshHeadView copies
	 * recordList back, because onResume can replace recordList with a list read from the database.
	 */
	private ArrayList<TheRecordOfSO> recordList, recordList_bill,
			recordList_stock;
	/**
	 * Cache of MaterialInformation for row materials, filled by the material search replies. When
	 * a material is missing here, the keyboards fall back to 4 decimals and inputValid skips the
	 * stock-out auxiliary-property and batch checks for that row.
	 */
	private ArrayList<Object> materialArrayList;
	private Button btnSavebill,btnCommitbill;
	private Button btnSaleStyle, btnCustSelect, btn_goodselect, btnSaleBill,
			btnStockBill, btnBillMark;
	private Button btnScan;
	private TextView txt_title,tvEmptyMsg;

	private LinearLayout headalllayout, headLayout, headshowlLayout;
	/**
	 * Time of the last Back press, used by onKeyDown to require two presses within 1000 ms.
	 */
	private long mExitTime;
	private View loadingView;
	private HttpUtil hu;
	private AlertDialog myDialog;
	private ImageView imgROB;
	/**
	 * Index of the selected row in recordList, or -1 for none. Every row action, keyboard message
	 * and chooser writes to the row at this index.
	 */
	private int mListItemSelect;
	/**
	 * Active bill type: 1 is the sales order and 2 is the sales stock-out bill. It selects labels,
	 * JSON builders, price fields and the request type.
	 */
	private int mbillType = 1;
	/**
	 * Last scanned barcode, set in handleActivityResult and passed along with every later material
	 * search.
	 */
	private String barcode;
	/**
	 * Chooses what httpMaterialList does after it refreshes the material cache: 1 continues with
	 * saveBillGo, 2 continues with summitStockOutBillGo.
	 */
	private int mchecktype = 1;
	private LogoutReceiver logoutReceiver;
	private RecordOfSODBAdapter dbAdapter;
	/**
	 * Paired like the row lists: billHead is the active head, and the other two hold each bill's
	 * head between switches.
	 */
	private BillHead billHead, billHead_bill, billHead_stock; // 查询表体时用来存储当前表头信息
	private Handler handle;
	/**
	 * Warehouse list, fetched once while empty and then reused. httpGetStock only appends to it.
	 */
	private ArrayList<StockInfo> stocklist;
	private ArrayList<StockPlaceInfo> stockPlacelist;
	private ArrayList<BatchNo> batchlist;
	private ArrayList<MaterialOtherProperty> mopList;
	private ArrayList<MaterialUnit> unitList;
	private ArrayList<SaleStyle> saleStyleList;
	/**
	 * Numeric keyboard that posts the typed value back through the Handler with the message code
	 * given to open.
	 */
	public Keyboard keyboard;
	private LinearLayout layoutBom;
	private Dialog dt; // 选日期dialog
	public static final int DIALOG_SELECTPROPERTY = 4;
	private boolean mCommiting = false;//单据正在提交,防止提交多次

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salebill);
		logoutReceiver = new LogoutReceiver(ShoppingCartActivity.this);
		logoutReceiver.regLogout();

		// Nothing is selected at start, and the order bill is active, so recordList and billHead
		// alias the order pair to match mbillType 1.
		mListItemSelect = -1;
		recordList_bill = new ArrayList<TheRecordOfSO>();
		recordList_stock = new ArrayList<TheRecordOfSO>();
		materialArrayList = new ArrayList<Object>();
		recordList = recordList_bill;
		mbillType = 1;
		stocklist = new ArrayList<StockInfo>();
		stockPlacelist = new ArrayList<StockPlaceInfo>();
		batchlist = new ArrayList<BatchNo>();
		billHead_bill = new BillHead();
		billHead_stock = new BillHead();

		billHead = billHead_bill;
		// Registering the activity as listener routes every reply of these requests back to
		// onRequsetSuccess and its sibling callbacks.
		hu = new HttpUtil(ShoppingCartActivity.this);
		hu.setLinstener(ShoppingCartActivity.this);
		dbAdapter = new RecordOfSODBAdapter(ShoppingCartActivity.this);

		// Controls and the adapter are created here so that onResume, which runs next, can use
		// adapter, the buttons and loadingView.
		initCtrl();
		initHandle();
	}

	/**
	 * Builds the Handler that receives edited values as a String in msg.obj, keyed by msg.what: 11
	 * quantity, 22 price, 33 second-unit rate, 44 second-unit quantity, 55 clear a bill by number.
	 * Codes 11 to 44 change the row at mListItemSelect, and any other code shows its text as a
	 * toast.
	 */
	private void initHandle() {
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strMsg = (String) msg.obj;
				Log.d("flagsaler", strMsg);
				switch (msg.what) {
				case 11:// 数量

					double num = Double.valueOf(strMsg);
					recordList.get(mListItemSelect).setQty(num);// 设置数量

					//联动
					if(recordList.get(mListItemSelect).getSecUnitID()>0)
					{
						// When the row has a second unit, its figures stay linked. With calc type
						// 1 the rate is recomputed from both quantities; with any other type the
						// second quantity is recomputed from the rate. Example with coefficient 1:
						// quantity 10 and second quantity 2 give rate 5 under type 1, while rate 5
						// and quantity 10 give second quantity 2 otherwise.
						if (KdAppCls.GetSecUnitCalcType(ShoppingCartActivity.this) == 1) {// 辩证换算率
							double dsecUnitNum = recordList.get(mListItemSelect).getSecUnitIDQty();
							if (dsecUnitNum != 0) {
								// The quotient is turned into text, passed through
								// KdAppCls.formatZeroAndDot2 and parsed back, so the stored rate
								// keeps only what that formatting leaves. A zero second quantity
								// would divide by zero, so that case stores rate "0" instead.
								double drate = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(recordList.get(mListItemSelect).getQty()*recordList.get(mListItemSelect).getCoefficient()/dsecUnitNum)));
								recordList.get(mListItemSelect).setSecCoefficient(String.valueOf(drate));
							}else{
								recordList.get(mListItemSelect).setSecCoefficient("0");
							}
						}else{
							// The fixed-rate branch guards against a zero rate the same way and
							// sets the second quantity to 0.
							double drate = Double.parseDouble(recordList.get(mListItemSelect).getSecCoefficient());
							if (drate!=0) {
								double dNum = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(recordList.get(mListItemSelect).getQty()*recordList.get(mListItemSelect).getCoefficient()/drate)));
								recordList.get(mListItemSelect).setSecUnitIDQty(dNum);
							}else{
								recordList.get(mListItemSelect).setSecUnitIDQty(0);
							}
						}
					}
					
					adapter.notifyDataSetChanged();
					// A new quantity can change the server price, so every row is repriced, with
					// the reply handled by httpUpdatePrice.
					updatePrice(-1,false);
					break;
				case 22:// 单价
					double dprice = Double.valueOf(strMsg);
					// A typed price replaces the row price only; nothing else is recalculated or
					// repriced.
					recordList.get(mListItemSelect).setPrice(dprice);// 设置单价
					adapter.notifyDataSetChanged();
					break;
				case 33:// 第二单位换算率
					// An empty rate is rejected with a toast before parsing, and the row keeps its
					// old rate.
					if (strMsg.equals("")) {
						AndroidUtils.toastShort("换算率不能为空");
						break;
					}
					// 设置换算率并联动数量
					recordList.get(mListItemSelect).setSecCoefficient(strMsg);
					// Here the typed rate always drives the main quantity, whatever the calc type:
					// quantity = second quantity × rate ÷ coefficient. For example, second
					// quantity 2, rate 5 and coefficient 1 give quantity 10.
					if(recordList.get(mListItemSelect).getSecUnitID()>0)
					{
						double drate = Double.parseDouble(strMsg);
						double dsecNum = recordList.get(mListItemSelect).getSecUnitIDQty();
						double dnum = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(dsecNum*drate/recordList.get(mListItemSelect).getCoefficient())));
						recordList.get(mListItemSelect).setQty(dnum);
					}
					adapter.notifyDataSetChanged();
					break;
				case 44:// 第二单位数量
					// The second quantity is stored first. Calc type 1 then keeps the main
					// quantity and derives the rate, while other types derive the main quantity
					// from second quantity × rate ÷ coefficient, so the two modes change different
					// fields.
					double dsecQty = Double.parseDouble(strMsg);
					recordList.get(mListItemSelect).setSecUnitIDQty(dsecQty);
					if(recordList.get(mListItemSelect).getSecUnitID()>0)//联动开始
					{
						if (KdAppCls.GetSecUnitCalcType(ShoppingCartActivity.this) == 1) {// 辩证换算率
							double dsecUnitNum = recordList.get(mListItemSelect).getSecUnitIDQty();
							if (dsecUnitNum != 0) {
								double drate = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(recordList.get(mListItemSelect).getQty()*recordList.get(mListItemSelect).getCoefficient()/dsecUnitNum)));
								recordList.get(mListItemSelect).setSecCoefficient(String.valueOf(drate));
							}else{
								recordList.get(mListItemSelect).setSecCoefficient("0");
							}
						}else{
							double drate = Double.parseDouble(recordList.get(mListItemSelect).getSecCoefficient());
							// Example for the fixed-rate path: second quantity 3, rate 4 and
							// coefficient 2 give main quantity 6.
							double dnum = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(dsecQty*drate/recordList.get(mListItemSelect).getCoefficient())));
							recordList.get(mListItemSelect).setQty(dnum);
						}
					}
					adapter.notifyDataSetChanged();
					break;

				case 55:// 清除当前单据
					// The bill number in msg.obj must equal billHead.BillNo, the number loaded
					// from a server bill, for the cart to be cleared. Any other number leaves the
					// cart untouched.
					String billNo = (String) msg.obj;
					if (billNo.equals(billHead.BillNo)) {
						billHead.ClearBillHead();
						if (mbillType == 1) {
							// The cleared customer id is mirrored into the KdAppCls field for the
							// active bill type, matching what freshBillView does.
							KdAppCls.curCustidBill = billHead.customerID;
						} else if (mbillType == 2) {
							KdAppCls.curCustidStock = billHead.customerID;
						}
						btnCustSelect.setText("");
						btnSaleStyle.setText("赊销");
						recordList.clear();
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					AndroidUtils.toastShort(strMsg);
					break;
				}
			}
		};
		// Publishing the Handler through KdAppCls lets code outside this activity post the same
		// message codes.
		KdAppCls.editHandler = handle;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After this reset, a bill chosen for loading (loadBillType above 0) is opened into the
		// slot given by KdAppCls.BillType. A positive mBillCodeId means a server bill whose
		// details are requested; otherwise it is a local draft read from SQLite. loadBillType 2
		// opens either kind as a new, unsubmitted copy.
		KdAppCls.ViewResultCode = 0;

		 
		//从历史买卖订单查看后处理的单据
		if(KdAppCls.loadBillType>0){
			//change表体数据
			if(KdAppCls.BillType==1){
				// tmpRecordLst is pointed at the pending-row list for the target type, so clearing
				// it below empties that pending list.
				KdAppCls.tmpRecordLst = KdAppCls.tmpRecordListBill;
			}else if(KdAppCls.BillType==2){
				KdAppCls.tmpRecordLst = KdAppCls.tmpRecordListStock;
			}
			// Switching first makes recordList and billHead the target bill's pair, so the header
			// values copied next land in the right BillHead.
			freshHeadView(KdAppCls.BillType);
			
			//change表头数据
			billHead.mBillCodeId = KdAppCls.billHead.mBillCodeId;
			billHead.mBillCodeNo = KdAppCls.billHead.mBillCodeNo;
			billHead.mbillType = KdAppCls.billHead.mbillType;
			billHead.mUnCommitBillNo = KdAppCls.billHead.mUnCommitBillNo;
			billHead.mUpdateBillNo = KdAppCls.billHead.mUpdateBillNo;
			billHead.FROB = KdAppCls.billHead.FROB;
			freshFROB();
			billHead.billDate = "";
			// The pending rows and the target bill's current rows are dropped so that only the
			// loaded bill's rows fill the cart.
			KdAppCls.tmpRecordLst.clear();
			recordList.clear();
			KdAppCls.SetCurBillCode(mbillType,billHead.mBillCodeNo);//设置订单或出库单号
			if(billHead.mBillCodeId>0){
				// The rows arrive later in httpGetDetailBill or httpGetDetailStockBill. isBillEdit
				// true makes submit send BillNo and InterID as an edit, and loadBillType 2 turns
				// the load into a new bill instead.
				loadingView.setVisibility(View.VISIBLE);
				billHead.isBillEdit = true;
				if(KdAppCls.loadBillType==2){
					billHead.isBillEdit = false;
				}
				if(mbillType==1){
					hu.querySO(billHead.mBillCodeId);//获取详细订单
				}else if(mbillType==2){
					hu.queryOutStock(billHead.mBillCodeId);//获取出库单
				}
				// A server bill has no local draft, so there is nothing for saveBillGo or
				// httpCommitBill to delete.
				billHead.mUnCommitBillNo = "";
			}//已经提交的单据
			else{
				// A local draft keeps its code in mUnCommitBillNo, so a later save or commit
				// deletes the old draft head and rows stored under that code.
				billHead.mUnCommitBillNo = billHead.mUpdateBillNo;
				KdAppCls.SetCurBillCode(mbillType,billHead.mUnCommitBillNo);
				TheRecordOfSOH headdata = dbAdapter.queryHead(billHead.mUpdateBillNo, mbillType);
				billHead.customerID = headdata.getCustId();
				billHead.custName = headdata.getCustName();
				billHead.FROB = headdata.getFROB();
				billHead.mark = headdata.getMark();
				
				billHead.SaleStyleId = headdata.getSaleStyle();
				billHead.SaleStyleName = headdata.getSaleStyleName();
				freshFROB();
				
				headdata.setBillCode(headdata.getBillCode());
				headdata.setBillDate(headdata.getBillDate());
				btnCustSelect.setText(billHead.custName);
				btnSaleStyle.setText(billHead.SaleStyleName);
				
				if (mbillType == 1) {
					KdAppCls.curCustidBill = billHead.customerID;
				} else if (mbillType == 2) {
					KdAppCls.curCustidStock = billHead.customerID;
				}
				// recordList is replaced by the list from the database, and the per-type slot is
				// only updated at the next freshHeadView.
				recordList = dbAdapter.query(billHead.mUpdateBillNo,mbillType);

				billHead.isBillEdit = false;
				// Opening a draft as a copy drops the draft code so nothing gets deleted later. A
				// fresh bill code is then taken after ClearCurBillCode and stamped onto every row.
				if(KdAppCls.loadBillType==2){
					billHead.mUnCommitBillNo = "";
					billHead.mUpdateBillNo = "";
					KdAppCls.ClearCurBillCode(mbillType);					
					String billNo = KdAppCls.GetCurBillCode(mbillType,getApplicationContext());
					for (int i = 0; i < recordList.size(); i++) {
						recordList.get(i).setBillCode(billNo);
					}
				}
				adapter.notifyDataSetChanged();
			}
			// The load request is consumed and the server-bill fields are reset so the next resume
			// does not load the bill again.
			KdAppCls.loadBillType = 0;//清除单据处理状态
			billHead.mBillCodeId = -1;
			billHead.mBillCodeNo = "";
		}
		
		// 处理从物料列表添加到订单
		if (mbillType == 1) {
			// Rows added elsewhere wait in KdAppCls.tmpRecordListBill and tmpRecordListStock. Each
			// queue goes into recordList when its type is active, otherwise into the stored list
			// of the other bill, and both queues end up empty.
			int addNum = KdAppCls.tmpRecordListBill.size();

			if (addNum > 0) {
				for (int i = 0; i < addNum; i++) {
					recordList.add(KdAppCls.tmpRecordListBill.get(i));
				}
				KdAppCls.tmpRecordListBill.clear();
			}

			addNum = KdAppCls.tmpRecordListStock.size();
			if (addNum > 0) {
				for (int i = 0; i < addNum; i++) {
					recordList_stock.add(KdAppCls.tmpRecordListStock.get(i));
				}
				KdAppCls.tmpRecordListStock.clear();
			}
		} else if (mbillType == 2) {
			int addNum = KdAppCls.tmpRecordListStock.size();

			if (addNum > 0) {
				for (int i = 0; i < addNum; i++) {
					recordList.add(KdAppCls.tmpRecordListStock.get(i));
				}
				KdAppCls.tmpRecordListStock.clear();
			}

			addNum = KdAppCls.tmpRecordListBill.size();
			if (addNum > 0) {
				for (int i = 0; i < addNum; i++) {
					recordList_bill.add(KdAppCls.tmpRecordListBill.get(i));
				}
				KdAppCls.tmpRecordListBill.clear();
			}
		}
		adapter.notifyDataSetChanged();
		// The empty layout, row counts and save button are refreshed to match the merged rows.
		showEmptyCart(recordList.size() == 0);//提示空布局

		// 刷新数量
		FreshSaveBtn();
		FreshBillDataNum();

		// If KdAppCls.BillType names the inactive bill, the view switches to it and BillType is
		// set to -1 so the switch is not repeated on the next resume.
		if (KdAppCls.BillType > 0) {
			if (KdAppCls.BillType != mbillType) {
				freshHeadView(KdAppCls.BillType);
				KdAppCls.BillType = -1;
			}
		}
	}

	// 恢复订单数量
	private void FreshBillDataNum() {
		// Both labels are first set from the stored lists, and then the active label is
		// overwritten with recordList's count, because the stored slot for the active type may be
		// stale. Example: 3 active order rows and 2 stored stock rows give 销售订单(3) and 销售出库单(2).
		int dataNum = recordList_bill.size();
		btnSaleBill.setText("销售订单" + "(" + dataNum + ")");
		dataNum = recordList_stock.size();
		btnStockBill.setText("销售出库单" + "(" + dataNum + ")");
		dataNum = recordList.size();
		if(mbillType==1){
			btnSaleBill.setText("销售订单" + "(" + dataNum + ")");
		}else{
			btnStockBill.setText("销售出库单" + "(" + dataNum + ")");
		}
	}

	/**
	 * Local saving is offered only for bills not opened as server edits; isBillEdit hides the save
	 * button.
	 */
	private void FreshSaveBtn() {
		if (billHead.isBillEdit) {
			btnSavebill.setVisibility(View.INVISIBLE);
		} else {
			btnSavebill.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Requests are released before recordList is set to null. MyAdapter's getCount and
		// notifyDataSetChanged treat a null list as empty.
		hu.release();
		recordList.clear();
		recordList = null;
		dbAdapter.close();
		// Pairs with the regLogout call made in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	/**
	 * Finds the views, turns the shared header's back button into a new-bill button and its right
	 * button into save, and routes every button to a BtnClick, which dispatches on view id.
	 */
	private void initCtrl() {
		loadingView = findViewById(R.id.loading);

		// The date dialog is created once on the parent activity and reused by every
		// showDateTimePicker call.
		dt = new Dialog(this.getParent(), R.style.dialog); // 选日期dialog

		// The keyboard is inflated once and opened per field with a message code that
		// handleMessage switches on.
		keyboard = // 数字键盘
		new Keyboard(LayoutInflater.from(this).inflate(R.layout.keyborad, null),
				ShoppingCartActivity.this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		tvEmptyMsg = (TextView)findViewById(R.id.tvEmptyMsg);//提示信息，随单据切换而变化
		txt_title = (TextView) findViewById(R.id.title); // 主标题
		txt_title.setText("销售订单");

		RelativeLayout headlayout = (RelativeLayout)findViewById(R.id.header); 
		// The header's R.id.back button starts a new bill, since BtnClick maps that id to
		// AfterCommitBill.
		btnScan = (Button) headlayout.findViewById(R.id.back);
		btnScan.setBackgroundResource(R.drawable.bt_newbill_xml);
		btnScan.setVisibility(View.VISIBLE);
		btnSavebill = (Button)headlayout.findViewById(R.id.bt_right);
		btnSavebill.setBackgroundResource(R.drawable.bt_savebill_xml);
		btnSavebill.setVisibility(View.VISIBLE);

		// 主窗体控件
		emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);

		headbtnlayout = (RelativeLayout) findViewById(R.id.headbtnlayout);
		headalllayout = (LinearLayout) findViewById(R.id.headalllayout);
		headLayout = (LinearLayout) findViewById(R.id.headbodylayout);
		headshowlLayout = (LinearLayout) findViewById(R.id.headlayout);
		layoutBom = (LinearLayout) findViewById(R.id.layoutBom);

		Button btnHandle = (Button) findViewById(R.id.btnHandle);// 收起
		btnSaleStyle = (Button) findViewById(R.id.btnSaleStyle);// 销售方式
		btnCustSelect = (Button) findViewById(R.id.btnCustSelect);// 客户
		// 【选择按钮】
		Button btnGoodsSelect = (Button) findViewById(R.id.btnGoodsSelect);
		btnSaleBill = (Button) findViewById(R.id.btnSaleBill);
		btnStockBill = (Button) findViewById(R.id.btnStockBill);

		btn_goodselect = (Button) findViewById(R.id.btn_goodselect);
		// 【单据提交按钮】
		btnCommitbill = (Button) findViewById(R.id.btn_salebill);
		btnBillMark = (Button) findViewById(R.id.btnBillMark);

		imgROB = (ImageView) findViewById(R.id.imgROB);
		// The red/blue toggle starts hidden because the order bill is active, and freshHeadView
		// shows it only for stock-out bills.
		imgROB.setVisibility(View.GONE);

		imgROB.setOnClickListener(new BtnClick());
		btnHandle.setOnClickListener(new BtnClick());

		btnSaleStyle.setOnClickListener(new BtnClick());
		btnCustSelect.setOnClickListener(new BtnClick());
		btnGoodsSelect.setOnClickListener(new BtnClick());
		btnSaleBill.setOnClickListener(new BtnClick());
		btnStockBill.setOnClickListener(new BtnClick());
		btnSavebill.setOnClickListener(new BtnClick());
		btnScan.setOnClickListener(new BtnClick());
		btnBillMark.setOnClickListener(new BtnClick());
		btnCommitbill.setOnClickListener(new BtnClick());
		btn_goodselect.setOnClickListener(new BtnClick());
		
		// The adapter reads recordList directly, so swapping recordList followed by
		// notifyDataSetChanged is enough to show the other bill.
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
	}

	/**
	 * Requests prices for rows. fRowId -1 sends every row with FRowNo = index + 1, and any other
	 * value sends only the row at mListItemSelect. bcheck true asks for the minimum-price check,
	 * answered in httpCheckPrice; false asks for current prices, answered in httpUpdatePrice. An
	 * empty cart sends nothing.
	 */
	private void updatePrice(int fRowId,boolean bcheck) {
		try {
			if (recordList.size() > 0) {
				// {"FCustID":1106,"FEmpID":0,"MaterialPriceDetail":[{"FAuxPropID":1002,"FRowNo":1,"FItemID":2274,"FQty":5.00000000,"FUnitID":324}]}
				JSONArray ja = new JSONArray();
				
				// Example: three rows go out with FRowNo 1, 2 and 3, and a reply entry with FRowNo
				// 2 later maps back to recordList index 1.
				if(fRowId==-1){
					int inum  = recordList.size();
					for (int i = 0; i < inum; i++) {
						JSONObject jobject = new JSONObject();
						jobject.put("FAuxPropID", recordList.get(i).getOtherPropertyID());
						jobject.put("FRowNo", i+1);
						jobject.put("FItemID", recordList.get(i).getMaterialID());
						jobject.put("FQty", recordList.get(i).getQty());
						jobject.put("FUnitID", recordList.get(i).getUnitID());
						ja.put(jobject);					
					}					
				}else{
					JSONObject jobject = new JSONObject();
					jobject.put("FAuxPropID", recordList.get(mListItemSelect).getOtherPropertyID());
					jobject.put("FRowNo", mListItemSelect+1);
					jobject.put("FItemID", recordList.get(mListItemSelect).getMaterialID());
					jobject.put("FQty", recordList.get(mListItemSelect).getQty());
					jobject.put("FUnitID", recordList.get(mListItemSelect).getUnitID());
					ja.put(jobject);
				}

				// The request carries whatever customer the head holds at this moment, so the
				// customer handler reprices every row after a customer is picked.
				JSONObject jo = new JSONObject();
				jo.put("FCustID", billHead.customerID);
				jo.put("FEmpID", 0);
				jo.put("MaterialPriceDetail", ja);

				loadingView.setVisibility(View.VISIBLE);
				if(bcheck){
					hu.CheckSellPrice(jo.toString());
				}else{
					hu.GetSellPrice(jo.toString());
				}
			}
		} catch (Exception e) {
			// A failure while building the JSON shows a toast and sends nothing.
			e.printStackTrace();
			Toast.makeText(this.getParent(),
					"获取价格请求参数错误" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Applies a price reply. FRowNo is 1-based and indexes recordList. Orders read FPrice and
	 * stock-out bills read FSellPrice, and a price of 0 keeps the row's current price. A malformed
	 * entry is skipped and the remaining entries still apply.
	 */
	private void updatePriceNew(JSONArray jArray) {
		int jnum = jArray.length();
		if (jnum > 0) {
			for (int i = 0; i < jnum; i++) {
				try {
					int row = Integer.valueOf(jArray.getJSONObject(i).getString("FRowNo"));
					double dprice = jArray.getJSONObject(i)
							.getDouble("FPrice");
					if(mbillType==2){
						dprice = jArray.getJSONObject(i)
						.getDouble("FSellPrice");
					}
					if (dprice != 0) {
						recordList.get(row-1).setPrice(dprice);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/* listview的Item点击选中事件 */
	private void freshListViewSelect(int index) {
		// Tapping the already selected row clears the selection and closes the keyboard. Any other
		// index becomes the selection, and the adapter opens the operation panel only on that row.
		if (mListItemSelect == index) {
			index = -1;
			keyboard.close();
		}
		mListItemSelect = index; // 设置ListView选中事件
		adapter.setSelectItem(index);
		
		// For a newly selected row whose material is not cached, the material info is fetched. The
		// reply goes to httpMaterialList2, which adds to the cache without clearing it, so
		// decimals, batch and property settings become known for later actions.
		if(index>=0){
			String materialIdStr = String.valueOf(recordList.get(index).getMaterialID());
			//判断是否已经查询过物料信息
			int len = materialArrayList.size();
			boolean bflag = false;
			for (int i = 0; i < len; i++) {
				MaterialInformation mi = (MaterialInformation) materialArrayList.get(i);
				if(mi.getMaterialID()==recordList.get(index).getMaterialID()){
					bflag = true;//查询过
					break;
				}
			}
			if(!bflag){
				loadingView.setVisibility(View.VISIBLE);
				mchecktype = 1;
				hu.materialSearch2("", -1, "", 1, 100,barcode, materialIdStr);// 根据物料编号、库存状态、数量、bill_id查询物料信息
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Switches the active bill. The current recordList and billHead are first stored into the old
	 * type's slot, since either may have been replaced. The new type's pair then becomes active,
	 * and the tab buttons, title, empty text, commit button and red/blue toggle are restyled.
	 */
	private void freshHeadView(int billtype) {
		if (mbillType == 1) {
			recordList_bill = recordList;
			billHead_bill = billHead;
		} else if (mbillType == 2) {
			recordList_stock = recordList;
			billHead_stock = billHead;
		}
		mbillType = billtype;
		
		//保存当前页面的单据类型
		KdAppCls.BillType = billtype;

		if (mbillType == 1) {
			recordList = recordList_bill;
			billHead = billHead_bill;
			btnSaleBill.setBackgroundResource(R.drawable.btnsalebill_c);
			btnStockBill.setBackgroundResource(R.drawable.btnstockbill_n);
			headbtnlayout.setBackgroundResource(R.drawable.billheadsale);
			btnCommitbill.setBackgroundResource(R.drawable.btn_salebill);
			txt_title.setText("销售订单");
			tvEmptyMsg.setText("销售订单为空,未添加任何商品");
			btnSaleBill.setTextColor(getResources().getColor(R.color.white));
			btnStockBill.setTextColor(getResources().getColor(R.color.StockTitleColor));
			imgROB.setVisibility(View.GONE);

		} else {
			recordList = recordList_stock;
			billHead = billHead_stock;
			btnSaleBill.setBackgroundResource(R.drawable.btnsalebill_n);
			btnStockBill.setBackgroundResource(R.drawable.btnstockbill_c);
			headbtnlayout.setBackgroundResource(R.drawable.billheadstock);
			btnCommitbill.setBackgroundResource(R.drawable.btn_stockout);
			txt_title.setText("销售出库单");
			tvEmptyMsg.setText("销售出库单为空,未添加任何商品");
			btnStockBill.setTextColor(getResources().getColor(R.color.white));
			btnSaleBill.setTextColor(getResources().getColor(R.color.BillTitleColor));
			imgROB.setVisibility(View.VISIBLE);

			freshFROB();// 恢复红蓝单号
		}

		// The save button, customer and sale-style labels and the rows are refreshed to show the
		// newly active head.
		FreshSaveBtn();

		btnCustSelect.setText(billHead.custName);
		btnSaleStyle.setText(billHead.SaleStyleName);
		adapter.notifyDataSetChanged();
	}

	// 恢复红蓝单号
	private void freshFROB() {
		// FROB 1 shows the blue image, and every other value, including -1, shows red.
		if (billHead.FROB == 1) {
			imgROB.setImageResource(R.drawable.btn_blue);
		} else {
			imgROB.setImageResource(R.drawable.btn_red);
		}
	}

	/* 红蓝单据切换事件 */
	private void FROBSetting() {
		// A submitted bill keeps its sign. Otherwise FROB flips between 1 and -1, any other value
		// stays as it is, and the adapter refresh recolours the quantity and price text.
		if (billHead.isBillEdit) {
			Toast.makeText(ShoppingCartActivity.this, "此单据已提交,不能进行蓝单与红单切换", Toast.LENGTH_SHORT).show();
		} else {

			if (billHead.FROB == 1) {
				billHead.FROB = -1;
			} else if (billHead.FROB == -1) {
				billHead.FROB = 1;
			}
			freshFROB();
			adapter.notifyDataSetChanged();
		}
	}

	/* 检查物料的多辅助属性 */
	private void CheckPropertyInfo() {
		// Asks for the selected row's material auxiliary properties; the reply opens the chooser
		// in httpPropertyList.
		loadingView.setVisibility(View.VISIBLE);
		hu.getMaterialPropertyList(recordList.get(mListItemSelect).getMaterialID(), 1, -1);
	}

	/* 获取销售方式列表 */
	private void getSaleStyleList() {
			loadingView.setVisibility(View.VISIBLE);
			// The transaction type sent depends on the bill, S01 for orders and B01 for stock-out
			// bills, and the reply reaches httpSaleStyleList.
			String tranType = "S01";
			if(mbillType==1){
				tranType = "S01";
			}else if(mbillType==2){
				tranType = "B01";
			}
			hu.getSaleStyle(tranType);
	}

	/* 展示多属性弹出框 */
	private void ShowPropertySelect() {
		// Lists the fetched properties with the row's current one preselected, or none when
		// iselect stays -1. Names are joined with commas and split again, so an item position
		// equals its mopList index only while no name contains a comma.
		if(mopList!=null&&mopList.size()>0){
			int iselect = -1;
			int num = mopList.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (recordList.get(mListItemSelect).getOtherPropertyID() == mopList .get(i).getOtherPropertyID()) {
					iselect = i;
				}
				if(strSplit.equals(""))
				{
					strSplit = mopList.get(i).getOtherProperty();
				}else{
					strSplit = strSplit+","+mopList.get(i).getOtherProperty();
				}
			}
			CharSequence[] items = strSplit.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
			builder.setTitle(getString(R.string.select_otherProperty));
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// A new property can change the price, so only this row is repriced
							// after the row is updated.
							recordList.get(mListItemSelect).setOtherProperty(mopList.get(item).getOtherProperty());
							recordList.get(mListItemSelect).setOtherPropertyID(mopList.get(item).getOtherPropertyID());
							adapter.notifyDataSetChanged();
							dialog.cancel();
							//重新获取价格
							updatePrice(mListItemSelect,false);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			Toast.makeText(ShoppingCartActivity.this, "该物料无辅助属性.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/* 展示仓库弹出框 */
	private void ShowStockSelect() {
		// Same comma-join and preselect pattern as the property chooser, matched on the row's
		// warehouse id.
		if(stocklist!=null&&stocklist.size()>0){
			int iselect = -1;
			int num = stocklist.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (recordList.get(mListItemSelect).getStockID() == stocklist.get(i).getItemID()) {
					iselect = i;
				}
				if(strSplit.equals(""))
				{
					strSplit = stocklist.get(i).getName();
				}else{
					strSplit = strSplit+","+stocklist.get(i).getName();
				}
			}
			CharSequence[] items = strSplit.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
			builder.setTitle("仓库列表");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							recordList.get(mListItemSelect).setStockID(stocklist.get(item).getItemID());
							recordList.get(mListItemSelect).setStockName(stocklist.get(item).getName());
							// Choosing a warehouse also replaces the row's place with that
							// warehouse's default place and copies its place group, so no place
							// from another warehouse stays on the row.
							recordList.get(mListItemSelect).setStockspID(stocklist.get(item).getDefaultSPID());//默认仓位
							recordList.get(mListItemSelect).setStockspName(stocklist.get(item).getDefaultSPName());
							recordList.get(mListItemSelect).setSPGroupID(stocklist.get(item).getSPGroupID());
							adapter.notifyDataSetChanged();
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			Toast.makeText(ShoppingCartActivity.this, "没有查询到仓库信息.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/* 展示仓位弹出框 */
	private void ShowStockPlaceSelect() {
		// The place chooser lists whatever the last httpGetStockPlace reply stored and preselects
		// the row's current place id.
		if(stockPlacelist!=null&&stockPlacelist.size()>0){
			int iselect = -1;
			int num = stockPlacelist.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (recordList.get(mListItemSelect).getStockspID() == stockPlacelist.get(i).getSPID()) {
					iselect = i;
				}
				if(strSplit.equals("")){
					strSplit = stockPlacelist.get(i).getName();
				}else{
					strSplit = strSplit+","+stockPlacelist.get(i).getName();
				}
			}
			CharSequence[] items = strSplit.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
			builder.setTitle("仓位列表");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							recordList.get(mListItemSelect).setStockspID(stockPlacelist.get(item).getSPID());
							recordList.get(mListItemSelect).setStockspName(stockPlacelist.get(item).getName());
							adapter.notifyDataSetChanged();
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			Toast.makeText(ShoppingCartActivity.this, "没有查询到仓位信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/* 展示批号信息列表弹出框 */
	private void ShowBatchNoSelect() {
		// Unlike the other choosers, this one always opens SelectBatchNoActivity, even with an
		// empty batchlist. Each batch is passed as batch number, property name and quantity in one
		// comma-joined string, along with the preselected index and the row's current batch
		// number.
		String strSplit = "";
		int iselect = -1;
		if(batchlist!=null&&batchlist.size()>0){
			int num = batchlist.size();
			for (int i = 0; i < num; i++) {
				if (recordList.get(mListItemSelect).getBatchNO().equals(batchlist.get(i).getFBatchNo())) {
					iselect = i;
				}
				String strList = batchlist.get(i).getFBatchNo() + "  " + batchlist.get(i).getFAuxPropName() + "  数量: " + batchlist.get(i).getFQty();
				if(strSplit.equals("")){strSplit = strList;}else{strSplit = strSplit+","+strList;}
			}
		}
		
		// Request code 717 comes back through handleActivityResult, which also expects resultCode
		// 717.
		Intent intent = new Intent(this,SelectBatchNoActivity.class);
		intent.putExtra("StrList",strSplit);
		intent.putExtra("SelectIndex",iselect);
		intent.putExtra("BatchNO", recordList.get(mListItemSelect).getBatchNO());
		startActivityForResult(intent, 717);
	}
	

	/* 展示单位弹出框 */
	private void ShowUnitSelect() {
		// Changing the unit replaces the unit name, id and coefficient, relinks the second unit
		// the same way a quantity change does, and then reprices the row.
		if(unitList!=null&&unitList.size()>0){
			int iselect = -1;
			int num = unitList.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (recordList.get(mListItemSelect).getUnitID() == unitList.get(i).getUnitId()) {
					iselect = i;
				}
				if(strSplit.equals(""))
				{
					strSplit = unitList.get(i).getUnitName();
				}else{
					strSplit = strSplit+","+unitList.get(i).getUnitName();
				}
			}
			CharSequence[] items = strSplit.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
			builder.setTitle("单位选择");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Example for the fixed-rate path: switching to a unit with
							// coefficient 12 at quantity 2 and rate 6 sets the second quantity to
							// 4.
							recordList.get(mListItemSelect).setUnit(unitList.get(item).getUnitName());
							recordList.get(mListItemSelect).setUnitID(unitList.get(item).getUnitId());
							recordList.get(mListItemSelect).setCoefficient(unitList.get(item).getCoefficient());
							//处理第二单位
							if(recordList.get(mListItemSelect).getSecUnitID()>0)
							{
								if (KdAppCls.GetSecUnitCalcType(ShoppingCartActivity.this) == 1) {// 辩证换算率
									double dsecUnitNum = recordList.get(mListItemSelect).getSecUnitIDQty();
									if (dsecUnitNum != 0) {
										double drate = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(recordList.get(mListItemSelect).getQty()*recordList.get(mListItemSelect).getCoefficient()/dsecUnitNum)));
										recordList.get(mListItemSelect).setSecCoefficient(String.valueOf(drate));
									}else{
										recordList.get(mListItemSelect).setSecCoefficient("0");
									}
								}else{
									String unitRate = recordList.get(mListItemSelect).getSecCoefficient();
									double drate = Double.parseDouble(unitRate);
									if (drate!=0) {
										double dsecNum = Double.parseDouble(KdAppCls.formatZeroAndDot2(String.valueOf(recordList.get(mListItemSelect).getQty()*recordList.get(mListItemSelect).getCoefficient()/drate)));
										recordList.get(mListItemSelect).setSecUnitIDQty(dsecNum);
									}else{
										recordList.get(mListItemSelect).setSecUnitIDQty(0);
									}
								}
							}							
							adapter.notifyDataSetChanged();
							dialog.cancel();
							//重新获取价格
							updatePrice(mListItemSelect,false);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			Toast.makeText(ShoppingCartActivity.this, "该物料无单位信息.",
					Toast.LENGTH_SHORT).show();
		}
	}

	// listview中的相应点击事件
	public class BtnClick implements View.OnClickListener {
		/**
		 * Shared click dispatcher for header buttons and every row button. Row actions all use
		 * mListItemSelect rather than the clicked row's position, relying on the selection made
		 * through btnItemLayout. Counts are refreshed after every click.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgROB:// 蓝单与红单切换
				FROBSetting();
				break;
			
			case R.id.bt_right:// 保存单据
				saveBill();
				break;
			case R.id.back:// 新增单据
				AfterCommitBill();
				break;

			case R.id.btnStock:
				// The warehouse list is fetched only while it is empty. Since httpGetStock
				// appends, later taps reuse the cached list without a request.
				if(stocklist.size()>0){
					ShowStockSelect();
				}else{
					loadingView.setVisibility(View.VISIBLE);
					hu.getStockList("", 1, -1);
				}
				break;
			case R.id.btnDelete:// 删除事件
			case R.id.layoutDelete:// 删除事件
				// After confirmation the selected row is removed, the selection is reset to -1 and
				// the counts are refreshed.
				AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
				builder.setTitle("删除提示").setMessage("你确定要删除选中的明细?").setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 删除记录
						recordList.remove(mListItemSelect);
						freshListViewSelect(-1);
						FreshBillDataNum();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				break;
			case R.id.btnStocksp:
				// Places are requested only when the row already has a warehouse; otherwise the
				// tap does nothing.
				int stockid = recordList.get(mListItemSelect).getStockID();
				if(stockid>0){
					loadingView.setVisibility(View.VISIBLE);
					hu.getStockPlaceList("", 1, -1,stockid);
				}
				break;
			case R.id.btnUnit:// 处理更改单位
				int materialId = recordList.get(mListItemSelect).getMaterialID();
				// The unit reply goes to httpUnitList, which removes duplicates and opens the unit
				// chooser.
				hu.GetMaterialUnit(materialId, 1, -1);
				break;
			case R.id.btnUnitRate:// 更改第二单位换算率
				materialId = recordList.get(mListItemSelect).getMaterialID();
				MaterialInformation mi2 = getMaterialInfo(materialId);
				if(mi2!=null){
					// Keyboard.open gets the layout to attach to, the Handler, the current value
					// as text, the code handleMessage will receive (33 here) and a decimal count.
					// That count comes from the cached material, or is 4 when the material is not
					// cached.
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getSecCoefficient())), 33, mi2.getQtyDecimal());
				}else{
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getSecCoefficient())), 33, 4);
				}
				break;
			case R.id.btnSecondUnitNum:// 更改第二单位数量
				materialId = recordList.get(mListItemSelect).getMaterialID();
				MaterialInformation mi3 = getMaterialInfo(materialId);
				if(mi3!=null){
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getSecUnitIDQty())), 44, mi3.getQtyDecimal());
				}else{
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getSecUnitIDQty())), 44, 4);
				}
				break;
			case R.id.btnDate_BatchNo:// 处理日期或批号事件
				// Orders use this button for the delivery date, toggling the date dialog.
				// Stock-out bills use it for the batch number.
				if (mbillType == 1) {
					if (popupIsShow()) {
						popupClose();
					} else {
						showDateTimePicker();
					}
				} else if (mbillType == 2) {
					//判断是否启用批次号
					materialId = recordList.get(mListItemSelect).getMaterialID();
					// A stock-out row needs cached material info here to know whether batches are
					// managed. Without it yet, the server's batch list decides.
					mi2 = getMaterialInfo(materialId);
					if(mi2!=null&&mi2.getBatchManager()<=0){
						AndroidUtils.toastShort("此物料没有启用批次管理");
						return;
					}else{
						String FItemID = String.valueOf(recordList.get(mListItemSelect).getMaterialID());//物料id
						String FDCStockID = String.valueOf(recordList.get(mListItemSelect).getStockID());//仓库id 
						String FAuxPropID = String.valueOf(recordList.get(mListItemSelect).getOtherPropertyID());//辅助属性id 				
						loadingView.setVisibility(View.VISIBLE);
						// The batch query is keyed by material, warehouse and auxiliary property,
						// and its reply opens the batch screen through httpGetBatchNO.
						hu.getBatchNoList(FItemID,FDCStockID,FAuxPropID);
					}
				}
				break;
			case R.id.btnAttribute:// 处理选择物料辅助属性
				CheckPropertyInfo();
				break;
			case R.id.edtNum:// 处理显示出键盘热点并设置位置
				materialId = recordList.get(mListItemSelect).getMaterialID();
				mi2 = getMaterialInfo(materialId);
				if(mi2!=null){
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getQty())), 11, mi2.getQtyDecimal());
				}else{
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getQty())), 11, 4);
				}


				break;
			case R.id.edtPrice:// 显示键盘
				materialId = recordList.get(mListItemSelect).getMaterialID();
				mi2 = getMaterialInfo(materialId);
				if(mi2!=null){
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getPrice())), 22, mi2.getPriceDecimal());					
				}else{
					keyboard.open(layoutBom, handle, KdAppCls.DealDoubleStr(String.valueOf(recordList.get(mListItemSelect).getPrice())), 22, 4);
				}
				break;
				
			case R.id.btnSaleBill:// 切换到销售订单
				freshHeadView(1);
				break;
			case R.id.btnStockBill:// 切换到销售出库单
				freshHeadView(2);
				break;
			case R.id.btnCustSelect:// 客户选择
				startActivityForResult(
				// 【跳转到客户列表】
						new Intent(ShoppingCartActivity.this,
								CustomerListActivity.class).putExtra(
								"Key_Mode", 4),
						REQUESTCODE_CUSTOMER); 
				break;
			case R.id.btnSaleStyle:// 获取销售方式
				getSaleStyleList();
				break;
			case R.id.btnBillMark://单据备注
				InputMemo();
				break;
			case R.id.btnHandle:// 处理信息面板伸展
				headAnim();
				break;
			case R.id.btnGoodsSelect:// 物料搜索
			case R.id.btn_goodselect:// 物料搜索
				// Product search is requested by broadcasting the action
				// com.dornemex.scm.so.operator with msg 4; this screen does not wait for a reply.
				Intent intent = new Intent("com.dornemex.scm.so.operator");
				intent.putExtra("msg", 4);
				ShoppingCartActivity.this.sendBroadcast(intent);
				break;
			case R.id.btn_salebill: //提交单据
				// Each bill type starts its own submit chain, and both end in a minimum-price
				// check before any data is sent.
				if (mbillType == 1) {
					summitBill();//销售订单
				} else if (mbillType == 2) {
					summitStockOutBill();//销售出库单
				}
				break;
			case R.id.btnItemLayout:
				// The tag holds the row position written in getView, so tapping a row selects or
				// deselects it.
				int clickindex = (Integer) v.getTag();
				freshListViewSelect(clickindex);
				break;
			case R.id.btnNote:
				BillEntryMemo();
				break;
			default:
				break;
			}
			
			// 刷新单据数量
			FreshBillDataNum();
		}
	}
	
	/**
	 * Starts an order submit. It needs at least one row and a passing inputValid, then runs the
	 * minimum-price check. Only a passing check reaches summitBillGo, through httpCheckPrice and
	 * CheckPriceNew.
	 */
	private void summitBill(){
		if(recordList.size()<=0){
			AndroidUtils.toastShort("单据明细为空,不能保存单据!");
		}else{
			if(inputValid()){
				updatePrice(-1,true);//检查最低限价后提交
			}
		}
	}
	
	//提交销售订单
	private void summitBillGo() {
		// mCommiting blocks a second submit while one is in flight. The commit and edit
		// response handlers reset it, and so does a failed commit or edit request.
		if(mCommiting){
			AndroidUtils.toastShort("单据正在提交,请稍后!");
		}else{
			// Builds the order from the head fields plus one SODetail entry per row from
			// TheRecordOfSO.toJsonObject, with CurrencyID fixed at 1. An edit sends the server
			// BillNo and InterID loaded in httpGetDetailBill, and a new bill sends an empty
			// BillNo.
			JSONObject jo = new JSONObject();
			try {
				jo.put("Explanation",billHead.mark);
				jo.put("CustomerID", billHead.customerID);
				jo.put("SaleStyle", billHead.SaleStyleId);
				jo.put("CurrencyID", 1);
				jo.put("AcctID", Const.currentAccount);
				jo.put("FROB", billHead.FROB);
				if (billHead.isBillEdit) {
					jo.put("BillNo", billHead.BillNo);
					jo.put("InterID", billHead.BillID);
				} else {
					jo.put("BillNo", "");
				}				
				JSONArray ja = new JSONArray();
				for (TheRecordOfSO tros : recordList) {
					JSONObject jso = tros.toJsonObject();
					ja.put(jso);
				}
				jo.put("SODetail", ja);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("SOAddActivity", "submit so params error");
			}
			
			loadingView.setVisibility(View.VISIBLE);
			// The flag is set just before the request goes out. httpCommitBill, httpEditBill,
			// onRequsetFailed and onRequsetError clear it.
			mCommiting = true;
			if(billHead.isBillEdit){//编辑销售订单
				hu.editSO(jo.toString());
			}else{
				hu.submitSO(jo.toString());
			}
		}
	}

	/**
	 * Starts a stock-out submit. It first refreshes material info for all rows so inputValid can
	 * check auxiliary properties and batches, and mchecktype 2 makes httpMaterialList continue
	 * with summitStockOutBillGo.
	 */
	private void summitStockOutBill(){
		if(recordList.size()<=0){
			AndroidUtils.toastShort("单据明细为空,不能保存单据!");
		}else{
			String materialIdStr = getMaterialIdStr();
			loadingView.setVisibility(View.VISIBLE);
			mchecktype = 2;//搜索完毕后,判断是否符合出库商品规则
			// This search replies under MATERIAL_LIST_FLAG, so the material cache is replaced
			// rather than added to.
			hu.materialSearch("",-1,"",1,100,barcode, materialIdStr);// 根据物料编号、库存状态、数量、bill_id查询物料信息
		}
	}
	
	private void summitStockOutBillGo(){		
		if(inputValid()){
			updatePrice(-1,true);//检查最低限价后提交
		}
	}
	
	//检查通过后，提交销售出库单
	private void summitStockOutBillGoAfterCheck(){
		// Mirrors summitBillGo, but rows come from toJsonObjectStockOut under SellOutBillDetail
		// and the requests are the stock-out submit or edit.
		if(mCommiting){
			AndroidUtils.toastShort("单据正在提交,请稍后!");
		}else{
			JSONObject jo = new JSONObject();
			try {
				jo.put("Explanation", billHead.mark);
				jo.put("CustomerID", billHead.customerID);
				jo.put("SaleStyle", billHead.SaleStyleId);
				jo.put("CurrencyID", 1);
				jo.put("AcctID", Const.currentAccount);
				jo.put("FROB", billHead.FROB);
				if (billHead.isBillEdit) {
					jo.put("BillNo", billHead.BillNo);
					jo.put("InterID", billHead.BillID);
				} else {
					jo.put("BillNo", "");
				}
				JSONArray ja = new JSONArray();
				for (TheRecordOfSO tros : recordList) {
					JSONObject jso = tros.toJsonObjectStockOut();
					ja.put(jso);
				}
				jo.put("SellOutBillDetail", ja);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("SOAddActivity", "submit so params error");
			}
			
			loadingView.setVisibility(View.VISIBLE);
			mCommiting = true;
			if(billHead.isBillEdit){//编辑销售出库单
				hu.editStockOut(jo.toString());
			}else{
				hu.submitStockOut(jo.toString());
			}
		}
	}
	
	/* 获取物料id字符串，用逗号分割，用于查询缺少信息 */
	private String getMaterialIdStr(){
		// Starts with 0 and appends each row's material id after a comma, so rows with ids 12, 40
		// and 12 give "0,12,40,12". Duplicates stay, and an empty cart gives "0".
		String strid = "0";
		int len = recordList.size();
		for (int i = 0; i < len; i++) {
			strid += ","+recordList.get(i).getMaterialID();
		}
		return strid;
	}
	
	/* 转义SQL字符串中的单引号 */
	private static String sqlEscape(String value) {
		// Doubles every single quote so the value can sit inside a quoted SQL literal: a'b becomes
		// a''b. Null stays null, which String.format then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	//保存单据
	private void saveBill(){
		// Orders are saved directly. Stock-out bills first refresh material info with mchecktype
		// 1, so httpMaterialList calls saveBillGo when the reply arrives.
		if(recordList.size()<=0){
			AndroidUtils.toastShort("单据明细为空,不能保存单据!");
		}else{
			if(mbillType==1){
				saveBillGo();
			}else{
				//需要跟据物料规则判断
				String materialIdStr = getMaterialIdStr();
				loadingView.setVisibility(View.VISIBLE);
				mchecktype = 1;//搜索完毕后,保存单据
				hu.materialSearch("",-1,"",1,100,barcode, materialIdStr);// 根据物料编号、库存状态、数量、bill_id查询物料信息
			}
		}
	}
	
	/**
	 * Saves the active bill as a local draft once inputValid passes. Any earlier draft under
	 * mUnCommitBillNo is deleted, each row is inserted through dbAdapter, and a head row is
	 * written under the current bill code with ServerDate. If the head insert fails, a toast is
	 * shown and the method stops there. On success the history Handler gets message 18 and the
	 * cart is reset for a new bill.
	 */
	private void saveBillGo(){
		if(inputValid()){
			boolean billExist = true;
			String strDate = KdAppCls.ServerDate;
			if(billExist){					
				// Deleting the old draft head and rows first means re-saving a loaded draft leaves
				// one copy under its code, not two.
				if (!billHead.mUnCommitBillNo.equals("")) {
					String billNo = billHead.mUnCommitBillNo;
					String strSql =  String.format("delete from  HRecordOfSO where BillCode='%s'",sqlEscape(billNo));
					DatabaseHelper.ExecSQL(strSql);
					
					strSql =  String.format("delete from  RecordOfSO where BillCode='%s'",sqlEscape(billNo));
					DatabaseHelper.ExecSQL(strSql);
				}			
				
				//保存到数据库
				int inum  = recordList.size();
				for (int i = 0; i < inum; i++) {
					dbAdapter.insert(recordList.get(i));				
				}
				// Values are placed with String.format. Text values pass through sqlEscape, and
				// numeric ones are written without quotes.
				String strSql ="insert into HRecordOfSO(BillCode,BillDate,CustName,CustId,BillType,UserId,CustNum,FROB,Mark,SaleStyle,SaleStyleName) "
						+ "values('%s','%s','%s',%s,%s,'%s','%s',%s,'%s',%s,'%s')";
				strSql = String.format(strSql,sqlEscape(KdAppCls.GetCurBillCode(mbillType,getApplicationContext())),sqlEscape(strDate), sqlEscape(btnCustSelect.getText().toString()),billHead.customerID,mbillType,sqlEscape(KdAppCls.UserName),sqlEscape(billHead.custNum),billHead.FROB,sqlEscape(billHead.mark),billHead.SaleStyleId,sqlEscape(billHead.SaleStyleName));
				if (!DatabaseHelper.ExecSQL(strSql)) {
					AndroidUtils.toastShort("保存单据失败!");
					return;
				}
			}
			
			// Nothing is sent when KdAppCls.hisHandler is null. Otherwise message 18 carries a
			// SaleOrder summary with IsOverDue -1 and the total from getSumMoney.
			if(KdAppCls.hisHandler!=null)//updateToList
			{
				SaleOrder saleOrder = new SaleOrder();
				saleOrder.setOrderNo(KdAppCls.GetCurBillCode(mbillType,getApplicationContext()));
				saleOrder.setCustomerID(billHead.customerID);
				saleOrder.setFROB(billHead.FROB);
				saleOrder.setCustomerName(btnCustSelect.getText().toString());
				saleOrder.setSoDate(strDate);
				saleOrder.setIsOverDue(-1);
				saleOrder.setBillType(mbillType);
				saleOrder.setAmount(getSumMoney());
				Message msg = new Message();
				msg.what=18;
				msg.obj=saleOrder;
				KdAppCls.hisHandler.sendMessage(msg);
			}
			
			freshBillView();
			AfterCommitBill();
		}
	}
	
	private void freshBillView(){
		// Resets the active bill: clears the head, mirrors the cleared customer into KdAppCls,
		// resets the customer and sale-style labels (default 赊销), empties the rows and clears the
		// bill code so a new one is issued next.
		billHead.ClearBillHead();
		if (mbillType == 1) {
			KdAppCls.curCustidBill = billHead.customerID;
		} else if (mbillType == 2) {
			KdAppCls.curCustidStock = billHead.customerID;
		}
		btnCustSelect.setText("");
		btnSaleStyle.setText("赊销");
		recordList.clear();
		adapter.notifyDataSetChanged();
		KdAppCls.ClearCurBillCode(mbillType);
		showEmptyCart(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 5, R.string.logout).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case Menu.FIRST:
			// Logs out, then opens the login screen with FLAG_ACTIVITY_CLEAR_TOP so activities
			// above it in the task are finished.
			hu.logout();
			Intent newIntent = new Intent(this,SCMLoginActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode,Intent data) {
		// A picked customer updates the head and the KdAppCls customer field for the active type,
		// then every row is repriced because prices are requested per customer.
		if (REQUESTCODE_CUSTOMER == requestCode
				&& resultCode == Activity.RESULT_OK && data != null) {
			Customer c = (Customer) data.getSerializableExtra("Customer");
			if (null != c) {
				btnCustSelect.setText(c.getCustomerName());
				billHead.customerID = c.getCustomerID();
				billHead.custNum = c.getCustomerNo();
				billHead.custName = c.getCustomerName();
				if (mbillType == 1) {
					KdAppCls.curCustidBill = billHead.customerID;
				} else if (mbillType == 2) {
					KdAppCls.curCustidStock = billHead.customerID;
				}
				
				updatePrice(-1,false);//完全刷新价格 
			}
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQUESTCODE_SCAN) {// 扫描返回事件
				// A scanned code becomes a material search limited to one result, answered through
				// httpMaterialList.
				barcode = data.getStringExtra("RESULT");
				loadingView.setVisibility(View.VISIBLE); 
				hu.materialSearch("",-1,"",1,1,barcode, "");// 根据物料编号、库存状态、数量、bill_id查询物料信息
			}
		}else if(resultCode == 717&&data!=null){//批次信息选择完毕后,返回选中的批次信息
			if (requestCode == 717) {
				String batchNo = data.getStringExtra("SelectData");
				
				//更新选中的物料批次信息
				int item = data.getIntExtra("SelectIndex", -1);
				// A non-negative SelectIndex copies the warehouse, place, batch and property from
				// that batchlist entry. -1 sets only the batch number from the SelectData text.
				if(item>=0){
					recordList.get(mListItemSelect).setStockID(batchlist.get(item).getFStockID());
					recordList.get(mListItemSelect).setStockName(batchlist.get(item).getFStockName());
					recordList.get(mListItemSelect).setStockspID(batchlist.get(item).getFStockPlaceID());
					recordList.get(mListItemSelect).setStockspName(batchlist.get(item).getFName());
					recordList.get(mListItemSelect).setBatchNO(batchlist.get(item).getFBatchNo());
					recordList.get(mListItemSelect).setOtherProperty(batchlist.get(item).getFAuxPropName());
					recordList.get(mListItemSelect).setOtherPropertyID(batchlist.get(item).getFAuxPropID());
				}else{
					recordList.get(mListItemSelect).setBatchNO(batchNo);
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Checks shared by save and submit, stopping at the first problem with a toast that names the
	 * 1-based row. Orders reject a delivery date before the bill date and zero quantities.
	 * Stock-out bills reject non-positive quantities and a missing warehouse. When the material is
	 * cached, they also reject a missing auxiliary property (AuxClassID > 0) or batch
	 * (BatchManager > 0).
	 */
	private boolean inputValid(){
		if (billHead.customerID <= 0) {
			Toast.makeText(ShoppingCartActivity.this, R.string.select_customer, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			int inum = recordList.size();
			if (mbillType == 1) {// 销售订单
				// The bill date is ServerDate, or the loaded bill's own date when editing. Dates
				// compare as strings, which orders correctly for zero-padded year-month-day text
				// such as setDt builds.
				String strToday =KdAppCls.ServerDate;
				if (billHead.isBillEdit && !billHead.billDate.equals("")) {
					strToday = billHead.billDate;
				}

				for (int i = 0; i < inum; i++) {
					if (recordList.get(i).getDeliverDate().compareTo(strToday) < 0) {
						Toast.makeText(ShoppingCartActivity.this,
								"第" + (i+1) + "行交货日期不能小于单据日期!",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// Negative order quantities pass this check; only exactly zero is rejected.
					if (recordList.get(i).getQty() == 0) {
						Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行数量不能为0 !",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			} else if (mbillType == 2) {// 销售出库单
				// Stock-out rows need a positive quantity and a warehouse id above 0.
				for (int i = 0; i < inum; i++) {
					if (recordList.get(i).getQty()<=0) {
						Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行数量必须大于0 !",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					if (recordList.get(i).getStockID()<=0) {
						Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行仓库不能为空!",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					if (recordList.get(i).getQty() == 0) {
						Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行数量不能为0 !",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					int materialid = recordList.get(i).getMaterialID();
					MaterialInformation mi = getMaterialInfo(materialid);
					if (mi != null) {
						if(mi.getAuxClassID()>0&&recordList.get(i).getOtherPropertyID()<=0){
							Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行辅助属性不能为空!",
									Toast.LENGTH_SHORT).show();
							return false;
						}
						if(mi.getBatchManager()>0&&recordList.get(i).getBatchNO().equals("")){
							Toast.makeText(ShoppingCartActivity.this, "第" + (i+1) + "行批号不能为空!",
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}
			return true;
		}
	}
	
	/* 获取物料信息 */
	private MaterialInformation getMaterialInfo(int materialid){
		// Linear search of the cache by material id; returns null when the material has not been
		// fetched yet.
		int len = materialArrayList.size();
		for (int i = 0; i < len; i++) {
			MaterialInformation mi = (MaterialInformation) materialArrayList.get(i);
			if(mi.getMaterialID()==materialid){
				return mi;
			}
		}
		return null;
	}

	/* 显示空页面 */
	private void showEmptyCart(boolean isShow) {
		// The empty layout replaces both the list and the bottom bar, so the keyboard host
		// layoutBom is hidden while the cart is empty.
		if (isShow) {
			emptylayout.setVisibility(RelativeLayout.VISIBLE);
			listview.setVisibility(ListView.GONE);
			layoutBom.setVisibility(LinearLayout.GONE);
		} else {
			emptylayout.setVisibility(RelativeLayout.GONE);
			listview.setVisibility(ListView.VISIBLE);
			layoutBom.setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		// Hides the spinner, then dispatches on the request flag. Both new-bill submit flags share
		// httpCommitBill, while order and stock-out edits have separate handlers. The counts are
		// refreshed after every reply.
		loadingView.setVisibility(View.GONE);
		Log.d("ResponseString",request.getResponseString());

		if (request.getFlag() == HttpUtil.SO_SUBMIT_FLAG) {
			httpCommitBill(request);
		} else if (request.getFlag() == HttpUtil.SO_EDIT_FLAG) {
			httpEditBill(request);
		} else if (request.getFlag() == HttpUtil.SO_DETAIL_FLAG) {
			httpGetDetailBill(request);
		} else if (request.getFlag() == HttpUtil.OutStock_Detail_FLAG) {
			httpGetDetailStockBill(request);
		} else if (request.getFlag() == HttpUtil.MATERIAL_PROPERTY_FLAG) {
			httpPropertyList(request);
		} else if (request.getFlag() == HttpUtil.SELL_GETPRICE_FLAG) {
			httpUpdatePrice(request);
		} else if (request.getFlag() == HttpUtil.SELL_CHECKPRICE_FLAG) {
			httpCheckPrice(request);
		} else if (request.getFlag() == HttpUtil.GetMaterialUnit_FLAG) {
			httpUnitList(request);
		} else if (request.getFlag() == HttpUtil.Stock_LIST_FLAG) {
			httpGetStock(request);
		} else if (request.getFlag() == HttpUtil.StockPlace_LIST_FLAG) {
			httpGetStockPlace(request);
		} else if (request.getFlag() == HttpUtil.MaterialBatch_List_FLAG) {
			httpGetBatchNO(request);
		} else if (request.getFlag() == HttpUtil.SubmitSellOutBill_FLAG) {
			httpCommitBill(request);
		} else if (request.getFlag() == HttpUtil.EditSellOutBill_FLAG) {
			httpEditStockBill(request);
		} else if (request.getFlag() == HttpUtil.MATERIAL_LIST_FLAG) {
			httpMaterialList(request);
		} else if (request.getFlag() == HttpUtil.MATERIAL_LIST_FLAG2) {
			httpMaterialList2(request);
		}else if(request.getFlag()==HttpUtil.GetSaleStyle_FLAG){
			httpSaleStyleList(request);
		}
		FreshBillDataNum();
	}
		
	//取销售方式
	private void httpSaleStyleList(KDHttpRequest request){
		// Each successful reply replaces saleStyleList, so the chooser shows only the latest list,
		// and entries that fail to parse are dropped.
		try {
			String strMsgString = HttpUtil.DealJsonStr(request.getResponseString());			
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsgString));
			if (qr == null) {
				Log.e("httpUnitList", "服务端返回异常");
			} else if (qr.result == 1) {
				// The chooser opens with whatever parsed, so an empty list shows the "no sale
				// style" toast instead of a dialog.
				saleStyleList = new ArrayList<SaleStyle>();
				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						SaleStyle saleStyle = SaleStyle.valueOf(qr.getjArray().getJSONObject(i));
						if (saleStyle != null) {
							saleStyleList.add(saleStyle);
						}
					}
				}
				ShowSaleStyleSelect();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 展示销售方式列表弹出框 */
	private void ShowSaleStyleSelect() {
		if(saleStyleList!=null&&saleStyleList.size()>0){
			int iselect = -1;
			int num = saleStyleList.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (billHead.SaleStyleId == saleStyleList.get(i).getInterID()) {
					iselect = i;
				}
				if(strSplit.equals("")){
					strSplit = saleStyleList.get(i).getName();
				}else{
					strSplit = strSplit+","+saleStyleList.get(i).getName();
				}
			}
			CharSequence[] items = strSplit.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this.getParent());
			builder.setTitle("销售方式选择");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							billHead.SaleStyleId = saleStyleList.get(item).getInterID();
							billHead.SaleStyleName = saleStyleList.get(item).getName();
							btnSaleStyle.setText(billHead.SaleStyleName);
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			Toast.makeText(ShoppingCartActivity.this, "没有销售方式可选", Toast.LENGTH_SHORT).show();
		}
	}
	
	//查询仓库信息
	private void httpGetStock(KDHttpRequest request){
		// Appends to stocklist without clearing it. BtnClick requests the list only while it is
		// empty.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStock", "服务端返回异常");
			} else if (qr.result == 1) {
				StockInfo stockInfo = null;
				// 用于保存返回的仓库信息
				if(qr.getjArray()!=null){
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						stockInfo = StockInfo.valueOf(qr.getjArray().getJSONObject(i));
						stocklist.add(stockInfo);
					}
				}
				ShowStockSelect();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//查询仓位信息
	private void httpGetStockPlace(KDHttpRequest request){
		// The place list is cleared on any parsed reply, including a failure, so an old
		// warehouse's places are not offered again.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStockPlace", "服务端返回异常");
			} else {
				stockPlacelist.clear();
				if (qr.result == 1) {
					StockPlaceInfo stockPlaceInfo = null;
					// 用于保存返回的仓位信息
					if(qr.getjArray()!=null){
						int len = qr.getjArray().length();
						for (int i = 0; i < len; i++) {
							stockPlaceInfo = StockPlaceInfo.valueOf(qr.getjArray().getJSONObject(i));
							stockPlacelist.add(stockPlaceInfo);
						}
					}
					ShowStockPlaceSelect();
				} else {
					Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//查询出库商品批次信息
	private void httpGetBatchNO(KDHttpRequest request){
		// batchlist is cleared on every parsed reply and filled only on success. The batch screen
		// opens either way, so a batch number can still be set through SelectData.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStockPlace", "服务端返回异常");
			} else {
				batchlist.clear();
				if (qr.result == 1 && qr.getjArray()!=null) {
					BatchNo batchNo = null;
					// 用于保存返回的批号信息
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						batchNo = BatchNo.valueOf(qr.getjArray().getJSONObject(i));
						batchlist.add(batchNo);
					}
				}
				ShowBatchNoSelect();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 获取某个物料的单位信息 */
	private void httpUnitList(KDHttpRequest request){
		// Units are added through unitListAdd, which skips repeated unit ids, before the chooser
		// opens.
		try {
			String strMsgString = HttpUtil.DealJsonStr(request.getResponseString());			
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsgString));
			
			if (qr == null) {
				Log.e("httpUnitList", "服务端返回异常");
			} else if (qr.result == 1) {
				unitList=new ArrayList<MaterialUnit>();
				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						MaterialUnit unit = MaterialUnit.valueOf(qr.getjArray().getJSONObject(i));
						if (unit != null) {
							unitListAdd(unit);
						}
					}
				}
				ShowUnitSelect();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 处理多属性 */
	private void httpPropertyList(KDHttpRequest request){
		// A fresh mopList is built on each success, and the chooser reports "no auxiliary
		// property" when it is empty.
		try {
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil.DealJsonStr(request.getResponseString())));
			if (qr == null) {
				Log.e("MaterialAddToSOActivity", "服务端返回异常");
			} else if (qr.result == 1) {
				mopList=new ArrayList<MaterialOtherProperty>();
				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {
						MaterialOtherProperty mop = MaterialOtherProperty.valueOf(qr.getjArray().getJSONObject(i));
						if (mop != null) {
							mopList.add(mop);
						}
					}
				}
				
				ShowPropertySelect();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* 获取商品最新的价格 */
	private void httpUpdatePrice(KDHttpRequest request){
		// After a success, the reply text is parsed again to reach Data[0].MaterialPriceDetail,
		// the array that updatePriceNew maps back to rows by FRowNo.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));

			if (qr == null) {
				Log.e("updatePrice", "服务端返回异常");
				return;
			} else {
				if (qr.result == 1) {
					JSONObject jObject = new JSONObject(strMsg);
					// Example: Data[0].MaterialPriceDetail holding an entry with FRowNo 1 and
					// FPrice 9.5 sets the first row's price on an order.
					JSONArray jArray = jObject.getJSONArray("Data").getJSONObject(0).getJSONArray("MaterialPriceDetail");
					updatePriceNew(jArray);					
				} else {
					Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingView.setVisibility(View.GONE);
	}
	
	/* 处理扫描返回的物料信息 */
	@SuppressWarnings("unused")
	private void httpScanBarcode(KDHttpRequest request){
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());			
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if (qr == null) {
				Log.e("ScanBarcode", "服务端返回异常");
			} else if (qr.result == 1) {
				JSONObject jObject = new JSONObject(strMsg);
				JSONObject jo = jObject.getJSONArray("Data").getJSONObject(0);
				
				TheRecordOfSO newTros = new TheRecordOfSO(
						jo.getInt("MaterialID"),
						jo.getString("MaterialName"),
						jo.getString("MaterialNo"),
						jo.getInt("UnitID"),
						jo.getString("Unit"),
						0.0,//price, 
						1.0,//qty, 
						0,
						"",
						KdAppCls.GetTodayStr(),
						jo.getString("Model"), 
						Const.currentAccount,
						KdAppCls.GetCurBillCode(mbillType,getApplicationContext()), mbillType);
				
				recordList.add(newTros);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the reply to a new order or stock-out submit. Result 10 opens the timeout dialog,
	 * and other results or any exception show a message box while keeping the cart.
	 */
	private void httpCommitBill(KDHttpRequest request){
		// Cleared before parsing, so any outcome, including a parse error, allows another submit.
		mCommiting = false;
		try {	
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if(qr==null){
				Toast.makeText(ShoppingCartActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			}else if(qr.getResult()==1){
				Toast.makeText(ShoppingCartActivity.this, qr.message, Toast.LENGTH_LONG).show();
				
				//删除本地保存的未提交单据
				if (!billHead.mUnCommitBillNo.equals("")) {
					// After a successful submit, the local draft under mUnCommitBillNo is deleted,
					// and history message 20 with that code removes it from the list.
					String billNo = billHead.mUnCommitBillNo;
					
					DatabaseHelper.ExecSQL(String.format("delete from  HRecordOfSO where BillCode='%s'",sqlEscape(billNo)));
					DatabaseHelper.ExecSQL(String.format("delete from  RecordOfSO where BillCode='%s'",sqlEscape(billNo)));
					
					if(KdAppCls.hisHandler!=null)
					{
						//此处删除显示表中以更新的单据
						Message msg = new Message();
						msg.what=20;
						msg.obj=billHead.mUnCommitBillNo;
						KdAppCls.hisHandler.sendMessage(msg);
					}					
					billHead.mUnCommitBillNo = "";
				}
				
				// Message 18 adds the submitted bill to the history list, using the OrderID and
				// OrderNo returned in Data[0].
				if(KdAppCls.hisHandler!=null)
				{
					JSONObject jObject = new JSONObject(strMsg);
					JSONArray jArray = jObject.getJSONArray("Data");
					JSONObject jo = jArray.getJSONObject(0);
					
					int billid = jo.getInt("OrderID");
					String billNo = jo.getString("OrderNo");
					SaleOrder saleOrder = new SaleOrder();
					saleOrder.setOrderID(billid);
					saleOrder.setOrderNo(billNo);
					saleOrder.setCustomerID(billHead.customerID);
					saleOrder.setCustomerName(btnCustSelect.getText().toString());
					saleOrder.setSoDate(KdAppCls.GetTodayStr());
					saleOrder.setIsOverDue(0);
					saleOrder.setBillType(mbillType);
					saleOrder.setFROB(billHead.FROB);
					saleOrder.setAmount(getSumMoney());

					Message msg = new Message();
					msg.what=18;
					msg.obj=saleOrder;
					KdAppCls.hisHandler.sendMessage(msg);
				}	
				AfterCommitBill();
				
			}else if(qr.getResult()==10){
				// Result 10 uses the activity's managed dialog, created in onCreateDialog.
				showDialog(TIMEOUT_DIALOG);
			}else{
				showMsg(qr.message);
			}
		} catch (Exception e) {
			Log.d("QueryResponse", "Exception : "+e.getMessage());
			showMsg("提交单据失败");
		}
	}
	
	/**
	 * Handles a successful order edit like httpCommitBill, except that there is no draft to
	 * delete. Message 19 carries the updated bill, with its number taken from the current bill
	 * code rather than the reply.
	 */
	private void httpEditBill(KDHttpRequest request){
		mCommiting = false;
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if(qr==null){
				Toast.makeText(ShoppingCartActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			}else if(qr.getResult()==1){
				Toast.makeText(ShoppingCartActivity.this, qr.message, Toast.LENGTH_LONG).show();
				
				if(KdAppCls.hisHandler!=null)
				{
					JSONObject jObject = new JSONObject(strMsg);
					JSONArray jArray = jObject.getJSONArray("Data");
					JSONObject jo = jArray.getJSONObject(0);
					
					int billid = jo.getInt("OrderID");
					
					SaleOrder saleOrder = new SaleOrder();
					saleOrder.setOrderID(billid);
					// The order number is taken from KdAppCls's current bill code; only OrderID is
					// read from the reply.
					saleOrder.setOrderNo(KdAppCls.GetCurBillCode(mbillType,getApplicationContext()));
					saleOrder.setCustomerID(billHead.customerID);
					saleOrder.setFROB(billHead.FROB);
					saleOrder.setCustomerName(btnCustSelect.getText().toString());
					saleOrder.setSoDate(KdAppCls.GetTodayStr());
					saleOrder.setAmount(getSumMoney());
					saleOrder.setIsOverDue(0);
					saleOrder.setBillType(mbillType);
	
					Message msg = new Message();
					msg.what=19;
					msg.obj=saleOrder;
					KdAppCls.hisHandler.sendMessage(msg);
				}	
				AfterCommitBill();
				
			}else if(qr.getResult()==10){
				showDialog(TIMEOUT_DIALOG);
			}else{
				showMsg(qr.message);
			}
		} catch (Exception e) {
			Log.d("QueryResponse", "Exception : "+e.getMessage());
			showMsg("提交单据失败");
		}
	}
	
	/**
	 * Same handling as httpEditBill, for stock-out edits.
	 */
	private void httpEditStockBill(KDHttpRequest request){
		mCommiting = false;
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if(qr==null){
				Toast.makeText(ShoppingCartActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			}else if(qr.getResult()==1){
				Toast.makeText(ShoppingCartActivity.this, qr.message, Toast.LENGTH_LONG).show();
				
				if(KdAppCls.hisHandler!=null)
				{
					JSONObject jObject = new JSONObject(strMsg);
					JSONArray jArray = jObject.getJSONArray("Data");
					JSONObject jo = jArray.getJSONObject(0);
					
					int billid = jo.getInt("OrderID");
					
					SaleOrder saleOrder = new SaleOrder();
					saleOrder.setOrderID(billid);
					saleOrder.setOrderNo(KdAppCls.GetCurBillCode(mbillType,getApplicationContext()));
					saleOrder.setCustomerID(billHead.customerID);
					saleOrder.setFROB(billHead.FROB);
					saleOrder.setCustomerName(btnCustSelect.getText().toString());
					saleOrder.setSoDate(KdAppCls.GetTodayStr());
					saleOrder.setAmount(getSumMoney());
					saleOrder.setIsOverDue(0);
					saleOrder.setBillType(mbillType);
	
					Message msg = new Message();
					msg.what=19;
					msg.obj=saleOrder;
					KdAppCls.hisHandler.sendMessage(msg);
				}	
				AfterCommitBill();
				
			}else if(qr.getResult()==10){
				showDialog(TIMEOUT_DIALOG);
			}else{
				showMsg(qr.message);
			}
		} catch (Exception e) {
			showMsg("提交单据失败");
			Log.d("QueryResponse", "Exception : "+e.getMessage());
		}
	}
	
	//提交单据成功后
	private void AfterCommitBill(){	
		//提交 完成后及时刷新界面
		freshBillView();			
		//新增表头
		billHead.isBillEdit = false;
		// The save button reappears and the red/blue image follows the cleared head. The header
		// back button also calls this method to start a new bill.
		FreshSaveBtn();
		freshFROB();
	}

	/* 获取详细销售订单 */
	private void httpGetDetailBill(KDHttpRequest request){
		// Fills the active head from Data and appends one row per parsable SODetail entry,
		// numbering RecodeID from 1. Rows are added to the current recordList, which onResume
		// emptied before the request.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if(qr==null){
				Toast.makeText(ShoppingCartActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			}else if(qr.getResult()==1){
				JSONArray jsonArray=qr.getjObject().getJSONArray("SODetail");
				JSONObject jhObject = new JSONObject(strMsg).getJSONObject("Data");
				billHead.customerID = jhObject.getInt("CustomerID");
				billHead.custNum = jhObject.getString("CustomerNumber");
				String strCustName = jhObject.getString("CustomerName");
				billHead.BillNo = jhObject.getString("OrderNo");
				billHead.BillID = jhObject.getInt("OrderID");
				btnCustSelect.setText(strCustName);
				billHead.custName = strCustName;
				billHead.billDate = jhObject.getString("SODate");
				billHead.mark = jhObject.getString("Explanation");
				billHead.SaleStyleId = jhObject.getInt("SaleStyle");
				billHead.SaleStyleName = jhObject.getString("SaleStyleName");
				btnSaleStyle.setText(billHead.SaleStyleName);//设置销售方式名称				
				
				KdAppCls.curCustidBill = billHead.customerID;///设置客户id
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					SODetail sd = SODetail.valueOf(jsonArray.optJSONObject(i));
					if(sd!=null)
					{		
						TheRecordOfSO tros  = new TheRecordOfSO();
						tros.setRecodeID(i+1);
						tros.setMaterialID(sd.getMaterialID());
						tros.setMaterialName(sd.getMaterialName());
						tros.setMaterialNo(sd.getMaterialNo());
						tros.setUnitID(sd.getUnitID());
						tros.setUnit(sd.getUnit());
						tros.setOtherPropertyID(sd.getOtherPropertyID());
						tros.setOtherProperty(sd.getOtherProperty());
						tros.setPrice(sd.getPrice());
						tros.setQty(sd.getQty());
						tros.setSecCoefficient(String.valueOf(sd.getSecCoefficient()));//增加第二单位
						tros.setSecUnitID(sd.getSecUnitID());
						tros.setSecUnitIDName(sd.getSecUnitIDName());
						tros.setSecUnitIDQty(sd.getSecQty());	
						tros.setCoefficient(sd.getCoefficient());
						tros.setNote(sd.getNote());//备注
						// When the bill was opened as a copy (isBillEdit false), each delivery
						// date becomes ServerDate so it passes the delivery-date check against
						// today.
						if(!billHead.isBillEdit)
						{
							tros.setDeliverDate(KdAppCls.ServerDate);//如果是从远程载入到本地，则将交货日期设为当前日期
						}else{
							tros.setDeliverDate(sd.getDeliverDate());
						}
						recordList.add(tros);
					}
				}
				// For copies, every row gets a newly issued bill code; edits keep their rows'
				// codes.
				updateRecordList();
				adapter.notifyDataSetChanged();	
				showEmptyCart(recordList.size()==0);
			}else if(qr.getResult()==10){
				showDialog(TIMEOUT_DIALOG);
			}else{
				AndroidUtils.toastShort(qr.message);
			}
		} catch (Exception e) {
			Log.e("QueryResponse", "Exception : "+e.getMessage());
			AndroidUtils.toastShort("服务器返回数据异常!");
		}
	}
	
	/* 获取详细出库单 */
	private void httpGetDetailStockBill(KDHttpRequest request){
		// Same as httpGetDetailBill for stock-out bills. It also reads FROB, warehouse, place and
		// batch for each row, and it leaves delivery dates alone.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			
			if(qr==null){
				Toast.makeText(ShoppingCartActivity.this, "服务器返回数据异常!", Toast.LENGTH_SHORT).show();
			}else if(qr.getResult()==1){
				JSONArray jsonArray=qr.getjObject().getJSONArray("SellOutDetail");
				JSONObject jhObject = new JSONObject(strMsg).getJSONObject("Data");
				billHead.customerID = jhObject.getInt("CustomerID");
				String strCustName = jhObject.getString("CustomerName");
				billHead.custNum = jhObject.getString("CustomerNumber");
				billHead.BillNo = jhObject.getString("OrderNo");
				billHead.BillID = jhObject.getInt("OrderID");
				
				btnCustSelect.setText(strCustName);
				billHead.custName = strCustName;
				billHead.billDate = jhObject.getString("SODate");
				billHead.mark = jhObject.getString("Explanation");
				billHead.FROB = jhObject.getInt("FROB");
				billHead.SaleStyleId = jhObject.getInt("SaleStyle");
				billHead.SaleStyleName = jhObject.getString("SaleStyleName");
				btnSaleStyle.setText(billHead.SaleStyleName);//设置销售方式名称	
				
				KdAppCls.curCustidStock = billHead.customerID;///设置客户id
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					SODetail sd = SODetail.valueOfOutStock(jsonArray.optJSONObject(i));
					if(sd!=null)
					{		
						TheRecordOfSO tros  = new TheRecordOfSO();
						tros.setRecodeID(i+1);
						tros.setMaterialID(sd.getMaterialID());
						tros.setMaterialName(sd.getMaterialName());
						tros.setMaterialNo(sd.getMaterialNo());
						tros.setUnitID(sd.getUnitID());
						tros.setUnit(sd.getUnit());
						tros.setOtherPropertyID(sd.getOtherPropertyID());
						tros.setOtherProperty(sd.getOtherProperty());
						tros.setPrice(sd.getPrice());
						
						// Red bills (FROB -1) multiply the quantity by -1, so 5 shows as -5 and -5
						// as 5. Any other FROB value does not call setQty at all.
						if(billHead.FROB == 1){//蓝单
							tros.setQty(sd.getQty());
						}else if(billHead.FROB == -1){//红单
							tros.setQty(sd.getQty()*-1);
						}
						
						tros.setBatchNO(sd.getBatchNO());
						tros.setStockID(sd.getStockID());
						tros.setStockName(sd.getStockName());
						tros.setStockspName(sd.getStockspName());
						tros.setStockspID(sd.getStockspID());
						tros.setSecCoefficient(String.valueOf(sd.getSecCoefficient()));//增加第二单位
						tros.setSecUnitID(sd.getSecUnitID());
						tros.setSecUnitIDName(sd.getSecUnitIDName());
						tros.setSecUnitIDQty(sd.getSecQty());		
						tros.setCoefficient(sd.getCoefficient());
						tros.setNote(sd.getNote());//备注

						recordList.add(tros);
					}
				}
				updateRecordList();
				adapter.notifyDataSetChanged();	
				showEmptyCart(recordList.size()==0);
			}else if(qr.getResult()==10){
				showDialog(TIMEOUT_DIALOG);
			}else{
				AndroidUtils.toastShort(qr.message);
			}
		} catch (Exception e) {
			Log.e("QueryResponse", "Exception : "+e.getMessage());
			AndroidUtils.toastShort("服务器返回数据异常!");
		}
	}
	
	/* 服务器返回添加物料验证反馈信息 */
	private void httpMaterialList(KDHttpRequest request){
		// Replaces the material cache with the reply and then continues the action chosen by
		// mchecktype. A successful but empty reply leaves the cache unchanged and goes no further.
		String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
		QueryResponse qr = JsonParser.parserMaterialResponse(strMsg);
		
		if (qr != null) {
			if (qr.result == 1) {
				if (qr.data != null && qr.data.size() > 0) {					
					materialArrayList.clear();
					materialArrayList.addAll(qr.data);
					
					// 1 continues a save and 2 continues a stock-out submit, both of which run
					// inputValid against the refreshed cache.
					if (mchecktype == 1) {
						saveBillGo();
					} else if (mchecktype == 2) {
						summitStockOutBillGo();
					}
				}
			} else if (qr.result == 10) {
				AlertFactory.makeTimeoutDilaog(ShoppingCartActivity.this.getParent()).show();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ShoppingCartActivity.this, "服务端返回数据异常",Toast.LENGTH_SHORT).show();
		}
	}
	
	/* 服务器返回添加物料验证反馈信息 */
	private void httpMaterialList2(KDHttpRequest request){
		// Used for the single-material lookup made when a row is selected. It adds to the cache
		// without clearing it and continues nothing.
		String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
		QueryResponse qr = JsonParser.parserMaterialResponse(strMsg);
		
		if (qr != null) {
			if (qr.result == 1) {
				if (qr.data != null && qr.data.size() > 0) {					
					materialArrayList.addAll(qr.data);
				}
			} else if (qr.result == 10) {
				AlertFactory.makeTimeoutDilaog(ShoppingCartActivity.this.getParent()).show();
			} else {
				Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ShoppingCartActivity.this, "服务端返回数据异常",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		// Only the four submit and edit flags release mCommiting, so a failed submit can be
		// retried; other failures just hide the spinner.
		loadingView.setVisibility(View.GONE);
		if (request.getFlag() == HttpUtil.SO_SUBMIT_FLAG || request.getFlag() == HttpUtil.SO_EDIT_FLAG || request.getFlag() == HttpUtil.SubmitSellOutBill_FLAG || request.getFlag() == HttpUtil.EditSellOutBill_FLAG) {
			mCommiting = false;
		}
		FreshBillDataNum();
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		if (request.getFlag() == HttpUtil.SO_SUBMIT_FLAG || request.getFlag() == HttpUtil.SO_EDIT_FLAG || request.getFlag() == HttpUtil.SubmitSellOutBill_FLAG || request.getFlag() == HttpUtil.EditSellOutBill_FLAG) {
			mCommiting = false;
		}
		FreshBillDataNum();
	}

	// 处理信息面板
	private void headAnim() {
		// Collapsing slides headshowlLayout up by the panel's height over 500 ms and hides
		// headLayout when the animation ends. Expanding shows headLayout first, then slides
		// headalllayout down from the same offset.
		if (headLayout.isShown()) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-headLayout.getHeight());
			animation.setDuration(500);
			headshowlLayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// 动画结束响应事件
				@Override
				public void onAnimationEnd(Animation animation) {
					headLayout.setVisibility(LinearLayout.GONE);// 让布局正好隐藏
				}
			});
		} else {
			headLayout.setVisibility(LinearLayout.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-headLayout.getHeight(), 0);
			animation.setDuration(500);
			headalllayout.startAnimation(animation);
		}
	}

	// 数据更新
	private void updateRecordList() {
		// Only copies, that is bills not being edited, get a fresh bill code. ClearCurBillCode
		// comes before GetCurBillCode so that a new code is issued, and every row is restamped
		// with it.
		if (!billHead.isBillEdit) {
			KdAppCls.ClearCurBillCode(mbillType);
			String billNo = KdAppCls.GetCurBillCode(mbillType,getApplicationContext());
			for (int i = 0; i < recordList.size(); i++) {
				recordList.get(i).setBillCode(billNo);		
			}
		}	
	}
	
	/* 获取单据总额 */
	private double getSumMoney(){
		// Sums price × quantity over the rows, and a red stock-out bill negates the total.
		// Example: rows 2 × 3.5 and 1 × 4 give 11, or -11 on a red stock-out bill.
		int inum  = recordList.size();
		double dmoney = 0;
		for (int i = 0; i < inum; i++) {
			dmoney += recordList.get(i).getPrice()*recordList.get(i).getQty();
		}
		
		if(mbillType == 2){
			if(billHead.FROB == -1){//是红单
				dmoney = dmoney*-1;
			}
		}
		return dmoney;
	}

	/**
	 * 主Item
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Position of the row showing the operation panel; freshListViewSelect keeps it equal to
		 * mListItemSelect.
		 */
		private int SelectItem;
		private ViewHolder prevHolder;

		public void setSelectItem(int selectItem) {
			this.SelectItem = selectItem;
		}

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.SelectItem = -1;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every refresh also toggles the empty-cart view, so callers that change rows do not
			// need to call showEmptyCart themselves.
			super.notifyDataSetChanged();
			int i = recordList == null ? 0 : recordList.size();
			showEmptyCart(i == 0);
		}

		@Override
		public int getCount() {
			// A null recordList, as set in onDestroy, counts as zero rows.
			return (recordList == null ? 0 : recordList.size());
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
			// Inflates and wires a row once per new view, keeping its controls in a ViewHolder.
			// Click listeners are attached only at inflation, so each bind just updates texts,
			// visibility and colours for the given position.
			final ViewHolder holder;
			if (convertView == null) {
				//这个对象放置定义的控件
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.salebill_listitem, null);

				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvAttribute = (TextView) convertView.findViewById(R.id.tvAttribute);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvPrice2 = (TextView) convertView.findViewById(R.id.tvPrice2);
				holder.tvDate_BatchNo = (TextView) convertView.findViewById(R.id.tvDate_BatchNo);
				holder.btnUnit = (Button) convertView.findViewById(R.id.btnUnit);

				holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
				holder.layoutDelete = (RelativeLayout) convertView.findViewById(R.id.layoutDelete);
				holder.btnDate_BatchNo = (Button) convertView.findViewById(R.id.btnDate_BatchNo);
				holder.btnAttribute = (Button) convertView.findViewById(R.id.btnAttribute);

				holder.btnStock = (Button) convertView.findViewById(R.id.btnStock);
				holder.btnStocksp = (Button) convertView.findViewById(R.id.btnStocksp);

				holder.edtPrice = (Button) convertView.findViewById(R.id.edtPrice);
				holder.edtNum = (Button) convertView.findViewById(R.id.edtNum);
				holder.edtNum.setInputType(InputType.TYPE_NULL);//输入框无法获取焦点,也不会弹出系统的输入法
				
				holder.layoutStock = (LinearLayout) convertView.findViewById(R.id.layoutStock);

				holder.lockOpt = (LinearLayout) convertView.findViewById(R.id.lockopt);
				holder.btnItemLayout = (LinearLayout) convertView.findViewById(R.id.btnItemLayout);
				
				holder.llayoutSecondUnit = (LinearLayout)convertView.findViewById(R.id.llayoutSecondUnit);
				holder.llayoutSecondUnit2 = (LinearLayout)convertView.findViewById(R.id.llayoutSecondUnit2);
				
				holder.btnSecondUnit = (TextView) convertView.findViewById(R.id.btnSecondUnit);
				holder.btnUnitRate = (Button) convertView.findViewById(R.id.btnUnitRate);
				holder.btnSecondUnitNum = (Button) convertView.findViewById(R.id.btnSecondUnitNum);
				
				holder.btnNote = (Button) convertView.findViewById(R.id.btnNote);

				convertView.setTag(holder);
				holder.btnDelete.setOnClickListener(new BtnClick());
				holder.btnUnit.setOnClickListener(new BtnClick());
				holder.layoutDelete.setOnClickListener(new BtnClick());
				holder.btnDate_BatchNo.setOnClickListener(new BtnClick());
				holder.btnAttribute.setOnClickListener(new BtnClick());
				holder.btnItemLayout.setOnClickListener(new BtnClick());
				
				holder.btnStock.setOnClickListener(new BtnClick());
				holder.btnStocksp.setOnClickListener(new BtnClick());
				holder.edtNum.setOnClickListener(new BtnClick());
				holder.edtPrice.setOnClickListener(new BtnClick());
				holder.btnUnitRate.setOnClickListener(new BtnClick());
				holder.btnSecondUnitNum.setOnClickListener(new BtnClick());
				holder.btnNote.setOnClickListener(new BtnClick());
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The operation panel and delete area appear only on the selected row and stay hidden
			// on every other row.
			if (SelectItem == position) {
				holder.lockOpt.setVisibility(LinearLayout.VISIBLE);
				holder.layoutDelete.setVisibility(RelativeLayout.VISIBLE);
			} else {
				holder.lockOpt.setVisibility(LinearLayout.GONE);
				holder.layoutDelete.setVisibility(RelativeLayout.GONE);
			}
			
			TheRecordOfSO tros = recordList.get(position);
			// The position tag is rewritten on each bind because a recycled view can move to a
			// different position.
			holder.btnItemLayout.setTag(position);
			holder.pos = position;
			holder.tvAttribute.setText(tros.getOtherProperty());
			holder.btnAttribute.setText(tros.getOtherProperty());
			holder.tvName.setText(tros.getMaterialName());
			holder.tvNum.setText("数量：" + KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(tros.getQty())) + "("+ tros.getUnit() + ")");
			holder.edtNum.setText(KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(tros.getQty())));
			holder.edtPrice.setText("" + tros.getPrice());
			
			//单位
			holder.btnUnit.setText(tros.getUnit());//第一个单位
			//第二单位
			if(tros.getSecUnitID()>0)
			{
				// Second-unit fields show only when the row has a second unit id above 0. The
				// first layout becomes INVISIBLE and keeps its space, while the second becomes
				// GONE.
				holder.llayoutSecondUnit.setVisibility(View.VISIBLE);
				holder.llayoutSecondUnit2.setVisibility(View.VISIBLE);
			}else{
				holder.llayoutSecondUnit.setVisibility(View.INVISIBLE);
				holder.llayoutSecondUnit2.setVisibility(View.GONE);
			}
			holder.btnSecondUnit.setText(tros.getSecUnitIDName());			
			holder.btnUnitRate.setText(KdAppCls.formatZeroAndDot(tros.getSecCoefficient()));//第二单位换算率
			holder.btnSecondUnitNum.setText(KdAppCls.formatZeroAndDot(String.valueOf(tros.getSecUnitIDQty())));//第二单位数量
			
			holder.btnNote.setText(tros.getNote());//备注
			// Blue text marks FROB 1, and any other FROB value is shown in red.
			if(billHead.FROB == 1){
				holder.tvNum.setTextColor(getResources().getColor(R.color.blueFont));
				holder.tvPrice.setTextColor(getResources().getColor(R.color.blueFont));
			}else{
				holder.tvNum.setTextColor(getResources().getColor(R.color.red));
				holder.tvPrice.setTextColor(getResources().getColor(R.color.red));
			}
			

			//根据业务类型不同,调整界面样式
			if (mbillType == 1) {
				// Orders show the delivery date on the shared date/batch button and hide the
				// warehouse fields. Stock-out bills show the batch number, warehouse and place
				// instead.
				holder.lockOpt.setBackgroundResource(R.drawable.locksalebill);
				holder.layoutStock.setVisibility(LinearLayout.GONE);
				holder.btnDate_BatchNo.setText(tros.getDeliverDate());
				holder.tvDate_BatchNo.setText("交货日期");
				holder.tvPrice2.setText("含税单价");
				holder.tvPrice.setText(getString(R.string.price) + "："+ tros.getPrice());
			}else if(mbillType==2){
				holder.lockOpt.setBackgroundResource(R.drawable.lockstockbill);
				holder.layoutStock.setVisibility(LinearLayout.VISIBLE);
				holder.btnDate_BatchNo.setText(tros.getBatchNO());
				holder.tvDate_BatchNo.setText("批号");
				holder.btnStock.setText(tros.getStockName());
				String StockspName = tros.getStockspName();
				holder.btnStocksp.setText(KdAppCls.dealStrFName(StockspName));	
				holder.tvPrice2.setText("销售单价");
				holder.tvPrice.setText("销售单价：" + tros.getPrice());
			}
			
			// Even and odd positions alternate white and gray backgrounds.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_cust_whitebg_xml);
			} else {
				convertView.setBackgroundResource(R.drawable.list_cust_graybg_xml);
			}
			
			
			holder.isReadyToDelete = false;
			
			return convertView;
		}
	}
	
	/**
	 * Holds a row's views so getView looks them up once per inflation instead of on every bind.
	 */
	static final class ViewHolder {
		LinearLayout lockOpt;
		LinearLayout btnItemLayout;
		RelativeLayout layoutDelete;
		Button edtNum;
		Button edtPrice;
		Button btnDelete;

		TextView tvName;
		TextView tvAttribute;
		TextView tvNum;
		TextView tvPrice;
		TextView tvPrice2;
		TextView tvDate_BatchNo;
		Button btnUnit;

		LinearLayout layoutStock;
		Button btnDate_BatchNo, btnAttribute;
		Button btnStock;
		Button btnStocksp;
		
		//第二单位
		LinearLayout llayoutSecondUnit,llayoutSecondUnit2;
		TextView btnSecondUnit;
		Button btnUnitRate,btnSecondUnitNum;
		
		//备注
		Button btnNote;
		
		public boolean isReadyToDelete;	
		/*	record in this position of recordList		 */		
		public int pos;				
	}


	private String dateString;
	/**
	 * Year wheel range. The wheel index is year - START_YEAR, so index 0 shows 1990.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * Dialog id used with showDialog; onCreateDialog turns it into the timeout dialog.
	 */
	public static final int TIMEOUT_DIALOG = 1;

	public static final int CURRENCY_DIALOG = 2;
	public static final int CURRENCY_RETRY_DIALOG = 3;
	/**
	 * Request codes checked in handleActivityResult: 1 for the customer list and 2 for a scan.
	 */
	public static final int REQUESTCODE_CUSTOMER = 1;
	public static final int REQUESTCODE_SCAN = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the timeout id is known here, and every other id gets no dialog.
		return id == TIMEOUT_DIALOG ? AlertFactory.makeTimeoutDilaog(getParent()) : null;
	}

	/**
	 * 选时间控件 弹出菜单
	 */
	private void showDateTimePicker() {

		// Starts from the current date, then tries to read the selected row's delivery date by
		// fixed positions: year from 0 to 4, month from 5 to 7 made zero-based, day from 8 to 10.
		// If the text is shorter or not numeric, the exception is swallowed and the current date
		// stays.
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// dateString starts as the row's own date, so pressing OK without moving a wheel writes
		// the same date back.
		dateString = recordList.get(mListItemSelect).getDeliverDate();
		try{
			year = Integer.valueOf(dateString.subSequence(0, 4).toString());
			month = Integer.valueOf(dateString.subSequence(5, 7).toString())-1;
			day = Integer.valueOf(dateString.subSequence(8, 10).toString());
		}catch(Exception e){
				
		}

		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };// 大月
		final String[] months_little = { "4", "6", "9", "11" };// 小月

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		Button spokButton = (Button) view.findViewById(R.id.time_button_ok);
		Button spcancelButton = (Button) view
				.findViewById(R.id.time_button_cancel);
		spokButton.setOnClickListener(this);
		spcancelButton.setOnClickListener(this);

		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置年度
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);// 可循环滚动
		wv_month.setLabel("月");// 添加文字
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		// 判断大小月及是否闰年,用来确定"日"的数据
		wv_day.setCyclic(true);
		// The day wheel gets 31 days for months in months_big and 30 for months_little; February
		// is left to the leap test below.
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Leap test: divisible by 4 but not by 100, or divisible by 400. A year divisible by
			// 100 but not 400 therefore gets 28 days.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// Changing the year can change February's length, so the day range is rebuilt before
		// dateString is updated.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				setDt(wv_year, wv_month, wv_day);
			}
		};

		// Changing the month rebuilds the day range from the new month and the year wheel's
		// current value.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				setDt(wv_year, wv_month, wv_day);
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDt(wv_year, wv_month, wv_day);
			}
		};
		// All three wheels update dateString on every change, so OK always reads the latest
		// positions.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog is sized to its content and reused; each call sets a new content view.
		dt.setContentView(view, lParams);
		dt.show();
	}

	/**
	 * Builds dateString as year-month-day from the wheel positions, with month and day given two
	 * digits: month index 2 and day index 4 format as 03 and 05.
	 */
	private void setDt(final WheelView wv_year, final WheelView wv_month,final WheelView wv_day) {
		try {
			DecimalFormat decimal = new DecimalFormat("00");
			dateString = String.valueOf(wv_year.getCurrentItem()
					+ START_YEAR)
					+ "-"
					+ decimal.format((wv_month.getCurrentItem() + 1))
					+ "-"
					+ decimal.format((wv_day.getCurrentItem() + 1));
		} catch (Exception e) {

		}
	}

	private boolean popupIsShow(){
		// Reports whether the shared date dialog exists and is currently showing.
		return (dt!=null&&dt.isShowing());
	}
	
	private void popupClose(){
		if(popupIsShow()){
			dt.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_button_ok:
			popupClose();
			recordList.get(mListItemSelect).setDeliverDate(dateString);
			adapter.notifyDataSetChanged();
			break;
		case R.id.time_button_cancel:
			popupClose();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits only when pressed twice within 1000 ms. The first press shows a hint and
		// stores the time, and other keys go to the default handling.
		boolean bresult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((System.currentTimeMillis() - mExitTime) > 1000){
				Toast.makeText(ShoppingCartActivity.this, "连按2次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			bresult = true;
		}else{
			bresult = super.onKeyDown(keyCode, event);
		}
		return bresult;
	}

	//单据备注录入
	private void InputMemo() {
		// Edits the bill remark in a dialog, with the cursor placed after the current text.
		// billHead.mark changes only on confirm.
		View memoView = LayoutInflater.from(this).inflate(R.layout.sale_memo_input, null);
		final EditText memoInput = (EditText) memoView.findViewById(R.id.et_salememo);
		memoInput.setText(billHead.mark);
		memoInput.setEms(240);
		memoInput.setSelection(billHead.mark.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		String strTitle = "订单备注";
		if(mbillType==2){
			strTitle = "出库单备注";
		}
		builder.setTitle(strTitle).setView(memoView);
		// 把按钮加入到对话框，并设置监听器
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						billHead.mark = memoInput.getText().toString();
					}
				});
		builder.show();
	}
	
	//显示信息
	private void showMsg(String strMsg){
		// Message box built on the parent activity, used for submit failures and the minimum-price
		// message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle("消息提示");//设置标题;
		builder.setPositiveButton("确定", null);//加入按钮
		builder.setIcon(android.R.drawable.ic_dialog_info);//设置图标          
		builder.setMessage(strMsg);//设置显示的文本内容 
		builder.show();
	}

	//检查单价是否低于最低限价
	private void httpCheckPrice(KDHttpRequest request){
		// On success, reads Data[0].MaterialPriceDetail and hands it to CheckPriceNew, which
		// submits only when every controlled row passes.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));

			if (qr == null) {
				Log.e("httpCheckPrice", "服务端返回异常");
				return;
			} else {
				if (qr.result == 1) {
					JSONObject jObject = new JSONObject(strMsg);
					JSONArray jArray = jObject.getJSONArray("Data").getJSONObject(0).getJSONArray("MaterialPriceDetail");
					CheckPriceNew(jArray);					
				} else {
					Toast.makeText(ShoppingCartActivity.this, qr.message,Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingView.setVisibility(View.GONE);
	}

	/* 检查单价是否低于最低限价,通过后提交单据 */
	private void CheckPriceNew(JSONArray jArray){
		// Rows whose entry has FLPriceCtrl 1 are compared with FLowPrice. The first row priced
		// lower stops the check with a message, for example price 8 against a low price of 10. If
		// none fails, the bill type picks summitBillGo or summitStockOutBillGoAfterCheck.
		try {
			if(recordList.size()>0){
				int jnum = jArray.length();				
				boolean bcheck = true;
				for (int i = 0; i < jnum; i++) {
					try {
						int row = Integer.valueOf(jArray.getJSONObject(i).getString("FRowNo"));
						
						double dprice =  recordList.get(row-1).getPrice();
						String ItemName=recordList.get(row-1).getMaterialName();
						// Entries without price control are never compared, so any price passes
						// for those rows.
						if(jArray.getJSONObject(i).getInt("FLPriceCtrl")==1){//检查是否启用最低限价控制
							double dLowPrice = jArray.getJSONObject(i).getDouble("FLowPrice");
							if(dprice<dLowPrice){
								bcheck = false;
								String strMsg="第"+(i+1)+"行商品 "+ItemName+" 价格低于最低限价"+dLowPrice+",请修改";
								showMsg(strMsg);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A single failing row is enough to block the submit; the user must change the
				// price and submit again.
				if(bcheck){
					if (mbillType == 1) {
						//提交销售订单
						summitBillGo();
					}else if(mbillType == 2){
						//提交销售出库单
						summitStockOutBillGoAfterCheck();
					}
				}					
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	private void unitListAdd(MaterialUnit unit){
		// Adds the unit only when no unit with the same id is already in unitList, so repeated ids
		// in a reply appear once in the chooser.
		boolean bflag = false;
		for (int i = 0; i < unitList.size(); i++) {
			if(unitList.get(i).getUnitId()==unit.getUnitId()){
				bflag = true;
				break;
			}
		}
		if(!bflag){
			unitList.add(unit);
		}
	}
	
	//单据明细备注录入
	private void BillEntryMemo() {
		// Edits the selected row's note in a dialog. A null note shows as empty, and the row
		// changes only on confirm.
		View memoView = LayoutInflater.from(this).inflate(R.layout.saleitem_memo_input, null);
		final EditText memoInput = (EditText) memoView.findViewById(R.id.et_salememo);
		//获取备注信息
		String strNote = recordList.get(mListItemSelect).getNote();
		if(strNote==null)strNote = "";
		memoInput.setText(strNote);
		memoInput.setEms(100);
		memoInput.setSelection(strNote.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		String strTitle = "明细备注";
		builder.setTitle(strTitle).setView(memoView);
		// 把按钮加入到对话框，并设置监听器
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						recordList.get(mListItemSelect).setNote(memoInput.getText().toString());
						adapter.notifyDataSetChanged();
					}
				});
		builder.show();
	}
}
