/*
 * Drives XListView under Robolectric with a two-item adapter and a listener that counts refresh
 * and load-more calls. The tests check how the list's header and footer wrap the rows, and when
 * each callback fires. Clicks on the footer content view and synthetic vertical drags stand in for
 * user input. setUp builds a fresh activity and list before every test, so the counters always
 * start at zero.
 */
package zlib.widget.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zlib.widget.R;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(a);
		a.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
	}

	@Test
	public void headerAndFooterAreNotRows() {
		// Two rows plus the header and footer the list adds. Positions 0 and 3 report id -1, and
		// the first real row reports id 0.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(-1, list.getAdapter().getItemId(0));
		assertEquals(0, list.getAdapter().getItemId(1));
		assertEquals(-1, list.getAdapter().getItemId(3));
	}

	@Test
	public void theFooterLoadsMoreOnceUntilStoppedAndNotAfterTheLastPage() {
		View footer = list.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		// Load-more is off until setPullLoadEnable(true), so this first click calls nothing.
		assertEquals(0, loads);
		list.setPullLoadEnable(true);
		footer.performClick();
		footer.performClick();
		// The second click lands while a load is under way and is ignored. stopLoadMore re-arms
		// the footer, while completeLoadMore hides it, so later clicks reach nothing.
		assertEquals(1, loads);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
		list.completeLoadMore();
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void pullingTheHeaderDownRefreshesOnceUntilStopped() {
		// A 400-pixel pull starts a refresh, and a second one while refreshing does not. After
		// stopRefresh, a 20-pixel pull is too short to start one, and with refresh disabled even a
		// long pull does nothing.
		drag(0, 400);
		assertEquals(1, refreshes);
		drag(0, 400);
		assertEquals(1, refreshes);
		list.stopRefresh();
		drag(0, 20);
		assertEquals(1, refreshes);
		list.setPullRefreshEnable(false);
		drag(0, 400);
		assertEquals(1, refreshes);
	}

	/**
	 * Sends DOWN at y=from, then ten MOVE events each a tenth of the way further and 10 ms apart,
	 * then UP at y=to 120 ms after the start; x stays at 100.
	 */
	private void drag(float from, float to) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
	}
}
