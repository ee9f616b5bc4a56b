/*
 * Draws a pie chart from a PieViewAdapter. Each slice gets an outer wedge that fills the padded
 * bounds and an inner wedge on a smaller inset oval. Slices follow one another from the adapter's
 * start angle, and setAdapter triggers a redraw.
 */
package com.dornemex.kisflag.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {

	private RectF mOvals = new RectF();

	private RectF innerOvals = new RectF();

	private PieViewAdapter adapter;

	private Paint paint = new Paint();

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieView(Context context) {
		super(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (adapter == null)
			return;

		mOvals.set(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());

		// This is integer division before widening: a 300-pixel-wide view gives an inset of 37 on
		// every side, vertical sides included.
		final float widthOfInner = getWidth() / 8;

		innerOvals.set(getPaddingLeft() + widthOfInner, getPaddingTop()
				+ widthOfInner, getWidth() - getPaddingRight() - widthOfInner,
				getHeight() - getPaddingBottom() - widthOfInner);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		float startAngle = adapter.startAngle();
		float sum = 0;

		int count = adapter.count();
		// Colors repeat by index modulo these lengths, so each list must be non-empty when count
		// is above zero.
		int countOfColorList = adapter.colorList().length;
		int countOfInnerColorList = adapter.innerColorList().length;

		for (int i = 0; i < count; i++) {
			sum += adapter.value(i);
		}

		if (sum > 0) {
			for (int i = 0; i < count; i++) {
				paint.setColor(adapter.colorList()[i % countOfColorList]);
				// Values 1 and 3 give a sum of 4 and so sweeps of 90 and 270 degrees; a sum of
				// zero or less skips drawing and any division by it.
				float sweepAngle = 360 * (adapter.value(i) / (sum));
				canvas.drawArc(mOvals, startAngle, sweepAngle, true, paint);

				paint.setColor(adapter.innerColorList()[i
						% countOfInnerColorList]);
				// The inner share is measured against the outer total and starts at the same angle
				// as its outer slice. It is drawn afterwards, so it paints over that slice.
				float innerSweepAngle = 360 * (adapter.innerValue(i) / (sum));
				canvas.drawArc(innerOvals, startAngle, innerSweepAngle, true,
						paint);

				startAngle += sweepAngle;
			}
		}
	}

	public PieViewAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(PieViewAdapter adapter) {
		this.adapter = adapter;
		this.invalidate();
	}
}
