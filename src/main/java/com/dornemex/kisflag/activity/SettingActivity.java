/*
 * Settings screen that shows the device id split into blocks of four, shows and clears the size of
 * the cache folder at SCMHelper.SCM_FILE_PATH, and opens SystemSetActivity. The back key must be
 * pressed twice to close it. The cache size is recomputed in onResume and set to 0B after a
 * confirmed delete, and logout clears the stored password and sets the "LoginOut" preference.
 */
package com.dornemex.kisflag.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.emp.shell.ui.ShellSettingActivity;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.util.AlertFactory;

import java.io.File;

/**
 *系统设置页面
 *
 *功能点：
 *1.查询当前设备的IMEI
 *2.清除APP缓存
 */
public class SettingActivity extends ShellSettingActivity implements
		View.OnClickListener {
	private static final int CLEAR_CACHE_DIALOG = 1;
	private TextView tv_size;
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载需要显示的视图对象
	 * 
	 */
	private void loadView() {
		RelativeLayout bt_clearcache = (RelativeLayout)findViewById(R.id.bt_clearcache);
		bt_clearcache.setOnClickListener(this);

		// 进入本机参数设置界面
		RelativeLayout layoutSystemSet = (RelativeLayout)findViewById(R.id.layoutSystemSet);
		layoutSystemSet.setOnClickListener(this);

		tv_size = (TextView) findViewById(R.id.tv_size);

		TextView tvImei = (TextView) findViewById(R.id.tvNum);

		ShellContextParamsModule shellContext = ShellContextParamsModule
				.getInstance();
		String strImei = shellContext.getDeviceID();

		tvImei.setText(InsertChar(strImei, 4, " "));

	}
	
	/**
	 * 每 posi 个字符插入一次 InsertCh，已包含 InsertCh 时原样返回
	 * 
	 */
	public String InsertChar(String strSource, int posi, String InsertCh) {
		// Example: "123456789" with posi 4 and " " gives "1234 5678 9", with the separator placed
		// before the characters at index 4 and 8. A source that already holds the separator is
		// returned trimmed but otherwise unchanged, so the grouping is not applied twice. Any
		// exception, such as a null source or posi 0, returns strSource as far as it was
		// processed.
		try {
			strSource = strSource.trim();
			if (strSource.contains(InsertCh)) {
				return strSource;
			}

			char[] ch = strSource.toCharArray();

			String s = "";
			for (int i = 0; i < ch.length; i++) {
				if (i % posi == 0 && i > 0) {
					s += InsertCh + ch[i];
				} else {
					s += ch[i];
				}
			}
			return s;
		} catch (Exception e) {
			return strSource;
		}
	}
	
	/**
	 * 计算并显示缓存大小
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on each resume so the shown size follows changes made while the screen was
		// hidden; a failure leaves the previous text.
		File file = new File(SCMHelper.SCM_FILE_PATH);
		Log.d("path", SCMHelper.SCM_FILE_PATH);
		try {
			// 计算缓存大小
			String fileSize = SCMHelper.FormetFileSize(SCMHelper
					.getFileSize(file));
			tv_size.setText(fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注销时处理
	 * 
	 */
	@Override
	protected void onLogout() {
		super.onLogout();

		ShellSPConfigModule.getInstance().clearCurSPPassword();

		KdAppCls.InitApp();
		KdAppCls.SetKeySharedPreferences(this, "LoginOut", "yes");
	}
	
	/**
	 * 点击处理
	 * 
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_clearcache:
			// showDialog builds the dialog through onCreateDialog the first time and reuses it
			// after that.
			showDialog(CLEAR_CACHE_DIALOG);
			break;
		case R.id.layoutSystemSet:
			Intent intent = new Intent(this, SystemSetActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 弹出确认框对话框
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		case CLEAR_CACHE_DIALOG: {// 清除缓存
			alertDialog = AlertFactory.makeDecideDialog(this, "", "确认要清除缓存吗？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							File file = new File(SCMHelper.SCM_FILE_PATH);
							try {
								SCMHelper.deleteFile(file);
								// The display is set to 0B only when deleteFile returns without
								// throwing.
								tv_size.setText("0B");// 显示缓存大小
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		}
		default:
			// Unknown ids get no dialog.
			alertDialog = null;
		}
		return alertDialog;
	}
	
	/**
	 * 拦截返回键，连按两次退出
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint; a second press
			// within 1000 ms of it finishes the activity. The event is consumed either way, so the
			// back key never reaches the superclass.
			if ((System.currentTimeMillis() - mExitTime) > 1000) {
				Toast.makeText(this, "连按2次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
