/*
 * Reads workflow engine settings from XML files in one configuration directory into a
 * DralaWorkflowConfigBean of named Attribute values, and writes an edited bean back into those
 * files. The constructor picks the directory and calls loadData. loadData parses dw.xml for host,
 * port, pool and database settings and reads the log level from dwlogger.xml; mBean and
 * mConfigDirectory keep the result for a later save. setWorkflowConfigBean flattens the bean into
 * a name-to-value map, rewrites dw.xml, dw-client.xml and dw.embedded.xml through setElementsDW,
 * and then edits the dwlogger.xml found below the DRALAHOME value. Logger files pass through
 * removeDTD into a ".hld" copy before parsing, and checkLog4jLine and addDTD rebuild the header
 * when the copy is written back.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.util.PasswordUtility;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.DSWorkflowConfigDatastore;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A configuration datastore class that reads and stores DW configuration data
 * to the dw.xml, dw-client.xml, dw.embedded.xml and dwlogger.xml.  It implements the
 * {@link com.cymelia.docushare.workflow.DSWorkflowConfigDatastore} interface.
 */
public class XMLWorkflowConfigDatastore implements DSWorkflowConfigDatastore {
    // the bean that stores the config data
    DralaWorkflowConfigBean mBean = null;
    // the directory the config files were loaded from
    private String mConfigDirectory = null;
    // enable debugging
    private boolean _bDebug = false;

    /**
     * Create an instance of XMLWorkflowConfigDatastore.  The config files will
     * be loaded upon the creation of the instance.
     *
     * @exception Exception when configuration information cannot be loaded.
     */
    public XMLWorkflowConfigDatastore() throws Exception {
        // Boolean parsing means only "true", in any letter case, turns debug output on; any other
        // value leaves it off.
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if (sDebug != null) {
            _bDebug = new Boolean(sDebug).booleanValue();
        }

        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: start");
        }
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: load the data");
        }
        // A non-empty directory property wins. Otherwise the directory is derived from the install
        // property, so loadData(String) is reached on both paths and sets mConfigDirectory.
        String sConfigDirectory = System.getProperty("com.cymelia.docushare.drala.config.dir");
        if ((sConfigDirectory != null) && (!sConfigDirectory.equals(""))) {
            loadData(sConfigDirectory);
        } else {
            loadData();
        }
    } // end of constructor

    /**
     * Load the config data from the default configuration directory
     * below the DocuShare install directory.
     *
     * @exception Exception when configuration information cannot be loaded.
     */
    private void loadData() throws Exception {
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: start");
        }

        // Without the install property there is no directory to derive, so loading stops here with
        // an exception that propagates out of the constructor.
        String sConfigDirectory = System.getProperties().getProperty("com.cymelia.docushare.install");
        if (sConfigDirectory == null) {
            throw new Exception("Unable to find com.cymelia.docushare.install property.");
        }

        // Example on a system whose separator is "/": an install value of "/srv/ds" gives
        // "/srv/ds/drala/dwe/conf".
        sConfigDirectory = sConfigDirectory + File.separator + "drala" + File.separator + "dwe" + File.separator + "conf";
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: load the data from >" + sConfigDirectory + "<");
        }
        loadData(sConfigDirectory);
    } // loadData

    /**
     * Load the config data.  First it loads the dw.xml and dwlogger.xml files
     * and reads the config data from them.  After it has loads the data from
     * the files it creates a {@link DralaWorkflowConfigBean} and sets the data
     * in the bean.
     *
     * @exception Exception when configuration information cannot be loaded.
     */
    private void loadData(String sConfigDirectory) throws Exception {
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: start");
        }

        // setWorkflowConfigBean later reads and writes dw.xml, dw-client.xml and dw.embedded.xml
        // in this same directory.
        mConfigDirectory = sConfigDirectory;
        String sConfigFilename = sConfigDirectory + java.io.File.separator + "dw.xml";
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: load the data from >" + sConfigFilename + "<");
        }
        String sLoggerFilename = sConfigDirectory + java.io.File.separator + "dwlogger.xml";
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: load the data from >" + sLoggerFilename + "<");
        }

        // Parsing goes through the Xerces adapter into a W3C DOM and then into a JDOM tree. The
        // same builder and adapter are reused below for the logger file.
        DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
        XercesDOMAdapter xerces = new XercesDOMAdapter();
        // A missing dw.xml makes FileInputStream throw here, which ends the whole load.
        Document document = builder.build(xerces.getDocument(new FileInputStream(sConfigFilename), false)); // false says not to validate
        Element root = document.getRootElement();

        // Collects one Attribute per setting in a fixed order; the list becomes the bean's
        // attribute array at the end.
        ArrayList list = new ArrayList();
        Attribute DRALAHOME = new Attribute("DRALAHOME", root.getChildText("dralahome"));
        list.add(DRALAHOME);

        // The smtp text has the form host[:port]. Example: "mailhost:25" gives SMTPSERVER
        // "mailhost" and SMTPPORT "25", while "mailhost" alone leaves SMTPPORT null.
        // StringTokenizer skips empty tokens, so ":25" yields host "25" and no port. A missing
        // smtp element gives null text, which StringTokenizer cannot take.
        String sSMTP = root.getChildText("smtp");
        StringTokenizer stSMTP = new StringTokenizer(sSMTP, ":");
        String sSMTPHost = null;
        String sSMTPPort = null;
        if (stSMTP.hasMoreTokens()) {
            sSMTPHost = stSMTP.nextToken();
        }
        if (stSMTP.hasMoreTokens()) {
            sSMTPPort = stSMTP.nextToken();
        }
        Attribute SMTPSERVER = new Attribute("SMTPSERVER", sSMTPHost);
        list.add(SMTPSERVER);
        Attribute SMTPPORT = new Attribute("SMTPPORT", sSMTPPort);
        list.add(SMTPPORT);

        // The logger, resource, database and connections elements are dereferenced without a
        // check, so dw.xml must contain each of them or loading fails with an exception.
        Element logger = root.getChild("logger");
        Attribute LOGGERCONF = new Attribute("LOGGERCONF", logger.getChildText("config"));
        list.add(LOGGERCONF);

        Attribute THREADPOOLSIZE = new Attribute("THREADPOOLSIZE", root.getChildText("threadpoolsize"));
        list.add(THREADPOOLSIZE);

        // Same host[:port] split as for smtp, producing RMIHOST and RMIPORT, with the same need
        // for the element to exist.
        String sRMI = root.getChildText("rmi");
        StringTokenizer stRMI = new StringTokenizer(sRMI, ":");
        String sRMIHost = null;
        String sRMIPort = null;
        if (stRMI.hasMoreTokens()) {
            sRMIHost = stRMI.nextToken();
        }
        if (stRMI.hasMoreTokens()) {
            sRMIPort = stRMI.nextToken();
        }
        Attribute RMIHOST = new Attribute("RMIHOST", sRMIHost);
        list.add(RMIHOST);
        Attribute RMIPORT = new Attribute("RMIPORT", sRMIPort);
        list.add(RMIPORT);

        Element resource = root.getChild("resource");
        Attribute RESOURCEACCESSORCLASS = new Attribute("RESOURCEACCESSORCLASS", resource.getChildText("strategy"));
        list.add(RESOURCEACCESSORCLASS);

        Attribute PAGESIZE = new Attribute("PAGESIZE", root.getChildText("pagesize"));
        list.add(PAGESIZE);

        Attribute ARCHIVE = new Attribute("ARCHIVE", root.getChildText("archive"));
        list.add(ARCHIVE);

        Element db = root.getChild("database");

        Attribute USER = new Attribute("USER", db.getChildText("user"));
        list.add(USER);

        // The stored password is passed through PasswordUtility's decoder. If decoding throws, the
        // raw element text is kept, so a file holding an unencoded password still loads.
        try {
            Attribute PASSWORD = new Attribute("PASSWORD", PasswordUtility.getPasswordUtility().decodePassword(db.getChildText("password")));
            list.add(PASSWORD);            
        }catch (Exception e) {
            Attribute PASSWORD = new Attribute("PASSWORD", db.getChildText("password"));
            list.add(PASSWORD);
        }

        Attribute DRIVER = new Attribute("DRIVER", db.getChildText("driver"));
        list.add(DRIVER);

        Attribute URL = new Attribute("URL", db.getChildText("url"));
        list.add(URL);

        Element connections = db.getChild("connections");
        Attribute MAXDBCONNECTIONS = new Attribute("MAXDBCONNECTIONS", connections.getChildText("max"));
        list.add(MAXDBCONNECTIONS);
        Attribute INITIALDBCONNECTIONS = new Attribute("INITIALDBCONNECTIONS", connections.getChildText("initial"));
        list.add(INITIALDBCONNECTIONS);

        // The log level comes from a second file and is optional. Any failure inside this block,
        // from a missing dwlogger.xml to a missing priority element, leaves LOGLEVEL as "INFO".
        try {
            // Read the log level
            String sLoggerFilenameTemp = sLoggerFilename + ".hld";
            File fLoggerFileName = new File(sLoggerFilename);
            File fLoggerFileNameTemp = new File(sLoggerFilenameTemp);
            // Writes a copy without the DOCTYPE block to dwlogger.xml.hld and parses that copy
            // instead of the original; the copy stays in the directory.
            removeDTD(fLoggerFileName, fLoggerFileNameTemp);

            // Re-build the DOM
            document = builder.build(xerces.getDocument(new FileInputStream(sLoggerFilenameTemp), false)); // false says not to validate
            root = document.getRootElement();

            // Reads the value attribute of root/priority; for example, value="debug" becomes
            // LOGLEVEL "DEBUG". setWorkflowConfigBean lowercases it again when writing.
            Element priority = root.getChild("root").getChild("priority");
            org.jdom.Attribute priorityAttribute = priority.getAttribute("value");
            Attribute loglevel = new Attribute("LOGLEVEL", priorityAttribute.getValue().toUpperCase());
            list.add(loglevel);
        } catch (Exception ex) {
            // fall back to INFO when the logger configuration cannot be read
            list.add(new Attribute("LOGLEVEL", "INFO"));
        }

        // A fresh bean replaces any earlier one. Loading either reaches this point and sets mBean
        // or throws before it.
        mBean = new DralaWorkflowConfigBean();
        mBean.setAttributes((Attribute[]) list.toArray(new Attribute[list.size()]));

        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:constructor: end of line");
        }
    } // end of private void loadData(String sConfigDirectory) throws Exception

    /**
     * Get an instance of the configuration bean.
     *
     * @return the config bean read from the config file(s).
     * @exception Exception when the bean does not exist.
     */
    @Override
    public WorkflowConfigBean getWorkflowConfigBean() 
        throws Exception 
    {
        // Throws rather than returning null, so callers never get a missing bean silently.
        if (mBean == null) {
            throw new Exception("null WorkflowConfigBean instance");
        }
        return mBean;
    } // end of public WorkflowConfigBean getWorkflowConfigBean() throws Exception {

    /**
     * Save an instance of the config bean and store it to the dw.xml,
     * dw-client.xml, dw.embedded.xml and dwlogger.xml config files.
     *
     * @param bean the bean to save and store.
     * @exception Exception when the bean cannot be stored.
     */
    @Override
    public void setWorkflowConfigBean(WorkflowConfigBean bean) 
        throws Exception 
    {
        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:setWorkflowConfigBean: start");
        }

        Attribute[] attrs = bean.getAttributes();
        HashMap attributeMap = new HashMap();

        // Each PASSWORD value is encoded in place in the caller's attribute array, and the map
        // receives the encoded form, so the files written below get the encoded password. If two
        // attributes share a name, the later one wins in the map.
        for (int x = 0; x < attrs.length; x++) {
            if (attrs[x].getName().equals("PASSWORD")) {
                attrs[x].setValue(PasswordUtility.getPasswordUtility().encodePassword((String)attrs[x].getValue()));
            }
            attributeMap.put(attrs[x].getName(), attrs[x].getValue());
        }

        // All three DW files are read from and written to the directory the data was loaded from,
        // not a directory taken from the bean.
        String configDirectory = mConfigDirectory;

        String filename = configDirectory + java.io.File.separator + "dw.xml";
        XercesDOMAdapter adapter = new XercesDOMAdapter();
        org.w3c.dom.Document w3cDocument = adapter.getDocument(new java.io.FileInputStream(filename), false); // false says not to validate

        DOMBuilder builder = new DOMBuilder();
        Document document = builder.build(w3cDocument);
        Element root = document.getRootElement();

        Iterator iter = root.getChildren().iterator();
        // true lets the database section be updated from USER, PASSWORD, DRIVER, URL and the
        // connection counts.
        setElementsDW(iter, attributeMap, true);
        File originalFile = new File(filename);

        // Output uses JDOM pretty printing with "\n" line ends, and empty elements are written as
        // a start and end tag pair instead of a self-closing tag. The same format object serves
        // every file below. FileWriter truncates the target, so each file is replaced by the full
        // printed tree.
        XMLOutputter xmloutput = new XMLOutputter();
        Format format = Format.getPrettyFormat();
        format.setLineSeparator("\n");
        format.setExpandEmptyElements(true);
        xmloutput.setFormat(format);
        FileWriter writer = new FileWriter(originalFile);
        xmloutput.output(document, writer);
        writer.flush();
        writer.close();

        // Restores the plain password in the caller's array after dw.xml has been written; the
        // loop stops at the first PASSWORD attribute.
        for (int x = 0; x < attrs.length; x++) {
            attrs[x].getName();
            if (attrs[x].getName().equals("PASSWORD")) {
                attrs[x].setValue(PasswordUtility.getPasswordUtility().decodePassword((String)attrs[x].getValue()));
                break;
            }
        }

        // mBean takes the edited array, so later getWorkflowConfigBean calls return the saved
        // values with the decoded password.
        mBean.setAttributes(attrs);

        // Process dw-client.xml
        filename = configDirectory + java.io.File.separator + "dw-client.xml";
        // attributeMap still holds the encoded password, so dw-client.xml receives the same
        // encoded value as dw.xml.
        w3cDocument = adapter.getDocument(new java.io.FileInputStream(filename), false); // false says not to validate

        builder = new DOMBuilder();
        document = builder.build(w3cDocument);
        root = document.getRootElement();

        iter = root.getChildren().iterator();
        setElementsDW(iter, attributeMap, true);
        originalFile = new File(filename);

        xmloutput = new XMLOutputter();
        xmloutput.setFormat(format);
        writer = new FileWriter(originalFile);
        xmloutput.output(document, writer);
        writer.flush();
        writer.close();

        // Process dw.embedded.xml file (database settings are left unchanged)
        filename = configDirectory + java.io.File.separator + "dw.embedded.xml";
        adapter = new XercesDOMAdapter();
        w3cDocument = adapter.getDocument(new java.io.FileInputStream(filename), false); // false says not to validate

        builder = new DOMBuilder();
        document = builder.build(w3cDocument);
        root = document.getRootElement();

        iter = root.getChildren().iterator();
        // false stops setElementsDW from descending into the database element. This file keeps its
        // own database settings while its other known settings are still overwritten.
        setElementsDW(iter, attributeMap, false);
        originalFile = new File(filename);
        // This one is in the format we want, so use the earlier format definition
        writer = new FileWriter(originalFile);
        xmloutput.output(document, writer);
        writer.flush();
        writer.close();

        // Now process dwlogger.xml
        String dralaHome = (String)attributeMap.get("DRALAHOME");
        String confHome = dralaHome + File.separator + "dwe" + File.separator + "conf";
        // The logger file is found from the bean's DRALAHOME value, not from mConfigDirectory, so
        // changing DRALAHOME changes which dwlogger.xml is edited. Example: DRALAHOME "/opt/dw"
        // gives "/opt/dw/dwe/conf/dwlogger.xml". A null DRALAHOME would give a path beginning with
        // "null".
        filename = confHome + File.separator + "dwlogger.xml";

        String filenameTemp = filename + ".hld";
        File fFileName = new File(filename);
        File fFileNameTemp = new File(filenameTemp);
        // As in loading, the DOCTYPE block is stripped into a ".hld" copy. The result tells addDTD
        // whether a header must be written back.
        boolean bDTDFound = removeDTD(fFileName, fFileNameTemp);

        // The adapter and builder used here are the ones created for dw.embedded.xml.
        w3cDocument = adapter.getDocument(new java.io.FileInputStream(filenameTemp), false); // false says not to validate

        document = builder.build(w3cDocument);
        root = document.getRootElement();

        // Only appenders named ASYNCFILE, FILE and HTML are changed. In each of them, the param
        // named "File" is pointed at a log directory beside conf.
        iter = root.getChildren("appender").iterator();
        while (iter.hasNext()) {
            Element appender = (Element)iter.next();
            if (appender.getAttributeValue("name").equals("ASYNCFILE")) {
                Iterator children = appender.getChildren("param").iterator();
                while (children.hasNext()) {
                    Element param = (Element)children.next();
                    if (param.getAttributeValue("name").equals("File")){
                        // "conf$" is anchored, so only a trailing "conf" is swapped. Example:
                        // confHome "/opt/dw/dwe/conf" gives logHome "/opt/dw/dwe/log" and then
                        // "/opt/dw/dwe/log/dwasync.log". Since replace turns every backslash into
                        // "/", "C:\dw\dwe\conf" ends as "C:/dw/dwe/log/dwasync.log".
                        String logHome = confHome.replaceFirst("conf$", "log");
                        String file = logHome + "\\dwasync.log";
                        file = file.replace('\\', '/');
                        org.jdom.Attribute valueAttribute = new org.jdom.Attribute("value", file);
                        org.jdom.Attribute nameAttribute = new org.jdom.Attribute("name", "File");
                        ArrayList attrList = new ArrayList();
                        attrList.add(valueAttribute);
                        attrList.add(nameAttribute);
                        // setAttributes replaces every attribute on the param element, leaving
                        // exactly value and name in that order.
                        param.setAttributes(attrList);
                    }
                }
            }
            else if (appender.getAttributeValue("name").equals("FILE")) {
                Iterator children = appender.getChildren("param").iterator();
                while (children.hasNext()) {
                    Element param = (Element)children.next();
                    if (param.getAttributeValue("name").equals("File")){
                        String logHome = confHome.replaceFirst("conf$", "log");
                        // Same derivation as the ASYNCFILE branch, ending in dwlog.log.
                        String file = logHome + "\\dwlog.log";
                        file = file.replace('\\', '/');
                        org.jdom.Attribute valueAttribute = new org.jdom.Attribute("value", file);
                        org.jdom.Attribute nameAttribute = new org.jdom.Attribute("name", "File");
                        ArrayList attrList = new ArrayList();
                        attrList.add(valueAttribute);
                        attrList.add(nameAttribute);
                        param.setAttributes(attrList);
                    }
                }
            }
            else if (appender.getAttributeValue("name").equals("HTML")) {
                Iterator children = appender.getChildren("param").iterator();
                while (children.hasNext()) {
                    Element param = (Element)children.next();
                    if (param.getAttributeValue("name").equals("File")){
                        String logHome = confHome.replaceFirst("conf$", "log");
                        // Same derivation again, ending in dwlog.html.
                        String file = logHome + "\\dwlog.html";
                        file = file.replace('\\', '/');
                        org.jdom.Attribute valueAttribute = new org.jdom.Attribute("value", file);
                        org.jdom.Attribute nameAttribute = new org.jdom.Attribute("name", "File");
                        ArrayList attrList = new ArrayList();
                        attrList.add(valueAttribute);
                        attrList.add(nameAttribute);
                        param.setAttributes(attrList);
                    }
                }
            }
        }
        Element logRoot = root.getChild("root");
        Element priority = logRoot.getChild("priority");
        // The root and priority elements must exist, and LOGLEVEL must be in the map, since its
        // value is lowercased without a null check. The priority element's attributes are replaced
        // by one value attribute, so "WARN" becomes value="warn".
        org.jdom.Attribute valueAttribute = new org.jdom.Attribute("value", ((String)attributeMap.get("LOGLEVEL")).toLowerCase());
        ArrayList attrList = new ArrayList();
        attrList.add(valueAttribute);
        priority.setAttributes(attrList);
        // The edited tree goes back into the .hld copy first; addDTD then copies it over
        // dwlogger.xml itself.
        originalFile = new File(filenameTemp);
        writer = new FileWriter(originalFile);
        xmloutput.output(document, writer);
        writer.flush();
        writer.close();

        // Tells addDTD whether the printed root start tag already begins a line, so it does not
        // write a second one.
        boolean bFoundLog4jLine = checkLog4jLine(fFileNameTemp);
        // Copies the .hld file onto dwlogger.xml, restoring the header when one was stripped.
        addDTD(fFileNameTemp, fFileName, bDTDFound, bFoundLog4jLine);

        if (_bDebug) {
            System.out.println("XMLWorkflowConfigDatastore:setWorkflowConfigBean: end of line");
        }
    } // end of public void setWorkflowConfigBean(WorkflowConfigBean bean) throws Exception {

    /**
     * Set the text of the iterated elements, and of their children, from
     * the values in the attribute map.
     *
     * @param iter the elements to be iterated through.
     * @param attributeMap the map containing key-value pairs.
     * @param bUpdateDataBase whether the database element's children are updated.
     */
    private void setElements(Iterator iter, HashMap attributeMap, boolean bUpdateDataBase) {
        // Matches element names exactly against map keys, so an element is set only when its name
        // equals a key such as "USER" in the same letter case; RESOURCEACCESSORCLASS is never
        // written. Children of every element are visited recursively, except those of a DATABASE
        // element (any case) when bUpdateDataBase is false.
        while (iter.hasNext()) {
            Element entry = (Element)iter.next();
            String entryName = entry.getName();
            if (attributeMap.containsKey(entryName) && !entryName.toUpperCase().equals("RESOURCEACCESSORCLASS")) {
                entry.setText((String)attributeMap.get(entryName));
            }
            if (entryName.toUpperCase().equals("DATABASE")) {
                if (bUpdateDataBase) {
                    setElements(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
                }
            } else {
                setElements(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
            }
        }
    } // end of private void setElements(Iterator iter, HashMap attributeMap, boolean bUpdateDataBase) {

    /**
     * Set the text of the known DW config elements from the values in the
     * attribute map.  This method also sets the dw.smtp system property
     * when an SMTP port is given.
     *
     * @param iter the elements to be iterated through.
     * @param attributeMap the map containing key-value pairs.
     * @param bUpdateDataBase whether the database element's children are updated.
     */
    private void setElementsDW(Iterator iter, HashMap attributeMap, boolean bUpdateDataBase) {
        // Each element is matched by name, ignoring case, against a fixed set of settings;
        // unmatched elements are left as they are and their children are not visited. rmi, logger,
        // resource, connections and database (only when bUpdateDataBase is true) act as containers
        // and are walked recursively with the same flag.
        while (iter.hasNext()) {
            Element entry = (Element)iter.next();
            String entryName = entry.getName();
            String sValue;
            if (_bDebug) {
                System.out.println("XMLWorkflowConfigDatastore.setElementsDW: entryName >" + entryName + "<");
            }
            if (entryName.equalsIgnoreCase("dralahome")) {
                    // A key missing from the map gives null, which is passed straight to setText.
                    sValue = (String)attributeMap.get("DRALAHOME");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("smtp")) {
                    // Writes "host:port" when a non-empty SMTPPORT exists and also sets the
                    // JVM-wide dw.smtp system property; every smtp element in every rewritten file
                    // repeats this. Example: SMTPSERVER "mailhost" and SMTPPORT "25" give
                    // "mailhost:25". An empty port writes "mailhost" and leaves dw.smtp untouched.
                    String sSMTPHost = (String)attributeMap.get("SMTPSERVER");
                    String sSMTPPort = (String)attributeMap.get("SMTPPORT");
                    if (sSMTPPort != null && !sSMTPPort.equalsIgnoreCase("")) {
                        String sSMTPHostPort = sSMTPHost + ":" + sSMTPPort;
                        entry.setText(sSMTPHostPort);
                        System.setProperty("dw.smtp", sSMTPHostPort);
                        if (_bDebug) {
                            System.out.println("XMLWorkflowConfigDatastore.setElementsDW: after System.setProperty(\"dw.smtp\", " + sSMTPHostPort + ")");
                        }
                    } else {
                        entry.setText(sSMTPHost);
                    }
            } else if (entryName.equalsIgnoreCase("rmi")) {
                // An rmi element with children is treated as a container whose server-url and
                // default children are handled below. A leaf rmi element gets "host:port" like
                // smtp, but no system property is set.
                if (entry.getChildren().size() > 0) {
                    setElementsDW(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
                } else {
                    String sRMIHost = (String)attributeMap.get("RMIHOST");
                    String sRMIPort = (String)attributeMap.get("RMIPORT");
                    if (sRMIPort != null && !sRMIPort.equalsIgnoreCase("")) {
                        entry.setText(sRMIHost + ":" + sRMIPort);
                    } else {
                        entry.setText(sRMIHost);
                    }
                }
            } else if (entryName.equalsIgnoreCase("server-url")) {
                    String sRMIHost = (String)attributeMap.get("RMIHOST");
                    String sRMIPort = (String)attributeMap.get("RMIPORT");
                    if (sRMIPort != null && !sRMIPort.equalsIgnoreCase("")) {
                        entry.setText("rmi://" + sRMIHost + ":" + sRMIPort);
                    } else {
                        entry.setText("rmi://" + sRMIHost);
                    }
            } else if (entryName.equalsIgnoreCase("logger")) {
                setElementsDW(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
            } else if (entryName.equalsIgnoreCase("default")) {
                // Always set to the literal "rmi", whatever the map holds.
                entry.setText("rmi");
            } else if (entryName.equalsIgnoreCase("config")) {
                    sValue = (String)attributeMap.get("LOGGERCONF");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("threadpoolsize")) {
                    sValue = (String)attributeMap.get("THREADPOOLSIZE");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("resource")) {
                setElementsDW(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
            } else if (entryName.equalsIgnoreCase("strategy")) {
                    sValue = (String)attributeMap.get("RESOURCEACCESSORCLASS");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("archive")) {
                    sValue = (String)attributeMap.get("ARCHIVE");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("pagesize")) {
                    sValue = (String)attributeMap.get("PAGESIZE");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("database")) {
                if (_bDebug) {
                    System.out.println("XMLWorkflowConfigDatastore.setElementsDW: entry is database");
                }
                // When false, the user, password, driver, url and connection counts under database
                // keep their file values. Elements with those names outside database are still
                // updated.
                if (bUpdateDataBase) {
                    if (_bDebug) {
                        System.out.println("XMLWorkflowConfigDatastore.setElementsDW: entry is database - call again");
                    }
                    setElementsDW(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
                }
            } else if (entryName.equalsIgnoreCase("user")) {
                if (_bDebug) {
                    System.out.println("XMLWorkflowConfigDatastore.setElementsDW: entry is user");
                }
                sValue = (String)attributeMap.get("USER");
                entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("password")) {
                if (_bDebug) {
                    System.out.println("XMLWorkflowConfigDatastore.setElementsDW: entry is password");
                }
                // Receives whatever the caller placed in the map; setWorkflowConfigBean supplies
                // the encoded form.
                sValue = (String)attributeMap.get("PASSWORD");
                entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("driver")) {
                    sValue = (String)attributeMap.get("DRIVER");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("url")) {
                    sValue = (String)attributeMap.get("URL");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("connections")) {
                // Holds the max and initial pool sizes, each set by its own branch below.
                setElementsDW(entry.getChildren().iterator(), attributeMap, bUpdateDataBase);
            } else if (entryName.equalsIgnoreCase("max")) {
                    sValue = (String)attributeMap.get("MAXDBCONNECTIONS");
                    entry.setText(sValue);
            } else if (entryName.equalsIgnoreCase("initial")) {
                    sValue = (String)attributeMap.get("INITIALDBCONNECTIONS");
                    entry.setText(sValue);
            }
        } // end of while (iter.hasNext()) {
    } // end of private void setElementsDW(Iterator iter, HashMap attributeMap, boolean bUpdateDataBase) {

    /**
     * Remove the DTD line from the specified file.
     *
     * @param fOriginal the original file that may contain the DTD line.
     * @param fDestination the destination the modified contents will be written to.
     * @return true if the DTD line was removed; otherwise false.
     *
     * @exception Exception when an I/O error has occurred.
     */
  public boolean removeDTD(File fOriginal, File fDestination) throws Exception {
    // Opening the writer creates or truncates the destination before any reading. Lines before the
    // DOCTYPE, such as the XML declaration, are kept, and each copied line is ended with "\n".
    FileWriter fwWriter = new FileWriter(fDestination);
    java.io.BufferedReader brStream = new java.io.BufferedReader(new java.io.FileReader(fOriginal));

    String sLine = null;
    boolean bOutput = true;
    boolean bDTD = false;

    while ( (sLine = brStream.readLine()) != null) {
      // A DOCTYPE line switches copying off until a later line mentions log4j:configuration, so
      // everything from the DOCTYPE up to the root start tag is dropped. The DOCTYPE test runs
      // first, so a DOCTYPE line that also names log4j:configuration does not switch copying back
      // on.
      if (sLine.indexOf("<!DOCTYPE") != -1) {
        bOutput = false;
        bDTD = true;
      }
      else if (sLine.indexOf("log4j:configuration") != -1) {
        bOutput = true;
      }
      if (bOutput) {
        sLine = sLine + "\n";
        fwWriter.write(sLine, 0, sLine.length());
      }
    }
    fwWriter.flush();
    fwWriter.close();
    brStream.close();
    // True whenever at least one DOCTYPE line was seen, even if no root line followed and the rest
    // of the file was dropped.
    return bDTD;
  } // end of public boolean removeDTD(File fOriginal, File fDestination) throws Exception {

    /**
     * Check the specified file for the log4j configuration line.
     *
     * @param fFile the file containing contents.
     * @return true if the entry was found; otherwise false.
     *
     * @exception Exception when an error has occurred reading the file.
     */
  private boolean checkLog4jLine(File fFile) throws Exception {
    boolean bFound = false;
    java.io.BufferedReader brStream = new java.io.BufferedReader(new java.io.FileReader(fFile));

    String sLine = null;
    boolean bOutput = true;

    while ( (sLine = brStream.readLine()) != null) {
      // Only a line that starts with the root start tag and its namespace declaration, as the
      // pretty printer writes it, counts. Leading spaces or a different attribute order are not
      // matched.
      if (sLine.startsWith("<log4j:configuration xmlns:log4j=")) {
          bFound = true;
      }
    }
    brStream.close();
    return bFound;
  } // end of private boolean checkLog4jLine(File fFile) throws Exception {

    /**
     * Add the DTD information to the <code>dwlogger.xml</code> file
     * .
     * @param fOriginal the original file.
     * @param fDestination the destination to store the logger information.
     * @param bDTD indicates whether the DTD entry is in the xml file or not.
     * @param bLog4jLine true if the log4j line already exists; otherwise false.
     *
     * @exception Exception when an error has occurred.
     */
  public void addDTD(File fOriginal, File fDestination, boolean bDTD, boolean bLog4jLine) throws Exception {
    // Copies fOriginal to fDestination line by line with "\n" endings. When bDTD is true, each
    // line containing "?xml" is replaced by a fixed header: an XML declaration with UTF-8
    // encoding, the log4j DOCTYPE and a block of comments. When bDTD is false the file is copied
    // unchanged apart from line endings.
    FileWriter fwWriter = new FileWriter(fDestination);
    java.io.BufferedReader brStream = new java.io.BufferedReader(new java.io.FileReader(fOriginal));

    String sLine = null;
    boolean bOutput = true;

    while ( (sLine = brStream.readLine()) != null) {
      if ((sLine.indexOf("?xml") != -1) && bDTD) {
        sLine = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!-- Copyright (c) 2000-2004 Sample, Inc. All rights reserved.    -->\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!-- This software is the proprietary information of Sample, Inc. -->\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!-- Use is subject to license terms.                                -->\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "      \n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!-- ZALBETRA WORKFLOW ENGINE LOG4J CONFIGURATION -->\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "<!--\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "The logging package can be configured in various ways. Specifically,\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "1. Log destinations\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "2. Log levels\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "3. Log format\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "4. Rollover (size based and time based)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "can all be configured. The default configuration illustrates various typical\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "configuration options.\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "The default configuration does the following\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "1. Log to the console (warn messages and higher)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "2. Log asynchronously to dweasync.log (warn messages and higher)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "3. Creates (unused) example appenders:\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "     Appender FILE writes to dwelog.xml, will rollover after 100Kb\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "     Appender HTML writes to dwelog.html, it will rollover after 100kb.\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "If maximum performance is desired, increase the log levels to\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "warn or fatal, and use fewer log destinations.\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "You can log to a variety of other destinations also simply by modifying \n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "the configuration file. These include\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "1. JMS queue (JMSAppender)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "2. Database via JDBC (JDBCAppender)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "3. Email (SMTPAppender)\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "For Javadoc documentation on the log4j API, see\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "http://jakarta.apache.org/log4j/docs/api/index.html\n";
        fwWriter.write(sLine, 0, sLine.length());
        sLine = "-->\n";
        fwWriter.write(sLine, 0, sLine.length());
        // A root start tag is added only when checkLog4jLine found none at the start of a line in
        // the copy.
        if (!bLog4jLine) {
            sLine = "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n";
            fwWriter.write(sLine, 0, sLine.length());
        }
      } else {
        sLine = sLine + "\n";
        fwWriter.write(sLine, 0, sLine.length());
      }
    }

    fwWriter.flush();
    fwWriter.close();
    brStream.close();
  } // end of public void addDTD(File fOriginal, File fDestination, boolean bDTD, boolean bLog4jLine) throws Exception {
} // end of public class XMLWorkflowConfigDatastore implements DSWorkflowConfigDatastore {
