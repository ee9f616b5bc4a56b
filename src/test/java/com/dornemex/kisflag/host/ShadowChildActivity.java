/*
 * Shadows Activity so that getParent falls back to the real activity's mParent field when the
 * shadow's own parent is null, letting a child started by a LocalActivityManager find the
 * ActivityGroup or TabActivity that hosts it.
 */
package com.dornemex.kisflag.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host setup: a child activity started by a LocalActivityManager sees its real parent. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
