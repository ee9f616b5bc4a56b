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
		SetEn();
	}

	public ViewKdList(Context c, AttributeSet attrs) {
		super(c, attrs);
		SetEn();
	}

	public ViewKdList(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		SetEn();
	}

	/**
	 * Every constructor calls this, so the list never offers pull-to-refresh or load-more, however
	 * it is created.
	 */
	private void SetEn() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
	}
}
