// Stand-in for the application that the updater keeps up to date: it listens on localhost
// (port 8081, or the first argument) and answers GET /server/shutdown by replying and exiting.
// Run from the updater's target folder: java ClientApp.java [port]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ClientApp {

	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/server/shutdown", exchange -> {
			final byte[] body = "shutting down\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			System.exit(0);
		});
		server.start();
	}
}
