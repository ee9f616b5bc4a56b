/*
 * Checks KdAppCls and Utility helpers with no server: current bill codes kept per bill type,
 * formatting and parsing of number texts, and the logout broadcast closing a screen registered
 * with LogoutReceiver.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import com.dornemex.kisflag.common.Utility;

@RunWith(RobolectricTestRunner.class)
public class KdAppClsTest {

	@Test
	public void billCodeStaysUntilClearedAndDiffersPerType() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The codes are static state, so both types are cleared first to start from known values.
		KdAppCls.ClearCurBillCode(1);
		KdAppCls.ClearCurBillCode(2);
		String order = KdAppCls.GetCurBillCode(1, ctx);
		String stock = KdAppCls.GetCurBillCode(2, ctx);
		// A second call without clearing returns the same code, and types 1 and 2 keep separate
		// codes.
		assertEquals(order, KdAppCls.GetCurBillCode(1, ctx));
		assertNotEquals(order, stock);

		// A new bill right after clearing gets a new code, so saving it keeps the old draft.
		KdAppCls.ClearCurBillCode(1);
		String next = KdAppCls.GetCurBillCode(1, ctx);
		assertNotEquals(order, next);
		assertEquals(stock, KdAppCls.GetCurBillCode(2, ctx));

		// A reopened draft becomes current; a server bill without a local code ("") gets a new one.
		KdAppCls.SetCurBillCode(1, order);
		assertEquals(order, KdAppCls.GetCurBillCode(1, ctx));
		KdAppCls.SetCurBillCode(1, "");
		String fresh = KdAppCls.GetCurBillCode(1, ctx);
		assertFalse(fresh.isEmpty() || fresh.equals(order) || fresh.equals(next));
	}

	@Test
	public void numberTextsDropOnlyTrailingZerosAndStayNumeric() {
		assertEquals("2.5", KdAppCls.formatZeroAndDot("2.50"));
		assertEquals("3", KdAppCls.formatZeroAndDot("3.00"));
		assertEquals("100", KdAppCls.formatZeroAndDot("100"));
		// formatDoubleNumber(1.0E7) comes out without exponent notation, so the zero strip leaves
		// 10000000.
		assertEquals("10000000", KdAppCls.formatZeroAndDot(Utility.formatDoubleNumber(1.0E7)));
		assertEquals("1234.5", KdAppCls.formatZeroAndDot(Utility.stringFromNumber(1234.5)));
		// Keeps four decimals: 3.3333333333 becomes a text that parses to exactly 3.3333.
		assertEquals(3.3333, Double.parseDouble(KdAppCls.formatZeroAndDot2("3.3333333333")), 0);
		// A small exponent form is written out as a plain decimal.
		assertEquals("0.0001", KdAppCls.formatZeroAndDot2("1.0E-4"));
		assertEquals("5", KdAppCls.DealDoubleStr("5.0"));
		// 1.2E7 is written out in digits, and a zero fraction is dropped, as 5.0 gives 5.
		assertEquals("12000000", KdAppCls.DealDoubleStr("1.2E7"));
		assertEquals("", KdAppCls.dealStrFName("* "));
		assertTrue(Utility.checkFloat("12.5") && Utility.checkFloat("3"));
		// Empty, double-dot and non-numeric texts are rejected.
		assertFalse(Utility.checkFloat("") || Utility.checkFloat("1.2.3") || Utility.checkFloat("abc"));
	}

	@Test
	public void logoutBroadcastClosesTheRegisteredScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new LogoutReceiver(a).regLogout();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dornemex.emp.logout.embeded"));
		// The broadcast reaches the receiver only once the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
