/*
 * Builds the screen from R.xml.preferences; PreferenceActivity saves each edit to the default
 * SharedPreferences itself, so no saving code is needed here.
 */
package de.obretix.android.remex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. The entries are stored in the default SharedPreferences under prefs_host and
 * prefs_port, where Main reads them when it starts.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
