/*
 * Keeps one shared TCP client connection per host and port and turns each line the server sends
 * into a JSON object passed to every registered Main listener. getInstance hands out the shared
 * instance, replacing it (and closing the old one if connected) when a different host or port is
 * asked for. connect opens the socket with a one-second timeout, sets up the writer and input
 * stream, then starts BackgroundTask. BackgroundTask reads lines until the stream ends or fails,
 * and each parsed object reaches the listeners through onProgressUpdate on the UI thread. send
 * writes one line and flushes it.
 */
package de.obretix.android.remex;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

	public static int CONNECTION_ESTABLISHED = 1;
	public static int CONNECTION_IO_ERROR = 2;
	public static int CONNECTION_UNKOWN_HOST = 3;
	public static int CONNECTION_ALREADY_ESTABLISHED = 4;

	private final String host;
	private final int port;

	private PrintWriter writer;
	private BufferedReader reader;

	private BufferedInputStream inputstream;

	private Socket socket;

	/**
	 * Replaced by getInstance whenever a different host or port is requested, so earlier holders
	 * keep the old object.
	 */
	private static SocketManager _self;
	private static final long serialVersionUID = -4340433788498756864L;
	/**
	 * Receivers of each parsed JSON object; addListener keeps duplicates out.
	 */
	private final ArrayList<Main> listeners = new ArrayList<Main>();

	public SocketManager(String host, int port) {
		super();
		this.host = host;
		this.port = port;
	}

	public static SocketManager getInstance(String host, int port) {
		if (_self == null) {
			_self = new SocketManager(host, port);
		} else if ((_self.host == null ? host != null : !_self.host.equals(host))
				|| _self.port != port) {
			// Host comparison is null-aware, so a null host matches only null; e.g. an instance
			// for port 8080 asked for 8081 is closed if connected and replaced.
			if (_self.isConnected()) {
				_self.close();
			}
			_self = new SocketManager(host, port);
		}
		return _self;
	}

	public boolean isConnected() {
		// False until connect creates a socket, and again after close clears it.
		return socket != null ? socket.isConnected() : false;
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public BufferedReader getReader() {
		return reader;
	}

	public int connect() {
		// connect to socket
		Log.v("remex","before try");
		try {
			// TODO check for maybe prior connections
			socket = new Socket();
			// Waits at most 1000 ms; a timeout is an IOException and yields CONNECTION_IO_ERROR.
			socket.connect(new InetSocketAddress(host, port), 1000);
			writer = new PrintWriter(new OutputStreamWriter(socket
					.getOutputStream()));
			inputstream = new BufferedInputStream(socket.getInputStream());
			// Started only after inputstream is set, because the task wraps that stream.
			new BackgroundTask().execute();
		} catch (UnknownHostException e) {
			return SocketManager.CONNECTION_UNKOWN_HOST;
		} catch (IOException e) {
			return SocketManager.CONNECTION_IO_ERROR;
		}
		return SocketManager.CONNECTION_ESTABLISHED;
	}

	public int close() {
		try {
			// Shutting down input first makes the background reader see end of stream and stop;
			// close always returns 0.
			socket.shutdownInput();
			socket.shutdownOutput();
			socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
			// A failed shutdown, e.g. of a socket that never connected, still closes and clears it.
			try {
				socket.close();
			} catch (IOException e2) {}
			socket = null;
		}
		return 0;
	}

	public void send(String request) {
		// The writer has no auto-flush, so flush is needed to push the line out at once.
		writer.println(request);
		writer.flush();
	}

	private ArrayList<String> receive() {
		String rLine;
		ArrayList<String> response = new ArrayList<String>();
		try {
			while ((rLine = reader.readLine()) != null) {
				response.add(rLine);
			}
		} catch (IOException e) {
			// stop reading on error and return what was read so far
		}
		return response;
	}

	public ArrayList<String> request(String request) {
		ArrayList<String> response = null;
		if (connect() == 0) {
			send(request);
			response = receive();
		}
		return response;
	}

	class BackgroundTask extends AsyncTask<String, Object, Long> {

		@Override
		protected Long doInBackground(String... params) {
			// call close() to break loop after connection was closed
			BufferedReader bfr = new BufferedReader(new InputStreamReader(
					inputstream));
			String input;
			try {
				// Each line should hold one complete JSON object; a line that fails to parse is
				// logged and skipped without ending the loop.
				while ((input = bfr.readLine()) != null) {
					System.out.println(input);
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(input);
						System.out.println("got jsonobj:" + jsonobj);
						publishProgress(jsonobj);
					} catch (JSONException e) {
						Log.v("remex-socketmanager", "Couldn't read JSONObject: "+e.toString());
					}
				}
			} catch (IOException e) {
				Log.v("remex-socketmanager","Socket Exception");
			}
			Log.v("remex-socketmanager","BackgroundTask finished");
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// publishProgress is called with one object each time, so only the first value is
			// read.
			JSONObject jsonobj = (JSONObject) values[0];
			for ( Main listener : listeners ) {
				listener.process(jsonobj);
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
		}
	}

	public void addListener(Main listener) {
		Log.v("remex" , "added listener: "+listener.toString());
		// Relies on Main's equals to detect a listener already registered.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
