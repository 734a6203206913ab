/*
 * Maps the class prefix of a handle between "File" and "Document", keeping everything from the
 * first hyphen on. The system property is read on each call, and null input returns null.
 */
package jp.co.beltelio.docushare.webdav.amber;

/**
 * Converts handles between the "File-" and "Document-" class prefixes unless
 * the system property docushare.webdav.documentmodel is "3.0".
 */
final public class Patch
{

	public final static String toDocumentHandle(String handle)
	{
		if (handle == null)
		{
			return null;
		}

		String documentmodel = System.getProperty("docushare.webdav.documentmodel");

		if ("3.0".equals(documentmodel) == false)
		{
			// Only the text before the first hyphen is compared, ignoring case, so "file-42"
			// becomes "Document-42". A handle without a hyphen is returned unchanged.
			int i = handle.indexOf('-');

			if (i != -1)
			{
				String classname = handle.substring(0, i);

				if (classname.equalsIgnoreCase("File"))
				{
					handle = "Document" + handle.substring(i, handle.length());
				}
			}
		}
		
		return handle;
	}

	public final static String toFileHandle(String handle)
	{
		if (handle == null)
		{
			return null;
		}

		String documentmodel = System.getProperty("docushare.webdav.documentmodel");

		if ("3.0".equals(documentmodel) == false)
		{
			int i = handle.indexOf('-');

			if (i != -1)
			{
				String classname = handle.substring(0, i);

				if (classname.equalsIgnoreCase("Document"))
				{
					handle = "File" + handle.substring(i, handle.length());
				}
			}
		}
		
		return handle;
	}

}
