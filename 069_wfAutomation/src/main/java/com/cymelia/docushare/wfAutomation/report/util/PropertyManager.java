/*
 * Holds the settings from ds_wf_automation.properties in one static Properties object, loaded once
 * when the class is first used. The getters read from that cached copy, and reLoadProperties
 * empties it and reads the file again. getParameter instead reads the file fresh on each call and
 * never touches the cache.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.util.Properties;

public class PropertyManager {

	/**
	 * Shared by all callers and replaced in place by reLoadProperties.
	 */
	static Properties appProps = new Properties();

	static {
		// A failed load is only printed, which leaves the object empty, so getProperty returns
		// null for every key.
		loadProperties();
	}

	private PropertyManager() {

	}

	public static String getProperty(String key) {
		return appProps.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		String value = appProps.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Throws a NullPointerException when the key is missing and a NumberFormatException when the
	 * value is not numeric; surrounding spaces are trimmed.
	 */
	public static int getPropertyAsInt(String key) {
		return Integer.parseInt(appProps.getProperty(key).trim());
	}

	public static int getPropertyAsInt(String key, String defaultValue) {
		// Throws when the stored value is non-numeric; the default applies when the key is missing
		// or the stored value is 0.
		String rawValue = appProps.getProperty(key);
		// The default is parsed before the stored value, so a non-numeric default throws even when
		// the key exists. For example, a stored " 7 " gives 7, while a stored "0" with default "5"
		// gives 5.
		int defaultIntValue = Integer.parseInt(defaultValue);
		if (rawValue == null) {
			return defaultIntValue;
		}
		int intValue = Integer.parseInt(rawValue.trim());
		if (intValue == 0) {
			return defaultIntValue;
		}
		return intValue;
	}

	/**
	 * Between the clear and the load, lookups see no properties and return null.
	 */
	public static void reLoadProperties() {
		appProps.clear();
		loadProperties();
	}

	public static  void loadProperties() {
		try {
			String filePath = DSUtil.getConfigLocation("com.cymelia.docushare.wfAutomation.config", "ds_wf_automation.properties");
			FileInputStream fileInputStream = new FileInputStream(filePath);
			appProps.load(fileInputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file cannot be read or the key is missing.
	 */
	public static String getParameter(String parameterStr) {
		FileInputStream fis = null;
		Properties props = null;

		try {

			String filePath = DSUtil.getConfigLocation("com.cymelia.docushare.wfAutomation.config", "ds_wf_automation.properties");
			fis = new FileInputStream(filePath);

			props = new Properties();

			props.load(fis);

		} catch (Exception e) {
			System.err
					.println("Can't read the properties file: ds_wf_automation.properties. ");
			return null;
		}
		try {
			return props.getProperty(parameterStr);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the sourceCollection
	 */
	public static String getSourceCollection() {
		String sourceCollection = null;
		// Read from the cached properties, so a change to the file is seen only after
		// reLoadProperties.
		sourceCollection = getProperty("sourceCollection");
		return sourceCollection;
	}
}
