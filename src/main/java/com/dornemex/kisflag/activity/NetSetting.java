/*
 * Edits the server address and port, which are stored in shared preferences under "ip" and "port"
 * and prefilled into the two fields. If no port is stored yet, 16808 is shown and written
 * immediately. Save requires both trimmed values to be non-empty, then updates KdAppCls.Ip and
 * KdAppCls.Port and the stored preferences before closing; the back button closes without saving.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornemex.kisflag.R;

public class NetSetting extends Activity {

	private EditText edtIp, edtPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netconfig);
		edtIp = (EditText) this.findViewById(R.id.netconfig_edittext_addr);
		edtPort = (EditText) this.findViewById(R.id.netconfig_edittext_port);

		// 读取配置文件中的IP和端口号数据
		if (!KdAppCls.GetKeySharedPreferencesStr(this, "ip").equals("")) {
			edtIp.setText(KdAppCls.GetKeySharedPreferencesStr(this, "ip"));
		}

		if (!KdAppCls.GetKeySharedPreferencesStr(this, "port").equals("")) {
			edtPort.setText(KdAppCls.GetKeySharedPreferencesStr(this, "port"));
		} else {
			// Writing the default at once means a later read of "port" finds 16808 even if the
			// user never presses save.
			String strPort = "16808";
			edtPort.setText(strPort);
			KdAppCls.SetKeySharedPreferences(this, "port", strPort);
		}

		Button btnSave = (Button) this.findViewById(R.id.netconfig_button_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strIp = edtIp.getText().toString().trim();
				String strPort = edtPort.getText().toString().trim();
				if (strIp.equals("")) {
					Toast.makeText(NetSetting.this, "服务器IP/域名不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (strPort.equals("")) {
					Toast.makeText(NetSetting.this, "端口号不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Both the static fields and the preferences are written, so the new values
					// also survive a restart.
					KdAppCls.Ip = strIp;
					KdAppCls.Port = strPort;

					// 保存记录
					KdAppCls.SetKeySharedPreferences(NetSetting.this, "ip",
							strIp);
					KdAppCls.SetKeySharedPreferences(NetSetting.this, "port",
							strPort);

					finish();
				}
			}

		});
		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
