/*
 * Keeps the index server's settings as two static property sets, server and indexer, loaded from
 * an XML file and mirrored in a JDOM document that is written back to that file. getConfig creates
 * the single instance, which allocates the sets, and then runs init. init resolves the file, loads
 * it, expands directory placeholders, reads language, encoding, server count and tokenization from
 * the IDOL config, and builds the bad-handle list. Every setter updates both the Properties object
 * and the matching document element, and save writes the whole document. The property sets are
 * created only by the constructor, so getConfig must run before the other methods are used.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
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
 * Wraps all the IndexServer's properties. 
 */
public class IndexServerConfig {

    /**
     * Assigned by getConfig before init runs; save refuses to write while it is null.
     */
    private static IndexServerConfig ixcfg = null;
    /**
     * Resolved by DSUtil.getConfigLocation from defaultName in init; loadXML reads this path and
     * save overwrites it.
     */
    private static String filename = null;

    /**
     * Filled from the children of the root Properties element, each element name being a key and
     * its text the value.
     */
    private static Properties sprops = null; // mgmt server props
    /**
     * Filled from the children of Indexer/Properties.
     */
    private static Properties iprops = null; // indexer props

    /**
     * DSHandle objects parsed from the comma-separated badIndexHandles property; stays null when
     * that property is absent or empty.
     */
    private static Vector badHandles = null;
	
    /**
     * Parsed configuration document; the setXServerProperty and setXIndexerProperty helpers edit
     * it in place and save serializes it.
     */
    private static Document doc = null;
    private static final String defaultName = "IndexServerConfig.xml";

    /**
     * Names of server and indexer elements seen at load time; setServerProperties uses them to
     * decide which set a key goes to, and ignores a key found in neither list.
     */
    private static Vector skeys = null; 
    private static Vector ikeys = null; 

    /**
     * Built in getIDOLProps from the installdir property; setServerProperties uses it to edit the
     * IDOL config when tokenization changes.
     */
    private static IdolServerConfig idolcfg = null;

    static Logger cat =  Logger.getLogger(IndexServerConfig.class);

    //*** Config strings

    // Placeholder for the DocuShare base directory
    public static final String  DOCUSHARE_HOME = "+DSH+";
    public static final String  DOCUSHARE_LIB =  "+DSL+";
    public static final String  LOG_LEVEL = "logLevel";
    public static final String  CHUNK_SIZE = "chunkSize";
    public static final String  INDEX_ALL_VERSIONS = "indexAllVersions";
    public static final String  VERBOSE = "verbose";
    public static final String TIMEOUT = "timeout";
    public static final String BAD_INDEX_HANDLES = "badIndexHandles";
    public static final String MAX_INDEX_RETRY = "maxIndexRetry";
    public static final String JOBQ_CHUNKSIZE = "jobChunkSize";
    public static final String TIMING = "timing";
    public static final String NUM_INDEX_THREADS = "numberOfIndexingThreads";
    public static final String NUM_DATA_THREADS = "numberOfDataThreads";
    public static final String JOB_LATENCY = "jobLatency";
    public static final String ENABLE_CONTENT_INDEXING = "enableContentIndexing";
    public static final String INDEX_MENU_LABELS = "indexMenuLabels";
    public static final String UPGRADED = "upgraded";	
    public static final String MAX_SEARCH_TIME = "maxSearchTime";
    public static final String GENERATE_SUMMARY = "generateSummary"; // true/false
    public static final String EVENT_WAIT = "eventWait";
    public static final String DATA_TIMEOUT = "dataTimeout";
    public static final String CONSEC_FAILED_JOBS_LIMIT = "consecutiveFailedJobsLimit";
    public static final String INDEXER_CLASSNAME = "classname";
    public static final String DATA_DIR = "dataDir"; 
    public static final String INSTALLDIR = "installdir";
    public static final String DEFAULT_LOCALE = "defaultLocale";
    public static final String DEFAULT_CHARSET = "defaultCharSet";
    public static final String IDOL_INIT_TIMEOUT = "idolInitTimeout";
    public static final String INDEXINGQ_THRESHOLD = "indexingQThreshold";
    public static final String TOKENIZATION = "tokenization";
    public static final String CONTENTINDEX_MAXFILESIZE = "contentIndexMaxFileSize";
    public static final String NGRAMMULTIBYTEONLY = "ngrammultibyteonly";
    /**
     * Defaults; getIDOLProps overwrites these from the IDOL config, and getServerProperties
     * publishes them.
     */
    public static String language = "englishUTF8";
    public static String encoding = "UTF8";
    public static String tokenization = "morphological";
    /**
     * Stays 1 unless the IDOL config's DistributionIDOLServers Number parses as an integer.
     */
    public static int numberOfIdolServers = 1;

    /**
     * Only allocates the empty containers; reading the file is left to init.
     */
    private IndexServerConfig () throws DSException {
	sprops = new Properties();
	iprops = new Properties();
	skeys = new Vector();
	ikeys = new Vector();
    }

    /**
     * The first call creates the instance and loads everything; later calls return the same
     * instance without reloading.
     */
    public static IndexServerConfig getConfig () throws DSException {
	if (ixcfg == null) {
	    ixcfg = new IndexServerConfig();
	    init();
	    getServerProperties();
	}
	return (ixcfg);
    }


    /**
     * A failure to locate the file is reported as CAUGHT_EXCEPTION, while any failure during
     * loading, expansion or IDOL reading is wrapped as INIT_FAILED.
     */
    public static void init () throws DSException {
		
	try {
	    filename = DSUtil.getConfigLocation(defaultName);
	} catch (Exception e) {
	    cat.error("IndexServerConfig.init: Caught Exception", e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "IndexServerConfig.init: Caught Exception: " , e);
	}

	try {
	    // Locks are taken server-set first, then indexer-set.
	    synchronized(sprops) {
		synchronized(iprops) {
		    sprops.clear();
		    iprops.clear();
		    loadXML();
		    // Both expansions run even when the first one changed something, because the results
		    // are combined only afterwards. They come before getIDOLProps(), which needs the
		    // expanded INSTALLDIR.
		    boolean exp = expandServerStrings();
		    boolean exp2 = expandIndexerStrings();
		    getIDOLProps();
		    createBadHandlesList();
		
		    // The file is rewritten here only when a placeholder was expanded, so the stored
		    // values then hold real paths.
		    if (exp || exp2) 
			save();
		}
	    }

	} catch (Exception ie) {
	    throw new DSException(DSException.INIT_FAILED, "IndexServerConfig.init", ie);
	}

    }

    /**
     * Returns a new IndexServerIdolProperties seeded from the server set, then copies in each
     * indexer entry, so an indexer value replaces a server value with the same key.
     */
    public static Properties getServerProperties() throws DSException {
		
	try {
	    IndexServerIdolProperties combined = new IndexServerIdolProperties(sprops);
	    Enumeration penum = iprops.propertyNames();
	    while (penum.hasMoreElements()) {
		String key = (String) penum.nextElement();
		String val = iprops.getProperty(key);
		if ((key != null) && (val != null) ) {
		    combined.setProperty(key, val);
		}
	    }
			
	    // Adds three values derived from the IDOL config, which override any stored property of
	    // the same name.
	    combined.setProperty("DefaultLanguageType", language);	
	    combined.setProperty("DefaultEncoding", encoding);	
	    combined.setProperty("numberOfIdolServers", "" + numberOfIdolServers);
			
	    return (combined);

	} catch (Exception ie) {
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "IndexServerConfig.getServerProperties: ", ie);
	}

    }

    /**
     * Example: with enableContentIndexing=false and generateSummary=true in one batch,
     * generateSummary ends up false in either enumeration order: it is skipped if content indexing
     * is already off, or forced off when enableContentIndexing=false is applied later.
     */
    public static void setServerProperties(Properties props) throws DSException {
	if (props == null) 
	    return;

	Enumeration penum = props.propertyNames();
	while (penum.hasMoreElements()) {
	    String key = (String) penum.nextElement();
	    String val = props.getProperty(key);
	    if ( (key != null) && (val != null) ) {
		if (skeys.contains(key)) {
		    // Don't turn on generateSummary if contentIndexing is off...
		    if ( (key.equals(GENERATE_SUMMARY)) && (val.equals("true")) && !(isEnabled(ENABLE_CONTENT_INDEXING)) )
			continue;
		    cat.info("setServerProperties: setting server prop: " + key + " = " + val);
		    setServerProperty(key, val, false);
		    // If contentIndexing is turned off, turn off generateSummary as well...
		    if  ( (key.equals(ENABLE_CONTENT_INDEXING)) && (val.equals("false")) ) 
			setServerProperty(GENERATE_SUMMARY, val, false);
		} else if (ikeys.contains(key)) 
		    setIndexerProperty(key, val, false);
	    }
	}

	// The batch is written once here, before any IDOL config edits below.
	save();

	// Check if the tokenization has changed and make the necessary idol config updates...
	// For morphological, comment out ngram and ngrammultibyteonly (if any)
	// For ngram set n to 2 and set ngrammultibyteonly to true (if indicated)
	// A rebuild of indexes is required if the tok is changed from morph to ngram or vice versa;
	// it is not done here.
	
	String tok = props.getProperty(TOKENIZATION);
	// Section name for the IDOL settings: for "englishUTF8", indexOf gives 7 and deflocale becomes
	// "english"; a language without "UTF8" is used whole.
	int x = language.indexOf("UTF8");
	String deflocale = (x == -1 ? language : language.substring(0, x));;

	cat.info("*** IndexServerConfig.setServerProperties: tok = " + tok + "; tokenization = " + tokenization);
	
	// Acts only when the requested value differs from the current static tokenization, so
	// repeating the same value changes nothing.
	if ( (tok != null) && (tok.equals("ngram")) && (!(tokenization.equals("ngram"))) ) {
	    cat.info("*** IndexServerConfig.setServerProperties: NOTE: Changing tokenization to ngram. " +
		     "Stop and restart DocuShare then run dsindex index_all.");
	    cat.info("*** IndexServerConfig.setServerProperties: section = " + deflocale + "; param = ngram, value = 2");
	    idolcfg.setIDOLConfigProperty(deflocale, "ngram", "2");
	    // ngrammultibyteonly counts as enabled when it is absent; only an explicit "false" keeps
	    // it out of the IDOL config.
	    if (isEnabled(NGRAMMULTIBYTEONLY, true)) {
		cat.info("*** IndexServerConfig.setServerProperties: section = " + deflocale + "; param = ngrammultibyteonly, value = true");
		idolcfg.setIDOLConfigProperty(deflocale, "ngrammultibyteonly", "true");
	    }
	    // The static value is updated so a later call with the same value is treated as no change.
	    tokenization = "ngram";
	} else if ( (tok != null) && (tok.equals("morphological")) && (!(tokenization.equals("morphological"))) ) {
	    cat.info("*** IndexServerConfig.setServerProperties: NOTE: Changing tokenization to morphological. " + 
		     "Stop and restart DocuShare then run dsindex index_all.");
	    String installdir = getProperty(INSTALLDIR);
	    // The IDOL config file is located under the install directory.
	    String cfg = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg";
	    cat.info("*** IndexServerConfig.setServerProperties: comment out line: section = " + deflocale + "; param = ngram");
	    idolcfg.commentLine(cfg, true, deflocale, "ngram");
	    cat.info("*** IndexServerConfig.setServerProperties: comment out line: section = " + deflocale + "; param = ngrammultibyteonly");
	    idolcfg.commentLine(cfg, true, deflocale, "ngrammultibyteonly");
	    tokenization = "morphological";
	}
    }

    /**
     * Server value first; an empty or missing server value falls back to the indexer value, e.g.
     * server logLevel="" with indexer logLevel="debug" gives "debug".
     */
    public static String getProperty(String name) {
	String val = null;
	val = getServerProperty(name);
	if ( (val == null) || (val.length() == 0) ) 
	    return (getIndexerProperty(name));
	else 
	    return (val);

    }

    public static String getServerProperty(String name) {
	return (sprops.getProperty(name));
    }

    /**
     * With saveit false the change lives only in memory and in the document until a later save,
     * which lets batches write the file once.
     */
    public static void setServerProperty(String name, String value, boolean saveit) throws DSException {
	sprops.setProperty(name, value);
	setXServerProperty(name, value);				
	if (saveit) 
	    save();
		
    }

    public static String getIndexerProperty(String name) {
	return (iprops.getProperty(name));
    }

    /**
     * If the document has no Indexer/Properties element, the in-memory value still changes but
     * nothing is written to the document.
     */
    public static void setIndexerProperty(String name, String value, boolean saveit) throws DSException {
	iprops.setProperty(name, value);
	setXIndexerProperty(name, value);				
	if (saveit)
	    save();
    }

    /**
     * Serializes the entire document over the file at filename; throws INTERNAL_ERROR if called
     * before the config has been loaded.
     */
    public static boolean save() throws DSException {
		
	if ( (ixcfg == null) || (doc == null) ) 
	    throw new DSException(DSException.INTERNAL_ERROR, "Internal config object is null.");
		
	try {
	    XMLOutputter outp = new XMLOutputter();
		
	    outp.output(doc, new FileOutputStream(filename));
	    return true;

	} catch (Exception e) {
	    cat.error("IndexServerConfig.save", e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "save", e);
	}	
    }

    /**
     * Merges an older XML config of the same layout into the current one: only keys already
     * present in the current sets and with non-empty old values are copied, maxIndexRetry is never
     * carried over, and keys found only in the old file are dropped.
     */
    public static boolean updateConfig(String oldFilename) throws DSException {
		
	// The upgraded flag makes the merge run once; it is set and saved at the end.
	if (isEnabled(UPGRADED)) {
	    cat.info("IndexServerConfig.updateConfig: The config is already updated. Skipping.");
	    return true;
	}
		
	try {
	    Properties osprops = new Properties();
	    Properties oiprops = new Properties();
			
	    SAXBuilder builder = new SAXBuilder();
	    Document odoc = builder.build(new FileInputStream(oldFilename));
	    Element oroot = odoc.getRootElement();
	    if (oroot == null) 
		return true;
				
	    // Server properties:
	    Element oseprops = oroot.getChild("Properties");
	    if (oseprops != null) {
		List oprops = oseprops.getChildren();
		for (int i=0; i<oprops.size(); i++) {
		    String opname = ((Element) oprops.get(i)).getName();
		    String opval = ((Element) oprops.get(i)).getText();
		    if (opname != null) 
			osprops.setProperty(opname, opval);
		}
	    }
				
	    // Indexer properties
	    Element oixr = oroot.getChild("Indexer");
	    Element oieprops = oixr.getChild("Properties");
	    if (oieprops != null) {
		List oprops = oieprops.getChildren();
		for (int i=0; i<oprops.size(); i++) {
		    String opname = ((Element) oprops.get(i)).getName();
		    String opval = ((Element) oprops.get(i)).getText();
		    if (opname != null) 
			oiprops.setProperty(opname, opval);
		}
	    }

	    Set keys = osprops.keySet();
	    Iterator it = keys.iterator();
	    while (it.hasNext()) {
		String key = (String) it.next();
		if (sprops.containsKey(key)) { 
		    if (key.equals(MAX_INDEX_RETRY))
			continue;
			
		    String val = osprops.getProperty(key);
		    if ( (val != null) && (val.length() != 0) ) 
			setServerProperty(key, val, false);					
		}
	    }
			
	    // This local ikeys holds the old file's indexer key set, not the static ikeys field.
	    Set ikeys = oiprops.keySet();
	    Iterator iit = ikeys.iterator();
	    while (iit.hasNext()) {
		String key = (String) iit.next();
		if (key.equals(MAX_INDEX_RETRY))
		    continue;
				
		if (iprops.containsKey(key)) { 
		    String val = oiprops.getProperty(key);
		    if ( (val != null) && (val.length() != 0) ) 
			setIndexerProperty(key, val, false);
		}
	    }

	    // The only save of the merge, which writes all copied values together with the flag.
	    setServerProperty(UPGRADED, "true", true);

	    return true;

	} catch (Exception e) {
	    cat.error("IndexServerConfig.updateConfig: Caught Exception loading xml config", e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "updateConfig: Caught Exception loading xml config:", e);
	}
    }
	
    /**
     * Merges an older Java properties file into the server set only: keys containing "Threads" and
     * maxIndexRetry are skipped, searchLogLevel is copied as logLevel, and other keys are copied
     * only if the current server set has them. Example: numberOfIndexingThreads=4 is dropped, and
     * searchLogLevel=debug becomes logLevel=debug.
     */
    public static boolean updateConfig2(String oldFilename) throws DSException {
		
	if (isEnabled(UPGRADED)) {
	    cat.info("IndexServerConfig.updateConfig: The config is already updated. Skipping.");
	    return true;
	}
		
	try {
	    Properties oldprops = new Properties();
	    oldprops.load(new FileInputStream(oldFilename));
			
	    Set keys = oldprops.keySet();
	    Iterator it = keys.iterator();
	    String val = null;
	    while (it.hasNext()) {
		String key = (String) it.next();
		if (key.indexOf("Threads") != -1) 
		    continue;
		if (key.equals(MAX_INDEX_RETRY))
		    continue;
					
		if (key.equals("searchLogLevel")) {
		    val = (String) oldprops.get(key);
		    key = LOG_LEVEL;

		} else {
		    if (sprops.containsKey(key)) {
			val = (String) oldprops.get(key);
		    } else {
			continue;					
		    }
		}
		    
		if ( (val != null) && (val.length() != 0) ) {
		    cat.info("*** updateConfig2: copying old value to new config, " + key + " = " + val);
		    setServerProperty(key, val, false);					
		}
	    }

	    setServerProperty(UPGRADED, "true", true);

	    return true;

	} catch (Exception e) {
	    cat.error("IndexServerConfig.updateConfig2", e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "updateConfig: Caught Exception:", e);
	}
    }

    /**
	 * Tells if the property is defined and non-empty,
	 * either as a server property or as an indexer property.
	 * @param propertyName - a property name
	 * @return true if the property is defined and non-empty; false otherwise.
	 */
    public static boolean hasProperty(String propertyName) {
	// A key holding an empty string counts as undefined.
	if (sprops.containsKey(propertyName)) {		
	    String propval = sprops.getProperty(propertyName);	
	    if (propval != null && propval.length() != 0) {
		return true;
	    }
	}

	if (iprops.containsKey(propertyName)) {		
	    String propval = iprops.getProperty(propertyName);	
	    if (propval != null && propval.length() != 0) {
		return true;
	    }
	}
		
	return false;
    }
	
    /**
	 * Tells if prop is enabled.<br>
	 * If prop is absent from our Administration object
	 * or if its value is not the String token "true",
	 * then it is disabled and this method returns false.<br>
	 * If prop is defined, then we test its value.
	 * @param prop - a property name
	 * @return true if prop is defined with "true", false otherwise.
	 */
    public static boolean isEnabled(final String prop) {
	// Example: server value "" and indexer value "true" give true, since hasProperty finds the
	// indexer value and getProperty falls back to it; the comparison is case-sensitive, so "TRUE"
	// gives false.
	if (!hasProperty(prop))
	    return false;

	String val = getProperty(prop);
	if (val.equals("true")) {
	    return true;
	}

	return false;
    }

    /**
	 * Tells if the IndexServer's verbose flag is set
	 */
    public static boolean isVerbose() {
	// Same test as isEnabled(VERBOSE).
	if (!hasProperty(VERBOSE)) {
	    return false;
	}

	String val = getProperty(VERBOSE);
	if (val.equals("true")) 
	    return true;

	return false;
    }
	
    /**
	 * Tells if prop is enabled, using a default when it is absent.<br>
	 * If defaultvalue is false, this behaves like isEnabled(prop).<br>
	 * If defaultvalue is true, prop is enabled unless it is defined
	 * with the String token "false".
	 * @param prop - a property name
	 * @param defaultvalue - the value assumed when prop is absent
	 * @return whether prop is enabled.
	 */
    public static boolean isEnabled(final String prop, boolean defaultvalue) {
	// Example with defaultvalue true: absent gives true, "false" gives false, and any other text,
	// including "False", gives true.
	if (!defaultvalue) 
	    return (isEnabled(prop));

	if (!hasProperty(prop))
	    return true;

	String val = getProperty(prop);
	if (val.equals("false"))
	    return false;

	return true;
    }

    /**
     * A null handle counts as bad, so callers skip it; matching relies on DSHandle equality
     * against the parsed list.
     */
    public static boolean isBadHandle(DSHandle handle) {		
	if (handle == null) 
	    return true;

	if ( (badHandles == null) || (badHandles.size() == 0) ) {
	    // The no-list message is logged only when both debug logging and the verbose property are
	    // on.
	    if (cat.isDebugEnabled() && isVerbose()) {
		cat.debug("isBadHandle: No bad handles list - returning false");
	    }
	    return false; // no bad handles
	}
		
	boolean ans = badHandles.contains(handle);
	if (ans && cat.isDebugEnabled()) 
	    cat.debug("isBadHandle: Found bad handle = " + handle.toString());

	return (ans);
    }

    /**
     * Edits and returns the vector passed in rather than a copy.
     */
    public static Vector filterBadHandles(Vector dshandles) {		
	if ( (dshandles == null) || (dshandles.size() == 0) ) 
	    return dshandles;

	if ( (badHandles == null) || (badHandles.size() == 0) ) 
	    return dshandles;

	Iterator it = badHandles.iterator();
	while (it.hasNext()) {
	    Object obj = it.next();
	    if (dshandles.contains(obj)) 
		dshandles.remove(obj);	
	}

	return (dshandles);
    }
	
    /**
     * Replaces the document field with a fresh parse; a root element with no Properties child
     * leaves the server set empty.
     */
    private static void loadXML() throws DSException {

	try {
	    sprops.clear();
	    iprops.clear();

	    SAXBuilder builder = new SAXBuilder();
	    doc = builder.build(new FileInputStream(filename));
	    Element root = doc.getRootElement();
	    if (root == null) 
		return;
				
	    // Server properties:
	    Element seprops = root.getChild("Properties");				
		
	    if (seprops != null) {
		List props = seprops.getChildren();
		for (int i=0; i<props.size(); i++) {
		    String pname = ((Element) props.get(i)).getName();
		    String pval = ((Element) props.get(i)).getText();
		    if (pname != null) {
			sprops.setProperty(pname, pval);
			skeys.addElement(pname);
		    }
		}
	    }
				
	    // Indexer properties
	    Element ixr = root.getChild("Indexer");				
	    Element ieprops = ixr.getChild("Properties");
	    if (ieprops != null) {
		List props = ieprops.getChildren();
		for (int i=0; i<props.size(); i++) {
		    String pname = ((Element) props.get(i)).getName();
		    String pval = ((Element) props.get(i)).getText();
		    if (pname != null) {
			iprops.setProperty(pname, pval);
			ikeys.addElement(pname);
		    }
		}
	    }


	} catch (Exception e) {
	    cat.error("IndexServerConfig.loadXML: loading xml config " + filename, e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION, "Caught Exception loading xml config: " + filename, e);
	}		
    }

    private static void setXServerProperty(String name, String value) {
	// Expects the root Properties element to exist; a missing property element is appended to it.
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

    /**
     * Creates the element under Indexer/Properties when the name is new; returns quietly when
     * either container element is missing.
     */
    private static void setXIndexerProperty(String name, String value) {
	Element ix = doc.getRootElement().getChild("Indexer");
	if (ix == null) 
	    return;
	Element ieprops = ix.getChild("Properties");
	if (ieprops == null) 
	    return;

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
     * Returns true if any server value changed, which tells init to save the expanded values.
     */
    private static boolean expandServerStrings() throws DSException {
	boolean expanded = false;

	Enumeration penum = sprops.propertyNames();
	while (penum.hasMoreElements()) {
	    String key = (String) penum.nextElement();
	    String val = sprops.getProperty(key);
	    String expval = expandTheString(val);
	    if (!expval.equals(val)) {
		setServerProperty(key, expval, false);
		expanded = true;
	    }
	}

	return (expanded);
    }

    /**
     * Same as expandServerStrings, but for the indexer set.
     */
    private static boolean expandIndexerStrings() throws DSException {
	boolean expanded = false;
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

	return (expanded);
    }

	
    /**
     * Example: "+DSH+\\logs" becomes DOCUSHARE_DIR followed by "\\logs", and then every backslash
     * in the whole string, including those from the inserted directory, becomes "/".
     */
    private static String expandTheString(String sString)
    {
	/**
		 * Replaces the DOCUSHARE_HOME or DOCUSHARE_LIB placeholder with the
		 * actual DocuShare installation or library directory
		 */
	String sReplaceString = null;
		
	if (sString.indexOf(DOCUSHARE_HOME) != -1) {
	    sString = replaceString(sString, DOCUSHARE_HOME, DSMainConstants.DOCUSHARE_DIR);
	    sString = replaceString(sString, "\\", "/");
	}

	if (sString.indexOf(DOCUSHARE_LIB) != -1) {
	    sString = replaceString(sString, DOCUSHARE_LIB, DSMainConstants.DOCUSHARE_LIB_DIR);
	    sString = replaceString(sString, "\\", "/");
	}
		
	return (sString);
	
    }
	
	
    /**
     * Searches again from the start after each replacement, so all occurrences are replaced; e.g.
     * "a\\b\\c" with "\\"→"/" gives "a/b/c" after two passes.
     */
    private static String replaceString(String sString, String sCurrentString, String sReplaceString)
    {
	/**
		 * Replaces all occurrences of sCurrentString in sString with the value sReplaceString
		 */
	String sReturn = sString;
	String sLeft = null;	
	String sRight = null; 
	int    iIndex  = sReturn.indexOf(sCurrentString);
	int    iLength = sCurrentString.length();
		
	while( iIndex != -1 ) {
	    sLeft = sReturn.substring(0, iIndex);
	    sRight = sReturn.substring(iIndex + iLength);
	    sReturn = sLeft + sReplaceString + sRight;
	    iIndex = sReturn.indexOf(sCurrentString);
	}	
	
	return sReturn;	
    }	
	
	
    /**
     * Rebuilt from scratch on each init, so a changed badIndexHandles value takes effect after
     * reloading.
     */
    private static void createBadHandlesList() {
	if (badHandles != null) {
	    badHandles.clear();
	    badHandles = null;
	}
		
	if (!hasProperty(BAD_INDEX_HANDLES))
	    return;

	String str = getProperty(BAD_INDEX_HANDLES);
	if ( (str == null) || (str.length() == 0) ) 
	    return;
		
	badHandles = new Vector();

	// Example: "h1, ,h2" yields tokens "h1", " " and "h2"; the blank one trims to empty and is
	// skipped.
	StringTokenizer stok = new StringTokenizer(str, ",");
	while (stok.hasMoreTokens()) {
	    String tok = stok.nextToken().trim();
	    if ( (tok != null) && (tok.length() != 0) ) {
		try {
		    // A token that DSHandle cannot parse is dropped without logging, and the remaining
		    // tokens are still read.
		    DSHandle dsh = new DSHandle(tok);
		    badHandles.addElement(dsh);
		} catch (Exception e) {
		}
	    }
	}
    }
	
    /**
     * Logs server entries first, then indexer entries; within each set the order follows
     * Properties enumeration.
     */
    public static void printProperties() {
		
	cat.info("IndexServerConfig properties:");
		
	Enumeration spenum = sprops.propertyNames();
	while (spenum.hasMoreElements()) {
	    String key = (String) spenum.nextElement();
	    String val = sprops.getProperty(key);
	    cat.info("   " + key + " = " + val);			
	}
		
	Enumeration ipenum = iprops.propertyNames();
	while (ipenum.hasMoreElements()) {
	    String key = (String) ipenum.nextElement();
	    String val = iprops.getProperty(key);
	    cat.info("   " + key + " = " + val);			
	}
		
	cat.info("IndexServerConfig properties: Done.");
    }
	

    // Set default language and default encoding from the idol config
    private static void getIDOLProps() throws Exception {
	// Uses getProperty, so a server installdir value wins over an indexer one.
	idolcfg = new IdolServerConfig(getProperty(INSTALLDIR));

	language = idolcfg.getIDOLConfigProperty("LanguageTypes", "DefaultLanguageType");
	encoding = idolcfg.getIDOLConfigProperty("LanguageTypes", "DefaultEncoding");
		
	int inst = 1;
	String instances = idolcfg.getIDOLConfigProperty("DistributionIDOLServers", "Number");
	if (instances != null) {
	    try {
		// A non-numeric Number leaves numberOfIdolServers at its previous value.
		numberOfIdolServers = Integer.parseInt(instances);
	    } catch (Exception ie) {
	    }
	}
		
	if (language != null) {
	    int x = language.indexOf("UTF8");
	    String deflocale = (x == -1 ? language : language.substring(0, x));;
	    String ngram = idolcfg.getIDOLConfigProperty(deflocale, "ngram");
	    // An ngram setting that begins with a digit, such as "2", in the default-locale section
	    // marks the index as ngram; otherwise tokenization keeps its current value.
	    if ( (ngram != null) && (Character.isDigit(ngram.charAt(0))) ) 
		tokenization = "ngram";
	}
			
	// Registering the key as an indexer key lets setServerProperties route a later tokenization
	// change to the indexer set; the value is saved at once, so each init rewrites the file here.
	ikeys.addElement(TOKENIZATION);
	setIndexerProperty(TOKENIZATION, tokenization, true);
		
		
    }

	
}
