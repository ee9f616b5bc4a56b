/*
 * Static helpers that turn numbers and the current time into fixed-format texts. Locale.US keeps
 * the decimal point a dot and the digits ASCII whatever the device locale.
 */
package com.dornemex.kisflag.common;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number and date texts for the screens. Amounts keep two decimals; the quantity texts are plain
 * decimals that KdAppCls.formatZeroAndDot trims.
 */
public class Utility {

	/**
	 * True when the text is a plain decimal number such as "12", "-3" or "0.5".
	 */
	public static boolean checkFloat(String str) {
		// Accepts "5." and ".5", but not "", a lone sign, a lone dot, exponents or grouping
		// commas.
		return str != null && str.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/**
	 * A money amount or quantity with two decimals and no grouping, e.g. 1234.5 → "1234.50".
	 */
	public static String stringFromNumber(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/**
	 * The value as a plain decimal text, never in exponent form: 1.0E7 → "10000000.0".
	 */
	public static String formatDoubleNumber(double d) {
		// valueOf goes through the double's shortest decimal text, so 0.1 gives "0.1" rather than
		// its full binary expansion.
		return BigDecimal.valueOf(d).toPlainString();
	}

	/**
	 * A number text rounded to four decimals without trailing zeros: "12.30000001" → "12.3".
	 */
	public static String formatStrNumber(String str) {
		return new BigDecimal(str).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString();
	}

	public static String precision2(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String nowDateString() {
		// A new formatter is made on each call, so callers on different threads share no
		// SimpleDateFormat state. The device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * The current time, shown as the list's last refresh time.
	 */
	public static String nowTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
