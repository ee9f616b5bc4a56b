/*
 * Covers launch, enterprise lookup, account choice, login and logout against the server StandIn
 * starts before each test and stops after; unlike the other tests, setUp logs nobody in, since
 * logging in is what is tested here. logIn drives the login screen and is also used by other tests
 * to get a session. started reads the next activity an activity launched, which is how each test
 * checks where the app went. Re-running the application's onCreate and building a new splash
 * screen repeats a launch that reads whatever login was saved.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.empuse.K3AccountSelectActivity;
import com.dornemex.empuse.K3Application;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and login against the stand-in server (jobs 1, 3-6).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	private static SCMLoginActivity loginScreen() {
		return Robolectric.buildActivity(SCMLoginActivity.class).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started, which lets tests assert that no screen opened.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Types the login and taps 登录; waits until the screen closes or shows a toast. */
	static SCMLoginActivity logIn(String user, String password) {
		SCMLoginActivity login = loginScreen();
		type(login, R.id.inputName, user);
		type(login, R.id.inputPassword, password);
		// Reset so that a toast from an earlier step cannot satisfy the wait below.
		ShadowToast.reset();
		login.findViewById(R.id.loginSubmitBtn).performClick();
		// Either outcome ends the wait: success closes the screen, failure shows a toast.
		StandIn.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Jobs 1, 2: with no saved login the launcher opens the login screen and closes; its 服务器设置 opens NetSetting. */
	@Test
	public void launchWithoutSavedLoginShowsLogin() {
		SCMSplashActivity splash = Robolectric.buildActivity(SCMSplashActivity.class).setup().get();
		assertEquals(SCMLoginActivity.class.getName(), started(splash));
		assertTrue(splash.isFinishing());

		SCMLoginActivity login = loginScreen();
		login.findViewById(R.id.login_btn_settings).performClick();
		assertEquals(NetSetting.class.getName(), started(login));
	}

	/** Job 5: the right password opens the main screen with a session; a wrong one shows the server's error. */
	@Test
	public void loginWithRightAndWrongPassword() {
		SCMLoginActivity wrong = logIn("admin", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login keeps the screen open and starts nothing.
		assertFalse(wrong.isFinishing());
		assertNull(started(wrong));

		SCMLoginActivity right = logIn("admin", "123456");
		assertTrue(right.isFinishing());
		assertEquals(MainActivity.class.getName(), started(right));
		// The session kept in KdAppCls.LoginSession is one the server accepts.
		assertTrue(StandIn.server.isLoggedIn(KdAppCls.LoginSession));
	}

	/** Job 3: a known enterprise gives the business URL the account row opens; an unknown one shows the server's error. */
	@Test
	public void enterpriseKnownAndUnknown() {
		SCMLoginActivity login = loginScreen();
		type(login, R.id.gotoSearchCustomerTV, "8809999");
		login.findViewById(R.id.gotoSearchBG).performClick();
		// An unknown enterprise number gets the server's error as a toast.
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("企业号8809999不存在", ShadowToast.getTextOfLatestToast());

		type(login, R.id.gotoSearchCustomerTV, "8801001");
		login.findViewById(R.id.gotoSearchBG).performClick();
		// The hidden loading view means the lookup has finished.
		StandIn.waitFor(() -> login.findViewById(R.id.loading).getVisibility() == View.GONE);
		login.findViewById(R.id.gotoShowAccount).performClick();
		Intent select = shadowOf(login).getNextStartedActivity();
		// The account screen gets the server's base URL followed by /K3/ and the enterprise
		// number.
		assertEquals(StandIn.server.baseUrl() + "/K3/8801001", select.getStringExtra(K3AccountSelectActivity.KEY_URL));
	}

	/** Job 4: the account list comes from the enterprise's server and the pick shows on the login screen; no enterprise → toast. */
	@Test
	public void accountListPickAndNoEnterprise() {
		SCMLoginActivity login = loginScreen();
		login.findViewById(R.id.gotoShowAccount).performClick();
		// With no enterprise looked up, the account row only shows a toast.
		assertEquals("请先选择企业,并确认企业URL配置正确.", ShadowToast.getTextOfLatestToast());
		assertNull(started(login));

		type(login, R.id.gotoSearchCustomerTV, "8801001");
		login.findViewById(R.id.gotoSearchBG).performClick();
		StandIn.waitFor(() -> login.findViewById(R.id.loading).getVisibility() == View.GONE);
		login.findViewById(R.id.gotoShowAccount).performClick();
		Intent select = shadowOf(login).getNextStartedActivity();
		K3AccountSelectActivity accounts = Robolectric.buildActivity(K3AccountSelectActivity.class, select).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.accountSelectList);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Two accounts are listed; picking the one at index 1 closes the account screen.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertTrue(accounts.isFinishing());

		// The account screen's result is passed back to the login screen with the same intent that
		// started it, and the label then shows the picked account.
		shadowOf(login).receiveResult(select, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
		assertEquals("德诺商贸测试账套", ((TextView) login.findViewById(R.id.gotoShowAccountTV)).getText().toString());
	}

	/** Job 6: a saved login re-authenticates on launch and opens the main screen; a refused one goes to login. */
	@Test
	public void savedLoginReauthenticatesSilently() {
		// started is called only to consume the start this login recorded.
		started(logIn("wangli", "888888"));
		((K3Application) RuntimeEnvironment.getApplication()).onCreate();
		SCMSplashActivity splash = Robolectric.buildActivity(SCMSplashActivity.class).setup().get();
		// Re-authenticating happens after setup, so the test waits for the splash to close.
		StandIn.waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), started(splash));

		// A second login for the same user fails before the next launch, which then ends on the
		// login screen.
		logIn("wangli", "000000");
		((K3Application) RuntimeEnvironment.getApplication()).onCreate();
		SCMSplashActivity refused = Robolectric.buildActivity(SCMSplashActivity.class).setup().get();
		StandIn.waitFor(refused::isFinishing);
		assertEquals(SCMLoginActivity.class.getName(), started(refused));
	}

	/** Job 9: logout forgets the password and the session, closes every open screen and opens the login screen. */
	@Test
	public void logoutClosesOpenScreensAndForgetsPassword() {
		started(logIn("admin", "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tab's page, kept to check that logout closes it too.
		Activity customers = main.getCurrentActivity();
		main.getTabHost().setCurrentTabByTag("more");
		main.getCurrentActivity().findViewById(R.id.logout_btn).performClick();
		// Runs the queued logout broadcast so every registered screen finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(customers.isFinishing());
		assertEquals(SCMLoginActivity.class.getName(), started(main));
		// The session is cleared.
		assertEquals("", KdAppCls.LoginSession);

		// started again, the app no longer logs in by itself
		((K3Application) RuntimeEnvironment.getApplication()).onCreate();
		SCMSplashActivity splash = Robolectric.buildActivity(SCMSplashActivity.class).setup().get();
		// No wait is needed here: with no saved password, the splash opens the login screen
		// straight away.
		assertEquals(SCMLoginActivity.class.getName(), started(splash));
	}
}
