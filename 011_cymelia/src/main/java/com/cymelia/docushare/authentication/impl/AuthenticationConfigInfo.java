package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Container class for the common authentication configuration data.
 * Encapsulates the parsing and persisting of all the info into
 * an XML stream.
 *
 * The XML file, when represented in a standard textual manner is as follows:
 
<AuthConfigCommon>
  <Config>
    <ProviderTable>
      <ProviderTableRow>
        <Label>label</Label>
        <Type>type</Type>
        <ServerClass>class</ServerClass>
          ...
      </ProviderTableRow>
        ...
    </ProviderTable>
    <SpiFactory>string</SpiFactory>
    <LogLevel>level-string</LogLevel>
  </Config>
</AuthConfigCommon>
 */

public class AuthenticationConfigInfo {

    //=========================================================================
    // Configuration File Structure Constants
    //=========================================================================

    public static String DOMBUILDER             = "org.jdom.adapters.XercesDOMAdapter";

    public static String AUTHCONFIGCOMMON         = "AuthConfigCommon";
    public static String CONFIG                 = "Config";
    public static String PROVIDERTABLE          = "ProviderTable";
    public static String SPIFACTORY             = "SpiFactory";
    public static String LOGLEVEL               = "LogLevel";
    public static String PROVIDERTABLEROW       = "ProviderTableRow";
    public static String LABEL                  = "Label";
    public static String TYPE                   = "Type";
    public static String SERVERCLASS            = "ServerClass";
    public static String PROVIDERCLASS          = "ProviderClass";
    public static String ENABLED                = "Enabled";
    public static String EDITABLE               = "Editable";

    //-------------------------------------------------------------------------
    // Private Data block
    //-------------------------------------------------------------------------

    protected static HashMap _ProviderTable;
    /**
     * All holder data is static, so every AuthenticationConfigInfo instance shares one table,
     * factory and level.
     */
    protected static String _SpiFactory;
    protected static String _LogLevel;

    //-------------------------------------------------------------------------
    // Accessors
    //-------------------------------------------------------------------------

    public String getSpiFactoryText() {
        return _SpiFactory; }

    public void setSpiFactoryText(String text) {
        _SpiFactory = text; }

    public String getLogLevelText() {
        return _LogLevel; }

    public void setLogLevelText(String text) {
        _LogLevel = text; }

    // Get the provider table; this is the shared table itself,
    // so modifications are reflected directly
    public HashMap getProviderTable() {
        // This returns the live shared map, and the next load clears it.
        return _ProviderTable; }

    // Set the provider table
    // @param pt This table should be Table[key] = Properties
    // The key should be the "Label" property of the Properties
    public void setProviderTable(HashMap pt) {
        _ProviderTable = pt; }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
    * Writes out all fields to an XML file.
    * <p>
    * Creates and XML document with a root element of AuthConfigCommon. The
    * child is the Config element, holding the provider table, the SPI factory
    * and the log level. See the class level javadoc comments for more
    * information about what these elements contain.
    */
    public static void save(String _sXMLConfigFile)
    throws AuthenticationException {
        // Push this out to the config file using JDOM
        // elements.
        Element rootElement = new Element(AUTHCONFIGCOMMON);
        Document authDocument = new Document(rootElement);
        Element config = new Element(CONFIG);
        
        // Provider Table
        Element ptable = new Element(PROVIDERTABLE);
        String label;
        Iterator it = _ProviderTable.keySet().iterator();   
        while(it.hasNext() ) {
            label = (String)it.next();
            Properties pt = (Properties)_ProviderTable.get(label);
            // Rows whose value is null are skipped; empty property values become no element at
            // all.
            if(pt != null) {                
                Iterator pit = pt.keySet().iterator();   
                Element pTabRow = new Element(PROVIDERTABLEROW);
                ptable.addContent(pTabRow);
                String pname;
                String pval;
                while(pit.hasNext() ) {
                    pname = (String)pit.next();
                    pval = (String)pt.get(pname);
                    if (pval != null && !pval.equals("")) {
                        pTabRow.addContent(new Element(pname).addContent(pval));
                    }
                }            
            }
        }
        config.addContent(ptable);

        // SpiFactory
        config.addContent(new Element(SPIFACTORY).addContent(_SpiFactory));

        // LogLevel
        config.addContent(new Element(LOGLEVEL).addContent(_LogLevel));

        // Write the file out
        rootElement.addContent(config);
        try {
            File originalFile = new File(_sXMLConfigFile);
            XMLOutputter xmloutput = new XMLOutputter();
            Format format = Format.getPrettyFormat();
            // The "\n" line ending is fixed, so the file is the same on every platform.
            format.setLineSeparator("\n");
            format.setExpandEmptyElements(true);
            xmloutput.setFormat(format);
            // The writer replaces the file in place using UTF-8; a failure
            // partway through leaves a partly written file.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8");
            try {
                xmloutput.output(authDocument, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new AuthenticationException(26,
                                "Save authentication config "+_sXMLConfigFile+" : Exception: "+
                                   e.getMessage());
        }
    }

    /**
    * Loads a configuration from an XML file.
    * <p>
    * Loads the config instance from an XML file as written by the <code>save()</code>
    * method. We do a minimum amount of error checking. We assume that the XML file exists where it is told to or we'll raise an
    * exception.
    * <p>
    */
    public static AuthenticationConfigInfo load(String _sXMLConfigFile)
    throws AuthenticationException {

        AuthenticationConfigInfo aci = new AuthenticationConfigInfo();

        if (_ProviderTable == null) {
            _ProviderTable = new HashMap();
        } else {
            // The shared table is cleared before parsing, so a failed parse leaves it empty, not
            // as it was.
            _ProviderTable.clear();
        }
            
        try {
            DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
            XercesDOMAdapter xerces = new XercesDOMAdapter();
            FileInputStream in = new FileInputStream(_sXMLConfigFile);
            org.w3c.dom.Document domDoc;
            try {
                // The second argument turns off validation, so no schema or DTD is checked.
                domDoc = xerces.getDocument(in, false);
            } finally {
                in.close();
            }
            Document doc = builder.build(domDoc);
            Element root = doc.getRootElement();
            if (root == null) {
                throw new AuthenticationException(26,
                    "Loading xml config: empty config file!");
            } else {
                // A missing Config, ProviderTable, SpiFactory or LogLevel element causes a
                // NullPointerException, reported as error 26.
                Element config = root.getChild(CONFIG); 
                
                // Provider Table
                Element ptable = config.getChild(PROVIDERTABLE);
                List cvlist = ptable.getChildren(PROVIDERTABLEROW);
                if(cvlist != null) {
                    Iterator it = cvlist.iterator();
                    while(it.hasNext()) {
                        Properties providerProperties = new Properties();
                        Element cv = (Element)it.next();
                        List plist = cv.getChildren();
                        if(plist != null) {
                            Iterator pit = plist.iterator();
                            while(pit.hasNext()) {
                                Element pe = (Element)pit.next();
                                String pname = pe.getName();
                                String pval = pe.getText();
                                if(pname != null && pval != null) {
                                    providerProperties.setProperty(pname,pval);
                                }
                            }                           

                        }
                        // A row without a Label element is stored under a null key; two rows with
                        // the same label keep only the last.
                        _ProviderTable.put(providerProperties.getProperty(LABEL),
                                           providerProperties);
                    }
                }

                // SpiFactory
                _SpiFactory = config.getChild(SPIFACTORY).getText();
        
                // LogLevel
                _LogLevel = config.getChild(LOGLEVEL).getText();
            }    
        } catch (Exception e) {
            throw new AuthenticationException(26,
                "Caught Exception loading xml config: "+e.getMessage());             
        }

        return aci;
    }
}
