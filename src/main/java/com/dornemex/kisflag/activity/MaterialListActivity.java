/*
 * Shows a paged, searchable list of materials and lets the user tick rows into a sales order or a
 * stock-out bill. Requests go out through HttpUtil with this activity as listener.
 * onRequsetSuccess sends each reply, by its request flag, to a parser that fills arrayList, the
 * type list or the warehouse, place, batch, property, unit or price data, and most of these then
 * open a choice dialog. In batch mode the row opened through MyAdapter (mListItemSelect) is the
 * target of every row button, and the numeric keyboard posts edits back through the Handler built
 * in initHandle, where quantity, secondary quantity and rate are recomputed together. mbilltype
 * decides which unit, price and layout fields apply, and the add button copies ticked rows into
 * KdAppCls record lists.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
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
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.BatchNo;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialOtherProperty;
import com.dornemex.kisflag.data.entity.MaterialType;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.StockInfo;
import com.dornemex.kisflag.data.entity.StockPlaceInfo;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.scan.CaptureActivity;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.Base64;
import com.dornemex.kisflag.util.BitmapUtil;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.Keyboard;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;
import zlib.widget.listview.XListView.IXListViewListener;
import zlib.widget.tabbar.BaseSubActivity;
import zlib.widget.tabbar.OnActivityResultHandler;

/**
 * Listens for its own HTTP replies, for tab-host activity results and for clicks on the search bar
 * and date dialog buttons; most dialogs use getParent() as their context.
 */
public class MaterialListActivity extends BaseSubActivity implements
		KDHttpRequest.KDHttpRequestLinstener, OnActivityResultHandler,
		OnClickListener, OnTouchListener {
	/**
	 * Rows per page: moreSearch asks for positions from + 1 through from + PAGESIZE, so a fresh
	 * search asks for 1 to 10.
	 */
	public final static int PAGESIZE = 10;
	/**
	 * Dialog id built by onCreateDialog; it is shown when the type-list request answers with
	 * result 10.
	 */
	public static final int TIMEOUT_DIALOG = 1;
	/**
	 * Request code for the type picker; its result replaces the current type and restarts the
	 * search with an empty keyword.
	 */
	public final static int REQUESTCODE_MATERIALTYPE = 2;
	/**
	 * Request code for the scanner; its RESULT extra drives a one-off barcode search.
	 */
	public final static int REQUESTCODE_SCAN = 3;
	private Button btn_batch;
	private LogoutReceiver logoutReceiver;
	private HttpUtil hu;
	private XListView listview;
	/**
	 * False until a search returns rows; while false, moreSearch starts at row 1 and the next
	 * non-empty reply replaces arrayList instead of appending to it.
	 */
	private boolean isFirstLoadSuccess = false;
	private MyAdapter adapter;
	private Button btnbatchAdd;
	/**
	 * Backing list of MyAdapter, holding MaterialInformation objects that are cast on every read;
	 * because auto-notify is off, each change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<Object> arrayList;
	public Keyboard keyboard;
	/**
	 * Anchor view passed to keyboard.open by the row buttons.
	 */
	private LinearLayout layoutBom;
	/**
	 * True while rows can be ticked and edited in place; getView shows tick boxes and edit panels
	 * only then, and a row tap opens its panel instead of the detail screen.
	 */
	private boolean mbatchSelectMode = false;
	private Handler handle;
	private RelativeLayout batchAddLayout;
	/**
	 * Also picks which unit ids, coefficients and names (sale or store) are read and written, and
	 * which KdAppCls record list the add button fills.
	 */
	private int mbilltype = 1;// 1--销售订单，2--库存出库单
	/**
	 * Stays -1 while the mode dialog is open with no choice made; updatePrice reads it to choose
	 * the customer id and updatePriceNew to choose the price field.
	 */
	private int mbatchSelectModeType = 1;// 1--销售订单模式，2--库存出库单模式

	// Cache (the picture downloads write it from their own threads)
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Material ids whose picture request answered with a Result other than 1; loadBitmap stops
	 * asking the server for them.
	 */
	private CopyOnWriteArrayList<String> miIDHasLoaded = new CopyOnWriteArrayList<String>();
	/**
	 * Index into arrayList of the row whose edit panel is open, or -1; kept in step with
	 * MyAdapter's SelectItem by setSelectItem and read by every row button, keyboard message and
	 * choice dialog.
	 */
	private int mListItemSelect = 0;

	/** 物料分类 */
	private ArrayList<Object> materialTypeList;
	private MaterialType mt;
	private Button bt_title;
	private AlertDialog myDialog;

	private Dialog dt;
	/** 开始年 */
	private static int START_YEAR = 1990;
	/** 结束年 */
	private static int END_YEAR = 2100;

	// 日期支持
	private String dateString;

	// 辅助属性
	private ArrayList<MaterialOtherProperty> mopList;

	/**
	 * Progress view shown before a request and hidden when its reply is handled.
	 */
	private View loadingView;
	private EditText et_params;
	/**
	 * Text filter sent with each page request; reSearchData reads it from the search box, and scan
	 * and type changes empty it.
	 */
	private String keyword;
	/**
	 * Scanned code, sent only with the request started right after a scan and then reset to an
	 * empty string.
	 */
	private String barcode;
	/**
	 * Warehouses for the warehouse dialog; httpGetStock appends to it and the button requests it
	 * only while it is empty, so one loaded list serves every later tap.
	 */
	private ArrayList<StockInfo> stocklist;
	/**
	 * Places of the open row's warehouse, cleared and refilled on each reply.
	 */
	private ArrayList<StockPlaceInfo> stockPlacelist;
	/**
	 * Batch rows from the last batch query; the index returned by the batch picker (code 717)
	 * points into this list.
	 */
	private ArrayList<BatchNo> batchlist;
	// speakListView
	private ListView speakListView;
	/**
	 * Recognizer candidates; positions in speakListView index straight into this list.
	 */
	private List<String> speakItems;

	// 单位

	private ArrayList<MaterialUnit> unitList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materiallist);
		// -1 means no row is open; the row handlers expect a valid index once the edit panel is
		// shown.
		mListItemSelect = -1;
		// Registered here and unregistered in onDestroy.
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		// The listener is set before the type and search requests below so their replies reach
		// onRequsetSuccess.
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		arrayList = new ArrayList<Object>();
		materialTypeList = new ArrayList<Object>();
		stocklist = new ArrayList<StockInfo>();
		stockPlacelist = new ArrayList<StockPlaceInfo>();
		batchlist = new ArrayList<BatchNo>();

		// Default type with id -1; it must exist before loadView reads its name for the button and
		// before startSearch sends its id and number.
		mt = new MaterialType(-1, "", "所有类别");
		// loadView has to run before startSearch, which hides the soft keyboard through et_params.
		loadView();
		// 加载物料分类数据
		hu.getMaterialTypeList(1, -1);
		// 启动查询
		startSearch();

		// The handler is used only after a keyboard opens on a row, so building it last is enough.
		initHandle();
	}

	/**
	 * Builds the handler that receives values typed on the custom keyboard: msg.obj carries the
	 * text and msg.what the field code given to keyboard.open (11 quantity, 22 price, 33 rate, 44
	 * secondary quantity); any other code just shows the text as a toast.
	 */
	private void initHandle() {
		handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String strMsg = (String) msg.obj;
				Log.d("flagsaler", strMsg);
				switch (msg.what) {
				// 数量更改
				case 11:

					// Quantity edit: when the row has a secondary unit, durate is the coefficient
					// of the unit in use (sale for bill type 1, store for 2, otherwise 1).
					double num = Double.valueOf(strMsg);
					MaterialInformation mi = (MaterialInformation) arrayList
							.get(mListItemSelect);
					mi.setBillqty(num);
					if (mi.getSecUnitID() > 0) {

						double durate = 1;
						if (mbilltype == 1) {
							durate = mi.getSaleUnitCoefficient();
						} else if (mbilltype == 2) {
							durate = mi.getStoreUnitCoefficient();
						}
						
						// 开关底层逻辑处理部分
						if (KdAppCls.GetSecUnitCalcType(MaterialListActivity.this)==1) {
							
							// With calc type 1 the rate is derived from both quantities: quantity
							// 3, coefficient 2 and secondary quantity 4 give 3 × 2 / 4 = 1.5; a
							// secondary quantity of 0 sets the rate to 0 instead of dividing.
							double dsecUnitNum = mi.getSecBillqty();
							if(dsecUnitNum !=0)
							{
								double drate = Double.parseDouble(KdAppCls
										.formatZeroAndDot2(""
												+ ((mi.getBillqty() * durate) / dsecUnitNum)));
								mi.setSecCoefficient("" + drate);
							}
							else
							{
									mi.setSecCoefficient("" + 0);
							}
						} else {
							// Otherwise the rate is kept and the secondary quantity follows it:
							// quantity 3, coefficient 2 and rate 2 give 3 × 2 / 2 = 3, while a
							// rate of 0 gives 0.
							double drate = Double
									.parseDouble(mi.getSecCoefficient());
							if (drate != 0) {
								double dNum = Double.parseDouble(KdAppCls
										.formatZeroAndDot2(""
												+ ((mi.getBillqty() * durate) / drate)));
								mi.setSecBillqty(dNum);
							} else {
								mi.setSecBillqty(0);
							}
						}
					}

					adapter.notifyDataSetChanged();
					// A new quantity is sent to the price query for this row; the reply lands in
					// httpUpdatePrice.
					updatePrice(mListItemSelect);
					break;
				// 单价更改
				case 22:

					// A price edit only stores the value and asks for no new price.
					double num2 = Double.valueOf(strMsg);
					MaterialInformation mi2 = (MaterialInformation) arrayList
							.get(mListItemSelect);
					mi2.setPrice(num2);
					adapter.notifyDataSetChanged();

					break;
				// 辅助单位换算率
				case 33:
					// An empty rate is refused before Double.parseDouble, which would throw on it.
					if (strMsg.equals("")) {
						AndroidUtils.toastShort("换算率不能为空");
						break;
					}
					MaterialInformation mi3 = (MaterialInformation) arrayList
							.get(mListItemSelect);

					mi3.setSecCoefficient(strMsg);

					// A rate edit recomputes the main quantity from the secondary one: rate 4,
					// secondary quantity 2 and coefficient 2 give 4 × 2 / 2 = 4.
					if (mi3.getSecUnitID() > 0) {

						double durate = 1;
						if (mbilltype == 1) {
							durate = mi3.getSaleUnitCoefficient();
						} else if (mbilltype == 2) {
							durate = mi3.getStoreUnitCoefficient();
						}

						double dsecQty = mi3.getSecBillqty();

						double drate = Double.parseDouble(strMsg);
						double dnum = Double
								.parseDouble(KdAppCls
										.formatZeroAndDot2(""
												+ ((drate * dsecQty) / durate)));

						mi3.setBillqty(dnum);

					}

					adapter.notifyDataSetChanged();

					break;

				// 辅助单位数量
				case 44:

					// Secondary quantity edit; the new value is stored first, so the calc-type-1
					// branch divides by it.
					double dsecQty = Double.parseDouble(strMsg);
					MaterialInformation mi4 = (MaterialInformation) arrayList
							.get(mListItemSelect);

					mi4.setSecBillqty(dsecQty);

					if (mi4.getSecUnitID() > 0) {

						double durate = 1;
						if (mbilltype == 1) {
							durate = mi4.getSaleUnitCoefficient();
						} else if (mbilltype == 2) {
							durate = mi4.getStoreUnitCoefficient();
						}
						
						// Calc type 1 keeps the main quantity and derives the rate: quantity 6,
						// coefficient 1 and new secondary quantity 3 give rate 2.
						if (KdAppCls.GetSecUnitCalcType(MaterialListActivity.this)==1) {
							double dsecUnitNum = mi4
									.getSecBillqty();
							
							if(dsecUnitNum !=0)
							{
								double drate = Double.parseDouble(KdAppCls
										.formatZeroAndDot2(""
												+ ((mi4.getBillqty() * durate) / dsecUnitNum)));
								mi4.setSecCoefficient("" + drate);
							}
							else
							{
									mi4.setSecCoefficient("" + 0);
							}
							
						} else {
							// Otherwise the main quantity follows the secondary one: rate 2,
							// secondary quantity 3 and coefficient 1 give 6.
							double drate = Double.parseDouble(mi4
									.getSecCoefficient());
							double dnum = Double.parseDouble(KdAppCls
									.formatZeroAndDot2(""
											+ ((drate * dsecQty) / durate)));
							mi4.setBillqty(dnum);
						}

					}

					adapter.notifyDataSetChanged();

					break;
				default:
					// Codes outside the four field codes are shown to the user as plain text.
					AndroidUtils.toastShort(strMsg);
					break;
				}

			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with regLogout in onCreate.
		unregisterReceiver(logoutReceiver);
		hu.release();
		arrayList.clear();
		arrayList = null;
		materialTypeList.clear();
		materialTypeList = null;
		miIDHasLoaded.clear();
		miIDHasLoaded = null;
		// Recycles each bitmap still held by a soft reference before the cache is dropped; entries
		// whose reference was already cleared are skipped.
		Iterator<String> iterator = imageCache.keySet().iterator();
		while (iterator.hasNext()) {
			SoftReference<Bitmap> srb = imageCache.get(iterator.next());
			if (srb.get() != null) {
				srb.get().recycle();
			}
		}
		imageCache.clear();
		imageCache = null;
	}

	/**
	 * Only TIMEOUT_DIALOG is known; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIMEOUT_DIALOG:

			dialog = AlertFactory.makeTimeoutDilaog(getParent());
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 创建选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single menu item with id Menu.FIRST, handled in onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 5, R.string.logout).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: // 退出登录
			// Logs out and opens the login screen with FLAG_ACTIVITY_CLEAR_TOP, which removes
			// activities above an existing login instance from the task stack.
			hu.logout();
			Intent newIntent = new Intent(this, SCMLoginActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Scan, type and speech results arrive only with RESULT_OK and data; the batch picker answers
	 * with 717 as both request and result code, so it has its own branch.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (resultCode == RESULT_OK && intent != null) {
			if (requestCode == REQUESTCODE_SCAN) {
				// keyword briefly holds the scan so the box shows it, then is emptied so the
				// request filters by barcode alone; barcode is cleared after startSearch has sent
				// it, so paging and later searches go without it.
				keyword = intent.getStringExtra("RESULT");
				barcode = keyword;
				et_params.setText(keyword);
				keyword = "";
				startSearch();
				barcode = "";
			} else if (requestCode == REQUESTCODE_MATERIALTYPE) {
				keyword = "";
				et_params.setText(keyword);
				// The picked type replaces the filter and the box is emptied, so the new search
				// lists the whole type.
				mt = (MaterialType) intent
						.getSerializableExtra("MaterialType");
				bt_title.setText(mt.getMaterialTypeName());
				startSearch();
			} else if (requestCode == 1
					&& resultCode == RESULT_OK) {
				// Request code 1 is the one KdAppCls.speakInput receives from the voice layout in
				// loadView.
				DealSpeakInput(intent);
			}
		} else if (resultCode == 717 && intent != null
				&& requestCode == 717) { // 717 选择批号
			// A SelectIndex of -1 means the number was typed rather than picked from the list;
			// then only the batch number of the row changes.
			String batchNo = intent.getStringExtra("SelectData");
			int item = intent.getIntExtra("SelectIndex", -1);

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);

			// A picked entry also moves the row to that batch's warehouse, place and auxiliary
			// property.
			if (item >= 0) {
				mi.setStockID(batchlist.get(item).getFStockID());
				mi.setStockName(batchlist.get(item).getFStockName());
				mi.setStockspID(batchlist.get(item).getFStockPlaceID());
				mi.setStockspName(batchlist.get(item).getFName());
				mi.setBatchNO(batchlist.get(item).getFBatchNo());
				mi.setOtherProperty(batchlist.get(item).getFAuxPropName());
				mi.setOtherPropertyID(batchlist.get(item).getFAuxPropID());
			} else {
				mi.setBatchNO(batchNo);
			}

			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Swaps the material list for a list of recognizer candidates; tapping one, handled in
	 * loadView, swaps back and searches for it.
	 */
	void DealSpeakInput(Intent data) {
		speakListView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		speakItems = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

		speakListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_item1, speakItems));

	}

	/**
	 * Handles the search bar, back and date dialog buttons; row, batch and add buttons go through
	 * BtnClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_type:
			// The full type list fetched in onCreate and the current type go to the picker as
			// serializable extras.
			Bundle b = new Bundle();
			b.putSerializable("MaterialTypeList", materialTypeList);
			b.putSerializable("MaterialType", mt);
			startActivityForResult(new Intent(MaterialListActivity.this,
					MaterialTypeActivity.class).putExtras(b),
					REQUESTCODE_MATERIALTYPE);
			break;
		case R.id.back:
			back();
			break;
		case R.id.bt_scan:
			// 跳转至二维码扫描界面
			startActivityForResult(new Intent(MaterialListActivity.this,
					CaptureActivity.class), REQUESTCODE_SCAN);
			break;
		case R.id.buttonSearch:
			reSearchData();
			break;

		case R.id.clear:
			((EditText) findViewById(R.id.params)).setText("");
			break;
		case R.id.time_button_ok:// 交货日期 确定
			// dateString holds the row's date from when the picker opened, updated by setDt on
			// each wheel move, and is stored on the open row.
			popupClose();
			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);
			mi.setDeliverDate(dateString);
			adapter.notifyDataSetChanged();
			break;

		case R.id.time_button_cancel:
			// Cancel closes the picker and leaves the row's date as it was.
			popupClose();
			break;

		default:
			break;
		}
	}

	/**
	 * Resets every loaded row to unticked, quantity 1 and price 0 and closes the open row, so
	 * entering or leaving batch mode starts from clean rows.
	 */
	private void CancelDataListSelect() {
		for (int i = 0; i < arrayList.size(); i++) {
			MaterialInformation mi = (MaterialInformation) arrayList.get(i);
			mi.setSelect(false);
			mi.setBillqty(1);
			mi.setPrice(0);
		}

		adapter.setSelectItem(-1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called right after mbatchSelectMode flips; it hides the add bar, which the bill-type buttons
	 * show again once a type is chosen.
	 */
	private void setBatchMode() {
		CancelDataListSelect();
		if (mbatchSelectMode) {
			btn_batch.setBackgroundResource(R.drawable.bt_cancel_xml);
		} else {
			btn_batch.setBackgroundResource(R.drawable.bt_batchorder_xml);
		}
		batchAddLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void loadView() {
		// The loading view starts visible because onCreate starts a search straight after this
		// method.
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);

		// The date picker dialog is created once here and filled with new content by each
		// showDateTimePicker call.
		dt = new Dialog(getParent(), R.style.dialog);

		// One custom keyboard serves every row; BtnClick opens it over layoutBom with the field
		// code of the tapped button.
		keyboard = new Keyboard(LayoutInflater.from(this).inflate(
				R.layout.keyborad, null), MaterialListActivity.this, -1,
				LayoutParams.WRAP_CONTENT);
		layoutBom = (LinearLayout) findViewById(R.id.layoutBom);

		bt_title = (Button) findViewById(R.id.bt_type);

		loadListView();

		Button bt_scan = (Button) findViewById(R.id.bt_scan);
		bt_scan.setBackgroundResource(R.drawable.bt_scan_xml);
		bt_scan.setOnClickListener(this);
		btn_batch = (Button) findViewById(R.id.bt_batch);
		btn_batch.setVisibility(View.VISIBLE);
		// The batch toggle and the add button go through BtnClick so their ids are handled with
		// the row buttons.
		btn_batch.setOnClickListener(new BtnClick());
		btn_batch.setBackgroundResource(R.drawable.bt_batchorder_xml);

		// 选择物料模式下显示返回按钮
		if (4 == getIntent().getIntExtra("Key_Mode", 1)) {
			// Key_Mode 4 is the pick mode: the back button appears and a row tap returns that row
			// to the caller in BtnClick.
			Button btn_back = (Button) findViewById(R.id.back);
			btn_back.setVisibility(View.VISIBLE);
			btn_back.setOnClickListener(this);
			btn_back.setBackgroundResource(R.drawable.button_xml);
		}

		Button bt_search = (Button) findViewById(R.id.buttonSearch);
		bt_search.setOnClickListener(this);

		Button bt_clear = (Button) findViewById(R.id.clear);
		bt_clear.setOnClickListener(this);

		bt_title.setText(mt.getMaterialTypeName());
		bt_title.setOnClickListener(this);

		et_params = ((EditText) findViewById(R.id.params));
		et_params.setHint(R.string.hint_store);

		batchAddLayout = (RelativeLayout) findViewById(R.id.batchaddlayout);
		batchAddLayout.setVisibility(View.GONE);

		btnbatchAdd = (Button) findViewById(R.id.batchadd);
		btnbatchAdd.setOnClickListener(new BtnClick());

		speakListView = (ListView) findViewById(R.id.speakListView);
		speakListView.setCacheColorHint(0);

		speakListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a candidate hides the candidate list, puts the text in the box and runs
				// a fresh search with it.
				speakListView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);

				et_params.setText(speakItems.get(position));
				reSearchData();
			}
		});
		RelativeLayout layoutYuyin = (RelativeLayout) findViewById(R.id.layoutYuyin);
		layoutYuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 1 is the request code that handleActivityResult routes to DealSpeakInput.
				KdAppCls.speakInput(MaterialListActivity.this, 1);

			}
		});

	}

	// 点击查询按钮以后重新加载数据
	private void reSearchData() {
		// Empties the list first so old rows vanish while the new search runs; startSearch resets
		// isFirstLoadSuccess so paging restarts at row 1.
		reSetListView();
		loadingView.setVisibility(View.VISIBLE);
		keyword = ((EditText) findViewById(R.id.params)).getText().toString();
		startSearch();
	}

	private void loadListView() {
		// Pull-to-refresh stays off; pull-to-load is switched on only after a page shows that more
		// rows remain.
		listview = (XListView) findViewById(R.id.listViewStore);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setCacheColorHint(0);
		adapter = new MyAdapter(this, arrayList);

		listview.setDivider(null);
		// With auto-notify off, arrayList changes reach the view only through explicit
		// notifyDataSetChanged calls.
		adapter.setNotifyOnChange(false);
		listview.setAdapter(adapter);
		listview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Loading more asks for the page after the rows already held.
				moreSearch();
			}
		});
	}

	/** 收起键盘 */
	private void hideInput(View v) {
		// Hides the soft keyboard using the window token of the given view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void reSetListView() {
		arrayList.clear();
		// Closes load-more so the cleared list offers no further page until a new reply reopens
		// it.
		listview.completeLoadMore();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onSearchRequested() {
		// The search key reruns the current keyword and type without reading the box.
		loadingView.setVisibility(View.VISIBLE);
		startSearch();
		return true;
	}

	/** 开始查询 */
	private void startSearch() {
		// Hides the keyboard and marks the search as fresh so moreSearch asks for the first page.
		hideInput(et_params);
		isFirstLoadSuccess = false;
		moreSearch();
	}

	/** 查询更多 */
	private void moreSearch() {
		// Asks for rows from + 1 through from + PAGESIZE: before the first success this is 1 to
		// 10, and with 23 rows already loaded it is 24 to 33.
		int from = 0;
		if (isFirstLoadSuccess) {
			from = arrayList.size();
		}
		int to = from + PAGESIZE;
		hu.materialSearch(keyword, mt.getMaterialTypeID(),
				mt.getMaterialTypeNo(), from + 1, to, barcode, "");
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		Log.d("MaterialListActivity", "response:" + request.getResponseString());
		// The loading view is hidden for each successful reply, whatever its flag.
		loadingView.setVisibility(View.GONE);
		if (request.getFlag() == HttpUtil.MATERIAL_LIST_FLAG) {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = JsonParser.parserMaterialResponse(strMsg);
			listview.stopRefresh();
			listview.stopLoadMore();
			if (qr != null) {
				// A result of 1 with no rows leaves the list as it was.
				if (qr.result == 1) {
					if (qr.data != null && qr.data.size() > 0) {
						// The first non-empty page of a search replaces any rows left from before;
						// later pages append.
						if (!isFirstLoadSuccess) {
							isFirstLoadSuccess = true;
							arrayList.clear();
							listview.setRefreshTime(Utility.nowTimeString());
						}

						arrayList.addAll(qr.data);
						adapter.notifyDataSetChanged();

						// Loading more stops once the held rows reach the server's totalCount,
						// e.g. 15 after pages of 10 and 5 rows.
						if (qr.totalCount <= arrayList.size()) {
							listview.completeLoadMore();
						} else {
							listview.setPullLoadEnable(true);
						}
					}
				} else if (qr.result == 10) {
					// Result 10 shows the timeout dialog and leaves the list untouched.
					AlertFactory.makeTimeoutDilaog(getParent()).show();
				} else {
					// Any other result empties the list, turns off loading more and shows the
					// server message.
					arrayList.clear();
					adapter.notifyDataSetChanged();
					listview.setPullLoadEnable(false);
					Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "服务端返回数据异常", Toast.LENGTH_SHORT).show();
			}

		} else if (request.getFlag() == HttpUtil.MATERIAL_TYPE_FLAG) {
			QueryResponse qr = JsonParser
					.parserMaterialTypeResponse(HttpUtil.DealJsonStr(request
							.getResponseString()));
			if (qr != null) {
				if (qr.getResult() == 1) {
					// Types are appended, so the list is filled by the single request sent from
					// onCreate.
					materialTypeList.addAll(qr.data);
				} else if (qr.getResult() == 10) {
					showDialog(TIMEOUT_DIALOG);
				} else {
					Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "服务端返回数据异常", Toast.LENGTH_SHORT).show();
			}
		} else if (request.getFlag() == HttpUtil.MATERIAL_PROPERTY_FLAG) {
			// Each remaining flag hands the request to its own parser, which opens the matching
			// dialog.
			httpPropertyList(request);
		} else if (request.getFlag() == HttpUtil.Stock_LIST_FLAG) {
			httpGetStock(request);
		} else if (request.getFlag() == HttpUtil.StockPlace_LIST_FLAG) {
			httpGetStockPlace(request);
		} else if (request.getFlag() == HttpUtil.MaterialBatch_List_FLAG) {
			httpGetBatchNO(request);
		} else if (request.getFlag() == HttpUtil.SELL_GETPRICE_FLAG) // 获取物料价格信息
		{
			httpUpdatePrice(request);
		} else if (request.getFlag() == HttpUtil.GetMaterialUnit_FLAG) // 获取物料单位列表
		{
			httpUnitList(request);
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		// Only the material search is tidied up on failure; before a first page has succeeded,
		// load-more is closed so the footer offers no page.
		if (request.getFlag() == HttpUtil.MATERIAL_LIST_FLAG) {
			loadingView.setVisibility(View.GONE);
			listview.stopRefresh();
			listview.stopLoadMore();
			if (!isFirstLoadSuccess) {
				listview.completeLoadMore();
			}
			Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		// Same handling as a failed request, with a different message.
		if (request.getFlag() == HttpUtil.MATERIAL_LIST_FLAG) {
			loadingView.setVisibility(View.GONE);
			listview.stopRefresh();
			listview.stopLoadMore();

			if (!isFirstLoadSuccess) {
				listview.completeLoadMore();
			}
			Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void loadBitmap(final int materialID, final ImageView imageView) {

		// Shows the placeholder and tags the view with the material id, then tries the
		// soft-reference cache, the file saved under SCMHelper.SCM_FILE_PATH and finally the
		// server.
		imageView.setImageResource(R.drawable.material_default);
		imageView.setTag(materialID);
		Bitmap bmp = null;
		// A soft reference that has been cleared yields null here, which falls through to the file
		// lookup.
		if (imageCache.containsKey(materialID + "")) {
			bmp = imageCache.get(materialID + "").get();
			imageView.setImageBitmap(bmp);
		}
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(SCMHelper.SCM_FILE_PATH + materialID
					+ ".jpg");
			if (bmp != null) {
				imageCache.put(materialID + "", new SoftReference<Bitmap>(bmp));
				imageView.setImageBitmap(bmp);
			} else if (!miIDHasLoaded.contains(materialID + "")) {
				new AsyncTask<Integer, Integer, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Integer... params) {
						try {
							// Runs off the UI thread; when Result is 1 the reply's Data field
							// holds the picture as Base64 bytes.
							String responeString = hu.getPictureSync(materialID);
							responeString = HttpUtil.DealJsonStr(responeString);
							Log.d("picture responeString", responeString);
							JSONObject jo = new JSONObject(responeString);
							if (jo != null
									&& jo.optInt("Result") == 1) {
								String base64 = jo.optString("Data");
								byte[] b = Base64.decode(base64);
								Bitmap bitmap = BitmapFactory.decodeByteArray(
										b, 0, b.length);
								if (bitmap != null) {
									// The rounded copy is what gets saved to the file and cached,
									// so later loads from either source already have rounded
									// corners.
									bitmap = BitmapUtil
											.toRoundCorner(bitmap, 4);
									SCMHelper.saveImageToSD(materialID + "",
											bitmap);
									imageCache
											.put(materialID + "",
													new SoftReference<Bitmap>(
															bitmap));
								}

								return bitmap;
							} else {
								// Remembered so later binds of this id do not send another
								// request.
								miIDHasLoaded.add(materialID + "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On any exception the view keeps the placeholder.
						return null;
					}

					@Override
					protected void onPostExecute(Bitmap bmp) {
						// The image goes into the view only while it still shows this material.
						if (bmp != null && Integer.valueOf(materialID).equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
						super.onPostExecute(bmp);
					}
				}.execute(materialID);
			}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets each touch pass on to the view's other handlers.
		return false;
	}

	/**
	 * Binds rows of arrayList; in batch mode it also writes derived values back into each row
	 * (unit coefficient, secondary quantity, default delivery date) while drawing.
	 */
	private class MyAdapter extends ArrayAdapter<Object> {
		private final static int mResource = R.layout.material_listitem;
		private LayoutInflater mInflater;

		private int SelectItem = -1;

		/**
		 * Sets the adapter's and the activity's selected row together so the two agree whenever
		 * the selection goes through here.
		 */
		public void setSelectItem(int selectItem) {
			SelectItem = selectItem;
			mListItemSelect = selectItem;

		}

		public MyAdapter(Context context, List<Object> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vh;
			// Holder and listeners are built once per new view; the holder sits under the
			// R.id.tag_select key because itemLayout and imgbatch use their plain tags for the row
			// position.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(mResource, null);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.textViewName);
				vh.tv_no = (TextView) convertView
						.findViewById(R.id.textViewNo);
				vh.tv_model = (TextView) convertView
						.findViewById(R.id.textViewModel);
				vh.tv_qty = (TextView) convertView
						.findViewById(R.id.textViewQty);
				vh.detail = (ImageView) convertView.findViewById(R.id.detail);
				vh.img_thumbnails = (ImageView) convertView
						.findViewById(R.id.thumbnails);

				vh.imgbatch = (ImageView) convertView
						.findViewById(R.id.imgselect);

				vh.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);

				vh.lockopt = (LinearLayout) convertView
						.findViewById(R.id.lockopt);
				vh.btnDate_BatchNo = (Button) convertView
						.findViewById(R.id.btnDate_BatchNo);
				vh.btnAttribute = (Button) convertView
						.findViewById(R.id.btnAttribute);
				vh.edtPrice = (Button) convertView.findViewById(R.id.edtPrice);
				vh.edtNum = (Button) convertView.findViewById(R.id.edtNum);
				vh.edtNum.setInputType(InputType.TYPE_NULL);
				vh.btnUnit = (Button) convertView.findViewById(R.id.btnUnit);

				// Each click reads its row from the view tag or from mListItemSelect, so one
				// listener per view keeps working whichever row the view shows later.
				vh.btnUnit.setOnClickListener(new BtnClick());
				vh.imgbatch.setOnClickListener(new BtnClick());
				vh.itemLayout.setOnClickListener(new BtnClick());
				vh.btnDate_BatchNo.setOnClickListener(new BtnClick());
				vh.btnAttribute.setOnClickListener(new BtnClick());
				vh.edtNum.setOnClickListener(new BtnClick());
				vh.edtPrice.setOnClickListener(new BtnClick());

				// 仓库
				vh.layoutStock = (LinearLayout) convertView
						.findViewById(R.id.layoutStock);
				vh.btnStock = (Button) convertView.findViewById(R.id.btnStock);
				vh.btnStocksp = (Button) convertView
						.findViewById(R.id.btnStocksp);
				vh.tvDate_BatchNo = (TextView) convertView
						.findViewById(R.id.tvDate_BatchNo);

				vh.btnStock.setOnClickListener(new BtnClick());
				vh.btnStocksp.setOnClickListener(new BtnClick());

				// 辅助单位
				vh.llayoutSecondUnit = (LinearLayout) convertView
						.findViewById(R.id.llayoutSecondUnit);
				vh.llayoutSecondUnit2 = (LinearLayout) convertView
						.findViewById(R.id.llayoutSecondUnit2);
				vh.llayoutSecondUnit.setVisibility(View.INVISIBLE);
				vh.llayoutSecondUnit2.setVisibility(View.GONE);
				vh.btnSecondUnit = (TextView) convertView
						.findViewById(R.id.btnSecondUnit);
				vh.btnUnitRate = (Button) convertView
						.findViewById(R.id.btnUnitRate);

				vh.btnSecondUnitNum = (Button) convertView
						.findViewById(R.id.btnSecondUnitNum);

				vh.btnUnitRate.setOnClickListener(new BtnClick());
				vh.btnSecondUnitNum.setOnClickListener(new BtnClick());

				convertView.setTag(R.id.tag_select, vh);
			} else {

				vh = (ViewHolder) convertView.getTag(R.id.tag_select);
				vh.img_thumbnails.setImageBitmap(null);
			}

			// The thumbnail is blanked on every bind so a reused view does not show the previous
			// row's picture while loadBitmap runs.
			vh.img_thumbnails.setImageBitmap(null);
			vh.lockopt.setVisibility(View.GONE);

			// Positions are tagged on every bind because reused views move between rows.
			vh.itemLayout.setTag(position);
			vh.imgbatch.setTag(position);

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(position);

			if (mbatchSelectMode) {

				// The secondary unit panels show only for rows with a secondary unit; INVISIBLE
				// keeps the first panel's space in the layout.
				if (mi.getSecUnitID() > 0) {
					vh.llayoutSecondUnit.setVisibility(View.VISIBLE);
					vh.llayoutSecondUnit2.setVisibility(View.VISIBLE);
				} else {
					vh.llayoutSecondUnit.setVisibility(View.INVISIBLE);
					vh.llayoutSecondUnit2.setVisibility(View.GONE);
				}

				vh.btnSecondUnit.setText(mi.getSecUnitIDName());
				vh.btnUnitRate.setText(KdAppCls.formatZeroAndDot(mi
						.getSecCoefficient()));

				// durate is the coefficient of the unit in use; it is stored as the row's unit
				// coefficient, which batchadd copies into the record.
				double durate = 1;
				if (mbilltype == 1) {
					durate = mi.getSaleUnitCoefficient();
					mi.setUnitCoefficient(durate);
				} else if (mbilltype == 2) {
					durate = mi.getStoreUnitCoefficient();
					mi.setUnitCoefficient(durate);
				}

				// The secondary quantity shown is quantity × coefficient / rate, e.g. 5 × 2 / 4 =
				// 2.5, and is stored back on the row; a zero rate shows 0 and leaves the stored
				// value as it was.
				double drate = Double.parseDouble(mi.getSecCoefficient());
				if (drate != 0) {
					double dnum = mi.getBillqty() * durate;
					double dnum2 = dnum / drate;
					String sdnum2 = KdAppCls.formatZeroAndDot2("" + dnum2);

					vh.btnSecondUnitNum.setText(sdnum2);
					mi.setSecBillqty(Double.parseDouble(sdnum2));
				} else {
					vh.btnSecondUnitNum.setText("0");
				}

				vh.imgbatch.setVisibility(View.VISIBLE);
				if (mi.isSelect()) {
					vh.imgbatch.setImageResource(R.drawable.batch_select);
				} else {
					vh.imgbatch.setImageResource(R.drawable.batch_unselect);
				}

				// An empty delivery date becomes today, so each batch row carries a date before it
				// is added.
				if ((mi.getDeliverDate()).equals("")) {
					mi.setDeliverDate(KdAppCls.GetTodayStr());
				}

				// lock选中
				if (SelectItem == position) {
					// Only the open row shows its edit panel, which is why the row buttons can act
					// on mListItemSelect.
					vh.lockopt.setVisibility(View.VISIBLE);
				} else {
					vh.lockopt.setVisibility(View.GONE);
				}

				if (mbilltype == 1) {
					vh.btnUnit.setText(mi.getSaleUnitIDName());
				} else if (mbilltype == 2) {
					vh.btnUnit.setText(mi.getStoreUnitIDName());
				}

				vh.btnAttribute.setText(mi.getOtherProperty());

				vh.edtNum.setText(Utility.stringFromNumber(mi.getBillqty()));
				vh.edtPrice.setText("" + mi.getPrice());

				vh.detail.setVisibility(View.GONE);
			} else {
				vh.imgbatch.setVisibility(View.GONE);
				vh.imgbatch.setVisibility(View.GONE);
				vh.detail.setVisibility(View.VISIBLE);

			}

			// Bill type 1 uses the shared date/batch button for the delivery date and hides the
			// warehouse fields; type 2 uses it for the batch number and shows warehouse and place.
			if (mbilltype == 1) {
				vh.layoutStock.setVisibility(View.GONE);
				vh.btnDate_BatchNo.setText(mi.getDeliverDate());
				vh.tvDate_BatchNo.setText("交货日期");

			} else if (mbilltype == 2) {
				vh.layoutStock.setVisibility(View.VISIBLE);
				vh.btnDate_BatchNo.setText(mi.getBatchNO());
				vh.tvDate_BatchNo.setText("批号");
				vh.btnStock.setText(mi.getStockName());
				String StockspName = mi.getStockspName();
				vh.btnStocksp.setText(KdAppCls.dealStrFName(StockspName));

			}

			vh.tv_name.setText(mi.getMaterialName());
			vh.tv_no.setText("代码:" + mi.getMaterialNo() + "    单位:"
					+ mi.getUnit());
			// A model equal to the text null, in any letter case, is shown as an empty model.
			if (mi.getModel().equalsIgnoreCase("null")) {
				vh.tv_model.setText("规格型号：");
			} else {
				vh.tv_model.setText("规格型号：" + mi.getModel());
			}

			// Available stock is total minus locked; a negative result, such as 10 total with 12
			// locked, shows "--".
			String strCanUse = "--";
			if (mi.getQty() - mi.getLockQty() >= 0) {
				strCanUse = Utility.formatStrNumber(""
						+ (mi.getQty() - mi.getLockQty()));
			}

			vh.tv_qty.setText("总量:" + mi.getQty() + "    可用:" + strCanUse);

			loadBitmap(mi.getMaterialID(), vh.img_thumbnails);

			// Row backgrounds alternate by position parity.
			if (position % 2 == 0) {
				vh.itemLayout
						.setBackgroundResource(R.drawable.list_goods_whitebg_xml);
			} else {
				vh.itemLayout
						.setBackgroundResource(R.drawable.list_goods_graybg_xml);
			}

			return convertView;
		}
	}

	/**
	 * Holds the row's child views so getView finds each one only once per new view.
	 */
	private class ViewHolder {
		ImageView img_thumbnails;
		TextView tv_name;
		TextView tv_no;
		TextView tv_model;
		TextView tv_qty;
		ImageView detail;
		ImageView imgbatch;// 多选

		RelativeLayout itemLayout;

		LinearLayout lockopt;
		Button btnDate_BatchNo;
		LinearLayout layoutStock;
		Button btnStock;
		Button btnStocksp;
		Button btnUnit;
		Button btnAttribute;
		Button edtNum;
		Button edtPrice;

		TextView tvDate_BatchNo;

		// 辅助单位
		TextView btnSecondUnit;
		Button btnUnitRate;
		Button btnSecondUnitNum;
		LinearLayout llayoutSecondUnit;
		LinearLayout llayoutSecondUnit2;

	}

	/**
	 * Handles the row buttons, the batch toggle, the add button and the two bill-type buttons of
	 * the mode dialog; strType is only the label used in toasts.
	 */
	public class BtnClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			String strType = "订单";
			if (mbilltype == 2) {
				strType = "出库单";
			}

			switch (v.getId()) {

			case R.id.itemLayout:

				// In Key_Mode 4 the tapped row goes back to the caller and the screen closes;
				// otherwise batch mode opens or closes the row's panel and normal mode opens the
				// detail tabs.
				int clickIndex = (Integer) v.getTag();
				MaterialInformation mi = (MaterialInformation) arrayList
						.get(clickIndex);

				if (4 == getIntent().getIntExtra("Key_Mode", 0)) {
					setResult(Activity.RESULT_OK,
							new Intent().putExtra("MaterialInformation", mi));
					MaterialListActivity.this.finish();
				} else {
					// Tapping the row that is already open closes its panel by setting the
					// selection to -1.
					if (mbatchSelectMode) {

						if (clickIndex == mListItemSelect && clickIndex >= 0) {
							adapter.setSelectItem(-1);
						} else {
							adapter.setSelectItem(clickIndex);
						}
						adapter.notifyDataSetChanged();

					} else {

						Intent intent = new Intent(MaterialListActivity.this,
								MaterialTabActivity.class);
						intent.putExtra("MaterialInformation", mi);
						jumpToActivity("MaterialTabActivity", intent);
					}
				}

				break;
			// 单位
			case R.id.btnUnit:

				MaterialInformation mi2 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				// The reply is deduplicated by unitListAdd and shown by ShowUnitSelect.
				hu.GetMaterialUnit(mi2.getMaterialID(), 1, -1);

				break;
			// 库存
			case R.id.btnStock:

				// Warehouses are requested only while stocklist is empty; otherwise the cached
				// list is shown at once.
				if (stocklist.size() <= 0) {
					loadingView.setVisibility(View.VISIBLE);
					hu.getStockList("", 1, -1);
				} else {
					ShowStockSelect();
				}

				break;

			// 仓位
			case R.id.btnStocksp:

				MaterialInformation mi3 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				int stockid = mi3.getStockID();
				// Places are requested only when the open row has a warehouse id above 0;
				// otherwise the tap does nothing.
				if (stockid > 0) {
					loadingView.setVisibility(View.VISIBLE);
					hu.getStockPlaceList("", 1, -1, stockid);
				}
				break;

			case R.id.imgselect: {

				// The tick box reads its row from its own tag, so ticking works on any row, open
				// or not.
				int iindex = (Integer) v.getTag();
				MaterialInformation miSel = (MaterialInformation) arrayList
						.get(iindex);

				if (mbatchSelectMode) {

					String strMaterialType = "";
					// Only ERP classes 6 and 8 are refused here; class 7 leaves the label empty in
					// either bill type, so it passes.
					if (miSel.getErpClsID() == 6) {
						strMaterialType = "特征类";
					} else if (miSel.getErpClsID() == 7) {
						if (mbilltype == 2) {
							strMaterialType = "";
						}
					} else if (miSel.getErpClsID() == 8) {
						strMaterialType = "规划类";
					}

					if (!(strMaterialType.equals(""))) {
						AndroidUtils.toastShort("此物料为" + strMaterialType
								+ "物料，不能加入" + strType);
						break;
					}

					// Stock-out bills also refuse rows with shelf-life or serial number
					// management.
					if (mbilltype == 2) {
						if (miSel.getISKFPeriod() > 0) {
							AndroidUtils.toastShort("此物料已启用 保质期 管理,不能在手机端加入"
									+ strType);
							break;
						}
					}

					if (mbilltype == 2) {
						if (miSel.getIsSnManage() > 0) {
							AndroidUtils.toastShort("此物料已启用 序列号 管理,不能在手机端加入"
									+ strType);
							break;
						}
					}

					// Ticking a row asks for its price; unticking leaves the price as it is.
					miSel.setSelect(!miSel.isSelect());
					if (miSel.isSelect()) {
						updatePrice(iindex);
					}
					adapter.notifyDataSetChanged();

				} else {

					Intent intent = new Intent(MaterialListActivity.this,
							MaterialTabActivity.class);
					intent.putExtra("MaterialInformation", miSel);
					jumpToActivity("MaterialTabActivity", intent);
				}

				break;
			}
			// 日期 批号
			case R.id.btnDate_BatchNo:

				// For sales orders the button toggles the date picker; for stock-out bills it
				// queries batches for the row's material, warehouse and auxiliary property, and is
				// refused when batch management is off.
				if (mbilltype == 1) {
					if (popupIsShow()) {
						popupClose();
					} else {
						showDateTimePicker();
					}
				} else if (mbilltype == 2) {
					MaterialInformation mi4 = (MaterialInformation) arrayList
							.get(mListItemSelect);
					if (mi4.getBatchManager() <= 0) {
						AndroidUtils.toastShort("此物料没有启用批次管理");
						break;
					}

					String FItemID = mi4.getMaterialID() + "";
					String FDCStockID = mi4.getStockID() + "";
					String FAuxPropID = mi4.getOtherPropertyID() + "";
					loadingView.setVisibility(View.VISIBLE);
					hu.getBatchNoList(FItemID, FDCStockID, FAuxPropID);

				}

				break;

			// 辅助 属性
			case R.id.btnAttribute:

				CheckPropertyInfo();

				break;

			// 数量
			case R.id.edtNum:

				MaterialInformation mi5 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				// Field code 11 is the case initHandle treats as a quantity edit; the row's
				// quantity decimal setting goes with it.
				keyboard.open(layoutBom, handle,
						KdAppCls.DealDoubleStr("" + mi5.getBillqty()), 11,
						mi5.getQtyDecimal());
				break;

			// 价格
			case R.id.edtPrice:
				MaterialInformation mi6 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				// Field code 22 is the price case, with the row's price decimal setting.
				keyboard.open(layoutBom, handle,
						KdAppCls.DealDoubleStr("" + mi6.getPrice()), 22,
						mi6.getPriceDecimal());
				break;

			// **********辅助单位

			case R.id.btnSecondUnitNum:
				MaterialInformation mi7 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				// Field code 44 is the secondary quantity case, using the quantity decimal
				// setting.
				keyboard.open(layoutBom, handle,
						KdAppCls.DealDoubleStr("" + mi7.getSecBillqty()), 44,
						mi7.getQtyDecimal());
				break;

			case R.id.btnUnitRate:
				MaterialInformation mi8 = (MaterialInformation) arrayList
						.get(mListItemSelect);
				// Field code 33 is the rate case; an empty entry is refused there.
				keyboard.open(layoutBom, handle,
						KdAppCls.DealDoubleStr("" + mi8.getSecCoefficient()),
						33, mi8.getQtyDecimal());
				break;

			case R.id.bt_batch:
				// Entering batch mode asks for the bill type first; mbatchSelectModeType stays -1
				// until a dialog button sets 1 or 2.
				mbatchSelectMode = !mbatchSelectMode;

				if (mbatchSelectMode) {
					mbatchSelectModeType = -1;
					myDialog = new AlertDialog.Builder(getParent()).create();
					myDialog.show();
					LayoutInflater factory = LayoutInflater
							.from(MaterialListActivity.this.getParent());
					View view = factory.inflate(R.layout.poplayout, null);
					Button btnbill = (Button) view.findViewById(R.id.btnbill);
					Button btnstock = (Button) view
							.findViewById(R.id.btnstock);
					btnbill.setOnClickListener(new BtnClick());
					btnstock.setOnClickListener(new BtnClick());

					myDialog.getWindow().setContentView(view);
					// If the dialog closes with no type chosen, batch mode is undone and the bill
					// type returns to 1; the type buttons set the type before calling dismiss, so
					// a real choice passes this check.
					myDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							if (mbatchSelectModeType == -1) {
								btn_batch
										.setBackgroundResource(R.drawable.bt_batchorder_xml);

								batchAddLayout.setVisibility(View.GONE);
								mbatchSelectMode = false;
								mbilltype = 1;
								adapter.notifyDataSetChanged();
							}
						}
					});

				} else {
					// Leaving batch mode shows the tab bar again.
					KdAppCls.tabHost.getTabWidget().setVisibility(View.VISIBLE);
				}

				// Runs right after the dialog opens, before any choice: rows are reset and the add
				// bar hidden until a type button shows it.
				setBatchMode();
				break;

			case R.id.batchadd:
				// Copies each ticked row into a record for the current account and bill code, then
				// resets that row for the next pick.
				int inum = arrayList.size();
				int iselectNum = 0;
				for (int i = 0; i < inum; i++) {

					MaterialInformation mi9 = (MaterialInformation) arrayList
							.get(i);
					if (mi9.isSelect()) {
						iselectNum++;
						TheRecordOfSO newTros = new TheRecordOfSO(mi9
								.getMaterialID(), mi9.getMaterialName(), mi9
								.getMaterialNo(), mi9.getUnitID(), mi9
								.getUnit(), mi9.getPrice(), mi9.getBillqty(),
								mi9.getOtherPropertyID(), mi9
										.getOtherProperty(), mi9
										.getDeliverDate(), mi9.getModel(),
								Const.currentAccount, KdAppCls
										.GetCurBillCode(mbilltype,
												getApplicationContext()),
								mbilltype);

						// Sales orders take the sale unit and go to tmpRecordListBill; stock-out
						// bills take warehouse, place, batch and store unit and go to
						// tmpRecordListStock.
						if (mbilltype == 1) {
							newTros.setUnitID(mi9.getSaleUnitID());
							newTros.setUnit(mi9.getSaleUnitIDName());

							newTros.setSecUnitID(mi9.getSecUnitID());
							newTros.setSecCoefficient(mi9.getSecCoefficient());
							newTros.setSecUnitIDQty(mi9.getSecBillqty());
							newTros.setSecUnitIDName(mi9.getSecUnitIDName());

							newTros.setCoefficient(mi9.getUnitCoefficient());

							KdAppCls.tmpRecordListBill.add(newTros);
						} else if (mbilltype == 2) {
							newTros.setStockID(mi9.getStockID());
							newTros.setStockspID(mi9.getStockspID());
							newTros.setStockName(mi9.getStockName());
							newTros.setStockspName(mi9.getStockspName());

							newTros.setBatchNO(mi9.getBatchNO());

							newTros.setUnitID(mi9.getStoreUnitID());
							newTros.setUnit(mi9.getStoreUnitIDName());

							newTros.setSecUnitID(mi9.getSecUnitID());
							newTros.setSecCoefficient(mi9.getSecCoefficient());
							newTros.setSecUnitIDQty(mi9.getSecBillqty());
							newTros.setSecUnitIDName(mi9.getSecUnitIDName());

							newTros.setCoefficient(mi9.getUnitCoefficient());

							KdAppCls.tmpRecordListStock.add(newTros);
						}
						// After copying, quantity returns to 1 and the secondary quantity becomes
						// 1 / rate, e.g. rate 4 gives 0.25 before formatting, or 0 when the rate
						// is 0.
						mi9.setSelect(false);
						mi9.setBillqty(1);
						mi9.setOtherProperty("");
						if (mi9.getSecUnitID() > 0) {
							double drate = Double
									.parseDouble(mi9.getSecCoefficient());
							double dNum = 0;
							if (drate != 0) {
								dNum = Double.parseDouble(KdAppCls
										.formatZeroAndDot2(""
												+ (mi9.getBillqty() / drate)));
							}
							mi9.setSecBillqty(dNum);

						}

						mi9.setOtherPropertyID(0);
						mi9.setDeliverDate(KdAppCls.GetTodayStr());

					}
				}

				// Stores the bill type of this add in KdAppCls, whether or not any row was ticked.
				KdAppCls.BillType = mbilltype;

				if (iselectNum <= 0) {
					AndroidUtils.toastShort("请选择要加入" + strType + "的商品");
				} else {
					AndroidUtils.toastShort("你选择的商品已加入" + strType);

					adapter.setSelectItem(-1);
					adapter.notifyDataSetChanged();
				}

				break;
			case R.id.btnbill:
				// Sales order choice: sets mode type and bill type to 1, then shows the add bar
				// with the bill image.
				mbatchSelectModeType = 1;
				mbilltype = mbatchSelectModeType;
				myDialog.dismiss();
				batchAddLayout.setVisibility(View.VISIBLE);
				btnbatchAdd.setBackgroundResource(R.drawable.batchaddbill_xml);
				break;
			case R.id.btnstock:
				// Stock-out choice: sets both to 2 and shows the add bar with the stock-out image.
				mbatchSelectModeType = 2;
				mbilltype = mbatchSelectModeType;
				myDialog.dismiss();
				batchAddLayout.setVisibility(View.VISIBLE);
				btnbatchAdd.setBackgroundResource(R.drawable.batchoutstock_xml);
				break;
			}
		}

	}

	/**
	 * 判断时间控件是否处理显示状态
	 * 
	 * @return true代表显示状态;false代表隐藏
	 */
	private boolean popupIsShow() {
		return dt != null && dt.isShowing();
	}

	/**
	 * 关闭时间控件
	 */
	private void popupClose() {
		if (popupIsShow()) {
			dt.dismiss();
		}
	}

	/**
	 * 显示时间控件
	 */
	private void showDateTimePicker() {

		// Starts from today and replaces it with the row's date when its characters parse as
		// yyyy-MM-dd by position; any parse failure keeps today.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		MaterialInformation mi = (MaterialInformation) arrayList
				.get(mListItemSelect);
		dateString = mi.getDeliverDate();

		try {
			year = Integer.valueOf(dateString.subSequence(0, 4).toString());
			month = Integer.valueOf(dateString.subSequence(5, 7).toString()) - 1;
			day = Integer.valueOf(dateString.subSequence(8, 10).toString());
		} catch (Exception ex) {

		}

		// Numbers of 31-day and 30-day months; any other month is February, whose length follows
		// the leap rule: 2000 has 29 days, 1900 has 28.
		String[] months_big = new String[] { "1", "3", "5", "7", "8", "10", "12" };

		String[] months_little = new String[] { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.time_layout, null);
		Button spokButton = (Button) view.findViewById(R.id.time_button_ok); // 确定按钮
		Button spcancelButton = (Button) view
				.findViewById(R.id.time_button_cancel); // 取消按钮

		spokButton.setOnClickListener(this);
		spcancelButton.setOnClickListener(this);

		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		// The year wheel's index is year minus START_YEAR, so 2000 is item 10.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar months are 0-based and the adapter starts at 1, so the month index lines up
		// with the wheel item.
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day adapter starts at 1, so day 1 is item 0.
		wv_day.setCurrentItem(day - 1);

		// When the year or month changes, the day wheel's adapter is rebuilt so its range fits the
		// month; every listener then writes dateString through setDt.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				setDt(wv_year, wv_month, wv_day);
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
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
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}

				setDt(wv_year, wv_month, wv_day);
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDt(wv_year, wv_month, wv_day);
			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		LayoutParams lParams = new LayoutParams();
		lParams.width = LayoutParams.WRAP_CONTENT;
		lParams.height = LayoutParams.WRAP_CONTENT;
		// The view goes into the dialog created in loadView at wrap-content size.
		dt.setContentView(view, lParams);
		dt.show();

	}

	/**
	 * Builds dateString from the three wheels with two-digit month and day: month item 2 and day
	 * item 4 give "-03-05" after the four-digit year.
	 */
	private void setDt(WheelView year, WheelView month, WheelView day) {
		try {
			DecimalFormat decimal = new DecimalFormat("00");
			dateString = (year.getCurrentItem() + START_YEAR) + "-" + decimal.format((month.getCurrentItem() + 1)) + "-" + decimal.format((day.getCurrentItem()) + 1);
		} catch (Exception e) {

		}

	}

	// /////////////////////////辅助属性相关///////////////////////////

	/* 检查 物料属性 信息 */
	private void CheckPropertyInfo() {
		// Asks for the auxiliary properties of the open row; the reply reaches httpPropertyList,
		// which opens ShowPropertySelect.
		MaterialInformation mi = (MaterialInformation) arrayList
				.get(mListItemSelect);
		loadingView.setVisibility(View.VISIBLE);
		hu.getMaterialPropertyList(mi.getMaterialID(), 1, -1);
	}

	/**
	 * mopList is rebuilt on each successful reply, leaving out entries that fail to parse; result
	 * 1 opens the chooser even with an empty list, which then shows a toast.
	 */
	private void httpPropertyList(KDHttpRequest request) {
		try {
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(
					HttpUtil.DealJsonStr(request.getResponseString())));
			if (qr == null) {
				Log.e("MaterialAddToSOActivity", "服务端返回异常");
			} else if (qr.result == 1) {

				mopList = new ArrayList<MaterialOtherProperty>();
				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {

						MaterialOtherProperty mop = MaterialOtherProperty
								.valueOf(qr.getjArray().getJSONObject(i));
						if (mop != null) {
							mopList.add(mop);
						}
					}
				}

				ShowPropertySelect();

			} else {
				// 异常数据
				Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 并显示属性信息 */
	private void ShowPropertySelect() {

		// Joins the property names with commas and splits them back into dialog items; the
		// pre-checked item is the last entry whose id matches the row's, or none.
		if (mopList != null && mopList.size() > 0) {

			int iselect = -1;
			int num = mopList.size();
			String strSplit = "";

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);
			for (int i = 0; i < num; i++) {

				if (mi.getOtherPropertyID() == mopList.get(i)
						.getOtherPropertyID()) {
					iselect = i;
				}

				if (strSplit.equals("")) {
					strSplit = mopList.get(i).getOtherProperty();
				} else {
					strSplit = strSplit + "," + mopList.get(i).getOtherProperty();
				}

			}

			CharSequence[] items = strSplit.split(",");

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(getString(R.string.select_otherProperty));
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							MaterialInformation mi = (MaterialInformation) arrayList
									.get(mListItemSelect);
							mi.setOtherProperty(mopList.get(item)
									.getOtherProperty());
							mi.setOtherPropertyID(mopList.get(item)
									.getOtherPropertyID());

							adapter.notifyDataSetChanged();
							dialog.cancel();

							// The price is requested again with the new property id.
							updatePrice(mListItemSelect);
						}

					});
			AlertDialog alert = builder.create();

			alert.show();

		} else {
			Toast.makeText(this, "该物料无辅助属性.", Toast.LENGTH_SHORT).show();
		}
	}

	/* 并显示仓库 信息 */
	private void ShowStockSelect() {

		// The dialog's item index is used directly as an index into stocklist; the pre-checked
		// item is the last warehouse matching the row's id.
		if (stocklist != null && stocklist.size() > 0) {

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);
			int iselect = -1;
			int num = stocklist.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {
				if (mi.getStockID() == stocklist.get(i).getItemID()) {
					iselect = i;
				}

				if (strSplit.equals("")) {
					strSplit = stocklist.get(i).getName();
				} else {
					strSplit = strSplit + "," + stocklist.get(i).getName();
				}

			}

			CharSequence[] items = strSplit.split(",");

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("仓库列表");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// Choosing a warehouse also resets the place to that warehouse's
							// default place and stores its place group id.
							mi.setStockID(stocklist.get(item).getItemID());
							mi.setStockName(stocklist.get(item).getName());
							mi.setStockspID(stocklist.get(item).getDefaultSPID());
							mi.setStockspName(stocklist.get(item).getDefaultSPName());
							mi.setSPGroupID(stocklist.get(item).getSPGroupID());

							adapter.notifyDataSetChanged();
							dialog.cancel();
						}

					});
			AlertDialog alert = builder.create();

			alert.show();

		} else {
			Toast.makeText(this, "没有查询到仓库信息.", Toast.LENGTH_SHORT).show();
		}
	}

	/* 并显示仓位信息 */
	private void ShowStockPlaceSelect() {

		// Same pattern as the warehouse dialog, matched on place id; a choice changes only the
		// row's place.
		if (stockPlacelist != null && stockPlacelist.size() > 0) {

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);

			int iselect = -1;
			int num = stockPlacelist.size();
			String strSplit = "";
			for (int i = 0; i < num; i++) {

				if (mi.getStockspID() == stockPlacelist.get(i).getSPID()) {
					iselect = i;
				}

				if (strSplit.equals("")) {
					strSplit = stockPlacelist.get(i).getName();
				} else {
					strSplit = strSplit + "," + stockPlacelist.get(i).getName();
				}

			}

			CharSequence[] items = strSplit.split(",");

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("仓位列表");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							mi.setStockspID(stockPlacelist.get(item).getSPID());
							mi.setStockspName(stockPlacelist.get(item)
									.getName());

							adapter.notifyDataSetChanged();
							dialog.cancel();
						}

					});
			AlertDialog alert = builder.create();

			alert.show();

		} else {
			Toast.makeText(this, "没有查询到仓位信息", Toast.LENGTH_SHORT).show();
		}
	}

	/* 显示批号列表 */
	private void ShowBatchNoSelect() {
		// Opens the batch picker even when the list is empty, passing an empty string, so a batch
		// number can still be typed; each entry reads batch number, property name and quantity.
		int iselect = -1;
		String strSplit = "";

		MaterialInformation mi = (MaterialInformation) arrayList
				.get(mListItemSelect);

		if (batchlist != null && batchlist.size() > 0) {
			int num = batchlist.size();

			for (int i = 0; i < num; i++) {

				if ((mi.getBatchNO()).equals(batchlist.get(i)
						.getFBatchNo())) {
					iselect = i;
				}

				String strList = batchlist.get(i).getFBatchNo() + "  "
						+ batchlist.get(i).getFAuxPropName() + "  数量: "
						+ batchlist.get(i).getFQty() + "";

				if (strSplit.equals("")) {
					strSplit = strList;
				} else {
					strSplit = strSplit + "," + strList;
				}

			}

		}

		Intent intent = new Intent(MaterialListActivity.this,
				SelectBatchNoActivity.class);
		intent.putExtra("StrList", strSplit);
		intent.putExtra("SelectIndex", iselect);
		intent.putExtra("BatchNO", mi.getBatchNO());
		// Request code 717 matches the branch in handleActivityResult that applies the choice.
		startActivityForResult(intent, 717);

	}

	/******************************* 数据HTTP请求接口 ********************************/
	/* 获取仓库信息 */
	private void httpGetStock(KDHttpRequest request) {
		// Appends to stocklist without clearing it, which is safe only because the button requests
		// warehouses while the list is empty.
		try {

			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStock", "服务端返回异常");
			} else if (qr.result == 1) {

				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {

						StockInfo stockInfo = StockInfo.valueOf(qr.getjArray()
								.getJSONObject(i));

							stocklist.add(stockInfo);

					}
				}

				ShowStockSelect();

			} else {
				// 异常数据
				Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/* 获取仓位信息 */
	private void httpGetStockPlace(KDHttpRequest request) {
		try {

			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStockPlace", "服务端返回异常");
			} else {

				// Cleared before the result check, so a failed reply leaves no places from an
				// earlier warehouse.
				stockPlacelist.clear();
				if (qr.result == 1) {
					if (qr.getjArray() != null) {
						int len = qr.getjArray().length();
						for (int i = 0; i < len; i++) {

							StockPlaceInfo stockPlaceInfo = StockPlaceInfo
									.valueOf(qr.getjArray().getJSONObject(i));
							stockPlacelist.add(stockPlaceInfo);
						}
					}

					ShowStockPlaceSelect();

				} else {
					// 异常数据
					Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 获取批号信息 */
	private void httpGetBatchNO(KDHttpRequest request) {
		try {

			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());

			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("httpGetStockPlace", "服务端返回异常");
			} else {

				// Cleared and the picker opened whatever the result code, so a failed query still
				// lets the user type a batch number.
				batchlist.clear();

				if (qr.result == 1) {
					if (qr.getjArray() != null) {
						int len = qr.getjArray().length();
						for (int i = 0; i < len; i++) {

							BatchNo batchNo = BatchNo.valueOf(qr.getjArray()
									.getJSONObject(i));
							batchlist.add(batchNo);
						}
					}
				}

				ShowBatchNoSelect();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: two presses within 1000 ms close the screen; mExitTime starts
		// at 0, so the first press only shows the toast. Other keys go to the superclass.
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 1000) {
				Toast.makeText(this, "连按2次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
		else
		{
			 result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;

	// 获取单据 物料单价
	private void httpUpdatePrice(KDHttpRequest request) {
		// Reads Data[0].MaterialPriceDetail from a second parse of the same text; the loading view
		// is hidden at the end, except when no QueryResponse could be built.
		try {
			String strMsg = HttpUtil.DealJsonStr(request.getResponseString());

			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
			if (qr == null) {
				Log.e("updatePrice", "服务端返回异常");
				return;
			} else if (qr.result == 1) {
				JSONArray jArray = (new JSONObject(strMsg)).getJSONArray("Data")
						.getJSONObject(0).getJSONArray("MaterialPriceDetail");
				updatePriceNew(jArray);

			} else {
				// 异常数据
				Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		loadingView.setVisibility(View.GONE);
	}

	// 获取单据 物料单价
	private void updatePrice(int fRowId) {
		// With fRowId -1 every row is priced, otherwise only that row; FRowNo is index + 1, which
		// updatePriceNew maps back. Nothing is sent while the list is empty.
		try {
			if (arrayList.size() > 0) {

				JSONArray ja = new JSONArray();

				if (fRowId == -1) {
					int inum = arrayList.size();
					for (int i = 0; i < inum; i++) {
						JSONObject jobject = new JSONObject();
						MaterialInformation mi = (MaterialInformation) arrayList
								.get(i);
						jobject.put("FAuxPropID", mi.getOtherPropertyID());
						jobject.put("FRowNo", i + 1);
						jobject.put("FItemID", mi.getMaterialID());
						jobject.put("FQty", mi.getBillqty());
						int unitid = 0;
						if (mbilltype == 1) {
							unitid = mi.getSaleUnitID();
						} else if (mbilltype == 2) {
							unitid = mi.getStoreUnitID();
						}

						jobject.put("FUnitID", unitid);
						ja.put(jobject);
					}
				} else {
					JSONObject jobject = new JSONObject();
					MaterialInformation mi = (MaterialInformation) arrayList
							.get(fRowId);
					jobject.put("FAuxPropID", mi.getOtherPropertyID());
					jobject.put("FRowNo", fRowId + 1);
					jobject.put("FItemID", mi.getMaterialID());
					jobject.put("FQty", mi.getBillqty());

					int unitid = 0;
					if (mbilltype == 1) {
						unitid = mi.getSaleUnitID();
					} else if (mbilltype == 2) {
						unitid = mi.getStoreUnitID();
					}

					jobject.put("FUnitID", unitid);

					ja.put(jobject);
				}

				JSONObject jo = new JSONObject();

				// The customer id follows the mode type: 1 uses the bill customer, 2 the stock
				// customer, and 0 is sent while no type is chosen.
				int FCustID = 0;
				if (mbatchSelectModeType == 1) {
					FCustID = KdAppCls.curCustidBill;
				} else if (mbatchSelectModeType == 2) {
					FCustID = KdAppCls.curCustidStock;
				}

				jo.put("FCustID", FCustID);
				jo.put("FEmpID", 0);
				jo.put("MaterialPriceDetail", ja);

				loadingView.setVisibility(View.VISIBLE);
				hu.GetSellPrice(jo.toString());

			}
		} catch (Exception e) {
			// Any failure while building the request is shown as a toast with the exception
			// message.
			e.printStackTrace();
			Toast.makeText(getParent(),
					"获取价格请求参数错误" + e.getMessage()
					, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * FRowNo is 1-based, so row 3 updates index 2; stock-out mode reads FSellPrice instead of
	 * FPrice, a price of 0 keeps the row's current price, and a bad entry is skipped on its own.
	 */
	private void updatePriceNew(JSONArray jArray) {

		int jnum = jArray.length();
		if (jnum > 0) {
			for (int i = 0; i < jnum; i++) {

				try {
					int row = Integer.valueOf((jArray.getJSONObject(i)
							.getString("FRowNo")));

					double dprice = jArray.getJSONObject(i).getDouble("FPrice");
					if (mbatchSelectModeType == 2) {
						dprice = jArray.getJSONObject(i).getDouble("FSellPrice");
					}

					if (dprice != 0) {
						MaterialInformation mi = (MaterialInformation) arrayList
								.get(row - 1);
						mi.setPrice(dprice);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	// ////////////单位////////////
	/* 获取单位信息 */
	private void httpUnitList(KDHttpRequest request) {
		// unitList is rebuilt on each successful reply, with duplicates by unit id dropped.
		try {

			String strMsgString = HttpUtil.DealJsonStr(request
					.getResponseString());
			QueryResponse qr = QueryResponse
					.valueOf(new JSONObject(strMsgString));
			if (qr == null) {
				Log.e("httpUnitList", "服务端返回异常");
			} else if (qr.result == 1) {

				unitList = new ArrayList<MaterialUnit>();
				if (qr.getjArray() != null) {
					int len = qr.getjArray().length();
					for (int i = 0; i < len; i++) {

						MaterialUnit unit = MaterialUnit.valueOf(qr
								.getjArray().getJSONObject(i));
						if (unit != null) {
							unitListAdd(unit);
						}
					}
				}

				ShowUnitSelect();

			} else {
				// 异常数据
				Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/* 并显示单位信息 */
	private void ShowUnitSelect() {
		// The pre-checked item matches the store unit for bill type 2 and the sale unit otherwise.
		if (unitList != null && unitList.size() > 0) {

			int iselect = -1;
			int num = unitList.size();
			String strSplit = "";

			MaterialInformation mi = (MaterialInformation) arrayList
					.get(mListItemSelect);

			for (int i = 0; i < num; i++) {

				if ((mbilltype == 2 ? mi.getStoreUnitID() : mi.getSaleUnitID()) == unitList.get(i).getUnitId()) {
					iselect = i;
				}
				if (strSplit.equals("")) {
					strSplit = unitList.get(i).getUnitName();
				} else {
					strSplit = strSplit + "," + unitList.get(i).getUnitName();
				}

			}

			CharSequence[] items = strSplit.split(",");

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("单位选择");
			builder.setNegativeButton("取消", null);
			builder.setSingleChoiceItems(items, iselect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// durate is the coefficient of the newly chosen unit, used below in
							// place of the row's old coefficient.
							double durate = unitList.get(item)
									.getCoefficient();

							if (mbilltype == 1) {
								mi.setSaleUnitIDName(unitList.get(item)
										.getUnitName());
								mi.setSaleUnitID(unitList.get(item).getUnitId());
								mi.setSaleUnitCoefficient(unitList.get(item)
										.getCoefficient());
								mi.setUnitCoefficient(unitList.get(item)
										.getCoefficient());
							} else if (mbilltype == 2) {
								mi.setStoreUnitIDName(unitList.get(item)
										.getUnitName());
								mi.setStoreUnitID(unitList.get(item).getUnitId());
								mi.setStoreUnitCoefficient(unitList.get(item)
										.getCoefficient());

								mi.setUnitCoefficient(unitList.get(item)
										.getCoefficient());
							}

							// Same recompute as a quantity edit, with the new coefficient:
							// quantity 3, coefficient 12 and rate 6 give a secondary quantity of
							// 6.
							if (mi.getSecUnitID() > 0) {
								// 开关底层逻辑处理部分
								if (KdAppCls.GetSecUnitCalcType(MaterialListActivity.this) == 1) {
									double dsecUnitNum = mi.getSecBillqty();
									if(dsecUnitNum != 0)
									{
										double drate = Double.parseDouble(KdAppCls
												.formatZeroAndDot2(""
														+ ((mi.getBillqty() * durate) / dsecUnitNum)));
										mi.setSecCoefficient("" + drate);
									}
									else
									{
											mi.setSecCoefficient("" + 0);
									}

								} else {
									double drate = Double.parseDouble(mi
											.getSecCoefficient());
									if (drate != 0) {
										double dsecNum = Double
												.parseDouble(KdAppCls
														.formatZeroAndDot2(""
																+ ((mi.getBillqty() * durate) / drate)));
										mi.setSecBillqty(dsecNum);
									} else {
										mi.setSecBillqty(0);
									}
								}
							}

							adapter.notifyDataSetChanged();
							dialog.cancel();

							// The price is requested again for the new unit.
							updatePrice(mListItemSelect);
						}

					});
			AlertDialog alert = builder.create();

			alert.show();

		} else {
			Toast.makeText(this, "该物料无单位信息.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the first entry seen for each unit id and drops later ones with the same id.
	 */
	private void unitListAdd(MaterialUnit unit) {
		boolean bflag = false;
		for (int i = 0; i < unitList.size(); i++) {
			if (unitList.get(i).getUnitId() == unit.getUnitId()) {
				bflag = true;
				break;
			}
		}
		if (!bflag) {
			unitList.add(unit);
		}

	}

}
