/*
 * Checks the network settings screen. fill opens NetSetting, types an address and a port, and taps
 * save. The screen then either finishes with both values stored in the Const.PREFS_NAME
 * preferences, or it stays open and shows a toast. The first test also logs in to StandIn's server
 * twice, to show that requests use the saved address.
 */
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
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.Const;

@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
		// KdAppCls.Ip and Port are static and survive between tests in one process, so they are
		// reset before each test.
		KdAppCls.Ip = null;
		KdAppCls.Port = null;
	}

	private NetSetting fill(String ip, String port) {
		// setup runs create, start and resume, so the fields already hold what the screen loaded
		// before the new text is typed over it.
		ActivityController<NetSetting> c = Robolectric.buildActivity(NetSetting.class).setup();
		NetSetting a = c.get();
		((EditText) a.findViewById(R.id.netconfig_edittext_addr)).setText(ip);
		((EditText) a.findViewById(R.id.netconfig_edittext_port)).setText(port);
		a.findViewById(R.id.netconfig_button_save).performClick();
		return a;
	}

	@Test
	public void savedAddressIsUsedByTheNextRequest() {
		StandIn.start();
		try {
			// The app starts with no saved address.
			prefs.edit().clear().commit();
			KdAppCls.InitApp();
			String port = String.valueOf(StandIn.server.getPort());
			// The address is typed with spaces around it, and the stored value has them trimmed.
			NetSetting a = fill(" 127.0.0.1 ", port);
			assertTrue(a.isFinishing());
			assertEquals("127.0.0.1", prefs.getString("ip", ""));
			assertEquals(port, prefs.getString("port", ""));
			StandIn.login("admin", "123456");
			assertFalse(KdAppCls.LoginSession.isEmpty());

			// After a logout the next request reads the saved address again.
			KdAppCls.InitApp();
			StandIn.login("admin", "123456");
			assertFalse(KdAppCls.LoginSession.isEmpty());

			// Reopened, the screen shows what was saved.
			NetSetting again = Robolectric.buildActivity(NetSetting.class).setup().get();
			assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.netconfig_edittext_addr)).getText().toString());
			assertEquals(port, ((EditText) again.findViewById(R.id.netconfig_edittext_port)).getText().toString());
		} finally {
			StandIn.stop();
		}
	}

	@Test
	public void anEmptyFieldGivesItsToastAndSavesNothing() {
		NetSetting a = fill("", "17001");
		// An empty address keeps the screen open, stores no address and leaves KdAppCls.Ip null.
		assertFalse(a.isFinishing());
		assertEquals("服务器IP/域名不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("ip", ""));
		assertEquals(null, KdAppCls.Ip);

		// A port of only a space counts as empty and is refused like an empty field.
		a = fill("10.1.1.1", " ");
		assertFalse(a.isFinishing());
		assertEquals("端口号不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("ip", ""));
		// Only the default port written when the screen first opened is stored.
		assertEquals("16808", prefs.getString("port", ""));
	}
}
