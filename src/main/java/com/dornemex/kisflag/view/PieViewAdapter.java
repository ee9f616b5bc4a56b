/*
 * Supplies PieView with a slice count, outer and inner values, color lists cycled by index, and a
 * start angle.
 */
package com.dornemex.kisflag.view;

public abstract class PieViewAdapter {

	public float widthOfRing() {
		return 12f;
	}

	public float startAngle() {
		return 0f;
	}

	public abstract int count();

	public abstract float value(int index);

	public abstract int[] colorList();
	
	public abstract float innerValue(int index);
	
	public abstract int[] innerColorList();
}
