/*
 * Holds the search server's XML configuration as a JDOM document, together with two flat property
 * sets built from it: server properties from the root's Properties children and searcher
 * properties from Searcher/Properties. init loads the document from a supplied element or from the
 * install's config/SearchServerConfig.xml, replaces install-directory placeholders in values, and
 * saves if anything changed. Setters update both the in-memory Properties and the matching
 * document element, then write the document back to filename. Other code, such as the shard
 * manager, reads arbitrary nodes through path helpers over the same document. One instance is
 * shared through getConfig, and its state lives in static fields.
 */
package com.cymelia.docushare.elf.search.server.solr;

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


public class SolrSearcherConfig extends SearchServerConfig {
    private static SolrSearcherConfig sscfg = null;
    /**
     * Set only when init receives no element; with a supplied element it keeps its old value, null
     * on first use, and both save methods skip writing while it is null.
     */
    private static String filename = null;
    private static Properties ssprops = null;
    private static Properties seprops = null;
    /**
     * Names that getProperty and setProperty always route to the server set, even when that key is
     * absent from it.
     */
    private static Vector serverprops = null;
    /**
     * The document every getter and setter works on; it stays null until loadXML runs.
     */
    private static Document doc = null;
    private static final String defaultName = "SolrSearcherConfig.xml";
    private static Logger cat = SearchServerImpl.cat;

    /**
     * These tokens in property values are replaced by the install and lib directories during init.
     */
    public static final String DOCUSHARE_HOME = "+DSH+";
    public static final String DOCUSHARE_LIB = "+DSL+";
    /**
     * Read once at class load; if the system property is unset, expansion inserts "null" and the
     * lib directory becomes "null/lib".
     */
    public static String DOCUSHARE_DIR = System.getProperty("com.cymelia.docushare.install");
    public static String DOCUSHARE_LIB_DIR = DOCUSHARE_DIR + "/lib";

    public static final String SEARCHER_NAME = "name";
    public static final String SEARCHER_CLASSNAME = "classname";
    public static final String LANGUAGE = "language";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String DATA_DIR = "dataDir";
    public static final String TOKENIZATION = "tokenization";


  /**
   * These defaults are copied into getProperties under DefaultLanguageType and DefaultEncoding.
   */
  public static String language = "english";
  public static String encoding = "UTF8";
  public static String tokenization = "morphological";


    private SolrSearcherConfig() {
        ssprops = new Properties();
        seprops = new Properties();
        createServerPropsList();
    }

    /**
     * Creates the shared instance on first call; its property sets stay empty until init runs.
     */
    public static SolrSearcherConfig getConfig() {
        if (sscfg == null)
            sscfg = new SolrSearcherConfig();

        return sscfg;
    }
    
    /**
     * A null clientdata means loading from the install's config file, which must exist; otherwise
     * the element is copied and filename is left untouched.
     */
    public void init(Object clientdata) throws Exception {
        if (clientdata == null) {
            filename = System.getProperty("com.cymelia.docushare.install")
                         + "/config/SearchServerConfig.xml";
            if (!new File(filename).exists()) {
              cat.error("SolrSearcherConfig.init: cannot find SearchServerConfig.xml.");
              throw new Exception("SolrSearcherConfig.init: cannot find SearchServerConfig.xml.");
            }
        }

        try {
            // Holding the monitors of both Properties objects blocks their synchronized methods on
            // other threads until the reload and expansion finish.
            synchronized(ssprops) {
                synchronized(seprops) {
                    ssprops.clear();
                    seprops.clear();

                    loadXML((Element) clientdata);

                    // Both expansions run on separate lines, so the searcher set is expanded even
                    // when the server set already changed.
                    boolean exp = expandServerStrings();
                    boolean exp2 = expandSearcherStrings();
                    if (exp || exp2)
                      save();
                }
            }
        } catch (Exception ie) {
            // Any failure, including a load error, is rethrown with the filename and the original
            // cause.
            throw new Exception("SolrSearcherConfig.init: Exception: " + filename, ie);
        }
    }

    /**
     * Searcher entries are set on top of the object built from the server set, then the language
     * and encoding fields overwrite any DefaultLanguageType or DefaultEncoding entry.
     */
    public Properties getProperties() {
        SolrSearcherProperties props = new SolrSearcherProperties(ssprops);

        Enumeration penum = seprops.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String) penum.nextElement();
            String val = seprops.getProperty(key);
            if (key != null && val != null)
                props.setProperty(key, val);
        }

        props.setProperty("DefaultLanguageType", language);
        props.setProperty("DefaultEncoding", encoding);

        return props;
    }

    /**
     * Applies only keys already present in one of the sets, with the server set taking precedence;
     * unknown keys are dropped, and the document is saved once at the end.
     */
    public void setProperties(Properties props) throws Exception {
        if (props == null)
            return;

        Enumeration penum = props.propertyNames();
        while (penum.hasMoreElements()) {
            String key = (String) penum.nextElement();
            String val = props.getProperty(key);
            if (key != null && val != null)
                if (ssprops.containsKey(key))
                    setServerProperty(key, val, false);
                else if (seprops.containsKey(key))
                    setSearcherProperty(key, val, false);
        }

        save();
    }

    /**
     * A key goes to the server set if it is listed in serverprops or already present there; for
     * example "verbose" always reads the server set, even when only the searcher set holds it.
     */
    public String getProperty(String key) {
        if (isServerKey(key) || ssprops.containsKey(key))
          return getServerProperty(key);
        else
          return getSearcherProperty(key);
    }

    /**
     * A new key not listed in serverprops becomes a searcher property.
     */
    public void setProperty(String key, String value) throws Exception {
        if (isServerKey(key) || ssprops.containsKey(key))
          setServerProperty(key, value);
        else
          setSearcherProperty(key, value);
    }

  public String getServerProperty(String name) {
    return ssprops.getProperty(name);
  }

  public void setServerProperty(String name,String value)
    throws Exception {
    setServerProperty(name,value,true);
  }

  /**
   * Writes the value into the root's Properties element as well; that call throws if the root has
   * no Properties child.
   */
  public void setServerProperty(String name,String value,boolean saveit)
    throws Exception {
      ssprops.setProperty(name,value);
      setXServerProperty(name,value);
      if(saveit)save();
  }

  public String getSearcherProperty(String name) {
    return seprops.getProperty(name);
  }

  public void setSearcherProperty(String name,String value)
    throws Exception {
    setSearcherProperty(name,value,true);
  }

  /**
   * DefaultLanguageType and DefaultEncoding are kept in memory only, never written to the document
   * or saved.
   */
  public void setSearcherProperty(String name,String value,boolean saveit)
    throws Exception {
    seprops.setProperty(name,value);
    if(name.equals("DefaultLanguageType") ||
       name.equals("DefaultEncoding"))return;
    setXSearcherProperty(name,value);
    if(saveit)save();
  }


  /**
   * Throws if no document has been loaded; returns true without writing when filename is null.
   */
  public boolean save() throws Exception {
      if (sscfg == null || doc == null)
        throw new Exception("Internal config object is null.");
          
      if (filename != null) {
          try {
              XMLOutputter outp = new XMLOutputter();
              outp.output(doc, new FileOutputStream(filename));
          } catch (Exception e) {
              cat.error("save: Exception: " + filename, e);
              throw new Exception("save: Exception: " + filename + ": " + e);
          }
      }
      return true;
  }

  /**
   * Reports success without reading oldFilename.
   */
  public boolean updateConfig(String oldFilename) throws Exception {
    return true;
  }


  /**
   * Checks both sets regardless of routing, and an empty value counts as absent.
   */
  public boolean hasProperty(String key) {
    if (ssprops.containsKey(key)){
     String propval = ssprops.getProperty(key);
          if(propval!=null && propval.length()!=0)return true;
    }
    if (seprops.containsKey(key)){
     String propval = seprops.getProperty(key);
          if(propval!=null && propval.length()!=0)return true;
    }
    return false;
  }

    /**
     * Only the exact text "true" enables.
     */
    public boolean isEnabled(String prop) {
	if (!hasProperty(prop))
	    return false;
        
	String val = getProperty(prop);
	if (val.equals("true"))
	    return true;
	else	
	    return false;
    }

    /**
     * hasProperty can succeed on a searcher value while getProperty routes "verbose", a server
     * key, to the server set and gets null; the fallback reads the searcher set in that case.
     */
    public boolean isVerbose() {
      if (!hasProperty("verbose"))
        return false;
        
      String val = getProperty("verbose");
      if (val == null)
        val = getSearcherProperty("verbose");
      if (val.equals("true"))
        return true;
      else	
        return false;
    }

    /**
     * With a true default, an absent or empty property is enabled and only the exact text "false"
     * disables it.
     */
    public boolean isEnabled(String prop, boolean defaultvalue) {
     if(!defaultvalue)return isEnabled(prop);
     if(!hasProperty(prop))return true;
	 String val = getProperty(prop);
	if (val.equals("false"))
	    return false;
    else
	return true;
    }


    /**
     * Clears both sets and rebuilds them, with the Searcher element required: a config without it
     * throws here and is reported as a load failure.
     */
    private void loadXML(Element root) throws Exception {
        try {
            ssprops.clear();
            seprops.clear();
            if (root == null) {
                if (cat.isDebugEnabled())
                    cat.debug("SolrSearcherConfig.loadXML: using config file.");
                SAXBuilder builder = JDOMUtil.newSAXBuilder();
                doc = builder.build(new FileInputStream(filename));
                root = doc.getRootElement();
            } else {
                if (cat.isDebugEnabled())
                    cat.debug("SolrSearcherConfig.loadXML: using config element.");
                // The supplied element is cloned, so later edits to doc leave the caller's element
                // unchanged.
                doc = new Document((Element) root.clone());
            }

            Element xprops = root.getChild("Properties");
            if (xprops != null) {

                List xps = xprops.getChildren();

                for (int i=0;i<xps.size();i++) {
                    String pname = ((Element) xps.get(i)).getName();
                    // getText returns only the element's own direct text, so nested child elements
                    // contribute nothing.
                    String pval = ((Element) xps.get(i)).getText();
                    if (pname != null)
                        ssprops.setProperty(pname, pval);
                }

            }


            Element ixr = root.getChild("Searcher");
            Element ieprops = ixr.getChild("Properties");
            if (ieprops != null) {

                List xeps = ieprops.getChildren();

                for (int i=0;i<xeps.size();i++) {
                    String pname = ((Element) xeps.get(i)).getName();
                    String pval = ((Element) xeps.get(i)).getText();
                    if (pname != null)
                        seprops.setProperty(pname, pval);
                }
            }



        } catch (Exception e) {
            cat.error("Caught Exception loading xml config: " + filename, e);
            throw new Exception("Caught Exception loading xml config: " + filename + ": " + e);
        }
    }

    /**
     * Updates the first child with this name, or appends a new one if none exists.
     */
    private void setXServerProperty(String key, String value) {
      Element xprops = doc.getRootElement().getChild("Properties");
      Element eprop = xprops.getChild(key);

      if (eprop != null)
        eprop.setText(value);
      else{
        Element prop = new Element(key);
        prop.setText(value);
        xprops.addContent(prop);
      }
    }

    /**
     * If Searcher or its Properties element is missing, the value silently stays in memory only.
     */
    private void setXSearcherProperty(String key, String value) {
      Element ix = doc.getRootElement().getChild("Searcher");
      if(ix==null)return;
      Element ieprops = ix.getChild("Properties");
      if(ieprops==null)return;
      Element eprop = ieprops.getChild(key);

      if (eprop != null)
        eprop.setText(value);
      else{
        Element prop = new Element(key);
        prop.setText(value);
        ieprops.addContent(prop);
      }
    }

    /**
     * Rewriting existing keys during the enumeration leaves the key set unchanged; returns whether
     * any value changed.
     */
    private boolean expandServerStrings() throws Exception
    { 
      boolean expanded = false;
      Enumeration penum = ssprops.propertyNames();
      while (penum.hasMoreElements()) {
        String key = (String) penum.nextElement();
        String val = ssprops.getProperty(key);
        String expval = expandTheString(val);
        if (!expval.equals(val)) {
          setServerProperty(key,expval,false);
          expanded = true;
        }
      }
      return expanded; 
    }

    private boolean expandSearcherStrings() throws Exception
    { 
      boolean expanded = false;
      Enumeration penum = seprops.propertyNames();
      while (penum.hasMoreElements()) {
        String key = (String) penum.nextElement();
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
     * Example: with DOCUSHARE_DIR "C:\ds", the value "+DSH+\config" becomes "C:\ds\config" and
     * then "C:/ds/config"; backslashes are converted only when a placeholder was present.
     */
    private String expandTheString(String sString)
    { 
      String sReplaceString = null;
      if (sString.indexOf(DOCUSHARE_HOME) != -1) {
        sString = replaceString(sString,DOCUSHARE_HOME,DOCUSHARE_DIR);
        sString = replaceString(sString,"\\","/");
      }
      if (sString.indexOf(DOCUSHARE_LIB) != -1) {
        sString = replaceString(sString,DOCUSHARE_LIB,DOCUSHARE_LIB_DIR);
        sString = replaceString(sString,"\\","/");
      }
      return sString; 
    }

    /**
     * Searches again from the start after each substitution, so "a\b\c" with backslash replaced by
     * "/" takes two passes to give "a/b/c".
     */
    private String replaceString(String sString, String sCurrentString, 
      String sReplaceString)
    {

      String sReturn = sString;
      String sLeft = null;
      String sRight = null;
      int iIndex = sReturn.indexOf(sCurrentString);
      int iLength = sCurrentString.length();

        while (iIndex != -1) {
          sLeft = sReturn.substring( 0, iIndex );
          sRight = sReturn.substring( iIndex + iLength );
          sReturn = sLeft + sReplaceString + sRight;
          iIndex = sReturn.indexOf(sCurrentString);
         }
        return sReturn;
    }

    private void createServerPropsList() {
      String[] list = {
               "logLevel",
               "verbose",
               "timeout",
               "timing",
               "upgraded",
               "maxSearchTime",
               "searchLimit",
               "strictClassMatch",
               "strictMatch"
      };
      serverprops = new Vector(Arrays.asList(list));
    }

    private boolean isServerKey(String key) {
      return serverprops.contains(key);
    }

    /**
     * These path helpers all read doc, so they require init to have loaded it first.
     */
    public List getConfigElements(String path) throws Exception
    {

      return JDOMUtil.selectContents(doc, path);
    }

    public Element getConfigElement(String path) throws Exception
    {
      return JDOMUtil.selectElement(doc, path);
    }

    public String getConfigElementValue(String path) throws Exception
    {
      Element elem = JDOMUtil.selectElement(doc, path);
      if (elem == null)
        return null;
      else
        return elem.getText();
    }

    /**
     * Returns null when the path matches nothing or the element lacks the attribute.
     */
    public String getConfigElementAttributeValue(String path, String attribute) throws Exception
    {
      Element elem = JDOMUtil.selectElement(doc, path);
      if (elem == null)
        return null;
      else
        return elem.getAttributeValue(attribute);
    }

    /**
     * Saves only when the path matches an element; write errors are logged, not thrown.
     */
    public void setConfigElementValue(String path, String value) throws Exception {
      Element elem = JDOMUtil.selectElement(doc, path);
      if (elem != null) {
        elem.setText(value);
        save(doc);
      }
    }

    public void setConfigElementAttributeValue(String path, String attribute, String value) throws Exception {
      Element elem = JDOMUtil.selectElement(doc, path);
      if (elem != null) {
        elem.setAttribute(attribute, value);
        save(doc);
      }
    }

    /**
     * Writes the given document rather than the field, and logs write errors instead of throwing
     * them.
     */
    public void save(Document doc) throws Exception {
      if (doc == null)
        return;

      if (filename != null) {
        try {
          XMLOutputter outp = new XMLOutputter();
          outp.output(doc, new FileOutputStream(filename));
        } catch (Exception e) {
          cat.error("SolrIndexerConfig.save: caught exception: " + e + ": " + e.getMessage());
        }
      }
    }

}
