/*
 * Runs App as its own JVM in a fresh folder and checks its console output, log and files.
 * configure writes configuration.json for local ports, and a scenario starts the servers it needs
 * and waits until they accept connections before running the updater. Processes started here are
 * killed after each test. The application that the updater starts is not among them, so the first
 * scenario stops it over HTTP.
 */
package com.velnefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the updater as its user does: a java process in a folder that holds its configuration.json,
 * against the stand-ins in stubs/.
 */
class AppTest {

	private static final Path RELEASE = Paths.get("stubs/release").toAbsolutePath();

	@TempDir
	Path temp;

	/** The updater's folder, with a space in its name as user.dir often has. */
	Path dir;

	/**
	 * Every process started by java or runApp, killed after each test so none outlives a failing
	 * one.
	 */
	private final List<Process> processes = new ArrayList<>();

	@BeforeEach
	void makeDir() throws IOException {
		dir = Files.createDirectory(temp.resolve("user dir"));
	}

	@AfterEach
	void stopProcesses() {
		processes.forEach(Process::destroyForcibly);
	}

	@Test
	void shutsDownUpdatesAndStartsTheApplication() throws Exception {
		final int updatePort = freePort(), clientPort = freePort();
		java("stubs/UpdateServer.java", RELEASE.toString(), String.valueOf(updatePort));
		final Process running = java(RELEASE.resolve("ClientApp.java").toString(), String.valueOf(clientPort));
		// Both servers must accept connections before the updater runs, or its list request and
		// its shutdown request would fail.
		awaitPort(updatePort);
		awaitPort(clientPort);
		configure(updatePort, clientPort, "java ClientApp.java " + clientPort);

		final String output = runApp();

		assertTrue(running.waitFor(10, TimeUnit.SECONDS), "the running application got its shutdown request");
		for (String file : new String[] { "ClientApp.java", "conf/user.properties" })
			assertArrayEquals(Files.readAllBytes(RELEASE.resolve(file)), Files.readAllBytes(dir.resolve("app/" + file)));
		final String log = Files.readString(dir.resolve("app/updater.log"));
		// updaterLogFilePath is relative, yet the log is expected under app/, next to the updated
		// files.
		assertTrue(log.contains("creating file ... " + dir.resolve("app/conf/user.properties")), log);
		assertFalse(output.contains("log4j:"), output);
		// ClientApp.java stands only in app/, so the started application ran there.
		awaitPort(clientPort);
		try (InputStream in = new URL("http://localhost:" + clientPort + "/server/shutdown").openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	void doesNothingWhileAnotherUpdaterHoldsThePort() throws Exception {
		configure(freePort(), freePort(), "touch started");
		final String output;
		// Holding port 1986 makes the updater take itself for a second instance, so it must
		// neither update nor start the command.
		try (ServerSocket lock = new ServerSocket(1986)) {
			output = runApp();
		}
		assertTrue(output.contains("Another updater may be in use..."), output);
		assertFalse(output.contains("Update failed") || output.contains("Starting process"), output);
		assertFalse(Files.exists(dir.resolve("app/started")));
	}

	@Test
	void reportsAMissingConfigurationAndStartsTheApplicationWhenTheUpdateFails() throws Exception {
		// dir holds no configuration.json yet, so the first run must report it as missing.
		String output = runApp();
		assertTrue(output.contains("Configuration file not found"), output);
		assertTrue(output.contains("Application encountered an error"), output);

		// Nothing listens on either free port, so the update fails, yet the command must still
		// run; ${user.dir} in it is expected to become dir.
		configure(freePort(), freePort(), "touch ${user.dir}/app/started");
		output = runApp();
		assertTrue(output.contains("Update failed"), output);
		// The command may finish after the updater exits, so this waits up to 100 × 100 ms.
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("app/started")); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(dir.resolve("app/started")), output);
	}

	private void configure(int updatePort, int clientPort, String command) throws IOException {
		Files.writeString(dir.resolve("configuration.json"), "{\"urlBasedUpdater\": {\"sourceUrl\": \"http://localhost:"
				+ updatePort + "/updater/list.php/\", \"targetPath\": \"${user.dir}/app/\", \"clientServer\": \"http://localhost:"
				+ clientPort + "/\"}, \"userSpecificFiles\": [\"user.properties\"], \"linuxExecutionCommand\": \"" + command
				+ "\", \"macOsXExecutionCommand\": \"" + command + "\", \"windowsExecutionCommand\": \"" + command
				+ "\", \"updaterLogFilePath\": \"updater.log\"}");
	}

	private String runApp() throws Exception {
		// Runs App from the test classpath with dir as its working directory, which makes user.dir
		// point at dir; stderr is merged into the captured output.
		final Process app = new ProcessBuilder(javaCommand(), "-cp", System.getProperty("java.class.path"), App.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		processes.add(app);
		final String output = new String(app.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		app.waitFor();
		return output;
	}

	private Process java(String... args) throws IOException {
		final List<String> command = new ArrayList<>(List.of(javaCommand()));
		command.addAll(List.of(args));
		// Output is discarded so the helper servers never block on a full pipe that no one reads.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		processes.add(process);
		return process;
	}

	private static String javaCommand() {
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket closes on return, so the port is
		// free but not reserved.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void awaitPort(int port) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("nothing listens on port " + port);
	}
}
