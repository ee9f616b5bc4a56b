/*
 * A list that keeps XListView behavior but has pull-to-refresh and pull-to-load-more switched off.
 */
package com.dornemex.kisflag.view;

import android.content.Context;
import android.util.AttributeSet;

import zlib.widget.listview.XListView;

/**
 * 关闭了下拉刷新和上拉加载的列表
 */
public class ViewKdList extends XListView {
	public ViewKdList(Context c) {
		super(c);
		disablePullActions();
	}

	public ViewKdList(Context c, AttributeSet attrs) {
		super(c, attrs);
		disablePullActions();
	}

	public ViewKdList(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		disablePullActions();
	}

	/**
	 * Every constructor calls this after super, so each way of creating the view starts with both
	 * pull actions disabled.
	 */
	private void disablePullActions() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
	}
}
