/*
 * Holds SMTP mail settings in a Properties map that the seven-argument constructor fills. Each
 * getter returns its stored value, or a fixed default when the key is absent. Port and timeout
 * values stay strings and are never parsed here.
 */
package com.cymelia.docushare.subscription.mailService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

public class MailServiceBean implements Serializable
{
	/**
	 * Keys mix camelCase and upper-case forms such as SMTP_HOST. Each getter must read the same
	 * key its constructor line writes.
	 */
	private Properties valueMap = new Properties();

	/**
	 * Every argument must be non-null, because Properties, as a Hashtable, rejects null values
	 * with a NullPointerException.
	 */
	public MailServiceBean(String smtpKey, String smtpMailbox, String smtpHost,
	    String smtpPort, String timeout, String connectionTimeout, String logLevel)
	{
		valueMap.setProperty("smtpKey", smtpKey);
		valueMap.setProperty("smtpMailbox", smtpMailbox);
		valueMap.setProperty("logLevel", logLevel);
		valueMap.setProperty("SMTP_HOST", smtpHost);
		valueMap.setProperty("SMTP_PORT", smtpPort);
		valueMap.setProperty("timeout", timeout);
		valueMap.setProperty("connectionTimeout", connectionTimeout);
	}

	/**
	 * Leaves the map empty, so every getter falls back to its default. For example, getSMTPPort
	 * returns "25" and getSMTPTimeout returns "30000".
	 */
	public MailServiceBean() {}

	public String getLogLevel()
	{
		// A value is only missing when the no-argument constructor was used, since the other
		// constructor sets every key.
		if (valueMap.getProperty("logLevel") == null) { return "INFO"; }
		return valueMap.getProperty("logLevel");
	}

	public String getSMTPKey()
	{
		if (valueMap.getProperty("smtpKey") == null) { return ""; }
		return valueMap.getProperty("smtpKey");
	}

	public String getSMTPMailbox()
	{
		if (valueMap.getProperty("smtpMailbox") == null) { return ""; }
		return valueMap.getProperty("smtpMailbox");
	}

	public String getSMTPHost()
	{
		if (valueMap.getProperty("SMTP_HOST") == null) { return "smtp.please_define_host.com"; }
		return valueMap.getProperty("SMTP_HOST");
	}

	public String getSMTPPort()
	{
		if (valueMap.getProperty("SMTP_PORT") == null) { return "25"; }
		return valueMap.getProperty("SMTP_PORT");
	}

	public String getSMTPTimeout()
	{
		if (valueMap.getProperty("timeout") == null) { return "30000"; }
		return valueMap.getProperty("timeout");
	}

	public String getSMTPConnectionTimeout()
	{
		if (valueMap.getProperty("connectionTimeout") == null) { return "10000"; }
		return valueMap.getProperty("connectionTimeout");
	}

	public void store(String fileName) throws IOException, FileNotFoundException
	{
	}

	public void load(String fileName) throws IOException, FileNotFoundException {
	// DO NOTHING
	}
}
