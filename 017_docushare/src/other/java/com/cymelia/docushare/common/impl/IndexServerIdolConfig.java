/*
 * Edits config/IndexServerConfig.xml, held as a JDOM document. Its root has a Properties element
 * for server settings and an Indexer element with its own Properties for indexer settings.
 * loadConfigFile parses the file and copies each child element's name and text into serverprops or
 * idolprops. The setters change both a map and the matching element in the document, and update()
 * serializes the whole document back to the file. One constructor reads six indexer settings from
 * the file, the other writes given values into the document in memory; nothing reaches disk until
 * update() is called. All fields are static, so every instance shares the document and both maps.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class IndexServerIdolConfig {
  private static String dshome = null;
  private static String idolHost = null;
  private static String fsfHost = null;
  private static String aciPort = null;
  private static String ndxPort = null;
  private static String fsfPort = null;
  private static String installdir = null;
  private static Properties serverprops = null;
  private static Properties idolprops = null;
  private static String configname = null;
  private static Document doc = null;

  public IndexServerIdolConfig(String dshome) throws Exception {
    this.dshome = dshome;
    serverprops = new Properties();
    idolprops = new Properties();
    configname = dshome + File.separator + "config" + File.separator +
      "IndexServerConfig.xml";
    // A missing file fails construction before any parsing.
    File fFile = new File(configname);
    if (!fFile.exists()) {
      throw new Exception("Cannot find config file.");
    }
    loadConfigFile();
    // Settings absent from Indexer/Properties come back null.
    installdir = idolprops.getProperty("installdir");
    idolHost = idolprops.getProperty("IDOLServerHost");
    fsfHost = idolprops.getProperty("FSFServerHost");
    aciPort = idolprops.getProperty("aciPort");
    ndxPort = idolprops.getProperty("ndxPort");
    fsfPort = idolprops.getProperty("fsfPort");
  }

  public IndexServerIdolConfig(String dshome, String idolHost, 
      String fsfHost, String aciPort, String ndxPort,
      String fsfPort, String installdir) throws Exception {
    this.dshome = dshome;
    this.idolHost = idolHost;
    this.fsfHost = fsfHost;
    this.aciPort = aciPort;
    this.ndxPort = ndxPort;
    this.fsfPort = fsfPort;
    this.installdir = installdir;
    serverprops = new Properties();
    idolprops = new Properties();
    configname = dshome + File.separator + "config" + File.separator +
      "IndexServerConfig.xml";
    File fFile = new File(configname);
    if (!fFile.exists()) {
      throw new Exception("Cannot find config file.");
    }
    loadConfigFile();
    // Each call updates idolprops and the matching Indexer/Properties element, creating the
    // element if it is absent. Element names are the keys, so JDOM requires them to be legal XML
    // names.
    setIndexerProperty("IDOLServerHost", idolHost);
    setIndexerProperty("FSFServerHost", fsfHost);
    setIndexerProperty("aciPort", aciPort);
    setIndexerProperty("ndxPort", ndxPort);
    setIndexerProperty("fsfPort", fsfPort);
    setIndexerProperty("installdir", installdir);
  }

  public boolean update() {
    try {
      // Rewrites the whole file from the in-memory document; the stream is closed in finally, and
      // any failure prints a message and returns false.
      XMLOutputter outp = new XMLOutputter();
      FileOutputStream fos = new FileOutputStream(configname);
      try {
        outp.output(doc, fos);
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      System.out.println("IndexServerIdolConfig.update: Caught Exception: " +
        e.getMessage());
      return false;
    }
    return true;
  }

  public String getServerProperty(String key) {
    return serverprops.getProperty(key);
  }

  /**
   * Keeps the map and the root Properties element in step, using the key as the element name.
   */
  public void setServerProperty(String key, String value) {
    serverprops.setProperty(key, value);
    setIndexServerProperty(key, value);
  }

  public String getIndexerProperty(String key) {
    return idolprops.getProperty(key);
  }

  public void setIndexerProperty(String key, String value) {
    idolprops.setProperty(key, value);
    setIdolIndexerProperty(key, value);
  }


  private boolean loadConfigFile() {
    boolean bResult = false;
    try {
      // Cleared first so that a reload holds only what the file contains.
      serverprops.clear();
      idolprops.clear();

      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities while parsing the config
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(new FileInputStream(configname));

      Element root = doc.getRootElement();
      if (root == null) return false;

      Element xprops = root.getChild("Properties");
      if (xprops != null) {
        // Each direct child becomes one entry mapping its name to its text; if two children share
        // a name, the later one wins.
        List props = xprops.getChildren();
        for(int i = 0; i < props.size(); i++) {
          String pname = ((Element)props.get(i)).getName();
          String pval = ((Element)props.get(i)).getText();
          if (pname != null && pval != null) {
            serverprops.setProperty(pname, pval);
          }
        }
      }

      // If the Indexer element is absent, the next call throws; the catch returns false, and
      // server properties already read stay loaded.
      Element ixr = root.getChild("Indexer");
      Element ieprops = ixr.getChild("Properties");
      if (ieprops != null) {
        List props = ieprops.getChildren();
        for(int i = 0; i < props.size(); i++) {
          String pname = ((Element)props.get(i)).getName();
          String pval = ((Element)props.get(i)).getText();
          if (pname != null && pval != null) {
            idolprops.setProperty(pname, pval);
          }
        }
      }
      bResult = true;
    } catch (Exception e) {
      System.out.println("Caught Exception loading xml config: " + e.getMessage());
    }
    return bResult;
  }

  /**
   * Updates or appends the named child under Indexer/Properties, and does nothing if either
   * ancestor element is missing.
   */
  private void setIdolIndexerProperty(String name, String value) {

    Element ix = doc.getRootElement().getChild("Indexer");
    if (ix == null) return;

    Element ieprops = ix.getChild("Properties");
    if (ieprops == null) return;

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
   * Updates or appends the named child under the root Properties element.
   */
  private static void setIndexServerProperty(String name, String value) {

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
}
