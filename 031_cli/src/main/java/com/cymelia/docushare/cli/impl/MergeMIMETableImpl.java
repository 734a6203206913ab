package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class merges the mime types of one MIME table XML file into another.
 **/
public class MergeMIMETableImpl extends XMLBaseDatastore {
    private String _sFile1 = null;
    private String _sFile2 = null;

    private boolean _bDebug = false;
    private boolean _bDTD = false;

    private static final String _sTempExt = ".hld";

    private static final String _sWorkExt = ".wrk";
    private static final String _sWorkExt2 = ".wr2";

    /**
     * Both paths must name existing files, checked up front so merge() can assume they were
     * present when this object was built.
     */
    public MergeMIMETableImpl(String sFile1, String sFile2) throws FileNotFoundException {
	File fFile1 = new File(sFile1);
	File fFile2 = new File(sFile2);
	if (!fFile1.exists()) {
	    throw new FileNotFoundException("File 1 " + sFile1 + " does not exist");
	}
	if (!fFile2.exists()) {
	    throw new FileNotFoundException("File 2 " + sFile2 + " does not exist");
	}

	// Debug logging is on only when this system property parses as "true"; any other value leaves
	// it off.
	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
	if (sDebug != null) {
	    _bDebug = (new Boolean(sDebug)).booleanValue();
	}

	_sFile1 = sFile1;
	_sFile2 = sFile2;

    } 

    /**
    * Merges the mime types of file 1 into file 2 and replaces file 2.
    * @return boolean
    **/
    public boolean merge() {
       String sXMLProcessFile1 = _sFile1;
       String sXMLProcessFile2 = _sFile2;

       // The merged document is written beside file 2 with this suffix first, so file 2 stays
       // intact until the write has finished.
       String sXMLOutput = _sFile2 + _sTempExt;
        
       boolean bResult = true;
       try {
	   // use sax builder
	   SAXBuilder builder = new SAXBuilder(false);  // set for no 'Validation'

	   // Read the The First XML File
	   Document doc1 = builder.build(new File(sXMLProcessFile1));
	   if (doc1 == null) {
	       System.out.println("MergeMIMETableImpl.merge: well that did not work on file 1");
	       return false;
	   }

	   // Read the The Second XML File
	   Document doc2 = builder.build(new File(sXMLProcessFile2));
	   if (doc2 == null) {
	       System.out.println("MergeMIMETableImpl.merge: well that did not work on file 2");
	       return false;
	   }

	   // Get the <category> node from the First File
	   Element root1 = doc1.getRootElement();
	   // Only the first <category> of each root is merged; any later <category> elements are left
	   // as they are.
	   Element eCategory1 = root1.getChild("category");

	   // Get the <category> node from the Second File
	   Element root2 = doc2.getRootElement();
	   Element eCategory2 = root2.getChild("category");

	   // if either file has no <category> we can not do a merge
	   if (eCategory1 == null || eCategory2 == null) {
	       if (_bDebug && eCategory1 == null) {
		   logMessage("MergeMIMETableImpl.merge: did not get >category< for file 1");
	       }
	       if (_bDebug && eCategory2 == null) {
		   logMessage("MergeMIMETableImpl.merge: did not get >category< for file 2");
	       }
	       return false;
	   }
	   if (_bDebug) {
	       logMessage("MergeMIMETableImpl.merge: got >category<");
	   }

	   // Get all the <mime-type>'s for each category element for each file
	   List lMIMETypes1 = eCategory1.getChildren("mime-type");
	   List lMIMETypes2 = eCategory2.getChildren("mime-type");

	   Iterator iMIMETypes1 = lMIMETypes1.iterator();
	   Iterator iMIMETypes2 = null;
	   Element eMIMEType1 = null;
	   Element eMIMEType2 = null;
	   boolean bFound = false;
	   while (iMIMETypes1.hasNext()) {
	       // Get a type element from the first file
	       eMIMEType1 = (Element) iMIMETypes1.next();
	       if (eMIMEType1 == null) {
		   if (_bDebug) {
		       logMessage("MergeMIMETableImpl.merge: got a MIMEType that is null for file 1");
		   }
		   continue;
	       }

	       // Get the type attribute for this element
	       String sType1 = eMIMEType1.getAttributeValue("type");
	   
	       // Now step through all the file two type elements to see if
	       // it is the same type
	       iMIMETypes2 = lMIMETypes2.iterator();
	       bFound = false;
	       while (iMIMETypes2.hasNext()) {
		   eMIMEType2 = (Element) iMIMETypes2.next();
		   if (eMIMEType2 == null) {
		       if (_bDebug) {
			   logMessage("MergeMIMETableImpl.merge: got a MIMEType that is null for file 2");
		       }
		       continue;
		   }
		   
		   // get the type for this element for file 2
		   String sType2 = eMIMEType2.getAttributeValue("type");
		   // A file 1 entry with no "type" attribute makes sType1 null and this call throws, which
		   // the outer catch turns into a false result.
		   if (sType1.equals(sType2)) {
		       bFound = true;
		       break;
		   }
	       }

	       // if the type is found in both files use the attribute values from file 1
	       if (bFound) {
		   if (_bDebug) {
		       logMessage("MergeMIMETableImpl.merge: Found a similar mime type !!! >" + sType1 + "<");
		   }

		   String sIcon1 = eMIMEType1.getAttributeValue("icon");
		   if (_bDebug) {
		       logMessage("MergeMIMETableImpl.merge: icon 1 >" + sIcon1 + "<");
		   }
		   String sIcon2 = eMIMEType2.getAttributeValue("icon");
		   if (_bDebug) {
		       logMessage("MergeMIMETableImpl.merge: icon 2 >" + sIcon2 + "<");
		   }

		   // if the icon names match up to the first '.' then we do not worry
		   StringTokenizer st1 = new StringTokenizer(sIcon1, ".");
		   StringTokenizer st2 = new StringTokenizer(sIcon2, ".");
		   // An icon value that is missing or has no text before a '.' makes this throw, ending
		   // the whole merge with false.
		   String sIconLeft1 = st1.nextToken();
		   String sIconLeft2 = st2.nextToken();
		   if (sIconLeft1.equals(sIconLeft2)) {
		       if (_bDebug) {
			   logMessage("MergeMIMETableImpl.merge: icons same - >" + sIconLeft1 + "< >" + sIconLeft2 + "< use file 2");
		       }
		   } else {
		       if (_bDebug) {
			   logMessage("MergeMIMETableImpl.merge: icons not the same - use file 1");
		       }

		       // File 2's element is changed in place; doc2 is what gets written out, so these
		       // edits are the merge result.
		       Attribute aMIMEType2 = eMIMEType2.getAttribute("icon");
		       aMIMEType2.setValue(sIcon1);
	           }

		   // for all the other attributes use file 1
		   // note we use the file 2 to update directly
		   String sTemp = eMIMEType1.getAttributeValue("abstract");
		   // Each of these attributes must already exist on the matching file 2 element, otherwise
		   // getAttribute returns null and setValue throws.
		   Attribute aMIMETemp = eMIMEType2.getAttribute("abstract");
		   aMIMETemp.setValue(sTemp);

		   sTemp = eMIMEType1.getAttributeValue("index");
		   aMIMETemp = eMIMEType2.getAttribute("index");
		   aMIMETemp.setValue(sTemp);


		   sTemp = eMIMEType1.getAttributeValue("html");
		   aMIMETemp = eMIMEType2.getAttribute("html");
		   aMIMETemp.setValue(sTemp);

		   sTemp = eMIMEType1.getAttributeValue("canHtml");
		   aMIMETemp = eMIMEType2.getAttribute("canHtml");
		   aMIMETemp.setValue(sTemp);


		   sTemp = eMIMEType1.getAttributeValue("system");
		   aMIMETemp = eMIMEType2.getAttribute("system");
		   aMIMETemp.setValue(sTemp);

		   sTemp = eMIMEType1.getAttributeValue("type");
		   aMIMETemp = eMIMEType2.getAttribute("type");
		   aMIMETemp.setValue(sTemp);






	       // add a new element because it is a different
	       // mime type
	       } else {
		   if (_bDebug) {
		       logMessage("MergeMIMETableImpl.merge: Found a type in file 1 only !!! >" + sType1 + "<");
		   }

		   // A type only present in file 1 is rebuilt as a new element instead of being moved, so
		   // doc1 is never changed.
		   Element eMIMETypeTemp = new Element("mime-type");


		   // Get all the attributes of this element in file 1
		   List lAttributes = eMIMEType1.getAttributes();
		   Iterator iAttributes = lAttributes.iterator();
		   while (iAttributes.hasNext()) {
		       // get a attribute form file 1
		       Attribute aAttribute = (Attribute) iAttributes.next();

		       // create it for file two
		       Attribute aAttributeNew = new Attribute(aAttribute.getName(), 
			   aAttribute.getValue());
		       eMIMETypeTemp.setAttribute(aAttributeNew);
		   }

		   // now handle <file-extension> elements
		   List lFileExtensions = eMIMEType1.getChildren("file-extension");
		   Iterator iFileExtensions = lFileExtensions.iterator();
		   while (iFileExtensions.hasNext()) {
		       // get a type from file 1
		       Element eFileExtension = (Element) iFileExtensions.next();

		       // now create one for file 2
		       Element eFileExtensionNew = new Element("file-extension");
		       eFileExtensionNew.setText(eFileExtension.getText());

		       // add it to file two
		       eMIMETypeTemp.addContent(eFileExtensionNew);
		   }

		   // now add this mime-type to the Second File
		   eCategory2.addContent(eMIMETypeTemp);
	      }

	}

	if (_bDebug) {
	    logMessage("now to output to " + sXMLOutput);
	}
	// Create  a new XML file 
        File originalFile = new File(sXMLOutput);
        // Pretty format with "\n" line endings and expanded empty elements, so the output layout
        // does not depend on the platform.
        XMLOutputter xmloutput = new XMLOutputter();
        Format format = Format.getPrettyFormat();
        format.setLineSeparator("\n");
	format.setExpandEmptyElements(true);
        xmloutput.setFormat(format);
        FileWriter writer = new FileWriter(originalFile);
        xmloutput.output(doc2, writer);
        writer.flush();
        writer.close();
	// The pauses give the file system time to release the written file before it is deleted and
	// renamed.
	mySleep(250);
        mySleep(250);

	// replace file 2 with the merged output
	File fXMLFile = new File(sXMLProcessFile2);
	File fXMLOutput = new File(sXMLOutput);
	// File 2 is deleted before the rename, because renameTo onto an existing file can fail on some
	// platforms.
	bResult = fXMLFile.delete();
	if (_bDebug) {
	    logMessage("try to delete sXMLFile = " + (new Boolean(bResult)).toString());
	}
	mySleep(250);
	// The result reports only the rename; a failed delete is overwritten here and shows up only as
	// a failed rename.
	bResult = fXMLOutput.renameTo(fXMLFile);
	if (_bDebug) {
	    logMessage("try to rename sXMLFile = " + (new Boolean(bResult)).toString());
	}

        } catch (Exception e) {
           System.out.println("caught an exception " + e.getMessage());
	   e.printStackTrace();
           bResult = false;
        }

	return bResult;
    } 

    /**
    * Copies an attribute value from one element to another.
    **/
    private void addAttribute(Element eMIMETypeFrom, Element eMIMETypeTo,
	String sAttributeName) {

	// A missing source attribute yields a null value, and the Attribute constructor will not take
	// that.
	String sMIMEAttributeValue = eMIMETypeFrom.getAttributeValue(sAttributeName);
	Attribute eMIMEAttributeTemp = new Attribute(sAttributeName, sMIMEAttributeValue);
	eMIMETypeTo.setAttribute(eMIMEAttributeTemp);
    } 


    /**
    * Log a message.
    **/
    private void logMessage(String sMessage) {
	System.out.println(sMessage);
    } 


    /**
     * mySleep.
     */
    private static void mySleep(int iTime) {
      try {
          Thread.sleep(iTime);
      } catch (Exception e) {}
    }
}
