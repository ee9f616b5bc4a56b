package com.dornemex.kisflag.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setup: the real TabHost.TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
