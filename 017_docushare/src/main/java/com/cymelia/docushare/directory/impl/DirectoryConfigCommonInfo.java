/*
 * Loads and saves a directory configuration XML document, and keeps everything it reads in static
 * fields, so every instance's getters and setters and the static load and save share one
 * process-wide state. load empties the three tables and parses the file with JDOM over a Xerces
 * DOM adapter. It then reads the SPI factory and log level text and turns each table row's child
 * elements into a Properties keyed by element name. Provider rows are keyed by Label, combo rows
 * by a running index, and domain rows by DomainName with a computed IsDefaultDomain flag. save
 * rebuilds the same element tree from the statics and writes it as pretty-printed UTF-8, so the
 * tables must be set or loaded first.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *
 * This class is used to load and save out the DirectoryConfigCommon 
 * xml file.
 * All the data is hold in this class in fact.
 * 
 */

public class DirectoryConfigCommonInfo {
	/**
	 * Constants for parsing XML file
	 */
	public static String DOMBUILDER = "org.jdom.adapters.XercesDOMAdapter";
	/**
	 * Element names used by both load and save; renaming one changes how the file is read and
	 * written alike.
	 */
	public static String DIRCONFIGCOMMON = "DirConfigCommon";
    public static String CONFIG = "Config";
    public static String SPIFACTORY = "SpiFactory";
    public static String LOGLEVEL = "LogLevel";
    public static String PROVIDERTABLE = "ProviderTable";
    public static String PROVIDERTABLEROW = "ProviderTableRow";
    public static String TYPE = "Type";
    public static String SERVERCLASS = "ServerClass";
    public static String PROVIDERCLASS = "ProviderClass";
    public static String LABEL = "Label";
    public static String ENABLED = "Enabled";
    public static String EDITABLE = "Editable"; 
    public static String PROVIDERCOMBOTABLE = "ProviderComboTable";
    public static String PROVIDERCOMBOTABLEROW = "ProviderComboTableRow";
    public static String AUTHPROVIDER = "AuthProvider";
    public static String DIRPROVIDER = "DirProvider";
    public static String AUTHLOCATORNEEDED = "AuthLocatorNeeded";
    public static String DIRLOCATORNEEDED = "DirLocatorNeeded";
    public static String AUTHLOCATOR = "AuthLocator";
    public static String DIRLOCATOR = "DirLocator";
    public static String DOMAINTABLE = "DomainTable";
    public static String DOMAINTABLEROW = "DomainTableRow";
    public static String DOMAINNAME = "DomainName";
    public static String DOMAINTYPE = "DomainType";
    public static String OPERATION = "Operation";
    public static String OPERATIONDATA = "OperationData";
    public static String ENABLESUBTREESEARCH = "EnableSubtreeSearch";
    public static String ENABLELISTENER = "EnableListener";
    public static String LASTSYNC = "LastSyncTimeStamp";
    public static String LDAPSERVER = "LdapServer";

    /**
     * load does not look for this element; it sets the flag on each domain row from
     * DSCommon.properties, and save then writes it back as an ordinary row child.
     */
    public static String ISDEFAULTDOMAIN = "IsDefaultDomain";
	
    /**
     * Static fields holding the loaded values.
     */
	protected static String _SpiFactory = null;
	/**
	 * Maps each provider's Label text to that row's Properties.
	 */
	protected static HashMap _ProviderTable = null;
	/**
	 * Keys are Integer row positions (0, 1, 2, ...) assigned in document order by load.
	 */
	protected static HashMap _ProviderComboTable = null;
	/**
	 * Maps each DomainName to that domain row's Properties.
	 */
	protected static HashMap _DomainTable = null;
	protected static String _LogLevel = null;
	
	/**
	 * Used only by the default-domain lookup to report I/O problems.
	 */
	private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
    /**
     * Instance accessors read and write the static fields, so a value set through one instance is
     * seen by all of them.
     */
    public String getSpiFactoryText(){
        return _SpiFactory;
    }

    public void setSpiFactoryText(String text){
    	_SpiFactory = text;
    }    
    
    /**
     * Returns the live map, so changes made through it are written by a later save.
     */
    public HashMap getProviderTable(){
        return _ProviderTable;
    }

    /**
     * The map replaces the shared one for every instance; save requires it to be non-null and
     * keyed by String.
     */
    public void setProviderTable(HashMap obj){
    	_ProviderTable = obj;
    }
    
    public HashMap getProviderComboTable(){
        return _ProviderComboTable;
    }

    public void setProviderComboTable(HashMap obj){
    	_ProviderComboTable = obj;
    }    
    
    public HashMap getDomainTable(){
        return _DomainTable;
    }

    public void setDomainTable(HashMap obj){
    	_DomainTable = obj;
    }
    
    public String getLogLevelText(){
        return _LogLevel;
    }

    public void setLogLevelText(String text){
    	_LogLevel = text;
    }      
    
    /**
     * Save the informations of this class
     * to the given xml file.
     */
    public static void save(String _sXMLConfigFile) throws DirectoryException{
        Document dirCommonDocument;
        Element config, ptable;
        Element rootElement = new Element(DIRCONFIGCOMMON);
        dirCommonDocument = new Document(rootElement);
        config = new Element(CONFIG);
        config.addContent(new Element(SPIFACTORY).addContent(_SpiFactory));
        config.addContent(new Element(LOGLEVEL).addContent(_LogLevel));
        
        ptable = new Element(PROVIDERTABLE);
        // A null table makes save fail with a NullPointerException here, before any file is
        // opened.
        Iterator it = _ProviderTable.keySet().iterator();
        while( it.hasNext() ) {
            String label_name = (String)it.next();
            Properties pt = (Properties) _ProviderTable.get(label_name);
            // Null entries produce no row at all.
            if(pt!=null){
                Iterator pit = pt.keySet().iterator();
                Element pTabRow = new Element(PROVIDERTABLEROW);
                // The row is attached before its children, so a Properties whose values are all
                // empty still yields an empty row; reloaded, that row has no Label and is stored
                // under a null key.
                ptable.addContent(pTabRow);
                while( pit.hasNext() ) {
                    String pname = (String) pit.next();
                    String pval = (String) pt.get(pname);
                    // Null and empty values are dropped, so a property set to "" comes back absent
                    // after a save and load.
                    if (pval != null && !pval.equals("")) {
                        // Each property name becomes an element name, so keys must be valid XML
                        // element names.
                        pTabRow.addContent(new Element(pname).addContent(pval));
                    }
                }
            }
        }
        config.addContent(ptable);
        
        ptable = new Element(PROVIDERCOMBOTABLE);
        it = _ProviderComboTable.keySet().iterator();
        while( it.hasNext() ) {
            // Keys are cast to Integer to match the counters load assigns; a map with String keys
            // fails here.
            Integer label_name = (Integer)it.next();
            Properties pt = (Properties) _ProviderComboTable.get(label_name);
            if(pt!=null){
                Iterator pit = pt.keySet().iterator();
                Element pTabRow = new Element(PROVIDERCOMBOTABLEROW);
                ptable.addContent(pTabRow);
                while( pit.hasNext() ) {
                    String pname = (String) pit.next();
                    String pval = (String) pt.get(pname);
                    if (pval != null && !pval.equals("")) {
                        pTabRow.addContent(new Element(pname).addContent(pval));
                    }
                }
            }
        }
        config.addContent(ptable);
        
        ptable = new Element(DOMAINTABLE);
        // Domain rows still carry the computed IsDefaultDomain property, so it is written to the
        // file as well.
        it = _DomainTable.keySet().iterator();
        while( it.hasNext() ) {
            String domainName = (String)it.next();
            Properties pt = (Properties) _DomainTable.get(domainName);
            if(pt!=null){
                Iterator pit = pt.keySet().iterator();
                Element pTabRow = new Element(DOMAINTABLEROW);
                ptable.addContent(pTabRow);
                while( pit.hasNext() ) {
                    String pname = (String) pit.next();
                    String pval = (String) pt.get(pname);
                    if (pval != null && !pval.equals("")) {
                        pTabRow.addContent(new Element(pname).addContent(pval));
                    }
                }
            }
        }
        config.addContent(ptable);       
        
        rootElement.addContent(config);
        try {
        	File originalFile = new File(_sXMLConfigFile);
            XMLOutputter xmloutput = new XMLOutputter();
            Format format = Format.getPrettyFormat();
            // Uses LF line endings on every platform and writes empty elements as open and close
            // tag pairs rather than self-closing tags.
            format.setLineSeparator("\n");
            format.setExpandEmptyElements(true);
            xmloutput.setFormat(format);
            // Truncates and overwrites the target file directly, encoded as UTF-8.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(originalFile),"UTF-8"));                        
            xmloutput.output(dirCommonDocument, writer);
            writer.close();
            // PrintWriter does not throw on write failures, so checkError after close is the only
            // signal; it is turned into an IOException to reach the catch.
            if (writer.checkError()) {
                throw new IOException("Error writing config file");
            }
        } catch (IOException e) {
            // Error code 26 is shared by load and save failures; only the message tells them
            // apart.
            throw new DirectoryException(26, "Save authentication config " + _sXMLConfigFile + " : Exception: " + e.getMessage());
        }
    }        
	
    /**
     * Load the xml informations into this class.
     */  
    @SuppressWarnings("deprecation")
	public static DirectoryConfigCommonInfo load(String XMLConfigFile)
        	throws DirectoryException{
        // The returned object carries no data of its own and only gives access to the shared
        // statics.
        DirectoryConfigCommonInfo dcci = new DirectoryConfigCommonInfo();
        // Existing maps are cleared in place, so maps handed out earlier by the getters are
        // emptied too. If parsing then fails, the tables stay empty or partly filled.
        if(_DomainTable==null) _DomainTable = new HashMap();
        else _DomainTable.clear();
        if(_ProviderComboTable==null) _ProviderComboTable = new HashMap();
        else _ProviderComboTable.clear();
        if(_ProviderTable==null) _ProviderTable = new HashMap();
        else _ProviderTable.clear();
		try {
			// The second argument to getDocument turns validation off, so the file is only checked
			// for well-formedness.
			org.jdom.input.DOMBuilder builder = new org.jdom.input.DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			org.jdom.adapters.XercesDOMAdapter xerces = new org.jdom.adapters.XercesDOMAdapter();
			org.jdom.Document doc = 
			    builder.build(xerces.getDocument(new FileInputStream(XMLConfigFile), false));                
			org.jdom.Element root = doc.getRootElement();
			if( root == null ){
			    throw new DirectoryException(26, "Loading xml config: empty config file!");
			}
			// A missing Config, SpiFactory, LogLevel or table element causes a
			// NullPointerException, which the catch below turns into a DirectoryException.
			Element config = root.getChild(CONFIG);
			_SpiFactory = config.getChild(SPIFACTORY).getText();
			_LogLevel = config.getChild(LOGLEVEL).getText();
			
			Element ptable = config.getChild(PROVIDERTABLE);
			List cvlist = ptable.getChildren(PROVIDERTABLEROW);
			if(cvlist!=null){
                Iterator it = cvlist.iterator();
    			while(it.hasNext()){
    			    Properties providerProperties = new Properties();
    			    Element cv = (Element) it.next();
    			    List plist = cv.getChildren();
    			    if(plist!=null){
    			        Iterator pit = plist.iterator();
    			        while(pit.hasNext()){
                            Element pe = (Element)pit.next();
                            String pname = pe.getName();
                            // The text is stored as found in the file, without trimming.
                            String pval = pe.getText();
                            if(pname!=null && pval != null) {
                                providerProperties.setProperty(pname, pval);
                            }
    			        }
    			    }
    			    // A row without a Label is stored under a null key. If two rows share a Label,
    			    // the later row replaces the earlier one.
    			    _ProviderTable.put(providerProperties.getProperty(LABEL),providerProperties);
    			}                
			}
			
            ptable = config.getChild(PROVIDERCOMBOTABLE);
            cvlist = ptable.getChildren(PROVIDERCOMBOTABLEROW);
            // The counter advances once per row, even for a row with no children, so keys stay
            // contiguous.
            int count=0;
            if(cvlist!=null){
                Iterator it = cvlist.iterator();
                while(it.hasNext()){
                    Properties providerProperties = new Properties();
                    Element cv = (Element) it.next();
                    List plist = cv.getChildren();
                    if(plist!=null){
                        Iterator pit = plist.iterator();
                        while(pit.hasNext()){
                            Element pe = (Element)pit.next();
                            String pname = pe.getName();
                            String pval = pe.getText();
                            if(pname!=null && pval != null) {
                                providerProperties.setProperty(pname, pval);
                            }
                        }
                    }
                    _ProviderComboTable.put(new Integer(count),providerProperties);
                    count++;
                }                
            }
            
            ptable = config.getChild(DOMAINTABLE);
            cvlist = ptable.getChildren(DOMAINTABLEROW);
            if(cvlist!=null){
                // The default domain is read once per load, not once per row.
                String sDefaultDomain = getDefaultDomainNameFromDSCommonProperty();                
                Iterator it = cvlist.iterator();
                while(it.hasNext()){
                    Properties providerProperties = new Properties();
                    Element cv = (Element) it.next();
                    List plist = cv.getChildren();
                    if(plist!=null){
                        Iterator pit = plist.iterator();
                        while(pit.hasNext()){
                            Element pe = (Element)pit.next();
                            String pname = pe.getName();
                            String pval = pe.getText();
                            if(pname!=null && pval != null) {
                                providerProperties.setProperty(pname, pval);
                                // Only a DomainName child sets the flag, so a row without one gets
                                // no IsDefaultDomain. An IsDefaultDomain element read from the
                                // file is stored like any property, so whichever of the two comes
                                // later in the row wins.
                                if(pname.equals(DOMAINNAME)){
                                    // If DSCommon.properties names no domain, sDefaultDomain is
                                    // null, and every row gets "false".
                                    if(pval.equals(sDefaultDomain)){
                                        providerProperties.setProperty(ISDEFAULTDOMAIN,"true");
                                    }else{
                                        providerProperties.setProperty(ISDEFAULTDOMAIN,"false");
                                    }
                                }
                            }
                        }
                    }
                    // Rows with the same DomainName overwrite each other; the last one in the
                    // document is kept.
                    _DomainTable.put(providerProperties.getProperty(DOMAINNAME),providerProperties);
                }                
            }            
		} catch (Exception e) {
			// Every failure, including the empty-root DirectoryException above, is re-wrapped with
			// this message prefix.
			throw new DirectoryException(26, "Caught Exception loading DirectoryConfigCommon xml config: " + e.getMessage());
		}
        return dcci;
    }
    
    /**
     * Get the default LoginDomain from DSCommon.properties
     * @return String of default LoginDomain from DSCommon
     */
    public static String getDefaultDomainNameFromDSCommonProperty(){
        Properties prop = new Properties();
        InputStream input = null;
        String sDSHome = null;
        try{	            
            // If the property is unset, concatenation yields a path starting with "null", the open
            // fails, and the fallback below is returned.
            sDSHome  = System.getProperty("com.cymelia.docushare.install");
            input = new FileInputStream(sDSHome + File.separator + "config"+ File.separator+"DSCommon.properties");            
            // load a properties file
            prop.load(input);
            // get the property values.
            String sDefaultDomain = prop.getProperty("defaultLoginDomain");
            // A missing or empty defaultLoginDomain falls back to systemDomainName, which may
            // itself be null.
            if(sDefaultDomain==null || sDefaultDomain.length()<1){
                return prop.getProperty("systemDomainName");
            }else{
                return sDefaultDomain;
            }
            
        }catch(IOException ex){
            _dscLog.debug("Met exception " + ex.getMessage());
            // Any read failure returns this fixed fallback name instead of propagating.
            return "DocuShare";
        }finally{
            // The stream is closed on every path; a close failure is only logged.
            if(input!=null){
                try{
                    input.close();
                }catch(IOException e){
                    _dscLog.debug("met exception in finally: "+e.getMessage());
                }
            }
        }        
    }	
}
