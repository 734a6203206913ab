/*
 * Loads IndexServerConfig.xml from the config folder under a given home directory, lets callers
 * read and change its settings, and writes the edited tree back over the same file. Parsing fills
 * two Properties maps from the element text: one from the root's Properties element and one from
 * Indexer/Properties. Each setter updates both the map and the matching element in the parsed JDOM
 * document, so update() must come after the setters for the changes to reach disk. The main method
 * runs the index, search and IDOL configuration updates in that order with fixed loopback
 * defaults.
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
// IDOL Server XML file configuration class.
//
public class IndexServerIdolConfig
{
    /**
     * These fields are static but are assigned through this, so all instances share them and each
     * new construction replaces the values left by the last one.
     */
    private static String dshome       = null;
    private static String idolHost     = null;
    private static String fsfHost      = null;
    private static String aciPort      = null;
    private static String ndxPort      = null;
    private static String fsfPort      = null;
    private static String installdir   = null;

    /**
     * serverprops mirrors the root Properties children and idolprops mirrors Indexer/Properties,
     * keyed by element name with the element text as value.
     */
    private static Properties  serverprops   = null;
    private static Properties  idolprops     = null;
    private static String      configname    = null;
    /**
     * Parsed tree that the private setters edit in place and that update() serialises.
     */
    private static Document    doc           = null;

    /**
     * Read-only style constructor: after loading, the six cached fields are taken from the indexer
     * map and stay null for any key the file lacks.
     */
    public IndexServerIdolConfig( String dshome ) throws Exception {

        this.dshome = dshome;

        this.serverprops = new Properties();
        this.idolprops = new Properties();
        this.configname = dshome + File.separator + "config" +
            File.separator + "IndexServerConfig.xml";

        // A missing file fails here with a checked exception instead of later inside
        // loadConfigFile, whose errors are only printed.
        File fFile = new File(configname);
        if (fFile.exists() != true)
            throw new Exception("Cannot find config file.");

        // The returned flag is not checked, so a partly parsed file still yields an instance whose
        // maps hold whatever was read before the failure.
        this.loadConfigFile();

        this.installdir = idolprops.getProperty("installdir");
        this.idolHost   = idolprops.getProperty("IDOLServerHost");
        this.fsfHost    = idolprops.getProperty("FSFServerHost");
        this.aciPort    = idolprops.getProperty("aciPort");
        this.ndxPort    = idolprops.getProperty("ndxPort");
        this.fsfPort    = idolprops.getProperty("fsfPort");
    }

    /**
     * Loads the file and then overwrites six indexer keys in both the map and the tree; nothing
     * reaches disk until update() is called.
     */
    public IndexServerIdolConfig( String dshome, String idolHost,
        String fsfHost, String aciPort, String ndxPort, String fsfPort,
        String installdir) throws Exception {

        this.dshome = dshome;
        this.idolHost = idolHost;
        this.fsfHost = fsfHost;
        this.aciPort = aciPort;
        this.ndxPort = ndxPort;
        this.fsfPort = fsfPort;
        this.installdir = installdir;

        this.serverprops = new Properties();
        this.idolprops = new Properties();
        this.configname = dshome + File.separator + "config" +
            File.separator + "IndexServerConfig.xml";

        File fFile = new File(configname);
        if (fFile.exists() != true)
            throw new Exception("Cannot find config file.");

        this.loadConfigFile();

        // These calls must follow loadConfigFile, which clears the maps and builds a fresh
        // document that would drop earlier changes.
        this.setIndexerProperty("IDOLServerHost", idolHost);
        this.setIndexerProperty("FSFServerHost", fsfHost);
        this.setIndexerProperty("aciPort", aciPort);
        this.setIndexerProperty("ndxPort", ndxPort);
        this.setIndexerProperty("fsfPort", fsfPort);
        this.setIndexerProperty("installdir", installdir);
    }

    /**
     * Serialises the in-memory document over configname. Returns false and prints the message on
     * any exception.
     */
    public boolean update() {
        try {
            XMLOutputter outp = new XMLOutputter();

            // Opening the stream truncates the existing file, so if output fails partway the file
            // on disk may be left incomplete.
            FileOutputStream fos = new FileOutputStream(configname);
            try {
                outp.output(this.doc,fos);
            }
            finally {
                // Closing in finally releases the file even when output throws; the exception
                // still reaches the outer catch.
                fos.close();
            }
        }
        catch (Exception e) {
            System.out.println("IndexServerIdolConfig.update: Caught Exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    public String getServerProperty(String key) {
        return serverprops.getProperty(key);
    }

    /**
     * Writes the map first, then the root Properties element, creating that child if the name is
     * new.
     */
    public void setServerProperty(String key, String value) {
        this.serverprops.setProperty(key, value);
        this.setIndexServerProperty(key, value);
    }

    public String getIndexerProperty(String key) {
        return idolprops.getProperty(key);
    }

    /**
     * If the document lacks Indexer or Indexer/Properties, only the map changes and update() will
     * not persist the value.
     */
    public void setIndexerProperty(String key, String value) {
        this.idolprops.setProperty(key,value);
        this.setIdolIndexerProperty(key, value);
    }

    /**
     * Returns false when parsing fails or any lookup throws, after printing the message; the
     * result is true only when both sections were read.
     */
    private boolean loadConfigFile() {
        boolean bResult = false;
        try {
            // Clearing first keeps keys from an earlier load from surviving a reload.
            serverprops.clear();
            idolprops.clear();

            // Use JDOM to load IndexServerConfig.xml file ...
            SAXBuilder builder = new SAXBuilder();
            // Turning off both external entity features keeps the parser from pulling in content
            // from files or URLs named by entity declarations.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            this.doc = builder.build(new FileInputStream(configname));
            org.jdom.Element root = this.doc.getRootElement();
            if (root == null)
                return false;

            // Server properties ...
            org.jdom.Element xprops = root.getChild("Properties");
            if (xprops != null)
            {
                // Each child element becomes one entry; if two children share a name, the later
                // one wins because setProperty overwrites.
                List props = xprops.getChildren();
                for (int i=0; i<props.size(); i++)
                {
                    String pname = ((org.jdom.Element)props.get(i)).getName();
                    String pval = ((org.jdom.Element)props.get(i)).getText();
                    if ((pname != null) && (pval != null))
                        serverprops.setProperty(pname,pval);
                }
            }

            // Indexer properties ...
            org.jdom.Element ixr = root.getChild("Indexer");
            // The Indexer element is not null-checked, so a file without it throws here, the catch
            // returns false, and serverprops stays filled while idolprops is empty.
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
            return false;
        }
        return true;
    }

    /**
     * Edits the first child of Indexer/Properties whose name matches, replacing its text, or
     * appends a new child at the end when none matches.
     */
    private void setIdolIndexerProperty(String name, String value) {

        org.jdom.Element ix = this.doc.getRootElement().getChild("Indexer");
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
     * Static and working on the shared doc, so it acts on whichever file was loaded most recently;
     * it expects the root to have a Properties element.
     */
    private static void setIndexServerProperty(String name, String value) {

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

    /**
     * Expects the home directory as args[0]; with no arguments the array access throws before the
     * try block.
     */
    public static void main(String[] args) {
        String  _sHome = args[0];
        String  _sidolHost   = "127.0.0.1";
        String  _sfsfHost    = "127.0.0.1";
        String  _saciPort    = "9000";
        String  _sndxPort    = "9001";
        String  _sfsfPort    = "7000";
        // For example, a home of /opt/ds on a Unix system gives /opt/ds/IDOLServer.
        String  _sIDOLinstalldir = args[0] + File.separator + "IDOLServer";
        boolean _bDebug = true;
        boolean bResult = true;

        String  _ssearchHost  = "127.0.0.1";
        String  _ssearchPort  = "9000";
        String  _sdishHost    = "127.0.0.1";
        String  _sdishPort    = "20000";
        String  _sdishSvcPort = "20002";
        String  _sidolSvcPort = "9002";
        String  _sfsfSvcPort  = "10223";
        String  _ssearchSvcPort = "9002";

        // Any exception thrown by a constructor lands in the empty catch below, so the run stops
        // silently and the later steps are skipped.
        try {
            if (_bDebug)
                System.out.println("UpdateConfig.runConfig: about to update IndexServerConfig.xml...");
            IndexServerIdolConfig ixcfg =
                new IndexServerIdolConfig(
                    _sHome,
                    _sidolHost,
                    _sfsfHost,
                    _saciPort,
                    _sndxPort,
                    _sfsfPort,
                    _sIDOLinstalldir);

            // Now, write the xml doc back to the config file.
            bResult = ixcfg.update();
            if (bResult)
            {
                if (_bDebug)
                    System.out.println("UpdateConfig.runConfig: Completed update on IndexServerConfig.xml.");
            }
            else
                System.out.println("UpdateConfig.runConfig: Failed to update IndexServerConfig.xml");


            if (_bDebug)
                System.out.println("UpdateConfig.runConfig: about to update SearchServerConfig.xml...");
            // Reuses the IDOL host's install directory and writes SearchServerConfig.xml under the
            // same home.
            SearchServerIdolConfig scfg =
                new SearchServerIdolConfig( _sHome, _ssearchHost, _ssearchPort, _sIDOLinstalldir);
            bResult = scfg.update();
            if (bResult)
            {
                if (_bDebug)
                    System.out.println("UpdateConfig.runConfig: Completed update on SearchServerConfig.xml.");
            }
            else
                System.out.println("UpdateConfig.runConfig: Failed to update SearchServerConfig.xml");


            if (_bDebug)
                System.out.println("UpdateConfig.runConfig: about to update IDOL Server config files...");
            // Gets the IDOL install directory rather than the home, along with every host and port
            // set above.
            IdolServerConfig icfg =
                new IdolServerConfig(
                    _sIDOLinstalldir,
                    _sdishHost,
                    _sidolHost,
                    _sfsfHost,
                    _ssearchHost,
                    _sdishPort,
                    _sdishSvcPort,
                    _saciPort,
                    _sndxPort,
                    _sidolSvcPort,
                    _sfsfPort,
                    _sfsfSvcPort,
                    _ssearchPort,
                    _ssearchSvcPort);
            bResult = icfg.update();
            if (bResult)
            {
                if (_bDebug)
                    System.out.println("UpdateConfig.runConfig: Completed update on IDOL Server config files.");
            }
            else
                System.out.println("UpdateConfig.runConfig: Failed to update IDOL Server config files.");
        } catch ( Exception e ) {}
    }
}
