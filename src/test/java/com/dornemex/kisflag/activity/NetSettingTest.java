package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;

@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
		KdAppCls.Ip = null;
		KdAppCls.Port = null;
	}

	private NetSetting fill(String ip, String port) {
		ActivityController<NetSetting> c = Robolectric.buildActivity(NetSetting.class).setup();
		NetSetting a = c.get();
		((EditText) a.findViewById(R.id.netconfig_edittext_addr)).setText(ip);
		((EditText) a.findViewById(R.id.netconfig_edittext_port)).setText(port);
		a.findViewById(R.id.netconfig_button_save).performClick();
		return a;
	}

	@Test
	public void savedAddressIsUsedByTheNextRequest() {
		NetSetting a = fill(" 127.0.0.1 ", "17001");
		assertTrue(a.isFinishing());
		assertEquals("127.0.0.1", prefs.getString("ip", ""));
		assertEquals("17001", prefs.getString("port", ""));
		assertEquals("http://127.0.0.1:17001/Kis/FlagSaler/", KdAppCls.GetBaseUrl());
		// After a logout the address is read from the settings again.
		KdAppCls.InitApp();
		assertEquals("http://127.0.0.1:17001/Kis/FlagSaler/", KdAppCls.GetBaseUrl());

		// Reopened, the screen shows what was saved.
		NetSetting again = Robolectric.buildActivity(NetSetting.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.netconfig_edittext_addr)).getText().toString());
		assertEquals("17001", ((EditText) again.findViewById(R.id.netconfig_edittext_port)).getText().toString());
	}

	@Test
	public void anEmptyFieldGivesItsToastAndSavesNothing() {
		NetSetting a = fill("", "17001");
		assertFalse(a.isFinishing());
		assertEquals("服务器IP/域名不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("ip", ""));
		assertEquals(null, KdAppCls.Ip);

		a = fill("10.1.1.1", " ");
		assertFalse(a.isFinishing());
		assertEquals("端口号不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("ip", ""));
		// Only the default port written when the screen first opened is stored.
		assertEquals("16808", prefs.getString("port", ""));
	}
}
