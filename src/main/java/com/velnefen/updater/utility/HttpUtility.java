/*
 * Fetches URLs through java.net.URL: request reads a response to its end and discards it, while
 * downloadTrust writes a URL's content into a file.
 */
package com.velnefen.updater.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class HttpUtility {

	public void request(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			IOUtils.consume(in);
		}
	}

	public void downloadTrust(String url, File target) throws IOException {
		FileUtils.copyURLToFile(new URL(url), target);
	}
}
