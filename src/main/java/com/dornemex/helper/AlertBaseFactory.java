/*
 * Builds alert dialogs from a context, title and message but does not show them; callers show the
 * returned Dialog themselves.
 */
package com.dornemex.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornemex.empuse.R;

public class AlertBaseFactory {

	
	/**创建模态对话框
	 * @param ctx
	 * @param title
	 * @param message
	 * @return
	 */
	public static Dialog makeDilaog(Context ctx, String title, 
			String message, DialogInterface.OnClickListener callback) {
		
		// A single positive button, labelled from R.string.ok, runs the callback.
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, callback).create();
		
		return alertDialog;
	}
	
	/**
	 * @param ctx
	 * @param title
	 * @param message
	 * @param callback
	 * @param onClickListener 
	 * @return
	 */
	public static Dialog makeDecideDialog(Context ctx, String title,
			String message, DialogInterface.OnClickListener callback, DialogInterface.OnClickListener onClickListener) {
		
		// The positive button runs callback and the negative button runs onClickListener, with OK
		// and cancel labels taken from string resources.
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setMessage(message).setPositiveButton(R.string.alert_dialog_ok, callback)
				.setNegativeButton(R.string.alert_dialog_cancel, onClickListener).create();

		return alertDialog;
	}
	
}
