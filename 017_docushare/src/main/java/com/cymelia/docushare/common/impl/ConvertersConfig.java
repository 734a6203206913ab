/*
 * Parses a converters XML file into a static JDOM document and looks up one property of a
 * converter by name. The file is read once, in the constructor, and lookups scan the document each
 * time; main is a command-line check of that lookup.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;

public class ConvertersConfig {
    private static String configname = null;
    private static Document doc = null;

    public static final String CONVERTER = "Converter";
    public static final String CV_NAME = "ConName";
    public static final String CV_PROPS = "ConProperties";

    public ConvertersConfig() {
	this (null);
    }

    public ConvertersConfig(String xmlfilename) {
	if (xmlfilename == null) {
	    // If this system property is unset, the concatenation gives a path starting with the text
	    // null.
	    String dshome = System.getProperty( "com.cymelia.docushare.install" );
	    xmlfilename = dshome + File.separator + "config" + File.separator + "Converters.xml";
	}
	configname = xmlfilename;
	// The result is ignored; after a failed load doc keeps its previous value, which is null if no
	// load has succeeded.
	loadConfig();
    }

    private boolean loadConfig() {
	try {
	    DOMBuilder builder = new DOMBuilder( "org.jdom.adapters.XercesDOMAdapter" );
	    XercesDOMAdapter xerces = new XercesDOMAdapter();
	    // The false argument turns off validation while Xerces parses the stream.
	    doc = builder.build( xerces.getDocument( new FileInputStream( configname ), false ) );
	} catch (Exception e) {
	    System.out.println( "ConvertersConfig.loadConfig: Exception: " + e.getMessage() );
	    return false;
	}
	return true;
    }

    public String getCvProperty(String cvname, String propname) {
	Element root = doc.getRootElement();
	List cvlist = root.getChildren( CONVERTER ); 
	if (cvlist != null) {
	    Iterator it = cvlist.iterator();
	    while (it.hasNext()) {
		Element cv = (Element)it.next();
		// Every Converter element must have a ConName child. A matching converter without the
		// property does not end the search; later converters with the same name are still checked.
		if (cv.getChild( CV_NAME ).getText().equals( cvname )) {
		    Element eprops = cv.getChild( CV_PROPS );
		    if (eprops != null) {
			Element ep = eprops.getChild( propname );
			if (ep != null) {
			    return ep.getText();
			}
		    }
		}
	    }
	}
	// Null when no converter supplies the property.
	return null;
    }

    public static void main (String args[]) {
	String filename = null;
	
	if (args.length != 1) {
	    System.out.println( "Usage: ConvertersConfig <xmlfilename>" );
	    System.exit(0);
	}
	filename = args[0];
	try {
	    ConvertersConfig test = new ConvertersConfig( filename );
	    String inst = test.getCvProperty( "OOPDFConverter", "InstallDir" );
	    System.out.println( "Installdir = " + inst );
	} catch (Exception e) {
	    System.out.println( "Exception: " + e );
	    e.printStackTrace();
	}
	System.exit(0);
    }
}
