/*
 * Runs UpdateFromUrl once against an in-process HTTP server whose listing mixes old, new,
 * user-specific, .svn and parent-directory entries, then checks which local files were replaced.
 * Downloaded files can be told apart because the server answers each with its own path, while
 * seeded local files hold "local".
 */
package com.velnefen.updater.updaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velnefen.updater.configuration.Configuration;
import com.velnefen.updater.configuration.UrlBasedUpdater;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateFromUrlTest {

	@TempDir
	Path dir;

	@Test
	void downloadsOnlyNewerFilesThatAreNotUserSpecificAndSkipsSvnAndParentLinks() throws Exception {
		// Local files are written just before the update, so the 2000 mtime is older than old.txt
		// and the 2099 mtimes are newer than every other file.
		final String list = link("old.txt", "20000101000000") + link("new.txt", "20991231235959")
				+ link("conf/user.properties", "20991231235959") + link(".svn/entries", "20991231235959")
				+ link("../outside.txt", "20991231235959");
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/updater/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			final byte[] body = (path.endsWith("list.php/") ? list : "served " + path).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final Path app = dir.resolve("app");
		for (String file : new String[] { "old.txt", "new.txt", "conf/user.properties" }) {
			Files.createDirectories(app.resolve(file).getParent());
			Files.writeString(app.resolve(file), "local");
		}
		final UrlBasedUpdater urlBasedUpdater = new UrlBasedUpdater();
		urlBasedUpdater.setSourceUrl("http://localhost:" + server.getAddress().getPort() + "/updater/list.php/");
		urlBasedUpdater.setTargetPath(app + "/");
		final Configuration configuration = new Configuration();
		configuration.setUrlBasedUpdater(urlBasedUpdater);
		// Matched by file name alone, though the listing names it conf/user.properties.
		configuration.setUserSpecificFiles(List.of("user.properties"));

		try {
			new UpdateFromUrl(configuration).update();
		} finally {
			// Stopped in finally so the server thread does not outlive a failing update.
			server.stop(0);
		}

		assertEquals("local", Files.readString(app.resolve("old.txt")));
		assertEquals("served /updater/new.txt", Files.readString(app.resolve("new.txt")));
		assertEquals("local", Files.readString(app.resolve("conf/user.properties")));
		assertFalse(Files.exists(app.resolve(".svn")));
		// A followed ../ link would have written outside.txt into dir, the parent of the target
		// folder.
		assertFalse(Files.exists(dir.resolve("outside.txt")));
	}

	private static String link(String path, String mtime) {
		return "<a href=\"/updater/" + path + "\" hash=\"\" mtime=\"" + mtime + "\">" + path + "</a>\n";
	}
}
