/*
 * Reads and rewrites the plain-text configuration files of an IDOL server, its DiSH license
 * server, a FileSystemFetch service and numbered content servers, which all sit under one install
 * directory. The first constructor parses the current hosts, ports and sync options from those
 * files. The second constructor only stores the caller's wanted values. update() then reads the
 * values on disk into static fields, fills %INSTALLDIR% into all three main files, and calls each
 * setter so that only differing values are written back. Every write goes through
 * setConfigProperty, which keeps a .bak copy and rebuilds the file line by line, section by
 * section.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.DSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IdolServerConfig 
{
    /**
     * Root folder under which the IDOL, DiSH, FileSystemFetch and contentN subfolders and their
     * .cfg files are resolved; it is also the text that replaces %INSTALLDIR%.
     */
    private String installdir = null;
    private String dishHost = null;
    private String dishPort = null;
    private String dishSvcPort = null;
    private String idolHost = null;
    private String aciPort = null;
    private String ndxPort = null;
    private String idolSvcPort = null;
    private String fsfHost = null;
    private String fsfPort = null;
    private String fsfSvcPort = null;
    private String searchHost = null;
    private String searchPort = null;
    private String searchSvcPort = null;
    /**
     * Set only by update(), from the system property that names the install root.
     */
    private String _sDocuShareHome = null;
    
    /**
     * Number of content servers read from [DistributionIDOLServers] Number; it stays 1 when that
     * key is missing or not numeric.
     */
    private int contentcount = 1;
    /**
     * Holds one Map per content server; it is created only by the reading constructor, so an
     * object built with explicit values returns null from getContents.
     */
    private Vector vcontents = null;
    private boolean delayedSync = false;
    private int maxSyncDelay = 0;

    /**
     * Fallbacks that the setters use when they are given a null or empty host or port.
     */
    private static final String defaultHost = "127.0.0.1";
    private static final String defaultDishServerPort = "20000";
    private static final String defaultDishSvcPort = "20002";
    private static final String defaultIDOLServerPort = "9000";
    private static final String defaultIDOLIndexPort = "9001";
    private static final String defaultIDOLSvcPort = "9002";
    private static final String defaultFSFServerPort = "7000";
    private static final String defaultFSFSvcPort = "10223";
    private static final String defaultSearchServerPort = "9000";
    private static final String defaultSearchSvcPort = "9002";

    /**
     * Values read from disk at the start of update(), shared by every instance; each setter writes
     * a file only when its new value differs from the matching field. Before any update() they
     * equal the defaults, so a setter called directly compares against those.
     */
    private static String currentDishHost = "127.0.0.1";
    private static String currentIDOLHost = "127.0.0.1";
    private static String currentDishServerPort = "20000";
    private static String currentDishSvcPort = "20002";
    private static String currentIDOLServerPort = "9000";
    private static String currentIDOLIndexPort = "9001";
    private static String currentIDOLSvcPort = "9002";
    private static String currentFSFServerPort = "7000";
    private static String currentFSFSvcPort = "10223";

    
    /**
     * Loads every value from the files under installdir at construction, so those files must
     * already exist; a missing file or key leaves the matching field null.
     */
    public IdolServerConfig(String installdir) 
    {
        this.installdir = installdir;
        vcontents = new Vector(2);
        getProps();
    }

    /**
     * Takes the wanted values without reading any file; update() later writes them out, with null
     * or empty entries replaced by the defaults.
     */
    public IdolServerConfig(String installdir, String dishHost, String idolHost,
            String fsfHost, String searchHost, String dishPort,
            String dishSvcPort, String aciPort, String ndxPort,
            String idolSvcPort, String fsfPort,
            String fsfSvcPort, String searchPort, String searchSvcPort) 
    {
        this.installdir = installdir;
        this.dishHost = dishHost;
        this.idolHost = idolHost;
        this.fsfHost = fsfHost;
        this.searchHost = searchHost;
        this.dishPort = dishPort;
        this.dishSvcPort = dishSvcPort;
        this.aciPort = aciPort;
        this.ndxPort = ndxPort;
        this.idolSvcPort = idolSvcPort;
        this.fsfPort = fsfPort;
        this.fsfSvcPort = fsfSvcPort;
        this.searchPort = searchPort;
        this.searchSvcPort = searchSvcPort;
   }
    
   
    /**
     * This method should be used to update all of the parameters on the idol config files;
     * this includes IDOLServer, DiSH and FileSystemFetch.
     * @return boolean isUpdated
     */
    public boolean update() throws Exception
    {
        // Without this system property, update() throws before it touches any file.
        _sDocuShareHome = System.getProperty("com.cymelia.docushare.install");
        if (_sDocuShareHome == null || _sDocuShareHome.equals(""))
        {
            throw new DSException(DSException.INSTALL_CONFIG_ERROR, 
                "no environmental setup.");
        }
        // A second, reading instance rooted at <home>/IDOLServer supplies the values currently on
        // disk; a key missing there gives null, which never equals a new value, so that key is
        // always written.
        String sIDOLHome = _sDocuShareHome + File.separator + "IDOLServer";
        IdolServerConfig cfg = new IdolServerConfig(sIDOLHome);
        // These statics must be set before the setters run, because each setter compares against
        // them.
        currentIDOLHost = cfg.getidolHost();
        currentDishHost = cfg.getdishHost();
        currentDishServerPort = cfg.getdishPort();
        currentDishSvcPort = cfg.getdishSvcPort();
        currentIDOLServerPort = cfg.getaciPort();
        currentIDOLIndexPort = cfg.getndxPort();
        currentIDOLSvcPort = cfg.getidolSvcPort();
        currentFSFServerPort = cfg.getfsfPort();
        currentFSFSvcPort = cfg.getfsfSvcPort();

        // the setters below only touch a config file if the value differs from the current one
       boolean bResult = true; 
       // Placeholder substitution runs first; if any of the three files fails, no host or port is
       // written.
       bResult = setInstallDir();
       if (!bResult)
       {
            return bResult;
       }
       
       
       // Each group stops at its first failed setter, which decides bResult.
       bResult = setdishHost(this.dishHost);
       bResult = bResult && setidolHost(this.idolHost);
       bResult = bResult && setfsfHost(this.fsfHost);
       bResult = bResult && setsearchHost(this.searchHost);
       if (!bResult)
       {
            return bResult;
       }
        
       // Ports run only after every host setter succeeded, in this fixed order, and the first
       // failing setter ends the chain.
       bResult = setdishPort(this.dishPort);
       bResult = bResult && setdishSvcPort(this.dishSvcPort);
       bResult = bResult && setaciPort(this.aciPort);
       bResult = bResult && setndxPort(this.ndxPort);
       bResult = bResult && setidolSvcPort(this.idolSvcPort);
       bResult = bResult && setfsfPort(this.fsfPort);
       bResult = bResult && setfsfSvcPort(this.fsfSvcPort);
       bResult = bResult && setsearchPort(this.searchPort);
       bResult = bResult && setsearchSvcPort(this.searchSvcPort);

        // True only if the install directory step and every called setter reported success.
        return bResult;
    }

    public boolean setdishHost(String host)
    {
        boolean result = true;
        dishHost = host;
        if (dishHost == null || dishHost.length() == 0)
        {
            dishHost = defaultHost;
        }

        if (!dishHost.equals(currentDishHost))  //if the same, doesn't change.
        {
            // The DiSH host is stored in the IDOL file's [License] section, not in the DiSH file.
            result = setIDOLConfigProperty("License", "LicenseServerHost", 
                         dishHost);
        }
        return result;
    }
    public String getdishHost()
    {
        return dishHost;
    }
    /**
     * A changed IDOL host is written only to FileSystemFetch's [Default] DreHost; the IDOL file
     * itself is not edited.
     */
    public boolean setidolHost(String host)
    {
        boolean result = true;
        idolHost = host;
        if (idolHost == null || idolHost.length() == 0)
        {
            idolHost = defaultHost;
        }
        
        if (!idolHost.equals(currentIDOLHost))  //if the same, doesn't change.
        {
            result = setFSFConfigProperty("Default", "DreHost", idolHost);
            if (!result) return result;
        }
        return result;
    }
    public String getidolHost()
    {
        return idolHost;
    }
    /**
     * Only stores the value; no file is written and the result is always true.
     */
    public boolean setfsfHost(String host)
    {
        fsfHost = host;
        return true;
    }
    public String getfsfHost()
    {
        return fsfHost;
    }
    /**
     * Only stores the value; getProps() sets it from the IDOL host, and no file holds it
     * separately.
     */
    public boolean setsearchHost(String host)
    {
        searchHost = host;
        return true;
    }
    public String getsearchHost()
    {
        return searchHost;
    }
    /**
     * One DiSH port feeds two files: the DiSH [Server] Port and the IDOL [License]
     * LicenseServerACIPort.
     */
    public boolean setdishPort(String port)
    {
        boolean result = true;
        dishPort = port;
        if (dishPort == null || dishPort.length() == 0)
        {
            dishPort = defaultDishServerPort;
        }
        if (!dishPort.equals(currentDishServerPort))
        {
            // If the DiSH write fails, the IDOL file is left as it is and false is returned.
            result = setDiSHConfigProperty("Server", "Port", dishPort);
            if (!result) return result;
            result = setIDOLConfigProperty("License", "LicenseServerACIPort", 
                         dishPort);
        }
        return result;
    }
    public String getdishPort()
    {
        return dishPort;
    }
    /**
     * Example: "" becomes "20002", and the DiSH [Service] ServicePort is written only if the value
     * read at update() differs.
     */
    public boolean setdishSvcPort(String port)
    {
        boolean result = true;
        dishSvcPort = port;
        if (dishSvcPort == null || dishSvcPort.length() == 0)
        {
            dishSvcPort = defaultDishSvcPort;
        }
        if (!dishSvcPort.equals(currentDishSvcPort))
        {
            result = setDiSHConfigProperty("Service", "ServicePort",  
                        dishSvcPort);
        }
        return result;
    }
    public String getdishSvcPort()
    {
        return dishSvcPort;
    }
    /**
     * The IDOL ACI port is copied into three places so the services stay consistent.
     */
    public boolean setaciPort(String port)
    {
        boolean result = true;
        aciPort = port;
        if (aciPort == null || aciPort.length() == 0)
        {
            aciPort = defaultIDOLServerPort;
        }
        if (!aciPort.equals(currentIDOLServerPort))
        {
            // Order: IDOL [Server] Port, then FileSystemFetch ACIPort, then QueryPort; a failure
            // skips the rest.
            result = setIDOLConfigProperty("Server", "Port", aciPort);
            if (!result) return result;
            result = setFSFConfigProperty("Default", "ACIPort", aciPort);
            if (!result) return result;
            result = setFSFConfigProperty("Default", "QueryPort", aciPort);
            if (!result) return result;
        }
        return result;
    }
    public String getaciPort()
    {
        return aciPort;
    }
    /**
     * The index port goes into IDOL [Server] IndexPort and FileSystemFetch [Default] DreIndexPort.
     */
    public boolean setndxPort(String port)
    {
        boolean result = true;
        ndxPort = port;
        if (ndxPort == null || ndxPort.length() == 0)
        {
            ndxPort = defaultIDOLIndexPort;
        }
        
        if (!ndxPort.equals(currentIDOLIndexPort))
        {
            result = setIDOLConfigProperty("Server", "IndexPort", ndxPort);
            if (!result) return result;
            result = setFSFConfigProperty("Default", "DreIndexPort", ndxPort);
        }
        return result;
    }
    public String getndxPort()
    {
        return ndxPort;
    }
    /**
     * Writes only IDOL [Service] ServicePort, when it differs from the value read at update().
     */
    public boolean setidolSvcPort(String port)
    {
        boolean result = true;
        idolSvcPort = port;
        if (idolSvcPort == null || idolSvcPort.length() == 0)
        {
            idolSvcPort = defaultIDOLSvcPort;
        }
        if (!idolSvcPort.equals(currentIDOLSvcPort))
        {
            result = setIDOLConfigProperty("Service", "ServicePort",  
                        idolSvcPort);
        }
        return result;
    }
    public String getidolSvcPort()
    {
        return idolSvcPort;
    }
    /**
     * Writes only FileSystemFetch [Server] Port; a null or empty port becomes "7000".
     */
    public boolean setfsfPort(String port)
    {
        boolean result = true;
        fsfPort = port;
        if (fsfPort == null || fsfPort.length() == 0)
        {
            fsfPort = defaultFSFServerPort;
        }
        if (!fsfPort.equals(currentFSFServerPort))
        {
            result = setFSFConfigProperty("Server", "Port", fsfPort);
        }
        return result;
    }
    public String getfsfPort()
    {
        return fsfPort;
    }
    /**
     * Writes only FileSystemFetch [Service] ServicePort; a null or empty port becomes "10223".
     */
    public boolean setfsfSvcPort(String port)
    {
        boolean result = true;
        fsfSvcPort = port;
        if (fsfSvcPort == null || fsfSvcPort.length() == 0)
        {
            fsfSvcPort = defaultFSFSvcPort;
        }
        if (!fsfSvcPort.equals(currentFSFSvcPort))
        {
            result = setFSFConfigProperty("Service", "ServicePort",  
                        fsfSvcPort);
        }
        return result;
    }
    public String getfsfSvcPort()
    {
        return fsfSvcPort;
    }
    /**
     * Only stores the port, with "9000" for null or empty; no file is written and the result is
     * always true.
     */
    public boolean setsearchPort(String port)
    {
        boolean result = true;
        searchPort = port;
        if (searchPort == null || searchPort.length() == 0)
        {
            searchPort = defaultSearchServerPort;
        }
        return result;
    }
    public String getsearchPort()
    {
        return searchPort;
    }
    /**
     * Only stores the port, with "9002" for null or empty; no file is written and the result is
     * always true.
     */
    public boolean setsearchSvcPort(String port)
    {
        boolean result = true;
        searchSvcPort = port;
        if (searchSvcPort == null || searchSvcPort.length() == 0)
        {
            searchSvcPort = defaultSearchSvcPort;
        }
        return result;
    }
    public String getsearchSvcPort()
    {
        return searchSvcPort;
    }

    /**
     * The path mixes File.separator with a literal "/" subfolder, so it resolves on platforms
     * whose file APIs accept "/".
     */
    public String getIDOLConfigProperty(String section, String propname)
    {
        String file = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg";
        return getConfigProperty(file, section, propname);
    }

    public boolean setIDOLConfigProperty(String section, String propname, String value)
    {
        String file = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg";
        return setConfigProperty(file, section, propname, value);
    }

    public String getDiSHConfigProperty(String section, String propname)
    {
        String file = installdir + File.separator + "DiSH/AutonomyDiSH.cfg";
        return getConfigProperty(file, section, propname);
    }

    public boolean setDiSHConfigProperty(String section, String propname, String value)
    {
        String file = installdir + File.separator + "DiSH/AutonomyDiSH.cfg";
        return setConfigProperty(file, section, propname, value);
    }

    public String getFSFConfigProperty(String section, String propname)
    {
        String file = installdir + File.separator + "FileSystemFetch/AutonomyFileSystemFetch.cfg";
        return getConfigProperty(file, section, propname);
    }

    public boolean setFSFConfigProperty(String section, String propname, String value)
    {
        String file = installdir + File.separator + "FileSystemFetch/AutonomyFileSystemFetch.cfg";
        return setConfigProperty(file, section, propname, value);
    }

    /**
     * Content servers are numbered from 0; for id 2 the file is installdir/content2/content2.cfg.
     */
    public String getContentConfigProperty(int id, String section, String propname)
    {
        String contentserver = "content" + id;
        String file =
            installdir + File.separator + contentserver + File.separator +
                contentserver + ".cfg";
        return getConfigProperty(file, section, propname);
    }

    public boolean setContentConfigProperty(int id, String section, String propname, String value)
    {
        String contentserver = "content" + id;
        String file =
            installdir + File.separator + contentserver + File.separator +
                contentserver + ".cfg";
        return setConfigProperty(file, section, propname, value);
    }

    /**
     * Returns 1 unless the IDOL file names a valid larger or smaller count.
     */
    public int getContentCount()
    {
        return contentcount;
    }

    /**
     * Each element is a Map keyed by "Server.Port", "Server.IndexPort" and "Service.ServicePort".
     */
    public Vector getContents()
    {
        return vcontents;
    }

    public boolean getDelayedSync()
    {
        return delayedSync;
    }

    public int getMaxSyncDelay()
    {
        return maxSyncDelay;
    }

    /**
     * Called only from the reading constructor; each read opens the file again and scans it from
     * the top.
     */
    private void getProps()
    {
        // The DiSH host is read from the IDOL file and the IDOL host from the FileSystemFetch
        // file, matching where the setters write them.
        dishHost = getIDOLConfigProperty("License", "LicenseServerHost");
        idolHost = getFSFConfigProperty("Default", "DreHost");
        fsfHost  = getDiSHConfigProperty("FileSystemFetch", "Host");
        // The search fields have no keys of their own and mirror the IDOL host, ACI port and
        // service port.
        searchHost  = idolHost;

        dishPort = getDiSHConfigProperty("Server", "Port");
        dishSvcPort = getDiSHConfigProperty("Service", "ServicePort");
        aciPort = getIDOLConfigProperty("Server", "Port");
        ndxPort = getIDOLConfigProperty("Server", "IndexPort");

        idolSvcPort = getIDOLConfigProperty("Service", "ServicePort");
        fsfPort = getFSFConfigProperty("Server", "Port");
        fsfSvcPort = getFSFConfigProperty("Service", "ServicePort");
        searchPort = aciPort;
        searchSvcPort = idolSvcPort;

        // Example: "Number=3" gives contentcount 3; a missing key or "abc" keeps 1.
        String scount = getIDOLConfigProperty("DistributionIDOLServers", "Number");
        if (scount != null)
        {
            try
            {
                contentcount = Integer.parseInt(scount);
            }
            catch (Exception e)
            {
            }
        }
        // The per-content maps are only filled when there is more than one content server; with
        // one, getContents returns an empty vector. Entry i is read from the file of content
        // server i, and each key is present only if that property was found.
        if (contentcount > 1)
        {
            for (int i = 0; i < contentcount; i++)
            {
                Map map = new HashMap();
                String aciport = getContentConfigProperty(i, "Server", "Port");
                if (aciport != null)
                    map.put("Server.Port", aciport);
                String indexport = getContentConfigProperty(i, "Server", "IndexPort");
                if (indexport != null)
                    map.put("Server.IndexPort", indexport);
                String svcport = getContentConfigProperty(i, "Service", "ServicePort");
                if (svcport != null)
                    map.put("Service.ServicePort", svcport);

                vcontents.addElement(map);
            }
        }
        // Boolean.parseBoolean gives true only for the text "true" in any case, with no trimming;
        // null or a missing key gives false.
        delayedSync = Boolean.parseBoolean(getIDOLConfigProperty("Server", "DelayedSync"));
        // A missing or non-numeric MaxSyncDelay leaves 0.
        String sdelay = getIDOLConfigProperty("Server", "MaxSyncDelay");
        if (sdelay != null)
        {
            try
            {
                maxSyncDelay = Integer.parseInt(sdelay.trim());
            }
            catch (NumberFormatException e)
            {
            }
        }
    }

    /**
     * Runs the placeholder substitution over DiSH, then FileSystemFetch, then IDOL, stopping at
     * the first failure, so later files keep their %INSTALLDIR% text.
     */
    private boolean setInstallDir() throws Exception
    {
        boolean result = true;
        String file = installdir + File.separator + "DiSH/AutonomyDiSH.cfg";
        result = setInstallDir(file);
        if (!result) return result;
        file = installdir + File.separator + "FileSystemFetch/AutonomyFileSystemFetch.cfg";
        result = setInstallDir(file);
        if (!result) return result;
        file = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg";
        result = setInstallDir(file);
        return result;
    }

    private boolean updateDish()
    {
        String file = installdir + File.separator + "DiSH/AutonomyDiSH.cfg";
        return setInstallDir(file);
    }

    private boolean updateFSF()
    {
        String file = installdir + File.separator + "FileSystemFetch/AutonomyFileSystemFetch.cfg";
        return setInstallDir(file);
    }

    private boolean updateIDOL()
    {
        String file = installdir + File.separator + "IDOL/AutonomyIDOLServer.cfg";
        return setInstallDir(file);
    }

    /**
     * Rewrites one file in UTF-8 with every %INSTALLDIR% replaced by installdir; the original is
     * kept as filename.bak, and any error is printed and gives false.
     */
    private boolean setInstallDir(String filename)
    {
        boolean bResult = false;
        try
        {
            BufferedReader in = null;
            PrintWriter out = null;

            // A leftover .new file from an earlier run is removed so the rewrite starts empty.
            String tempfile = filename + ".new";
            File newfile = new File(tempfile);
            if (newfile.exists())
                newfile.delete();

            in = new BufferedReader(
                           new InputStreamReader(
                                  new FileInputStream(filename),
                                  "UTF8"
                           )
                       );
            out = new PrintWriter(
                           new OutputStreamWriter(
                                   new FileOutputStream(tempfile),
                                   "UTF8"
                               ), true
                           );

            String buf;
            while ((buf = in.readLine()) != null)
            {
                // Lines without the placeholder are copied unchanged, though println gives every
                // line the platform line ending.
                int x = buf.indexOf("%INSTALLDIR%");
                if (x != -1)
                {
                    buf = replaceString(buf, "%INSTALLDIR%", installdir);
                }
                out.println(buf);
            }

            in.close();
            out.close();

            // Swap order: the original becomes .bak, then .new takes its name; an old .bak is
            // deleted first so the rename can succeed.
            File old = new File(filename);
            File bak = new File(filename + ".bak");
            if (bak.exists())
                bak.delete();
            if (!old.renameTo(bak))
            {
                System.out.println("IdolServerConfig.updateConfigFile: Error renaming to backup: " + filename);
                return false;
            }
            // If this rename fails, the original exists only as .bak and the new content stays in
            // .new.
            if (!newfile.renameTo(new File(filename)))
            {
                System.out.println("IdolServerConfig.updateConfigFile: Error renaming to new: " + filename);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            System.out.println("IdolServerConfig.updateConfigFile: Caught Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     *
     * @return boolean isSet
     */
    private boolean setConfigProperty(String filename, String section, String propname, String value)
    {
        // Delegates with addifabsent true, so a key missing from an existing section is added.
        return setConfigProperty(filename, section, propname, value, true);
    }

    /**
     *
     * @return boolean isSet
     */
    private boolean setConfigProperty(String filename, String section, String propname, String value, boolean addifabsent)
    {
        // False when the section is absent or an I/O error occurs; the file is then still
        // rewritten unchanged or left in whatever state the error stopped it.
        boolean bResult = false;
        try
        {
            File cfg = new File(filename);
            File bak = new File(filename + ".bak");
            if (bak.exists())
                bak.delete();
            // The current file is copied byte for byte to .bak and deleted, then rebuilt from
            // .bak; a missing file makes the copy throw, which returns false before anything is
            // deleted.
            copyFile(cfg, bak);
            cfg.delete();

            BufferedReader in = null;
            PrintWriter out = null;

            in = new BufferedReader(
                             new InputStreamReader(
                                           new FileInputStream(filename + ".bak"),
                                           "UTF8"
                                       )
                         );
            out = new PrintWriter(
                            new OutputStreamWriter(
                                            new FileOutputStream(filename),
                                            "UTF8"
                                        ), true
                         );

            String buf = null;
            // 0: before the section, 1: inside the section, 2: property written
            int state = 0;
            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    // The header must start the line; "[Server]" matches "[Server] ; note" but not
                    // " [Server]".
                    if (buf.startsWith("[" + section + "]"))
                    {
                        state = 1;
                        out.println(buf);
                    }
                    else
                    {
                        out.println(buf);
                    }
                }
                else if (state == 1)
                {
                    // Any line starting with "[" ends the section, so an absent property is
                    // inserted just before the next header, followed by a line holding a single
                    // space. If the section is the last one in the file, the property is added at
                    // the end once the loop ends.
                    if (buf.startsWith("["))
                    {
                        //if we're here it means that the <section> is found, but no property was
                        //define for <propname>
                        if (addifabsent)
                        {
                            out.println(propname + "=" + value);
                            out.println(" ");
                        }
                        out.println(buf);
                        state = 2;
                        bResult = true;
                    }
                    else
                    {
                        // The key is matched as "propname=", with no spaces around "=".
                        int x = buf.indexOf(propname + "=");
                        if (x != -1)
                        {
                            //we have found the propname, make sure that it's the beginning of line
                            if (x == 0)
                            {
                                // Only a match at column 0 is replaced, so looking for "Port"
                                // leaves "IndexPort=9001" alone, since there "Port=" sits at index
                                // 5; text after "=" is replaced, and a null value leaves nothing
                                // after "=".
                                String front = buf.substring(0, x+propname.length() + 1);
                                String newstr = front + (value == null?"":value);
                                out.println(newstr);
                                state = 2;
                                bResult = true;
                            }
                            else
                            {
                                out.println(buf);
                            }
                        }
                        else
                        {
                            out.println(buf);
                        }
                    }
                }
                else 
                {
                    // After the one change, every remaining line, including later copies of the
                    // same key, is copied unchanged.
                    out.println(buf);
                }
            }
            // The section ran to end of file without the key, so it is appended as the last line.
            if (state == 1)
            {
                if (addifabsent)
                {
                    out.println(propname + "=" + value);
                }
                bResult = true;
            }

            in.close();
            out.close();
            return bResult;
        }
        catch (Exception e)
        {
            System.out.println("IdolServerConfig.setConfigProperty: Caught Exception: " +
                e.getMessage());
        }
        return false;
    }

    /**
     * Returns the text after the first "=" of the first line in the section that starts with
     * propname, or null if the section or key is missing or the file cannot be read.
     */
    private String getConfigProperty(String filename, String section, String propname)
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(
                             new InputStreamReader(
                                           new FileInputStream(filename),
                                           "UTF8"
                                       )
                         );

            String value = null;
            String buf;
            // 0: before the section, 1: inside the section
            int state = 0;
            while ((buf = in.readLine()) != null)
            {
                // Lines starting with "//" are skipped, so a line disabled by commentLine is never
                // read as a value.
                if (buf.startsWith("//"))
                {
                    continue;
                }

                if (state == 0)
                {
                    // Unlike the writer, the reader finds the header anywhere in the line.
                    int x = buf.indexOf("[" + section + "]");
                    if (x != -1)
                    {
                        state = 1;
                    }
                }
                else
                {
                    // The value is not trimmed; "Port=9000 " gives "9000 ".
                    if (buf.startsWith(propname))
                    {
                        int x = buf.indexOf("=");
                        value = buf.substring(x + 1);
                        break;
                    }
                    else if (buf.startsWith("["))
                    {
                        // A line that starts with "[" and holds "]" is the next header and ends
                        // the search; a "[" line without "]" is skipped.
                        if (buf.indexOf(']') != -1)
                            break;
                    }
                }
            }
            in.close();
            return value;
        }
        catch (Exception e)
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e1) {}
            }
            System.out.println("IdolServerConfig.updateConfigFile: Caught Exception: " +
                e.getMessage());
        }
        // Reached only after an exception; the reader is closed in the catch block first.
        return null;
    }


    private void copyFile(String from, String to) throws Exception
    {
        // open the file
        BufferedReader in = null;
        PrintWriter out = null;

        File ffile = new File(from);
        if (!ffile.exists())
        {
            throw new Exception("Invalid input filename, " + from);
        }

        in = new BufferedReader(
                         new InputStreamReader(
                                       new FileInputStream(from),
                                       "UTF8"
                                   )
                     );
        out = new PrintWriter(
                        new OutputStreamWriter(
                                        new FileOutputStream(to),
                                        "UTF8"
                                    ), true
                     );

        String buf = null;
        while ((buf = in.readLine()) != null)
        {
            out.println(buf);
        }

        in.close();
        out.close();
    }

    /**
     * Raw byte copy with no character decoding, so the .bak copy is identical to the source.
     */
    public void copyFile(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[2048];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Replaces every occurrence by searching again from the start after each swap; "a%X%b%X%" with
     * "Y" gives "aYbY".
     */
    private String replaceString(String sString, String sCurrentString,
                       String sReplaceString)
    {
        String sReturn = sString;
        String sLeft = null;
        String sRight = null;
        int iIndex = sReturn.indexOf(sCurrentString);
        int iLength = sCurrentString.length();

        // Each pass rebuilds the string around the first remaining match.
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
     * Comments out (comment true) or restores (comment false) the first line in the section that
     * starts with the given text; a null section searches the whole file. It uses the same .bak
     * copy and rewrite as setConfigProperty.
     */
    public boolean commentLine(String filename, boolean comment, String section, String line)
    {
        boolean bResult = false;
        if (line == null)
        {
            System.out.println("commentLine: Invalid parameter.");
            return false;
        }

        try
        {
            File cfg = new File(filename);
            File bak = new File(filename + ".bak");
            if (bak.exists())
                bak.delete();
            copyFile(cfg, bak);
            cfg.delete();

            BufferedReader in = null;
            PrintWriter out = null;

            in = new BufferedReader(
                         new InputStreamReader(
                                       new FileInputStream(filename+".bak"),
                                       "UTF8"
                                   )
                     );
            out = new PrintWriter(
                        new OutputStreamWriter(
                                        new FileOutputStream(filename),
                                        "UTF8"
                                    ), true
                     );

            String buf = null;
            // 0: before the section, 1: inside the section, 2: line handled
            int state = 0;
            // With no section, matching starts at the first line of the file.
            if (section == null)
                state = 1;
            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    if (buf.startsWith("[" + section + "]"))
                    {
                        state = 1;
                    }
                    out.println(buf);
                }
                else if (state == 1)
                {
                    if (comment)
                    {
                        // Only the first matching line gets the "//" prefix, which
                        // getConfigProperty then skips.
                        if (buf.startsWith(line))
                        {
                            out.println("//"+buf);
                            state = 2;
                        }
                        else
                        {
                            out.println(buf);
                        }
                    }
                    else
                    {
                        // Restoring expects "//" directly before the text with no space, for
                        // example "//Port=9000" for line "Port=".
                        if (buf.startsWith("//"+line))
                        {
                            // Dropping the first two characters removes exactly the "//" prefix.
                            out.println(buf.substring(2));
                            state = 2;
                        }
                        else
                        {
                            out.println(buf);
                        }
                    }
                }
                else
                {
                    out.println(buf);
                }
            }

            in.close();
            out.close();
            // Returns true even when no line matched, since only I/O errors give false.
            return true;
        }
        catch (Exception e)
        {
            System.out.println("IdolTool.setConfigProperty: Caught Exception: " +
                e.getMessage());
        }

        return false;
    }

}
