/*
 * Stand-in for the store server (store-a.example, store-b.example) and the news server
 * (news.example), which can't be had here. It serves the files under stubs/www over HTTP on
 * this machine; stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points those host
 * names at 127.0.0.1. The port is 80, the one the app's addresses imply.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServers {
	private static HttpServer server;

	/** Starts the server once; later calls leave it running. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		final File root = new File(System.getProperty("stubs.www", "stubs/www")).getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			File f = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = f.isFile() && f.getPath().startsWith(root.getPath());
			byte[] body = found ? Files.readAllBytes(f.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Stops the server, so that a request fails as with no server. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}
}
