/*
 * Holds one track's index and metadata; equality and hashing use only artist and album, so two
 * tracks by the same artist on the same album are equal whatever their index or title.
 */
package de.obretix.android.remex;

/*
 * saves the information which artist, album, ... the song
 * has and its index
 */
class Track {
	private final int index;
	private final String artist;
	private final String title;
	private final String album;
	private final long coverhash;

	public Track(int index, String artist, String title, String album, long coverhash) {
		this.index = index;
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.coverhash = coverhash;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		// A null album or artist on the other track throws NullPointerException.
		if ((o instanceof Track) && ((Track) o).album.equals(this.album)
				&& ((Track) o).artist.equals(this.artist)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals; artist "A" with album "B" hashes like artist "AB" with album "".
		return (this.artist + this.album).hashCode();
	}

}
