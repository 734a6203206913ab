package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/** 
 * A tool for reading the IDOL servers' cfg files and resetting the
 * servers' license and data files.
 */

public class MonitorIdolTool 
{
    private String dirname = null;
    private BufferedReader in = null;

    private SortedMap<String, String> dishmap = null;
    private SortedMap<String, String> fsfmap = null;
    private SortedMap<String, String> idolmap = null;
    private Vector<SortedMap<String, String>> vcontent = null;

    private String dishpath = null;
    private String idolpath = null;
    private String fsfpath = null;

    private String dishcfgpath = null;
    private String idolcfgpath = null;
    private String fsfcfgpath = null;

    private int contentcount = 1;
    private String dbname = "db_0";
    private static boolean timing = false;
    private static boolean singlecommand = false;

    public static String DISH = "DiSH";
    public static String IDOL = "IDOL";
    public static String CONTENT = "content";
    public static String FSF = "FileSystemFetch";

    public static String DISH_CFG = "AutonomyDiSH.cfg";
    public static String IDOL_CFG = "AutonomyIDOLServer.cfg";
    public static String CONTENT_CFG = "content.cfg";
    public static String FSF_CFG = "AutonomyFileSystemFetch.cfg";


    protected static Logger log = Logger.getLogger(MonitorIdolTool.class);

    /** 
     * Creates an instance of MonitorIdolTool that uses an input stream.
     * @throws Exception if there is an error.
     */
    public MonitorIdolTool(String dirname) throws Exception
    {
        if (dirname == null)
        {
            File f = new File(".");
            String p1 = f.getAbsolutePath();
            // Strips the trailing "." from the absolute path of "." so that getParent yields the
            // parent of the working directory; the default root is therefore a sibling
            // "IDOLServer" directory.
            String p2 = p1.substring(0, p1.length() - 1);
            File f2 = new File(p2);
            String fpath = f2.getParent();
            dirname = fpath + File.separator + "IDOLServer";
        }

        this.dirname = dirname;
        File fdir = new File(dirname);
        // A missing or non-directory root fails construction here, before any cfg path is built or
        // any file is read.
        if ((fdir.exists() == false) || (fdir.isDirectory() == false)) {
            throw new Exception("Invalid directory.");
        }

        dishpath = dirname + File.separator + DISH;
        idolpath = dirname + File.separator + IDOL;
        fsfpath = dirname + File.separator + FSF;

        dishcfgpath = dishpath + File.separator + DISH_CFG;
        idolcfgpath = idolpath + File.separator + IDOL_CFG;
        fsfcfgpath = fsfpath + File.separator + FSF_CFG;

        in = new BufferedReader(new InputStreamReader(System.in));

        dishmap = new TreeMap<>();
        idolmap = new TreeMap<>();
        fsfmap  = new TreeMap<>();
        vcontent = new Vector<>(1);

        // The maps must be allocated before this call, since it clears and fills them;
        // contentcount is also set as a side effect, and every later reset decision depends on it.
        getConfigData();
        // The second pass runs with contentcount already read from the IDOL cfg, so getIdolCfgData
        // can take the single-content or multi-content branch for idolmap on this pass.
        getConfigData();
    }

    /** 
     * Runs this application with the specified command.
     *
     * @throws Exception if there is an error.
     */
    public void run(String args) throws Exception
    {
        String s;
        if (singlecommand == false)
        {
            while (true)
            {
                log.info("\n >");
                s = in.readLine();
                if (s == null || s.length() == 0)
                {
                    break;
                }

                if (s.equals("exit") || s.equals("q"))
                {
                    break;
                }

                try
                {
                    String command = getCommand(s);
                    processCommand(s);
                    logit(command + ": Done.");
                }

                catch (Exception pe)
                {
                    logit("Caught Exception: " + pe.toString());
                }
            }

            return;
        }

        try
        {
            String command = getCommand(args);
            processCommand(args);
            logit(command + ": Done.");
        }

        catch (Exception pe)
        {
            logit("Caught Exception: " + pe.toString());
        }
    }

    /** 
     * Process the command line input.
     *
     * @param input The command input String.
     * @throws Exception if there is an error.
     */
    public void processCommand(String input) throws Exception
    {
        String command = getCommand(input);
        String[] args = getArgs(input);

        if (command == null || command.length() == 0)
        {
            logit("Error: Invalid command.");
            return;
        }

        try 
        {
            if (command.equals("resetlicense"))
            {
                // reset the dish dir, then the idol and content license data
                resetDir(dishpath);
                resetIdolLicenseData();
            }

            else
            {
                logit("Error: Unsupported command.");
            }
        }

        catch (Exception e)
        {
            logit("run: Caught exception: " + e.getMessage());
            throw e;
        }
    }

    /** 
     * Gets the value of the specified port key from the map associated
     * with the specified server.
     *
     * @param server The name of the server.
     * @param portkey The key/string for the port number.
     * @return The port number value if found; 0 if an error occurs.
     */
    public int getPortNumber(String server, String portkey)
    {
        int port = 0;
          
        SortedMap map = getMap(server);
        String str = (String)map.get(portkey);

        if (str != null) {
            try {
                port = Integer.parseInt(str);
            }

            catch (Exception e) {
            }
        }

        return port;
    }

    public int getIdolAciPort() throws Exception {
        String str = idolmap.get("Server.Port");
        int port = 0;

        try {
            port = Integer.parseInt(str);
        }
 
        catch (Exception e) { }

        if (port == 0) {
            throw new Exception("Error getting port.");
        }

        return port;
    }

    public int getIdolIndexPort() throws Exception {
        String str = idolmap.get("Server.IndexPort");
        int port = 0;

        try {
            port = Integer.parseInt(str);
        }

        catch (Exception e) { }

        if (port == 0) {
            throw new Exception("Error getting port.");
        }

        return port;
    }

    public int getIdolServicePort() throws Exception {
        String str = idolmap.get("Service.ServicePort");
        int port = 0;

        try {
            port = Integer.parseInt(str);
        }

        catch (Exception e) { }

        if (port == 0) {
            throw new Exception("Error getting port.");
        }

        return port;
    }

    /** 
     * Gets the content of all cfg files and saves them in maps.
     *
     * @throws Exception if there is an error.
     */
    public void getConfigData() throws Exception
    {
        File fdir = new File(dirname);
        String val;

        dishmap.clear();
        val = getConfigProperty(dishcfgpath, "Server", "Port");
        dishmap.put("Server.Port", val);
        val = getConfigProperty(dishcfgpath, "Service", "ServicePort");
        dishmap.put("Service.ServicePort", val);

        idolmap.clear();
        getIdolCfgData(idolmap, idolcfgpath, false);

        // contentcount keeps its previous value when the property is absent, empty or non-numeric,
        // so a failed read leaves the single-content default of 1.
        val = getConfigProperty(idolcfgpath, "DistributionIDOLServers", "Number");
        if (val != null && val.length() != 0)
        {
            try
            {
                contentcount = Integer.parseInt(val);
            }

            catch (Exception e) { }
        }

        // With one content server the content data lives under the IDOL directory, so vcontent is
        // rebuilt only when there are two or more.
        if (contentcount > 1)
        {
            for (int i = 0; i < vcontent.size(); i++)
            {
                Map smap = (Map)vcontent.elementAt(i);
                if (smap != null)
                {
                    smap.clear();
                    smap = null;
                }
            }
            vcontent.clear();
            // Entries are added in index order, so vcontent.elementAt(i) always belongs to
            // directory "content" + i; getMap and resetContentDir rely on that pairing.
            for (int i = 0; i < contentcount; i++)
            {
                SortedMap<String, String> cmap = new TreeMap<>();
                String cname = "content" + i;
                // For example, i = 1 gives <dirname>/content1/content1.cfg.
                String cfgpath = dirname + File.separator + cname + File.separator +
                    cname + ".cfg";

                getIdolCfgData(cmap, cfgpath, true);
                vcontent.addElement(cmap);
            }
        }

        fsfmap.clear();
        val = getConfigProperty(fsfcfgpath, "Server", "Port");
        fsfmap.put("Server.Port", val);
        val = getConfigProperty(fsfcfgpath, "Service", "ServicePort");
        fsfmap.put("Service.ServicePort", val);
        val = getConfigProperty(fsfcfgpath, "Default", "DreHost");
        fsfmap.put("Default.DreHost", val);
        val = getConfigProperty(fsfcfgpath, "Default", "ACIPort");
        fsfmap.put("Default.ACIPort", val);
        val = getConfigProperty(fsfcfgpath, "Default", "DreIndexPort");
        fsfmap.put("Default.DreIndexPort", val);
        val = getConfigProperty(fsfcfgpath, "Default", "Database");
        fsfmap.put("Default.Database", val);
        val = getConfigProperty(fsfcfgpath, "Default", "ImportIDXFilesAction");
        fsfmap.put("Default.ImportIDXFilesAction", val);

    }

    /** 
     * Gets the command portion of the input string.
     *
     * @param str The input string.
     * @return The command portion.
     */
    private String getCommand(String str)
    {
        if (str == null || str.length() == 0)
        {
            return null;
        }

        // The trim happens after the empty check, so input of only spaces returns an empty string
        // rather than null; processCommand treats both as invalid.
        str = str.trim();
        int x = str.indexOf(" ");
        if (x == -1)
        {
            return str;
        }

        return str.substring(0, x);
    }

    /** 
     * Gets the parameters portion of the input string.
     *
     * @param str The input string.
     * @return The parameters portion as a String array.
     */
    private String[] getArgs(String str)
    {
        if (str == null || str.length() == 0)
        {
            return null;
        }

        str = str.trim();
        Vector<String> vstr = new Vector<>(1);

        // A command with no following space has no arguments, and null is returned rather than an
        // empty array.
        int x = str.indexOf(" ");
        if (x == -1)
        {
            return null;
        }

        String mystr = str.substring(x);
        mystr = mystr.trim();

        if (mystr.length() == 0)
        {
            return null;
        }

        String front;
        x = mystr.indexOf(" ");
        // Each pass peels off one token and trims, so runs of spaces between tokens collapse; for
        // example "a  b c" yields ["a", "b", "c"].
        while (x != -1)
        {
            front = mystr.substring(0, x);
            if (front != null && front.length() != 0)
            {
                vstr.addElement(front);                
            }
            mystr = mystr.substring(x);
            mystr = mystr.trim();
            x = mystr.indexOf(" ");
        }

        if (mystr != null && mystr.length() != 0)
        {
            vstr.addElement(mystr);
        }

        if (vstr.size() == 0)
        {
            return null;
        }

        return vstr.toArray(new String[0]);
    }

    /** 
     * Gets the IDOL cfg data from the specified cfg path and saves it in a map.
     *
     * @param map The map where the cfg data will be saved.
     * @param path The cfg file path.
     * @param forContent True if this is for IDOL component of IDOL content server; 
     *       false otherwise.
     */
    private void getIdolCfgData(Map<String, String> map, String path, boolean forContent)
    {
        if (map == null || path == null || path.length() == 0)
        {
            return;
        }

        map.clear();
        String val;

        // get these values for both idol.cfg and content.cfg
        val = getConfigProperty(path, "License", "LicenseServerACIPort");
        map.put("License.LicenseServerACIPort", val);
        val = getConfigProperty(path, "License", "LicenseServerHost");
        map.put("License.LicenseServerHost", val);
        val = getConfigProperty(path, "Service", "ServicePort");
        map.put("Service.ServicePort", val);
        val = getConfigProperty(path, "Server", "Port");
        map.put("Server.Port", val);
        val = getConfigProperty(path, "Server", "IndexPort");
        map.put("Server.IndexPort", val);
        val = getConfigProperty(path, "Server", "MaximumThreads");
        map.put("Server.MaximumThreads", val);
        val = getConfigProperty(path, "Server", "DelayedSync");
        map.put("Server.DelayedSync", val);
        val = getConfigProperty(path, "Server", "MaxSyncDelay");
        map.put("Server.MaxSyncDelay", val);
        val = getConfigProperty(path, "LanguageTypes", "DefaultLanguageType");
        map.put("LanguageTypes.DefaultLanguageType", val);
        val = getConfigProperty(path, "LanguageTypes", "DefaultEncoding");
        map.put("LanguageTypes.DefaultEncoding", val);
        val = getConfigProperty(path, "LanguageTypes", "LanguageDirectory");
        map.put("LanguageTypes.LanguageDirectory", val);
        val = getConfigProperty(path, "Logging", "LogLevel");
        map.put("Logging.LogLevel", val);
        val = getConfigProperty(path, "Logging", "LogEcho");
        map.put("Logging.LogEcho", val);

        // these are needed only for idol; used for getting content server ports
        // and for copying files
        if (forContent == false)
        {
            // In the first call from the constructor contentcount is still 1 here unless this
            // property parses, and the blocks below read that value.
            val = getConfigProperty(path, "DistributionIDOLServers", "Number");
            if (val != null && val.length() != 0)
            {
                map.put("DistributionIDOLServers.Number", val);
                try
                {
                    contentcount = Integer.parseInt(val);
                }
                catch (Exception e) { }
            }

            // When contentcount is greater than 1, the IDOL map gets the partition-table settings
            // and not the Paths section, because each content server then keeps its own paths.
            if (contentcount > 1)
            {
                // these are needed only for multi-content...for partition table
                val = getConfigProperty(path, "DistributionSettings", "mirrormode");
                map.put("DistributionSettings.mirrormode", val);
                val = getConfigProperty(path, "DistributionSettings", "distributionmethod");
                map.put("DistributionSettings.distributionmethod", val);
                val = getConfigProperty(path, "DistributionSettings", "VirtualDatabases");
                map.put("DistributionSettings.VirtualDatabases", val);
                val = getConfigProperty(path, "VDB0", "DbName");
                map.put("VDB0.DbName", val);
                val = getConfigProperty(path, "VDB0", "Type");
                map.put("VDB0.Type", val);
                val = getConfigProperty(path, "VDB0", "MapsTo");
                map.put("VDB0.MapsTo", val);
                val = getConfigProperty(path, "DistributionIDOLServers", "Number");
                map.put("DistributionIDOLServers.Number", val);
                // If the Number value does not parse, two IDOLServer sections are read; for
                // example, a Number of 3 reads IDOLServer0 through IDOLServer2.
                int count = 2;
                try
                {
                    count = Integer.parseInt(val);
                }
                catch (Exception e) { }
                for (int i = 0; i < count; i++)
                {
                    String section = "IDOLServer" + i;
                    val = getConfigProperty(path, section, "Host");
                    map.put(section + ".Host", val);
                    val = getConfigProperty(path, section, "Port");
                    map.put(section + ".Port", val);
                }
            }
        }

        // these are needed only for idol if single content and for content server itself
        if (forContent || contentcount == 1)
        {
            val = getConfigProperty(path, "Paths", "DyntermPath");
            map.put("Paths.DyntermPath", val);
            val = getConfigProperty(path, "Paths", "NodetablePath");
            map.put("Paths.NodetablePath", val);
            val = getConfigProperty(path, "Paths", "RefIndexPath");
            map.put("Paths.RefIndexPath", val);
            val = getConfigProperty(path, "Paths", "MainPath");
            map.put("Paths.MainPath", val);
            val = getConfigProperty(path, "Paths", "StatusPath");
            map.put("Paths.StatusPath", val);
            val = getConfigProperty(path, "Paths", "UserPath");
            map.put("Paths.UserPath", val);
            val = getConfigProperty(path, "Paths", "NumericPath");
            map.put("Paths.NumericPath", val);
            val = getConfigProperty(path, "Paths", "TagPath");
            map.put("Paths.TagPath", val);
        }
    }

    /** 
     * Gets the value of the specified property in the cfg file
     * whose path is passed in.
     *
     * @param filename The path of the cfg file.
     * @param section The [section] name in the cfg file.
     * @param propname The name of the property.
     * @return The value of the property.
     */
    private String getConfigProperty(String filename, String section,
        String propname)
    {
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(filename));
            String buf;
            int x;
            String value = null;

            int state = 0;

            // Lines starting with "//" are skipped in both states, so a commented-out property
            // inside the section is never returned.
            while ((buf = in.readLine()) != null)
            {
                if (buf.startsWith("//"))
                {
                    continue;
                }

                // State 0 looks for the "[section]" header anywhere in the line. State 1 takes the
                // first line that starts with "propname=", and the next header ends the search.
                if (state == 0)
                {
                    x = buf.indexOf("[" + section + "]");
                    if (x == -1)
                    {
                        continue;
                    }
                    state = 1;
                    continue;
                }

                // The property name must begin the line, so "Port=" does not match "IndexPort="
                // or "ServicePort=".
                String trimmed = buf.trim();
                if (trimmed.startsWith("["))
                {
                    break;
                }
                x = buf.indexOf(propname + "=");
                if (x != -1 && trimmed.startsWith(propname + "="))
                {
                    // For "Port=9000" the value is "9000", everything after the "=", and any
                    // trailing text or spaces are kept as they are.
                    value = buf.substring(x + propname.length() + 1);
                    break;
                }
            }

            in.close();
            // Null is returned when either the section or the property is missing, and also on any
            // I/O error; callers store that null directly in their maps.
            return value;
        }

        catch (Exception e)
        {
            System.out.println("IdolTool.getConfigProperty: Caught Exception: " + e.getMessage());
            return null;
        }
    }

    /** 
     * Sets the value of the specified property in the cfg file
     * whose path is passed in.
     *
     * @param filename The path of the cfg file.
     * @param section The [section] name in the cfg file.
     * @param propname The name of the property to set.
     * @param value The property's value to set.
     */
    private boolean setConfigProperty(String filename, String section,
        String propname, String value)
    {
        boolean bResult = false;

        try
        {
            File cfg = new File(filename);
            File bak = new File(filename + ".bak");

            if (bak.exists())
            {
                bak.delete();
            }

            // The original file is copied to ".bak" and then deleted, so the rewrite below reads
            // from the backup; if the process stops between these steps, only the ".bak" copy
            // holds the data.
            copyFile(cfg, bak);
            cfg.delete();

            BufferedReader in = null;
            PrintWriter out = null;

            in = new BufferedReader(new FileReader(filename + ".bak"));
            out = new PrintWriter(new FileOutputStream(filename), true);

            String buf = null;
            int x;

            int state = 0;

            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    x = buf.indexOf("[" + section + "]");
                    if (x == -1)
                    {
                        out.println(buf);
                        continue;
                    }
                    state = 1;
                    out.println(buf);
                    continue;
                }

                if (state == 1)
                {
                    x = buf.indexOf(propname + "=");
                    // Only a property at the very start of a line is replaced, and only its first
                    // occurrence after the header. A later "[section]" header is not recognised,
                    // so the match can fall in a following section.
                    if (x != -1 && x == 0)
                    {
                        String front = buf.substring(0, x + propname.length() + 1);
                        String newstr = front + value;
                        out.println(newstr);
                        // State 2 copies every remaining line unchanged. If no match is found, the
                        // file is rewritten identical to the original and true is still returned.
                        state = 2;
                        continue;
                    }
                    out.println(buf);
                    continue;
                }

                out.println(buf);
            }

            in.close();
            out.close();
        }

        catch (Exception e)
        {
            System.out.println("IdolTool.setConfigProperty: Caught Exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    /** 
     * Inserts a string into the cfg file whose path is passed in,
     * before the specified line.
     *
     * @param filename The path of the cfg file.
     * @param section The [section] name in the cfg file, or null if there is none.
     * @param line An existing line in the cfg file, or null if none.
     *              If null is specified, the string is inserted before
     *              the section line.
     * @param str The string to insert into the cfg file.
     * @return True if success; false otherwise.
     */
    private boolean insertStringToCfg(String filename, String section,
        String line, String str)
    {
        boolean bResult = false;

        try
        {
            File cfg = new File(filename);
            File bak = new File(filename + ".bak");

            if (bak.exists())
            {
                bak.delete();
            }

            copyFile(cfg, bak);
            cfg.delete();

            BufferedReader in = null;
            PrintWriter out = null;

            in = new BufferedReader(new FileReader(filename + ".bak"));
            out = new PrintWriter(new FileOutputStream(filename), true);

            String buf = null;
            int x;

            int state = 0;
            // A null section starts directly in line-search mode, so the string goes before the
            // first line that contains "line".
            if (section == null)
            {
                state = 1;
            }

            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    x = buf.indexOf("[" + section + "]");
                    if (x == -1)
                    {
                        out.println(buf);
                        continue;
                    }
                    state = 1;
                    // A null line with a section inserts str just before the section header, and
                    // nothing is searched for after it.
                    if (line == null)
                    {
                        out.println(str);
                        out.println(buf);
                        state = 2;
                    }
                    continue;
                }

                if (state == 1)
                {
                    // If line is null here, because section was null too, indexOf raises
                    // NullPointerException; the catch below then returns false after the original
                    // has already been moved to ".bak".
                    x = buf.indexOf(line);
                    if (x == -1)
                    {
                        out.println(buf);
                        continue;
                    }
                    out.println(str);
                    out.println(buf);
                    state = 2;
                    continue;
                }

                out.println(buf);
            }

            in.close();
            out.close();
        }

        catch (Exception e)
        {
            System.out.println("IdolTool.setConfigProperty: Caught Exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    /** 
     * Removes the content of the specified content directory.
     *
     * @exception Exception if there is an error.
     */
    private void resetContentDir() throws Exception
    {
        // With a single content server, the data directory is "content" under the IDOL directory
        // and its paths come from idolmap. Otherwise each contentN directory is used along with
        // its own map in vcontent.
        if (contentcount == 1)
        {
            String contentpath = idolpath + File.separator + "content";
            resetDir(contentpath);

            // remove content's db dirs
            log.info("  Do you want to reset content data?[y|n]: ");
            // The prompt is answered from the same stdin reader as the command loop, so in
            // interactive mode it takes the next typed line.
            String s = in.readLine();
            String path = null;
            if (s != null && s.startsWith("y"))
            {
                String cpath = idolpath + File.separator + "content";
                resetContentData(cpath);
                path = idolmap.get("Paths.DyntermPath");
                // Relative paths, those starting with ".", are skipped here; they are taken to sit
                // under the content directory that resetContentData has already cleared.
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.NodetablePath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.RefIndexPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.MainPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.StatusPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.UserPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.NumericPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
                path = idolmap.get("Paths.TagPath");
                if (path != null && !path.startsWith("."))
                {
                    deleteDir(new File(path));
                }
            }
        }

        else
        {
            // The loop counts the maps actually built in vcontent, not contentcount; after a
            // failed reread those two numbers can differ.
            for (int i = 0; i < vcontent.size(); i++)
            {
                String cpath = dirname + File.separator + "content" + i;
                resetDir(cpath);
            }

            log.info("  Do you want to reset content data?[y|n]: ");
            String s = in.readLine();
            String path = null;
            if (s != null && s.startsWith("y"))
            {
                for (int i = 0; i < vcontent.size(); i++)
                {
                    String cpath = dirname + File.separator + "content" + i;
                    resetContentData(cpath);
                    Map cmap = (Map)vcontent.elementAt(i);
                    path = (String)cmap.get("Paths.DyntermPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting DyntermPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.NodetablePath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting NodetablePath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.RefIndexPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting RefIndexPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.MainPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting MainPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.StatusPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting StatusPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.UserPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting UserPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.NumericPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting NumericPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                    path = (String)cmap.get("Paths.TagPath");
                    if (path != null && !path.startsWith("."))
                    {
                        logit("IdolTool.resetContentDir: resetting TagPath[" + i + "]: " + path + "...");
                        deleteDir(new File(path));
                    }
                }
            }
        }
    }

    /** 
     * Removes the log, lock, pid and similar files and the license/uid
     * subdirectories of the specified directory.
     *
     * @throws Exception if there is an error.
     */
    private void resetDir(String path) throws Exception
    {
        try 
        {
            File file = new File(path);
            if (!file.exists ())
            {
                return;
            }

            String fname;

            logit("  Resetting " + path + "...");

            // listFiles returns null when path is not a readable directory; the resulting
            // NullPointerException is rethrown as a plain Exception with its message.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                fname = files[i].getName();

                // remove idol's license/uid subdirs
                if (files[i].isDirectory() == true && (fname.equals("license")
                    || fname.equals("uid")))
                {
                    deleteDir(files[i]);
                }

                // Only files are matched by name here; a directory whose name ends in ".log" or
                // similar would fail delete() if it is not empty and abort the reset.
                if ((fname.endsWith(".log")) || (fname.endsWith(".str")) 
                    || (fname.endsWith(".lck")) || (fname.endsWith(".pid"))
                    || (fname.endsWith(".db"))  || (fname.equals("portinfo.dat")
                    || (fname.endsWith(".txt")) || (fname.indexOf(".dirstat") != -1)
                    || (fname.endsWith(".PID"))))
                {
                    // The first file that cannot be deleted stops the loop, so later files in the
                    // listing are left in place.
                    boolean ret = files[i].delete();
                    if (ret == false)
                    {
                        logit("resetDir: Error deleting file: " + 
                            fname);
                        throw new Exception("resetDir: Error deleting file: " + 
                            fname);
                    }
                }
            }
        }

        catch (Exception e)
        {
            logit("resetDir: Caught exception: " + e.getMessage());
            throw new Exception("resetDir: Caught exception: " + e.getMessage());
        }
    }

    /** 
     * Removes .bak files from the specified directory.
     *
     * @throws Exception if there is an error.
     */
    private void removeBakFiles(String path) throws Exception
    {
        try
        {
            File file = new File(path);
            if (!file.exists ())
            {
                return;
            }

            String fname;

            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    continue;
                }

                fname = files[i].getName();

                if (fname.endsWith(".bak"))
                {
                    boolean ret = files[i].delete();
                    if (ret == false)
                    {
                        logit("removeBakFiles: Error deleting file: " +
                            fname);
                        throw new Exception("removeBakFiles: Error deleting file: " +
                            fname);
                    }
                }
            }
        }

        catch (Exception e)
        {
            logit("removeBakFiles: Caught exception: " + e.getMessage());
            throw new Exception("removeBakFiles: Caught exception: " + e.getMessage());
        }
    }

    /** 
     * Removes the subdirectories, except "help", under the specified content directory.
     *
     * @throws Exception if there is an error.
     */
    private void resetContentData(String cpath) throws Exception
    {
        try 
        {
            File file = new File(cpath);
            if (!file.exists ())
            {
                return;
            }

            logit("  resetContentData: Resetting " + cpath + "...");

            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                // Every subdirectory except "help" is deleted, and files directly under cpath are
                // kept.
                if (files[i].isDirectory() && 
                    !files[i].getName().equals("help"))
                {
                    deleteDir(files[i]);
                }
            }
        }

        catch (Exception e)
        {
            logit("resetContentData: Caught exception: " + e.getMessage());
            throw new Exception("resetContentData: Caught exception: " + e.getMessage());
        }
    }

    /**
     * Deletes all files and subdirectories under dir, excluding the specified dir.
     *
     * @param root The root directory.
     * @throws Exception if there is an error.
     */
    public static void deleteDirContents(File root) throws Exception
    {
        deleteDir(root, false);
    }

    /**
     * Deletes all files and subdirectories under dir, including the specified dir.
     *
     * @param root The directory to start the recursive deletion.
     * @throws Exception if there is an error.
     */
    public static void deleteDir(File root) throws Exception
    {
        deleteDir(root, true);
    }

    /**
     * Deletes all of a directory below the given level and possibly the directory itself.
     *
     * @param root The directory to start the deletion.
     * @param deleteRoot True if we delete the root as well as everything under it; false
     *      if we delete everything under root and not root itself.
     * @throws Exception if there is an error.
     */
    public static void deleteDir(File root, boolean deleteRoot) throws Exception
    {
        try
        {
            // A root that is not a directory gives null from listFiles, and the
            // NullPointerException is rewrapped below.
            File[] files = root.listFiles();
            for (int i=0; i<files.length; i++)
            {
                // Subdirectories are always removed in full, even when deleteRoot is false; that
                // flag affects only the top-level root.
                if (files[i].isDirectory())
                {
                    // Recursive call
                    deleteDir(files[i]);
                }

                else
                {
                    // delete the file
                    if (!files[i].delete())
                    {
                        logit("deleteDir: Error deleting file.");
                        throw new Exception("deleteDir: Error deleting file.");
                    }
                }
            }

            if (deleteRoot)
            {
                // now delete the directory itself
                if (!root.delete())
                {
                    logit("deleteDir: Error deleting directory.");
                    throw new Exception("deleteDir: Error deleting directory.");
                }
            }
        }

        catch  (Exception e)
        {
            // Each recursion level wraps the message again, so an error at depth n carries n
            // "deleteDir: Caught exception:" prefixes.
            logit("deleteDir: Caught exception: " + e.getMessage());
            throw new Exception("deleteDir: Caught exception: " + e.getMessage());
        }
    }

    /**
     * Copies the subdirectories of srcDir recursively into dstDir.  
     * Files directly under srcDir are not copied.
     *
     * @param srcDir The source directory.
     * @param dstDir The destination directory where all contents will
     *     be copied to.
     * @throws IOException if there is an error.
     */
    private void copyDirContents(String srcDir, String dstDir) throws IOException
    {
        File fsdir = new File(srcDir);
        if (fsdir.exists() == false)
        {
            return;
        }

        File[] files = fsdir.listFiles();

        for (int i = 0; i < files.length; i++)
        {
            // Plain files directly in srcDir are skipped; only subdirectory trees are copied.
            if (files[i].isDirectory())
            {
                String dst = dstDir + File.separator + files[i].getName();
                copyDirectory(files[i], new File(dst));
            }
        }
    }

    /**
     * Copies a directory and it's contents recursively.  
     * Makes the directory if it does not exist.  
     * Copies everything whether it's directories or files.
     *
     * @param srcDir The directory to copy.
     * @param dstDir The new directory name.
     * @throws IOException if there is an error.
     */
    public void copyDirectory(File srcDir, File dstDir)
       throws IOException
    {
        if (srcDir.isDirectory()) 
        {
            if (!dstDir.exists()) 
            {
                // mkdir creates only the last level, so dstDir's parent must already exist; its
                // boolean result is not checked.
                dstDir.mkdir();
            }
 
            String[] children = srcDir.list();
            for (int i=0; i < children.length; i++) 
            {
                copyDirectory(new File(srcDir, children[i]),
                    new File(dstDir, children[i]));
            }
        }

        else 
        {
            copyFile(srcDir,dstDir);
        }
   }

    /**
     * Copies a file.  
     *
     * @param src The source file.
     * @param dst The destination file.
     * @throws IOException if there is an error.
     */
    public void copyFile(File src, File dst)
        throws IOException
    {
        InputStream in = new FileInputStream(src); 
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[2048];
        int len;
        // read returns -1 at end of stream; a return of 0 also ends the loop, which cannot happen
        // for a non-empty buffer reading a file.
        while ((len = in.read(buf)) > 0) 
        {
            out.write(buf, 0, len);
        }

        // The streams are closed only on success; an IOException from read or write leaves both
        // open.
        in.close();
        out.close();
    }

    /**
     * Renames a directory and it's contents recursively.  
     * Creates the new directory, copies everything over, then removes
     *   the old directory.
     * Copies everything whether it's directories or files.
     *
     * @param src The directory to rename.
     * @param dest The new directory name.
     * @throws Exception if there is an error.
     */
    private void renameDir(String src, String dest) throws Exception
    {
       File fsrc = new File(src);

       copyDirectory(fsrc, new File(dest));
       // The source is deleted only after the copy has finished without an exception.
       deleteDir(fsrc);
    }

    /**
     * Renames a file.  
     *
     * @param src The filename to rename.
     * @param dest The new filename.
     * @throws Exception if there is an error.
     */
    private void renameFile(String src, String dest) throws Exception
    {
       File fsrc = new File(src);

       copyFile(fsrc, new File(dest));
       // The result of delete is ignored, so a failed delete leaves both files in place without
       // notice.
       fsrc.delete();
    }

    /** 
     * Sets the specified installation directory into the server's cfg file.
     *
     * @param filename The cfg file name.
     * @param installdir The installation directory string to set.
     */
    private boolean setInstallDir(String filename, String installdir)
    {
        boolean bResult = false;

        try
        {
            BufferedReader in = null;
            PrintWriter out = null;
            int x = 0;
            String buf = null;
            // The new content is written to ".new" first and swapped in by renaming, so the
            // original stays intact until the backup rename succeeds.
            String tempfile = filename + ".new";
            File newfile = new File(tempfile);
            if (newfile.exists() == true)
            {
                newfile.delete();
            }

            in = new BufferedReader(new FileReader(filename));
            out = new PrintWriter(new FileOutputStream(tempfile), true);

            while ((buf = in.readLine()) != null)
            {
                x = buf.indexOf("%INSTALLDIR%");
                if (x != -1)
                {
                    // Every occurrence on the line is replaced; installdir is inserted literally,
                    // not as a regex.
                    buf = buf.replace("%INSTALLDIR%", installdir);
                }
                out.println(buf);
            }

            in.close();
            out.close();

            File old = new File(filename);
            File bak = new File(filename + ".bak");
            if (bak.exists() == true)
            {
                bak.delete();
            }

            // If renaming to ".bak" fails, the ".new" file stays on disk and the original is
            // unchanged.
            boolean ret = old.renameTo(bak);
            if (ret == false)
            {
                System.out.println("IdolTool.setInstallDir: Error renaming to backup: " + 
                    filename);
                return false;
            }

            // If this second rename fails, only ".bak" and ".new" exist and the cfg file itself is
            // gone.
            ret = newfile.renameTo(new File(filename));
            if (ret == false)
            {
                System.out.println("IdolTool.setInstallDir: Error renaming to new: " + 
                    filename);
                return false;
            }

            return true;

        }

        catch (Exception e)
        {
            System.out.println("IdolTool.setInstallDir: Caught Exception: " + e.getMessage());
        }

        return bResult;
    }

    /** 
     * Enables distributed architecture in idol.cfg
     */
    private boolean enableDistributed()
    {
        try
        {
            BufferedReader in = null;
            PrintWriter out = null;
            String buf = null;
            String tempfile = idolcfgpath + ".new";
            File newfile = new File(tempfile);
            if (newfile.exists() == true)
            {
                newfile.delete();
            }

            in = new BufferedReader(new FileReader(idolcfgpath));
            out = new PrintWriter(new FileOutputStream(tempfile), true);
            buf = null;
            int state = 0;

            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    // Only lines between the BEGIN and END markers lose a leading "//"; the marker
                    // lines themselves stay commented and are copied as they are.
                    if (buf.startsWith("//BEGIN:DISTRIBUTED_ARCHITECTURE"))
                    {
                        state = 1;
                    }
                }

                else if (state == 1)
                {
                    if (buf.startsWith("//END:DISTRIBUTED_ARCHITECTURE"))
                    {
                        state = 2;
                    }
        
                    else if (buf.startsWith("//"))
                    {
                        // Exactly one "//" is removed, so a line that starts with "////" stays
                        // commented after one pass.
                        buf = buf.substring(2);
                    }
                }

                out.println(buf);
            }

            in.close();
            out.close();

            File old = new File(idolcfgpath);
            File bak = new File(idolcfgpath + ".bak");
            if (bak.exists() == true)
            {
                bak.delete();
            }

            boolean ret = old.renameTo(bak);
            if (ret == false)
            {
                System.out.println("IdolTool.enableDistributed: Error renaming to backup: " + 
                    bak.getName());
                return false;
            }

            ret = newfile.renameTo(new File(idolcfgpath));
            if (ret == false)
            {
                System.out.println("IdolTool.enableDistributed: Error renaming to new: " + 
                    idolcfgpath);
                return false;
            }

            return true;

        }

        catch (Exception e)
        {
            System.out.println("IdolTool.enableDistributed: Caught Exception: " + e.getMessage());
            return false;
        }
    }

    /** 
     * Stops the specified server.
     *
     * @param server The name of the server.
     * @throws Exception if there is an error.
     */
    private void stopServer(String server) throws Exception
    {
        // A port of 0 means the service port was missing or did not parse in the server's map.
        int svcport = getPortNumber(server, "Service.ServicePort");
        if (svcport == 0)
        {
            logit("Error getting " + server + " service port.");
            return;
        }

    }

    /** 
     * Gets the map associated with the server.
     *
     * @param server The name of the server.
     * @return The map; null if a map is not found.
     */
    private SortedMap getMap(String server)
    {
        if (server == null || server.length() == 0)
        {
            return null;
        }

        if (server.equals("dish"))
        {
            return dishmap;
        }

        // Plain "content" is answered by the IDOL map, which matches the single-content layout
        // where content lives under the IDOL directory.
        if (server.equals("idol") || server.equals("content"))
        {
            return idolmap;
        }

        if (server.equals("filesystemfetch"))
        {
            return fsfmap;
        }

        // For "contentN" the index is not checked against vcontent.size(); an out-of-range N
        // throws ArrayIndexOutOfBoundsException.
        if (server.startsWith("content"))
        {
            int id = getContentId(server);
            if (id >= 0)
            {
                return vcontent.elementAt(id);
            }
        }

        return null;
    }

    /** 
     * Gets the cserver's instance id portion name of the server.
     *
     * @param cserver The name of the server (content).
     * @return The cserver id; -1 if error.
     */
    private int getContentId(String cserver)
    {
        if (cserver == null || cserver.length() < 8)
        {
            return -1;
        }

        // The first seven characters are skipped, which is the length of "content"; for example,
        // "content12" gives 12. The minimum length of 8 guarantees at least one digit character.
        String sid = cserver.substring(7);
        int id = -1;
        try
        {
            id = Integer.parseInt(sid);
        }

        catch (Exception ie)
        {
            logit("Integer parsing error: " + ie.getMessage());
        }

        return id;
    }

    /** 
     * Gets the section portion name of the key string.
     *
     * @param key The key string.
     * @return The section portion; null if the specified param is null.
     */
    private String getSection(String key)
    {
        if (key == null || key.length() == 0)
        {
            return null;
        }

        int x = key.indexOf(".");
        if (x == -1)
        {
            return null;
        }

        return key.substring(0, x);
    }

    /** 
     * Gets the variable name portion of the key string.
     *
     * @param key The key string.
     * @return The variable name portion; null if input is null.
     */
    private String getVar(String key)
    {
        if (key == null || key.length() == 0)
        {
            return null;
        }

        int x = key.indexOf(".");
        if (x == -1)
        {
            return key;
        }

        // The returned substring keeps the dot; for example, "Server.Port" gives ".Port".
        return key.substring(x);
    }

    /** 
     * Gets the cfg file path of the specified server.
     *
     * @param server The name of the server.
     * @return The cfg file path; null if server input is invalid.
     */
    private String getCfg(String server)
    {
        if (server == null || server.length() == 0)
        {
            return null;
        }

        if (server.equals("dish"))
        {
            return dishcfgpath;
        }

        if (server.equals("idol") || server.equals("content"))
        {
            return idolcfgpath;
        }

        if (server.equals("filesystemfetch"))
        {
            return fsfcfgpath;
        }

        if (server.startsWith("content"))
        {
            return dirname + File.separator + server + File.separator + server + ".cfg";
        }

        return null;
    }

    /** 
     * Prints the status of the specified server to output.
     *
     * @param server The server name.
     * @throws Exception if there is an error.
     */
    private void printServerStatus(String server) throws Exception
    {
        logit(server + ":");
        if (server.equals("dish") || server.equals("filesystemfetch"))
        {
            getPortNumber(server, "Service.ServicePort");
            String resp = null;
            String stat = null;
            try
            {
                // resp is always null here, so the wrapped XML contains the text "null", and
                // getChild returns null; the resulting exception message becomes the status.
                stat = getTagValue(resp, "RESPONSE");
            }

            catch (Exception e)
            {
                stat = e.getMessage();
            }

            logit("  status: " + stat);
            return;
        }
        
        // The content check applies only in multi-content mode; with a single content server
        // nothing beyond the name is logged.
        if (!server.equals("idol") && server.startsWith("content") 
            && contentcount > 1)
        {
            for (int i = 0; i < vcontent.size(); i++)
            {
                Map cmap = (Map)vcontent.elementAt(i);
                String str = (String)cmap.get("Server.Port");
                // fails on a missing or non-numeric port
                Integer.parseInt(str);

                logit("content" + i + ":");
            }
        }
    }
        
    /** 
     * Gets the value inside the tag string in the given xml string.
     *
     * @param xml The xml string.
     * @param tag The tag from which the value is to be returned.
     * @return The tag value string.
     * @throws Exception if there is an error.
     */
    private String getTagValue(String xml, String tag) throws Exception
    {
        // The fragment is wrapped in a root element so that a response with several top-level
        // elements still parses as one document.
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>" + 
            xml + "</root>";

        Document doc = JDOMUtil.jdomParse(str);
        Element root = doc.getRootElement();
        Element node;

        node = root.getChild(tag);

        // If the tag is absent, getChild returns null and this line throws NullPointerException.
        return node.getText();
    }

    /** 
     * Removes idol.data's license and uid subdirs.
     *
     * @throws Exception if there is an error.
     */
    private void resetIdolLicenseData() throws Exception
    {
        File flic;
        File fuid;

        String licpath = idolpath + File.separator + "license";
        flic = new File(licpath);
        if (flic.exists() == true)
        {
            // Unlike resetDir, the license and uid directories themselves are kept; only their
            // contents are removed.
            deleteDir(flic, false);
        }
        String uidpath = idolpath + File.separator + "uid";
        fuid = new File(uidpath);
        if (fuid.exists() == true)
        {
            deleteDir(fuid, false);
        }

        if (contentcount == 1)
        {
            // The path uses a literal "/" after the separator; this works where the File API
            // accepts "/" as a separator.
            licpath = idolpath + File.separator + "content/license";
            flic = new File(licpath);
            if (flic.exists() == true)
            {
                deleteDir(flic, false);
            }
            uidpath = idolpath + File.separator + "content/uid";
            fuid = new File(uidpath);
            if (fuid.exists() == true)
            {
                deleteDir(fuid, false);
            }
        }

        else
        {
            for (int i = 0; i < contentcount; i++)
            {
                licpath = dirname + File.separator + "content" + i + File.separator + "license";
                flic = new File(licpath);
                if (flic.exists() == true)
                {
                    deleteDir(flic, false);
                }
                uidpath = dirname + File.separator + "content" + i + File.separator + "uid";
                fuid = new File(uidpath);
                if (fuid.exists() == true)
                {
                    deleteDir(fuid, false);
                }
            }
        }
    }

    /** 
     * Sets the content root directory path into the cfg file.
     *
     * @param cfgpath cfg file path.
     * @param dir the content root directory path to set.
     * @throws Exception if there is an error.
     */
    private void setContentRootPath(String cfgpath, String dir) throws Exception
    {
        if (cfgpath == null || cfgpath.length() == 0 ||
            dir == null || dir.length() == 0)
        {
            return;
        }

        File fcfg = new File(cfgpath);
        if (fcfg.exists() == false)
        {
            logit("Error: Cfg file " + cfgpath + " does not exist.");
            return;
        }

        File fdir = new File(dir);
        if (fdir.exists() == false)
        {
            logit("Error: Content root directory " + dir + " does not exist.");
            return;
        }

        logit("  Updating " + cfgpath + " ...");

        // The return values are ignored, so each property is tried even if an earlier rewrite
        // failed. Every call also overwrites the single ".bak" file, so only the state before the
        // last call is kept there.
        setConfigProperty(cfgpath, "Paths", "DyntermPath", dir + File.separator + "dynterm");
        setConfigProperty(cfgpath, "Paths", "NodetablePath", dir + File.separator + "nodetable");
        setConfigProperty(cfgpath, "Paths", "RefIndexPath", dir + File.separator + "refindex");
        setConfigProperty(cfgpath, "Paths", "MainPath", dir + File.separator + "main");
        setConfigProperty(cfgpath, "Paths", "StatusPath", dir + File.separator + "status");
        setConfigProperty(cfgpath, "Paths", "UserPath", dir + File.separator + "users");
        setConfigProperty(cfgpath, "Paths", "NumericPath", dir + File.separator + "numeric");
        setConfigProperty(cfgpath, "Paths", "TagPath", dir + File.separator + "tagindex");
    }

    /**
     * Prints log messages if needed.
     */
    public static void logit(String msg)
    {
        if (timing == true)
        {
            // A new formatter is built per call; the pattern gives, for example, "yyyyMMdd
            // HH:mm:ss:SSS" with milliseconds after a colon.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
            log.info(sdf.format(new Date()) + ":  " + msg + "\n");
        }
        else
        {
            log.info("  " + msg + "\n");
        }
    }

    /**
     * Prints the help message if needed.
     */
    private static void printHelp()
    {
        logit("Usage: IdolTool {<IDOLInstallDir>} -- interactive");
        logit("  or : IdolTool -s <command> <param1> <param2>...- single command mode");
        logit(" Available commands:");
        logit("   getstatus <server, all>     - displays the status of the specified server(s).");
        logit("   info                        - displays the configuration information of all servers.");
        logit("   addinstance                 - adds a content instance.");
        logit("   setconfig <server> <key> <value> - sets the value of a config property for the specified server; key = <section>.<variable>, e.g., Service.Port");
        logit("   initdb                      - resets the index db content.");
        logit("   export <dir>                - exports the index db content into xml files saved under the specified dir.");
        logit("   import <dir>                - imports the contents of the xml files from the specified dir.");
        logit("   setcontentdir <server> <root dir> - sets the content components directory to the specified root dir; valid only for idol and contentx servers.");
        logit("   resetserver <server, all>   - initializes the server(s); this removes files in the specified server(s).");
        logit("   resetlicense                - reset the dish server and the license data for the idol and all content servers.");
        logit("   setinstalldir               - sets the current IDOLInstallDir into all the servers' cfg files; for uninitialized cfg files.");
        logit("   setlanguage <langtype> <encoding> - sets the DefaultLanguageType and DefaultEncoding into the servers' cfg files.");
        logit("   stop <server, all>          - stops the specified server(s).");
        logit(" Server names: {dish, idol, filesystemfetch, content0, content1, etc.}");
    }

    /**
     * Converts time in milliseconds to hours, minutes, seconds and milliseconds.
     */
    private String msToTime(long tm)
    {
        // For example, 3,723,004 ms gives 1h:2m:3s:4ms.
        long h = tm/(1000*60*60);
        long m = (tm % (1000*60*60))/(1000*60);
        long s = ((tm % (1000*60*60)) % (1000*60))/(1000);
        long ms = ((tm % (1000*60*60)) % (1000*60)) % 1000;
        String time = h + "h:" + m + "m:" + s + "s:" + ms + "ms";
        return time;
    }

    /** 
     * Enables the content server in Monitor.xml.
     */
    private void enableContentInMonitorXml()
    {
        try
        {
            File f = new File(".");
            String p1 = f.getAbsolutePath();
            // The same trailing-"." trick as the constructor, so Monitor.xml is looked up in a
            // "config" directory next to the working directory.
            String p2 = p1.substring(0, p1.length() - 1);
            File f2 = new File(p2);
            String dspath = f2.getParent();
            String filename = dspath + File.separator + "config" + 
                File.separator + "Monitor.xml";

            File cfg = new File(filename);
            File bak = new File(filename + ".bak");

            if (bak.exists())
            {
                bak.delete();
            }

            // The original is moved to ".bak" before being rewritten; an exception after this
            // point leaves a partly written Monitor.xml and the backup.
            copyFile(cfg, bak);
            cfg.delete();

            BufferedReader in = null;
            PrintWriter out = null;

            in = new BufferedReader(new FileReader(filename + ".bak"));
            out = new PrintWriter(new FileOutputStream(filename), true);

            String buf = null;
            int x;

            int state = 0;
            boolean hascontent0 = false;
            boolean hascontent1 = false;
            String str0 = "    <ServerName>content0</ServerName>";
            String str1 = "    <ServerName>content1</ServerName>";

            while ((buf = in.readLine()) != null)
            {
                if (state == 0)
                {
                    x = buf.indexOf("<StartSequence>");
                    if (x == -1)
                    {
                        out.println(buf);
                        continue;
                    }

                    out.println(buf);
                    state = 1;
                    continue;
                }

                if (state == 1)
                {
                    // In the start sequence, missing content0 and content1 entries go before the
                    // first line that mentions idolserver, so both content servers start first.
                    x = buf.indexOf("idolserver");
                    if (x == -1)
                    {
                        // Only lines between the sequence tag and the idolserver line count as
                        // existing entries; a content entry after idolserver is not seen and is
                        // added again.
                        if (buf.indexOf("content0") != -1)
                        {
                            hascontent0 = true;
                        }
                        if (buf.indexOf("content1") != -1)
                        {
                            hascontent1 = true;
                        }
                        out.println(buf);
                        continue;
                    }

                    if (!hascontent0)
                    {
                        out.println(str0);
                    }
                    if (!hascontent1)
                    {
                        out.println(str1);
                    }
                    out.println(buf);
                    state = 2;
                    continue;
                }

                else if (state == 2)
                {
                    x = buf.indexOf("<StopSequence>");
                    if (x == -1)
                    {
                        out.println(buf);
                        continue;
                    }

                    out.println(buf);
                    // The flags are reset so the stop sequence is checked on its own.
                    hascontent0 = false;
                    hascontent1 = false;
                    state = 3;
                    continue;
                }

                else if (state == 3)
                {
                    x = buf.indexOf("idolserver");
                    if (x == -1)
                    {
                        if (buf.indexOf("content0") != -1)
                        {
                            hascontent0 = true;
                        }
                        if (buf.indexOf("content1") != -1)
                        {
                            hascontent1 = true;
                        }
                        out.println(buf);
                        continue;
                    }

                    // In the stop sequence, content entries go after the idolserver line, the
                    // reverse of the start order, so IDOL stops before its content servers.
                    out.println(buf);
                    if (!hascontent0)
                    {
                        out.println(str0);
                    }
                    if (!hascontent1)
                    {
                        out.println(str1);
                    }
                    state = 4;
                    continue;
                }

                out.println(buf);
            }

            in.close();
            out.close();
        }

        catch (Exception e)
        {
            System.out.println("IdolTool.enableContentInMonitorXml: Caught Exception: " + e.getMessage());
        }
    }
}
