/*
 * Displays one sales or outbound bill at a time from the shared KdAppCls.paperNoList and prints it
 * as a GBK text receipt on a Bluetooth printer. Bill lines come from the local RecordOfSODBAdapter
 * when the order has no server ID. Otherwise they come from an asynchronous HttpUtil query, and
 * onRequsetSuccess adds the parsed lines to billDetailList, the same list the ListViewAdapter
 * shows. Printing may first need a connection: connectPrinter starts it, and mHandler calls
 * print() once BluetoothService reports STATE_CONNECTED. print() and the response handlers take
 * turns through curIndex, isAll and bPrintFlag so that "print all" walks the orders one after
 * another.
 */
package com.dornemex.kisflag.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.bluetooth.BluetoothPrintFormatUtil;
import com.dornemex.kisflag.bluetooth.BluetoothService;
import com.dornemex.kisflag.bluetooth.DeviceListActivity;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.SODetail;
import com.dornemex.kisflag.data.entity.SaleOrder;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.database.RecordOfSODBAdapter;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.ViewKdList;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

/**
 * Acts as the click listener for every button and as the HttpUtil listener, so button presses and
 * server responses both arrive here on the UI thread.
 */
@SuppressLint("SimpleDateFormat")
public class BluetoothPrint extends Activity implements View.OnClickListener,KDHttpRequest.KDHttpRequestLinstener{
	/**
	 * View holder stored in each row's tag, so a recycled row skips the four findViewById lookups.
	 */
	public final class ListItemView {
		public TextView name;
		public TextView num;
		public TextView price;
		public TextView cost;
	}

	/**
	 * Holds a reference to the activity's billDetailList rather than a copy, so clearing or
	 * filling that list and then calling notifyDataSetChanged is how the table gets refreshed.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器
		private ArrayList<TheRecordOfSO> listItems;

		public ListViewAdapter(Context context, ArrayList<TheRecordOfSO> list) {// 创建视图容器并设置上下文
			this.listContainer = LayoutInflater.from(context);
			this.listItems = list;
		}

		public int getCount() {// 获取数量
			return this.listItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is passed in; otherwise it reuses the holder
		 * from the tag and only rebinds the text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 显示一个Item的视图
			try {
				ListItemView listItemView = null;
				if (convertView == null) {
					listItemView = new ListItemView();
					convertView = listContainer.inflate(R.layout.bluetoothlist,
							null); // 获取列表项布局的视图
					// 获取Item布局文件各控件

					listItemView.name = (TextView) convertView
							.findViewById(R.id.name);
					listItemView.num = (TextView) convertView
							.findViewById(R.id.num);
					listItemView.price = (TextView) convertView
							.findViewById(R.id.price);
					listItemView.cost = (TextView) convertView
							.findViewById(R.id.cost);

					convertView.setTag(listItemView);
				} else {
					listItemView = (ListItemView) convertView.getTag();
				}

				// A position past the end leaves the recycled row's old text in place instead of
				// throwing.
				if (this.listItems.size() > position) {
					listItemView.name.setText(listItems.get(position)
							.getMaterialName());
					listItemView.num.setText(listItems.get(position).getQty()
							+ "");
					listItemView.price.setText(listItems.get(position)
							.getPrice() + "");
					// The amount column is quantity times price with two decimals, e.g. qty 3 and
					// price 2.5 show "7.50"; the format drops no integer digits, so 1234567.891
					// shows "1234567.89".
					DecimalFormat df = new DecimalFormat("#######0.00");
					listItemView
							.cost
							.setText(""
									+ df.format(Double.valueOf(
											listItems.get(position).getQty())
											.doubleValue()
											* Double.valueOf(
													listItems.get(position)
															.getPrice())
													.doubleValue()));
				}

			} catch (Exception e) {
			}

			return convertView;
		}

	}

	private TextView custNameTextView;// 客户名称
	private TextView userTextView;
	private TextView dateTextView;
	private TextView paperNoTextView;// 单据编号
	private TextView costTextView;
	private TextView comNameTextView;
	private TextView phoneTextView;
	private Button returnButton;// 返回按钮
	private Button settingsButton;// 设置打印机按钮
	private Button printCurButton;// 打印按钮
	private Button printAllButton;
	private ViewKdList listView = null;
	private ArrayList<TheRecordOfSO> billDetailList;// 分录数据
	private ListViewAdapter listViewAdapter;// listview的适配器
	private String mConnectedDeviceName = null; // 已连接上的设备名称
	private BluetoothAdapter mBluetoothAdapter = null; // 本地蓝牙适配器
	private BluetoothService mService = null; // 设备服务
	private LinearLayout preButton;// 上一张按钮
	private LinearLayout nextButton;// 下一张按钮
	/**
	 * Taken from the "BillType" extra: 1 loads lines with querySO, 2 with queryOutStock; any other
	 * value starts no server query for orders that have a server ID.
	 */
	private int mBillType;
	/**
	 * Ranges over 0..count-1; print() and the response handlers also move it forward during "print
	 * all".
	 */
	private int curIndex = 0;// 当前订单的下标
	/**
	 * Read once in onCreate, so entries added to paperNoList later are not reachable by next or
	 * print-all.
	 */
	private int count = 0;// 订单的总数
	/**
	 * True prints every order from curIndex to the end; false prints only the current one.
	 */
	private boolean isAll = true;
	/**
	 * Set and cleared only by the state messages in mHandler.
	 */
	private boolean isConnected = false;
	/**
	 * Stays true after the first print attempt, so later drops to STATE_NONE or STATE_LISTEN also
	 * raise the failure toast.
	 */
	private boolean showConnectFailure = false;
	/**
	 * Set just before a server query that print() starts, so the response knows to print what it
	 * loaded rather than only display it.
	 */
	private Boolean bPrintFlag = false;
	private View loadingView;
	
	private HttpUtil hu;
	private RecordOfSODBAdapter dbAdapter;
	
	private static final int REQUEST_CONNECT_DEVICE = 1; // 连设备请求码
	private static final int REQUEST_ENABLE_BT = 2; // 蓝牙打开请求码

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the starting intent to carry extras; without them getExtras() returns null and
		// onCreate throws.
		mBillType = getIntent().getExtras().getInt("BillType");
		setContentView(R.layout.bluetoothprint);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		dbAdapter = new RecordOfSODBAdapter(this);
		// 如果蓝牙适配器为空，结束程序
		if (mBluetoothAdapter == null) {
			// finish() inside onCreate makes Android skip onStart and onResume, so the null
			// adapter is never used there.
			Toast.makeText(this, "您的设备不支持蓝牙功能", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		count = KdAppCls.paperNoList.size();

		loadingView = findViewById(R.id.loading);
		
		hu = new HttpUtil(this);
		hu.setLinstener(this);
		custNameTextView = (TextView) findViewById(R.id.bt_custname);
		userTextView = (TextView) findViewById(R.id.bt_user);
		dateTextView = (TextView) findViewById(R.id.bt_date);
		paperNoTextView = (TextView) findViewById(R.id.bt_orderno);
		costTextView = (TextView) findViewById(R.id.bt_tcost);
		comNameTextView = (TextView) findViewById(R.id.bt_cmpname);
		phoneTextView = (TextView) findViewById(R.id.contactphone);

		preButton = (LinearLayout) findViewById(R.id.pre);
		settingsButton = (Button) findViewById(R.id.bt_printsettings);
		nextButton = (LinearLayout) findViewById(R.id.next);
		returnButton = (Button) findViewById(R.id.bt_return);
		printCurButton = (Button) findViewById(R.id.print_button_print1);
		printAllButton = (Button) findViewById(R.id.print_button_print2);
	 
		
		// 初始化公司信息
		custNameTextView.setText("");
		userTextView.setText(KdAppCls.UserName);
		comNameTextView.setText("");
		phoneTextView.setText("");
		try						{
			SharedPreferences sp = getSharedPreferences("kisFlagSalerConfig",
					MODE_PRIVATE);
			comNameTextView.setText(sp.getString("btcustname",""));
			phoneTextView.setText(sp.getString("btphone",""));
			
			// The "btsize" setting is doubled into a byte width with a floor of 24: "16" gives 32
			// and "10" gives 20, which is raised to 24; a non-numeric value throws into the empty
			// catch and keeps the previous width.
			KdAppCls.LINE_BYTE_SIZE = Integer.parseInt(sp.getString("btsize", "16"))*2;
			if(KdAppCls.LINE_BYTE_SIZE < 24)
			{
				KdAppCls.LINE_BYTE_SIZE = 24;
			}
		}
		catch(Exception e)
		{}
		
		dateTextView.setText("");
		paperNoTextView.setText("");
		paperNoTextView.setText("");
		costTextView.setText("\u00a50.00");

		Button pre1Button = (Button) findViewById(R.id.pre1);
		Button next1Button = (Button) findViewById(R.id.next1);

		pre1Button.setOnClickListener(this);
		next1Button.setOnClickListener(this);

		preButton.setOnClickListener(this);
		printAllButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		printCurButton.setOnClickListener(this);

		listView = (ViewKdList) findViewById(R.id.bt_list);

		// This one list instance is shared with the adapter for the life of the activity; later
		// code only clears it and adds to it.
		billDetailList = new ArrayList<TheRecordOfSO>();
		listViewAdapter = new ListViewAdapter(this, billDetailList);
		listView.setAdapter(listViewAdapter);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			// 如果蓝牙不可用，请求打开蓝牙
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT, which
			// finishes the activity if Bluetooth stays off.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		if (mService == null) {
			mService = new BluetoothService(this, mHandler);
		}
		
		// Every resume, including the return from DeviceListActivity, goes back to the first order
		// and reloads it.
		curIndex = 0;
		showData();
	}

	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only state changes, the device name and toasts are acted on; the read and write
			// message types fall through with no effect.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED: // 已连接
					showToast("已成功连接打印机:" + mConnectedDeviceName);
					isConnected = true;
					// A print press while disconnected only starts a connection, and the print
					// happens here once the state reaches connected. isAll must already be set by
					// the button before connectPrinter runs.
					print();
					break;
				case BluetoothService.STATE_CONNECTING: // 正在连接
					showToast("正在连接打印机..");
					break;
				// Both states count as disconnected, so the next print press goes through
				// connectPrinter again.
				case BluetoothService.STATE_LISTEN:
				case BluetoothService.STATE_NONE: // 未连接
					isConnected = false;
					if (showConnectFailure)
						showToast("连接打印机失败，请先确定打印机是否工作正常");
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// 取打印机名称
				SharedPreferences sp = getSharedPreferences("kisFlagSalerConfig",
						MODE_PRIVATE);
				// The shown name comes from the saved "btname" setting, not from the message, and
				// falls back to a fixed label when that setting is empty.
				mConnectedDeviceName = sp.getString("btname", "");
				if(mConnectedDeviceName.length() == 0)
					mConnectedDeviceName = "未知设备";
				showToast("当前连接设备:" + mConnectedDeviceName);
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.bt_return:
			finish();
			break;
			// 连接按钮
		case R.id.bt_printsettings:
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			break;
			// 打印按钮
		case R.id.print_button_print1:
			// curIndex is kept, so the bill on screen is the one printed.
			isAll = false;
			if (isConnected)
				print();
			else
				connectPrinter();
			break;
		case R.id.print_button_print2:
			isAll = true;
			// Print-all always restarts at the first order, whichever one is on screen.
			curIndex = 0;
			if (isConnected)
				print();
			else
				connectPrinter();
			break;
		case R.id.pre:
		case R.id.pre1:
			// Navigation stays inside 0..count-1; with count 3, next on index 2 and previous on
			// index 0 do nothing.
			if (curIndex > 0) {
				curIndex--;
				showData();
			}
			break;
		case R.id.next:
		case R.id.next1:
			if (curIndex < count - 1) {
				curIndex++;
				showData();
			}
			break;
		default:
			break;
		}
	}

	private String getTime() { // 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	private void showData() {
		// An empty paperNoList gives count 0, so nothing is loaded and the header keeps its
		// onCreate defaults.
		if (curIndex >= 0 && curIndex < count) {
			getDetailData();
		}
	}

	private void getDetailData() {
		if (billDetailList != null) {
			// The list is cleared before reloading so lines from the previous order do not mix in.
			// Server responses append to this same list, so a request still pending is cancelled.
			billDetailList.clear();
		}
		hu.release();
		// A print cancelled or failed on the way leaves nothing to print in the bill loaded here.
		bPrintFlag = false;
		SaleOrder saleOrder = KdAppCls.paperNoList.get(curIndex);
		String BillCode = saleOrder.getOrderNo();// 获取单据编号
		// A positive order ID means the lines live on the server and arrive later through
		// onRequsetSuccess; any other ID reads them from the local database right away.
		if (saleOrder.getOrderID() > 0) {
			loadingView.setVisibility(View.VISIBLE);
			if(mBillType == 1)
			{
				hu.querySO(saleOrder.getOrderID());
			}
			else if(mBillType == 2)
			{
				hu.queryOutStock(saleOrder.getOrderID());
			}
		} else {
			ArrayList<TheRecordOfSO> billData = dbAdapter.query(BillCode,mBillType);
			billDetailList.addAll(billData);
			listViewAdapter.notifyDataSetChanged();

		}
		
		// The header is filled at once from the SaleOrder, while the lines may still be loading;
		// the date shown is the current time, not a date stored with the order.
		custNameTextView.setText(saleOrder.getCustomerName());// 填充显示内容
		userTextView.setText(KdAppCls.UserName);
		dateTextView.setText(getTime());
		paperNoTextView.setText(BillCode);
		DecimalFormat df = new DecimalFormat("#0.00");
		// The header total is formatted with two decimals, so 12.5 shows "12.50"; a red bill's
		// (FROB -1) is negated like its rows.
		costTextView.setText(""+df.format(saleOrder.getAmount() * (saleOrder.getFROB() == -1 ? -1 : 1)));
	}
	
	private void connectPrinter() {
		SharedPreferences sp = getSharedPreferences("kisFlagSalerConfig",
				MODE_PRIVATE);
		mConnectedDeviceName = sp.getString("btname", "");// 读取打印机名称
		String address = sp.getString("btaddr", "");// 读取打印机地址

		// An address that fails Android's format check, including an unset one, shows the "set up
		// the printer first" toast instead of connecting.
		if (BluetoothAdapter.checkBluetoothAddress(address)) {
			// 获得设备信息
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			// showConnectFailure is set only when a connection attempt starts, so the failure toast
			// appears only after the user has asked to print.
			showConnectFailure = true;
			// 试图连接设备
			mService.connect(device);
		} else {
			Toast.makeText(this, "请先设置打印机", Toast.LENGTH_SHORT).show();
		}
	}

	private void print() {
		// Starts at curIndex; with isAll false only that index matches, and with isAll true each
		// index matches in turn.
		for (int i = curIndex; i < count; i++) {
			if (isAll == true || i == curIndex) {
				curIndex = i;
				if (billDetailList != null) {
					billDetailList.clear();
				}
				hu.release();
				SaleOrder saleOrder = KdAppCls.paperNoList.get(curIndex);
				String BillCode = saleOrder.getOrderNo();// 获取单据编号
				// A server-backed order sends its query and returns at once; the response handler
				// prints it and, for print-all, moves curIndex forward and calls print() again.
				if (saleOrder.getOrderID() > 0) {
					loadingView.setVisibility(View.VISIBLE);
					if(mBillType == 1)
					{
						bPrintFlag = true;
						hu.querySO(saleOrder.getOrderID());
					}
					else if(mBillType == 2)
					{
						bPrintFlag = true;
						hu.queryOutStock(saleOrder.getOrderID());
					}
					// Returning here stops the loop, so two server requests never run at the same
					// time.
					return;
				} else {
					ArrayList<TheRecordOfSO> billData = dbAdapter.query(BillCode,mBillType);
					billDetailList.addAll(billData);
					listViewAdapter.notifyDataSetChanged();
					// A local order is printed synchronously, and the loop goes on to the next
					// index when isAll is true.
					printData();

				}
			}
		}
	}
	
	private void printData()
	{
		// Prints whatever billDetailList holds at this moment, so callers must have loaded the
		// lines for curIndex first.
		SaleOrder saleOrder = KdAppCls.paperNoList.get(curIndex);
		String BillCode = saleOrder.getOrderNo();// 获取单据编号
		ArrayList<TheRecordOfSO> billData = billDetailList;
		// With FROB -1 an amount of 50 prints as -50.00; any other FROB keeps the sign as stored.
		double dsum = saleOrder.getAmount() * (saleOrder.getFROB() == -1 ? -1 : 1);
		StringBuffer sb = new StringBuffer();
		
		String phone = "";
		try						{
			SharedPreferences sp = getSharedPreferences("kisFlagSalerConfig",
					MODE_PRIVATE);
			
			String nameString = sp.getString("btcustname","");
			phone = sp.getString("btphone","");
			
			// The title line is printed only when a shop name has been saved.
			if(nameString.length()>0)
				sb.append(BluetoothPrintFormatUtil.printTitle(nameString)
						+ "\n");
		}
		catch(Exception e)
		{}
		
		sb.append("客户:" + saleOrder.getCustomerName() + "\n");
		LinkedHashMap<String, String> leftMsgMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> rightMsgMap = new LinkedHashMap<String, String>();
		leftMsgMap.put("业务员:", KdAppCls.UserName);
		rightMsgMap.put("", "(顾客联)");
		// printSymmetryMSG builds one line with the salesperson on the left and the copy label on
		// the right.
		sb.append(BluetoothPrintFormatUtil.printSymmetryMSG(leftMsgMap,
				rightMsgMap));
		
		sb.append("打印时间:" + getTime());
		sb.append("\n");
		sb.append("销售单号:" + BillCode);
		 
		sb.append("\n");
		
		if(phone.length()>0)
		{
			sb.append("联系电话:" + phone);
			sb.append("\n");
		}

		sb.append("--------------------------------");

		// The printed total uses the order's stored amount (a red bill's negated like its rows),
		// not the sum of the printed lines.
		DecimalFormat df = new DecimalFormat("####0.00");
		sb.append("  商品    数量    单价    金额  ");

		// A line whose amount cannot be computed prints "0.00"; e.g. qty 2 and price 3.333 print
		// "6.67".
		for (int j = 0; j < billData.size(); j++) {
			String cost = "0.00";
			try {
				cost = df.format(Double.valueOf(billData.get(j).getQty())
						.doubleValue()
						* Double.valueOf(billData.get(j).getPrice())
								.doubleValue());
			} catch (Exception e) {

			}
			sb.append(BluetoothPrintFormatUtil.printBody(billData.get(j)
					.getMaterialName(),
					billData.get(j).getQty() + "", billData.get(j)
							.getPrice()
							+ "", cost));
		}

		LinkedHashMap<String, String> leftMsgMap0 = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> rightMsgMap0 = new LinkedHashMap<String, String>();
		leftMsgMap0.put("合计:", "");
		rightMsgMap0.put("", "" + df.format(dsum));
		sb.append(BluetoothPrintFormatUtil.printSymmetryMSG(leftMsgMap0,
				rightMsgMap0));

		sb.append("--------------------------------");

		sb.append("为维护您的权益,请保留票据作为换货的凭证,谢谢!");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");

		// The text goes out first, then ESC @, so the printer resets after the receipt and not
		// before it.
		sendMessage(sb.toString());
		// ESC @ 初始化打印机
		byte[] sends = new byte[2];
		sends[0] = 0x1b;
		sends[1] = 0x40;
		mService.write(sends);

	}
	private byte[] Code128B(byte[]barcode ,int barlen)
	{
		List<byte[]> exchangeBarcode = new ArrayList<byte[]>();
		exchangeBarcode.add(new String("123").getBytes());
		exchangeBarcode.add(new String("66").getBytes());
		exchangeBarcode.add(barcode);
		return exchangeBarcode.toString().getBytes();
	}

	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			// showConnectFailure is cleared before stopping so the disconnect this causes shows no
			// failure toast.
			showConnectFailure = false;
			mService.stop();
		}
	}

	/**
	 * Drops the text with a toast unless the service reports STATE_CONNECTED; an empty string
	 * sends nothing.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mService.getState() != BluetoothService.STATE_CONNECTED) { // 已连接
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send;
			try
			{
				// Encoded as GBK so the Chinese text reaches the printer in that charset; if the
				// platform lacks GBK the default charset is used.
				send = message.getBytes("GBK");
			}
			catch(UnsupportedEncodingException e)
			{
				send = message.getBytes();
			}
			mService.write(send);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Choosing a device needs no action here; connectPrinter reads the saved address from
		// preferences at print time.
		case REQUEST_CONNECT_DEVICE:
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			// 当返回一个要求启用蓝牙
			if (resultCode != Activity.RESULT_OK) {
				// 如果蓝牙没有启用，离开
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				// The activity cannot work without Bluetooth, so refusing to enable it closes the
				// screen.
				finish();
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.scan:
			// Launch the DeviceListActivity to see devices and do scan
			// 连接打印机
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			return true;
		// Stopping the service ends the connection, so the next print press has to connect again.
		case R.id.disconnect:
			// 断开打印机
			 mService.stop();
			return true;

		}
		return false;
	}

	private void showToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest req) {
		// Hides the spinner for every successful response, whichever flag it carries.
		loadingView.setVisibility(View.GONE);
		if(req.getFlag() == HttpUtil.SO_DETAIL_FLAG)
		{
			httpGetDetailBill(req);
		}
		else if(req.getFlag() == HttpUtil.OutStock_Detail_FLAG)
		{
			httpGetDetailStockBill(req);
		}
		

	}

	@Override
	public void onRequsetFailed(KDHttpRequest req) {
		// Only hides the spinner; the list keeps whatever lines it had.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onRequsetError(KDHttpRequest req, Exception e) {
		loadingView.setVisibility(View.GONE);
	}
	
	private void httpGetDetailBill(KDHttpRequest req)
	{
		try {
			// DealJsonStr cleans the raw body before parsing; a parse failure lands in the catch,
			// which logs it and shows a generic toast.
			String strMsg = HttpUtil.DealJsonStr(req.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));

			if (qr == null) {
				Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT)
						.show();
			} else {

				int result = qr.getResult();

				// Result 1 means success; 10 is ignored silently, and any other code shows the
				// server's own message.
				if (result == 1) {

					JSONArray jsonArray = qr.getjObject().getJSONArray(
							"SODetail");
					new JSONObject(strMsg).getJSONObject("Data");


					int len = jsonArray.length();
					for(int i=0;i<len;i++)
					{
						SODetail sd = SODetail.valueOf(jsonArray.optJSONObject(i));
						if(sd != null)
						{
							 TheRecordOfSO tros = new TheRecordOfSO();
							 // Record IDs are numbered from 1 in response order and are not taken
							 // from the server.
							 tros.setRecodeID (i+1);
							 tros.setMaterialID(sd.getMaterialID());
							 tros.setMaterialName(sd.getMaterialName());
							 tros.setMaterialNo(sd.getMaterialNo());
							 tros.setUnitID(sd.getUnitID());
							 tros.setUnit(sd.getUnit());
							 tros.setOtherPropertyID(sd.getOtherPropertyID());
							 tros.setOtherProperty(sd.getOtherProperty());
							 tros.setPrice(sd.getPrice());
							 tros.setQty(sd.getQty());
							 
							 billDetailList.add(tros);
						 }
					}
				
					listViewAdapter.notifyDataSetChanged();
					// Only a query started by print() leads to printing; a query made just for
					// display sets nothing in bPrintFlag.
					if(bPrintFlag == true)
					{
						printData();
						bPrintFlag = false;
						// For print-all this continues the chain one order at a time, each waiting
						// for its own response before the next query.
						if (isAll && curIndex < count - 1) { curIndex++; print(); }
					}
					return;
				} else if(result != 10){
					AndroidUtils.toastShort(qr.message);
				}

			}
		} catch (Exception e) {
			Log.e("QueryResponse", "Exception : " + e.getMessage());
			AndroidUtils.toastShort("服务器返回数据异常!");
		}
	}
	
	private void httpGetDetailStockBill(KDHttpRequest req)
	{
		try {
			String strMsg = HttpUtil.DealJsonStr(req.getResponseString());
			QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));

			if (qr == null) {
				Toast.makeText(this, "服务器返回数据异常!", Toast.LENGTH_SHORT)
						.show();
			} else {

				int result = qr.getResult();

				if (result == 1) {

					JSONArray jsonArray = qr.getjObject().getJSONArray(
							"SellOutDetail");
					new JSONObject(strMsg).getJSONObject("Data");


					// curIndex still points at the order this response belongs to, because
					// getDetailData and print() cancel any earlier pending request before sending
					// a new one.
					SaleOrder saleOrder = KdAppCls.paperNoList.get(curIndex);
					int len = jsonArray.length();
					for(int i=0;i<len;i++)
					{
						SODetail sd = SODetail.valueOfOutStock(jsonArray.optJSONObject(i));
						if(sd != null)
						{
							 TheRecordOfSO tros = new TheRecordOfSO();
							 tros.setRecodeID (i+1);
							 tros.setMaterialID(sd.getMaterialID());
							 tros.setMaterialName(sd.getMaterialName());
							 tros.setMaterialNo(sd.getMaterialNo());
							 tros.setUnitID(sd.getUnitID());
							 tros.setUnit(sd.getUnit());
							 tros.setOtherPropertyID(sd.getOtherPropertyID());
							 tros.setOtherProperty(sd.getOtherProperty());
							 tros.setPrice(sd.getPrice());
							 // The quantity's sign follows FROB, e.g. 4 on a red bill (FROB -1)
							 // becomes -4; any other FROB value leaves setQty uncalled.
							 if(saleOrder.getFROB() == 1)
							 {
								 tros.setQty(sd.getQty());	 
							 }
							 else if(saleOrder.getFROB() == -1)
							 {
								 tros.setQty(-1.0*sd.getQty());	 
							 }
							 
							 
							 tros.setBatchNO(sd.getBatchNO());
							 tros.setStockID(sd.getStockID());
							 tros.setStockName(sd.getStockName());
							 tros.setStockspName(sd.getStockspName());
							 tros.setStockspID(sd.getStockspID());
							 
							 billDetailList.add(tros);
						 }
					}
				
					listViewAdapter.notifyDataSetChanged();
					// Same print-and-continue step as the sales-order handler, applied to outbound
					// lines.
					if(bPrintFlag == true)
					{
						printData();
						bPrintFlag = false;
						if (isAll && curIndex < count - 1) { curIndex++; print(); }
					}
					return;
				} else if(result != 10){
					AndroidUtils.toastShort(qr.message);
				}

			}
		} catch (Exception e) {
			Log.e("QueryResponse", "Exception : " + e.getMessage());
			AndroidUtils.toastShort("服务器返回数据异常!");
		}
	}
}
