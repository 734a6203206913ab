/*
 * Holds the class name "URL" as a shared DSClassName constant.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSURL
{
	public static final DSClassName classname = DSClassName.create("URL");

	public DSURL()
	{
	}
}
