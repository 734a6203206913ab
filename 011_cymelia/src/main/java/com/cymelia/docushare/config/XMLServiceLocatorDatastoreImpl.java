/*
 * Loads and saves a ServiceLocator's name-to-address map as "configurable" elements in
 * ServicesConfig.xml, parsed with JDOM over Xerces. getServiceLocator copies each element's name
 * and address attributes into a HashMap. saveServiceLocator parses the same file again and
 * replaces those elements with ones built from the locator's keys. It then writes pretty-printed
 * XML to a temp file and passes it to setDTD with the target file and the original DTD.
 */
package com.cymelia.docushare.config;

import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLServiceLocatorDatastoreImpl
    extends XMLBaseDatastore
    implements IServiceLocatorDatastore
{

    private static final String CONFIGURABLE = "configurable";

    /** Boolean for Debug mode */
    private static boolean bDebug = false;

    public XMLServiceLocatorDatastoreImpl() {
    }

    public ServiceLocator getServiceLocator(Properties properties)
	throws Exception
    {
	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
	if (sDebug != null) {
	    // bDebug is static and is set only here, so the value read here also governs the debug
	    // output of later saveServiceLocator calls.
	    bDebug = new Boolean(sDebug).booleanValue();
	}

        String filename = DSUtil.getConfigLocation("ServicesConfig.xml");

        DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
        XercesDOMAdapter xerces = new XercesDOMAdapter();
        Document document =
            builder.build(xerces.getDocument(new FileInputStream(filename), false));

        Element root = document.getRootElement();

	List list = root.getChildren( CONFIGURABLE );
        Iterator iter = list.iterator();

	HashMap map = new HashMap();

        while( iter.hasNext() ) {

            Element config = (Element)iter.next();
            // A repeated name keeps the last address, and a missing attribute stores a null key or
            // value.
            map.put( config.getAttributeValue( "name" ), config.getAttributeValue( "address" ));
        }
	return new ServiceLocator(map);
    }

    public void saveServiceLocator(ServiceLocator instance, Properties properties)
	throws Exception
    {
        String filename = DSUtil.getConfigLocation("ServicesConfig.xml");

        DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
        XercesDOMAdapter xerces = new XercesDOMAdapter();
        Document document =
            builder.build(xerces.getDocument(new FileInputStream(filename), false));

        Element root = document.getRootElement();

	// Removing the elements first means names no longer in the locator drop out of the file, while
	// other children of the root stay.
	root.removeChildren( CONFIGURABLE );

	Set keySet = instance.keySet();

	for (Iterator iter = keySet.iterator();iter.hasNext();) {
	    String key = (String)iter.next();

	    if (bDebug) {
		System.out.println("XMLServiceLocatorDatastoreImpl.saveServiceLocator: key = >" + key + "<");
	    }
	    // getAddress(key) resolves through DSConnect.lookup with the INTERFACE type, not through
	    // the locator's map. It returns null when the lookup throws DSException or
	    // RemoteException.
	    String address = instance.getAddress(key);
	    if (bDebug) {
		System.out.println("XMLServiceLocatorDatastoreImpl.saveServiceLocator: address = >" + address + "<");
	    }

	    Element config = new Element( CONFIGURABLE );
	    config.setAttribute( "name", key );
	    config.setAttribute( "address", instance.getAddress(key));
	    root.addContent(config);
	}

    File originalFile = new File(filename);
    String theDtd = getDTD(originalFile);

    XMLOutputter xmloutput = new XMLOutputter();
    Format format = Format.getPrettyFormat();
    format.setLineSeparator("\n");
    // Empty elements are written as start and end tag pairs, and lines end in "\n".
    format.setExpandEmptyElements(true);

    File tempFile = File.createTempFile("temp_",".xml");
    xmloutput.setFormat(format);
    FileWriter ow = new FileWriter(tempFile);
    xmloutput.output(document,ow);
    ow.flush();
    ow.close();
    setDTD(tempFile,new File(filename),theDtd,true);
    tempFile.delete();
    }

}
