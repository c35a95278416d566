// Stand-in for the update web server: serves a folder the way the updater reads it.
// Run: java stubs/UpdateServer.java <folder> <port>
// GET /updater/list.php/ lists every file under the folder as <a href="/updater/<path>" hash="<md5>" mtime="<yyyyMMddHHmmss>">;
// GET /updater/<path> answers that file's bytes, 404 when it is absent.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		final Path root = Paths.get(args[0]).toAbsolutePath().normalize();
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/updater/", exchange -> {
			final String path = exchange.getRequestURI().getPath().substring("/updater/".length());
			final Path file = root.resolve(path).normalize();
			if (path.startsWith("list.php")) {
				reply(exchange, 200, list(root).getBytes(StandardCharsets.UTF_8));
			} else if (file.startsWith(root) && Files.isRegularFile(file)) {
				reply(exchange, 200, Files.readAllBytes(file));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
		server.start();
		System.out.println("Update server stand-in serving " + root + " on port " + args[1]);
	}

	private static String list(Path root) throws IOException {
		final StringBuilder html = new StringBuilder("<html><body>\n");
		final List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			final String relative = root.relativize(file).toString().replace('\\', '/');
			final String mtime = new SimpleDateFormat("yyyyMMddHHmmss").format(Files.getLastModifiedTime(file).toMillis());
			html.append("<a href=\"/updater/" + relative + "\" hash=\"" + md5(Files.readAllBytes(file)) + "\" mtime=\"" + mtime
					+ "\">" + relative + "</a><br>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private static String md5(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
