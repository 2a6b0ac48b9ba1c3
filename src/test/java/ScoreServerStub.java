/*
 * Starts stubs/ScoreServer.java as a child process on port 8765 and returns only once its first
 * output line shows it started. A daemon thread then copies every later line into printed, locking
 * on that list, so tests can poll for the server's messages. stop destroys the process.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Runs stubs/ScoreServer.java on the port Score-Server names and keeps what it prints. */
public final class ScoreServerStub {
	private final Process process;
	public final List<String> printed = new ArrayList<>();

	public ScoreServerStub() throws Exception {
		// Uses the java launcher of the runtime running the tests, so the child runs on the same
		// Java.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Merging stderr into stdout means a compile or bind error becomes the first line read and
		// fails the start check.
		process = new ProcessBuilder(java, "stubs/ScoreServer.java", "8765").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the server prints its first line or exits.
		String first = out.readLine();
		if (first == null || !first.startsWith("score server"))
			throw new IllegalStateException("the score server did not start: " + first);
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;)
					synchronized (printed) {
						printed.add(line);
					}
			} catch (Exception e) {
			}
		});
		// Daemon, so the reader never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	public void stop() {
		process.destroy();
	}
}
