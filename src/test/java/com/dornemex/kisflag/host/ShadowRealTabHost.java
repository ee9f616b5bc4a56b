package com.dornemex.kisflag.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setup: the real TabHost runs, so intent tabs start their activities. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
