package it.rennotec.aida.conf;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The settings of AIDA Link, read by Spring Boot from the properties named aida.* (for instance
 * aida.host in application.properties or --aida.host=... on the command line): the DocuShare
 * server and account, the AIDA endpoints files are fetched from, and the download folder.
 */
@Configuration
@ConfigurationProperties(prefix = "aida")
public class AppConfig {

	/** Host of the DocuShare server. */
	private String host = "localhost";
	/** RMI port of the DocuShare server. */
	private int port = 1099;
	/** DocuShare login domain. */
	private String domain = "DocuShare";
	/** DocuShare account; without it the DocuShare module is off. */
	private String username;
	/**
	 * Password of the DocuShare account.
	 */
	private String password;
	/** URL the PDF files of jobs are fetched from, followed by /auth. */
	private String assetEndpoint;
	/** URL the other files of jobs are fetched from, followed by /type/auth. */
	private String downloadEndpoint;
	/** Folder for downloaded files; the temp folder when blank. */
	private String downloadFolder;
	/** Logs a test error at start, to check that errors reach the log. */
	private boolean testError = false;

	public String getHost() {
		return host;
	}

	/**
	 * Spring Boot binds aida.* through these setters, so renaming a setter renames its property;
	 * relaxed binding also accepts forms such as aida.download-folder.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAssetEndpoint() {
		return assetEndpoint;
	}

	public void setAssetEndpoint(String assetEndpoint) {
		this.assetEndpoint = assetEndpoint;
	}

	public String getDownloadEndpoint() {
		return downloadEndpoint;
	}

	public void setDownloadEndpoint(String downloadEndpoint) {
		this.downloadEndpoint = downloadEndpoint;
	}

	public String getDownloadFolder() {
		return downloadFolder;
	}

	public void setDownloadFolder(String downloadFolder) {
		this.downloadFolder = downloadFolder;
	}

	public boolean isTestError() {
		return testError;
	}

	public void setTestError(boolean testError) {
		this.testError = testError;
	}
}
