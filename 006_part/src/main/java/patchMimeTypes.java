/*
 * Tags entries in the config MimeTypes.xml under the given install directory with a "product"
 * attribute that names the office application for each MIME type. main checks for exactly one
 * argument and passes it to runTest. runTest parses the file with JDOMUtil, walks every
 * /config/category/mime-type element, sets the attribute for the recognised types and writes the
 * whole document back to the same path. runTest ends the JVM itself, with exit code 0 after a
 * successful write and -1 on any exception.
 */
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class patches DocuShare MimeTypes.xml. It adds "product" attribute to the entries for MS Office Product integration.
 */
public class patchMimeTypes 
{
	/**
	 * This is left on, so the progress messages and the exception summary are always printed.
	 */
	boolean debugOn = true;
	
	public void runTest( String docushareHomeDirectory )
	{
		try 
		{
			// Example: with "/opt/ds" as the home directory on a Unix-style system, the file read
			// and rewritten is "/opt/ds/config/MimeTypes.xml".
			String fileName = docushareHomeDirectory + File.separator + "config" + File.separator + "MimeTypes.xml";
			
			Document fcrDoc = JDOMUtil.jdomParse( new File(fileName) );

			Element rootElement = fcrDoc.getRootElement();

			List foundPageElements = JDOMUtil.selectElements( rootElement, "/config/category/mime-type");
			for (Iterator iter = foundPageElements.iterator(); iter.hasNext();) 
			{
				Element nextPageElement = (Element) iter.next();
				String mimetype = nextPageElement.getAttributeValue("type");
				// Elements with a missing or empty type attribute are left unchanged and only
				// reported.
				if ( mimetype != null && mimetype.length() >= 1 )
				{
					//Legacy binary Office formats
					if ( mimetype.equalsIgnoreCase("application/msword") == true)
					{
						// Types are compared ignoring case, so "Application/MSWord" also matches.
						// setAttribute replaces any product value already present, so a second run
						// gives the same result; types not listed keep their attributes.
						nextPageElement.setAttribute("product", "word");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-excel") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
		
					//Office Open XML and macro-enabled formats
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == true)
					{
						// Each group below maps several open XML and macro-enabled variants to the
						// same value as its binary type. To add a type, add another branch with
						// the matching "word", "excel" or "powerpoint" value.
						nextPageElement.setAttribute("product", "word");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-word.document.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "word");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template") == true)
					{
						nextPageElement.setAttribute("product", "word");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-word.template.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "word");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-excel.sheet.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-excel.sheet.binary.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-excel.template.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-excel.addin.macroEnabled.12") == true)
					{
						nextPageElement.setAttribute("product", "excel");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint.presentation.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint.template.macroenabled.12") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
					else if ( mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint.slideshow.macroEnabled.12") == true)
					{
						nextPageElement.setAttribute("product", "powerpoint");
					}
				}
				else 
				{
					System.out.println("type should not be null ");
				}
			
			}

			// The document is written back in place even when no element changed, and no separate
			// copy of the old file is kept.
			JDOMUtil.jdomToFile( fcrDoc , fileName, true);
			if (debugOn )
			{
				System.out.println("Finish process MimeTypes.xml for MS office Integration. ");
			}
		} 
		catch( Exception e )
		{
			if (debugOn )
			{
				System.out.println("Got this exception: " + e.getClass().getName() + " with this string: " + e.getMessage());
			}
	        e.printStackTrace();
			// The method exits instead of returning, so a failure to parse, select or write
			// reaches the caller only as exit status -1.
			System.exit( -1 );
		}
		if ( debugOn )
		{
			System.out.println("Done!");
		}
		// This is reached only after a successful write. Because of this exit, control never
		// returns to main.
		System.exit( 0 );
	}
	
	
	
	
	public static void main(String[] args)
	{
		// Exactly one argument is accepted, the install home directory. None or more than one
		// prints the usage message and exits with -1.
		if ( args.length != 1 )
		{
			System.out.println("Please provide, as the command line argument, the directory where DocuShare is installed (dshome)");
			System.exit( -1 );
		}

		patchMimeTypes t = new patchMimeTypes();

		t.runTest( args[0] );
	}

}
