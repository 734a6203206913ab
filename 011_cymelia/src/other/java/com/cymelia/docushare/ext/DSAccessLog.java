package com.cymelia.docushare.ext;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An access log record in DocuShare, rendered as a single CSV line.
 */



public class DSAccessLog implements Serializable
{

	/**
	 * Logger name used for access records.
	 */
	final public static String DOCUSHARE_ACCESS_LOGGER = "DocuShare.access";

	final public DSHandle loginPrincipal;
	final public String userAgent;
	final public String remoteAddress;
	/**
	 * Set when the record is built, not when it is written.
	 */
	final public Date when = new Date();
	final public String commandName;
	final public String[] sessionArgs;

	public DSAccessLog(DSHandle	 loginPrincipal,
					   String		 userAgent,
					   String		 remoteAddress,
					   String		 commandName,
					   String[]		 sessionArgs)
	{
		super();
		this.loginPrincipal = loginPrincipal;
		this.userAgent = userAgent;
		this.remoteAddress = remoteAddress;
		this.commandName = commandName;
		this.sessionArgs = sessionArgs;
	}

	public String toString()
		{
		return toCSVString();
		}

	public String toCSVString()
		{
		StringBuilder buffer = new StringBuilder();
		String date;
		synchronized (DSAccessLog.logDateFormat)
			{
			date = DSAccessLog.logDateFormat.format(when);
			}
		buffer.append(columnString(date));
		buffer.append(separatorChar);
		// A null principal is written as "<unknown>"; other null fields become empty columns.
		buffer.append(columnString(loginPrincipal == null ? "<unknown>" : loginPrincipal.toExternalForm()));
		buffer.append(separatorChar);
		buffer.append(columnString(userAgent));
		buffer.append(separatorChar);
		buffer.append(columnString(remoteAddress));
		buffer.append(separatorChar);
		buffer.append(columnString(commandName));
		// Each session argument adds one more column after the command name, so the column count
		// varies from record to record.
		if (sessionArgs != null && sessionArgs.length > 0)
			{
			for (int i = 0; i < sessionArgs.length; i++)
				{
				buffer.append(separatorChar);
				buffer.append(columnString(sessionArgs[i]));
				}
			}
		return buffer.toString();
		}

	// Values are rendered as CSV columns; a value containing a separator,
	// quote or line break is quoted, with embedded quotes doubled.
	// Example: Peter, Paul, and "Mary" becomes "Peter, Paul, and ""Mary"""

	static public final SimpleDateFormat logDateFormat =
		new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy z", java.util.Locale.US);

	static public final char separatorChar = ',';
	static public final char quoteChar = '"';

	static public String columnString(String value)
		{
		if (value == null)	return "";

		// check whether the value needs quoting:
		int len = value.length(); boolean needQuote = false;
		for (int i = 0; i < len; i++)
			{
			switch (value.charAt(i))
				{
				case separatorChar :
				case quoteChar :
				case '\r' :
				case '\n' :
					needQuote = true;
					// break the for loop after we've found one
					i = len; break;
				}
			}

		// add the leading & trailing quotes and double embedded quotes
		if (needQuote)
			{
			StringBuilder buffer = new StringBuilder();
			buffer.append(quoteChar);
			for (int i = 0; i < len; i++)
				{
				int c = value.charAt(i);
				switch (c)
					{
					case quoteChar:
						// There is no break here, so a quote is written twice: once by this case
						// and once by the default case.
						buffer.append(quoteChar); // add it double, then fall thru
					default:
						buffer.append((char)c); break;
					}
				}
			buffer.append(quoteChar);
			value = buffer.toString();
			}

		return value;
		}

}
