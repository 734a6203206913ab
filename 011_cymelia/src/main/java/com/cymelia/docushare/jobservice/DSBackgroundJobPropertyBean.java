package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.config.LoggingSetter;
import com.cymelia.docushare.config.XMLConfigBean;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import org.jdom.Element;

/**
 * The configuration bean for the background job service.
 */
public class DSBackgroundJobPropertyBean implements java.io.Serializable, LoggingSetter, XMLConfigBean {
	
	// Keys to Property Map
	private static final String PROPERTIES = "properties";
	private static final String INTERVAL = "jobCheckIntervalSeconds";
	private static final String MAX_CONNECTIONS = "maxConnectionsDuringJobCheckInterval";
	private static final String LOGLEVEL = "logLevel";
	
	private Properties valueMap;
	
	/**
	 * Gets the time interval between job checking.
	 */
	public int getJobCheckIntervalSeconds() {
		if (valueMap.getProperty(INTERVAL) == null) {
			// Default is 5 seconds.
			return 5;
		} else {
			// A value that is not a number throws NumberFormatException here on every read. Values
			// normally come through fromElement, which checks them, or through load.
			return new Integer(valueMap.getProperty(INTERVAL)).intValue();
		}
	}

	/**
	 * Sets the time interval between job checking.
	 */
	public void setJobCheckIntervalSeconds(int newJobCheckIntervalSeconds) {
		valueMap.setProperty(INTERVAL, new Integer(newJobCheckIntervalSeconds).toString());
	}

	/**
	 * Gets the maximum number of connection requests during a job check
	 * interval for which the site still counts as idle.
	 */
	public int getMaxConnectionsDuringJobCheckInterval() {
		// The default is 50 requests per check interval. Above that, the site counts as busy.
		if (valueMap.getProperty(MAX_CONNECTIONS) == null) {
			// Default is 50 connections.
			return 50;
		} else {
			return new Integer(valueMap.getProperty(MAX_CONNECTIONS)).intValue();
		}
	}

	/**
	 * Sets the maximum number of connection requests during a job check
	 * interval for which the site still counts as idle.
	 */
	public void setMaxConnectionsDuringJobCheckInterval(int newMaxConnectionsDuringJobCheckInterval) {
		valueMap.setProperty(MAX_CONNECTIONS, new Integer(newMaxConnectionsDuringJobCheckInterval).toString());
	}

	/**
	 * Gets the string representation of the logging level
	 */
	public String getLogLevel() {
		if (valueMap.getProperty(LOGLEVEL) == null) {
			return "info";
		} else {
			return valueMap.getProperty(LOGLEVEL);
		}
	}

	/**
	 * Sets the string representation of the logging level
	 */
	public void setLogLevel(String newLoggingLevel) {
		valueMap.setProperty(LOGLEVEL, newLoggingLevel);
	}
	
	public DSBackgroundJobPropertyBean() {
		valueMap = new Properties();
	}

	private final String schemaResource = "DSBackgroundJobPropertyBean.rnc";

	/**
	 * @return the schema that governs the root node of the get response.
	 */
	public URL getGetResponseSchema() {
		return this.getClass().getResource(schemaResource);
	}
	/**
	 * @return the schema that governs the root node of the post request.
	 */
	public URL getPostRequestSchema() {
		return this.getClass().getResource(schemaResource);
	}
	/**
	 * @return the schema that governs the root node of the post response.
	 */
	public URL getPostResponseSchema() {
		return this.getClass().getResource(schemaResource);
	}
	/**
	 * Returns the content of this object as an XML element.
	 * @return the object value as an Element
	 */
	public Element toElement() {
		Element root;
		// Newlines are added as separate text nodes so the XML output has one child element per
		// line.
		root = new Element(PROPERTIES).addContent("\n")
			.addContent(new Element(INTERVAL).addContent(String.valueOf(getJobCheckIntervalSeconds()))).addContent("\n")
			.addContent(new Element(LOGLEVEL).addContent(getLogLevel())).addContent("\n")
			.addContent(new Element(MAX_CONNECTIONS).addContent(String.valueOf(getMaxConnectionsDuringJobCheckInterval())))
			.addContent("\n");
		return root;
	}
	/**
	 * Sets the value of the bean from an element.
	 * @param element the specification supplied by the user
	 */
	public void fromElement(Element element) throws Exception{
		// Each missing element keeps the current value, because the getter is passed in as the
		// default.
		setLogLevel(JDOMUtil.ref(element, LOGLEVEL, getLogLevel()));
		setJobCheckIntervalSeconds(
			parseInteger(element, INTERVAL, getJobCheckIntervalSeconds()));
		setMaxConnectionsDuringJobCheckInterval(
		    parseInteger(element, MAX_CONNECTIONS, getMaxConnectionsDuringJobCheckInterval()));
	}
	
	/**
	 * Turns a bad number into an IllegalArgumentException that names the setting. Example:
	 * maxConnectionsDuringJobCheckInterval set to "ten" fails, and the message names that key.
	 */
	private int parseInteger(Element element, String name, int defaultValue) {
		final String value = JDOMUtil.ref(element, name, String.valueOf(defaultValue));
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException(
				String.format("DSBackgroundJobPropertyBean %s: %s not integer", name, value));
		}
	}

	/**
	 * @return date the bean was last modified. Can be null.
	 */
	public Date getModificationDate() {
		return null;
	}
	
	/**
	 * Saves the property data to an external file (valuemap)
	 * @param path The path and filename to store
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void store(String path) throws IOException, FileNotFoundException {
	    // The stream is never closed, so its file handle stays open until it is garbage-collected.
	    FileOutputStream os = new FileOutputStream(new File(path));
		valueMap.store(os, "Job subsystem configuration");		
	}

	/**
	 * Loads the property data from an external file to the bean
	 * (valuemap)
	 * @param path The path and filename to load
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void load(String path) throws IOException, FileNotFoundException {
	    // Loaded values are not checked. A bad integer shows up later, at the getter.
	    FileInputStream is = new FileInputStream(new File(path));
		valueMap.load(is);		
	}	
}
