/*
 * Checks the wheel's change reports, its cyclic wrap, an adapter swap and dragging, all through
 * public calls and touch events.
 */
package com.dornemex.kis.wheelview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day wheel of the delivery-date dialogs, driven as the dialogs drive it. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void changesAreReportedWrapOnACyclicWheelAndAShorterMonthKeepsADay() {
		WheelView day = new WheelView(RuntimeEnvironment.getApplication());
		final List<String> changes = new ArrayList<String>();
		day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		day.setCyclic(true);
		day.setAdapter(new NumericWheelAdapter(1, 31));
		day.setCurrentItem(30);
		day.setCurrentItem(31);
		// The wheel starts at item 0. On a cyclic 31-item wheel, index 31 wraps to 0 and is
		// reported as a change from 30 to 0.
		assertEquals("[0>30, 30>0]", changes.toString());

		day.setCurrentItem(30);
		day.setAdapter(new NumericWheelAdapter(1, 28));
		// Index 30 does not fit 28 items, so the wheel is expected to settle on the last one,
		// index 27, which shows 28.
		assertEquals(27, day.getCurrentItem());
		assertEquals("28", day.getAdapter().getItem(day.getCurrentItem()));
	}

	@Test
	public void draggingDownGoesBackAndStopsAtTheFirstItemOfAPlainWheel() {
		WheelView month = new WheelView(RuntimeEnvironment.getApplication());
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setCurrentItem(5);
		// Laid out so the wheel has a height to scroll in.
		month.layout(0, 0, 200, 500);
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// A 300-pixel drag down from item 5 of a non-cyclic wheel, expected to stop at item 0
		// instead of wrapping.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(0, month.getCurrentItem());
	}
}
