/*
 * Drives MainActivity under Robolectric against the StandIn server, which setUp starts and logs
 * into, and checks what the main screen does after login. mainScreen builds a fresh activity and
 * stores both its controller and the activity in fields that the later helpers read. acceptUpdate
 * and confirmInstall must run in that order: confirmInstall waits for a dialog other than the one
 * acceptUpdate left as the latest. Background answers are awaited with StandIn.waitFor or
 * waitForRequests, and posted main-looper work is run with idle or idleFor before assertions read
 * the results.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.service.FeedBackUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after login: update check, the More tab's settings (jobs 7-9), the tabs' logout menus (15, 18).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The activity of the latest mainScreen call; confirmInstall, updateMarker and tapMenu act on
	 * it, so mainScreen must have run first.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can take the same activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> screen;

	@Before
	public void setUp() {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/**
	 * Runs only the tasks already queued on the paused main looper, without moving its clock
	 * forward as idleFor does.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity mainScreen() {
		// setup takes the activity through create, start, resume and visible, so its tabs exist
		// and its start-up requests are sent on return.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		return main;
	}

	/** Opens the main screen and accepts the newer version it offers; returns the DownloadManager asked for it. */
	private DownloadManager acceptUpdate() {
		mainScreen();
		// The update check answers asynchronously, so the offer dialog is waited for rather than
		// expected right after setup.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本:1.0.1.0"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return (DownloadManager) main.getSystemService(DownloadManager.class);
	}

	/** Sends the end of the download (id 0) and confirms the install prompt it brings. */
	private void confirmInstall() {
		// Taken before the broadcast so the wait below can tell the install prompt from the offer
		// that is still the latest dialog.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本已下载完成，是否安装？", shadowOf(install).getMessage().toString());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Job 8: a newer version on the server is offered; upgrading asks DownloadManager for it and the finished download prompts the install. */
	@Test
	public void updateOfferedWhenServerVersionIsNewer() {
		DownloadManager dm = acceptUpdate();
		// Exactly one download is enqueued, for the apk path under the StandIn server's base URL.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(StandIn.server.baseUrl() + "/download/KISQJSaler.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		confirmInstall();
		// The install is started on the application, so the application's shadow, not the
		// activity's, records the intent.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(view.getData().getPath().endsWith("KISQJSaler.apk"));
	}

	/** Job 8: a download the user cancelled installs nothing when its end is confirmed. */
	@Test
	public void cancelledDownloadInstallsNothing() {
		// Removing download 0 before its completion broadcast means the install prompt, once
		// confirmed, must start no activity.
		acceptUpdate().remove(0L);
		confirmInstall();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Job 9: the More tab shows the device id in fours and the cache size; clearing after confirming empties the folder and shows 0B. */
	@Test
	public void settingsShowDeviceIdAndClearCache() throws Exception {
		// A fixed sixteen-character id makes the grouping checkable: four blocks of four,
		// separated by spaces.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// One 2048-byte file in the picture folder keeps the shown cache size from being 0B before
		// clearing.
		File cache = new File(SCMHelper.SCM_FILE_PATH);
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "pic1.jpg"))) {
			out.write(new byte[2048]);
		}
		mainScreen().getTabHost().setCurrentTabByTag("more");
		// Each tab's content is an embedded activity, so the tab host's current activity is the
		// settings page itself.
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

		// The row starts SystemSetActivity through the main activity, so the main activity's
		// shadow holds that intent.
		settings.findViewById(R.id.layoutSystemSet).performClick();
		assertEquals(SystemSetActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in as the login screen records it, opens the main screen and runs the feedback service it starts until it has polled. */
	private int updateMarker(String user, String password) {
		StandIn.login(user, password);
		// Both the StandIn session and the shell's current-login record are set, so the feedback
		// service polls as this user.
		ShellContextParamsModule.getInstance().setCurLogin("8801001", user, password);
		mainScreen();
		// Robolectric only records started services, so the test builds and runs
		// FeedBackUpdateService itself from the recorded intent.
		Intent started = shadowOf((Activity) main).getNextStartedService();
		assertEquals(FeedBackUpdateService.class.getName(), started.getComponent().getClassName());
		ServiceController<FeedBackUpdateService> service = Robolectric.buildService(FeedBackUpdateService.class, started).create();
		StandIn.waitForRequests();
		// After the server has answered, 10 s of looper time lets any delayed callback update the
		// marker before destroy ends the poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		service.destroy();
		// Reads the marker on the tab at index 4, which the test treats as the More tab.
		return main.getTabWidget().getChildTabViewAt(4).findViewById(R.id.img_update).getVisibility();
	}

	/** Job 7: the "more" tab's update marker shows for a user with unread feedback replies, not for another; the cart's "select material" opens the material tab. */
	@Test
	public void updateMarkerShowsUnreadFeedbackAndSelectMaterialSwitchesTab() {
		// Each call builds a new main screen: GONE for the first user, VISIBLE for the second, who
		// has unread replies.
		assertEquals(View.GONE, updateMarker("admin", "123456"));
		assertEquals(View.VISIBLE, updateMarker("wangli", "888888"));

		main.getTabHost().setCurrentTabByTag("cart");
		// The cart tab hosts an ActivityGroup; its local page ShoppingCartActivity holds the
		// select-material button.
		ActivityGroup cartTab = (ActivityGroup) main.getCurrentActivity();
		cartTab.getLocalActivityManager().getActivity("ShoppingCartActivity").findViewById(R.id.btn_goodselect).performClick();
		idle();
		assertEquals("material", main.getTabHost().getCurrentTabTag());
	}

	/** Presses the menu key on the main screen and taps the only item of the options menu that opens. */
	private void tapMenu(int title) {
		// A full press, down then up, opens the options menu, which is then added as the last
		// window the window-manager shadow lists.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
		// Only the last window is searched, so the menu must have a single item titled with the
		// expected string.
		TextView item = (TextView) windows.get(windows.size() - 1).findViewById(android.R.id.title);
		assertEquals(main.getString(title), item.getText().toString());
		item.performClick();
	}

	/** Jobs 15, 18: the logout menu of the material list and of the cart ends the session and opens the login screen. */
	@Test
	public void logoutMenuOfMaterialAndCartTabsEndsTheSession() {
		// Each pass logs in again and builds a new screen, since the previous pass ended its
		// session.
		for (String tab : new String[] { "material", "cart" }) {
			StandIn.login("admin", "123456");
			// Read before logout, so the wait can ask the server whether exactly this session has
			// ended.
			String session = KdAppCls.LoginSession;
			mainScreen().getTabHost().setCurrentTabByTag(tab);
			idle();
			tapMenu(R.string.logout);
			StandIn.waitFor(() -> !StandIn.server.isLoggedIn(session));
			Intent login = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(tab, SCMLoginActivity.class.getName(), login.getComponent().getClassName());
			// Comparing the whole flags value means FLAG_ACTIVITY_CLEAR_TOP must be the only flag
			// set.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		}
	}

	/** Job 7: the server's date becomes the bill date and stays so when the 30 s rights poll answers; the poll ends with the screen. */
	@Test
	public void serverDateKeptWhenRightsPollAnswers() {
		StandIn.server.setSystemTime("2026-01-31 08:30:00");
		mainScreen();
		StandIn.waitFor(() -> "2026-01-31".equals(KdAppCls.ServerDate));
		// Advancing the looper clock by 30 s fires the rights poll; the real-time wait below gives
		// its answer a second to arrive and be handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		long polled = System.currentTimeMillis();
		StandIn.waitFor(() -> System.currentTimeMillis() - polled > 1000);
		assertEquals("2026-01-31", KdAppCls.ServerDate);
		// Destroying the screen must cancel the poll: once pending requests end, no task remains
		// scheduled, so the next scheduled time is zero.
		screen.pause().stop().destroy();
		StandIn.waitForRequests();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
