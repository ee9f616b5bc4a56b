/*
 * Dialog with one message and an OK button. The view ids are passed to the constructor, so
 * subclasses reuse setMessage and setButton with their own layouts.
 */
package com.dornemex.emp.shell.ui.support;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.emp.shell.R;

/**
 * 只有确定按钮的提示框
 */
public class CustomDialogConfirm extends Dialog {

	private int contentId;

	private int okId;

	public CustomDialogConfirm(Context context) {
		this(context, R.layout.shell_dialog_content_confirm, R.id.idDialogConfirmContent,
				R.id.idDialogConfirmBtnOK);
	}

	/**
	 * The layout is set here, so the ids must belong to it, or setMessage and setButton find no
	 * view.
	 */
	protected CustomDialogConfirm(Context context, int layoutId, int contentId, int okId) {
		super(context, R.style.custom_dialog_style);
		setContentView(layoutId);
		this.contentId = contentId;
		this.okId = okId;
	}

	public void setMessage(String msg) {
		((TextView) findViewById(contentId)).setText(msg);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(okId, text, listener);
	}

	/**
	 * Shared by the OK button and subclass buttons: the id selects which button gets the text and
	 * listener.
	 */
	protected void setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}
}
