/*
 * Classifies the host system by substrings of the os.name property, lowercased once at class load,
 * and hands out the platform's path-list separator.
 */
package com.velnefen.updater.utility;

import java.io.File;

public class OSUtility {

	private static final String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static String getPathSeparator() {
		return File.pathSeparator;
	}
}
