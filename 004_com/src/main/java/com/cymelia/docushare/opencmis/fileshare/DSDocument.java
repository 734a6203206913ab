/*
 * Provides the shared class name constant for the Document class.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSDocument
{
   public static final DSClassName classname = DSClassName.create("Document");
}
