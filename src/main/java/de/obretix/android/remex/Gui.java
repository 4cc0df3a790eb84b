/*
 * Now-playing screen hosted as a tab of Main. On creation it registers with its parent so that
 * Main passes it every incoming message; process then updates artist, title, album, duration, seek
 * bar and cover. The seek bar counts whole seconds: a running chronometer advances it by one on
 * each tick, and dragging it resets the chronometer and sends a seek command. Buttons and the
 * volume keys send plain-text commands through Main's socket manager.
 */
package de.obretix.android.remex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Gui extends Activity implements ExaileHandler {
	private Main main;
	private SeekBar seekbar;
	private Chronometer currentpos;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a Main or this cast throws; the tab host in Main supplies it.
		main =  (Main) getParent();
		main.addListener(this);
		setContentView(R.layout.main);
		seekbar = (SeekBar) findViewById(R.id.SeekBar01);
		currentpos = (Chronometer)findViewById(R.id.Chronometer01);
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar sb) {
				requestResponse("SEEK_SONG:" + sb.getProgress()+"\n");
			}
			public void onStartTrackingTouch(SeekBar sb) {}
			// Only user drags move the chronometer base, so the tick-driven setProgress calls
			// below do not feed back into it. For example, progress 90 puts the base 90 000 ms in
			// the past, so the chronometer shows 01:30.
			public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
				if(fromUser) {
					currentpos.setBase(SystemClock.elapsedRealtime() - (progress*1000));
				}
			}
		});
		// Assumes one tick per second, so progress stays equal to the seconds played in the track.
		currentpos.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			public void onChronometerTick(Chronometer chronometer) {
				seekbar.setProgress(seekbar.getProgress() + 1);
			}
		});
	}
	
	
	
	/**
	 * Every command travels through the parent's socket manager, so Main's onStart must already
	 * have set it.
	 */
	private void requestResponse(String request) {
		main.getSocketManager().send(request);
	}
	
	
	private void setCurrentSong(String artist, String title, String album){
		
		TextView tvartist = (TextView)findViewById(R.id.TextView02);
		tvartist.setText(artist);
		
		TextView tvtitle = (TextView)findViewById(R.id.TextView01);
		tvtitle.setText(title);
		
		TextView tvalbum = (TextView)findViewById(R.id.TextView03);
		tvalbum.setText(album);
			
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v("remexGUI", "saveState");
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v("remexGUI", "restoreState");
	}
	
	
	public void process(JSONObject jsonobj) {
		Log.v("remexGui", "processing");
		try {
			if(jsonobj.has("track")) {
				System.out.println(jsonobj);
				JSONObject track = (JSONObject) jsonobj.get("track");
				String title = (String) track.get("title");
				String artist = (String) track.get("artist");
				String album = (String) track.get("album");
				// Duration and position are cast to Integer and treated as seconds. A field of
				// another type throws ClassCastException, which the JSONException catch below does
				// not handle.
				int trackdur = (Integer) track.get("duration");
				int trackpos = (Integer) track.get("position");
				
				TextView dur = (TextView) findViewById(R.id.TextView04);
				dur.setText(secondsToString(trackdur));

				seekbar.setMax(trackdur);
				seekbar.setProgress(trackpos);
				
				// Backdates the chronometer base by the position so that its display starts at the
				// track's current time.
				currentpos.setBase(SystemClock.elapsedRealtime() - (trackpos*1000));
				currentpos.start();

				
				setCurrentSong(artist, title, album);
				
				// Covers are cached under artist plus album. When one is missing, it is requested
				// and shown later once a cover message arrives; by then Main has already stored
				// the decoded bitmap.
				if(!GlobalVarManager.getInstance().hasCover(artist + album)) { 
					requestResponse("GET_COVER\n"); 
				} else {
					setCover(GlobalVarManager.getInstance().getCover(artist + album));
				}
			} else if(jsonobj.has("cover")) {
				JSONObject cover = (JSONObject) jsonobj.get("cover");
				
				String album = (String) cover.get("album");
				String artist = (String) cover.get("artist");
				// Main.process caches the bitmap before forwarding the message, so this lookup
				// finds it unless decoding failed there, in which case nothing is shown.
				if(GlobalVarManager.getInstance().hasCover(artist + album)) { 
					
					setCover(GlobalVarManager.getInstance().getCover(artist + album));
				} 
			}
		} catch (JSONException e) {
			Log.v("remex-gui", "Couldn't retrieve data from JSONObject: "  + e.toString());
		}
	}
	
	
	public void setCover(Bitmap bitmap){
		// cover setzen
		ImageView cover = (ImageView) findViewById(R.id.ImageView01);
		cover.setImageBitmap(bitmap);
	}
	
	
	/**
	 * Send failures are swallowed so that a button press cannot crash the screen.
	 */
	public void btClickNext(View view) {
		try {
			requestResponse("NEXT\n");
		} catch (Exception e) {}
	}

	public void btClickPrevious(View view) {
		try {
			requestResponse("PREVIOUS\n");
		} catch (Exception e) {}
	}

	/**
	 * Sends the same text as Main.SET_TOGGLE_PLAY.
	 */
	public void btClickPause(View view) {
		try {
			requestResponse("PLAY\n");
		} catch (Exception e) {}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Volume keys are consumed on both press and release, so they never reach the default
		// handler. The command is sent only on release, which gives one request per press.
		switch (keyCode) {
		    case KeyEvent.KEYCODE_VOLUME_UP:
		    	if (action == KeyEvent.ACTION_UP) {
		    		requestResponse("VOL_UP");
		    	}
		    	consumed = true;
		    	break;
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		        if (action == KeyEvent.ACTION_UP) {
		        	requestResponse("VOL_DOWN");
		        }
		        consumed = true;
		        break;
		    default:
		    	consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}
	
	
	@Override
	protected void onPause() {
		System.out.println("GUIPAUSE");
		// Stopping the chronometer also halts the seek bar. onResume does not restart it; only the
		// next track message does.
		currentpos.stop();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		System.out.println("GUIRESUME");
		super.onResume();
	}
	
	
	@Override
	protected void onStop() {
		System.out.println("GUISTOP");
		currentpos.stop();
		super.onStop();
	}
	
	
	@Override
	protected void onRestart() {
		System.out.println("GUIRESTART");
		super.onRestart();
	}
	
	
	@Override
	protected void onStart() {
		System.out.println("GUISTART");
		super.onStart();
	}

	/**
	 * Splits seconds into zero-padded minutes and seconds, so 125 gives "02:05". Minutes are not
	 * wrapped into hours, so 6000 gives "100:00".
	 */
	private String secondsToString(long time) {
		int seconds = (int) (time % 60);
		int minutes = (int) (time / 60);
		
		String secondsStr = (seconds < 10 ? "0" : "") + seconds;
		String minutesStr = (minutes < 10 ? "0" : "") + minutes;
		return minutesStr + ":" + secondsStr;
	}
}
