/*
 * Provides the shared class name constant for the Collection class.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSCollection
{
   public static final DSClassName classname = DSClassName.create("Collection");
}
