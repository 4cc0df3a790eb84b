/*
 * Drives the whole app in Robolectric against a fresh ExaileServer process for each test, and
 * checks each job a user can do: connecting, the now-playing screen and its clock, covers,
 * buttons, volume keys, seeking, the Playlist tab, bad messages, settings, reconnecting and
 * leaving. Every test begins with start or startConnected, which write host and port into the
 * default SharedPreferences before Main is built. Tests then wait either on the views, through
 * StandIn.await, which keeps the main looper running, or on the server's printed lines, where each
 * received command appears as "< " followed by the command.
 */
package de.obretix.android.remex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the app, from Main, against stubs/ExaileServer.java on the sample playlist. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The tests expect covers to be cached under artist and album joined with no separator, as the
	 * key "AB" for artist A and album B in malformedMessagesAreSkipped also shows.
	 */
	private static final String COVER_KEY = "The Lamplighters" + "Harbour Songs";
	private StandIn exaile;
	private ActivityController<Main> controller;
	private Main main;
	private Gui gui;

	@Before
	public void startStandIn() throws Exception {
		// Clears the singleton's private static field so each test starts with an empty cover
		// cache; otherwise a cover cached by an earlier test would make hasCover true at once.
		ReflectionHelpers.setStaticField(GlobalVarManager.class, "_self", null);
		// A new process per test means each test starts at track 0, whatever earlier tests sent.
		exaile = new StandIn();
	}

	@After
	public void stopStandIn() {
		exaile.close();
	}

	private void start(int port) throws Exception {
		// commit writes synchronously, so the values are in place before setup builds Main.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_host", "127.0.0.1").putString("prefs_port", String.valueOf(port)).commit();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		gui = (Gui) main.getLocalActivityManager().getActivity("main");
		// The host's window manager leaves the window hidden, which a device shows: the clock runs only in a shown window.
		main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Runs the main looper for 100 ms of its clock, so the visibility change and the work
		// posted during setup are handled before the test goes on.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private void startConnected() throws Exception {
		start(exaile.port);
		// Track 0's title is what the server reports first, so seeing it means the GET_SONG reply
		// has been processed.
		StandIn.await(() -> title().equals("Northern Lights"));
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket closes on return, so nothing
	 * listens there and a connection to it is refused.
	 */
	private static int unusedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private String title() {
		return ((TextView) gui.findViewById(R.id.TextView01)).getText().toString();
	}

	/** The Playlist tab's list, once a playlist has arrived. */
	private ListView shownPlaylist() throws Exception {
		ListView list = main.getCurrentActivity().findViewById(R.id.ListView01);
		StandIn.await(() -> list.getAdapter() != null);
		return list;
	}

	private void awaitPrinted(String line) throws Exception {
		// count matches whole lines, so the argument must be the exact printed line, e.g. "<
		// PLAY_SONG:2".
		StandIn.await(() -> exaile.count(line) > 0);
	}

	@Test
	public void connectsAtStartAndAsksForTheSong() throws Exception {
		startConnected();
		assertEquals("Successfully connected to Exaile", ShadowToast.getTextOfLatestToast());
		assertEquals(1, exaile.count("< GET_SONG"));
	}

	@Test
	public void failedConnectIsToasted() throws Exception {
		start(unusedPort());
		assertEquals("Couldn't connect to Exaile. Please check host and port settings.", ShadowToast.getTextOfLatestToast());
		// The switch to the Playlist tab comes before the check, so any connect attempt it caused
		// would show up.
		main.getTabHost().setCurrentTab(1);
		assertFalse(main.getSocketManager().isConnected());
	}

	@Test
	public void nowPlayingShowsTheTrackAndRunsTheClock() throws Exception {
		startConnected();
		assertEquals("The Lamplighters", ((TextView) gui.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("Harbour Songs", ((TextView) gui.findViewById(R.id.TextView03)).getText().toString());
		// "03:35" is 215 seconds written as mm:ss, the same duration that sets the bar's maximum
		// below.
		assertEquals("03:35", ((TextView) gui.findViewById(R.id.TextView04)).getText().toString());
		SeekBar bar = gui.findViewById(R.id.SeekBar01);
		assertEquals(215, bar.getMax());
		int progress = bar.getProgress();
		// Advancing the looper clock by 3 seconds must move the bar exactly 3 steps, one per
		// second; this relies on start having made the window visible.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(progress + 3, bar.getProgress());
	}

	@Test
	public void coverIsFetchedCachedAndShown() throws Exception {
		startConnected();
		ImageView cover = gui.findViewById(R.id.ImageView01);
		// The cache and the view are waited for together because the cover arrives in a later
		// reply than the track.
		StandIn.await(() -> GlobalVarManager.getInstance().hasCover(COVER_KEY) && cover.getDrawable() != null);
		assertSame(GlobalVarManager.getInstance().getCover(COVER_KEY), ((BitmapDrawable) cover.getDrawable()).getBitmap());
		// The second track has no cover: the request goes out and the view keeps what it shows.
		gui.findViewById(R.id.btNext).performClick();
		// The server sends nothing back for GET_COVER on a track without a cover file, so the
		// printed request is the only sign that it went out.
		StandIn.await(() -> exaile.count("< GET_COVER") == 2);
		ShadowLooper.idleMainLooper();
		assertSame(GlobalVarManager.getInstance().getCover(COVER_KEY), ((BitmapDrawable) cover.getDrawable()).getBitmap());
	}

	@Test
	public void buttonsSendTheirCommands() throws Exception {
		startConnected();
		gui.findViewById(R.id.btNext).performClick();
		StandIn.await(() -> title().equals("Slow River"));
		gui.findViewById(R.id.btPrev).performClick();
		StandIn.await(() -> title().equals("Northern Lights"));
		// The server handles one connection's lines in order, so once the later PLAY sent by Pause
		// is printed, NEXT and PREVIOUS are already counted and the counts below are final.
		gui.findViewById(R.id.btPause).performClick();
		awaitPrinted("< PLAY");
		assertEquals(1, exaile.count("< NEXT"));
		assertEquals(1, exaile.count("< PREVIOUS"));
	}

	@Test
	public void volumeKeysSendOneCommandAPress() throws Exception {
		startConnected();
		for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
			// Both the down and the up event must be consumed, yet the server must see one command
			// per key; sending on both events would make each count 2.
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		gui.findViewById(R.id.btPause).performClick();
		awaitPrinted("< PLAY");
		assertEquals(1, exaile.count("< VOL_UP"));
		assertEquals(1, exaile.count("< VOL_DOWN"));
	}

	@Test
	public void seekSendsThePositionAndTheReplyMovesTheClock() throws Exception {
		startConnected();
		SeekBar bar = gui.findViewById(R.id.SeekBar01);
		// setProgress alone reports only a progress change, so the start and the end of a drag are
		// called on the listener by hand, with the drag ending at 100.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(100);
		listener.onStopTrackingTouch(bar);
		awaitPrinted("< SEEK_SONG:100");
		Chronometer clock = gui.findViewById(R.id.Chronometer01);
		// The reply's position of 100 moves the clock base back; elapsed time is now minus base,
		// and the test waits until it reaches 100 000 ms.
		StandIn.await(() -> SystemClock.elapsedRealtime() - clock.getBase() >= 100_000);
		// Integer division drops the milliseconds, e.g. 100 400 ms gives 100; the bar may be one
		// step off because looper time runs on while the test waits.
		assertEquals(100, (SystemClock.elapsedRealtime() - clock.getBase()) / 1000);
		assertTrue(Math.abs(bar.getProgress() - 100) <= 1);
	}

	@Test
	public void playlistTabListsHighlightsAndPlaysTracks() throws Exception {
		startConnected();
		main.getTabHost().setCurrentTab(1);
		ListView list = shownPlaylist();
		assertEquals(1, exaile.count("< PLAYLIST"));
		assertEquals(3, list.getAdapter().getCount());
		StandIn.await(() -> GlobalVarManager.getInstance().hasCover(COVER_KEY));
		assertEquals(R.drawable.remex_playlist_inactive, placeholder(list, 1));
		tapAndCheck(list, 1, "Slow River", "Mira Vale");
		assertEquals(R.drawable.remex_playlist_active, placeholder(list, 1));
		assertEquals(Color.LTGRAY, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getCurrentTextColor());
		// The embedded quotes check that a title passes intact through the server's JSON escaping
		// of double quotes.
		tapAndCheck(list, 2, "Tide \"Out\"", "The Lamplighters");
		ImageView cover = list.getAdapter().getView(2, null, list).findViewById(R.id.playlistcover);
		assertSame(GlobalVarManager.getInstance().getCover(COVER_KEY), ((BitmapDrawable) cover.getDrawable()).getBitmap());
	}

	private static int placeholder(ListView list, int index) {
		ImageView image = list.getAdapter().getView(index, null, list).findViewById(R.id.playlistcover);
		// getCreatedFromResId gives the drawable's resource id, so placeholders are compared by
		// resource rather than by pixels.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void tapAndCheck(ListView list, int index, String title, String artist) throws Exception {
		list.performItemClick(list, index, index);
		awaitPrinted("< PLAY_SONG:" + index);
		StandIn.await(() -> title().equals(title));
		// getView with no view to reuse builds a fresh row that reflects the adapter's current
		// state.
		View row = list.getAdapter().getView(index, null, list);
		assertEquals(artist, ((TextView) row.findViewById(R.id.artist)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
	}

	@Test
	public void malformedMessagesAreSkipped() throws Exception {
		startConnected();
		main.getTabHost().setCurrentTab(1);
		ListView list = shownPlaylist();
		// "not Base64!" holds a space and "!", which are outside the Base64 alphabet, so the
		// message must be dropped without caching "AB" and without process throwing.
		main.process(new JSONObject("{\"cover\":{\"artist\":\"A\",\"album\":\"B\",\"image\":\"not Base64!\"}}"));
		assertFalse(GlobalVarManager.getInstance().hasCover("AB"));
		// Reading the playlist stops at the first missing index.
		main.process(new JSONObject("{\"playlist\":{\"0\":{\"artist\":\"A\",\"title\":\"T\",\"album\":\"B\"},\"2\":{}}}"));
		// Only entry 0 is kept: "1" is missing, so "2" is never read.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void settingsAreUsedOnNextStart() throws Exception {
		start(unusedPort());
		// The Playlist tab is open while unconnected; the first track message then reaches it
		// before any playlist, and its index must be kept for the list.
		main.getTabHost().setCurrentTab(1);
		// A second client moves the server to the next track while the app is unconnected;
		// try-with-resources then closes that client's socket.
		try (PrintWriter other = new PrintWriter(new Socket("127.0.0.1", exaile.port).getOutputStream(), true)) {
			other.println("NEXT");
		}
		awaitPrinted("< NEXT");
		shadowOf((Activity) main).clickMenuItem(R.id.settings);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		((EditTextPreference) settings.findPreference("prefs_host")).setText("127.0.0.1");
		((EditTextPreference) settings.findPreference("prefs_port")).setText(String.valueOf(exaile.port));
		// Leaves Main and returns through the restart path; the test expects Main to connect with
		// the new settings at this point.
		controller.pause().stop().restart().start().resume();
		assertEquals("Successfully connected to Exaile", ShadowToast.getTextOfLatestToast());
		ListView list = shownPlaylist();
		// Row 1 is white, that is current, because the server had moved to index 1 before the app
		// connected.
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getCurrentTextColor());
		StandIn.await(() -> title().equals("Slow River"));
	}

	@Test
	public void reconnectOpensANewConnection() throws Exception {
		startConnected();
		shadowOf((Activity) main).clickMenuItem(R.id.reconnect);
		// Two "connection from" lines are expected: the first connection and the one opened from
		// the menu.
		StandIn.await(() -> exaile.printed.stream().filter(line -> line.startsWith("connection from")).count() == 2);
		gui.findViewById(R.id.btNext).performClick();
		StandIn.await(() -> title().equals("Slow River"));
	}

	@Test
	public void leavingClosesTheConnection() throws Exception {
		startConnected();
		// finish before pause makes Main a finishing activity; the server prints "connection
		// closed" once its readLine sees the end of the stream.
		main.finish();
		controller.pause();
		awaitPrinted("connection closed");
		assertFalse(main.getSocketManager().isConnected());
	}
}
