package com.dornemex.kisflag;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): {@code mvn -q test -Dtest=StartApp} starts the stand-in server, launches
 * the launcher activity, follows the screens it opens, waits for the last one's background requests,
 * prints the texts it shows and saves it as target/start.png. With -Duser=.. -Dpassword=.. (and
 * -Dcust=.. for the enterprise) it also logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			// Resolves the manifest's launcher activity, so the walk starts wherever the app
			// itself starts.
			Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			Activity screen = follow(launch);
			String user = System.getProperty("user");
			// Login is tried only with a user property and only when the last screen holds the
			// submit button; otherwise that screen is the one reported.
			if (user != null && screen.findViewById(R.id.loginSubmitBtn) != null) {
				((EditText) screen.findViewById(R.id.gotoSearchCustomerTV)).setText(System.getProperty("cust", ""));
				((EditText) screen.findViewById(R.id.inputName)).setText(user);
				((EditText) screen.findViewById(R.id.inputPassword)).setText(System.getProperty("password", ""));
				screen.findViewById(R.id.loginSubmitBtn).performClick();
				// The copy is needed because screen is reassigned below and so cannot be captured
				// by the lambda.
				Activity login = screen;
				// Ends on either outcome: the login screen finishing, or any toast appearing.
				StandIn.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
				// With no next activity it prints the latest toast, which is null if the screen
				// finished without showing one.
				Intent next = shadowOf(login).getNextStartedActivity();
				if (next != null)
					screen = follow(next);
				else
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// the services the screens started run as on a device, and have a poll's time (10 s) to answer
			for (Intent s; (s = shadowOf(screen).getNextStartedService()) != null; )
				Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create();
			// Laid out before waiting because rows ask for their data only once laid out; the
			// second layout after the waits places rows whose data arrived meanwhile.
			View root = screen.getWindow().getDecorView();
			layout(root);
			StandIn.waitForRequests();
			// Moving the paused looper's clock on 10 s fires delayed posts such as a service's
			// poll; the second wait covers the requests those send.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			StandIn.waitForRequests();
			layout(root);
			System.out.println("screen: " + screen.getClass().getName());
			printTexts(root);
			// Same 480x800 size as the layout; GraphicsMode NATIVE makes draw() produce real
			// pixels.
			Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(png));
			// The relative path resolves against the working directory, and FileOutputStream fails
			// if target does not exist there.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved target/start.png");
		} finally {
			// Stops the server even when a step throws, so no server outlives the run.
			StandIn.stop();
		}
	}

	/** Lays the screen out at 480x800; the rows it shows there ask for their data. */
	private static void layout(View root) {
		// EXACTLY specs fix the decor view at 480x800 whatever its children ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Starts the activity the intent names, then each one it opens in turn; returns the last. */
	private Activity follow(Intent intent) throws Exception {
		// Returns null if the first intent names no component; an implicit intent ends the walk
		// the same way.
		Activity screen = null;
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, and the idle lets work
			// it posted run and possibly start the next screen.
			screen = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		return screen;
	}

	/**
	 * Walks depth-first in child order and skips whole subtrees that are not VISIBLE. An empty
	 * TextView prints its hint in brackets, and one with neither text nor hint prints nothing. For
	 * example, an empty field with hint X prints "  [X]".
	 */
	private void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (s.length() > 0)
				System.out.println("  " + s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
