/*
 * Top-level group for the material screens: on creation it opens MaterialListActivity under the
 * key "MaterialListActivity" and registers the logout receiver, which onDestroy unregisters; touch
 * events go to whichever activity sits on top of the inherited stack.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import zlib.widget.tabbar.BaseGroupActivity;

/**
 * 包含物料信息标签页的上一级标签页管理组
 *
 */
public class MaterialTabGroup extends BaseGroupActivity{
	private LogoutReceiver logoutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		
		fillViews();
		
	}
	
	@Override
	protected void onDestroy() {    
		unregisterReceiver(logoutReceiver);
		
		super.onDestroy();
	}

	
	
	private void fillViews()
	{
		Intent intent=new Intent(this,MaterialListActivity.class);		
		switchActivity("MaterialListActivity", intent);
	}
	

	
	
	@Override 
	protected void onPause() {
		super.onPause();
		Log.d("MaterialTabGroup","onPause");
	}

	@Override 
	protected void onResume() {
		super.onResume();
		Log.d("MaterialTabGroup","onResume");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the manager has no activity for the top id, the event is reported as not handled.
		Activity currentActivity = getLocalActivityManager().getActivity(stack.top());  
		if (currentActivity != null) {  
			return currentActivity.onTouchEvent(event);
		}
		else
		{
			return false;
		}
	}
	
}
