package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.EIPConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Parser for the ButtonLocale_language.xml file. This file maps buttons to their corresponding names for
 * translations.
 * 
 */

public class ButtonLocaleParser
{
    /**
     * Both fields are shared by every caller of the static methods; init must run before any edit,
     * or doc is null and the first selectNodes call fails.
     */
    private static String xmlPath = null;
    private static Document doc = null;
    
    /**
	 * Initializes the parser with the specified file path.
	 * @param path - path of the file to initialize
	 */
	public static void init(String path)
	{
		// The path is kept so writeFile can save to the same file and reload it afterwards.
		xmlPath = path;
		// try to build the document
		try {
			File file= new File(xmlPath);
			FileInputStream in = new FileInputStream(file);
			SAXBuilder parser = new SAXBuilder();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Replaces the whole in-memory tree, so any Element a caller still holds is no longer
			// part of doc after a reload.
			doc = parser.build(in);
			in.close();
		}			
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Edits a button in the file.
	 * @param buttonId - ID reference for the button to edit
	 * @param buttonName - name of the button to edit
	 */
	public static void editButton(String buttonId, String buttonName)
	{		
		try {
			// The button id is bound as an XPath variable, so quotes inside it cannot change the
			// query.
			String xpath = "//*[@buttonId=$buttonId]/name";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("buttonId", buttonId);
			
			// get button id element
			Element button = (Element)root.selectNodes(doc).iterator().next();
			// set button name
			button.setText(buttonName);
			
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Adds a button to the file.
	 * @param buttonId - ID reference for the button to add
	 * @param buttonName - name of the button to add
	 * @param parentId - ID reference of the parent folder; '0' for root folder
	 */
	public static void addButton(String buttonId, String buttonName, String parentId)
	{		
		try {
			String xpath = "//ButtonLocale";			
			// A parentId above zero nests the new button under that parent button; "0" or a
			// negative value adds it at the root. A non-numeric parentId throws
			// NumberFormatException, which becomes an EIPException.
			if (Integer.parseInt(parentId) > 0) xpath = "//*[@buttonId=$buttonId]";
			XPath root = XPath.newInstance(xpath);
			// Bound on every path; the root expression has no variable, so the binding has no
			// effect there.
			root.setVariable("buttonId", parentId);
			
			// get root node
			Element buttonRoot = (Element)root.selectNodes(doc).iterator().next();
			// create button element
			Element button = new Element("button");
			// No check for an existing id, so adding the same id twice leaves two button elements.
			button.setAttribute("buttonId", buttonId);
			// create button name element
			Element name = new Element("name");
			name.setText(buttonName);
			// add button name element to button element
			button.addContent(name);
			// add button element to root node
			buttonRoot.addContent(button);
			
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Removes a button from the file.
	 * @param buttonId - ID reference for the button to remove
	 */
	public static void removeButton(String buttonId)
	{		
		try {
			// Every button with this id is detached, nested ones included; if none match, the file
			// is still rewritten unchanged.
			String xpath = "//button[@buttonId=$buttonId]";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("buttonId", buttonId);
			
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) 
            {
                Element elem = (Element) iter.next();
                elem.detach();
            }
			
			// write to file
			writeFile();
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Writes any changes made to the XML document to the file.
	 */
    private static synchronized void writeFile()
	{
		try {
			FileOutputStream fos = new FileOutputStream(xmlPath);
		    XMLOutputter outp = new XMLOutputter();
  		    outp.setFormat(Format.getPrettyFormat());
		    // The file is truncated when the stream opens, so a failure while writing can leave it
		    // partial or empty.
		    outp.output(doc, fos);
		    fos.close();
		    // re-initialize the document
		    init(xmlPath);
		}			
		catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Returns the name of a button for a specified locale based on its ID.
	 * @param buttonId - ID of the button
	 * @param locale - locale to retrieve the button name for
	 * @return button name
	 */
	public static String getButtonName(String buttonId, Locale locale)
	{
		String value = null;
		
		try {
			// For a locale with language "fr", a configured path like ButtonLocale.xml becomes
			// ButtonLocale_fr.xml in the same folder.
			String filename = FilenameUtils.removeExtension(EIPConfig.getButtonLocaleFilePath())+"_"+locale.getLanguage()+".xml";
			File f = new File(filename);
			// A missing translation file gives null instead of an error.
			if (!f.exists())
				return value;
			// Each call reads the file from disk and never touches the shared doc.
			Document document = open(filename);	
			
			String xpath = "//*[@buttonId=$buttonId]/name";
			XPath root = XPath.newInstance(xpath);
			root.setVariable("buttonId", buttonId);
			
            List listroot = root.selectNodes(document);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) 
            {
                Element elem = (Element) iter.next();
                // No break, so when several matches exist the last one in document order wins.
                value = elem.getValue();
            }
		}
		catch (Exception e) {
			throw new EIPException(e);
		}
		
		return value;
	}
	
	/**
	 * Returns an XML document object from a file path.
	 * @param path - path of the file to open
	 * @return XML document object
	 */
	public static Document open(String path)
	{
		Document document = null;
		try {
			File file= new File(path);
			FileInputStream in = new FileInputStream(file);
			SAXBuilder parser = new SAXBuilder();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = parser.build(in);
			in.close();
		}			
		catch (Exception e) {
			throw new EIPException(e);
		}

		return document;
	}
}
