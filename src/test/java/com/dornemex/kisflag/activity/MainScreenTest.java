package com.dornemex.kisflag.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.SCMHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after login: update check, the More tab's settings (jobs 7-9).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity mainScreen() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** Job 8: a newer version on the server is offered; upgrading asks DownloadManager for it and the finished download prompts the install. */
	@Test
	public void updateOfferedWhenServerVersionIsNewer() {
		mainScreen();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本:1.0.1.0"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		DownloadManager dm = (DownloadManager) main.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(StandIn.server.baseUrl() + "/download/KISQJSaler.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本已下载完成，是否安装？", shadowOf(install).getMessage().toString());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(view.getData().getPath().endsWith("KISQJSaler.apk"));
	}

	/** Job 9: the More tab shows the device id in fours and the cache size; clearing after confirming empties the folder and shows 0B. */
	@Test
	public void settingsShowDeviceIdAndClearCache() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		File cache = new File(SCMHelper.SCM_FILE_PATH);
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "pic1.jpg"))) {
			out.write(new byte[2048]);
		}
		mainScreen().getTabHost().setCurrentTabByTag("more");
		SettingActivity settings = (SettingActivity) main.getCurrentActivity();
		assertEquals("9774 d56d 682e 549c", ((TextView) settings.findViewById(R.id.tvNum)).getText().toString());
		TextView size = (TextView) settings.findViewById(R.id.tv_size);
		assertFalse("0B".equals(size.getText().toString()));

		settings.findViewById(R.id.bt_clearcache).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要清除缓存吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0B", size.getText().toString());
		assertEquals(0, cache.list().length);
	}

	/** Job 7: the server's date becomes the bill date and stays so when the 30 s rights poll answers. */
	@Test
	public void serverDateKeptWhenRightsPollAnswers() {
		StandIn.server.setSystemTime("2026-01-31 08:30:00");
		mainScreen();
		StandIn.waitFor(() -> "2026-01-31".equals(KdAppCls.ServerDate));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		long polled = System.currentTimeMillis();
		StandIn.waitFor(() -> System.currentTimeMillis() - polled > 1000);
		assertEquals("2026-01-31", KdAppCls.ServerDate);
	}
}
