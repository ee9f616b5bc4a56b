package com.dornemex.kisflag.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host setup: the real TabActivity runs. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowChildActivity {
}
