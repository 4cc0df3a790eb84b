/*
 * Shows the info layout and nothing else; it reads no state and sends nothing.
 */
package de.obretix.android.remex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info screen showing the app's info text.
 */
public class Info extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
