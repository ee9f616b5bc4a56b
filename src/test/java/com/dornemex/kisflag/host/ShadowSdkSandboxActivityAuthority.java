/*
 * Shadows SdkSandboxActivityAuthority so that isSdkSandboxActivityIntent always answers false, and
 * every intent a LocalActivityManager starts is treated as an ordinary activity intent.
 */
package com.dornemex.kisflag.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host setup: lets the real LocalActivityManager start child activities under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
