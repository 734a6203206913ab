/*
 * Edits an XML configuration file held in one static JDOM document shared by all callers. init
 * parses the file into that document and must run before the setters or writeFile. Each setter
 * selects elements by XPath anywhere in the tree and overwrites an attribute or the text on every
 * match. writeFile then serializes the edited document, pretty-printed, to a given path.
 * readConfig and copyFile stand apart: readConfig parses a file into a fresh document without
 * touching the shared one, and copyFile copies raw bytes between files.
 */
package com.cymelia.docushare.eip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*****************************************************************************
*	OCRSDKParser - tool for manipulation of OCR SDK configuration file.
*
******************************************************************************/
public class OCRSDKParser 
{
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");
	private static String xmlPath = null;
	private static Document doc = null;
	
	public static void init(String path) {
		// xmlPath is only recorded here, because writeFile takes its target as an argument, so the
		// file read and the file written can differ.
		xmlPath = path;
		FileInputStream in = null;
		
		try {
			File url = new File(xmlPath);
			in = new FileInputStream(url);
			
			// Parse document from XML file via JDOM.
			SAXBuilder parser = new SAXBuilder();
			doc = parser.build(in);
			in.close();
			
		} catch (Exception e) {
			throw new EIPException(e);
		}
		
	}
	
	
	/**
	 * Writes the shared document with all setter edits so far, replacing the target file's
	 * content.
	 */
	public static synchronized void writeFile(String configFile){
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(configFile);
			XMLOutputter outp = new XMLOutputter();
			outp.setFormat(Format.getPrettyFormat());
			outp.output(doc, fos);
			fos.close();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	public static void copyFile(File sourceFile, File destFile) throws IOException {
    if(!destFile.exists()) {
        destFile.createNewFile();
    }
    FileChannel source = null;
    FileChannel destination = null;
    try {
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        // Copies source.size() bytes into the destination, starting at position 0.
        destination.transferFrom(source, 0, source.size());
    }
    finally {
        if(source != null) {
            source.close();
        }
        if(destination != null) {
            destination.close();
        }
    }
}
	
	public static void setAttribute(String attr, String value) {
		
		try {
			// Matches recognitionType elements at any depth, and every match gets the attribute
			// set or replaced; if nothing matches, the document is unchanged.
			String xpath = "//recognitionType";
			XPath root = XPath.newInstance(xpath);
	        List listroot = root.selectNodes(doc);

	        for (Iterator iter = listroot.iterator(); iter.hasNext();) 
	        {
	            Element elem = (Element)iter.next();
	            	elem.setAttribute(attr, value);
	        }
	    }	
    catch (Exception e) {
		throw new EIPException(e);
	    }
	}
	
	public static void setInputFile(String input) {
		
		try {
			// Replaces the text of each string child of an ImageFileName element; setOutputFile
			// and setTempFile do the same for TextFileName and TempFileName.
			String xpath = "//ImageFileName/string";
			XPath root = XPath.newInstance(xpath);
	        List listroot = root.selectNodes(doc);

	        for (Iterator iter = listroot.iterator(); iter.hasNext();) 
	        {
	            Element elem = (Element)iter.next();
	            	elem.setText(input);
	        }
	    }	
    catch (Exception e) {
		throw new EIPException(e);
	    }
	}
	
	public static void setOutputFile (String output) {
		
		try {
			String xpath = "//TextFileName/string";
			XPath root = XPath.newInstance(xpath);
	        List listroot = root.selectNodes(doc);

	        for (Iterator iter = listroot.iterator(); iter.hasNext();) 
	        {
	            Element elem = (Element)iter.next();
	            	elem.setText(output);
	        }
	    }	
    catch (Exception e) {
		throw new EIPException(e);
	    }
	}
	
	public static void setTempFile (String tmpFile) {
		
		try {
			String xpath = "//TempFileName/string";
			XPath root = XPath.newInstance(xpath);
	        List listroot = root.selectNodes(doc);

	        for (Iterator iter = listroot.iterator(); iter.hasNext();) 
	        {
	            Element elem = (Element)iter.next();
	            	elem.setText(tmpFile);
	        }
	    }	
    catch (Exception e) {
		throw new EIPException(e);
	    }	
	
	}
	
	public static Document readConfig(String configFile) {
	
		FileInputStream in = null;
		// This local doc hides the static field, so the parsed result is only returned and init's
		// shared document stays as it was.
		Document doc = null;
		
		try {
			File url = new File(configFile);
			in = new FileInputStream(url);
			
			// Parse document from XML file via JDOM.
			SAXBuilder parser = new SAXBuilder();
			doc = parser.build(in);
			in.close();

		} catch (Exception e) {
			throw new EIPException(e);
		}	
		
		return doc;
	}
}
