/*
 * Draws the adapter's items as stacked rows around currentItem and turns vertical drags into item
 * steps. Touch events add up scrollingOffset. Whenever it passes half an item height, scrollBy
 * moves one item and takes back one item height, so the offset stays within half an item. Every
 * change of currentItem goes through setCurrentItem, which notifies the listeners and redraws. A
 * cyclic wheel wraps indexes; other wheels stop at the ends.
 */
package com.dornemex.kis.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric wheel view: shows the current item in the middle with the items around it; dragging up
 * or down moves the current item. Listeners are told of every change of the current item.
 */
public class WheelView extends View {

	/**
	 * Rows the measured height is sized for; drawing adds one more row beyond each edge.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Twice the 18sp text size, set in init; row spacing, the drag step and the extra measured
	 * width all use it.
	 */
	private int itemHeight;

	private float lastTouchedY;
	/**
	 * Drag distance not yet turned into item steps; positive means dragged down. It is reset on
	 * touch down and on release.
	 */
	private float scrollingOffset;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (textSize * 2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items. The current item is kept, moved to the last item if the new adapter has
	 * fewer items.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// Example: current item 20 with a new 12-item adapter becomes 11; with no adapter or no
		// items it becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to item index; a cyclic wheel wraps an index out of range, any other wheel ignores it.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range; for example -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		// Listeners run only on a real change and get the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int len = adapter != null ? adapter.getMaximumLength() : 2;
		// Sizes the width on a run of '0's as long as the longest item, at least 1 and at most 10,
		// followed by the label; without an adapter two digits are assumed.
		String sample = "0000000000".substring(0, Math.min(Math.max(len, 1), 10)) + (label != null ? label : "");
		// The extra itemHeight adds side margin.
		int width = (int) valuePaint.measureText(sample) + getPaddingLeft() + getPaddingRight() + itemHeight;
		// Five rows tall plus padding, then fitted to the parent's constraints.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// half is 3, so seven rows are drawn: the five visible ones plus one beyond each edge,
		// which comes into view while a drag shifts the rows.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Subtracting half of descent plus ascent centers the text on the row's middle; the
			// drag offset moves every row together.
			float y = centerY + i * itemHeight + scrollingOffset - (itemPaint.descent() + itemPaint.ascent()) / 2;
			if (i == 0) {
				// Only the middle row uses the black paint and carries the label.
				canvas.drawText(label != null ? text + label : text, x, y, valuePaint);
			} else {
				canvas.drawText(text, x, y, itemPaint);
			}
		}
	}

	private String itemText(int index) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			scrollingOffset = 0;
			// Keeps a scrolling parent from taking over the vertical drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastTouchedY;
			lastTouchedY = event.getY();
			scrollBy();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing snaps the rows back onto the current item.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	// Dragging down by one item height shows the previous item, up the next one.
	private void scrollBy() {
		// Example with itemHeight 72: an offset of 40 exceeds 36, so it becomes -32 and the
		// previous item is shown; a long drag loops through several steps.
		while (scrollingOffset > itemHeight / 2f) {
			scrollingOffset -= itemHeight;
			stepTo(currentItem - 1);
		}
		while (scrollingOffset < -itemHeight / 2f) {
			scrollingOffset += itemHeight;
			stepTo(currentItem + 1);
		}
	}

	private void stepTo(int index) {
		int count = adapter.getItemsCount();
		if (!isCyclic && (index < 0 || index >= count)) {
			// At an end of a non-cyclic wheel the leftover drag is dropped, so the rows do not
			// slide past the first or last item.
			scrollingOffset = 0;
			return;
		}
		setCurrentItem(index);
	}
}
