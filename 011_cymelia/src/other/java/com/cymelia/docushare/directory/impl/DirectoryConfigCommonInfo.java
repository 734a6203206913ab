/*
 * Reads and writes the common directory configuration XML through JDOM. Its contents live in
 * static fields shared by every instance: the SPI factory name, the log level, a provider table
 * keyed by Label, a combo table keyed by row position, and a domain table keyed by DomainName.
 * load empties the three tables, refills them from the file, and returns a new instance whose
 * accessors read that same static state. save writes the static state back out, so the tables must
 * be filled, by load or by the setters, before it runs.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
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

public class DirectoryConfigCommonInfo
{
    // XML element names
    public static           String    DOMBUILDER          =  "org.jdom.adapters.XercesDOMAdapter";

    /**
     * Document layout: DirConfigCommon is the root, and its Config child holds SpiFactory,
     * LogLevel and the three tables. Each table holds rows, and each child element of a row
     * carries one property name and its text value.
     */
    public static           String    DIRCONFIGCOMMON     =  "DirConfigCommon" ;
    public static           String    CONFIG              =  "Config" ;
    public static           String    SPIFACTORY          =  "SpiFactory" ;
    public static           String    LOGLEVEL            =  "LogLevel" ;
    public static           String    PROVIDERTABLE       =  "ProviderTable" ;
    public static           String    PROVIDERTABLEROW    =  "ProviderTableRow" ;
    public static           String    TYPE                =  "Type" ;
    public static           String    SERVERCLASS         =  "ServerClass" ;
    public static           String    PROVIDERCLASS       =  "ProviderClass" ;
    public static           String    LABEL               =  "Label" ;
    public static           String    ENABLED             =  "Enabled" ;
    public static           String    EDITABLE            =  "Editable" ;
    public static           String    PROVIDERCOMBOTABLE  =  "ProviderComboTable";
    public static           String    PROVIDERCOMBOTABLEROW = "ProviderComboTableRow";
    public static           String    AUTHPROVIDER        =  "AuthProvider" ;
    public static           String    DIRPROVIDER         =  "DirProvider" ;
    public static           String    AUTHLOCATORNEEDED   =  "AuthLocatorNeeded" ;
    public static           String    DIRLOCATORNEEDED    =  "DirLocatorNeeded" ;
    public static           String    AUTHLOCATOR         =  "AuthLocator" ;
    public static           String    DIRLOCATOR          =  "DirLocator" ;
    public static           String    DOMAINTABLE         =  "DomainTable" ;
    public static           String    DOMAINTABLEROW      =  "DomainTableRow" ;
    public static           String    DOMAINNAME          =  "DomainName" ;
    public static           String    DOMAINTYPE          =  "DomainType" ;
    public static           String    OPERATION           =  "Operation" ;
    public static           String    OPERATIONDATA       =  "OperationData" ;
    public static           String    ENABLESUBTREESEARCH =  "EnableSubtreeSearch";
    public static           String    ENABLELISTENER  	=  "EnableListener";
    public static           String    LASTSYNC            =  "LastSyncTimeStamp";
    public static           String    LDAPSERVER          =  "LdapServer" ;

	/**
	 * Static rather than per instance: the instance getters and setters and the static load and
	 * save all use these same five fields.
	 */
	protected static String       	  _SpiFactory         =  null ;
	protected static HashMap      	  _ProviderTable      =  null ;
	protected static HashMap      	  _ProviderComboTable =  null ;
	protected static HashMap          _DomainTable        =  null ;
	protected static String       	  _LogLevel           =  null ;

	public String getSpiFactoryText()
	{
		return (_SpiFactory) ;
	}

	public void setSpiFactoryText(String text)
	{
		_SpiFactory =  text ;
	}

	public HashMap getProviderTable()
	{
		return (_ProviderTable) ;
	}

	public void setProviderTable(HashMap obj)
	{
		_ProviderTable = obj ;
	}

	public HashMap getProviderComboTable()
	{
		return (_ProviderComboTable) ;
	}

	public void setProviderComboTable(HashMap obj)
	{
		_ProviderComboTable = obj ;
	}

	public HashMap getDomainTable() {
		return _DomainTable;
	}

	public void setDomainTable(HashMap obj) {
		_DomainTable = obj;
	}

	public String getLogLevelText()
	{
		return (_LogLevel) ;
	}

	public void setLogLevelText(String text)
	{
		_LogLevel =  text ;
	}

	public static void save(String _sXMLConfigFile) throws DirectoryException
	{
		// Create the configuration document structure
		Element     rootElement  =  new Element(DIRCONFIGCOMMON) ;
		Document    dirCommonDocument =  new Document(rootElement) ;
		// New config root element
		Element rootSub = new Element(CONFIG) ;
		rootSub.addContent(new Element(SPIFACTORY).addContent(_SpiFactory));
		rootSub.addContent(new Element(LOGLEVEL).addContent(_LogLevel));

		// Add all entries of Provider table
		Element ptable = new Element(PROVIDERTABLE) ;
		// The tables must be non-null here. A NullPointerException is not an IOException, so it
		// leaves save without being wrapped as DirectoryException 26.
		Iterator it = _ProviderTable.keySet().iterator() ;
		while (it.hasNext())
		{
			String label = (String)it.next() ;
			Properties pt = (Properties)_ProviderTable.get(label) ;
			if (pt != null)
			{
			  	// Child order within a row follows the hash order of the Properties keys, not the
			  	// order read from the file, so saving after a load can reorder elements.
			  	Iterator pit = pt.keySet().iterator() ;
			  	Element pTabRow = new Element(PROVIDERTABLEROW) ;
			  	ptable.addContent(pTabRow) ;
			  	while (pit.hasNext())
			  	{
                	String pname = (String)pit.next() ;
                	String pval = (String)pt.get(pname) ;
                	// Null and empty values are skipped. A property loaded as empty text is
                	// therefore not written back, and a save followed by a load drops it.
                	if (pval != null && ! pval.equals(""))
                  		pTabRow.addContent(new Element(pname).addContent(pval)) ;
			  	}
			}
		}
		rootSub.addContent (ptable) ;

		// Add all entries of ProviderComboTable
		ptable = new Element(PROVIDERCOMBOTABLE) ;
		it = _ProviderComboTable.keySet().iterator();
	    while (it.hasNext())
	    {
	      	// Combo rows are written in HashMap key order, which the code does not sort by row
	      	// number.
	      	Integer label = (Integer)it.next();
	      	Properties pt = (Properties)_ProviderComboTable.get(label);
	      	if (pt != null)
	      	{
	        	Iterator pit = pt.keySet().iterator() ;
	        	Element pTabRow = new Element(PROVIDERCOMBOTABLEROW) ;
	        	ptable.addContent(pTabRow) ;
	        	while (pit.hasNext())
	         	{
            		String pname = (String)pit.next() ;
            		String pval = (String)pt.get(pname) ;
            		if (pval != null && ! pval.equals(""))
              			pTabRow.addContent(new Element(pname).addContent(pval)) ;
	         	}
	      	}
	    }
	    rootSub.addContent (ptable) ;

	  	//Add all entries of DomainTable
	  	ptable = new Element(DOMAINTABLE) ;
	  	it = _DomainTable.keySet().iterator() ;
	  	while (it.hasNext())
	  	{
	        String       domainName    =  (String)it.next() ;
			Properties   pt            =  (Properties)_DomainTable.get(domainName) ;
			if (pt != null)
			{
				Iterator pit = pt.keySet().iterator() ;
				Element pTabRow = new Element(DOMAINTABLEROW) ;
				ptable.addContent(pTabRow) ;
				while (pit.hasNext())
			  	{
					String pname = (String)pit.next() ;
					String pval = (String)pt.get(pname) ;
					if (pval != null && ! pval.equals(""))
					  pTabRow.addContent(new Element(pname).addContent(pval)) ;
				}
			}
		}
		rootSub.addContent (ptable) ;

		rootElement.addContent (rootSub) ;

		try
			{
 			File originalFile = new File(_sXMLConfigFile);
			XMLOutputter xmloutput = new XMLOutputter();
			Format format = Format.getPrettyFormat();
            format.setLineSeparator("\n");
			// Empty elements are written as an opening and closing tag pair instead of a
			// self-closing tag.
			format.setExpandEmptyElements(true);
			xmloutput.setFormat(format);

			// Output is UTF-8 whatever the platform default; the writer is closed once the
			// document is written.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8"));
			try {
				xmloutput.output(dirCommonDocument, writer);
			} finally {
				writer.close();
			}
		}
		catch (IOException e)
	  	{
			// Only IOException is wrapped here. The message carries the file path and the cause's
			// message, not the cause object.
			throw new DirectoryException(26 ,
				"Save authentication config " + _sXMLConfigFile + " : Exception: " + e.getMessage());
	  	}

	}

    public static DirectoryConfigCommonInfo load(String XMLConfigFile) throws DirectoryException
	{
        // The returned instance holds no state of its own. The tables are emptied before the file
        // is opened, so a load that fails part way leaves them empty or partly filled rather than
        // keeping the earlier configuration.
        DirectoryConfigCommonInfo  dcci  =  new DirectoryConfigCommonInfo();

		// Clear the current data in the hashmaps
		if ( _DomainTable == null ) {
			_DomainTable = new HashMap();
		} else {
			_DomainTable.clear();
		}

		if ( _ProviderComboTable == null ) {
			_ProviderComboTable = new HashMap();
		} else {
			_ProviderComboTable.clear();
		}

		if ( _ProviderTable == null ) {
			_ProviderTable = new HashMap();
		} else {
			_ProviderTable.clear();
		}

		try {
			// The false passed to getDocument turns off validation, so the file is not checked
			// against a DTD or schema.
			DOMBuilder		builder			=  new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces 		= new XercesDOMAdapter();
			Document 		doc 			=  builder.build(xerces.getDocument(new FileInputStream(XMLConfigFile), false));
			Element 		root			=  doc.getRootElement();
			if (root == null) {
				throw new DirectoryException (26, "Loading xml config: empty config file!");
			}

			// A missing Config, SpiFactory, LogLevel or table element makes getChild return null,
			// and the next call throws NullPointerException. That exception is caught below and
			// becomes DirectoryException 26.
			Element config	 					=  root.getChild(CONFIG);
			_SpiFactory 						=  config.getChild(SPIFACTORY).getText();
			_LogLevel 							=  config.getChild(LOGLEVEL).getText();

			Element ptable = config.getChild(PROVIDERTABLE) ;
			List cvlist = ptable.getChildren(PROVIDERTABLEROW) ;
			if (cvlist != null) {
				Iterator it = cvlist.iterator() ;
				while (it.hasNext()) {
					Properties providerProperties = new Properties() ;
					Element cv = (Element)it.next() ;
					List plist = cv.getChildren() ;
					if (plist != null){
						Iterator pit = plist.iterator();
						while (pit.hasNext()) {
							Element pe = (Element)pit.next() ;
							String pname = pe.getName() ;
							String pval = pe.getText() ;
							if (pname != null && pval != null)
							  providerProperties.setProperty(pname, pval) ;
						}
					}
					// Rows are keyed by their Label child. A later row with the same label
					// replaces an earlier one, and a row without a Label is stored under the null
					// key, which HashMap allows.
					_ProviderTable.put(providerProperties.getProperty(LABEL), providerProperties);
				}
			}

			ptable = config.getChild(PROVIDERCOMBOTABLE) ;
			cvlist = ptable.getChildren(PROVIDERCOMBOTABLEROW) ;
			int count = 0;
			if (cvlist != null) {
				Iterator it = cvlist.iterator();
				while (it.hasNext()) {
					Properties providerProperties = new Properties() ;
					Element cv = (Element)it.next() ;
					List plist = cv.getChildren() ;
					if (plist != null) {
						Iterator pit = plist.iterator();
						while (pit.hasNext()) {
							Element pe = (Element)pit.next() ;
							String pname = pe.getName() ;
							String pval = pe.getText() ;
							if (pname != null && pval != null)
								providerProperties.setProperty(pname, pval) ;
						}
					}
					// Keys count rows from 0 in document order; for example, three rows become
					// keys 0, 1 and 2, whatever the rows contain.
					_ProviderComboTable.put(new Integer(count), providerProperties) ;
					count++;
				}
            }

			ptable = config.getChild(DOMAINTABLE) ;
			cvlist = ptable.getChildren(DOMAINTABLEROW) ;
			if (cvlist != null) {
				Iterator it = cvlist.iterator();
				while (it.hasNext()) {
					Properties providerProperties = new Properties() ;
					Element cv = (Element)it.next() ;
					List plist = cv.getChildren() ;
					if (plist != null) {
						Iterator pit = plist.iterator();
						while (pit.hasNext()) {
							Element pe = (Element)pit.next() ;
							String pname = pe.getName() ;
							String pval = pe.getText() ;
							if (pname != null && pval != null)
							  providerProperties.setProperty(pname, pval) ;
						}
					}
					// Keyed by DomainName, with the same rules as the provider table: for a
					// duplicate name the last row wins, and a row without the name goes under the
					// null key.
					_DomainTable.put(providerProperties.getProperty(DOMAINNAME), providerProperties);
				}
			}

		} catch (Exception e) {
			// Every failure, including the empty-root DirectoryException thrown above, is replaced
			// by a new DirectoryException 26. Its message embeds the original message, but the
			// original exception object is not kept.
			throw new DirectoryException (26, "Caught Exception loading DirectoryConfigCommon xml config: " + e.getMessage());
		}

		return dcci;
	}

}
