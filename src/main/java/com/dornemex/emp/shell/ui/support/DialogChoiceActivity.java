/*
 * Shows a choice as an activity, reading the text from the "dlg_content" extra and the positive
 * label from "btn_positive". Both buttons close it. Only the positive one with "dlg_task" 1 first
 * starts the app's launch intent; a missing task extra counts as 0.
 */
package com.dornemex.emp.shell.ui.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.emp.shell.R;

/**
 * 以界面形式显示的选择框，可从任何 Context 打开。dlg_task 为 1（安装包下载失败）时，
 * 重试即重新启动应用，由主界面再次检查新版本
 */
public class DialogChoiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_dialog_choice);
		((TextView) findViewById(R.id.choiceDialogContent)).setText(getIntent().getStringExtra("dlg_content"));
		Button positive = (Button) findViewById(R.id.choiceDialogBtnPositive);
		positive.setText(getIntent().getStringExtra("btn_positive"));
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().getIntExtra("dlg_task", 0) == 1)
					startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
				finish();
			}
		});
		// The negative button keeps the label from its layout.
		findViewById(R.id.choiceDialogBtnNegative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
