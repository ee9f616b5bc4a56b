/*
 * Shows one material's name as the title and hosts two embedded screens, store and sell, in a
 * TabHost whose built-in tab strip is hidden; two custom layouts switch between them and highlight
 * their labels. While the tabs are created, mhandler is published in KdAppCls.handler, so messages
 * 717 and 718 sent to it can open MaterialAddToCart for an order (bill type 1) or an outbound bill
 * (bill type 2). Before doing so, the handler rejects some material classes, and for 718 it also
 * rejects materials with shelf-life or serial-number management. Back goes through the parent
 * group when this activity is nested and otherwise finishes it. Results routed through the group
 * are passed on to the current tab's activity.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.data.entity.MaterialInformation;

import zlib.widget.tabbar.BaseGroupActivity;
import zlib.widget.tabbar.OnActivityResultHandler;

public class MaterialTabActivity extends ActivityGroup implements View.OnClickListener,OnActivityResultHandler{
	private TextView tvStore,tvSell;
	private RelativeLayout rlayoutStore,rlayoutSell;
	private TabHost tabHost;
	private LogoutReceiver logoutReceiver;
	private MaterialInformation mi;
	private View animationView;
    private int lastTab=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tabhost_top2);
		
		// Registered here and unregistered in onDestroy, so the two calls stay paired for the life
		// of this activity.
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		
		// The "MaterialInformation" extra is required: the title, the handler's checks and addBill
		// all dereference mi.
		mi=(MaterialInformation) this.getIntent().getSerializableExtra("MaterialInformation");
		
		TextView tv_title = (TextView)findViewById(R.id.title);	
		tv_title.setText(mi.getMaterialName());
		
		Button bt_back = (Button)findViewById(R.id.back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);
		
		// createTabs must run before any tab click, because BtnClick uses tabHost; it also
		// publishes mhandler.
		createTabs();
		
		initTabClick();

	}
	
    @Override 
    public void onBackPressed() {
    	back();
    } 
    
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			back();
			break;
		}
	}
	
	private void initTabClick()
	{
		LinearLayout linearlayout=(LinearLayout)findViewById(R.id.tabMaterialbg);
		linearlayout.setVisibility(View.VISIBLE);

		
		rlayoutStore=(RelativeLayout)this.findViewById(R.id.rlayoutStore);
		rlayoutSell=(RelativeLayout)this.findViewById(R.id.rlayoutSell);
	
        rlayoutStore.setOnClickListener(new BtnClick());  
        rlayoutSell.setOnClickListener(new BtnClick());	
        
		tvStore=(TextView)this.findViewById(R.id.tvStore);
		tvSell=(TextView)this.findViewById(R.id.tvSell);
		
		

	}

	/**
	 * Puts both labels back to grey 0x535353 with no background; BtnClick calls this first and
	 * then highlights only the chosen label, so at most one label looks selected.
	 */
	private void resetTabLabels(){
		tvStore.setTextColor(Color.argb(0xff, 0x53, 0x53, 0x53));
		tvSell.setTextColor(Color.argb(0xff, 0x53, 0x53, 0x53));
		
		tvStore.setBackgroundResource(0);
		tvSell.setBackgroundResource(0);
	}
	
	/**
	 * Message 717 means an order (订单) and 718 an outbound bill (出库单); any other value passes the
	 * checks but adds nothing.
	 */
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String strType = "订单";
			if (msg.what == 718)
			{
				strType = "出库单";
			}
			
			String strMaterialType = "";
			
			// Example: ErpClsID 8 with message 717 toasts "此物料为规划类物料，不能加入订单" and returns. Class 7
			// leaves the text empty for either message, so it passes this check.
			switch(mi.getErpClsID())
			{
			case 6:
				strMaterialType = "特征类";
				break;
			case 7:
				if (msg.what == 718)
				{
					strMaterialType = "";
				}
				break;
			case 8:
				strMaterialType = "规划类";
				break;
			}
			
			if (!strMaterialType.equals(""))
			{
				AndroidUtils.toastShort("此物料为"+strMaterialType+"物料，不能加入"+strType);
				return;
			}
			
			//如果是启用了保质期  序列号  的物料不允许出库
			if (msg.what == 718)
			{
				// Shelf life is checked before serial numbers, so a material with both gets only
				// the shelf-life message.
				if (mi.getISKFPeriod() > 0)
				{
					AndroidUtils.toastShort("此物料已启用 保质期 管理,不能在手机端加入"+strType);
					return;
				}
				else if(mi.getIsSnManage() > 0)
				{
					AndroidUtils.toastShort("此物料已启用 序列号 管理,不能在手机端加入"+strType);
					return;
				}
					
			}
			
			switch (msg.what)
			{
			case 717:
				addBill(1);
				break;
			case 718:
				addBill(2);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Does nothing unless the parent is a BaseGroupActivity; otherwise it replaces its current
	 * page, under the key "MaterialAddToSOActivity", with MaterialAddToCart carrying mi and the
	 * bill type.
	 */
	private void addBill(int type)
	{	
		if (getParent() instanceof BaseGroupActivity) { 
			Intent intent=new Intent(this,MaterialAddToCart.class).putExtra("MaterialInformation", mi).putExtra("billType", type);
			((BaseGroupActivity)getParent()).switchActivity("MaterialAddToSOActivity", intent);
		}
	}
	/**
	 * Tab indices 0 and 1 used here match the order in which createTabs adds the store and sell
	 * tabs.
	 */
	public class BtnClick implements View.OnClickListener{
@Override
		public void onClick(View v) {
			resetTabLabels();	
		
		switch(v.getId())
		{
		
		case R.id.rlayoutStore:
			
			tabHost.setCurrentTab(0);
			tvStore.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			tvStore.setBackgroundResource(R.drawable.tab_icon2);
			
			break;
		case R.id.rlayoutSell:
			
			tabHost.setCurrentTab(1);
			tvSell.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			tvSell.setBackgroundResource(R.drawable.tab_icon2);
			break;	
		}		
	  }
	}		
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {    
		unregisterReceiver(logoutReceiver);
		// The published handler is released with this activity, unless a newer one replaced it.
		if (KdAppCls.handler == mhandler) {
			KdAppCls.handler = null;
		}
		super.onDestroy();
	}

	
	/**
	 * Shared by the title-bar back button and the system back key, so both behave the same when
	 * nested in a group.
	 */
	private void back()
	{
		if (getParent() instanceof BaseGroupActivity) { 
			BaseGroupActivity parent=(BaseGroupActivity)getParent();
			parent.back();
		}
		else{
			finish();
		}
	}
	private void createTabs() {	

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setting up with the local activity manager is what lets tabs take Intents as their
		// content.
		tabHost.setup(this.getLocalActivityManager());

		Intent intent = new Intent().setClass(this,
				MaterialStoreActivity.class).putExtras(getIntent().getExtras());
		    // Assigned before the tabs are added, so the handler is already set when the first
		    // tab's content is created.
		    KdAppCls.handler = mhandler;

	    tabHost.addTab(tabHost.newTabSpec("0").setIndicator(createTabView(R.string.tab_store)).setContent(intent));
	   
		intent = new Intent().setClass(this,
				SellActivity.class).putExtras(getIntent().getExtras());
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(createTabView(R.string.tab_sell)).setContent(intent));
		
		tabHost.setCurrentTab(0);

		// With the strip hidden, the only way to change tabs is the two layouts wired in
		// initTabClick.
		tabHost.getTabWidget().setVisibility(View.GONE);
			
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				
			}
		});
	}
	/**
	 * Builds the indicator from the tab_top layout; it is required by TabHost even though the
	 * strip is never shown.
	 */
	private View createTabView(int name_id) {
		View tabView = getLayoutInflater().inflate(R.layout.tab_top, null);
		TextView txt = (TextView) tabView.findViewById(R.id.tab_name);
		txt.setText(getString(name_id));		
		return tabView;
	}

	/**
	 * Routes every request to the parent activity, so this activity must be embedded and have a
	 * non-null parent.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		getParent().startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Forwards the result only when the current tab's activity implements OnActivityResultHandler;
	 * otherwise the result is dropped after logging.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MaterialTabActivity","onActivityResult");
		Activity curActivity = getCurrentActivity();
		if(curActivity instanceof OnActivityResultHandler){
			((OnActivityResultHandler)curActivity).handleActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Moves the view by the given offsets over 100 ms and keeps it at the end position afterwards.
	 */
	public void SetImageSlide(View v,int startX,int toX,int startY,int toY)
	 {
	    	TranslateAnimation anim = new TranslateAnimation( startX , toX, startY, toY);  
	    	anim.setDuration(100);
	    	anim.setFillAfter(true);
	    	v.startAnimation(anim);
	    	
	}
}
