/*
 * Callback through which Main forwards each received JSON message to a screen.
 */
package de.obretix.android.remex;

import org.json.JSONObject;

public interface ExaileHandler {
	public void process(JSONObject jsonobj);
}
