package de.obretix.android.remex;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host: points the settings at -Dremex.host and -Dremex.port, launches Main
 * and prints what its screens show. Run: mvn -q test -Dtest=StartApp -Dremex.port=4711
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_host", System.getProperty("remex.host", "127.0.0.1"))
				.putString("prefs_port", System.getProperty("remex.port", "4711")).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// At start the first tab is on show, so the current activity is Gui.
		Gui gui = (Gui) main.getCurrentActivity();
		StandIn.await(() -> text(gui.findViewById(R.id.TextView01)).length() > 0);
		System.out.println("Now playing: " + text(gui.findViewById(R.id.TextView01)) + " | " + text(gui.findViewById(R.id.TextView02))
				+ " | " + text(gui.findViewById(R.id.TextView03)) + " | " + text(gui.findViewById(R.id.TextView04)));
		main.getTabHost().setCurrentTab(1);
		ListView list = main.getCurrentActivity().findViewById(R.id.ListView01);
		StandIn.await(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = row.findViewById(R.id.title);
			System.out.println("Playlist " + i + ": " + text(row.findViewById(R.id.artist)) + " - " + text(title)
					+ (title.getCurrentTextColor() == Color.WHITE ? "  (current)" : ""));
		}
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}
}
