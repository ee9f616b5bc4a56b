package com.dornemex.kisflag.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host setup: the real ActivityGroup runs. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowChildActivity {
}
