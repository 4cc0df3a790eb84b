/*
 * Starts ExaileServer as a child JVM using the running JVM's java binary, with port 0 and the
 * sample playlist, and reads the chosen port from the first printed line. A background thread then
 * copies every later line, including error output, into printed, which count searches. await pumps
 * the Robolectric main looper while polling.
 */
package de.obretix.android.remex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Runs stubs/ExaileServer.java on the sample playlist as the README does, and keeps what it prints. */
class StandIn implements AutoCloseable {
	/**
	 * CopyOnWriteArrayList lets the reader thread append while a test thread streams over the
	 * list.
	 */
	final List<String> printed = new CopyOnWriteArrayList<>();
	final int port;
	private final Process process;

	StandIn() throws Exception {
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/ExaileServer.java", "0", "stubs/playlist.tsv").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String first = out.readLine();
		// E.g. "ExaileServer listening on port 41234 with 3 tracks" gives 41234; a first line
		// without "port N" stays unchanged and parseInt throws.
		port = Integer.parseInt(first.replaceAll(".*port (\\d+).*", "$1"));
		new Thread(() -> {
			try {
				out.lines().forEach(printed::add);
			} catch (UncheckedIOException stopped) {}
		}).start();
	}

	/** How often the stand-in printed this line. */
	long count(String line) {
		return printed.stream().filter(line::equals).count();
	}

	@Override
	public void close() {
		process.destroy();
	}

	/** Lets the main looper run until the condition holds, for at most five seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each pass, so a true condition returns at once;
		// otherwise it loops about every 20 ms until five seconds pass.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
