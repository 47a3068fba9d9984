import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts stubs/StandIn.java as its README start does, and points the game's HTTP proxy at it. */
final class StandInServer {

	private static Process process;

	private static final List<String> requests = new ArrayList<String>();

	static void start() throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/StandIn.java", "0").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.startsWith("stand-in listening on ")) {
			throw new IllegalStateException("the stand-in did not start: " + line);
		}
		useProxy(line.substring(line.lastIndexOf(' ') + 1));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String request; (request = out.readLine()) != null;) {
						synchronized (requests) {
							requests.add(request);
						}
					}
				} catch (Exception e) {
					// the stand-in stopped
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** The parameters of the last request the stand-in took for a path, as it decoded them. */
	static String lastRequest(String path) throws Exception {
		Thread.sleep(200); // for the reader to take its log line
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				// The trailing space keeps a path from matching a longer path that starts with it.
				if (requests.get(i).startsWith(path + " ")) {
					return requests.get(i).substring(path.length() + 1);
				}
			}
		}
		return null;
	}

	static void useProxy(String port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	/** Fetches a URL the way the game does, through the proxy. */
	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		in.close();
		// ISO-8859-1 maps each byte to one char, so PNG bodies come through unchanged.
		return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	static void stop() {
		process.destroy();
	}
}
