package com.elridex.music.activity;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread has no system context, which Android 15 asks whether an activity an
 * ActivityGroup starts in place belongs to an SDK sandbox; on a phone the answer for this app is no.
 * Without it MainActivity's LocalActivityManager can't start its sections.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
