/*
 * Holds the index server's configuration as one shared instance backed by an XML document. The
 * document has a server Properties section, an Indexer Properties section, and Mimetypes,
 * ExcludedClassTypes and MetadataOnlyClassTypes lists. init loads the XML, from a given Element or
 * from the file under the install directory, into two Properties maps, a mime type map and two
 * class type sets. It then reads language, encoding, server count and tokenization from the IDOL
 * server config, expands install-path markers and builds the bad-handle list. Setters update both
 * the maps and the JDOM document, and save() writes the document back to disk. getConfig() must be
 * followed by init() before anything that touches doc or idolcfg.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.common.impl.IdolServerConfig;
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
 * All state is kept in static fields, so every caller of getConfig() sees and changes the same
 * maps and document.
 */
public class IdolIndexerConfig extends IndexServerConfig
{
  /**
   * The single instance, created lazily by getConfig().
   */
  private static IdolIndexerConfig ixcfg      = null;
  /**
   * Values from the root Properties section; keys named in serverprops are routed here by
   * getProperty and setProperty.
   */
  private static Properties        sprops     = null;
  /**
   * Values from the Indexer/Properties section, plus in-memory-only entries such as language and
   * encoding.
   */
  private static Properties        iprops     = null;
  /**
   * Parsed from the comma-separated badIndexHandles value by createBadHandlesList(); null when
   * that value is missing or empty.
   */
  private static Vector            badHandles = null;
  /**
   * The JDOM document that setters edit and save() writes; set by loadXML().
   */
  private static Document          doc        = null;

  private static final String defaultName = "IndexServerConfig.xml";
  /**
   * Assigned only when init() reads from disk, so if init() was only ever given an Element, save()
   * writes nothing.
   */
  private static String       filename    = null; // This is the full path to the config file

  /**
   * Created in getIDOLProps() from installdir; setProperties() uses it to change tokenization, so
   * it needs a prior init().
   */
  private static IdolServerConfig   idolcfg           = null;
  private static Vector             serverprops       = null; // List of props that can only go into sprops
  /**
   * Maps a trimmed mime type to its raw "index" attribute value, which may be null.
   */
  private static Map                mimetypes         = null;
  /**
   * Trimmed class type names from the ExcludedClassTypes section.
   */
  private static HashSet<String>    excludedClassTypes        = null;
  /**
   * Trimmed class type names from the MetadataOnlyClassTypes section.
   */
  private static HashSet<String>    metadataOnlyClassTypes        = null;

  private static Logger             cat = IndexServerImpl.cat;

  // These strings indicate values for properties that need the
  // DocuShare installation directory set in-place. These values get
  // replaced with the real values when we read the config.
  public static final String DOCUSHARE_HOME = "+DSH+";
  public static final String DOCUSHARE_LIB = "+DSL+";
  /**
   * Read once when the class loads; if the property is unset, the value is null and string
   * concatenation makes the lib directory "null/lib".
   */
  public static String DOCUSHARE_DIR = System.getProperty("com.cymelia.docushare.install");
  public static String DOCUSHARE_LIB_DIR = DOCUSHARE_DIR + "/lib";

  public static final String INDEXER_CLASSNAME        = "classname";
  public static final String DATA_DIR                 = "dataDir";
  public static final String INSTALLDIR               = "installdir";
  public static final String DEFAULT_LANGUAGE_TYPE    = "DefaultLanguageType";
  public static final String DEFAULT_ENCODING         = "DefaultEncoding";
  public static final String IDOLSERVERHOST           = "IDOLServerHost";
  public static final String ACIPORT                  = "aciPort";
  public static final String NDXPORT                  = "ndxPort";
  public static final String FSFSERVERHOST            = "FSFServerHost";
  public static final String FSFPORT                  = "fsfPort";
  public static final String IDOL_INIT_TIMEOUT        = "idolInitTimeout";
  public static final String TOKENIZATION             = "tokenization";
  public static final String NGRAMMULTIBYTEONLY       = "ngrammultibyteonly";

  /**
   * These defaults are overwritten by getIDOLProps() from the IDOL server config on each init().
   */
  public static String language         = "englishUTF8";  // default value
  public static String encoding         = "UTF8"; // default value
  public static String tokenization     = "morphological";
  /**
   * Stays 1 unless the IDOL config holds a parsable DistributionIDOLServers Number.
   */
  public static int    numberOfIdolServers = 1;

  /**
   *  Constructor. Nobody else gets to do it.
   */
  private IdolIndexerConfig() throws Exception
  {
    // Creates the collections that loadXML() fills, and the fixed list that decides which keys
    // belong to the server section.
    sprops = new Properties();
    iprops = new Properties();
    mimetypes = new HashMap<String, String>();
    excludedClassTypes = new HashSet<String>();
    metadataOnlyClassTypes = new HashSet<String>();
    createServerPropsList();
  }

  /**
   *  Returns the singleton instance. Creates one if it is null.
   */
  public static IdolIndexerConfig getConfig() throws Exception
  {
    // The first call creates the instance; later calls return the same one.
    if (ixcfg == null)
      ixcfg = new IdolIndexerConfig();
    return ixcfg;
  }

  /**
   *  Initializes server properties from the XML config.
   *  @param clientdata The XML root Element of the config, or null
   *         to read the config file from the installation directory.
   */
  public void init(Object clientdata) throws Exception
  {
    // Make sure the config file exists.
    if (clientdata == null)
    {
      // The path comes from the com.cymelia.docushare.install system property; if it is not set, the
      // path begins with "null".
      filename = System.getProperty("com.cymelia.docushare.install") +
                 "/config/" + defaultName;
      // The existence check applies only to the file path; an Element passed by the caller is used
      // as given.
      File ix_file = new File(filename);
      if (!ix_file.exists())
      {    
        cat.error("IdolIndexerConfig.init: cannot find " + defaultName + ".");
        throw new Exception("IdolIndexerConfig.init: cannot find " + defaultName + ".");
      }
    }

    try
    {
      // Holds the locks on both property maps, server first, while they are cleared and refilled.
      synchronized(sprops)
      {
        synchronized(iprops)
        {
          sprops.clear();
          iprops.clear();
          mimetypes.clear();

          // Must run first: getIDOLProps() reads installdir from iprops and then saves, which
          // needs doc to be set.
          loadXML((Element)clientdata);
          getIDOLProps();
          // Stored in separate variables so both expansions always run before the results are
          // combined.
          boolean exp  = expandServerStrings();
          boolean exp2 = expandIndexerStrings();

          // Runs after expansion so the handle list is built from the final badIndexHandles value.
          createBadHandlesList();

          // The file is rewritten only when a marker was replaced, so the expanded paths persist.
          if (exp || exp2)
          {
            cat.info("IdolIndexerConfig.init: calling save()...");
            save();
          }
        }
      }
    }
    catch(Exception ie)
    {
      cat.error("IdolIndexerConfig.init: caught exception: " + ie + ": " + ie.getMessage());
      throw new Exception("IdolIndexerConfig.init", ie);
    }
  }

  public Properties getProperties() throws Exception
  {
    try 
    {
      // The combined set is built from the server properties; each indexer property is then added
      // to it.
      IdolIndexerProperties combined = new IdolIndexerProperties(sprops);

      Enumeration penum = iprops.propertyNames();
      while (penum.hasMoreElements()) 
      {
        String key = (String)penum.nextElement();
        String val = iprops.getProperty(key);
        if (key != null && val != null)
          combined.setProperty(key, val);
      }
      // Stored as a decimal string, for example "1" when the IDOL config gives no server count.
      combined.setProperty("numberOfIdolServers", ""+numberOfIdolServers);

      // These properties are not part of the config; they come from the IDOL server config.
      combined.setProperty("DefaultLanguageType", language);
      combined.setProperty("DefaultEncoding", encoding);

      return combined;
    }
    catch (Exception ie) 
    {
      throw new Exception("IdolIndexerConfig.getServerProperties: ", ie);
    }
  }

  /**
   * Only keys already present in sprops or iprops are applied, and a key present in sprops goes
   * there first. Unknown keys are silently ignored, and nothing happens for a null argument.
   */
  public void setProperties(Properties props) throws Exception
  {
    if(props == null) return;
    Enumeration penum = props.propertyNames();
    while (penum.hasMoreElements()) 
    {
      String key = (String)penum.nextElement();
      String val = props.getProperty(key);
      if (key != null && val != null)
      {
        // Note that setServerProperty() updates both the sprops object and the
        // DOM xml object.
        if (sprops.containsKey(key))
        {
          // Note that we need to make sure that generateSummary cannot be
          // true if enableContentIndexing is false.
          if (key.equals("generateSummary") && val.equals("true") && !isEnabled("enableContentIndexing"))
            continue;
          else
          {
            cat.info("setServerProperties: setting server prop: " + key + " = " + val);
            setServerProperty(key, val, false);
            // Turning content indexing off also forces generateSummary to "false", which keeps the
            // rule above.
            if (key.equals("enableContentIndexing") && val.equals("false"))
              setServerProperty("generateSummary", val, false);
          }
        }
        else if (iprops.containsKey(key))
          setIndexerProperty(key, val, false);
      }
    }

    // Now save the whole thing to disk.
    save();

    // If user set tokenization=ngram, then we need to update the config file
    // that the idol server actually uses.

    // Note: When we make the change, we still have to stop and restart DocuShare
    // and run 'dsindex index_all' to reindex using the new tokenization.
    String tok = props.getProperty("tokenization");
    // Derives the IDOL section name by cutting the language at "UTF8", for example "englishUTF8"
    // becomes "english"; a name without "UTF8" is used whole.
    int x = language.indexOf("UTF8");
    String deflocale = (x == -1) ? language : language.substring(0, x);

    cat.info("*** IdolIndexerConfig.setServerProperties: tok = " + tok + "; tokenization = " + tokenization);
    // Acts only on a change of mode; the static tokenization field records the current mode so
    // repeating the same value does nothing.
    if (tok != null && tok.equals("ngram") && !tokenization.equals("ngram"))
    {
      cat.info("*** IdolIndexerConfig.setServerProperties: NOTE: Changing tokenization to ngram. Stop and restart DocuShare then run dsindex index_all.");

      cat.info("*** IdolIndexerConfig.setServerProperties: section = " + deflocale + "; param = ngram, value = 2");
      // Writes ngram=2 into the language section of the IDOL server config.
      idolcfg.setIDOLConfigProperty(deflocale, "ngram", "2");
      // Defaults to true, so ngrammultibyteonly is written unless the property is explicitly
      // "false".
      if (isEnabled(NGRAMMULTIBYTEONLY, true))
      {
        cat.info("*** IdolIndexerConfig.setServerProperties: section = " + deflocale + "; param = ngrammultibyteonly, value = true");
        idolcfg.setIDOLConfigProperty(deflocale, "ngrammultibyteonly", "true");
      }
      tokenization = "ngram";
    }
    else if (tok != null && tok.equals("morphological") && !tokenization.equals("morphological"))
    {
      cat.info("*** IdolIndexerConfig.setServerProperties: NOTE: Changing tokenization to morphological. Stop and restart DocuShare then run dsindex index_all.");
      // installdir is not in the server key list, so this reads the indexer section.
      String installdir = getProperty(INSTALLDIR);
      String cfg = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg"; 

      cat.info("*** IdolIndexerConfig.setServerProperties: comment out line: section = " + deflocale + "; param = ngram");
      // Switching back comments out the ngram and ngrammultibyteonly lines in that section instead
      // of changing their values.
      idolcfg.commentLine(cfg, true, deflocale, "ngram");
      cat.info("*** IdolIndexerConfig.setServerProperties: comment out line: section = " + deflocale + "; param = ngrammultibyteonly");
      idolcfg.commentLine(cfg, true, deflocale, "ngrammultibyteonly");
      tokenization = "morphological";
    }
  }

  /**
   * Routing uses the fixed serverprops list, not which map actually holds the key.
   */
  public String getProperty(String key)
  {
    String val = null;
    if (isServerKey(key))
      return getServerProperty(key);
    else
      return getIndexerProperty(key);
  }

  public void setProperty(String key, String value) throws Exception
  {
    if (isServerKey(key))
      setServerProperty(key, value, true);
    else
      setIndexerProperty(key, value, true);
  }

  public String getServerProperty(String name)
  {
    return sprops.getProperty(name);
  }

  /**
   * Updates memory and the DOM together; with saveit false the change stays unsaved until a later
   * save().
   */
  public void setServerProperty(String name, String value, boolean saveit) throws Exception
  {
    sprops.setProperty(name, value);
    setXServerProperty(name, value);
    if (saveit)
      save();
  }

  public String getIndexerProperty(String name)
  {
    return iprops.getProperty(name);
  }

  /**
   * The value always goes into iprops first, even for keys that are never written to the XML.
   */
  public void setIndexerProperty(String name, String value, boolean saveit) throws Exception
  {
    iprops.setProperty(name, value);

    // These properties are kept in memory only and not written to the XML config.
    if (name.equals(DEFAULT_LANGUAGE_TYPE) ||
        name.equals(DEFAULT_ENCODING) ||
        name.equals("numberOfIdolServers"))
      return;

    setXIndexerProperty(name, value);
    if (saveit)
      save();
  }

  // This Map contains mime types as keys and the "index" attribute value
  // telling whether the type should be content-indexed or not.
  public Map getMimetypes()
  {
    // Returns the live map, so a later init() clears and refills what callers hold.
    return mimetypes;
  }

  public HashSet getExcludedClassTypes()
  {
    return excludedClassTypes;
  }

  public HashSet getMetadataOnlyClassTypes()
  {
    return metadataOnlyClassTypes;
  }

  public boolean canIndex(String mimetype)
  {
    // True only when the type is listed and its index attribute equals "true" in any case, for
    // example "TRUE". A missing type or a missing attribute gives false.
    String val = (String)mimetypes.get(mimetype);
    if (val != null  &&  val.equalsIgnoreCase("true"))
      return true;
    else return false;
  }

  public boolean save() throws Exception
  {
    // Fails until init() has loaded a document.
    if (ixcfg == null || doc == null)
      throw new Exception("Internal config object is null.");
    // With no file path, as after init() with an Element, nothing is written and true is returned.
    if (filename != null)
    {
      try
      {
        XMLOutputter outp = new XMLOutputter();
        // Overwrites the config file with the current document using XMLOutputter's default
        // format.
        outp.output(doc, new FileOutputStream(filename));
      }
      catch(Exception e)
      {
        cat.error("IdolIndexerConfig.save", e);
        throw new Exception("IdolIndexerConfig.save: caught exception: " + e);
      }
    }
    return true;
  }

  /**
   * Copies values from an older XML config into the current one once, guarded by the upgraded
   * flag. Only keys that already exist in the current sections are copied, and empty values are
   * skipped. The method then sets upgraded=true and saves.
   */
  public boolean updateConfig(String oldFilename) throws Exception
  {
    if (isEnabled("upgraded"))
    {
      cat.info("IdolIndexerConfig.updateConfig: The config is already updated. Skipping.");
      return true;
    }

    try
    {
      Properties osprops = new Properties();
      Properties oiprops = new Properties();
      SAXBuilder builder = JDOMUtil.newSAXBuilder();
      // Parsed into a separate document, so the current doc is changed only through the setters
      // below.
      Document           odoc    = builder.build(new FileInputStream(oldFilename));
      Element oroot = odoc.getRootElement();
      if(oroot == null)
        return true;
      Element oseprops = oroot.getChild("Properties"); // Server Properties
      if(oseprops != null)
      {
        List oprops = oseprops.getChildren();
        for(int i = 0; i < oprops.size(); i++)
        {
          String opname = ((Element)(oprops.get(i))).getName();
          String opval  = ((Element)(oprops.get(i))).getText();
          if(opname != null)
            osprops.setProperty(opname, opval);
        }
      }
      // The old file is expected to contain an Indexer element.
      Element oixr    = oroot.getChild("Indexer");
      Element oieprops = oixr.getChild("Properties");
      if(oieprops != null)
      {
        List oprops = oieprops.getChildren();
        for(int i = 0; i < oprops.size(); i++)
        {
          String opname = ((Element)(oprops.get(i))).getName();
          String opval  = ((Element)(oprops.get(i))).getText();
          if(opname != null)
            oiprops.setProperty(opname, opval);
        }
      }

      // Copy over the old server properties that still exist in the current config.
      Set    keys = osprops.keySet();
      Iterator it = keys.iterator();
      while(it.hasNext())
      {
        String key = (String)it.next();

        // Keys that the current config does not define are dropped, so removed settings do not
        // come back.
        if (!sprops.containsKey(key))
          continue;
        else
        {
          // maxIndexRetry is never carried over, in either section, so the current value stays.
          if (key.equals("maxIndexRetry"))
            continue;
          else
          {
            String val = osprops.getProperty(key);
            if (val != null && val.length() != 0)
              setServerProperty(key, val, false);
          }
        }
      }

      Set ikeys = oiprops.keySet();
      Iterator iit = ikeys.iterator();
      while (iit.hasNext())
      {
        String key = (String)iit.next();
        if (key.equals("maxIndexRetry"))
          continue;
        if (iprops.containsKey(key))
        {
          String val = oiprops.getProperty(key);
          if (val == null || val.length() == 0)
            continue;
          else
            setIndexerProperty(key, val, false);
        }
      }

      // Now save it
      setServerProperty("upgraded", "true", true);
    }
    catch(Exception e)
    {
      cat.error("IdolIndexerConfig.updateConfig: " + "Caught Exception loading xml config", e);
      throw new Exception("updateConfig: " + "Caught Exception loading xml config:", e);
    }
    return true;
  }

  /**
   * Migrates from an old config in Java properties format. Only server properties are copied,
   * under the same once-only upgraded guard as updateConfig().
   */
  public boolean updateConfig2(String oldFilename) throws Exception
  { 
    if (isEnabled("upgraded"))
    {
      cat.info("IdolIndexerConfig.updateConfig: The config is already updated. Skipping.");
      return true;
    }
    try
    {
      Properties oldprops = new Properties();
      FileInputStream fis = new FileInputStream(oldFilename);
      oldprops.load(fis);

      Set    keys = oldprops.keySet();
      Iterator it = keys.iterator();
      String val = null;
      while(it.hasNext())
      {
        String key = (String)it.next();
        // Any key containing "Threads", such as numberOfIndexingThreads, keeps its current value.
        if (key.indexOf("Threads") != -1)
          continue;
        if (key.equals("maxIndexRetry"))
          continue;
        // searchLogLevel is renamed to logLevel and copied even if logLevel is absent from sprops;
        // for example, searchLogLevel=3 becomes logLevel=3.
        if (key.equals("searchLogLevel"))
        {
          val = (String)oldprops.get(key);
          key = "logLevel";
        }
        else if (sprops.containsKey(key)) 
        {
          val = (String)oldprops.get(key);
        }
        else
          continue;
        // Empty old values never overwrite current ones.
        if (val != null && val.length() != 0)
        {
          cat.info("*** updateConfig2: copying old value to new config, " + key + " = " + val);
          setServerProperty(key, val, false);
        }
      }

      // Now save it
      setServerProperty("upgraded", "true", true);
    }
    catch(Exception e)
    {
      cat.error("IdolIndexerConfig.updateConfig2", e);
      throw new Exception("updateConfig: Caught Exception:", e);
    }
    return true;
  }

  /**
   * True only for a non-empty value; the server section is checked before the indexer section.
   */
  public boolean hasProperty(String propertyName)
  {
    if(sprops.containsKey(propertyName))
    {
      String propval = sprops.getProperty(propertyName);
      if(propval != null && propval.length() != 0)
        return true;
    }
    if(iprops.containsKey(propertyName))
    {
      String propval = iprops.getProperty(propertyName);
      if(propval != null && propval.length() != 0)
        return true;
    }
    return false;
  }

  /**
   * Requires exactly "true", case-sensitive, so "TRUE", a missing value and an empty value all
   * give false.
   */
  public boolean isEnabled(String prop)
  {
    if (!hasProperty(prop))
      return false;
    String val = getProperty(prop);
    if (val.equals("true"))
      return true;
    return false;
  }

  public boolean isVerbose()
  {
    if (!hasProperty("verbose"))
      return false;
    String val = getProperty("verbose");
    if (val.equals("true"))
      return true;
    return false;
  }
 
  /**
   * With a true default, a missing or empty value counts as enabled and only exactly "false"
   * disables; "no" gives true. With a false default, this behaves like isEnabled(prop).
   */
  public boolean isEnabled(String prop, boolean defaultvalue)
  {
    if (!defaultvalue)
      return isEnabled(prop);
    if (!hasProperty(prop))
      return true;
    String val = getProperty(prop);
    if (val.equals("false"))
      return false;
    return true;
  }
 
  /**
   * A null handle is always treated as bad; otherwise the check is an exact string match against
   * the parsed list.
   */
  public boolean isBadHandle(String handle)
  {
    if (handle == null)
      return true;
    if (badHandles == null || badHandles.size() == 0)
    {
      if (cat.isDebugEnabled() && isVerbose())
        cat.debug("isBadHandle: No bad handles list - returning false");
      return false;
    }
    boolean ans = badHandles.contains(handle);
    if (ans && cat.isDebugEnabled())
      cat.debug("isBadHandle: Found bad handle = " + handle);
    return ans;
  }

  /**
   * Edits the given vector in place and returns the same object. Vector.remove(Object) drops only
   * the first match, so a handle listed twice in the input keeps one copy.
   */
  public Vector filterBadHandles(Vector handles)
  {
    if (handles == null || handles.size() == 0)
      return handles;
    if (badHandles == null || badHandles.size() == 0)
      return handles;
    Object obj;
    Iterator it = badHandles.iterator();
    while (it.hasNext())
    {
      obj = it.next();
      if (handles.contains(obj))
        handles.remove(obj);
    }
    return handles;
  }

  // Private methods
  // ------------------------------------------------------

  /* Initializes server properties, indexer properties, mime types and
   * class type lists. The input is the config Element, or null to read
   * the config file.
   */
  private void loadXML(Element root) throws Exception
  {
    // Clears all five collections first, so on failure they hold whatever was read before the
    // error.
    try
    {
      sprops.clear();
      iprops.clear();
      mimetypes.clear();
      excludedClassTypes.clear();
      metadataOnlyClassTypes.clear();

      // A null root means the file named by filename is parsed; init() sets that path before
      // calling here.
      if(root == null)
      {
        if (cat.isDebugEnabled()) 
          cat.debug("IdolIndexerConfig.loadXML: using config file.");
        SAXBuilder builder = JDOMUtil.newSAXBuilder();
        doc = builder.build(new FileInputStream(filename));
        root = doc.getRootElement();
      }
      else
      {
        if (cat.isDebugEnabled()) 
          cat.debug("IdolIndexerConfig.loadXML: using config element.");
        // Works on a clone, so later setter edits to doc do not change the caller's Element.
        doc = new Document((Element)root.clone());
      }
      Element seprops = root.getChild("Properties"); // Server Properties
      if(seprops != null)
      {
        List props = seprops.getChildren();
        for(int i = 0; i < props.size(); i++)
        {
          String pname = ((Element)(props.get(i))).getName();
          // Values use getText() and are not trimmed, unlike the mime type and class type names
          // below.
          String pval  = ((Element)(props.get(i))).getText();
          if(pname != null)
            sprops.setProperty(pname, pval);
        }
      }
      // The Indexer element is expected; its Properties child is optional.
      Element ixr    = root.getChild("Indexer");
      Element ieprops = ixr.getChild("Properties"); 
      if(ieprops != null)
      {
        List props = ieprops.getChildren();
        for(int i = 0; i < props.size(); i++)
        {
          String pname = ((Element)(props.get(i))).getName();
          String pval  = ((Element)(props.get(i))).getText();
          if(pname != null)
            iprops.setProperty(pname, pval);
        }
      }

      // Load up mime types and their indexing flags
      Element emtypes = root.getChild("Mimetypes");
      if(emtypes != null)
      {
        List mlist = emtypes.getChildren();
        for(int i = 0; i < mlist.size(); i++)
        {
          Element em = (Element)(mlist.get(i));
          // The trimmed element text is the key; the index attribute becomes the value and may be
          // null.
          String type = em.getTextTrim();
          String val = em.getAttributeValue("index");
          if(type != null)
            mimetypes.put(type, val);
        }
      }

      // Load up the excluded class types
      Element classtypes = root.getChild("ExcludedClassTypes");
      if (classtypes != null)
      {
        List clist = classtypes.getChildren();
        for (int i = 0; i < clist.size(); i++)
        {
          Element classtype = (Element)(clist.get(i));
          String type = classtype.getTextTrim();
          if (type != null)
            excludedClassTypes.add(type);
        }
      }

      // Load up the metadata only class types
      classtypes = root.getChild("MetadataOnlyClassTypes");
      if (classtypes != null)
      {
        List clist = classtypes.getChildren();
        for (int i = 0; i < clist.size(); i++)
        {
          Element classtype = (Element)(clist.get(i));
          String type = classtype.getTextTrim();
          if (type != null)
            metadataOnlyClassTypes.add(type);
        }
      }

    }
    catch(Exception e)
    {
      cat.error("IdolIndexerConfig.loadXML: " + "Caught Exception loading xml config: " + e + ": " + e.getMessage());
      throw new Exception("IdolIndexerConfig.loadXML: " + "Caught Exception loading xml config: " + e + ": " + e.getMessage());
    }
  }

  private void setXServerProperty(String name, String value)
  {
    // A missing property element is created and appended; an existing one has its text replaced.
    Element seprops = doc.getRootElement().getChild("Properties"); // Server Properties
    Element eprop = seprops.getChild(name);
    if(eprop != null)
    {
      eprop.setText(value);
    }
    else
    {
      Element prop = new Element(name);
      prop.setText(value);
      seprops.addContent(prop);
    }
  }

  private void setXIndexerProperty(String name, String value)
  {
    // When the Indexer or its Properties section is absent, only the in-memory value changes.
    Element ix = doc.getRootElement().getChild("Indexer");
    if (ix == null)
      return;
    Element ieprops = ix.getChild("Properties");
    if (ieprops == null)
      return;
    Element eprop = ieprops.getChild(name);
    if (eprop != null)
    {
      eprop.setText(value);
    }
    else
    {
      Element prop = new Element(name);
      prop.setText(value);
      ieprops.addContent(prop);
    }
  }

  /**
   * Returns true when any server value contained a marker. Only existing keys are overwritten, so
   * the key set does not change during the enumeration.
   */
  private boolean expandServerStrings() throws Exception
  {
    boolean expanded = false;
    Enumeration penum = sprops.propertyNames();
    while (penum.hasMoreElements())
    {
      String key = (String)penum.nextElement();
      String val = sprops.getProperty(key);
      String expval = expandTheString(val);
      if (!expval.equals(val))
      {
        setServerProperty(key, expval, false);
        expanded = true;
      }
    }
    return expanded;
  }

  /**
   * Does the same as the server version for indexer values; changes reach the DOM but are not
   * saved here.
   */
  private boolean expandIndexerStrings() throws Exception
  {
    boolean expanded = false;
    Enumeration penum = iprops.propertyNames();
    while (penum.hasMoreElements())
    {
      String key = (String)penum.nextElement();
      String val = iprops.getProperty(key);
      String expval = expandTheString(val);
      if (!expval.equals(val))
      {
        setIndexerProperty(key, expval, false);
        expanded = true;
      }
    }
    return expanded;
  }

  /**
   * For example, "+DSH+\sub" with install directory "C:\ds" becomes "C:/ds/sub". Backslashes are
   * converted across the whole string, and only when a marker was present.
   */
  private String expandTheString(String sString)
  {
    String  sReplaceString     = null;

    // First change marker to hard path
    if (sString.indexOf(DOCUSHARE_HOME) != -1)
    {
      sString = replaceString(sString,
                              DOCUSHARE_HOME,
                              DOCUSHARE_DIR);

      // And change all backslashes to forward slashes
        sString = replaceString(sString,
                                "\\",
                                "/");
    }
    // Do the same for DOCUSHARE_LIB_DIR
    if (sString.indexOf(DOCUSHARE_LIB) != -1)
    {
      sString = replaceString(sString,
                              DOCUSHARE_LIB,
                              DOCUSHARE_LIB_DIR);

      // And change all backslashes to forward slashes
        sString = replaceString(sString,
                                "\\",
                                "/");
    }
    return sString;
  }


  /**
   * Replaces every occurrence by rebuilding the string and searching again from the start; for
   * example, replacing "\" with "/" in "a\b\c" gives "a/b/c" after two passes.
   */
  private String replaceString(String sString,
                               String sCurrentString,
                               String sReplaceString)
  {
    String  sReturn      = sString;
    String  sLeft        = null;
    String  sRight       = null;
    int     iIndex       = sReturn.indexOf(sCurrentString);
    int     iLength      = sCurrentString.length();
    
    while (iIndex != -1)
    {
      sLeft = sReturn.substring(0, iIndex);
      sRight = sReturn.substring(iIndex + iLength);
      sReturn = sLeft + sReplaceString + sRight;
      iIndex = sReturn.indexOf(sCurrentString);
    }

    return sReturn;
  }

  /**
   *  Creates a vector of badHandles from the comma-separated
   *  badIndexHandles string read from the config file, once at
   *  configure time to save time at search time.
   */
  private void createBadHandlesList()
  {
    // Drops any earlier list so that a re-init reflects only the current badIndexHandles value.
    if (badHandles != null)
    {
      badHandles.clear();
      badHandles = null;
    }
    if (!hasProperty("badIndexHandles"))
      return;
    String str = getProperty("badIndexHandles");
    if (str == null || str.length() == 0)
      return;
    badHandles = new Vector<String>();
    // Tokens are trimmed and blanks skipped, so " h1, ,h2" yields h1 and h2.
    StringTokenizer stok = new StringTokenizer(str, ",");
    while (stok.hasMoreTokens())
    {
      String tok = stok.nextToken();
      tok = tok.trim();
      if (tok == null || tok.length() == 0)
        continue;
      try
      {
        badHandles.addElement(tok);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   *  Prints all properties.
   *
   */
  public void printProperties()
  {
    // Logs every server property and then every indexer property at info level.
    cat.info("IdolIndexerConfig properties:");
    Enumeration spenum = sprops.propertyNames();
    while (spenum.hasMoreElements())
    {
      String key = (String)spenum.nextElement();
      String val = sprops.getProperty(key);
      cat.info("   " + key + " = " + val);
    }
    Enumeration ipenum = iprops.propertyNames();
    while (ipenum.hasMoreElements())
    {
      String key = (String)ipenum.nextElement();
      String val = iprops.getProperty(key);
      cat.info("   " + key + " = " + val);
    }
    cat.info("IdolIndexerConfig properties: Done.");
  }

  private void getIDOLProps() throws Exception
  {
    cat.info("IdolIndexerConfig.getIDOLProps called...");
    // installdir must be present in the indexer section; without it init() fails here.
    String idir = iprops.getProperty(IdolIndexerConfig.INSTALLDIR);
    cat.info("IdolIndexerConfig.getIDOLProps: installdir = " + idir);
    if (idir == null)
    {
      cat.error("IdolIndexerConfig.getIDOLProps: invalid installdir.");
      throw new Exception("IdolIndexerConfig.getIDOLProps: invalid installdir.");
    }
    cat.info("IdolIndexerConfig.getIDOLProps: creating new IdolServerConfig...");
    idolcfg = new IdolServerConfig(idir);
    // Language and encoding come from the LanguageTypes section of the IDOL server config.
    language = idolcfg.getIDOLConfigProperty("LanguageTypes", "DefaultLanguageType");
    encoding = idolcfg.getIDOLConfigProperty("LanguageTypes", "DefaultEncoding");

    int inst = 1;
    // A missing or unparsable count leaves numberOfIdolServers at its previous value.
    String instances = idolcfg.getIDOLConfigProperty("DistributionIDOLServers", "Number");
    if (instances != null)
    {
      try
      {
        numberOfIdolServers = Integer.parseInt(instances);
      }
      catch(Exception e) {}
    }

    // Tokenization is ngram if the language section has a numeric ngram setting.
    if (language != null)
    {
      int x = language.indexOf("UTF8");
      String deflocale = (x == -1) ? language : language.substring(0, x);
  
      String ngram = idolcfg.getIDOLConfigProperty(deflocale, "ngram");
      // A value starting with a digit, such as "2", selects ngram; otherwise the static field
      // keeps its previous value.
      if (ngram != null && Character.isDigit(ngram.charAt(0)))
        tokenization = "ngram";
    }
    cat.info("IdolIndexerConfig.getIDOLProps: setting tokenization...");

    // Records the detected mode in the indexer section and saves at once; the save writes to disk
    // only when filename is set.
    setIndexerProperty(TOKENIZATION, tokenization, true);
  }

  /**
   *  Lists the keys that go in the server Properties section
   *  and not in the indexer section.
   */
  private void createServerPropsList()
  {
    // These keys go to the root Properties section; every other key is routed to the indexer
    // section.
    String[] list = new String[]
    {
      "logLevel",
      "chunkSize",
      "verbose",
      "timeout",
      "badIndexHandles",
      "maxIndexRetry",
      "jobChunkSize",
      "timing",
      "numberOfIndexingThreads",
      "numberOfDataThreads",
      "jobLatency",
      "enableContentIndexing",
      "indexMenuLabels",
      "upgraded",
      "generateSummary",
      "eventWait",
      "dataTimeout",
      "consecutiveFailedJobsLimit",
      "indexingQThreshold",
      "contentIndexMaxFileSize",
      "port",
      "enableIndexing",
    };
    serverprops = new Vector<String>(Arrays.asList(list));
  }

  /**
   * Exact, case-sensitive membership test against the fixed list.
   */
  private boolean isServerKey(String key)
  {
    return serverprops.contains(key);
  }

}
