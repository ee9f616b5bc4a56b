/*
 * OK/cancel dialog with its own layout, which adds a text box for the request note.
 */
package com.dornemex.emp.shell.ui.support;

import android.content.Context;
import android.widget.EditText;

import com.dornemex.emp.shell.R;

/**
 * 设备授权申请框：带一个输入申请说明的输入框
 */
public class DeviceApplyInputDialog extends CustomDialogOkNo {

	public DeviceApplyInputDialog(Context context) {
		super(context, R.layout.shell_dialog_device_apply_input, R.id.idDeviceApplyInputContent,
				R.id.idDeviceApplyInputBtnOK, R.id.idDeviceApplyInputBtnNO);
	}

	/**
	 * Returns the box's text as typed, untrimmed and possibly empty.
	 */
	public String getInputText() {
		return ((EditText) findViewById(R.id.idDeviceApplyInputBox)).getText().toString();
	}
}
