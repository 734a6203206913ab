/*
 * Keeps the search server's settings in process-wide static state read from one XML file. Children
 * of the root Properties element fill a server table, children of Searcher/Properties fill a
 * searcher table, and the parsed JDOM document is kept alongside. getConfig must run first,
 * because the private constructor creates both tables and key lists that every static method
 * relies on. Each setter changes the table and the matching document element, and save writes the
 * whole document back to the file. init expands install-directory placeholders and takes language,
 * encoding and tokenization from the IDOL configuration; the updateConfig methods migrate older
 * files once, marked by the upgraded flag.
 */
package com.cymelia.docushare.search.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SearchServerConfig {

  /**
   * Marks that the tables have been created; the class has no instance members, and save refuses
   * to run while this is null.
   */
  private static SearchServerConfig sscfg = null;

  /**
   * Path resolved by init through DSUtil.getConfigLocation; save overwrites this same file.
   */
  private static String     filename = null;
  private static Properties ssprops = null;
  private static Properties seprops = null;

  /**
   * Parsed config file; setters edit it in place so that save writes the current values together
   * with any elements this class never reads.
   */
  private static Document        doc = null;
  
  private static final String defaultName = "SearchServerConfig.xml";
  
  /**
   * Key names read from each section of the file, plus tokenization, which getIDOLProps adds to
   * the searcher list; setServerProperties accepts only keys listed here.
   */
  private static Vector sskeys = null;
  private static Vector sekeys = null;

  static Logger cat = Logger.getLogger(SearchServerConfig.class.getName());

  /**
   * Placeholders that init replaces with the install directory and the library directory.
   */
  public static final String DOCUSHARE_HOME = "+DSH+";
  public static final String DOCUSHARE_LIB = "+DSL+";
  public static final String LOG_LEVEL = "logLevel";
  public static final String VERBOSE = "verbose";
  public static final String TIMEOUT = "timeout";
  public static final String TIMING = "timing";
  public static final String UPGRADED = "upgraded";
  public static final String MAX_SEARCH_TIME = "maxSearchTime";
  public static final String SEARCH_LIMIT = "searchLimit";
  public static final String STRICT_CLASS_MATCH = "strictClassMatch";
  public static final String STRICT_MATCH = "strictMatch";
  public static final String SEARCHER_CLASSNAME = "classname";
  public static final String DATA_DIR = "dataDir";
  public static final String DEFAULT_LOCALE = "defaultLocale";
  public static final String DEFAULT_CHARSET = "defaultCharSet";
  public static final String TOKENIZATION = "tokenization";
  public static final String ENABLE_SUBSTRING_SIMPLESEARCH = "enableSubstringSimpleSearch";

  /**
   * Public defaults that init overwrites from the IDOL configuration; tokenization changes to
   * ngram only when the language's ngram setting starts with a digit.
   */
  public static String language = "english"; 
  public static String encoding = "UTF8"; 
  public static String tokenization = "morphological"; 

  private SearchServerConfig() throws DSException {
    ssprops = new Properties();
    seprops = new Properties();
    sskeys = new Vector();
    sekeys = new Vector();
  }

  /**
   * The file is loaded on the first call only; later calls return the same instance without
   * rereading, so call init to reload.
   */
  public static SearchServerConfig getConfig() throws DSException {
    if (sscfg == null) {
      sscfg = new SearchServerConfig();
      init();
    }
    return sscfg;
  }

  public static void init() throws DSException {

    try {
      filename = DSUtil.getConfigLocation(defaultName);
    } catch (Exception e) {
      cat.error("SearchServerConfig.init: Caught Exception: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "SearchServerConfig.init: Caught Exception: ", e);
    }
        
    try {

      // Both tables are locked, the server table first and then the searcher table; other code
      // that locks both should use the same order.
      synchronized (ssprops) {
        synchronized (seprops) {

          ssprops.clear();
          seprops.clear();

          // Loading must precede getIDOLProps, which reads installdir from the searcher table that
          // loadXML fills, expanded just below.
          loadXML();

          boolean updSS = expandServerStrings();
          boolean updSE = expandSearcherStrings();

	  // getIDOLProps saves the document after storing tokenization, so the file is rewritten on
	  // every init, even when no placeholder was expanded.
	  getIDOLProps();

          // Writes the expanded paths back, so the placeholders are gone from the file after the
          // first run.
          if (updSS || updSE) 
	    save();

        }
      }

    } catch (Exception e) {
      throw new DSException(DSException.INIT_FAILED, "SearchServerConfig.init: Exception: " + filename, e);
    }
  }


  /**
   * Returns a fresh object that uses the live server table as its defaults, then copies every
   * non-null searcher entry on top, so a searcher value hides a server value with the same key.
   * Example: logLevel set in both tables yields the searcher's value, while a key found only in
   * the server table is looked up through the defaults and reflects later server changes.
   */
  public static Properties getServerProperties() {
    Properties props = new SearchServerIdolProperties(ssprops);

    Enumeration e = seprops.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String val = seprops.getProperty(key);
      if (key != null && val != null) {
	props.setProperty(key, val);
      }
    }
    props.setProperty("DefaultLanguageType", language); 
    props.setProperty("DefaultEncoding", encoding); 
    return props;
  }
  /**
   * Sends each incoming key to the table whose file section listed it, checking server names
   * first, and drops keys unknown to both. The file is saved once at the end, even when nothing
   * matched; a null argument returns without saving.
   */
  public static void setServerProperties(Properties props) throws DSException {
    if (props == null) 
      return;
    
    Enumeration e = props.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String val = props.getProperty(key);
      if (key != null && val != null) {
	if (sskeys.contains(key)) {
	  setServerProperty(key, val, false);
	}
	else if (sekeys.contains(key)) {
	  setSearcherProperty(key, val, false);
	}
      }
    }

    save();
  }

  /**
   * The server value wins unless it is null or empty; otherwise the searcher value, which may be
   * null, is returned.
   */
  public static String getProperty(String key) {
    String val = null;

    val = getServerProperty(key);
    if ((val != null) && (val.length() != 0)) 
      return val;
    
    val = getSearcherProperty(key);
    return val;
  }
  public static String getServerProperty(String key) {
    return ssprops.getProperty(key);
  }
  /**
   * Keeps the table and the XML element in step; pass false when making several changes, then call
   * save once.
   */
  public static void setServerProperty(String key, String val, boolean save) throws DSException {
    ssprops.setProperty(key, val);
    setXServerProperty(key, val);
    if (save) {
      save();
    }
  }
  public static String getSearcherProperty(String key) {
    return seprops.getProperty(key);
  }
  public static void setSearcherProperty(String key, String val, boolean save) throws DSException {
    seprops.setProperty(key, val);
    setXSearcherProperty(key, val);
    if (save) {
      save();
    }
  }
  
  /**
   * Needs getConfig to have run and the file to have been loaded; the whole document replaces the
   * file's contents.
   */
  public static boolean save() throws DSException {
    if (sscfg == null || doc == null) {
      throw new DSException(DSException.INTERNAL_ERROR, "Internal config object is null.");
    }

    try {
      XMLOutputter xop = new XMLOutputter();
      xop.output(doc, new FileOutputStream(filename));
    } catch (Exception e) {
      cat.error("save: Exception: " + filename, e);
      throw new DSException(DSException.CAUGHT_EXCEPTION, "save: Exception: " + filename, e);
    }
    return true;
  }

  /**
   * Migrates an older XML config. It copies only keys that already exist in the current tables and
   * have non-empty old values, then sets upgraded to true and saves, so later calls return at
   * once.
   */
  public static boolean updateConfig(String cfgFilename) throws DSException {

    if (isEnabled(UPGRADED)) {
      cat.info("SearchServerConfig.updateConfig: The config is already updated. Skipping.");
      return true;
    }
    
    try {

      Properties spropsLast = new Properties();
      Properties eproperties = new Properties();

      SAXBuilder builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      Document root = builder.build(new FileInputStream(cfgFilename));
      Element root_elem = root.getRootElement();
      if(root_elem == null) 
        return true;

      Element props_elem = root_elem.getChild("Properties");
      if (props_elem != null) {

        List props = props_elem.getChildren();

        for (int i = 0; i < props.size(); i++ ) {
          String key = ((Element)props.get(i)).getName();
          String val = ((Element)props.get(i)).getText();

	  if (key != null) {
	    spropsLast.setProperty(key, val);
	  }
        }
      }

      // The old file must contain a Searcher element; otherwise getChild returns null, the next
      // call throws, and the catch reports it as DSException.
      Element sProps = root_elem.getChild("Searcher");
      Element searcher_props = sProps.getChild("Properties");
      if (searcher_props != null) {

        List eprops = searcher_props.getChildren();
        
        for (int i = 0; i < eprops.size(); i++ ) {
          String ekey = ((Element)eprops.get(i)).getName();
          String eval = ((Element)eprops.get(i)).getText();
	  if (ekey != null) {
	    eproperties.setProperty(ekey, eval);
	  }
        }

      }

      // Old values are applied without saving; the single save happens below, together with the
      // upgraded flag.
      for (Iterator it = spropsLast.keySet().iterator(); it.hasNext();) {
	String key = (String)it.next();
	if (!ssprops.containsKey(key)) {
	  continue;
	}
	String val = spropsLast.getProperty(key);
	if (val == null || val.length() == 0)
	  continue;

	setServerProperty(key, val, false);
      }
      for (Iterator it = eproperties.keySet().iterator(); it.hasNext();) {
	String key = (String)it.next();
	if (!seprops.containsKey(key)) {
	  continue;
	}
	String val = eproperties.getProperty(key);
	if (val == null || val.length() == 0)
	  continue;

	setSearcherProperty(key, val, false);
      }
      setServerProperty(UPGRADED, "true", true);
    } catch (Exception e) {
      cat.error("updateConfig: Caught Exception loading xml config: " + cfgFilename, e);
      throw new DSException(DSException.CAUGHT_EXCEPTION, "updateConfig: Caught Exception loading xml config: " + cfgFilename, e);
    }
                
    return true;
  }

  /**
   * Performs the same one-time migration from a Java properties file. searchLogLevel is carried
   * over as logLevel, and any other key is copied only if the server table already has it.
   * Example: searchLogLevel=debug becomes logLevel=debug.
   */
  public static boolean updateConfig2(String cfgFilename) throws DSException {
    if (isEnabled(UPGRADED)) {
      cat.info("SearchServerConfig.updateConfig2: The config is already updated. Skipping.");
      return true;
    }

    try {
      Properties propsLast = new Properties();
      propsLast.load(new FileInputStream(cfgFilename));
      String key = null;
      String val = null;

      for (Iterator it = propsLast.keySet().iterator(); it.hasNext();) {
	key = (String)it.next();
	if (key.equals("searchLogLevel")) {
	  val = (String)propsLast.get(key);
	  key = LOG_LEVEL;
	}
	else if (ssprops.containsKey(key)) {
	  val = (String)propsLast.get(key);
	}
	else {
	  continue;
	}
	if (val != null && val.length() != 0) {
	  cat.info("*** updateConfig2: copying old value to new config, " + key + " = " + val);
	  setServerProperty(key, val, false);
	}
      }
      setServerProperty(UPGRADED, "true", true);

    } catch (Exception e) {
      cat.error("updateConfig2: Caught Exception: " + cfgFilename, e);
      throw new DSException(DSException.CAUGHT_EXCEPTION, "updateConfig: Caught Exception: " + cfgFilename, e);
    }
      
    return true;
  }


  /**
   * True only for a non-empty value in either table, so an empty element in the file counts as
   * absent.
   */
  public static boolean hasProperty(String key) {
    if (ssprops.containsKey(key)) {
      String val = ssprops.getProperty(key);
      if (val != null && val.length() != 0)
	return true;
    }
    if (seprops.containsKey(key)) {
      String val = seprops.getProperty(key);
      if (val != null && val.length() != 0)
	return true;
    }
    return false;
  }

  /**
   * The comparison is case-sensitive: only the exact text true enables, so True or yes give false.
   */
  public static boolean isEnabled(String key) {
    if (!hasProperty(key)) {
      return false;
    }
    String val = getProperty(key);
    if (val.equals("true"))
      return true;

    return false;
  }

  public static boolean isVerbose() {
    if (!hasProperty(VERBOSE)) {
      return false;
    }
    String val = getProperty(VERBOSE);
    if (val.equals("true"))
      return true;

    return false;
  }

  /**
   * With defaultEnabled true the test inverts: a missing or empty value counts as enabled, and so
   * does anything other than the exact text false. Example: verbose absent gives true, verbose=no
   * gives true, verbose=false gives false.
   */
  public static boolean isEnabled(String key, boolean defaultEnabled) {
    if (!defaultEnabled) 
      return isEnabled(key);

    if (!hasProperty(key)) {
      return true;
    }
    String val = getProperty(key);
    if (val.equals("false"))
      return false;

    return true;
  }

  /**
   * Refills both tables from the file and keeps the parsed document for later edits; each child
   * element's name is the key and its text is the value.
   */
  private static void loadXML() throws DSException {
    try {

      ssprops.clear();
      seprops.clear();

      SAXBuilder builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      doc = builder.build(new FileInputStream(filename));
      Element root_elem = doc.getRootElement();
      if(root_elem == null) 
        return;

      Element props_elem = root_elem.getChild("Properties");
      if (props_elem != null) {

        List props = props_elem.getChildren();

        for (int i = 0; i < props.size(); i++ ) {
          String key = ((Element)props.get(i)).getName();
          String val = ((Element)props.get(i)).getText();

	  if (key != null) {
	    ssprops.setProperty(key, val);
	    sskeys.addElement(key);
	  }
        }
      }

      // A Searcher element is required; if it is missing, s_elem is null, the next call throws,
      // and the exception is reported as DSException.
      Element s_elem = root_elem.getChild("Searcher");

      Element searcher_props = s_elem.getChild("Properties");
      if (searcher_props != null) {

        List eprops = searcher_props.getChildren();
        
        for (int i = 0; i < eprops.size(); i++ ) {
          String ekey = ((Element)eprops.get(i)).getName();
          String eval = ((Element)eprops.get(i)).getText();

	  if (ekey != null) {
	    seprops.setProperty(ekey, eval);
	    sekeys.addElement(ekey);
	  }
        }

      }

    } catch (Exception e) {
      cat.error("Caught Exception loading xml config: " + filename, e);
      throw new DSException(DSException.CAUGHT_EXCEPTION, "Caught Exception loading xml config: " + filename, e);
    }

  }

  /**
   * Updates or appends a child of the root Properties element; unlike the searcher variant it has
   * no null checks, so that element must exist.
   */
  private static void setXServerProperty(String key, String val) {
    Element root_elem = doc.getRootElement();
    Element props_elem = root_elem.getChild("Properties");
	
    Element e = props_elem.getChild(key);
    if (e != null) {
      e.setText(val);
    }
    else {
      e = new Element(key);
      e.setText(val);
      props_elem.addContent(e);
    }
  }


  /**
   * Without a Searcher/Properties element only the table changes, and the file keeps its old
   * content for this key.
   */
  private static void setXSearcherProperty(String key, String val) {
    Element root_elem = doc.getRootElement();
    Element s_elem = root_elem.getChild("Searcher");
    if (s_elem == null) 
      return;
    Element props_elem = s_elem.getChild("Properties");
    if (props_elem == null)
      return;
	
    Element e = props_elem.getChild(key);
    if (e != null) {
      e.setText(val);
    }
    else {
      e = new Element(key);
      e.setText(val);
      props_elem.addContent(e);
    }
  }

  /**
   * Rewrites each server value whose placeholders expand and reports whether any value changed, so
   * that init knows to save.
   */
  private static boolean expandServerStrings() throws DSException {
    boolean isd = false;

    Enumeration e = ssprops.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String val = ssprops.getProperty(key);

      String newval = expandTheString(val);

      if (!newval.equals(val)) {
        setServerProperty(key, newval, false);
        isd = true;
      }
    }
    return isd;
  }

  private static boolean expandSearcherStrings() throws DSException {
    boolean isd = false;

    Enumeration e = seprops.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String val = seprops.getProperty(key);

      String newval = expandTheString(val);

      if (!newval.equals(val)) {
        setSearcherProperty(key, newval, false);
        isd = true;
      }
    }
    return isd;
  }

  // Replaces the +DSH+ and +DSL+ placeholders with the install directories, using forward slashes.
  private static String expandTheString(String str) {
    String newstr = str;

    // Backslashes are converted across the whole string, not only in the inserted directory, and
    // only when a placeholder was present. Example: with a home directory of C:\ds, +DSH+\index
    // becomes C:/ds/index.
    if (newstr.indexOf(DOCUSHARE_HOME) != -1) {
      newstr = replaceString(newstr, DOCUSHARE_HOME, DSMainConstants.DOCUSHARE_DIR);
      newstr = replaceString(newstr, "\\", "/");
    }
    if (newstr.indexOf(DOCUSHARE_LIB) != -1) {
      newstr = replaceString(newstr, DOCUSHARE_LIB, DSMainConstants.DOCUSHARE_LIB_DIR);
      newstr = replaceString(newstr, "\\", "/");
    }

    return newstr;
  }
 
  /**
   * Replaces every occurrence by scanning again from the start after each substitution, so r_s
   * must not contain d_s or the loop never ends. Example: replacing \ with / in a\b\c takes two
   * passes and yields a/b/c.
   */
  private static String replaceString(String o_s, String d_s, String r_s)
  {
    String i_s = o_s;
    String s = null;
    String a = null;
    String b = null;
    int index = i_s.indexOf(d_s);
    int ds_length = d_s.length();

    while(index != -1) {
      b = i_s.substring(0, index);
      a = i_s.substring(index + ds_length);
    
      s = b + r_s + a;
      i_s = s;
      index = i_s.indexOf(d_s);
    }
    return i_s;
  }

  /**
   * Finds the IDOL configuration through the searcher's installdir, reads the default language and
   * encoding, then looks in the language's own section for an ngram entry.
   */
  private static void getIDOLProps() throws Exception {
    String idolDir = getSearcherProperty("installdir");
    IdolServerConfig idolConfig = new IdolServerConfig(idolDir);

    language = idolConfig.getIDOLConfigProperty("LanguageTypes", "DefaultLanguageType");
    encoding = idolConfig.getIDOLConfigProperty("LanguageTypes", "DefaultEncoding");

    if (language != null) {
      String lname = language; 
      // The section name is the language with UTF8 and everything after it removed; for example,
      // englishUTF8 gives english.
      int i = language.indexOf("UTF8");
      if (i != -1) 
	 lname = language.substring(0, i);  

      String val = idolConfig.getIDOLConfigProperty(lname, "ngram");

      // A value starting with a digit selects ngram; otherwise tokenization keeps its current
      // value, either the static default or one set by an earlier init.
      if (val != null && Character.isDigit(val.charAt(0))) {
	tokenization = "ngram"; 
      }
    }

    // Registers tokenization as a searcher key so that setServerProperties accepts it, then stores
    // it and saves the file.
    sekeys.addElement(TOKENIZATION);

    setSearcherProperty(TOKENIZATION, tokenization, true);
  }
}
