/*
 * Lets the user pick a Bluetooth device and edit a customer name, phone and size, keeping all of
 * them in the private preferences file "kisFlagSalerConfig". On creation the stored device is
 * listed first, then bonded devices. The refresh button starts a scan, and a broadcast receiver
 * appends the devices it finds. The adapter draws adpterItems, not dataItems: message 5 on the
 * handler copies dataItems into adpterItems, rebuilds checkList with only index nSel checked, and
 * redraws. Tapping a row stores its name and address and posts that refresh; the return button
 * saves the text fields, derives KdAppCls.LINE_BYTE_SIZE and closes the screen.
 */
package com.dornemex.kisflag.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.activity.KdAppCls;
import com.dornemex.kisflag.view.ViewKdList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceListActivity extends Activity {
	
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	private ViewKdList listView= null;
	private EditText phoneEditText;
	private EditText sizeEditText;
	private EditText nameEditText;
	/**
	 * Addresses kept in the same order as dataItems, since both are appended together; used to
	 * skip a device that is already listed.
	 */
	private List<String> addrList;
	/**
	 * Master list of rows with keys "name" and "addr". After onCreate it is only appended to, so
	 * an index into it stays valid while the screen is open.
	 */
	private List<Map<String, String>>dataItems;
	/**
	 * Copy of dataItems that the adapter draws; only message 5 rewrites it.
	 */
	private List<Map<String, String>>adpterItems;
	/**
	 * One flag per adpterItems row, rebuilt with it so getView can index both by the same
	 * position.
	 */
	private List<Boolean>checkList= null;
	private ListViewAdapter listViewAdapter; 
	private BluetoothAdapter mBtAdapter;
	private Message message;
	private Handler messageHandler;
	/**
	 * Index of the checked row. It starts at 0, so the first row is checked: the stored device
	 * when one exists.
	 */
	private int nSel = 0;
	private static final String TAG = "DeviceListActivity";
    private static final boolean D = true;
	@Override
	public void onBackPressed()
	{    
		return;
	}    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		
		// No other result is set in this code, so the caller always receives RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		
		Button scanButton = (Button) findViewById(R.id.bt_refresh);
		scanButton.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		        	doDiscovery();
		        }
		});
		nameEditText = (EditText)findViewById(R.id.bt_name);
		phoneEditText = (EditText)findViewById(R.id.bt_phone);
		sizeEditText = (EditText)findViewById(R.id.bt_size);
		
		// Bound to the looper of the thread running onCreate, the main thread, so handleMessage
		// may update views.
		messageHandler = new MessageHandler(Looper.myLooper());
			
		listView = (ViewKdList)findViewById(R.id.bt_device_list);

		checkList = new ArrayList<Boolean>();
		dataItems = new ArrayList<Map<String, String>>();
		adpterItems = new ArrayList<Map<String, String>>();
		//创建适配器
		listViewAdapter = new ListViewAdapter(this, adpterItems);
		// The adapter keeps a reference to the adpterItems list itself, so refilling that list and
		// calling notifyDataSetChanged updates the screen.
		listView.setAdapter(listViewAdapter);
	    Button retButton = (Button) findViewById(R.id.bt_return);
	    retButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
        	try{
        		// Each value gets its own commit, so the phone and name are saved even if the size
        		// fails to parse below.
        		SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
        		myPrefs.edit().putString("btphone", phoneEditText.getText().toString()).commit();
        		myPrefs.edit().putString("btcustname", nameEditText.getText().toString()).commit();
        		String sz = sizeEditText.getText().toString();
        		myPrefs.edit().putString("btsize", sz).commit();
        		// Size is doubled with a floor of 24: "16" gives 32, while "10" gives 20, which is
        		// raised to 24. Non-numeric text throws here, leaving LINE_BYTE_SIZE unchanged
        		// although btsize was already saved.
        		KdAppCls.LINE_BYTE_SIZE = Integer.parseInt(sz)*2;
        		if(KdAppCls.LINE_BYTE_SIZE<24)KdAppCls.LINE_BYTE_SIZE = 24;
        	}catch (Exception e) {}
        	// Outside the try, so the screen closes even when saving fails.
        	finish();
	        }
	    });

		
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both actions; the single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		 // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // Add previously paired devices to the array
        addrList = new ArrayList<String>();
        dataItems.clear();
        // Holds the stored address so the bonded-device loop below can skip it.
        String szAddr = "";
        try{
        	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
        	String szName = myPrefs.getString("btname", ""); 
        	szAddr = myPrefs.getString("btaddr", "");
        	// The stored device goes in first, so with nSel at 0 it is the checked row.
        	if(szAddr.length()>0){
            	Map<String, String> mapData = new HashMap<String, String>();
        		mapData.put("name", szName);
        		mapData.put("addr", szAddr);
        		addrList.add(szAddr);
        		dataItems.add(mapData);
        	}
    		nameEditText.setText(myPrefs.getString("btcustname", ""));
    		phoneEditText.setText(myPrefs.getString("btphone", ""));
    		// Size defaults to "16" when it was never saved.
    		sizeEditText.setText(myPrefs.getString("btsize", "16"));
    	}catch (Exception e) {}
		 // Each field is saved when it loses focus, so edits persist even without pressing return.
		 phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			        	try{
			            	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
			            	myPrefs.edit().putString("btphone", phoneEditText.getText().toString()).commit();
			        	}catch (Exception e) {}
			        }
			    }
			});
		 nameEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			        	try{
			            	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
			            	myPrefs.edit().putString("btcustname", nameEditText.getText().toString()).commit();
			        	}catch (Exception e) {}
			        }
			    }
			});
		 sizeEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			        	try{
			            	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
			            	String sz = sizeEditText.getText().toString();
				    		myPrefs.edit().putString("btsize", sz).commit();
			        		// Same size rule as the return button: doubled, at least 24.
			        		KdAppCls.LINE_BYTE_SIZE = Integer.parseInt(sz)*2;
			        		if(KdAppCls.LINE_BYTE_SIZE<24)KdAppCls.LINE_BYTE_SIZE = 24;
			        	}catch (Exception e) {}
			        }
			    }
			});
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
            	// The stored address, already the first row, is skipped; the comparison ignores
            	// case.
            	if(!szAddr.equalsIgnoreCase(device.getAddress())){
                	String szCurAddr = device.getAddress();
                	if(!addrList.contains(szCurAddr)){
                    	Map<String, String> mapData = new HashMap<String, String>();
                		mapData.put("name", device.getName());
                		mapData.put("addr", szCurAddr);
                		addrList.add(szCurAddr);
                		dataItems.add(mapData);
                		// A size of 1 here means no stored address was loaded and this is the
                		// first bonded device added, so it becomes the stored default. Example:
                		// nothing stored, bonded devices A and B; A is saved as btname/btaddr, B
                		// is not.
                		if(addrList.size()==1){
                    		try{
                            	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
                    			myPrefs.edit().putString("btname", device.getName()).commit();
                    			myPrefs.edit().putString("btaddr", szCurAddr).commit();
                        	}catch (Exception e) {}
                		}
                	}
            	}
            }
			// Posted only when at least one device is bonded; it copies dataItems into the visible
			// list.
			sendMsg("", 5);
        } 
		
	}
	/**
	 * Routes work through messageHandler so it runs on the main looper. szMsg is the dialog text
	 * for ids 0, 1, 2 and 4 and is ignored for id 5.
	 */
	public void sendMsg(String szMsg, int nMsgId) {
		message = Message.obtain();
		message.what = nMsgId;
		message.obj = szMsg;
		messageHandler.sendMessage(message);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }
	/**
	 * Cancelling first makes the button restart a running scan. Found devices arrive in mReceiver,
	 * and the list is not redrawn until discovery finishes.
	 */
	private void doDiscovery() {
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
    }
	// The BroadcastReceiver that listens for discovered devices and
    // refreshes the list when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
	            String action = intent.getAction();
	
	            // When discovery finds a device
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	                // Get the BluetoothDevice object from the Intent
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                // Found devices are only appended to dataItems and addrList. Nothing is
	                // redrawn until ACTION_DISCOVERY_FINISHED posts message 5.
	                Map<String, String> mapData = new HashMap<String, String>();
	                String szName = device.getName();
	                // A missing or empty name, or the literal text "null", is replaced with a
	                // fixed placeholder label.
	                if(szName==null||szName.length()==0||szName.trim().equalsIgnoreCase("null"))szName = "未知设备";
	                String szCurAddr = device.getAddress();
	                // A device already listed, whether stored, bonded or seen in an earlier scan,
	                // is not added again.
	                if(!addrList.contains(szCurAddr)){
		                mapData.put("name", szName);
	            		mapData.put("addr", szCurAddr);
	            		addrList.add(szCurAddr);
	            		dataItems.add(mapData);
	                }
	            // When discovery is finished, refresh the list
	            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	                // dataItems also holds the stored and bonded entries, so this dialog appears
	                // only when every source came up empty.
	                if (dataItems.size() == 0) {
	                	sendMsg("未查找到任何蓝牙设备", 2);
	                }else{
	                	// After a scan the check mark stays on the stored printer (btaddr).
	                	nSel = Math.max(0, addrList.indexOf(getSharedPreferences("kisFlagSalerConfig", MODE_PRIVATE).getString("btaddr", "")));
	        			sendMsg("", 5);
	                }
	            }
        	}catch (Exception e) {}

        }
    };
    /**
     * Information dialog whose single button only dismisses it.
     */
    private void showMsg(String strMsg){
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确定", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(strMsg);
		builder.show();
    }
    
    /**
     * Holds a row's views and is stored in the row's tag, so recycled rows skip findViewById.
     */
    public final class ListItemView{                //自定义控件集合
    	public RadioButton checked; 
        public TextView nameTextView;
        public LinearLayout bg;		
    }    
    public class ListViewAdapter extends BaseAdapter{ 

        private LayoutInflater listContainer;           //视图容器    
        private List<Map<String, String>>listItems; 
        
		public ListViewAdapter(Context context,	List<Map<String, String>>data){
			listContainer = LayoutInflater.from(context);
			listItems = data;
		}
		
		@Override
		public int getCount() {
			return listItems.size();
		}
		@Override
		public Object getItem(int position) {
			// The click handler reads row data from dataItems by position, not through getItem.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
        public View getView(final int position, View convertView, ViewGroup parent){    
        	try{
            	ListItemView  listItemView = null; 
                // A non-null convertView is a recycled row, and its cached holder is reused
                // instead of inflating again.
                if (convertView == null) { 
                	listItemView = new ListItemView();     
                    convertView = listContainer.inflate(R.layout.device_name, null);    
                    listItemView.checked = (RadioButton)convertView.findViewById(R.id.checked);
                    listItemView.nameTextView = (TextView)convertView.findViewById(R.id.name);
                    listItemView.bg = (LinearLayout)convertView.findViewById(R.id.bg);
                    convertView.setTag(listItemView);        
                }else {              
                	listItemView = (ListItemView)convertView.getTag();
                }
                
            	// The background depends on where the row sits: a single row gets none; otherwise
            	// the first, last and middle rows each get their own drawable. With 3 rows, row 0
            	// gets lysz11, row 1 gets lysz31 and row 2 gets lysz21.
            	if(listItems.size()>position){
                	if(position==0){
                		if(listItems.size()==1)
                			listItemView.bg.setBackgroundResource(0);
                		else                		
                			listItemView.bg.setBackgroundResource(R.drawable.lysz11);
                	}else if(position==listItems.size()-1){
                		listItemView.bg.setBackgroundResource(R.drawable.lysz21);
                	}else{
                		listItemView.bg.setBackgroundResource(R.drawable.lysz31);
                	}
                	// checkList is rebuilt alongside adpterItems, so position is in range for
                	// both.
                	listItemView.checked.setChecked(checkList.get(position));
                	listItemView.nameTextView.setText(listItems.get(position).get("name"));
                	
                	// The listener is replaced on each bind and captures this position.
                	// adpterItems is a copy of dataItems, which is only appended to, so the same
                	// position indexes dataItems.
                	listItemView.bg.setOnClickListener(new OnClickListener() {
            	    	public void onClick(View v) {
            	    		nSel = position;
                    		try{
                            	SharedPreferences myPrefs = DeviceListActivity.this.getSharedPreferences("kisFlagSalerConfig", android.content.Context.MODE_PRIVATE);
                           		myPrefs.edit().putString("btname", dataItems.get(nSel).get("name")).commit();
                           		myPrefs.edit().putString("btaddr", dataItems.get(nSel).get("addr")).commit();
                        	}catch (Exception e) {}
            	    		// The refresh moves the check mark to the tapped row.
            	    		sendMsg("", 5);
            	        }
            	    });
            	}
        	}catch (Exception e) {}
          // Exceptions above are swallowed, so the row is returned however far binding got.
          return convertView;
        }    
	} 
	class MessageHandler extends Handler{
		public MessageHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			// Ids 0, 1, 2 and 4 each show msg.obj in a dialog, and 5 rebuilds the visible list;
			// any other id does nothing.
			switch(msg.what){
				case 0:
					showMsg(msg.obj.toString());
					break;
				case 1:
					showMsg(msg.obj.toString());
					break;
				case 2:
					showMsg(msg.obj.toString());
					break;
				case 4:
					showMsg(msg.obj.toString());
					break;
				case 5:
		    		try{
			    		// Both lists are cleared together so they stay the same length.
			    		if(adpterItems.size()>0)
			    			adpterItems.clear();
			    		checkList.clear();
		    		}catch (Exception e) {}
		    		try{
		    			int nLen = dataItems.size();
			    		if(dataItems!=null&&adpterItems!=null&&nLen>0){
			        		// Example: three entries with nSel 1 give checkList false, true,
			        		// false. If nSel is past the end, no row is checked.
			        		for(int x=0;x<nLen;x++){
			        			adpterItems.add(dataItems.get(x));
			        			if(x==nSel)
			        				checkList.add(true);
			        			else
			        				checkList.add(false);
			        		}
			    		}
			    		// Runs even when dataItems is empty, in which case the list shows no rows.
			    		listViewAdapter.notifyDataSetChanged();
		    		}catch (Exception e) {}
				break;
			}
		}
	}

}
