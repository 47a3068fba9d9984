import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts stubs/StandIn.java as its README start does, and points the game's HTTP proxy at it. */
final class StandInServer {

	private static Process process;

	static void start() throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/StandIn.java", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.startsWith("stand-in listening on ")) {
			throw new IllegalStateException("the stand-in did not start: " + line);
		}
		useProxy(line.substring(line.lastIndexOf(' ') + 1));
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
		return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	static void stop() {
		process.destroy();
	}
}
