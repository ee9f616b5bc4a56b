/*
 * Checks BaseGroupActivity's page stack using real child activities. Group opens a Page under the
 * id "List" as it is created, Page records the request code of every result handed to it, and Tabs
 * nests a further ActivityGroup whose child receives results. One test follows switching, going
 * back and popping by watching stack.top() and the single view in the content container. The other
 * starts activities for result from child pages and feeds the result back through the host's
 * shadow. register runs before each test so that intents naming these three classes resolve.
 */
package zlib.widget.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zlib.widget.R;

/** The page stack of a tab group, with real child activities under the host setup. */
@RunWith(RobolectricTestRunner.class)
public class BaseGroupActivityTest {

	public static class Group extends BaseGroupActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Opening the page in onCreate means a freshly set-up Group already has "List" on top.
			switchActivity("List", new Intent(this, Page.class), -1, -1);
		}
	}

	public static class Page extends BaseSubActivity implements OnActivityResultHandler {
		/**
		 * Request codes in arrival order. The tests read index 0 and the list size to prove that a
		 * result reached exactly one page.
		 */
		final List<Integer> results = new ArrayList<Integer>();

		@Override
		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			results.add(requestCode);
		}
	}

	/** Like MaterialTabActivity: a plain ActivityGroup page that hands requests and results on. */
	public static class Tabs extends ActivityGroup implements OnActivityResultHandler {
		Activity child;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The child is kept so handleActivityResult can pass results down to it.
			getLocalActivityManager().startActivity("sell", new Intent(this, Page.class));
			child = getLocalActivityManager().getActivity("sell");
		}

		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			// Requests made through Tabs go on to its parent, so the Group starts the activity and
			// later receives the result.
			getParent().startActivityForResult(intent, requestCode);
		}

		@Override
		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			((OnActivityResultHandler) child).handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Before
	public void register() {
		// Adds each nested activity class to the shadow package manager so the local activity
		// managers can start them.
		for (Class<?> c : new Class<?>[] { Group.class, Page.class, Tabs.class }) {
			ActivityInfo info = new ActivityInfo();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			info.name = c.getName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addOrUpdateActivity(info);
		}
	}

	/**
	 * Gives null once the page with that id has been destroyed, which the pop assertions rely on.
	 */
	private static Activity page(BaseGroupActivity g, String id) {
		return g.getLocalActivityManager().getActivity(id);
	}

	private static ViewGroup content(BaseGroupActivity g) {
		return (ViewGroup) g.findViewById(R.id.content);
	}

	@Test
	public void switchesGoesBackAndPops() {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		Page list = (Page) page(g, "List");
		assertSame(g, list.getParent());
		assertEquals("List", g.stack.top());

		list.jumpToActivity("Detail", new Intent(g, Page.class));
		Page detail = (Page) page(g, "Detail");
		assertEquals("Detail", g.stack.top());
		assertSame(g, detail.getParent());
		// Only the top page's decor view sits in the content container, so switching replaces the
		// shown view rather than stacking views.
		assertEquals(1, content(g).getChildCount());
		assertSame(detail.getWindow().getDecorView(), content(g).getChildAt(0));

		g.switchActivity("Add", new Intent(g, Page.class));
		Page add = (Page) page(g, "Add");
		// back() on the top page finishes it and shows Detail, the page below it, again.
		add.back();
		assertTrue(add.isFinishing());
		assertEquals("Detail", g.stack.top());
		assertSame(detail.getWindow().getDecorView(), content(g).getChildAt(0));

		g.switchActivity("Add", new Intent(g, Page.class));
		// popSome("Detail") removes Detail and everything above it, here Add. This leaves List on
		// top, and both removed pages are gone from the activity manager.
		g.popSome("Detail");
		assertEquals("List", g.stack.top());
		assertNull(page(g, "Detail"));
		assertNull(page(g, "Add"));
		assertSame(list.getWindow().getDecorView(), content(g).getChildAt(0));
		assertEquals(1, content(g).getChildCount());
	}

	@Test
	public void resultsReachTheTopPageWithTheirRequestCode() {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		Page list = (Page) page(g, "List");
		// The request goes out through the host, so the shadow of g records it. Receiving the
		// result on g must bring code 7 down to list.
		list.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
		Intent started = shadowOf((Activity) g).getNextStartedActivityForResult().intent;
		shadowOf((Activity) g).receiveResult(started, Activity.RESULT_OK, new Intent());
		assertEquals(7, (int) list.results.get(0));

		g.switchActivity("Tabs", new Intent(g, Tabs.class));
		Page sell = (Page) ((Tabs) page(g, "Tabs")).child;
		// The Page inside Tabs asks with code 10. The result travels from Group to Tabs to sell,
		// and list, no longer on top, gets nothing further.
		sell.startActivityForResult(new Intent(Intent.ACTION_PICK), 10);
		started = shadowOf((Activity) g).getNextStartedActivityForResult().intent;
		shadowOf((Activity) g).receiveResult(started, Activity.RESULT_OK, new Intent());
		assertEquals(10, (int) sell.results.get(0));
		assertEquals(1, list.results.size());
	}
}
