package com.dornemex.kisflag.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host setup: the real ActivityGroup runs. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowActivity {
}
