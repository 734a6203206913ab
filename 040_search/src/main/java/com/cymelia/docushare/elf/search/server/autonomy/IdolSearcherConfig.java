package com.cymelia.docushare.elf.search.server.autonomy;

import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.elf.search.server.SearchServerConfig;
import com.cymelia.docushare.elf.search.server.SearchServerImpl;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class IdolSearcherConfig extends SearchServerConfig {
    /**
     * Lazily created singleton; its state is held in static fields, so every instance shares the
     * same properties and document.
     */
    private static IdolSearcherConfig sscfg = null;
    private static String filename = null;
    private static Properties ssprops = null;
    private static Properties seprops = null;
    private static Vector<String> serverprops = null;
    private static Document doc = null; //the xml config file doc
    private static final String defaultName = "IdolSearcherConfig.xml";
    /**
     * Shares the search server's logger.
     */
    private static Logger cat = SearchServerImpl.cat;

    public static final String DOCUSHARE_HOME = "+DSH+";
    public static final String DOCUSHARE_LIB = "+DSL+";
    public static String DOCUSHARE_DIR = System.getProperty("com.cymelia.docushare.install");
    /**
     * If the install property is unset, this becomes "null/lib".
     */
    public static String DOCUSHARE_LIB_DIR = DOCUSHARE_DIR + "/lib";

  // these are the constants to use for Properties names.

  // The following are the parameters that are used with IDOLs autonomy searcher
  public static final String SEARCHER_NAME = "name";
  public static final String SEARCHER_CLASSNAME = "classname";
  public static final String DATA_DIR = "dataDir";
  public static final String DEFAULT_LOCALE = "defaultLocale";
  public static final String DEFAULT_CHARSET = "defaultCharSet";
  public static final String TOKENIZATION = "tokenization";
  public static final String ENABLE_SUBSTRING_SIMPLESEARCH = "enableSubstringSimpleSearch";
  public static final String STRICT_CLASS_MATCH = "strictClassMatch";
  public static final String STRICT_MATCH = "strictMatch";

  // the following gets these values from IdolServerConfig obj which gets them from CFGConfig.txt
  public static String language = "english";
  public static String encoding = "UTF8";
  public static String tokenization = "morphological";

    private IdolSearcherConfig() {
        ssprops = new Properties();
        seprops = new Properties();
    
  // store the server prop names that we keep in the server section of config file
  createServerPropsList();
    }

    /**
     * Get the SearchServerConfig singleton.
     */
    public static IdolSearcherConfig getConfig() {
        // Creation is not synchronized, so concurrent first calls can each construct an instance
        // and reset the static property sets.
        if (sscfg == null) {
            sscfg = new IdolSearcherConfig();
        }
        return sscfg;
    }

    /**
     * Init the SearchServerConfig singleton.
     * @param clientdata - a JDOM config Element, or null for the default config file
     */ 
    public void init(Object clientdata) throws Exception {
        if (clientdata == null) { // a null defaults to standard local file
       // With no element given, the config is read from the install directory, and saving writes
       // back to the same file. When an element is given, filename keeps its earlier value.
       filename = System.getProperty("com.cymelia.docushare.install") + "/config/SearchServerConfig.xml";
	   
       // make sure default config file exists
            if (!new File(filename).exists()) {
                cat.error("IdolSearcherConfig.init: cannot find SearchServerConfig.xml.");
	     throw new Exception("IdolSearcherConfig.init: cannot find SearchServerConfig.xml.");
       }
        }
        try {
            // Both locks are held while the sets are cleared and rebuilt so readers that lock them
            // do not see a partial load.
            synchronized (ssprops) {
                synchronized (seprops) {
                    ssprops.clear();
                    seprops.clear();
                    loadXML((Element)clientdata);
	 getIDOLProps();   // get some props from IDOLS CFGConfig.txt
                    // Both expansions run even if the first changed something, so the
                    // non-short-circuit OR below is intended.
                    boolean exp = expandServerStrings();
                    boolean exp2 = expandSearcherStrings();
            if (exp || exp2) {
                        // The file is rewritten only when a placeholder was expanded; a fresh IDOL
                        // tokenization setting alone is already saved by getIDOLProps.
                        save();
                    }
                }
            }
        } catch (Exception ie) {
            throw new Exception("IdolSearcherConfig.init: Exception: " + filename, ie);
        }
    }
  
 /**
  * Get the IdolSearcherProperties, including server and searcher specific props
  */
  public Properties getProperties() {
    // Server props become the defaults of the combined set; searcher props are set on top, so a
    // searcher value wins for the same key.
    IdolSearcherProperties combined = new IdolSearcherProperties(ssprops);
    // add in the searcher props.
    Enumeration penum = seprops.propertyNames();
    while (penum.hasMoreElements()) {
      String key = (String)penum.nextElement();
      String val = seprops.getProperty(key);
      if (key != null && val != null) {
                  combined.setProperty(key,val);
      }
    }
    // add these in explictly since they arent in either of the others yet.
    if (language != null) combined.setProperty("DefaultLanguageType",language);
    if (encoding != null) combined.setProperty("DefaultEncoding",encoding);
    return combined;
  }
  
  /**
  * can be used to change the properties - saves updated xml config file
  */
  public void setProperties(Properties props) throws Exception {
    if (props == null) return;
    // important - don't save every call to setSearcherProperty and setServerProperty here.
    Enumeration penum = props.propertyNames();
    while (penum.hasMoreElements()) {
      String key = (String)penum.nextElement();
      String val = props.getProperty(key);
      if (key != null && val != null) {
        // Known server keys and keys already in the server set go to the server section;
        // everything else goes to the searcher section. The file is written once, after the loop.
        if (isServerKey(key) || ssprops.containsKey(key))
                setServerProperty(key,val,false);  // this puts in ssprops and the doc
            else
        setSearcherProperty(key,val,false); // this puts in seprops and the doc
      }
    }
    save();
  }

    /**
  * this can be called on any property
     */
    public String getProperty(String key) {
    if (isServerKey(key) || ssprops.containsKey(key))
            return getServerProperty(key);  // this looks in ssprops and defaults
        else
      return getSearcherProperty(key); // this looks in seprops and defaults
    }  
    /**
  * this will save auto
     */
    public void setProperty(String key, String value) throws Exception {
    if (isServerKey(key) || ssprops.containsKey(key))
            setServerProperty(key,value);  // saves ssprops and doc
        else
            setSearcherProperty(key,value); // saves seprops and doc
    }
  
    /**
  * get ServerProperty - only this method and getProperty can access server Properties after it is loaded
     * @param name java.lang.String
     */
    public String getServerProperty(String name) {
    return ssprops.getProperty(name);
    }
    // this saves as well
    public void setServerProperty(String name,String value) throws Exception {
	   setServerProperty(name,value,true);
    }

    public void setServerProperty(String name,String value, boolean saveit) throws Exception {
      ssprops.setProperty(name,value);
      setXServerProperty(name,value);
      if (saveit) {save();}
    }
    /**
  * get SearcherProperty - only this method and getProperty can access searcher Properties after it is loaded
     * @param name java.lang.String
     */
    public String getSearcherProperty(String name) {
        return seprops.getProperty(name);
    }
    // this saves as well
    public void setSearcherProperty(String name,String value) throws Exception {
       setSearcherProperty(name,value,true);
    }
    public void setSearcherProperty(String name,String value, boolean saveit) throws Exception {
      seprops.setProperty(name,value);
      // These two come from the IDOL config, so they are kept in memory but never written into the
      // XML or saved.
      if (name.equals("DefaultLanguageType") || name.equals("DefaultEncoding")) {
        // we don't set the CFGConfigs ones.
      } else {
      setXSearcherProperty(name,value);
      if (saveit) {save();}
      }
    }
    /**
    * save the xml config file
     */
    public boolean save() throws Exception {
        // Throws when init has not built the document. If filename is null the write is skipped
        // and true is still returned.
        if (sscfg != null && doc != null) {
            if (filename != null) {
                try (FileOutputStream out = new FileOutputStream(filename)) {    
                    XMLOutputter outp = new XMLOutputter();
                    outp.output(doc,out);
                } catch (Exception e) {
                    cat.error("save: Exception: " + filename, e);
                    throw new Exception("save: Exception: " + filename, e);
                }
            }
        } else {
            throw new Exception("Internal config object is null.");
        }
        return true;
    }
   public boolean updateConfig(String oldFilename) throws Exception {
    // does nothing here
    return true;
  }
    
   public boolean updateConfig2(String oldFilename) throws Exception {
      // does nothing here
      return true;
  }
   
   public boolean hasProperty(String key) {
      // check to see that property exists and set to a non-empty value
      if (ssprops.containsKey(key)) {
        String propval = ssprops.getProperty(key);    
        if (propval != null && propval.length() != 0) return true;
      }    
      if (seprops.containsKey(key)) {
        String propval = seprops.getProperty(key);    
        if (propval != null && propval.length() != 0) return true;
      }    
      return false;
   }
  
   public boolean isEnabled(String prop) {
       if (!hasProperty(prop)) {
          return false;
      }
       String val = getProperty(prop);
       // Only the exact string "true" enables; "TRUE" or "yes" do not.
       if (val.equals("true")) {
          return true;
    } else {
        return false;
    }
  }
  
  public boolean isVerbose() {
    if (!hasProperty("verbose")) return false;
    String val = getProperty("verbose");
    if (val == null) val = getSearcherProperty("verbose");
    if (val.equals("true")) return true;
    else return false;
  }
   
   /**
    * With a true default, only the exact string "false" disables; missing, empty or any other
    * value counts as enabled.
    */
   public boolean isEnabled(String prop,boolean defaultvalue) {
       if (defaultvalue == false) {
          return isEnabled(prop);
      }
       if (!hasProperty(prop)) {
          return true;
      }
       String val = getProperty(prop);
       if (val.equals("false")) {
          return false;
    } else {
        return true;
    }  
  }
  
   //***************** methods that are only internal from here on *****************************
  
    /* this sets the Properties values from the xml config element obj
     * sets ssprops and seprops from the config file.
     * sets doc to a copy of the config, read from the file when root is null.
     */
    private void loadXML(Element root) throws Exception {
        try {
            ssprops.clear();
            seprops.clear();
            if (root == null) {
                if (cat.isDebugEnabled()) cat.debug("IdolSearcherConfig.loadXML: using config file.");
               SAXBuilder builder = JDOMUtil.newSAXBuilder();
               // The stream is not closed here.
               doc = builder.build(new FileInputStream(filename));
                root = doc.getRootElement();
            } else {
                if (cat.isDebugEnabled()) cat.debug("IdolSearcherConfig.loadXML: using config element.");
                // A clone, so later edits to doc do not alter the caller's element.
                doc = new Document((Element)root.clone());
            }
	    
                Element xprops = root.getChild("Properties");
            if (xprops != null) {
                    List props = xprops.getChildren();
                    for (int i = 0; i < props.size(); ++i) {
	    String pname = ((Element)(props.get(i))).getName();
                        String pval = ((Element)(props.get(i))).getText();
	    // Each child element becomes one property; the element name is the key and its text is the
	    // value.
	    if (pname != null) ssprops.setProperty(pname,pval);
                    }
                }
	    
            Element ixr = root.getChild("Searcher");
            // The Searcher element is required: if it is absent this throws, and the error is
            // reported as a load failure.
            Element ieprops = ixr.getChild("Properties");
                if (ieprops != null) {
                    List props = ieprops.getChildren();
                    for (int i = 0; i < props.size(); ++i) {
              String pname = ((Element)(props.get(i))).getName();
                        String pval = ((Element)(props.get(i))).getText();
	        if (pname != null) seprops.setProperty(pname,pval);
              }
                }
            } catch (Exception e) {
                cat.error("Caught Exception loading xml config: " + filename, e);
                throw new Exception("Caught Exception loading xml config: " + filename, e);
            }
        }
    // stick property in the config doc
	 private void setXServerProperty(String name, String value) {
      // Assumes the root has a Properties child; unlike the searcher variant there is no null
      // guard here.
      Element xprops = doc.getRootElement().getChild("Properties");
        Element eprop = xprops.getChild(name);
	    if (eprop != null) eprop.setText(value);
	    else {
                eprop = new Element(name);
	  eprop.setText(value);
	  xprops.addContent(eprop);
       }
    }
    /**
     * @param name java.lang.String
     * @param value java.lang.String
     */
    private void setXSearcherProperty(String name, String value) {
      Element ix = doc.getRootElement().getChild("Searcher");
      if (ix == null) return;
      Element ieprops = ix.getChild("Properties");
      if (ieprops == null) return;
        Element eprop = ieprops.getChild(name);
	    if (eprop != null) eprop.setText(value);
	    else {
                eprop = new Element(name);
	  eprop.setText(value);
	  ieprops.addContent(eprop);
       }
    }
    /**
  * all Property tags have values that can have constants that are substituted for other tags.
     */
    private boolean expandServerStrings() throws Exception {
        boolean expanded = false;
        Enumeration penum = ssprops.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String)penum.nextElement();
            String val = ssprops.getProperty(key);
            String expval = expandTheString(val);  // this will substitute for known constants
            // A property is reported as changed only when expansion altered its value; the XML
            // document is updated without being saved here.
            if (!expval.equals(val)) {
                setServerProperty(key,expval,false);
                expanded = true;
            }
        }
        return expanded;
    }
    /**
     * same substitution for the searcher properties.
     */
    private boolean expandSearcherStrings() throws Exception {
        boolean expanded = false;
        Enumeration penum = seprops.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String)penum.nextElement();
            String val = seprops.getProperty(key);
            String expval = expandTheString(val);
            if (!expval.equals(val)) {
                setSearcherProperty(key,expval,false);
                expanded = true;
            }
        }
        return expanded;
    }
    /**
     * @return java.lang.String
     * @param sString java.lang.String
     */
    private String expandTheString(String sString) {
    String sReplaceString = null;
        	    
    // DocuShare directory
    if (sString.indexOf(DOCUSHARE_HOME) != -1) {
        sReplaceString = DOCUSHARE_DIR;
        sString = replaceString(sString, DOCUSHARE_HOME, sReplaceString);
        sString = replaceString(sString,"\\","/");
    }
    // DocuShare library directory
    if (sString.indexOf(DOCUSHARE_LIB) != -1) {
        sReplaceString = DOCUSHARE_LIB_DIR;
        sString = replaceString(sString, DOCUSHARE_LIB, sReplaceString);
        sString = replaceString(sString,"\\","/");
    }
        return sString;
    }
    /**
     * replaceString.
     * @return java.lang.String
     * @param sString java.lang.String
     * @param sCurrentString java.lang.String
     * @param sReplaceString java.lang.String
     */
    private String replaceString(String sString, String sCurrentString, String sReplaceString) {
    String sReturn = sString;
    String sLeft = null;
    String sRight = null;
    int iIndex = sReturn.indexOf(sCurrentString);
    int iLength = sCurrentString.length();

    // The text is searched again from the start after each replacement, so a replacement that
    // contains the searched text never terminates; the backslash-to-slash call is fine.
    while (iIndex != -1) {
        sLeft = sReturn.substring(0, iIndex);
        sRight = sReturn.substring(iIndex + iLength);
        sReturn = sLeft + sReplaceString + sRight;
        iIndex = sReturn.indexOf(sCurrentString);
    }

    return sReturn;
    }
  /**
  * get some informartion about the IDOL config file (CFGConfig.txt) used by the Action and set Properties
     */
    private void getIDOLProps() throws Exception {
    // installdir must already be loaded from the Searcher properties, so this runs after loadXML.
    String installdir = getSearcherProperty("installdir");
    IdolServerConfig icfg = new IdolServerConfig(installdir);
	    language = icfg.getIDOLConfigProperty("LanguageTypes", "DefaultLanguageType");
	    encoding = icfg.getIDOLConfigProperty("LanguageTypes", "DefaultEncoding");
      // get the ngram setting
	    if (language != null) {
      int x = language.indexOf("UTF8");
      // Strips an "UTF8" suffix to get the section name, for example "ENGLISHUTF8" gives
      // "ENGLISH".
      String deflocale = x == -1 ? language : language.substring(0,x);
      String ngram = icfg.getIDOLConfigProperty(deflocale,"ngram");
        // An ngram value starting with a digit switches tokenization to ngram; it is never
        // switched back, because the field is static.
        if (ngram != null && Character.isDigit(ngram.charAt(0))) tokenization = "ngram";
     }
     // Saves immediately, writing the file during init.
     setSearcherProperty(TOKENIZATION,tokenization);
	    
     }
  /*
     * serverprops is a list of the standard properties that apply to the server and may be
     * used across the different searchers - these can't be overtridden by specific searcher.
     */
  private void createServerPropsList() {
    // These keys always live in the server section, whichever section a caller targets.
    String[] list = new String[] {"logLevel","verbose","timeout","timing", "upgraded","maxSearchTime","searchLimit"};
	 serverprops = new Vector<String>(Arrays.asList(list));
	 
   
  }
  private boolean isServerKey(String key) {

    return serverprops.contains(key);
  }
}
