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
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Reads the ServiceLocator configuration file. The elements of the Service Locator are read 
 * from the ServicesConfig.xml file.
 * 
 * 
 */
public class XMLServiceLocatorDatastoreImpl extends XMLBaseDatastore implements IServiceLocatorDatastore
{
    private static final String CONFIGURABLE = "configurable";

    /**
     * @see com.cymelia.docushare.config.IServiceLocatorDatastore#getServiceLocator(java.util.Properties)
     */
    public ServiceLocator getServiceLocator(Properties properties) throws Exception  {
        String filename = DSUtil.getConfigLocation("ServicesConfig.xml");
            // The second argument turns on validation, so a file that does not match its DTD fails
            // to load.
            DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter", true);
			Document document = builder.build(new FileInputStream(filename));
			Element root = document.getRootElement();			
			// Only direct "configurable" children of the root are read, and each is keyed by its
			// name attribute. If a name occurs twice, the later entry replaces the earlier one.
			List list = root.getChildren(CONFIGURABLE);
			Iterator iter = list.iterator();
			HashMap map = new HashMap();
			while(iter.hasNext()) {
			    Element config = (Element)iter.next();
			    // Names are stored exactly as they appear in the file, so getAddress(name, type)
			    // finds an entry only if the name already ends in ".ops", ".dsservice" or
			    // ".config".
			    map.put(config.getAttributeValue("name"),config.getAttributeValue("address"));
			}
			return new ServiceLocator(map);
    }

    /**
     * @see com.cymelia.docushare.config.IServiceLocatorDatastore#saveServiceLocator(com.cymelia.docushare.config.ServiceLocator, java.util.Properties)
     */
    public void saveServiceLocator(ServiceLocator instance, Properties properties) throws Exception {
        // get the name of the file
        String filename = DSUtil.getConfigLocation("ServicesConfig.xml");
        // This builder is made without the validation flag used when reading.
        DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
        // readin and parse into a JDOM Document
        Document document = builder.build(new FileInputStream(filename));
        // build document from instance
        Element root = document.getRootElement();
        
        // remove all configurable children
        root.removeChildren(CONFIGURABLE);
        
        // get the set of Services
        Set keySet = instance.keySet();
        // Replaces all "configurable" entries with the current map contents; other root children
        // are kept unchanged.
        Iterator iter = keySet.iterator();
        while(iter.hasNext()) {
            String key = (String) iter.next();
            Element config = new Element(CONFIGURABLE);
            config.addAttribute("name", key);
            // Looks up the raw key, so the address written is exactly the one stored under that
            // key.
            config.addAttribute("address", instance.getAddress(key));
            root.addContent(config);
        }

        // Keep the DTD of the original file
        File originalFile = new File( filename);
        // The DTD is read from the file before it is overwritten, so that setDTD can restore it
        // after output.
        String theDtd = getDTD(originalFile);
        
        // write it out
        XMLOutputter fmt = new XMLOutputter();
        fmt.setIndent(true);
        fmt.setIndentSize(4);
        fmt.setNewlines(true);
        // Empty elements are written as an open and close tag pair rather than as a single
        // self-closing tag.
        fmt.setExpandEmptyElements(true);
        
        // Write to a temp file first, so the original DTD can be put back in the saved output
        File tempFile = File.createTempFile("temp_",".xml");
        // The temporary file is created in the system's default temp directory, and the writer is
        // closed before setDTD reads that file.
        FileWriter writer = new FileWriter(tempFile);
        fmt.output(document,writer);
        writer.flush();
        writer.close();
        //Now change the DTD in the generated file to original
		setDTD(tempFile, new File(filename), theDtd, true);
		//Delete the temp file.
		tempFile.delete(); 
    }   
}
