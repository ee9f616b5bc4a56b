/*
 * Builds a new dialog on each call, one method per dialog type, each with its default layout.
 */
package com.dornemex.emp.shell.ui.support;

import android.content.Context;

/**
 * 创建壳的各种对话框
 */
public class DialogFactory {

	public static CustomDialogOkNo getChoiceDialog(Context context) {
		return new CustomDialogOkNo(context);
	}

	public static CustomDialogConfirm getAlertDialog(Context context) {
		return new CustomDialogConfirm(context);
	}

	public static DeviceApplyInputDialog getDeviceApplyInputDialog(Context context) {
		return new DeviceApplyInputDialog(context);
	}
}
