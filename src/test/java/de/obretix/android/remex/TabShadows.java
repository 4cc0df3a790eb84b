/*
 * Robolectric shadows for tabbed activities. The Activity shadow's getParent falls back to the
 * real object's mParent field when the inherited shadow gives null, so embedded tab activities
 * find their parent. Group and Tabs only inherit that for ActivityGroup and TabActivity; Host and
 * Spec declare nothing, so the real TabHost and TabSpec code runs. Sandbox answers false for every
 * intent, so no started activity is treated as a sandbox one.
 */
package de.obretix.android.remex;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadows, listed in robolectric.properties: Robolectric's own TabActivity, TabHost and
 * TabSpec shadows only record tabs, so the empty ones here let the framework start Gui and
 * Playlist as a device does.
 */
public class TabShadows {
	@Implements(android.app.Activity.class)
	public static class Activity extends ShadowActivity {
		@RealObject private android.app.Activity real;

		@Implementation
		protected android.app.Activity getParent() {
			android.app.Activity parent = super.getParent();
			// Reading the field directly skips the shadowed getter, so a parent set on the real
			// activity is still found.
			return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Activity {}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
