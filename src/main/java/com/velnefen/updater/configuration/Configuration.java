/*
 * Holds the settings Gson binds from configuration.json: the URL-updater section, one launch
 * command per OS, the log file path, and file names the updater must not overwrite. The static
 * helpers substitute ${user.dir} and ${user.home} with the matching JVM system properties. Every
 * other placeholder is left as written.
 */
package com.velnefen.updater.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Configuration {
	private UrlBasedUpdater urlBasedUpdater;
	/**
	 * UpdateFromUrl compares these against bare file names (File.getName()), so an entry protects
	 * that name in every directory.
	 */
	private List<String> userSpecificFiles = new ArrayList<String>();
	/**
	 * The empty defaults survive when a key is absent, since Gson keeps field initializers for
	 * classes with a no-arg constructor.
	 */
	private String windowsExecutionCommand = new String();
	private String linuxExecutionCommand = new String();
	private String macOsXExecutionCommand = new String();
	private String updaterLogFilePath = new String();

	public UrlBasedUpdater getUrlBasedUpdater() {
		return urlBasedUpdater;
	}

	public void setUrlBasedUpdater(UrlBasedUpdater urlBasedUpdater) {
		this.urlBasedUpdater = urlBasedUpdater;
	}

	public String getWindowsExecutionCommand() {
		return windowsExecutionCommand;
	}

	public void setWindowsExecutionCommand(String windowsExecutionCommand) {
		this.windowsExecutionCommand = windowsExecutionCommand;
	}

	public String getLinuxExecutionCommand() {
		return linuxExecutionCommand;
	}

	public void setLinuxExecutionCommand(String linuxExecutionCommand) {
		this.linuxExecutionCommand = linuxExecutionCommand;
	}

	public String getMacOsXExecutionCommand() {
		return macOsXExecutionCommand;
	}

	public void setMacOsXExecutionCommand(String macOsXExecutionCommand) {
		this.macOsXExecutionCommand = macOsXExecutionCommand;
	}

	public String getUpdaterLogFilePath() {
		return updaterLogFilePath;
	}

	public void setUpdaterLogFilePath(String updaterLogFilePath) {
		this.updaterLogFilePath = updaterLogFilePath;
	}

	public List<String> getUserSpecificFiles() {
		return userSpecificFiles;
	}

	public void setUserSpecificFiles(List<String> userSpecificFiles) {
		this.userSpecificFiles = userSpecificFiles;
	}

	/**
	 * A literal replace, not a regex, of every occurrence. For example, "${user.home}/app" with
	 * user.home "/home/x" becomes "/home/x/app".
	 */
	public static String replaceWithSystemVariables(String value) {
		value = value.replace("${user.dir}", System.getProperty("user.dir"));
		value = value.replace("${user.home}", System.getProperty("user.home"));
		return value;
	}

	/**
	 * Rewrites the caller's collection in place, so the collection must be mutable. It resolves
	 * into a copy first, then clears and refills. For a Set, two entries that resolve to the same
	 * string merge into one.
	 */
	public static void replaceWithSystemVariables(Collection<String> values) {
		List<String> temp = new ArrayList<>();
		for (String value : values) {
			temp.add(replaceWithSystemVariables(value));
		}
		values.clear();
		values.addAll(temp);
	}

}
