package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The configuration bean of the archive service, kept in ArchiveServer.properties: the RMI
 * address of the archive site and the admin account used there, the date property that marks
 * objects for archiving, how often (in minutes, 0 turns it off) the archiver looks for them,
 * and the log level.
 */
public class DSArchivePropertyBean implements LoggingSetter, Serializable {

	private static final long serialVersionUID = 1L;

	// Keys to Property Map
	private static final String RMI_ADDRESS = "RMIAddress";
	private static final String LOGLEVEL = "logLevel";
	private static final String ARCHIVE_DATE_PROP = "archiveDateProp";
	private static final String ADMIN_DOMAIN_NAME = "adminDomainName";
	private static final String ADMIN_USER_NAME = "adminUserName";
	private static final String PASSWORD = "password";
	private static final String ARCHIVE_CHECK_INTERVAL = "archiveCheckInterval";

	private Properties valueMap;

	public DSArchivePropertyBean() {
		valueMap = new Properties();
	}

	/**
	 * A missing key gives defaultValue. A stored value is returned as it is, without trimming.
	 */
	private String get(String key, String defaultValue) {
		return valueMap.getProperty(key, defaultValue);
	}

	/**
	 * A null value removes the key, so the getter falls back to its default. Properties itself
	 * would reject a null value.
	 */
	private void set(String key, String value) {
		if (value == null) {
			valueMap.remove(key);
		} else {
			valueMap.setProperty(key, value);
		}
	}

	/** RMI address of the archive site, e.g. //host:1099/DocuShare.dsservice; "" if none. */
	public String getRMIAddress() {
		return get(RMI_ADDRESS, "");
	}

	public void setRMIAddress(String address) {
		set(RMI_ADDRESS, address);
	}

	public String getLogLevel() {
		return get(LOGLEVEL, "info");
	}

	public void setLogLevel(String logLevel) {
		set(LOGLEVEL, logLevel);
	}

	/** Name of the date property whose date marks an object for archiving. */
	public String getArchiveDateProp() {
		return get(ARCHIVE_DATE_PROP, "");
	}

	public void setArchiveDateProp(String prop) {
		set(ARCHIVE_DATE_PROP, prop);
	}

	public String getAdminDomainName() {
		return get(ADMIN_DOMAIN_NAME, "");
	}

	public void setAdminDomainName(String domain) {
		set(ADMIN_DOMAIN_NAME, domain);
	}

	public String getAdminUserName() {
		return get(ADMIN_USER_NAME, "");
	}

	public void setAdminUserName(String user) {
		set(ADMIN_USER_NAME, user);
	}

	public String getPassword() {
		return get(PASSWORD, "");
	}

	public void setPassword(String password) {
		set(PASSWORD, password);
	}

	/** Minutes between two archiving passes; 0 (the default) turns archiving off. */
	public int getArchiveCheckInterval() {
		// Parsed on every call. Surrounding spaces are allowed, e.g. " 15 " gives 15, but a blank
		// or non-numeric value throws NumberFormatException.
		return Integer.parseInt(get(ARCHIVE_CHECK_INTERVAL, "0").trim());
	}

	public void setArchiveCheckInterval(int minutes) {
		set(ARCHIVE_CHECK_INTERVAL, String.valueOf(minutes));
	}

	/**
	 * Saves the properties to the file.
	 */
	public void store(String path) throws IOException {
		// Creates the file or truncates it. Properties.store writes ISO 8859-1 with escapes, under
		// a comment line and a timestamp line.
		OutputStream os = new FileOutputStream(new File(path));
		try {
			valueMap.store(os, "Archive service configuration");
		} finally {
			os.close();
		}
	}

	/**
	 * Loads the properties from the file.
	 */
	public void load(String path) throws IOException {
		// Loaded keys are added to the map and replace existing values. Keys that are not in the
		// file keep their current values.
		InputStream is = new FileInputStream(new File(path));
		try {
			valueMap.load(is);
		} finally {
			is.close();
		}
	}
}
