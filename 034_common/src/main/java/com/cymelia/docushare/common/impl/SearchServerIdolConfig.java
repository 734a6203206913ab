/*
 * Loads SearchServerConfig.xml from the config folder under a home directory, exposes the root's
 * Properties children and the Searcher/Properties children as two Properties maps, and writes the
 * edited tree back with update(). Setters change both the map and the matching element in the
 * shared JDOM document, adding the element when the name is new. Unlike the index variant, loading
 * failures propagate to the caller, so a constructor either finishes with both sections read or
 * throws.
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

//
// IDOL Server XML file configuration class
//
public class SearchServerIdolConfig
{
    /**
     * Static fields set through this, so all instances share them and the latest construction
     * wins.
     */
    private static String dshome       = null;

    private static String searchHost   = null;
    private static String searchPort   = null;
    private static String installdir   = null;

    /**
     * serverprops mirrors the root Properties children and idolprops mirrors Searcher/Properties,
     * both keyed by element name.
     */
    private static Properties  serverprops   = null;
    private static Properties  idolprops     = null;
    private static String      configname    = null;
    private static Document    doc           = null;

    /**
     * A missing or unreadable file surfaces here as the exception rethrown by loadConfigFile.
     */
    public SearchServerIdolConfig( String dshome ) throws Exception {

        this.dshome = dshome;

        this.serverprops = new Properties();
        this.idolprops = new Properties();
        this.configname = dshome + File.separator + "config" +
            File.separator + "SearchServerConfig.xml";

        this.loadConfigFile();
    }

    /**
     * Loads the file, then sets searchHost, searchPort and installdir in the Searcher section of
     * map and tree; these must follow loading, which rebuilds the document and clears the maps.
     */
    public SearchServerIdolConfig( String dshome, String searchHost,
        String searchPort, String installdir) throws Exception {

        this.dshome = dshome;
        this.searchHost = searchHost;
        this.searchPort = searchPort;
        this.installdir = installdir;

        this.serverprops = new Properties();
        this.idolprops = new Properties();
        this.configname = dshome + File.separator + "config" +
            File.separator + "SearchServerConfig.xml";

        this.loadConfigFile();

        this.setSearcherProperty("searchHost", searchHost);
        this.setSearcherProperty("searchPort", searchPort);
        this.setSearcherProperty("installdir", installdir);
    }

    /**
     * Writes the in-memory document over SearchServerConfig.xml; returns false on any exception.
     */
    public boolean update() {

        // Any failure while opening or writing returns false after printing; the stream is closed
        // in the inner finally.
        try {
            XMLOutputter outp = new XMLOutputter();

            // Opening truncates the file before writing, so a failed write can leave it
            // incomplete.
            FileOutputStream fos = new FileOutputStream(configname);
            try {
                outp.output(this.doc,fos);
            }
            finally {
                fos.close();
            }
        }
        catch (Exception e) {
            System.out.println("save: Exception: " + e.getMessage());
            return false;
        }

        return true;
    }


    /**
     * If the document has no Searcher or Searcher/Properties element, only the map changes and
     * update() will not write the value.
     */
    public void setSearcherProperty(String key, String value) {
        this.idolprops.setProperty(key,value);
        this.setXSearcherProperty(key, value);
    }

    public String getSearcherProperty(String key) {
        return this.idolprops.getProperty(key);
    }

    /**
     * Writes the map and then the root Properties element through the static helper.
     */
    public void setServerProperty(String key, String value) {
        this.serverprops.setProperty(key,value);
        this.setXServerProperty(key, value);
    }

    public String getServerProperty(String key) {
        return this.serverprops.getProperty(key);
    }

    /**
     * Clears both maps, parses the file with external entities disabled, and fills the maps from
     * element names and texts; any exception is printed and then rethrown.
     */
    private void loadConfigFile() throws Exception
    {
        try {
            serverprops.clear();
            idolprops.clear();

            // Use JDOM to load SearchServerConfig.xml file ...
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            this.doc = builder.build(new FileInputStream(configname));
            org.jdom.Element root = this.doc.getRootElement();
            // Turns a missing root into an exception so callers never receive a half-empty
            // configuration.
            if (root == null) {
                throw new Exception("SearchServerIdolConfig.loadConfigFile: Root is null.");
            }
            // Server properties ...
            org.jdom.Element xprops = root.getChild("Properties");
            if (xprops != null)
            {
                List props = xprops.getChildren();
                for (int i=0; i<props.size(); i++)
                {
                    String pname = ((org.jdom.Element)props.get(i)).getName();
                    String pval = ((org.jdom.Element)props.get(i)).getText();
                    if ((pname != null) && (pval != null))
                        serverprops.setProperty(pname,pval);
                }
            }

            // Searcher properties ...
            org.jdom.Element ixr = root.getChild("Searcher");
            // The Searcher element is not null-checked, so a file without it throws here and the
            // exception is rethrown to the constructor.
            org.jdom.Element ieprops = ixr.getChild("Properties");
            if (ieprops != null)
            {
                List props = ieprops.getChildren();
                for (int i=0; i<props.size(); i++)
                {
                    String pname = ((org.jdom.Element)props.get(i)).getName();
                    String pval = ((org.jdom.Element)props.get(i)).getText();
                    if ((pname != null) && (pval != null))
                        idolprops.setProperty(pname,pval);
                }
            }
        }
        catch (Exception e) {
            System.out.println("Caught Exception loading xml config: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Replaces the text of the first matching child of Searcher/Properties, or appends a new child
     * when there is no match; it returns silently if either parent is missing.
     */
    private void setXSearcherProperty(String name, String value) {

        org.jdom.Element ix = this.doc.getRootElement().getChild("Searcher");
        if (ix == null)
            return;

        org.jdom.Element ieprops = ix.getChild("Properties");
        if (ieprops == null)
            return;

        org.jdom.Element eprop = ieprops.getChild(name);
        if (eprop != null)
            eprop.setText(value);
        else {
            org.jdom.Element prop = new org.jdom.Element(name);
            prop.setText(value);
            ieprops.addContent(prop);
        }
    }

    /**
     * Static and working on the shared doc; it expects the root to have a Properties element.
     */
    private static void setXServerProperty(String name, String value) {

        org.jdom.Element seprops =
            doc.getRootElement().getChild("Properties");

        org.jdom.Element eprop = seprops.getChild(name);
        if (eprop != null)
            eprop.setText(value);
        else {
            org.jdom.Element prop = new org.jdom.Element(name);
            prop.setText(value);
            seprops.addContent(prop);
        }
    }
}
