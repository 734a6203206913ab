/*
 * Rewrites the connector configuration that lets IIS, Apache, Sun ONE and Netscape web servers
 * pass requests to the bundled Tomcat, all under <home>/tomcat/conf. A constructor stores the
 * install home, the settings object and the two roots in static fields. update() then picks the
 * Windows or Unix config directory and runs each rewriter in turn, combining their boolean
 * results. The registry, URI-map and worker rewriters copy an existing file line by line,
 * replacing or dropping known entries. The Apache, Sun ONE and Netscape rewriters replace an
 * existing file outright with generated text. Each rewriter writes a sibling file ending in .hld,
 * then deletes the original and renames the copy over it.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.common.CommonException;
import com.cymelia.docushare.impl.DSMainConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
 * All state is static, so a second instance overwrites the home, settings and roots an earlier one
 * stored, and every instance then works from the latest values.
 */
public class IISBridgeConfig {
    
    /**
     * Selectors passed to updateApache to choose the module directory; a value matching none of
     * them leaves the LoadModule line empty.
     */
    private static final int APACHE_1_3 = 0;
    private static final int APACHE_2_0 = 1;
    private static final int APACHE_2_2 = 2;
    
    /**
     * Install home; each rewriter returns false without touching any file while it is null.
     */
    private static String _sHome = null;
    private static boolean _bDebug = false;
    /**
     * Suffix of the temporary copy each rewriter writes beside its target, e.g.
     * workers.properties.hld, before renaming it over the original.
     */
    private static final String _sTempExt = ".hld";
    private static final String _sWorkerMapFile = "uriworkermap.properties";
    private static final String _sWorkerFile = "workers.properties";
    private static final String _sRegEditFile = "iis_redirect.reg";
    /**
     * The Windows directory holds the IIS files, while the Unix directory serves the registry, map
     * and worker files off Windows and always holds the Apache, Sun ONE and Netscape targets.
     */
    private static final String _sWindowsDir = "ntiis";
    private static final String _sUnixDir = "jk";
    private static final String _sApache13Dir = "apache1.3";
    private static final String _sApache20Dir = "apache2.0";
    private static final String _sApache22Dir = "apache2.2";
    private static final String _sApacheConfFile = "httpd.conf";
    private static final String _sSunOneConfFile = "obj.conf";
    private static final String _sNetscapeDir = "netscape";
    private static final String _sNetscapeConfFile = "obj.conf";
    private static final String _sSunOneDir = "sunone";

    /**
     * Set only by update(); the registry, map and worker rewriters build their input paths from
     * it, so they rely on update() having chosen it first.
     */
    private static String _sWorkingDir = null;
    private static String _sDocuShareCurrentRoot = "docushare";
    private static String _sDocuShareNewRoot = "docushare";
    
    /**
     * Supplies the bridge port, host DNS names and roots; only the two-argument constructor sets
     * it, and the map and worker rewriters read it.
     */
    private static TomcatConfig _tcConfig = null;

    /**
     * Records home and settings and derives both roots from the settings; a missing bridge port is
     * written back into the settings object as 8009, so other holders of tcConfig see that default
     * too.
     */
    public IISBridgeConfig(String sHome, TomcatConfig tcConfig) {
        // Boolean parsing ignores case: only the text "true" turns debug output on, and any other
        // value turns it off.
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if (sDebug != null)
            _bDebug = (new Boolean(sDebug)).booleanValue();

        _sHome = sHome;
        _tcConfig = tcConfig;
        // The worker-file rewriter later copies this port into worker.ajp13.port, so it needs a
        // value here.
        if (_tcConfig.getBridgePort() == null)
            _tcConfig.setBridgePort("8009");
        _sDocuShareCurrentRoot = Utility.verifyRoot(_tcConfig.getCurrentRoot());
        _sDocuShareNewRoot = Utility.verifyRoot(_tcConfig.getNewRoot());

    }

    /**
     * Sets only the debug flag and home; settings and roots keep whatever the static fields
     * already held, which for a first instance means no settings object and the default roots.
     */
    public IISBridgeConfig(String sHome) {
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if (sDebug != null)
            _bDebug = (new Boolean(sDebug)).booleanValue();
        _sHome = sHome;
    }

    /**
     * Returns true only if every step reports success. Because &= does not short-circuit, later
     * steps still run after one returns false, but a CommonException from any step stops the rest.
     */
    public boolean update() throws CommonException {
        if (_bDebug) System.out.println("IISBridgeConfig.update: start");

        // The os.name prefix decides both the config directory for the line-based files and,
        // inside the generators, library names and worker-file paths.
        boolean isWindows = System.getProperty("os.name").startsWith("Windows");


        if (isWindows) {

            // we are running tomcat on Windows
            _sWorkingDir = _sWindowsDir;
            if (_bDebug) System.out.println("IISBridgeConfig.update: windows - use " + _sWorkingDir);
        } else {

            // not running tomcat on windows
            _sWorkingDir = _sUnixDir;
            if (_bDebug) System.out.println("IISBridgeConfig.update: not windows - use " + _sWorkingDir);
        }
        boolean bResult = false;

        if (_bDebug) System.out.println("IISBridgeConfig.update: update reg edit file");
        // The registry step runs first and starts the result; each later step is ANDed into it.
        bResult = updateRegEditFile();

        if (_bDebug) System.out.println("IISBridgeConfig.update: update uriworkermap.properties file");
        bResult &= updateUriworkermapFile();

        if (_bDebug) System.out.println("IISBridgeConfig.update: update workers.properties file");
        bResult &= updateWorkerPropertiesFile();

        if (_bDebug) System.out.println("IISBridgeConfig.update: update Apache 1.3 file");
        // The Apache, Sun ONE and Netscape targets sit under the Unix directory on every OS; a
        // target that does not exist is skipped and counts as success.
        String sApache13File = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sApache13Dir + File.separator + _sApacheConfFile;
        bResult &= updateApache(sApache13File, APACHE_1_3);

        String sApache20File = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sApache20Dir + File.separator + _sApacheConfFile;
        if (_bDebug) System.out.println("IISBridgeConfig.update: update Apache 2.0 file");
        bResult &= updateApache(sApache20File, APACHE_2_0);

        String sApache22File = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sApache22Dir + File.separator + _sApacheConfFile;
        if (_bDebug) System.out.println("IISBridgeConfig.update: update Apache 2.2 file");
        bResult &= updateApache(sApache22File, APACHE_2_2);
        
        if (_bDebug) System.out.println("IISBridgeConfig.update: update SunOne file");
        String sSunOneFile = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sSunOneDir + File.separator + _sSunOneConfFile;
        bResult &= updateSunOne(sSunOneFile);

        if (_bDebug) System.out.println("IISBridgeConfig.update: update Netscape file");
        String sNetscapeFile = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sNetscapeDir  + File.separator + _sNetscapeConfFile;
        bResult &= updateNetscape(sNetscapeFile);

        if (_bDebug) System.out.println("IISBridgeConfig.update: finished so return");

        return bResult;
    }
    
    /**
        Tokens look like:
            "log_level"=""
            "log_file"=""
            "worker_file"=""
            "worker_mount_file"=""
    */
    private boolean updateRegEditFile() throws CommonException {

        // Rewrites the three path values in the IIS redirector .reg file so they point at this
        // install, copying every other line unchanged.
        FileOutputStream fos = null;
        FileInputStream ios = null;
        InputStreamReader isr = null;
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        String sInputFileName = null;
        String sOutputFileName = null;
        boolean bDone = false;
        String sInputLine = null;
        StringTokenizer st = null;

        if (null == _sHome)
            return false;

        // Off Windows the registry file is left alone and the step reports success.
        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        if (!isWindows)
            return true;

        // E.g. home C:\DS and directory ntiis give C:\DS\tomcat\conf\ntiis\iis_redirect.reg, with
        // the copy written to iis_redirect.reg.hld.
        sInputFileName = new String(_sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sWorkingDir + File.separator + _sRegEditFile);
        sOutputFileName = new String(sInputFileName + _sTempExt);

        // Registry string values escape backslashes, so the home is doubled and every separator
        // appended below is also written as two backslashes.
        String sHomeDoubleBackSlashes = Utility.toDoubleBackSlashes(_sHome);

        try {
            ios = new FileInputStream(sInputFileName);
            isr = new InputStreamReader(ios);
            br = new BufferedReader(isr);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            sInputLine = br.readLine();
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }

        // Each line is split on '='. A line whose first token is one of the quoted path keys is
        // replaced whole, and any other line, including a blank line that gives no tokens, is
        // copied as read.
        while (false == bDone) {
            if (_bDebug)  System.out.println(sInputLine);
            try {
                st = new StringTokenizer(sInputLine, "=");
            }
            catch (Exception e) {
                throw new CommonException(e.getMessage(), e);
            }
            if (false == bDone) {
                if (st.countTokens() > 0) {
                    // The key is compared with its quotes and without case, so "LOG_FILE" matches,
                    // but spaces before the '=' become part of the token and stop the match.
                    String sFirstToken = st.nextToken();
                    // line is of the type <TOKEN>=<VALUE>

                    if (sFirstToken.equalsIgnoreCase("\"log_file\"")) {
                        try {
                            // With home C:\DS this writes
                            // "log_file"="C:\\DS\\tomcat\\logs\\iis_redirect.log"; the old value
                            // after '=' is discarded.
                            bw.write("\"log_file\"=\"" + sHomeDoubleBackSlashes + "\\\\tomcat\\\\logs\\\\iis_redirect.log\"");
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else if (sFirstToken.equalsIgnoreCase("\"worker_file\"")) {
                        try {
                            // E.g.
                            // "worker_file"="C:\\DS\\tomcat\\conf\\ntiis\\workers.properties",
                            // using the directory chosen by update().
                            bw.write("\"worker_file\"=\"" + sHomeDoubleBackSlashes + "\\\\tomcat\\\\conf\\\\" + _sWorkingDir + "\\\\" + _sWorkerFile + "\"");
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else if (sFirstToken.equalsIgnoreCase("\"worker_mount_file\"")) {
                        try {
                            bw.write("\"worker_mount_file\"=\"" + sHomeDoubleBackSlashes + "\\\\tomcat\\\\conf\\\\" + _sWorkingDir + "\\\\" + _sWorkerMapFile + "\"");
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else {
                        try {
                            bw.write(sInputLine);
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }

                } else {
                    // pass through the blank lines
                    try {
                        bw.write(sInputLine);
                        bw.newLine();
                    }
                    catch (Exception e) {
                        throw new CommonException(e.getMessage(), e);
                    }
                }
            }
            try {
                // The loop ends only when readLine returns null, so the last line is handled
                // before bDone is set.
                sInputLine = br.readLine();
                if (null == sInputLine)
                    bDone = true;
            }
            catch (IOException e) {
                throw new CommonException(e.getMessage(), e);
            }
        }

        // Closing the buffered writer flushes it and closes the output stream beneath it, so the
        // .hld file is complete on disk before the rename.
        try {
            ios.close();
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        // Delete then rename: the result is true only if both succeed, and the rename is still
        // attempted when the delete fails.
        File fInputFileName = new File(sInputFileName);
        File fOutputFileName = new File(sOutputFileName);
        boolean bWorked = fInputFileName.delete();

        bWorked &= fOutputFileName.renameTo(fInputFileName);
        return bWorked;
    }

    /**
    	Tokens look like:
            # comments
            default.worker and other stuff
            old roots: $(docushare).*
               or /docushare/* (where x=docushare) ...
               or / ...
               or /localhost/ ...
               or /localhost/docushare/* (where x=docushare)
                                  /*
                                  /
            new roots: /docushare
                          docushare/*
                          localhost/docushare
                          localhost/docushare/*
    */
    private boolean updateUriworkermapFile() throws CommonException {

        // Rebuilds the URI-to-worker map in two passes: first copy every line except mappings tied
        // to the current or new root, then append a fresh set of mappings for the new root under
        // the bare path, both host names and localhost.
        FileOutputStream fos = null;
        FileInputStream ios = null;
        InputStreamReader isr = null;
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        String sInputFileName = null;
        String sOutputFileName = null;
        boolean bDone = false;
        String sInputLine = null;
        StringTokenizer st = null;

        if (null == _sHome)
            return false;

        // Read from the directory update() chose, so on Windows this is the IIS map and elsewhere
        // the Unix one.
        sInputFileName = new String(_sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sWorkingDir + File.separator + _sWorkerMapFile);
        sOutputFileName = new String(sInputFileName + _sTempExt);

        bDone = false;
        try {
            ios = new FileInputStream(sInputFileName);
            isr = new InputStreamReader(ios);
            br = new BufferedReader(isr);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        // need to make sure tha the old docushare uri mapping is not in the new file already.

        try {
            // An empty file gives null here; the loop then skips the body, reads null again and
            // stops, so the output holds only the appended mappings.
            sInputLine = br.readLine();
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }

        // sRight holds the text before the first '=', the mapped path of the line.
        String sRight = null;
        boolean bFound = false;
        while (false == bDone) {
            bFound = false;
            if (_bDebug)  System.out.println(sInputLine);
            try {
                if (sInputLine != null) {
                    if (sInputLine.equals("")) {
                        bw.write(sInputLine);
                        bw.newLine();
                    }
                    else {
                        // Comment lines and default.worker lines are always kept, so the worker
                        // name that the appended $(default.worker) entries refer to survives.
                        if (sInputLine.startsWith("#")) {
                            bw.write(sInputLine);
                            bw.newLine();
                        }
                        else {
                            if (sInputLine.startsWith("default.worker")) {
                                bw.write(sInputLine);
                                bw.newLine();
                            }
                            else {
                                // this is where the old docushare settings live

                                if (_bDebug) System.out.println("check for roots");

                                // The tokenizer skips leading delimiters, so a line starting with
                                // '=' yields its value as the path.
                                st = new StringTokenizer(sInputLine, "=");
                                // line is of the type <PATH>=$(docushare)..... for NT and Linux and iPlanet 
                                // but for iis and apache,  it can be of the type
                                //    /=ajp13:.........
                                //    /*=ajp13:.........

                                if (st.hasMoreElements()) {
                                    sRight = (String)st.nextElement();
                                } else {
                                    sRight = "";
                                }
                                if (_sDocuShareCurrentRoot.equals("") && (sRight.equals("/") || sRight.equals("/*"))) {
                                    bFound = true;
                                } else {
                                    // check to see if the line is for old docushare root
                                    if (!_sDocuShareCurrentRoot.equals("") && sRight.indexOf(_sDocuShareCurrentRoot) != -1) {
                                        bFound = true;
                                    } else {
                                        // check to see if the line is for new docushare root
                                        if (_sDocuShareNewRoot.equals("") ? (sRight.equals("/") || sRight.equals("/*")) : sRight.indexOf(_sDocuShareNewRoot) != -1) {
                                            bFound = true;
                                        }
                                    }
                                }
                                if (false == bFound) {
                                    // not old or new docushare root so copy the line anyway
                                    bw.write(sInputLine);
                                    bw.newLine();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                throw new CommonException(e.getMessage(), e);
            }

            try {
                sInputLine = br.readLine();
                if (null == sInputLine)
                    bDone = true;
            }
            catch (IOException e) {
                throw new CommonException(e.getMessage(), e);
            }
        }

        if (_bDebug) System.out.println("end of phase one");

        try {
            // add first in case of root undocushare

            if (_sDocuShareNewRoot.equals("")) {
                // match at the root, with something after the root, esp /docushare/*

                bw.write("/=$(default.worker)");
                bw.newLine();
                bw.write("/*=$(default.worker)");
                bw.newLine();

                // First we check to see if the host DNS name is the same as the full DNS name. If not, then we check the
                // full DNS name mapping.

                if (!_tcConfig.getFullHostDNSName().equals(_tcConfig.getHostDNSName())) {
                    bw.write("/" + _tcConfig.getFullHostDNSName().toLowerCase() + "/=$(default.worker)");
                    bw.newLine();
                    bw.write("/" + _tcConfig.getFullHostDNSName().toLowerCase() + "/*=$(default.worker)");
                    bw.newLine();
                }

                // now we check the default mapping to the host DNS name

                bw.write("/" + _tcConfig.getHostDNSName().toLowerCase() + "/=$(default.worker)");
                bw.newLine();
                bw.write("/" + _tcConfig.getHostDNSName().toLowerCase() + "/*=$(default.worker)");
                bw.newLine();

                // mapping for localhost

                bw.write("/localhost/=$(default.worker)");
                bw.newLine();
                bw.write("/localhost/*=$(default.worker)");
                bw.newLine();
            }  else {
                // match at the root, with something after the root, esp /docushare/*

                bw.write("/" + _sDocuShareNewRoot + "=$(default.worker)");
                bw.newLine();
                bw.write("/" + _sDocuShareNewRoot + "/*=$(default.worker)");
                bw.newLine();

                // First we check to see if the host DNS name is the same as the full DNS name. If not, then we check the
                // full DNS name mapping.

                if (!_tcConfig.getFullHostDNSName().equals(_tcConfig.getHostDNSName())) {
                    bw.write("/" + _tcConfig.getFullHostDNSName().toLowerCase() + "/" + _sDocuShareNewRoot + "=$(default.worker)");
                    bw.newLine();
                    bw.write("/" + _tcConfig.getFullHostDNSName().toLowerCase() + "/" + _sDocuShareNewRoot + "/*=$(default.worker)");
                    bw.newLine();
                }

                // now we check the default mapping to the host DNS name

                bw.write("/" + _tcConfig.getHostDNSName().toLowerCase() + "/" + _sDocuShareNewRoot + "=$(default.worker)");
                bw.newLine();
                bw.write("/" + _tcConfig.getHostDNSName().toLowerCase() + "/" + _sDocuShareNewRoot + "/*=$(default.worker)");
                bw.newLine();

                // mapping for localhost

                bw.write("/localhost/" + _sDocuShareNewRoot + "=$(default.worker)");
                bw.newLine();
                bw.write("/localhost/" + _sDocuShareNewRoot + "/*=$(default.worker)");
                bw.newLine();
            }
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }


        try {
            ios.close();
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        File fInputFileName = new File(sInputFileName);
        File fOutputFileName = new File(sOutputFileName);
        // Same replace step as the other rewriters: true only if both the delete and the rename
        // succeed.
        boolean bWorked = fInputFileName.delete();

        bWorked &= fOutputFileName.renameTo(fInputFileName);

        return bWorked;

    }

    /**
        Tokens look like:
            workers.tomcat_home=/....../quick
            workers.java_home=/....../quick/JRE
            worker.ajp13.port=8009

    */
    private boolean updateWorkerPropertiesFile() throws CommonException {

        // Copies workers.properties line by line, replacing the Tomcat home, Java home and AJP
        // port values and copying all other lines as read.
        FileOutputStream fos = null;
        FileInputStream ios = null;
        InputStreamReader isr = null;
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        String sInputFileName = null;
        String sOutputFileName = null;
        boolean bDone = false;
        String sInputLine = null;
        StringTokenizer st = null;

        if (null == _sHome)
            return false;

        sInputFileName = new String(_sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sWorkingDir + File.separator + _sWorkerFile);
        sOutputFileName = new String(sInputFileName + _sTempExt);

        bDone = false;
        try {
            ios = new FileInputStream(sInputFileName);
            isr = new InputStreamReader(ios);
            br = new BufferedReader(isr);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            sInputLine = br.readLine();
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }

        while (false == bDone) {
            if (_bDebug) System.out.println(sInputLine);
            try {
                // Keys are matched whole and without case against the text before the first '=',
                // so a key followed by spaces is copied unchanged.
                st = new StringTokenizer(sInputLine, "=");
            }
            catch (Exception e) {
                throw new CommonException(e.getMessage(), e);
            }
            if (false == bDone) {
                if (st.countTokens() > 0) {
                    String sFirstToken = st.nextToken();
                    // line is of the type <TOKEN>=<VALUE>

                    if (sFirstToken.equalsIgnoreCase("workers.tomcat_home")) {
                        try {
                            // E.g. home /opt/ds gives workers.tomcat_home=/opt/ds/tomcat, with the
                            // platform separator.
                            bw.write("workers.tomcat_home=" + _sHome + File.separator + "tomcat");
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else if (sFirstToken.equalsIgnoreCase("workers.java_home")) {
                        try {
                            // The JDK_VERSION constant is used as a directory name directly under
                            // the install home.
                            bw.write("workers.java_home="+ _sHome + File.separator + DSMainConstants.JDK_VERSION);
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else if (sFirstToken.equalsIgnoreCase("worker.ajp13.port")) {
                        try {
                            // The port comes from the settings, which the two-argument constructor
                            // defaults to 8009 when none was set.
                            bw.write("worker.ajp13.port=" + _tcConfig.getBridgePort());
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }
                    else {
                        try {
                            bw.write(sInputLine);
                            bw.newLine();
                        }
                        catch (Exception e) {
                            throw new CommonException(e.getMessage(), e);
                        }
                    }

                } else {
                    // pass through the blank lines
                    try {
                        bw.write(sInputLine);
                        bw.newLine();
                    }
                    catch (Exception e) {
                        throw new CommonException(e.getMessage(), e);
                    }
                }
            }
            try {
                sInputLine = br.readLine();
                if (null == sInputLine)
                    bDone = true;
            }
            catch (IOException e) {
                throw new CommonException(e.getMessage(), e);
            }
        }

        try {
            ios.close();
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        File fInputFileName = new File(sInputFileName);
        File fOutputFileName = new File(sOutputFileName);
        boolean bWorked = fInputFileName.delete();

        bWorked &= fOutputFileName.renameTo(fInputFileName);

        return bWorked;

    }

    /**
     * Replaces the httpd.conf at sFile with generated mod_jk directives; the existing content is
     * never read. It returns true without writing when the file is missing, and false when the
     * home is unset.
     */
    private boolean updateApache(String sFile, int iVersion) throws CommonException {

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        String sOutputFileName = null;

        if (null == _sHome)
            return false;

        File fFile = new File(sFile);
        if (!fFile.exists())
            return true;        // just skip this since the file just isn't there

        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        sOutputFileName = new String(sFile + _sTempExt);

        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        // E.g. home /opt/ds gives /opt/ds/tomcat/bin/native/, to which the version directory and
        // module file are added.
        String sBinDir = _sHome + File.separator + "tomcat" + File.separator + "bin" + File.separator + "native" + File.separator;
        try {
            bw.write("#");
            bw.newLine();
            bw.write("# httpd.conf additions for DocuShare tomcat bridge");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("");
            bw.newLine();
            // The IfModule guard loads mod_jk only if the server has not already loaded it.
            bw.write("<IfModule !mod_jk.c>");
            bw.newLine();
            
            // Apache 1.3 and 2.0 use mod_jk.dll on Windows and mod_jk.so elsewhere; the 2.2 branch
            // always names mod_jk.so.
            if (iVersion == APACHE_1_3) {
                if (isWindows) {
                    bw.write("  LoadModule jk_module \"" + sBinDir + _sApache13Dir + File.separator + "mod_jk.dll\"");
                }
                else {
                    bw.write("  LoadModule jk_module \"" + sBinDir + _sApache13Dir + File.separator + "mod_jk.so\"");
                }
            } else if (iVersion == APACHE_2_0) {
                if (isWindows) {
                    bw.write("  LoadModule jk_module \"" + sBinDir + _sApache20Dir + File.separator + "mod_jk.dll\"");
                }
                else {
                    bw.write("  LoadModule jk_module \"" + sBinDir + _sApache20Dir + File.separator + "mod_jk.so\"");
                }
            } else if (iVersion == APACHE_2_2) {
                bw.write("  LoadModule jk_module \"" + sBinDir + _sApache22Dir + File.separator + "mod_jk.so\"");
            }
            bw.newLine();
            bw.write("</IfModule>");
            bw.newLine();
            bw.write("");
            bw.newLine();
            // The worker file named here follows the OS, matching the directory update() picks for
            // workers.properties.
            if (isWindows) {
                bw.write("JkWorkersFile \"" + _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sWindowsDir + File.separator + _sWorkerFile + "\"");
            }
            else {
                bw.write("JkWorkersFile \"" + _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sUnixDir + File.separator + _sWorkerFile + "\"");
            }
            bw.newLine();
            bw.write("JkLogFile \"" + _sHome + File.separator + "tomcat" + File.separator + "logs" + File.separator + "mod_jk.log\"");
            bw.newLine();
            bw.write("JkLogLevel " + "emerg ");
            bw.newLine();
            bw.write("");
            bw.newLine();
            if (_sDocuShareNewRoot != null && !_sDocuShareNewRoot.equals("")) {
                bw.write("JkMount /" + "examples"+ " " + "ajp13 ");
                bw.newLine();
                bw.write("JkMount /" + "examples" + "/* " + "ajp13 ");
                bw.newLine();
                bw.write("JkMount /" + _sDocuShareNewRoot + " " + "ajp13 ");
                bw.newLine();
                bw.write("JkMount /" + _sDocuShareNewRoot + "/* " + "ajp13 ");
                bw.newLine();
            } else {
                // match at the root, with something after the root, esp /docushare/*
                bw.write("JkMount /" + " " + "ajp13 ");
                bw.newLine();
                bw.write("JkMount /" + "* " + "ajp13 ");
                bw.newLine();
            }
            bw.write("");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("# httpd.conf additions for DocuShare tomcat bridge ");
            bw.newLine();
            bw.write("#");
            bw.newLine();
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        File fOutputFileName = new File(sOutputFileName);
        // The original is deleted and the generated copy renamed over it; both must succeed for
        // true.
        boolean bWorked = fFile.delete();

        bWorked &= fOutputFileName.renameTo(fFile);

        return bWorked;
    }

    /**
     * Replaces the obj.conf at sFile with NSAPI directives that load the redirector library, point
     * it at the worker file and log, and send the application paths to a tcservlet object served
     * by the ajp13 worker. A missing file is skipped with success.
     */
    private boolean updateSunOne(String sFile) throws CommonException {

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        String sOutputFileName = null;

        if (null == _sHome)
            return false;

        File fFile = new File(sFile);
        if (!fFile.exists())
            return true;        // just skip this since the file just isn't there

        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        sOutputFileName = new String(sFile + _sTempExt);

        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        String sLine = null;
        try {
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of magus.conf file for Sun ONE version 6");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun ONE version 4");
            bw.newLine();
            // The library is nsapi_redirect.dll on Windows and nsapi_redirector.so elsewhere.
            sLine = "Init fn=\"load-modules\" funcs=\"jk_init,jk_service\" shlib=\"";
            sLine += _sHome + File.separator + "tomcat" + File.separator + "bin";
            sLine += File.separator + "native";
            if (isWindows) {
                sLine += File.separator + "nsapi_redirect.dll\"";
            } else {
                sLine += File.separator + "nsapi_redirector.so\"";
            }
            // Backslashes become forward slashes, e.g. C:\DS\tomcat\bin\native\nsapi_redirect.dll
            // is written as C:/DS/tomcat/bin/native/nsapi_redirect.dll.
            sLine = sLine.replace('\\', '/');
            bw.write(sLine);
            bw.newLine();
            sLine = "Init fn=\"jk_init\" worker_file=\"";
            // The worker directory follows the OS as in updateApache; log level emerg and the
            // nsapi.log path are fixed, and the whole line is slash-converted like the library
            // line.
            sLine += _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator;
            if (isWindows) {
                sLine += _sWindowsDir;
            } else {
                sLine += _sUnixDir;
            }
            sLine += File.separator + _sWorkerFile + "\" log_level=\"" + "emerg" + "\"";
            sLine += " log_file=\"" + _sHome + File.separator + "tomcat" + File.separator + "logs" + File.separator + "nsapi.log\"";
            sLine = sLine.replace('\\', '/');
            bw.write(sLine);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun One");
            bw.newLine();
            if (_sDocuShareNewRoot != null && !_sDocuShareNewRoot.equals("")) {
                bw.write("NameTrans fn=\"assign-name\" from=\"/servlet/*\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/examples/*\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/" + _sDocuShareNewRoot + "\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/" + _sDocuShareNewRoot + "/*\"" + " name=\"tcservlet\"");
                bw.newLine();
            } else {
                // match at the root, with something after the root, esp /docushare/*
                bw.write("NameTrans fn=\"assign-name\" from=\"/\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/*\"" + " name=\"tcservlet\"");
                bw.newLine();
            }
            bw.write("");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun One");
            bw.newLine();
            // Every NameTrans above assigns the name tcservlet, so this object receives all those
            // requests and hands them to jk_service.
            bw.write("<Object name=\"tcservlet\">");
            bw.newLine();
            bw.write("ObjectType fn=force-type type=text/plain");
            bw.newLine();
            bw.write("Service fn=\"jk_service\" worker=\"ajp13\"");
            bw.newLine();
            bw.write("</Object>");
            bw.newLine();
        }
        catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        File fOutputFileName = new File(sOutputFileName);
        // Replace step shared with the other rewriters: delete the original, rename the copy, and
        // report true only if both succeed.
        boolean bWorked = fFile.delete();

        bWorked &= fOutputFileName.renameTo(fFile);

        return bWorked;
    }

    /**
     * Writes the same text as updateSunOne, to the Netscape obj.conf, with the same skip,
     * temp-file and rename handling; a change to one's output does not carry over to the other.
     */
    private boolean updateNetscape(String sFile) throws CommonException {

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        String sOutputFileName = null;

        if (null == _sHome)
            return false;

        File fFile = new File(sFile);
        if (!fFile.exists())
            return true;        // just skip this since the file just isn't there

        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        sOutputFileName = new String(sFile + _sTempExt);

        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        String sLine = null;
        try {
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of magus.conf file for Sun ONE version 6");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun ONE version 4");
            bw.newLine();
            // Library line: dll on Windows, so elsewhere, then converted to forward slashes.
            sLine = "Init fn=\"load-modules\" funcs=\"jk_init,jk_service\" shlib=\"";
            sLine += _sHome + File.separator + "tomcat" + File.separator + "bin";
            sLine += File.separator + "native";
            if (isWindows) {
                sLine += File.separator + "nsapi_redirect.dll\"";
            } else {
                sLine += File.separator + "nsapi_redirector.so\"";
            }
            sLine = sLine.replace('\\', '/');
            bw.write(sLine);
            bw.newLine();
            // Worker-file, log-level and log-file line, built from the OS-specific config
            // directory and slash-converted.
            sLine = "Init fn=\"jk_init\" worker_file=\"";
            sLine += _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator;
            if (isWindows) {
                sLine += _sWindowsDir;
            } else {
                sLine += _sUnixDir;
            }
            sLine += File.separator + _sWorkerFile + "\" log_level=\"" + "emerg" + "\"";
            sLine += " log_file=\"" + _sHome + File.separator + "tomcat" + File.separator + "logs" + File.separator + "nsapi.log\"";
            sLine = sLine.replace('\\', '/');
            bw.write(sLine);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun One");
            bw.newLine();
            if (_sDocuShareNewRoot != null && !_sDocuShareNewRoot.equals("")) {
                bw.write("NameTrans fn=\"assign-name\" from=\"/servlet/*\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/examples/*\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/" + _sDocuShareNewRoot + "\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/" + _sDocuShareNewRoot + "/*\"" + " name=\"tcservlet\"");
                bw.newLine();
            } else {
                // match at the root, with something after the root, esp /docushare/*
                bw.write("NameTrans fn=\"assign-name\" from=\"/\"" + " name=\"tcservlet\"");
                bw.newLine();
                bw.write("NameTrans fn=\"assign-name\" from=\"/*\"" + " name=\"tcservlet\"");
                bw.newLine();
            }
            bw.write("");
            bw.newLine();
            bw.write("#");
            bw.newLine();
            bw.write("# In init section of obj.conf file for Netscape/iPlanet/Sun One");
            bw.newLine();
            // The object named by the NameTrans lines, served by jk_service through the ajp13
            // worker.
            bw.write("<Object name=\"tcservlet\">");
            bw.newLine();
            bw.write("ObjectType fn=force-type type=text/plain");
            bw.newLine();
            bw.write("Service fn=\"jk_service\" worker=\"ajp13\"");
            bw.newLine();
            bw.write("</Object>");
            bw.newLine();
        }
         catch (IOException e) {
            throw new CommonException(e.getMessage(), e);
        }
        try {
            bw.flush();
            bw.close();
        }
        catch (Exception e) {
            throw new CommonException(e.getMessage(), e);
        }

        File fOutputFileName = new File(sOutputFileName);
        // True only if the original is deleted and the generated copy takes its name.
        boolean bWorked = fFile.delete();

        bWorked &= fOutputFileName.renameTo(fFile);

        return bWorked;
    }

}
