/*
 * Loads a content index server XML config into a flat Properties map and keeps the parsed JDOM
 * document, so values can be read, changed and saved back. Each key is the root element name
 * followed by the dotted path of element names, for example
 * ContentIndexServer.Indexer.Properties.aciPort. setProperty changes both the map and the matching
 * element, and update writes only the document to the same file. All state is static, so the most
 * recently constructed instance decides which file and document every instance uses; a constructor
 * must run before setProperty or update.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ContentIndexServerIdolConfig {
    private static String dshome = null;
    private static String idolHost = null;
    private static String fsfHost = null;
    private static String aciPort = null;
    private static String ndxPort = null;
    private static String fsfPort = null;
    private static String installdir = null;
    private static Properties props = null;
    private static String configname = null;
    private static Document doc = null;

    /**
     * Initialize new IdolConfig, reading current config values.
     */
    public ContentIndexServerIdolConfig(String dshome) throws Exception {
	ContentIndexServerIdolConfig.dshome = dshome;

        // loadXML clears the map anyway; a fresh instance here just drops the map held by earlier
        // instances.
        props = new Properties();
        configname = dshome + File.separator + "config" + File.separator + "ContentIndexServerConfig.xml";
	File fFile = new File( configname );
	// A missing file fails here with a plain message, before any parsing is attempted.
	if (!fFile.exists()) {
	    throw new Exception( "Cannot find config file." );
	}
        loadXML( configname, props );
	// A key absent from the file yields null in the matching field.
	installdir = props.getProperty( "ContentIndexServer.Indexer.Properties.installdir" );
	idolHost = props.getProperty( "ContentIndexServer.Indexer.Properties.IDOLServerHost" );
	fsfHost = props.getProperty( "ContentIndexServer.Connector.Properties.FSFServerHost" );
	aciPort = props.getProperty( "ContentIndexServer.Indexer.Properties.aciPort" );
	ndxPort = props.getProperty( "ContentIndexServer.Indexer.Properties.ndxPort" );
	fsfPort = props.getProperty( "ContentIndexServer.Connector.Properties.fsfPort" );
    }

    /**
     * Initialize new IdolConfig with new config values.
     */
    public ContentIndexServerIdolConfig(String dshome, String idolHost, String fsfHost, String aciPort, String ndxPort, String fsfPort, String installdir)
	throws Exception {
	ContentIndexServerIdolConfig.dshome = dshome;
	ContentIndexServerIdolConfig.idolHost = idolHost;
	ContentIndexServerIdolConfig.fsfHost = fsfHost;
	ContentIndexServerIdolConfig.aciPort = aciPort;
	ContentIndexServerIdolConfig.ndxPort = ndxPort;
	ContentIndexServerIdolConfig.fsfPort = fsfPort;
	ContentIndexServerIdolConfig.installdir = installdir;

        props = new Properties();
        configname = dshome + File.separator + "config" + File.separator + "ContentIndexServerConfig.xml";
	File fFile = new File( configname );
	if (!fFile.exists()) {
	    throw new Exception( "Cannot find config file." );
	}
        loadXML( configname, props );
	// Passing false defers saving, so the file on disk is unchanged until update() is called.
	// Properties rejects a null value, so every argument must be non-null.
	setProperty( "ContentIndexServer.Indexer.Properties.installdir", installdir, false );
	setProperty( "ContentIndexServer.Indexer.Properties.IDOLServerHost", idolHost, false );
	setProperty( "ContentIndexServer.Connector.Properties.FSFServerHost", fsfHost, false );
	setProperty( "ContentIndexServer.Indexer.Properties.aciPort", aciPort, false );
	setProperty( "ContentIndexServer.Indexer.Properties.ndxPort", ndxPort, false );
	setProperty( "ContentIndexServer.Connector.Properties.fsfPort", fsfPort, false );
    }

    /**
     * Serialises the in-memory document, not the props map, over configname. The stream is closed
     * even if output fails, and any exception is printed and reported as false.
     */
    public boolean update() {
        try {
	    XMLOutputter outp = new XMLOutputter();
	    FileOutputStream fos = new FileOutputStream( configname );
	    try {
		outp.output( doc, fos );
	    } finally {
		fos.close();
	    }
        } catch (Exception e) {
            System.out.println("ContentIndexServerIdolConfig.update: Caught Exception: "+e.getMessage());
            return false;
        }
	return true;
    }

    /**
     * Return specific property.
     */
    public String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * Set specific property.
     */
    public void setProperty(String key, String value, boolean saveit)
    throws Exception {
        // The map is always changed, but setXProperty only changes an element whose path already
        // exists, so a key not present in the document is lost when saved.
        props.setProperty(key, value);
	setXProperty( key, value );
        if(saveit)
            update();
    }

    /**
     * Load XML.
     */
    private void loadXML(String fname, Properties props) throws Exception {
	try {
	    // Clear props
	    props.clear();
	    SAXBuilder builder = new SAXBuilder();
	    // Do not resolve external entities
	    builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	    builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	    // The document is kept in the static field because setXProperty and update work on it
	    // later.
	    doc = builder.build( new FileInputStream( fname ) );
	    Element root = doc.getRootElement();
	    if (root == null)
		return;
	    String rootname = root.getName();
	    // The root name becomes the first segment of every key.
	    getElementChildren( props, root, rootname );
	} catch (Exception e) {
	    System.out.println("Caught Exception loading xml config: " + e.getMessage());
	    throw new Exception("Caught Exception loading xml config: " + e.getMessage());
	}
    }

    /**
     * Recursively get all children elements and their text
     */
    private void getElementChildren(Properties props, Element elem, String name) {
	if (elem == null)
	    return;
	List kids = elem.getChildren();
	if (kids == null)
	    return;
	for (int i=0; i < kids.size(); i++) {
	    Element e = (Element)kids.get( i );
	    if (e == null)
		continue;
	    String ename = e.getName();
	    String eval = e.getText();
	    // getText is untrimmed, so a parent whose child elements are indented gets an entry
	    // holding only whitespace. Elements with empty text get no entry but are still searched.
	    if ((eval != null) && (eval.length() != 0)) {
		// If element has text, add to props
		props.setProperty( name + "." + ename, eval );
	    }
	    getElementChildren( props, e, name + "." + ename );
	}
    }

    /**
     * Set doc specific property.
     */
    private void setXProperty( String key, String value ) {
	Element elem = doc.getRootElement();
	int x = key.lastIndexOf( "." );
	// The last dotted segment names the element to change; a key with no dot is used whole.
	String propname = (x == -1) ? key : key.substring( x+1);
	StringTokenizer stok = new StringTokenizer( key, "." );
	while (stok.hasMoreTokens()) {
	    String nodename = stok.nextToken();
	    // This segment is skipped because the walk already starts at the root element.
	    if (nodename.equals( "ContentIndexServer" ))
		continue;
	    Element chelem = elem.getChild( nodename );
	    // Example: Indexer.Properties.aciPort walks to Indexer, then Properties, then sets
	    // aciPort's text. If the last element is missing, elem becomes null and the loop ends with
	    // nothing changed.
	    if ((nodename.equals( propname )) && (chelem != null)) {
		// Set value and bail
		chelem.setText( value );
		break;
	    }
	    elem = chelem;
	}
    }
}
