/*
 * Stand-in for Exaile and its remote-control plug-in, for trying and testing the app. It plays no
 * sound: it keeps a playlist read from a file and a player state, answers the app's command words
 * over TCP with one JSON object a line, and prints each command and the state that follows.
 *
 * Run: java stubs/ExaileServer.java PORT PLAYLIST_FILE   (port 0 picks a free one)
 * Playlist file: one track a line, tab-separated: artist, title, album, duration in seconds and
 * optionally a cover image file, relative to the playlist file.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ExaileServer {
	record Track(String artist, String title, String album, int duration, Path cover) {}

	private final List<Track> tracks = new ArrayList<>();
	private int index;
	private int position;
	private long since = System.currentTimeMillis();
	private boolean playing = true;
	private int volume = 50;

	public static void main(String[] args) throws IOException {
		ExaileServer server = new ExaileServer();
		Path file = Path.of(args[1]);
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length >= 4) {
				server.tracks.add(new Track(f[0], f[1], f[2], Integer.parseInt(f[3].trim()),
						f.length > 4 ? file.resolveSibling(f[4].trim()) : null));
			}
		}
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("ExaileServer listening on port " + listener.getLocalPort()
				+ " with " + server.tracks.size() + " tracks");
		while (true) {
			Socket socket = listener.accept();
			new Thread(() -> server.serve(socket)).start();
		}
	}

	private void serve(Socket socket) {
		System.out.println("connection from " + socket.getRemoteSocketAddress());
		try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isBlank()) {
					String reply = handle(line.trim());
					if (reply != null) {
						out.println(reply);
					}
				}
			}
		} catch (IOException e) {
			System.out.println("connection error: " + e.getMessage());
		}
		System.out.println("connection closed");
	}

	synchronized String handle(String command) throws IOException {
		System.out.println("< " + command);
		String[] parts = command.split(":", 2);
		String reply = null;
		switch (parts[0]) {
			case "GET_SONG" -> reply = trackMessage();
			case "PLAYLIST" -> {
				StringBuilder list = new StringBuilder();
				for (int i = 0; i < tracks.size(); i++) {
					Track t = tracks.get(i);
					list.append(i == 0 ? "" : ",").append(quote(String.valueOf(i))).append(":{\"artist\":").append(quote(t.artist()))
							.append(",\"title\":").append(quote(t.title())).append(",\"album\":").append(quote(t.album())).append('}');
				}
				reply = "{\"playlist\":{" + list + "}}";
			}
			case "GET_COVER" -> {
				Track t = tracks.get(index);
				if (t.cover() != null) {
					reply = "{\"cover\":{\"artist\":" + quote(t.artist()) + ",\"album\":" + quote(t.album()) + ",\"image\":"
							+ quote(Base64.getEncoder().encodeToString(Files.readAllBytes(t.cover()))) + "}}";
				}
			}
			case "NEXT" -> reply = play(Math.min(index + 1, tracks.size() - 1));
			case "PREVIOUS" -> reply = play(Math.max(index - 1, 0));
			case "PLAY_SONG" -> {
				int wanted = number(parts);
				if (wanted >= 0 && wanted < tracks.size()) {
					reply = play(wanted);
				} else {
					System.out.println("refused: no track " + (parts.length > 1 ? parts[1] : ""));
				}
			}
			case "SEEK_SONG" -> {
				int seconds = number(parts);
				if (seconds >= 0) {
					position = Math.min(seconds, tracks.get(index).duration());
					since = System.currentTimeMillis();
					reply = trackMessage();
				} else {
					System.out.println("refused: no position " + (parts.length > 1 ? parts[1] : ""));
				}
			}
			case "PLAY" -> {
				position = position();
				since = System.currentTimeMillis();
				playing = !playing;
			}
			case "VOL_UP" -> volume = Math.min(volume + 10, 100);
			case "VOL_DOWN" -> volume = Math.max(volume - 10, 0);
			default -> System.out.println("unknown command");
		}
		Track t = tracks.get(index);
		System.out.println("  track " + index + ": " + t.artist() + " - " + t.title() + " at " + position() + "/" + t.duration()
				+ "s, " + (playing ? "playing" : "paused") + ", volume " + volume);
		return reply;
	}

	private String play(int wanted) {
		index = wanted;
		position = 0;
		since = System.currentTimeMillis();
		return trackMessage();
	}

	/** Seconds into the current track: it grows while playing and stops at the duration. */
	private int position() {
		long elapsed = playing ? (System.currentTimeMillis() - since) / 1000 : 0;
		return (int) Math.min(position + elapsed, tracks.get(index).duration());
	}

	private String trackMessage() {
		Track t = tracks.get(index);
		return "{\"track\":{\"title\":" + quote(t.title()) + ",\"artist\":" + quote(t.artist()) + ",\"album\":" + quote(t.album())
				+ ",\"duration\":" + t.duration() + ",\"position\":" + position() + ",\"index\":" + quote(String.valueOf(index)) + "}}";
	}

	private static int number(String[] parts) {
		try {
			return Integer.parseInt(parts[1].trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String quote(String text) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			switch (c) {
				case '"' -> s.append("\\\"");
				case '\\' -> s.append("\\\\");
				default -> s.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return s.append('"').toString();
	}
}
