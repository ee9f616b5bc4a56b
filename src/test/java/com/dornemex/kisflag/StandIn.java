package com.dornemex.kisflag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.dornemex.kisflag.activity.KdAppCls;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.mcloud.MCloudHttpExcuter;
import com.dornemex.standin.StandInServer;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import zlib.util.net.KDHttpRequest;

/**
 * Test helper: runs the stand-in server in-process on a free port and points the app at it
 * through its own settings (NetSetting's "ip"/"port", the mCloud and version-check URLs).
 */
public final class StandIn {

	/**
	 * The running server, or null before start() and after stop(); outage reads its port, so it
	 * needs start() to have run.
	 */
	public static StandInServer server;

	/** The app's background requests under way (KDHttpRequest's pool and the AsyncTasks), counted from start(). */
	private static final AtomicInteger pending = new AtomicInteger();

	private StandIn() {
	}

	/** Starts a fresh server (seed data) and points the app at it. */
	public static StandInServer start() {
		// Stops any server left from an earlier start() in the same JVM, so two never run at once.
		stop();
		// Port 0 lets the server pick a free port; the real one is read back and written
		// everywhere below.
		server = StandInServer.start(0);
		String port = String.valueOf(server.getPort());
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").putString("port", port).commit();
		KdAppCls.Ip = "127.0.0.1";
		KdAppCls.Port = port;
		MCloudHttpExcuter.MCLOUDSERVER = server.baseUrl() + "/3gol";
		Const.CHECK_VERSION_API_URL = server.baseUrl() + "/download/KisQJSaler_Android.json";
		// the AsyncTasks (still one after another) and KDHttpRequest's pool run counted, for waitForRequests
		ShadowPausedAsyncTask.overrideExecutor(r -> AsyncTask.SERIAL_EXECUTOR.execute(counted(r)));
		// Swaps KDHttpRequest's static executor by reflection for an unbounded pool: a
		// SynchronousQueue holds nothing, so each request gets a thread at once; idle threads end
		// after 60 s, and as daemons they never keep the JVM alive.
		ReflectionHelpers.setStaticField(KDHttpRequest.class, "executor", new ThreadPoolExecutor(0, Integer.MAX_VALUE,
				60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
					Thread t = new Thread(r, "KDHttpRequest");
					t.setDaemon(true);
					return t;
				}) {
			@Override
			public void execute(Runnable r) {
				// Wrapping in execute covers submit() as well, since ThreadPoolExecutor's submit
				// hands its task to execute.
				super.execute(counted(r));
			}
		});
		return server;
	}

	/**
	 * The count rises when the job is wrapped, that is when it is handed over rather than when it
	 * starts, so a queued job already counts as pending; the finally lowers it even if the job
	 * throws, so a failing request cannot hold the count above zero.
	 */
	private static Runnable counted(Runnable r) {
		pending.incrementAndGet();
		return () -> {
			try {
				r.run();
			} finally {
				pending.decrementAndGet();
			}
		};
	}

	/** Idles the main looper until the app's background requests have answered and the answers are handled. */
	public static void waitForRequests() {
		// A zero count means every answer has arrived, and an idle looper means the callbacks
		// those answers posted to the main thread have run; both are needed before a test reads
		// the screen.
		waitFor(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * Does nothing when no server runs, so start() and a tearDown can call it unconditionally.
	 */
	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Stops the server, runs the step while nothing answers, then starts a fresh one (seed data) on the same port and logs in again. */
	public static void outage(Runnable step) {
		// The port is read before stopping so the new server comes back at the address the app was
		// already given.
		int port = server.getPort();
		stop();
		step.run();
		server = StandInServer.start(port);
		// Logs in again with the credentials last stored in KdAppCls, so steps after the outage
		// have a session on the restarted server.
		login(KdAppCls.UserName, KdAppCls.PassWord);
	}

	/** Logs in through the app's own Login request; sets UserName, PassWord and LoginSession. */
	public static void login(String user, String pwd) {
		KdAppCls.UserName = user;
		KdAppCls.PassWord = pwd;
		// A one-element array lets the anonymous listener store a value the lambda below can read;
		// null means no answer yet, and failure and error store text too, so the wait ends on them
		// as well.
		final String[] reply = new String[1];
		HttpUtil hu = new HttpUtil(RuntimeEnvironment.getApplication());
		hu.setLinstener(new KDHttpRequest.KDHttpRequestLinstener() {
			public void onRequsetSuccess(KDHttpRequest r) {
				reply[0] = r.getResponseString();
			}

			public void onRequsetFailed(KDHttpRequest r) {
				reply[0] = "failed";
			}

			public void onRequsetError(KDHttpRequest r, Exception e) {
				reply[0] = "error: " + e;
			}
		});
		hu.CheckLogin("", "", HttpUtil.LOGIN_FLAG);
		// waitFor idles the main looper on each pass, so listener callbacks posted there run
		// before the reply is checked.
		waitFor(() -> reply[0] != null);
		try {
			// A reply that doesn't parse, or that lacks success or data, ends in the JSONException
			// branch with the raw reply in the message.
			JSONObject jo = new JSONObject(HttpUtil.DealJsonStr(reply[0]));
			if (!jo.getBoolean("success")) {
				throw new AssertionError("login refused: " + jo.optString("error"));
			}
			KdAppCls.LoginSession = jo.getString("data");
		} catch (org.json.JSONException e) {
			throw new AssertionError("login reply: " + reply[0], e);
		}
	}

	/** Idles the main looper, letting background threads run, until the condition holds (~10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, true);
	}

	/** Waits until the app's background requests have answered, leaving their answers unhandled on the main looper. */
	public static void waitForAnswers() {
		waitFor(() -> pending.get() == 0, false);
	}

	/**
	 * Polls every 5 ms against a deadline taken once at entry; the condition is checked before the
	 * deadline, so a condition met on the last pass still succeeds. With idle false the main
	 * looper is left alone, which lets waitForAnswers stop before answers are handled.
	 */
	private static void waitFor(BooleanSupplier condition, boolean idle) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (idle) {
				// Runs everything due on the paused main looper, including work that background
				// threads posted since the last pass.
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing so the interruption stays visible to
				// the runner.
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
