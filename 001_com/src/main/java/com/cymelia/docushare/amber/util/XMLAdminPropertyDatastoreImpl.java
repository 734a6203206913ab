/*
 * Reads and writes administrator settings kept in AdminSettings.xml at the configuration location,
 * where each child of the root holds a param-name and a param-value element. createAdminProperties
 * parses the file into a name-to-value map. storeAdminProperties rewrites the existing value
 * elements from a map and saves the file in place.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLAdminPropertyDatastoreImpl extends XMLBaseDatastore implements IAdminPropertyDatastore {

    @Override
    public HashMap createAdminProperties(Object aObject) throws Exception
    {
        HashMap hashMap = new HashMap();

        String filename = DSUtil.getConfigLocation("AdminSettings.xml");
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
        Document document  = builder.build(new FileInputStream(filename));
		Element root  = document.getRootElement();

		List list = root.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
		    Element param = (Element)iter.next();

		    // Names and values are trimmed, and if two entries share a name, the later one wins in
		    // the map.
		    String name = param.getChild("param-name").getTextTrim();
		    String value = param.getChild("param-value").getTextTrim();

		    /* put it in the hash table */
		    hashMap.put(name, value );
		}
        return hashMap;
    }

    @Override
    public void storeAdminProperties(Object aObject) throws Exception
    {
        // The argument must be a HashMap with an entry for every param-name in the file, since a
        // missing entry makes toString fail on null.
        HashMap amberSettings = (HashMap)aObject;
        String filename = DSUtil.getConfigLocation("AdminSettings.xml");
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
        Document document  = builder.build(new FileInputStream(filename));
		Element root  = document.getRootElement();

		// modify the document
		List list = root.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
		    Element param = (Element)iter.next();

		    // get the key for this param.
		    String name = param.getChild("param-name").getText();
		    Object newValue = amberSettings.get(name);
			Element value = param.getChild("param-value");
		    value.setText(newValue.toString());
		}

		File originalFile = new File(filename);
		XMLOutputter fmt = new XMLOutputter();
		// Output is compact and uses the platform line separator, and empty elements are written
		// as start and end tags rather than self-closing ones.
		fmt.setFormat(Format.getCompactFormat().setLineSeparator(System.getProperty("line.separator")).setExpandEmptyElements(true));
		// The original file is overwritten in place as UTF-8; only settings already in the file
		// are updated, and extra map entries are ignored.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8");
		fmt.output(document, writer);
		writer.flush();
		writer.close();
    }

}
