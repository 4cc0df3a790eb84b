/*
 * Checks Main's structure without a server or settings: the two tabs start Gui and Playlist and
 * register them in main.listeners at indexes 0 and 1, and the settings and info menu items start
 * their activities. The Playlist activity exists only after switching to tab 1, which is why the
 * listeners[1] check follows setCurrentTab.
 */
package de.obretix.android.remex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startsWholeAndOpensItsScreens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(main.getCurrentActivity() instanceof Gui);
		assertTrue(main.listeners[0] instanceof Gui);
		main.getTabHost().setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof Playlist);
		assertTrue(main.listeners[1] instanceof Playlist);
		ShadowActivity shadow = shadowOf((Activity) main);
		shadow.clickMenuItem(R.id.settings);
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(Settings.class, settings).setup();
		shadow.clickMenuItem(R.id.info);
		Info info = Robolectric.buildActivity(Info.class, shadow.getNextStartedActivity()).setup().get();
		// The test expects the info layout's root, the first child of the content frame, to be a
		// TextView holding R.string.appinfo.
		TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(info.getString(R.string.appinfo), text.getText().toString());
	}
}
