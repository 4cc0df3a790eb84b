/*
 * Playlist tab. Each time it resumes, it asks the player for the playlist if the connection is up,
 * and process turns the reply into rows through an inner ArrayAdapter. Track messages carry the
 * index of the playing song; it is remembered in last_selected and highlighted. Tapping a row
 * highlights it and sends a play command for that index. Rows show artist, title and a cached
 * cover, falling back to an active or inactive placeholder.
 */
package de.obretix.android.remex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends Activity implements ExaileHandler {
	/**
	 * Static, so the item-click listener and every instance share the most recently assigned
	 * parent; each onCreate reassigns it.
	 */
	private static Main main;
	/**
	 * Index of the playing track, kept so that it can be highlighted again after the playlist is
	 * rebuilt; starts at the first row.
	 */
	private int last_selected = 0;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main =  (Main) getParent();
        main.addListener(this);
        setContentView(R.layout.playlist); // playlist view
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
   		Log.v("remex", "save state");
   	}
   	
   	
   	@Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) {
   		super.onRestoreInstanceState(savedInstanceState);
   		Log.v("remex", "restore state");
   	}
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Skipped while disconnected, so the list then fills only on a later resume.
    	if(main.getSocketManager().isConnected()) {
    		main.getSocketManager().send("PLAYLIST\n");
    	}
    }
    
    
    public void process(JSONObject jsonobj) {
    	// A playlist message replaces the whole adapter, so the remembered selection is applied
    	// again afterwards and the list is scrolled to it.
    	if(jsonobj.has("playlist")) {
			Log.v("remex-playlist", "got Playlist");
			try {
				JSONObject playlist = (JSONObject) jsonobj.get("playlist");
				showPlaylist(playlist);
				ListView listview = (ListView)findViewById(R.id.ListView01);
				((PlaylistAdapter)listview.getAdapter()).setSelection(last_selected);
				// Places that row at a fixed pixel offset from the top of the list.
				listview.setSelectionFromTop(last_selected, 320);
			}
			catch (JSONException e ) {
				Log.v("remex-playlist", "Couldn't retrieve JSONObject: " + e.toString());
			}
		} else if(jsonobj.has("track")) {
			try {
				JSONObject track = (JSONObject) jsonobj.get("track");
				// The index arrives as a string. A non-numeric value throws NumberFormatException,
				// which is not caught. Before showPlaylist has set an adapter, the index is only kept.
				int index = Integer.parseInt((String)track.get("index"));
				ListView listview = (ListView)findViewById(R.id.ListView01);
				last_selected = index;
				if(listview.getAdapter() == null) return;
				((PlaylistAdapter)listview.getAdapter()).setSelection(index);
				listview.setSelectionFromTop(index, 320);
			} catch (JSONException e) {}
		}
    }
    
    
    /**
     * Tracks sit under the keys "0", "1" and so on. Reading stops at the first missing key, so a
     * gap hides all later entries. A malformed entry throws JSONException, which ends the loop but
     * keeps the tracks read before it.
     */
    private void showPlaylist(JSONObject playlist) {
    	final ArrayList<Track> tracks = new ArrayList<Track>();
    	
    	/* Hier irgendetwas auf den schirm bringen */
    	int i = 0;
    	try {
	    	while(playlist.has(Integer.toString(i)) ) {
	    		final JSONObject track = (JSONObject)playlist.get(Integer.toString(i));
	    		
	    		String artist = (String) track.get("artist");
	    		String title = (String) track.get("title");
	    		String album = (String) track.get("album");
	    		final Track trackobject = new Track(i, artist, title, album, 0l);
	    		tracks.add(trackobject);
	    		i++;
	    	}
		} catch (JSONException e1) {}
		
		final ListView listview = (ListView)findViewById(R.id.ListView01);
		// The resource id passed here is not used for rows, because getView inflates playlistrow
		// itself.
		final PlaylistAdapter pladapter = new PlaylistAdapter(this, 555, tracks);
		listview.setAdapter(pladapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The click index equals the playlist key sent with PLAY_SONG, because rows are built
			// in key order from 0.
			public void onItemClick(AdapterView<?> aview, View view, int index, long id) {
				pladapter.setSelection(index);
				main.getSocketManager().send("PLAY_SONG:" + Integer.toString(index));
			}
		});
    }
    
    
    private class PlaylistAdapter extends ArrayAdapter<Track> {
		private final ArrayList<Track> tracks;
		/**
		 * -1 means no row is highlighted until setSelection is called.
		 */
		private int selection = -1;

		public PlaylistAdapter(Context context, int textViewResourceId, ArrayList<Track> objects) {
			super(context, textViewResourceId, objects);
			this.tracks = objects;
		}
		
		
		@Override
		public int getCount() {
			return tracks.size();
		}
		
		
		@Override
		public Track getItem(int position) {
			return tracks.get(position);
		}
		
		
		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}
		
		
		@Override
		public View getView(int index, View view, ViewGroup viewgroup) {
			// A recycled row view is reused when the list offers one, so every text, color and
			// image below must be set each time, or the row would show an earlier row's state.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.playlistrow, null, false);
			}

			Track currenttrack = tracks.get(index);
			TextView artist = (TextView)view.findViewById(R.id.artist);
			artist.setText(currenttrack.getArtist());
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(currenttrack.getTitle());
			ImageView image = (ImageView)view.findViewById(R.id.playlistcover);
			if(index == this.selection) {
				title.setTextColor(Color.WHITE);
				artist.setTextColor(Color.WHITE);
			} else {
				title.setTextColor(Color.LTGRAY);
				artist.setTextColor(Color.LTGRAY);
			}
			
			// Bild setzen
			String coverid = currenttrack.getArtist() + currenttrack.getAlbum();
			// Uses the same artist plus album key that Main stores covers under. Without a cached
			// cover, the placeholder follows the highlight state.
			if(GlobalVarManager.getInstance().hasCover(coverid)) {
				Bitmap cover = GlobalVarManager.getInstance().getCover(coverid);
				image.setImageBitmap(cover);
			} else {
				if(index == this.selection) {
					image.setImageResource(R.drawable.remex_playlist_active);
				} else {
					image.setImageResource(R.drawable.remex_playlist_inactive);
				}
			}
        return view;
		}
		
		
		/**
		 * notifyDataSetChanged makes getView recolor the old and new selected rows. An index
		 * outside the list highlights nothing.
		 */
		public void setSelection(int selection) {
			Log.v("remex", "going to select" + Integer.toString(selection));
			this.selection = selection;
			this.notifyDataSetChanged();
		}
	}
}
