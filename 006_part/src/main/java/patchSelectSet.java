/*
 * Ensures that a select set file under config/selectset in the given install directory has a
 * DSProp child with the requested name. runTest parses the file and scans the existing
 * /DSSelectSet/DSProp elements for a name that matches, ignoring case. Only when none matches does
 * it append a new DSProp to the root and rewrite the file. It ends with System.exit: 0 on success
 * and -1 on any exception.
 */
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class patches a DocuShare select set file under config/selectset. It adds a DSProp entry with the given name when none exists.
 */
public class patchSelectSet 
{
	boolean debugOn = false;
	
	public void runTest( String docushareHomeDirectory, String filename, String propname )
	{
		try 
		{
			String fileName = docushareHomeDirectory + File.separator + "config" + File.separator
				+ "selectset" + File.separator + filename;
			
			Document fcrDoc = JDOMUtil.jdomParse( new File(fileName) );

			Element rootElement = fcrDoc.getRootElement();

			List foundPageElements = JDOMUtil.selectElements( rootElement, "/DSSelectSet/DSProp");
			boolean bAddProp = true;
			
			for (Iterator iter = foundPageElements.iterator(); iter.hasNext();) 
			{
				Element nextPageElement = (Element) iter.next();
				String name = nextPageElement.getAttributeValue("name");
				
				if ( debugOn )
				{
					System.out.println("param_name="+name+" ");
				}

				if ( name.equalsIgnoreCase( propname) == true )
				{
					bAddProp = false;
					if ( debugOn )
					{
						System.out.println("found propname, set bAddProp to false to skip it!");
					}
				}
			}
			
			if ( bAddProp )
			{

				Element myDSProp = new Element( "DSProp" );
				// The new element is added as the last child of the root with only the name
				// attribute, so a second run finds it and leaves the file untouched.
				myDSProp.setAttribute("name",propname);
				rootElement.addContent(myDSProp);
				
				JDOMUtil.jdomToFile( fcrDoc , fileName, true);
				
			}
			
			if ( debugOn )
			{
				System.out.println("Finish process HistorySelectSet.xml for MS office Integration. ");
			}
		} 
		catch( Exception e )
		{
			if (debugOn )
			{
				System.out.println("Got this exception: " + e.getClass().getName() + " with this string: " + e.getMessage());
			}
	        e.printStackTrace();
			System.exit( -1 );
		}
		if ( debugOn )
		{
			System.out.println("Done!");
		}
		System.exit( 0 );
	}
	
	
	
	
	public static void main(String[] args)
	{
		// Three arguments are needed: home directory, file name and property name. Any extra
		// arguments are ignored.
		if ( args.length < 3 )
		{
			System.out.println("Please provide, as the command line argument, the directory where DocuShare is installed (dshome)");
			System.exit( -1 );
		}

		patchSelectSet t = new patchSelectSet();

		t.runTest( args[0],args[1],args[2] );
	}

}
