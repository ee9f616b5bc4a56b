package com.dornemex.kisflag.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host setup: the real TabActivity runs. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivity {
}
