/*
 * Static helpers that build and show the shell's modal dialogs. The download-failure prompt is
 * launched as a separate activity; the exit, version-limit, alert and device-apply dialogs come
 * from DialogFactory. Each dialog shown in place dismisses itself before calling the caller's
 * listener, so the listener runs with the dialog already closed, and every negative button only
 * dismisses. Texts come from string resources, except the version-limit message and the alert
 * text, which the caller passes in.
 */
package com.dornemex.emp.shell.ui.support;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dravevex.utils.AndroidUtils;
import com.dravevex.utils.StringUtils;
import com.dornemex.emp.shell.R;

public class ShellDialogUtils {

	/**
	 * Starts DialogChoiceActivity instead of showing a dialog, passing the button text, the
	 * content and a task code of 1 as extras. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an
	 * activity start it.
	 */
	public static void showVersionDownloadFailDialog(Context ctx){

		Intent intent=new Intent();
		intent.putExtra("btn_positive", AndroidUtils.s(R.string.custom_dialog_btn_retry));
		intent.putExtra("dlg_content", AndroidUtils.s(R.string.custom_dialog_download_apk_failed));
		intent.putExtra("dlg_task", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ctx,DialogChoiceActivity.class);
		ctx.startActivity(intent);

	}
	/**
	 * okListener is called without a null check, so callers must pass one; it runs only after the
	 * exit button has closed the dialog.
	 */
	public static void showExitConfirmDialog(Context ctx,final OnClickListener okListener){
		
		final CustomDialogOkNo exitConfirmDialog=DialogFactory.getChoiceDialog(ctx);
		exitConfirmDialog.setMessage(AndroidUtils.s(R.string.custom_dialog_whether_exit));
		exitConfirmDialog.setPositiveButton(AndroidUtils.s(R.string.custom_dialog_btn_exit), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitConfirmDialog.dismiss();
				okListener.onClick(v);
			}
		});
		
		
		exitConfirmDialog.setNegativeButton(AndroidUtils.s(R.string.custom_dialog_alert_btn_negative), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitConfirmDialog.dismiss();
			}
		});
		
		exitConfirmDialog.show();
		
		
	}
	
	/**
	 * Follows the same two-button pattern as the exit dialog, but the message comes from the
	 * caller. okListener must be non-null because the yes button calls it unchecked.
	 */
	public static void showVersionLimitDialog(Context ctx,String msg,final OnClickListener okListener){
		
		
		final CustomDialogOkNo yesNo=DialogFactory.getChoiceDialog(ctx);
		
		yesNo.setPositiveButton(AndroidUtils.s(R.string.custom_dialog_version_limit_btn_yes), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yesNo.dismiss();
				okListener.onClick(v);
			}
		});
		
		
		
		yesNo.setMessage(msg);
		
				
		yesNo.setNegativeButton(AndroidUtils.s(R.string.custom_dialog_version_limit_btn_no), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yesNo.dismiss();
				
			}
		});
		
		yesNo.show();
		
		
		
		
		
		
	}
	
	
	
	/**
	 * Delegates with a null listener, which the three-argument overload handles by only
	 * dismissing.
	 */
	public static void alert(Context ctx,String msg){
		
		alert(ctx,msg,null);
		
	}
	
	public static void alert(Context ctx,String msg,final OnClickListener okListener){
		final CustomDialogConfirm alertDialog=DialogFactory.getAlertDialog(ctx);
		// A null or blank msg, as judged by StringUtils.isStickBlank, is replaced by a fixed
		// fallback text, so the alert never shows empty.
		alertDialog.setMessage(StringUtils.isStickBlank(msg)?"网络请求失败":msg);
		String btnText=AndroidUtils.s(R.string.custom_dialog_alert_btn_confirm);
		alertDialog.setPositiveButton(btnText, new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				
				// The listener is optional here, unlike in the other dialogs.
				if(okListener!=null) okListener.onClick(v);
			}
		});

		alertDialog.show();
	}
	
	
	/**
	 * Returns the already shown dialog so the caller keeps a handle on it. Button labels are read
	 * through context.getResources() rather than AndroidUtils.s, and cancelling drops whatever was
	 * typed.
	 */
	public static DeviceApplyInputDialog showDeviceApplyInputDialog(Context context,final OnClickListener okListener){
		final DeviceApplyInputDialog alertDialog = DialogFactory.getDeviceApplyInputDialog(context);
		String regPosBtnText = context.getResources().getString(R.string.custom_dialog_reg_device_positive);
		alertDialog.setMessage(AndroidUtils.s(R.string.custom_dialog_device_popedom_msg));
		alertDialog.setPositiveButton(regPosBtnText, new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// the entered text is handed to the listener through the view's tag
				v.setTag(alertDialog.getInputText());
				okListener.onClick(v);
				
				
			}
		});
		
		String regNegBtnText = context.getResources().getString(R.string.custom_dialog_reg_device_negative);
		alertDialog.setNegativeButton(regNegBtnText, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		return alertDialog;
	}
}
