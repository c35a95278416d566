/*
 * Updates and then launches a client application. The constructor reads configuration.json with
 * Gson and points log4j's file output at the target path joined with the configured log path. main
 * then runs the steps in order: set JSSE properties, bind a local port so only one updater runs at
 * a time, ask the running client server to shut down, sync files from the source URL, and start
 * the command for the current OS in the target directory. The later steps read the configuration
 * loaded in the constructor.
 */
package com.velnefen;

import com.velnefen.updater.configuration.Configuration;
import com.velnefen.updater.updaters.UpdateFromUrl;
import com.velnefen.updater.utility.HttpUtility;
import com.velnefen.updater.utility.OSUtility;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class App {

	private Configuration configuration;
	private Process process;
	/**
	 * While this socket is bound, a second instance's start() fails to bind, which is how
	 * concurrent updaters are detected.
	 */
	private final int port = 1986;
	private final Gson gson = new Gson();
	private ServerSocket serverSocket = null;
	private static final Logger logger = Logger.getLogger(App.class);

	public App() {
		try {
			final JsonReader reader = new JsonReader(new FileReader(
					"configuration.json"));
			configuration = gson.fromJson(reader, Configuration.class);
			final String logFilePath = configuration.getUrlBasedUpdater().getTargetPath() + configuration.getUpdaterLogFilePath();
			// Must be set before configure below, because log4j resolves ${...} system-property
			// references when it reads the properties file.
			System.setProperty("updater.log.file.path", logFilePath);
			System.out.println(System.getProperty("updater.log.file.path"));
			PropertyConfigurator.configure(App.class.getResource("/log4j-file.properties"));
			logger.debug("Configuration file loaded");
		} catch (final FileNotFoundException e) {
			logger.error("Configuration file not found", e);
		}
	}

	public void start() throws IOException {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			logger.error("Another updater may be in use...", e);
			throw e;
		}
	}

	private void shutdownAllApps() {
		final HttpUtility httpUtility = new HttpUtility();
		try {
			httpUtility.request(configuration.getUrlBasedUpdater().getClientServer() + "server/shutdown");
		} catch (final IOException e) {
			logger.error("Failed to send shutdown request", e);
		}
	}

	private void execute() throws IOException {
		String startString;
		// isUnix is tested first, so a system matching both checks gets the Linux command.
		if (OSUtility.isUnix()) {
			startString = configuration.getLinuxExecutionCommand();
		} else if (OSUtility.isMac()) {
			startString = configuration.getMacOsXExecutionCommand();
		} else {
			startString = configuration.getWindowsExecutionCommand();
		}
		logger.info("Starting process with command: " + Configuration.replaceWithSystemVariables(startString));

		File dir = new File(configuration.getUrlBasedUpdater().getTargetPath());
		logger.info("Application directory: " + dir.getPath());
		// Split before ${user.dir} and ${user.home} are resolved, so a path with spaces stays one argument.
		final List<String> command = new ArrayList<>();
		// Splits on single spaces, e.g. "java -jar ${user.home}/app.jar" with user.home
		// "C:\Users\A B" gives three arguments. Two spaces in a row would produce an empty
		// argument.
		for (String part : startString.split(" "))
			command.add(Configuration.replaceWithSystemVariables(part));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(dir);
		// Returns once the child process is launched; the updater does not wait for it to finish.
		process = pb.start();
	}

	private void update() {
		// With no URL section configured, nothing is downloaded. A failed update is logged but not
		// rethrown, so execute() still launches the files already on disk.
		if (configuration.getUrlBasedUpdater() != null) {
			final UpdateFromUrl updater = new UpdateFromUrl(configuration);
			try {
				updater.update();
			} catch (final IOException e) {
				logger.error("Update failed", e);
			}
		}
	}

	public static void main(String[] args) {
		// These JSSE properties must be set before any HTTPS connection is opened. Both stores
		// read the file "jssecacerts" relative to the working directory, SNI is off, and HTTPS is
		// limited to TLSv1.2.
		System.setProperty("javax.net.ssl.keyStore", "jssecacerts");
		System.setProperty("javax.net.ssl.trustStore", "jssecacerts");
		System.setProperty("jsse.enableSNIExtension", "false");
		System.setProperty("https.protocols", "TLSv1.2");
		
		App updater =  new App();

		// The order matters. The port check comes first, so a second instance stops before
		// touching anything. update() runs before execute(), so the launched program sees the new
		// files. Any exception skips the remaining steps.
		try {
			updater.start();
			updater.shutdownAllApps();
			updater.update();
			updater.execute();
		} catch (Exception e) {
			logger.error("Application encountered an error", e);
		}

	}
}
