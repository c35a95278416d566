/*
 * Holds the URL-updater settings: the listing URL, the local target directory, and the client
 * server's base URL. getTargetPath resolves ${user.dir} and ${user.home} and stores the resolved
 * path back into the field.
 */
package com.velnefen.updater.configuration;

public class UrlBasedUpdater {
	private String sourceUrl;
	private String targetPath;
	private String clientServer;

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getClientServer() {
		return clientServer;
	}

	public void setClientServer(String clientServer) {
		this.clientServer = clientServer;
	}

	public String getTargetPath() {
		targetPath = Configuration.replaceWithSystemVariables(targetPath);
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

}
