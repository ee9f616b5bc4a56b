/*
 * Tab container that hosts ShoppingCartActivity as its first child page and registers a logout
 * receiver for as long as it lives. It also hands touch events to the child page on top of its
 * stack.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import zlib.widget.tabbar.BaseGroupActivity;

/**
 * 购物车页面的容器(一级页面)
 */
public class ShoppingCartTabGroup extends BaseGroupActivity {
	private LogoutReceiver logoutReceiver;// 注销广播接收器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		fillViews();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration made in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	private void fillViews() {
		Intent intent = new Intent(this, ShoppingCartActivity.class);
		switchActivity("ShoppingCartActivity", intent, -1, -1);
	}
	
	/**
	 * 将触摸事件交给当前子页面处理
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Activity activity = getLocalActivityManager().getActivity(
				stack.top());
		// Returns false when no child activity is found for the top id.
		return activity != null ? activity.onTouchEvent(event) : false;
	}
}
