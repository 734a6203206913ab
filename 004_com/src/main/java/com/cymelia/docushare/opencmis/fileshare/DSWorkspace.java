/*
 * Holds the class name "Workspace" as a shared DSClassName constant.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSWorkspace
{
	public static final DSClassName classname = DSClassName.create("Workspace");

	public DSWorkspace()
	{
	}
}
