/*
 * Tab container that hosts the now-playing and playlist screens and owns the connection to the
 * Exaile player. On start it reads host and port from the default preferences, obtains a socket
 * manager for them and registers itself. If not already connected, it connects and then asks for
 * the current song. process decodes and caches any cover first, then forwards each message to the
 * up to two screens registered through addListener. The options menu opens settings or info, or
 * reconnects.
 */
package de.obretix.android.remex;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import net.iharder.Base64;

import org.json.JSONObject;

public class Main extends TabActivity {
	/**
	 * Command words sent over the socket; the screens use matching string literals rather than
	 * these constants.
	 */
	public static final String SET_TOGGLE_PLAY = "PLAY";
	public static final String SET_NEXT_TRACK = "NEXT";
	public static final String SET_PREVIOUS_TRACK = "PREVIOUS";
	public static final String SET_VOLUME_UP = "VOL_UP";
	public static final String SET_VOLUME_DOWN = "VOL_DOWN";
	public static final String SET_TRACK = "PLAY_SONG";
	public static final String GET_PLAYLIST = "PLAYLIST";
	public static final String GET_COVER = "GET_COVER";
	private String host;
    private int port;
    private SocketManager socketmanager;
    /**
     * One slot per tab screen; addListener fills the first empty slot.
     */
    ExaileHandler[] listeners = new ExaileHandler[2];
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("remex", "onCreate");
        setContentView(R.layout.test);
        TabHost tabhost = getTabHost();
        
        // add tab 1
        TabHost.TabSpec maintab = tabhost.newTabSpec("main");
        maintab.setIndicator("Playing", getResources().getDrawable(R.drawable.ic_menu_view));
        // Each tab runs its own activity, and Gui and Playlist reach this activity through
        // getParent to register themselves as listeners.
        Intent intent = new Intent(this, Gui.class);
        maintab.setContent(intent);
        
        // add tab 2
        TabHost.TabSpec playlisttab = tabhost.newTabSpec("playlist");
        playlisttab.setIndicator("Playlist", getResources().getDrawable(R.drawable.ic_menu_sort_alphabetically));
        Intent intent2 = new Intent(this, Playlist.class);
        playlisttab.setContent(intent2);

        // Tabs are added only after both specs are complete; index 0, the now-playing tab, is
        // shown first.
        tabhost.addTab(maintab);
        tabhost.addTab(playlisttab);
        tabhost.setCurrentTab(0);
    }


	/**
	 * A third listener finds no null slot and is silently dropped. Adding the same handler twice
	 * takes both slots.
	 */
	public void addListener(ExaileHandler l) {
    	for(int i = 0; i < listeners.length; i++) {
    		if(listeners[i] == null) {
    			listeners[i] = l;
    			break;
    		}
    	}
    }
    
	
    @Override
    protected void onStart() {
    	super.onStart();

    	// Preferences are read again on every start, so changed host or port values apply from the
    	// next start of this activity.
    	getPreferences();
        socketmanager = SocketManager.getInstance(host, port);
        
        // register this activity as listener
        socketmanager.addListener(this);
        
        // An existing connection is reused, and GET_SONG is sent only after a fresh successful
        // connect.
        if(!socketmanager.isConnected()) {
	        if(socketmanager.connect() == SocketManager.CONNECTION_ESTABLISHED) {
	        	showMessage("Successfully connected to Exaile");
	            getSocketManager().send("GET_SONG\n");
	        } else {
	        	showMessage("Couldn't connect to Exaile. Please check host and port settings.");
	        }
        }
    }

    
    @Override
    protected void onResume() {
    	super.onResume();
        Log.v("remex", "onResume");
    }
    
    
    @Override
    protected void onRestart() {
    	super.onRestart();
        Log.v("remex", "onRestart");
    }
    
    
    @Override
    protected void onPause() {
      	super.onPause();
      	Log.v("remex", "onPause");
    	// The socket is closed only when this activity finishes as the task root. Pausing for
    	// another activity keeps the connection open.
    	if(isFinishing() && isTaskRoot()) {
    		if(socketmanager.isConnected()) {
            	getSocketManager().close();	
    		}
            Log.v("remex", "onPause AND finishing");
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.v("remex", "onStop");
    }
    
    
    private void getPreferences() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Missing preferences fall back to "0". A port that is not a number makes parseInt throw
    	// NumberFormatException, which propagates out of onStart.
    	host = prefs.getString("prefs_host", "0");
    	port = Integer.parseInt(prefs.getString("prefs_port", "0"));
    }
    
    
    private void showMessage(String message) {
    	Toast.makeText(this, message, 2).show();
    }
    
    
    public SocketManager getSocketManager() {
    	return socketmanager;
    }

    
    public void process(JSONObject jsonobj) {
		// The cover is Base64-decoded and cached before the listeners run, so Gui can read it
		// under the same artist plus album key. Any failure here is swallowed, and the message is
		// still forwarded.
		if(jsonobj.has("cover")) {
			try {
				JSONObject cover = (JSONObject) jsonobj.get("cover");
				
				String album = (String) cover.get("album");
				String artist = (String) cover.get("artist");
				String image = (String) cover.get("image");
				
				byte[] bimage = Base64.decode(image);			
				Bitmap bitmap = BitmapFactory.decodeByteArray(bimage, 0, bimage.length);
				GlobalVarManager.getInstance().addCover(artist + album, bitmap);
			} catch (Exception e) {}
			
		}
		
    	// Every message, whatever its kind, goes to each registered screen; each screen checks the
    	// keys itself to decide whether to react.
    	for(ExaileHandler l : listeners) {
    		if(l != null) {
    			l.process(jsonobj);
    		}
    	}
    }

    
    public void processCover(Bitmap bitmap, Long hashcode) {
		
	}
    
	public void setCover(Bitmap bitmap) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		System.out.println("CREATE MENU");
		new MenuInflater(this).inflate(R.menu.mainmenu, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("ITEM SELECT");
		super.onOptionsItemSelected(item);
		// Settings and info open their own activities. Reconnect closes and reopens the socket
		// without showing the result or requesting the current song again.
		if (item.getItemId() == R.id.settings) {
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.info) {
			Intent i = new Intent(this, Info.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.reconnect) {
			socketmanager.close();
			socketmanager.connect();
		}
		return true;
	}
}
