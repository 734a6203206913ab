package com.cymelia.docushare.elf.index.server.solr;

import com.cymelia.docushare.elf.index.server.IndexServerConfig;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *
 * This class gets its config from an xml config file. Refer to the
 * IndexServerConfig.xml file for details.
 */
public class SolrIndexerConfig extends IndexServerConfig {
    /**
     * Single shared instance created lazily by getConfig(); every other config field is static, so
     * a second instance would reset the same state.
     */
    private static SolrIndexerConfig ixcfg = null;

    // Server properties (root Properties element in the config file).
    private static Properties sprops = null;

    private static Properties iprops = null;

    /**
     * Holds trimmed, non-empty handle strings from "badIndexHandles"; null when the key is absent
     * or empty, which isBadHandle and filterBadHandles treat as no bad handles.
     */
    private static Vector badHandles = null;

    /**
     * The parsed config tree. save() writes it back to the file, so every property change must be
     * mirrored into it or the change is lost on save.
     */
    private static Document doc = null;

    private final static String defaultName = "IndexServerConfig.xml";

    /**
     * Set only by initConfig(null). While it is null, save() and save(Document) write nothing, so
     * configs loaded from an element are never written out.
     */
    private static String filename = null;

    /**
     * Keys listed here are routed to sprops by getProperty and setProperty; any other key goes to
     * iprops, even if it exists in neither.
     */
    private static Vector serverprops = null;

    private static Map mimetypes = null;

    private static HashSet<String> excludedClassTypes = null;

    private static HashSet<String> metadataOnlyClassTypes = null;

    private static Logger cat = IndexServerImpl.cat;

    public static final String DOCUSHARE_HOME = "+DSH+";

    public static final String DOCUSHARE_LIB = "+DSL+";

    /**
     * Null when the system property is not set, which makes DOCUSHARE_LIB_DIR the literal
     * "null/lib".
     */
    public static String DOCUSHARE_DIR = System
            .getProperty("com.cymelia.docushare.install");

    public static String DOCUSHARE_LIB_DIR = DOCUSHARE_DIR + "/lib";

    public static final String INDEXER_CLASSNAME = "classname";

    public static final String DATA_DIR = "dataDir";

    public static final String INSTALLDIR = "installdir";

    public static final String LANGUAGE = "language";

    public static final String SHARDS_COUNT = "shardsCount";

    public static final String HOST = "host";

    public static final String PORT = "port";

    public static final String TOKENIZATION = "tokenization";

    public static final String MAX_CV_THREADS = "maxCvThreads";

    public static final String MAX_IX_THREADS = "maxIxThreads";

    public static final String UPGRADED = "upgraded";

    // constructor is private so we have to use the getConfig() method
    private SolrIndexerConfig() throws Exception {
        // Each constructor call replaces the shared static maps, discarding anything loaded
        // earlier; getConfig() allows only one call.
        sprops = new Properties();
        iprops = new Properties();
        mimetypes = new HashMap<String, String>();
        excludedClassTypes = new HashSet<String>();
        metadataOnlyClassTypes = new HashSet<String>();
        createServerPropsList();
    }

    /**
     * Not synchronized: two threads calling this at the same time can each build an instance, and
     * the second resets the maps the first may already hold.
     */
    public static SolrIndexerConfig getConfig() throws Exception {
        if (ixcfg == null)
            ixcfg = new SolrIndexerConfig();

        return ixcfg;
    }

    /**
     * Loads xml config file or clientdata (ServerProperties Element).
     *
     * @param clientdata
     *            config Element, or null to load the config file
     */
    public void initConfig(Object clientdata) throws Exception {
        // With null the config is read from <install>/config/IndexServerConfig.xml, and the file
        // must exist; with an element, filename keeps whatever value it had before.
        if (clientdata == null) {
            filename = System.getProperty("com.cymelia.docushare.install")
                    + "/config/" + defaultName;
            File test = new File(filename);
            if (!test.exists()) {
                cat.error("SolrIndexerConfig.init: IndexServerConfig.xml not found.");
                throw new Exception(
                        "SolrIndexerConfig.init: IndexServerConfig.xml not found.");
            }
        }
        try {
            // Locks are always taken sprops first, then iprops; init() uses the same order, so the
            // two cannot deadlock each other. The getters and setters take no lock.
            synchronized (sprops) {
                synchronized (iprops) {
                    sprops.clear();
                    iprops.clear();
                    mimetypes.clear();

                    loadXML((Element) clientdata);

                    cat.info("before calling expended");
                    // Both expansions run before either result is checked, so that server and
                    // indexer placeholders are both replaced before the single save.
                    boolean exp = expandServerStrings();
                    boolean exp2 = expandIndexerStrings();

                    cat.info("before calling createBadHandlist.");
                    // Must follow loadXML and expansion, because it reads "badIndexHandles" from
                    // the freshly loaded properties.
                    createBadHandlesList();

                    cat.info("before ORing");
                    // The file is rewritten only when a placeholder was actually expanded, so on
                    // later loads the stored values already hold real paths.
                    if (exp || exp2) {
                        save();
                    }
                    cat.info("config init done.");
                }
            }
        } catch (Exception ie) {
            // The cause is folded into the message text as a string, so the original stack trace
            // is not chained.
            throw new Exception("SolrIndexerConfig.init: caught exception: "
                    + ie);
        }
    }

    /**
     * (re)initialize this config from the given element.
     *
     * @param clientdata
     *            an Element to (re)initialize from; null does nothing.
     */
    @Override
    public void init(Object clientdata) throws Exception {
        // Unlike initConfig, a null argument is a no-op here; it never reloads from the file, and
        // it neither rebuilds the bad-handle list nor expands placeholders.
        if (clientdata == null) {
            return;
        }
        try {
            synchronized (sprops) {
                synchronized (iprops) {
                    sprops.clear();
                    iprops.clear();
                    mimetypes.clear();

                    loadXML((Element) clientdata);
                }
            }
        } catch (Exception ie) {
            throw new Exception(
                    "SolrIndexerConfig.reloadConfig: caught exception: " + ie);
        }
    }

    @Override
    public Properties getProperties() throws Exception {
        try {
            // combine the server and indexer properties.
            SolrIndexerProperties combined = new SolrIndexerProperties(sprops);
            Enumeration penum = iprops.propertyNames();
            while (penum.hasMoreElements()) {
                String key = (String) penum.nextElement();
                String val = iprops.getProperty(key);
                if (key != null && val != null) {
                    combined.setProperty(key, val);
                }
            }
            return combined;
        } catch (Exception ie) {
            throw new Exception("IdolIndexerConfig.getServerProperties: ", ie);
        }
    }

    /**
     * Sets known server and indexer properties and updates config file.
     *
     * @param props
     *            Properties to merge into sprops and iprops.
     */
    @Override
    public void setProperties(Properties props) throws Exception {
        if (props == null)
            return;
        Enumeration penum = props.propertyNames();

        while (penum.hasMoreElements()) {
            String key = (String) penum.nextElement();
            String val = props.getProperty(key);

            if (key == null || val == null) {
                continue;
            }

            // if server key, set it
            if (sprops.containsKey(key)) {
                // generateSummary cannot be turned on while content indexing is off; the request
                // is silently skipped.
                if (key.equals("generateSummary") && val.equals("true")
                        && !isEnabled("enableContentIndexing")) {
                    continue;
                }
                cat.info("setProperties: setting server prop: " + key + " = "
                        + val);
                setServerProperty(key, val, false);

                // if the content indexing is now off, we need to set
                // generateSummary off
                if (key.equals("enableContentIndexing") && val.equals("false")) {
                    setServerProperty("generateSummary", val, false);
                }
            } else if (iprops.containsKey(key)) {
                setIndexerProperty(key, val, false);
            }
        }
        // One save for the whole batch, because each setter above is called with saveit=false.
        save();
    }

    @Override
    public String getProperty(String key) {
        String val = null;
        // Routing goes by the fixed serverprops list, not by where the key was actually loaded.
        if (isServerKey(key)) {
            val = getServerProperty(key);
        } else {
            val = getIndexerProperty(key);
        }
        return val;
    }

    @Override
    public void setProperty(String key, String value) throws Exception {
        if (isServerKey(key)) {
            setServerProperty(key, value, true);
        } else {
            setIndexerProperty(key, value, true);
        }
    }

    /**
     * Returns the text value of a server property (root Properties element).
     *
     * @param name
     *            ie: "logLevel" would retrieve
     *            Properties.logLevel.text_value
     */
    @Override
    public String getServerProperty(String name) {
        return sprops.getProperty(name);
    }

    /**
     * Sets a server property and optionally saves the config file
     *
     * @param name
     *            ie: "host"
     * @param value
     *            ie: "1234"
     * @param saveit
     *            If true then save the config file.
     */
    @Override
    public void setServerProperty(String name, String value, boolean saveit)
            throws Exception {
        sprops.setProperty(name, value);
        // Also updates the XML tree, adding the element under root Properties if it is missing, so
        // a later save keeps the value.
        setXServerProperty(name, value);
        if (saveit) {
            save();
        }
    }

    /**
     * Returns the text value of a sub-element of Indexer.Properties.
     *
     * @param name
     *            ie: "host" would retrieve
     *            Indexer.Properties.host.text_value
     */
    @Override
    public String getIndexerProperty(String name) {
        return iprops.getProperty(name);
    }

    /**
     * Sets a Indexer property and optionally saves the config file
     *
     * @param name
     *            ie: "host"
     * @param value
     *            ie: "1234"
     * @param saveit
     *            If true then save the config file.
     */
    @Override
    public void setIndexerProperty(String name, String value, boolean saveit)
            throws Exception {
        iprops.setProperty(name, value);
        // Mirrors into Indexer/Properties when that element exists; if it does not, only the
        // in-memory value changes and a save will not keep it.
        setXIndexerProperty(name, value);
        if (saveit) {
            save();
        }
    }

    @Override
    public Map getMimetypes() {
        return mimetypes;
    }

    @Override
    public HashSet getExcludedClassTypes() {
        return excludedClassTypes;
    }

    @Override
    public HashSet getMetadataOnlyClassTypes() {
        return metadataOnlyClassTypes;
    }

    /**
     * Checks list for mimetype and returns whether or not we index based on
     * that value.
     */
    public boolean canIndex(String mimetype) {
        // Only an "index" attribute of exactly "true" allows indexing; a missing attribute, an
        // unlisted type or any other value returns false.
        String val = (String) mimetypes.get(mimetype);
        if (val != null && val.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Saves configuration information in config file.
     */
    public boolean save() throws Exception {
        // Requires getConfig() and a load to have run; doc is set only by loadXML.
        if (ixcfg == null || doc == null)
            throw new Exception("Internal config object is null.");

        if (filename != null) {
            try {
                XMLOutputter outp = new XMLOutputter();
                outp.output(doc, new FileOutputStream(filename));
            } catch (Exception e) {
                cat.error("SolrIndexerConfig.save", e);
                throw new Exception("SolrIndexerConfig.save: caught exception: "
                        + e);
            }
        }
        return true;
    }

    /**
     * Takes old config file and updates new config file with old values.
     */
    @Override
    public boolean updateConfig(String oldFilename) throws Exception {
        // The "upgraded" flag makes the migration run at most once per config; it is set and saved
        // at the end of this method.
        if (isEnabled(UPGRADED)) {
            cat.info("SolrIndexerConfig.updateConfig: The config is already "
                    + "updated. Skipping.");
            return true;
        }

        // copy the indexer properties over from the old config file
        try {
            Properties oiprops = new Properties();

            SAXBuilder builder = JDOMUtil.newSAXBuilder();
            Document odoc = builder.build(new FileInputStream(oldFilename));

            Element oroot = odoc.getRootElement();
            if (oroot == null)
                return true;
            // The old file must have an Indexer element; without one this throws and is reported
            // as a loading failure.
            Element oixr = oroot.getChild("Indexer");

            // Load the Properties (name="value")
            Element oieprops = oixr.getChild("Properties");
            if (oieprops != null) {
                List oprops = oieprops.getChildren();
                for (int i = 0; i < oprops.size(); i++) {
                    String opname = ((Element) oprops.get(i)).getName();
                    String opval = ((Element) oprops.get(i)).getText();
                    if (opname != null) {
                        oiprops.setProperty(opname, opval);
                    }
                }
            }

            // indexer properties
            Set ikeys = oiprops.keySet();
            Iterator iit = ikeys.iterator();
            while (iit.hasNext()) {
                String key = (String) iit.next();
                // Only keys the current config already defines are carried over, and empty old
                // values never overwrite current ones.
                if (!iprops.containsKey(key))
                    continue;
                String val = oiprops.getProperty(key);
                if (val != null && val.length() != 0) {
                    setIndexerProperty(key, val, false);
                }
            }
            // Saving here also writes out every property copied above, because those were set with
            // saveit=false.
            setServerProperty(UPGRADED, "true", true);
        } catch (Exception e) {
            cat.error("SolrIndexerConfig.updateConfig: Caught Exception "
                    + "loading xml config", e);
            throw new Exception("updateConfig: Caught Exception "
                    + "loading xml config:", e);
        }

        return true;
    }

    /**
     * Takes old config file and updates new config file with old values.
     */
    @Override
    public boolean updateConfig2(String oldFilename) throws Exception {
        if (isEnabled(UPGRADED)) {
            cat.info("IdolIndexerConfig.updateConfig: The config"
                    + " is already updated. Skipping.");
            return true;
        }
        try {
            // get the old properties file into a Properties object
            Properties oldprops = new Properties();
            oldprops.load(new FileInputStream(oldFilename));

            Set keys = oldprops.keySet();
            Iterator it = keys.iterator();
            String val = null;
            while (it.hasNext()) {
                String key = (String) it.next();
                // Any key containing "Threads", and maxIndexRetry, keep their new defaults instead
                // of the old values.
                if (key.indexOf("Threads") != -1
                        || key.equals("maxIndexRetry")) {
                    // these keys are not copied
                    continue;
                } else if (key.equals("searchLogLevel")) {
                    val = (String) oldprops.get(key);
                    key = "logLevel";
                } else if (sprops.containsKey(key))
                    // if the key is in the new properties object then
                    // save the old value
                    val = (String) oldprops.get(key);
                else
                    continue;

                // val keeps its value between iterations, but each branch that reaches this line
                // sets it first.
                if (val != null && val.length() != 0) {
                    cat.info("*** updateConfig2: copying old value to new "
                            + "config, " + key + " = " + val);
                    setServerProperty(key, val, false);
                }
            }

            setServerProperty(UPGRADED, "true", true);
        } catch (Exception e) {
            cat.error("IdolIndexerConfig.updateConfig2", e);
            throw new Exception("updateConfig: Caught Exception:", e);
        }

        return true;
    }

    @Override
    public boolean hasProperty(String propertyName) {
        // this field can be a server property too
        if ((iprops.getProperty(propertyName) == null)
                && (sprops.getProperty(propertyName) == null)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines if a config option is enabled or not.
     *
     * @param prop
     *            The option to check.
     * @return True if the option has "true" as its value. False otherwise
     */
    @Override
    public boolean isEnabled(String prop) {
        String val = getProperty(prop);
        if (val != null && val.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Determines if a config option is enabled or not.
     *
     * @param prop
     *            The option to check.
     * @param defaultvalue
     *            default property value
     * @return the default value unless the option is explicitly set to the
     *         opposite value
     */
    @Override
    public boolean isEnabled(String prop, boolean defaultvalue) {
        // With a false default only an exact "true" enables; with a true default only an exact
        // "false" disables. For example, a value of "yes" gives the default either way.
        if (!defaultvalue) {
            return isEnabled(prop);
        }

        String val = getProperty(prop);
        if (val != null && val.equals("false")) {
            return false;
        }
        return true;
    }

    /**
     * Returns a flag on whether or not we want to print verbose messages
     */
    @Override
    public boolean isVerbose() {
        String val = getProperty("verbose");
        if (val != null && val.equals("true"))
            return true;
        return false;
    }

    /**
     * Checks a list of previous "bad" handles (ie: handles that caused indexing
     * to fail.) This just prevents us from repeating problems on the second
     * indexing.
     */
    @Override
    public boolean isBadHandle(String handle) {
        // A null handle is treated as bad, so callers skip it.
        if (handle == null)
            return true;

        if (badHandles == null || badHandles.size() == 0) {
            if (cat.isDebugEnabled() && isVerbose())
                cat.debug("isBadHandle: No bad handles list - returning false");
            return false;
        }

        boolean ans = badHandles.contains(handle);
        if (ans) {
            if (cat.isDebugEnabled()) {
                cat.debug("isBadHandle: Found bad handle = "
                        + handle.toString());
            }
        }
        return ans;
    }

    /**
     * Removes "bad" handles from a job vector. Bad handles are those listed
     * in the "badIndexHandles" config key.
     */
    public Vector filterBadHandles(Vector handles) {
        if (handles == null || handles.size() == 0 || badHandles == null
                || badHandles.size() == 0)
            return handles;

        Iterator it = badHandles.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            // Removes only the first occurrence of each bad handle; a duplicate in handles stays.
            if (handles.contains(obj))
                handles.remove(obj);
        }
        return handles;
    }

    /**
     * XPath method to retrieve a list of elements from the config file.
     *
     * @param path
     *            X path (String)
     * @return List of Element objects.
     */
    public List<Element> getConfigElements(String path) throws Exception {
        List list = JDOMUtil.selectContents(doc, path);
        return list;
    }

    /**
     * XPath method to retrieve element based on the X path.
     *
     * @param path
     *            X path (String)
     * @return Element or null.
     */
    public Element getConfigElement(String path) throws Exception {
        return JDOMUtil.selectElement(doc, path);
    }

    /**
     * XPath method to retrieve element content (text portion) based on the X
     * path.
     *
     * @param path
     *            X path (String)
     * @return String content of path or null.
     */
    public String getConfigElementValue(String path) throws Exception {
        Element elem = JDOMUtil.selectElement(doc, path);
        if (elem == null) {
            return null;
        }
        return elem.getText();
    }

    /**
     * XPath method to retrieve element attribute value based on the X path.
     *
     * @param path
     *            X path (String)
     * @param attribute
     *            Name of xml path's attribute
     * @return attribute value or null.
     */
    public String getConfigElementAttributeValue(String path, String attribute)
            throws Exception {
        Element elem = JDOMUtil.selectElement(doc, path);
        if (elem == null)
            return null;

        return elem.getAttributeValue(attribute);
    }

    /**
     * Sets a Element value based on the X path.
     *
     * @param path
     *            X path (String)
     * @param value
     *            The string value to be placed in content or null.
     */
    public void setConfigElementValue(String path, String value)
            throws Exception {
        Element elem = JDOMUtil.selectElement(doc, path);
        if (elem != null) {
            elem.setText(value);
            // Unlike the property setters, this changes only the XML tree; sprops and iprops are
            // not updated until the next load.
            save(doc);
        }
    }

    /**
     * Sets an Element's attribute value based on the X path.
     *
     * @param path
     *            X path (String)
     * @param attribute
     *            Name of xml path's attribute
     * @param value
     *            The string value to be placed into the attribute.
     */
    public void setConfigElementAttributeValue(String path, String attribute,
            String value) throws Exception {
        Element elem = JDOMUtil.selectElement(doc, path);
        if (elem != null) {
            elem.setAttribute(attribute, value);
            save(doc);
        }
    }

    /**
     * Saves jdom doc.
     */
    public void save(Document doc) throws Exception {
        // Write errors are logged and swallowed here, whereas save() rethrows them.
        if (doc == null)
            return;

        if (filename != null) {
            try {
                XMLOutputter outp = new XMLOutputter();
                outp.output(doc, new FileOutputStream(filename));
            } catch (Exception e) {
                cat.error("SolrIndexerConfig.save: caught exception: " + e
                        + ": " + e.getMessage());
            }
        }
    }

    /**
     * Loads xml config file.
     *
     * @param root
     *            if null load from the config file, otherwise load
     *            root Element as the config.
     */
    private void loadXML(Element root) throws Exception {
        try {
            // Also clears the two class-type sets, which initConfig and init do not clear
            // themselves.
            sprops.clear();
            iprops.clear();
            mimetypes.clear();
            excludedClassTypes.clear();
            metadataOnlyClassTypes.clear();

            if (root == null) {
                if (cat.isDebugEnabled())
                    cat.debug("SolrIndexerConfig.loadXML: using config file.");

                SAXBuilder builder = JDOMUtil.newSAXBuilder();
                doc = builder.build(new FileInputStream(filename));
                root = doc.getRootElement();
            } else {
                if (cat.isDebugEnabled())
                    cat.debug("SolrIndexerConfig.loadXML: using config element.");
                // A clone is stored, so later edits to doc never change the caller's element.
                doc = new Document((Element) root.clone());
            }

            // Load the Server Properties (name="value")
            Element seprops = root.getChild("Properties");
            if (seprops != null) {
                List props = seprops.getChildren();
                for (int i = 0; i < props.size(); i++) {
                    String pname = ((Element) props.get(i)).getName();
                    String pval = ((Element) props.get(i)).getText();
                    if (pname != null) {
                        sprops.setProperty(pname, pval);
                        cat.debug(pname + ": " + pval);
                    }
                }
            }

            // Load the Indexer Properties (name="value")
            Element ixr = root.getChild("Indexer");
            // The Indexer element is required; if it is missing, this throws and the whole load
            // fails.
            Element ieprops = ixr.getChild("Properties");
            if (ieprops != null) {
                cat.info("Index properties:");
                List props = ieprops.getChildren();
                for (int i = 0; i < props.size(); i++) {
                    String pname = ((Element) props.get(i)).getName();
                    String pval = ((Element) props.get(i)).getText();
                    if (pname != null) {
                        iprops.setProperty(pname, pval);
                        cat.info(pname + ": " + pval);
                    }
                }
            }

            // Load the mimetypes - read-only option.
            Element emtypes = root.getChild("Mimetypes");
            if (emtypes != null) {
                List mlist = emtypes.getChildren();
                for (int i = 0; i < mlist.size(); i++) {
                    Element em = (Element) mlist.get(i);
                    // Mimetype names are trimmed, but the "index" attribute is stored as given and
                    // may be null.
                    String type = em.getTextTrim();
                    String val = em.getAttributeValue("index");
                    if (type != null) {
                        mimetypes.put(type, val);
                    }
                }
            }

            // Load the Excluded Class Types - read-only option.
            Element classtypes = root.getChild("ExcludedClassTypes");
            if (classtypes != null) {
                List clist = classtypes.getChildren();
                for (int i = 0; i < clist.size(); i++) {
                    Element classtype = (Element) clist.get(i);
                    String type = classtype.getTextTrim();
                    if (type != null) {
                        excludedClassTypes.add(type);
                    }
                }
            }

            // Load the MetadataOnly Class Types - read-only option.
            classtypes = root.getChild("MetadataOnlyClassTypes");
            if (classtypes != null) {
                List clist = classtypes.getChildren();
                for (int i = 0; i < clist.size(); i++) {
                    Element classtype = (Element) clist.get(i);
                    String type = classtype.getTextTrim();
                    if (type != null) {
                        metadataOnlyClassTypes.add(type);
                    }
                }
            }

        } catch (Exception e) {
            cat.error("SolrIndexerConfig.loadXML: loading xml config "
                    + filename, e);
            throw new Exception("Caught Exception loading xml config: "
                    + filename, e);
        }
    }

    private void setXServerProperty(String name, String value) {
        // Assumes a root Properties element exists; without one this throws a
        // NullPointerException.
        Element seprops = doc.getRootElement().getChild("Properties");

        Element eprop = seprops.getChild(name);
        if (eprop != null) {
            eprop.setText(value);
        } else {
            Element prop = new Element(name);
            prop.setText(value);
            seprops.addContent(prop);
        }
    }

    private void setXIndexerProperty(String name, String value) {
        Element ix = doc.getRootElement().getChild("Indexer");
        if (ix == null) {
            return;
        }

        Element ieprops = ix.getChild("Properties");
        if (ieprops == null) {
            return;
        }

        Element eprop = ieprops.getChild(name);
        if (eprop != null) {
            eprop.setText(value);
        } else {
            Element prop = new Element(name);
            prop.setText(value);
            ieprops.addContent(prop);
        }
    }

    /**
     * Expands the install and lib placeholders in the server properties.
     */
    private boolean expandServerStrings() throws Exception {
        boolean expanded = false;

        // Get all keys of the server properties and expand each string
        Enumeration penum = sprops.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String) penum.nextElement();
            String val = sprops.getProperty(key);
            // Values that change are written back into both the properties and the XML tree;
            // expanded reports whether a save is needed.
            String expval = expandTheString(val);
            if (!expval.equals(val)) {
                setServerProperty(key, expval, false);
                expanded = true;
            }
        }
        return expanded;
    }

    /**
     * Expands the install and lib placeholders in the indexer properties.
     */
    private boolean expandIndexerStrings() throws Exception {
        boolean expanded = false;

        // Get all keys of the indexer properties and expand each string
        Enumeration penum = iprops.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String) penum.nextElement();
            String val = iprops.getProperty(key);
            String expval = expandTheString(val);
            if (!expval.equals(val)) {
                setIndexerProperty(key, expval, false);
                expanded = true;
            }
        }
        return expanded;
    }

    /**
     * Backslashes are changed to forward slashes only in values that held a placeholder; other
     * values keep theirs. For example, "+DSH+\data" becomes "<install>/data".
     */
    private String expandTheString(String sString) {
        String sReplaceString = null;
        if (sString.indexOf(DOCUSHARE_HOME) != -1) {
            sString = replaceString(sString, DOCUSHARE_HOME, DOCUSHARE_DIR);
            sString = replaceString(sString, "\\", "/");
        }
        if (sString.indexOf(DOCUSHARE_LIB) != -1) {
            sString = replaceString(sString, DOCUSHARE_LIB, DOCUSHARE_LIB_DIR);
            sString = replaceString(sString, "\\", "/");
        }

        return sString;
    }

    private String replaceString(String sString, String sCurrentString,
            String sReplaceString) {
        String sReturn = sString;
        String sLeft = null;
        String sRight = null;
        int iIndex = sReturn.indexOf(sCurrentString);
        int iLength = sCurrentString.length();

        // Each pass searches again from the start. This loops forever if the replacement itself
        // contains the searched text; the fixed callers never pass such a pair.
        while (iIndex != -1) {
            sLeft = sReturn.substring(0, iIndex);
            sRight = sReturn.substring(iIndex + iLength);
            sReturn = sLeft + sReplaceString + sRight;
            iIndex = sReturn.indexOf(sCurrentString);
        }
        return sReturn;
    }

    /**
     * Gets comma separated list from "badIndexHandles" config key and creates a
     * Vector object for quicker access.
     */
    private void createBadHandlesList() {
        // drop any list from a previous call
        if (badHandles != null) {
            badHandles.clear();
            badHandles = null;
        }

        String str = null;
        // Reads through getProperty, which takes badIndexHandles from the server properties
        // because it is in serverprops.
        if (hasProperty("badIndexHandles")) {
            str = getProperty("badIndexHandles");
            if (str == null || str.length() == 0)
                return;

            badHandles = new Vector();
            // Comma-separated and trimmed; for example, "a, ,b" gives [a, b].
            StringTokenizer stok = new StringTokenizer(str, ",");
            while (stok.hasMoreTokens()) {
                String tok = stok.nextToken().trim();
                if (tok == null || tok.length() == 0)
                    continue;
                badHandles.addElement(tok);
            }
        }
    }

    @Override
    public void printProperties() {
        cat.info("SolrIndexerConfig Indexer properties:");

        Enumeration ipenum = iprops.propertyNames();
        while (ipenum.hasMoreElements()) {
            String key = (String) ipenum.nextElement();
            String val = iprops.getProperty(key);
            cat.info("   " + key + " = " + val);
        }
        cat.info("SolrIndexerConfig Indexer properties: Done.");
    }

    /**
     * This list decides getProperty and setProperty routing; a new server key must be added here,
     * or it will be read from and written to the indexer properties.
     */
    private void createServerPropsList() {
        // keys that are read and written as server properties
        String[] list = { "logLevel", "chunkSize", "verbose", "timeout",
                "badIndexHandles", "maxIndexRetry", "jobChunkSize", "timing",
                "numberOfIndexingThreads", "numberOfDataThreads", "jobLatency",
                "enableContentIndexing", "indexMenuLabels", "upgraded",
                "generateSummary", "eventWait", "dataTimeout",
                "consecutiveFailedJobsLimit", "indexingQThreshold",
                "contentIndexMaxFileSize", "enableIndexing",
                "maxSummaryLength", "summaryDelays" };
        serverprops = new Vector(Arrays.asList(list));
    }

    private boolean isServerKey(String key) {
        return serverprops.contains(key);
    }
}
