/*
 * Sends requests through HttpUtil or BusinessHttpExcuter to StandIn's server and records each
 * listener callback in calls as one string. The string holds the kind, the request's flag, whether
 * the callback ran on the main looper's thread, and the response body. Tests wait with
 * StandIn.waitFor until the expected number of entries exists, then match a prefix or parse the
 * body's Result through result. StandIn starts before and stops after each test, and static
 * KdAppCls values such as LoginSession and Port steer how and where the next request goes.
 */
package com.dornemex.kisflag.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornemex.business.BusinessHttpExcuter;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.activity.KdAppCls;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zlib.util.net.KDHttpRequest;

/** Requests as the screens send them: HttpUtil → EntranceHttpRequest → KDHttpRequest, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	/** What a screen's listener got: "success"/"failed"/"error", the flag, the body, and whether on the main thread. */
	private final List<String> calls = new ArrayList<String>();

	private final KDHttpRequest.KDHttpRequestLinstener listener = new KDHttpRequest.KDHttpRequestLinstener() {
		@Override
		public void onRequsetSuccess(KDHttpRequest request) {
			record("success", request);
		}

		@Override
		public void onRequsetFailed(KDHttpRequest request) {
			record("failed", request);
		}

		@Override
		public void onRequsetError(KDHttpRequest request, Exception e) {
			record("error", request);
		}
	};

	private void record(String what, KDHttpRequest request) {
		boolean main = Thread.currentThread() == Looper.getMainLooper().getThread();
		// The body goes last so that the split in result can keep any spaces inside it.
		calls.add(what + " " + request.getFlag() + " " + main + " " + request.getResponseString());
	}

	private HttpUtil http() {
		HttpUtil hu = new HttpUtil(RuntimeEnvironment.getApplication());
		hu.setLinstener(listener);
		return hu;
	}

	private int result(int call) throws Exception {
		// A limit of 4 splits off only the first three fields, so a body containing spaces stays
		// whole in part 3.
		String body = calls.get(call).split(" ", 4)[3];
		return new JSONObject(HttpUtil.DealJsonStr(body)).getInt("Result");
	}

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void replyReachesTheListenerOnTheMainThreadWithItsFlag() throws Exception {
		StandIn.login("admin", "123456");
		http().GetSystemTime();
		StandIn.waitFor(() -> calls.size() == 1);
		// The reply arrives on the main thread with the flag that the request was sent with.
		assertTrue(calls.get(0), calls.get(0).startsWith("success 48 true "));
		assertEquals(1, result(0));
	}

	@Test
	public void theWholePasswordIsChecked() {
		try {
			// The password is correct for its first six characters and then has extra ones; the
			// whole password must be compared, so the login is refused.
			StandIn.login("admin", "123456#9");
			fail("a wrong password was accepted");
		} catch (AssertionError e) {
			// fail also throws an AssertionError, but its message does not start with "login
			// refused", so an accepted login still fails the test here.
			assertTrue(e.getMessage(), e.getMessage().startsWith("login refused"));
		}
	}

	@Test
	public void theSessionPrefixDecidesAndAnUnknownSessionGetsResult10() throws Exception {
		StandIn.login("admin", "123456");
		// The session keeps its prefix but is unknown to the server, which answers with Result 10.
		KdAppCls.LoginSession = "KISnosuchsession";
		http().GetSystemTime();
		StandIn.waitFor(() -> calls.size() == 1);
		assertEquals(10, result(0));
	}

	@Test
	public void aReplyOtherThan200IsFailedAndARefusedConnectionIsError() throws IOException {
		// the account sets of an enterprise the server does not know: 404
		new BusinessHttpExcuter().getAccountList(RuntimeEnvironment.getApplication(),
				StandIn.server.baseUrl() + "/K3/00000", listener);
		StandIn.waitFor(() -> calls.size() == 1);
		// A non-200 reply goes to onRequsetFailed, and this request's flag is 0.
		assertTrue(calls.get(0), calls.get(0).startsWith("failed 0 true"));

		int closed;
		// Binds a free port and closes it at once, so a later connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Pointing KdAppCls.Port at the closed port makes the next request fail to connect, which
		// reaches onRequsetError.
		KdAppCls.Port = String.valueOf(closed);
		http().GetSystemTime();
		StandIn.waitFor(() -> calls.size() == 2);
		assertTrue(calls.get(1), calls.get(1).startsWith("error 48 true"));
	}

	@Test
	public void aCancelledRequestCallsNothingBack() throws Exception {
		StandIn.login("admin", "123456");
		// Drains the main-thread work left from the login so that the loop below sees only the
		// reply being posted.
		shadowOf(Looper.getMainLooper()).idle();
		HttpUtil hu = http();
		hu.GetSystemTime();
		// the reply is already waiting for the main thread when the screen goes away
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until the reply is queued on the main looper; release then
		// runs before the looper handles it, and no callback may follow.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		hu.release();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, calls.size());
	}
}
