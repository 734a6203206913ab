package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*
 * UpgradeDataValue is used during upgrade to repair data values which need to be changed because of schema changes.
 */
public class UpgradeDataValue {
	
	private PrintStream printStream = null;

	public UpgradeDataValue(PrintStream printStream) {
		this.printStream  = printStream;
	}

	/*
	 * For values that need correction based on fromDbVersion/className/propName,
	 * a new value is returned.  In all other cases, the input theValue is returned unchanged.
	 */
	public Object upgradeValue(	String className
							            , String propName
							            , Object theValue
							            , int fromDbVersion
							            , int toDbVersion
							            ) throws DSException  {
		// Only the 7170 to 7171 upgrade changes values; every other version pair returns theValue
		// unchanged.
		if (fromDbVersion == 7170 && toDbVersion == 7171) {
			if (className .equals("Wiki") && propName .equals("xmlTemplates")) {
				// Assumes the property value is a String; any other type would fail this cast.
				return upgradeWikiTemplates((String) theValue);
			}
			if (className .equals("Weblog") && propName .equals("xmlTemplates")) {
				return upgradeWeblogTemplates((String) theValue);
			}
			log("Ignoring propname " + propName);
		}
		return theValue;
	}// upgradeValue

	/*
	 * The xmlTemplates property for Wikis is kept as an XML string. The schema has changed, so we need to parse it, make a modification, and rewrite it.
	 */
	private String upgradeWikiTemplates(String stringValue) {
		// On every failure path the original string is returned unchanged, so a bad value is kept,
		// not lost.
		if (stringValue == null || stringValue.length() == 0) {
			log("cannot upgrade empty value");
			return stringValue;
		}
		Document d = parseXML(stringValue);
		if (d == null) {
			log("cannot upgrade unparseable XML value: " + stringValue);
			return stringValue;
		}
		Element templates = selectSingleElement(d, "/templates");
		if (templates == null) {
			log("cannot upgrade XML value with missing /templates: " + stringValue);
			return stringValue;
		}
		// The header is already removed from the parsed copy before the interwiki step runs. A
		// failure here still returns the untouched original string.
		if (!upgradeHidePageHeader(templates)) {
			log("property value = " + stringValue);
			return stringValue;
		}
		if (!upgradeInterWikiLinks(templates)) {
			log("property value = " + stringValue);
			return stringValue;
		}
		return serializeXML(d);
	}

	/*
	 * The xmlTemplates property for Weblogs is kept as an XML string. The schema has changed, so we need to parse it, make a modification, and rewrite it.
	 */
	private String upgradeWeblogTemplates(String stringValue) {
		if (stringValue == null || stringValue.length() == 0) {
			log("cannot upgrade empty value");
			return stringValue;
		}
		Document d = parseXML(stringValue);
		if (d == null) {
			log("cannot upgrade unparseable XML value: " + stringValue);
			return stringValue;
		}
		Element templates = selectSingleElement(d, "/templates");
		if (templates == null) {
			log("cannot upgrade XML value with missing /templates: " + stringValue);
			return stringValue;
		}
		if (!upgradeHidePageHeader(templates)) {
			log("property value = " + stringValue);
			return stringValue;
		}
		return serializeXML(d);
	}

	/*
	 * Replace the hidePageHeader value with a theme element.
	 * Modify the XML structure in place.
	 * Returns true for successful outcome.
	 */
	private boolean upgradeHidePageHeader(Element templates) {
		Element hidePageHeader = templates.getChild("hidePageHeader");
		if (hidePageHeader == null) {
			log("cannot upgrade XML value with missing /templates/hidePageHeader");
			return false;
		}
		String hidePageHeaderValue = hidePageHeader.getValue();
		// Only the exact text "true" maps to "clean"; anything else, including "TRUE" or blanks,
		// maps to "default".
		String themeValue = (hidePageHeaderValue .equals("true")) ? "clean" : "default";
		// It looks like mutating a few structures in place is easiest here - things don't quite fit together the usual way.
		templates.removeContent(hidePageHeader);
		templates.addContent(new Element("theme").addContent(themeValue));
		// A newline after each new element keeps one element per line, since the raw format adds
		// no indentation.
		templates.addContent("\n");
		log("removed hidePageHeader=" + hidePageHeaderValue + " and added theme=" + themeValue);
		return true;
	}

	/*
	 * Provide an empty list of interwiki links.
	 * Modify the XML structure in place.
	 * Returns true for successful outcome.
	 */
	private boolean upgradeInterWikiLinks(Element templates) {
		// The new element holds one link with an empty name attribute. It is added without
		// checking whether interWikiLinks already exists, so running it twice would add a
		// duplicate.
		templates.addContent(new Element("interWikiLinks").addContent(new Element("link").setAttribute("name","")));
		templates.addContent("\n");
		log("added interWikiLinks");
		return true;
	}

	/*
	 * Parse an XML string, returning a Document.
	 */
	private Document parseXML(String xmlString) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// stored values must not pull in external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return builder.build(new StringReader(xmlString));
		} catch (Exception e) {
			// Parse errors return null, which callers treat as unparseable and keep the original
			// value.
			log("parseXML Failed: " + e.getMessage() + " " + xmlString);
			e.printStackTrace();
			return null;
		}
	}// parseXML()

	/**
	 * Serialize a jdom Document to a string.
	 * Note: we really do want to omit the declaration.
	 */
	public String serializeXML(Document document) {
		// Raw format keeps the existing whitespace as it is. The declaration is left out, so the
		// stored value stays a bare fragment as before.
		Format format = Format.getRawFormat();
		format.setOmitDeclaration(true);
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		StringWriter writer = new StringWriter();
		try {
			outputter.output(document, writer);
		} catch (IOException e) {
			log("serializeXML Failed: " + e.getMessage());
			e.printStackTrace();
			// A null return here would replace the stored value with null, since callers pass the
			// result through.
			return null;
		}
		return writer.toString();
	}// serializeXML()

	Element selectSingleElement(Document document, String path) {
		if (document == null){
		    return null;
		}
		try {
		    XPath x = XPath.newInstance(path);
		    // Assumes the path selects an element; a path that matches another node type would
		    // fail the cast and return null via the catch.
		    return (Element) x.selectSingleNode(document);
		} catch (Exception e) {
			// Writes to System.out, not to printStream like log does.
			System.out.println("UpgradeDataValue.selectSingleElement failed: " + e.getMessage() + ": " + path);
			e.printStackTrace();
		}
		return null;
    }// selectSingleElement()

	Element selectSingleElement(Element element, String path) {
		if (element == null){
		    return null;
		}
		try {
		    XPath x = XPath.newInstance(path);
		    return (Element) x.selectSingleNode(element);
		} catch (Exception e) {
			System.out.println("UpgradeDataValue.selectSingleElement failed: " + e.getMessage() + ": " + path);
			e.printStackTrace();
		}
		return null;
    }// selectSingleElement()

    private void log(String message) {
    	printStream.println("UpgradeDataValue: " + message);
    }
}// UpgradeDataValue
