package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.index.server.IndexUtil;

/**
 * This class constructs a DiSH Delete and Replace data file.
 * This structure looks like this:
 * 
 #DREDOCREF handle
 #DREFIELDNAME propname
 #DREFIELDVALUE propvalue
 #DREDELETEFIELD propname
 #DREFIELDNAME propname1
 #DREFIELDVALUE propvalue1
 #DREFIELDNAME DRECONTENT
 #DREFIELDVALUE file content
 */
public class ReplaceData 
{
	public String shandle = null;
	private StringBuffer text = null;
	
	private static final String DREDOCREF = "#DREDOCREF ";
	private static final String DREFIELDNAME = "#DREFIELDNAME ";
	private static final String DREFIELDVALUE = "#DREFIELDVALUE ";
	/**
	 * Declared but never appended by this class, so getText output has no end marker.
	 */
	private static final String DREENDDATA = "#DREENDDATA\r\n\r\n";
	private static final String DREDELETEFIELD = "#DREDELETEFIELD ";
	
	public ReplaceData(String handle)
	{
		shandle = handle;
		text = new StringBuffer();
		// Each record starts with the document reference. Fields follow, and every line ends in
		// CRLF.
		text.append(DREDOCREF + shandle + "\r\n");
	}

	public void addProperty(String name, String value)
	{
		// Pairs with a null name or value are skipped, so no half field is written.
		if(name == null || value == null)
			return;
		text.append(DREFIELDNAME + name + "\r\n");
		// Property values are cleaned, but file content in addFileContent is appended as is.
		text.append(DREFIELDVALUE + IndexUtil.cleanupString(value) + "\r\n");
	}

	public void addFileContent(String value)
	{
		if(value == null)
			return;
		text.append(DREFIELDNAME + "DRECONTENT" + "\r\n");
		text.append(DREFIELDVALUE + value + "\r\n");
	}

	public void addDeletedProperty(String name)
	{
		if(name == null)
			return;
		text.append(DREDELETEFIELD + name + "\r\n");		
	}
	
	/**
	 * After close, getText throws NullPointerException because text is null.
	 */
	public void close()
	{
		shandle = null;
		text = null;
	}
	
	public String getText() 
	{
		return text.toString();
	}
}
