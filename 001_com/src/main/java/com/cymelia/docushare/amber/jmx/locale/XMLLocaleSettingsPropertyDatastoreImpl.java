/*
 * Reads and writes locale settings kept in LocaleSettings.xml, whose path is resolved through
 * DSUtil.getConfigLocation. Each child of the root element describes one locale through its name,
 * label, four encoding and label-native child elements. Reading turns every child into a
 * LocaleEntry and wraps them all in a new LocaleSettingsBean. Writing merges a bean back into the
 * parsed document by name, updating, appending and deleting locale elements, and then overwrites
 * the file.
 */
package com.cymelia.docushare.amber.jmx.locale;

import com.cymelia.docushare.amber.util.XMLBaseDatastore;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLLocaleSettingsPropertyDatastoreImpl extends XMLBaseDatastore implements ILocaleSettingsPropertyDatastore {

    public LocaleSettingsBean getLocaleSettingsBean(Object param) throws Exception {
        String filename = DSUtil.getConfigLocation("LocaleSettings.xml");
	LocaleSettingsBean bean = null;

	//now do the config read
	SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	// do not resolve external entities
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	Document document =  builder.build(new FileInputStream(filename));
	Element root = document.getRootElement();

        ArrayList entries = new ArrayList();
	List list = root.getChildren();
        Iterator iter = list.iterator();
        // Every root child is treated as a locale, whatever its element name.
        while( iter.hasNext()) {
	    Element locale = (Element)iter.next();
	    // getChildText returns null for an absent child, so a locale missing an element yields a
	    // null field.
	    String name = locale.getChildText("name");
            String label = locale.getChildText("label");
            String encodingXML = locale.getChildText("encoding-xml");
            String encodingDefault = locale.getChildText("encoding-default");
            String encodingHTML = locale.getChildText("encoding-html");
            String encodingMail = locale.getChildText("encoding-mail");
            String encodingWebdav = locale.getChildText("encoding-webdav");
            String labelNative = locale.getChildText("label-native");

            entries.add(new LocaleEntry(name, label, encodingXML,encodingDefault,encodingHTML, encodingMail,encodingWebdav, labelNative));
        }
        // toArray fills the presized array, which gives the constructor a typed LocaleEntry array.
        LocaleEntry localeEntries[] = new LocaleEntry[entries.size()];
        localeEntries =
	    (LocaleEntry[])entries.toArray(localeEntries);
        bean = new LocaleSettingsBean(localeEntries);

        return bean;
    }

    /**
     * param must be a LocaleSettingsBean. For example, with en and fr in the file and a bean
     * holding fr and de, fr's elements are overwritten, a new de locale is appended to the root
     * and en is removed.
     */
    public void setLocaleSettingsBean(Object param) throws Exception {
        LocaleSettingsBean instance =(LocaleSettingsBean)param;

	instance.getAttributeMap();
	Attribute attrs[] = instance.getAttributes();

	String filename = DSUtil.getConfigLocation("LocaleSettings.xml");

	//now do the config write
	SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	// do not resolve external entities
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	Document document =  builder.build(new FileInputStream(filename));
	Element root = document.getRootElement();

        HashMap localeMap = new HashMap();
	// Indexes existing locale elements by the text of their name child. If two share a name, only
	// the later one is tracked, and the earlier is left untouched.
	Iterator iter = root.getChildren().iterator();
	while (iter.hasNext()) {
	    Element locale = (Element)iter.next();
	    String name = locale.getChildText("name");

	    localeMap.put(name, locale);
	}
        // entrySet records every name the bean holds, so that file locales missing from it can be
        // deleted afterwards.
        HashSet entrySet = new HashSet();
        for( int x = 0; x < attrs.length; x++) {
	    String name = attrs[x].getName();
            entrySet.add(name);
	    // Values are cast to LocaleEntry, which is what LocaleSettingsBean stores under each name.
	    LocaleEntry localeEntry = (LocaleEntry)attrs[x].getValue();

	    // determine if an approriate entry exists. If so update it,
	    // else add to xmlFile
	    if( localeMap.containsKey(name)) {
	        // update
	        Element locale = (Element)localeMap.get(name);
                // Updating needs all eight child elements in the existing locale, since each
                // getChild result is used directly.
                locale.getChild("name").setText(localeEntry.getName());
                locale.getChild("label").setText(localeEntry.getLabel());
	        locale.getChild("encoding-xml").setText(localeEntry.getEncodingXML());
	        locale.getChild("encoding-default").setText(localeEntry.getEncodingDefault());
	        locale.getChild("encoding-html").setText(localeEntry.getEncodingHTML());
	        locale.getChild("encoding-mail").setText(localeEntry.getEncodingMail());
	        locale.getChild("encoding-webdav").setText(localeEntry.getEncodingWebdav());
	        locale.getChild("label-native").setText(localeEntry.getLabelNative());
	    } else {
	        // add new entry to xmlFile
	        Element locale = new Element("locale");

                Element lName = new Element("name");
		lName.setText(localeEntry.getName());

                Element lLabel = new Element("label");
                lLabel.setText(localeEntry.getLabel());

                Element lEncodingXML = new Element("encoding-xml");
                lEncodingXML.setText(localeEntry.getEncodingXML());

                Element lEncodingDefault = new Element("encoding-default");
                lEncodingDefault.setText(localeEntry.getEncodingDefault());

                Element lEncodingHTML = new Element("encoding-html");
                lEncodingHTML.setText(localeEntry.getEncodingHTML());

                Element lEncodingMail = new Element("encoding-mail");
                lEncodingMail.setText(localeEntry.getEncodingMail());

                Element lEncodingWebdav = new Element("encoding-webdav");
                lEncodingWebdav.setText(localeEntry.getEncodingWebdav());

                Element lLabelNative = new Element("label-native");
                lLabelNative.setText(localeEntry.getLabelNative());

		locale.addContent(lName);
		locale.addContent(lLabel);
		locale.addContent(lEncodingXML);
		locale.addContent(lEncodingDefault);
		locale.addContent(lEncodingHTML);
		locale.addContent(lEncodingMail);
		locale.addContent(lEncodingWebdav);
		locale.addContent(lLabelNative);

	        root.addContent(locale);
	    }
        }
        // Deleting changes the root's content, not localeMap, so this key iteration stays valid. A
        // bean with no entries removes every tracked locale from the file.
        Iterator keySetIterator =  localeMap.keySet().iterator();
        while(keySetIterator.hasNext()) {
            String key = (String)keySetIterator.next();
            if (!entrySet.contains(key)) {
                Element removeElement = (Element)localeMap.get(key);
                root.removeContent(removeElement);
            }
        }

	File originalFile = new File(filename);
	XMLOutputter fmt = new XMLOutputter();

	// Compact format normalizes whitespace, uses the platform line separator and writes each empty
	// element as a start and end tag pair.
	fmt.setFormat(Format.getCompactFormat()
		      .setLineSeparator(System.getProperty( "line.separator"))
		      .setExpandEmptyElements(true));

	// UTF-8 is used and the file is overwritten in place. An error part way through
	// leaves it truncated.
	OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8");
	fmt.output(document, writer);
	writer.flush();
	writer.close();
    }
}
