/*
 * Adds a second, cancel button to CustomDialogConfirm; its id is kept in noId and set through the
 * same setButton.
 */
package com.dornemex.emp.shell.ui.support;

import android.content.Context;
import android.view.View;

import com.dornemex.emp.shell.R;

/**
 * 确定、取消两个按钮的选择框
 */
public class CustomDialogOkNo extends CustomDialogConfirm {

	private int noId;

	public CustomDialogOkNo(Context context) {
		this(context, R.layout.shell_dialog_content_ok_no, R.id.idDialogOkNoContent,
				R.id.idDialogOkNoBtnOK, R.id.idDialogOkNoBtnNO);
	}

	/**
	 * Lets subclasses supply a layout that also holds a cancel button.
	 */
	protected CustomDialogOkNo(Context context, int layoutId, int contentId, int okId, int noId) {
		super(context, layoutId, contentId, okId);
		this.noId = noId;
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(noId, text, listener);
	}
}
