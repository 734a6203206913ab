/*
 * Static helpers for the command-line tool cover several jobs: creating and copying files and
 * directories, converting property values between strings and typed objects, checking handles and
 * class names, splitting name/value arguments, and keeping a registry of known server property
 * names. The registry lives in static maps that pair each name with a writable flag, plus a help
 * map of value hints. All of these maps start empty, so initProps must run before
 * parseServerProps, isWritableProps or the getters give anything useful. Lookups scan the server,
 * common, web servlet, amber and JDBC maps in that order and stop at the first hit. convertValue
 * and toString work in opposite directions, keyed by the same DSPropTypes codes. All state is
 * static and shared by every caller.
 */
package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TreeMap;

public class Utils {

    /**
     * Column width, counted in bytes of the default charset, that padString pads short strings out
     * to.
     */
    private static final int PADDING_SIZE = 15;

    /**
     * ASCII codes for line feed, carriage return, double quote and comma.
     */
    public static final int NL = 0xA;
    public static final int CR = 0xD;
    public static final int DQUOTE = 0x22;
    public static final int COMMA = 0x2C;

    // Property name -> writable flag, one map per properties source
    private static TreeMap server = new TreeMap();

    private static TreeMap common = new TreeMap();

    private static TreeMap webservlet = new TreeMap();

    private static TreeMap amber = new TreeMap();

    private static TreeMap jdbc = new TreeMap();
    
    /**
     * Unlike the other maps, this one holds a String hint of accepted values rather than a
     * writable flag, keyed mostly by names from the other maps.
     */
    private static TreeMap help = new TreeMap();
    
    //----------------------------------------------------------------------
    public static File createFile(String pathname)
        throws CommandException {
        // Makes a plain file; an existing writable regular file at the path is reused as it is
        // rather than truncated.
        return Utils.createFile(pathname, false);
    }
    
    //----------------------------------------------------------------------
    public static File createDirectory(String pathname)
        throws CommandException {
        // Uses mkdir, not mkdirs, so the parent directory has to exist already.
        return Utils.createFile(pathname, true);
    }

    //----------------------------------------------------------------------
    public static long copyFile(String srcPathname, String dstDir, String dstFilename)
        throws CommandException {
        long len = 0;
        
        try {
            File srcFile = new File(srcPathname);
            // dstDir and dstFilename are joined with no separator, so dstDir needs its trailing
            // separator: "out/" + "a.txt" gives "out/a.txt", but "out" + "a.txt" gives "outa.txt".
            // The target is created first, so an unwritable target or a directory fails with code
            // 30 before any byte is read.
            File dstFile = Utils.createFile(dstDir+dstFilename);
            byte[] iobuf = new byte[2048];
            
            // Create a File instance on the destination filename
            // and open it for writing.
            BufferedInputStream ifile = new BufferedInputStream(new FileInputStream(srcFile));
            BufferedOutputStream ofile = new BufferedOutputStream(new FileOutputStream(dstFile)); 
            int writeCount = 0;
            // Copies in 2048-byte chunks until read returns -1 at end of stream, writing only the
            // count actually read, so a short last chunk adds no stale bytes.
            while ( (writeCount = ifile.read(iobuf)) != -1 ) {
                len = len + writeCount;
                ofile.write(iobuf, 0, writeCount);
            }
            // Gives the copy the source file's modification time.
            dstFile.setLastModified(srcFile.lastModified());
            // The result is taken from the source file's length rather than from the running
            // total.
            len = srcFile.length();          
            ofile.close();
            ifile.close();
        } catch (IOException e) {        
            // Any I/O failure, including a missing source file, becomes code 30 with both paths in
            // the message.
            throw new CommandException(30,
                "copyFile(" + srcPathname + ", " + dstDir + dstFilename +") caught - " + e.getMessage());
        }
        
        return len;
    }

    /**
     * Creates a file if it does not already exist. Throws a CommandException
     * if for any reason it can't.
     *
     * @param  pathname        		Path to file
     * @param  isDir				If new file is a directory
     * @return                 		A file instance.
     * @throws CommandException if a problem.
     */
    private static File createFile(String pathname, boolean isDir)
        throws CommandException {

        // Shared prefix for every error message, so each failure names the path and the mode asked
        // for.
        String errMessage = "createFile(): pathname=" + pathname + ", isDir=" + (isDir ? "true" : "false") + ". ";
        File outFile = new File(pathname);

        try {
            // An existing path is accepted only if it is writable and of the requested kind, and
            // nothing is changed on disk in that case.
            if (outFile.exists()) {
                if (!outFile.canWrite()) {
                    throw new CommandException(30,
                        errMessage + "can not write.");
                }
                if (isDir && !outFile.isDirectory()){
                    throw new CommandException(30, 
                        errMessage + " not a directory.");
                }
                if (!isDir && outFile.isDirectory()){                    
                    throw new CommandException(30, 
                        errMessage + " not a file.");
                }                
            } else {
                // A missing path is created. For a file, createNewFile returns false when the path
                // already exists by then, and that is reported as code 30.
                if (isDir) {
                    outFile.mkdir();
                } else {
                    if (!outFile.createNewFile()) {
                        throw new CommandException(30,
                            errMessage + "failed to create a file.");
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from createNewFile, such as one for a missing parent directory, maps
            // to the same code 30.
            throw new CommandException(30,
                errMessage + e.getMessage());
        }

        return outFile;
    }

    /**
     * Fills the registry, where TRUE marks a property that isWritableProps reports as writable. A
     * key can sit in more than one map; for example, "version" is in both common and amber, and
     * lookups take the first map in scan order. Calling this again just puts the same values back.
     */
    public static void initProps() throws CommandException {
        server.put("defaultMimeType", Boolean.TRUE);
        server.put("guessFileType", Boolean.TRUE);
        server.put("DSServer.logLevel", Boolean.TRUE);

        common.put("accountAuthority", Boolean.TRUE);
        common.put("adminEmail", Boolean.TRUE);
        common.put("buildLinux", Boolean.FALSE);
        common.put("buildSolaris", Boolean.FALSE);
        common.put("buildWin32", Boolean.FALSE);
        common.put("ds22Cookies", Boolean.TRUE);
        common.put("defaultLocale", Boolean.TRUE);
        common.put("dsFileOwnerGroup", Boolean.FALSE);
        common.put("dsFileOwnerUser", Boolean.FALSE);
        common.put("edition", Boolean.FALSE);
        common.put("enableSubscriptions", Boolean.TRUE);
        common.put("enableUndelete", Boolean.TRUE);
        common.put("groupAuthority", Boolean.TRUE);
        common.put("patchesInstalled", Boolean.FALSE);
        common.put("propsThreshold", Boolean.TRUE);
        common.put("siteAccess", Boolean.TRUE);
        common.put("siteName", Boolean.TRUE);
        common.put("trashExpiration", Boolean.TRUE);
        common.put("version", Boolean.FALSE);
        common.put("SMTP_HOST", Boolean.TRUE);
        common.put("SMTP_PORT", Boolean.TRUE);
        
        amber.put("access_log", Boolean.TRUE);
        amber.put("access_log_max_size", Boolean.TRUE);
        amber.put("access_log_rolling_index", Boolean.TRUE);
        amber.put("amber_version", Boolean.FALSE);
        amber.put("admin_msg", Boolean.TRUE);
        amber.put("background", Boolean.TRUE);
        amber.put("bgcolor", Boolean.TRUE);
        amber.put("clipboard_queue_size", Boolean.TRUE);
        amber.put("doc_base", Boolean.FALSE);
        amber.put("docushare_root", Boolean.FALSE);
        amber.put("dynamic_update_of_modified_vdf", Boolean.TRUE);
        amber.put("enable_htmlview", Boolean.TRUE);
        amber.put("enable_javascript", Boolean.TRUE);
        amber.put("enable_log", Boolean.TRUE);
        amber.put("enable_persistent_login", Boolean.TRUE);
        amber.put("enable_remote_user", Boolean.TRUE);
        amber.put("enable_routing", Boolean.TRUE);
        amber.put("enable_wysiwyg", Boolean.TRUE);
        amber.put("enable_smb_scanning", Boolean.FALSE);
        amber.put("enable_ftp_scanning", Boolean.FALSE);
        amber.put("enable_thumbnail", Boolean.TRUE);
        amber.put("enable_trashcan_paging", Boolean.TRUE);
        amber.put("error_log", Boolean.TRUE);
        amber.put("error_log_max_size", Boolean.TRUE);
        amber.put("error_log_rolling_index", Boolean.TRUE);
        amber.put("file_escape_chars", Boolean.TRUE);
        amber.put("history_queue_size", Boolean.TRUE);
        amber.put("http_host", Boolean.FALSE);
        amber.put("http_port", Boolean.FALSE);
        amber.put("http_protocol", Boolean.FALSE);
        amber.put("https_allow_insecure_cookies", Boolean.FALSE);
        amber.put("image_base", Boolean.FALSE);
        amber.put("installed_languages", Boolean.FALSE);
        amber.put("license_generator_URL", Boolean.FALSE);
        amber.put("locale_default", Boolean.FALSE);
        amber.put("logging_level", Boolean.TRUE);
        amber.put("mail_list_delimiter", Boolean.TRUE);
        amber.put("my_home_page_increment", Boolean.TRUE);
        amber.put("new_cache", Boolean.TRUE);
        amber.put("parseIllegalCharacters", Boolean.TRUE);
        amber.put("registry_access", Boolean.TRUE);
        amber.put("show_msg", Boolean.TRUE);
        amber.put("strip_remote_user_domain", Boolean.TRUE);
        amber.put("temp_directory", Boolean.TRUE);
        amber.put("trashcan_page_size", Boolean.TRUE);
        amber.put("use_external_server", Boolean.FALSE);
        amber.put("version", Boolean.FALSE);
        amber.put("version_en", Boolean.FALSE);
        
        jdbc.put("aclChunkSize", Boolean.TRUE);
        jdbc.put("bulkLoadChunkSize", Boolean.TRUE);
        jdbc.put("connectionPingTrace", Boolean.TRUE);
        jdbc.put("database", Boolean.FALSE);
        jdbc.put("driver", Boolean.FALSE);
        jdbc.put("instancesChunkSize", Boolean.TRUE);
        jdbc.put("linkChunkSize", Boolean.TRUE);
        jdbc.put("Database_JDBC.logLevel", Boolean.TRUE);
        jdbc.put("poolSize", Boolean.TRUE);
        jdbc.put("providerName", Boolean.FALSE);
        jdbc.put("searchResultChunkSize", Boolean.TRUE);
        jdbc.put("sleepTime", Boolean.TRUE);
        jdbc.put("termsChunkSize", Boolean.TRUE);
        jdbc.put("url", Boolean.FALSE);
        jdbc.put("waitMS", Boolean.TRUE);
        
        // Hint strings describe accepted values: amber switches use "<1 | 0>", the form bool2Str
        // produces, while common and JDBC switches use "<true | false>".
        help.put("logLevel", "<debug|trace|info|warn|error|lethal|fatal>");
        help.put("guessFileType", "<true | false>");
        help.put("accountAuthority", "<guest | user | admin>");
        help.put("ds22Cookies", "<true | false>");
        help.put("enableSubscriptions", "<true | false>");
        help.put("enableUndelete", "<true | false>");
        help.put("groupAuthority", "<user | admin>");
        help.put("siteAccess", "<guest | user | admin>");
        help.put("trashExpiration", "<integer (hour)>");
        help.put("access_log", "<pathname>");
        help.put("background", "<pathname>");
        help.put("bgcolor", "<hex color #>");
        help.put("dynamic_update_of_modified_vdf", "<1 | 0>");
        help.put("enable_htmlview", "<1 | 0>");
        help.put("enable_javascript", "<1 | 0>");
        help.put("enable_log", "<1 | 0>");
        help.put("enable_persistent_login", "<1 | 0>");
        help.put("enable_remote_user", "<1 | 0>");
        help.put("enable_routing", "<1 | 0>");
        help.put("enable_wysiwyg", "<1 | 0>");
        help.put("enable_thumbnail", "<1 | 0>");
        help.put("enable_trashcan_paging", "<1 | 0>");
        help.put("error_log", "<pathname>");
        help.put("logging_level", "<debug|trace|info|warn|error|lethal|fatal>");
        help.put("mail_list_delimiter", "<; | ,>");
        help.put("new_cache", "<integer (day)>");
        help.put("parseIllegalCharacters", "<1 | 0>");
        help.put("registry_access", "<guest | user | admin>");
        help.put("show_msg", "<1 | 0>");
        help.put("strip_remote_user_domain", "<1 | 0>");
        help.put("temp_directory", "<pathname>");
        help.put("connectionPingTrace", "<true | false>");
        help.put("sleepTime", "<integer (milliseconds)>");
        help.put("waitMS", "<integer (milliseconds)>");
        
    }

    //----------------------------------------------------------------------
    public static String padString(String str) {
        // Measures in bytes of the default charset, so a character that encodes to several bytes
        // uses up several columns. For example, "abc" is 3 bytes and gets 12 spaces to reach 15; a
        // string of 15 or more bytes comes back untouched and is never cut.
        int byteLen = str.getBytes().length;
        if (byteLen < PADDING_SIZE) {
            StringBuffer sbuf = new StringBuffer(str);
            for (int i = 0; i < PADDING_SIZE - byteLen; i++) {
                sbuf.append(' ');
            }
            return sbuf.toString();
        }
        return str;
    }
    
    //----------------------------------------------------------------------
    public static Object convertValue(String value, int type, boolean isMenuItemsString) throws NumberFormatException {
        // Null is refused up front, so it never reaches the constructors or falls through as a raw
        // value.
        if (value == null) {
            throw new NullPointerException();
        }

        Object returnObject;
        switch (type) {
        case DSPropTypes.INTEGER:
            // The number constructors throw NumberFormatException for text they can't parse, and
            // the method passes it on to the caller.
            returnObject = new Integer(value);
            break;
        case DSPropTypes.FLOAT:
            returnObject = new Float(value);
            break;
        case DSPropTypes.BOOLEAN:
            // Raises no error: the result is true only for "true" in any letter case, and false
            // for every other string.
            returnObject = new Boolean(value);
            break;
        case DSPropTypes.DATE:
            // try to parse a long integer first
            try {
                long msec = Long.parseLong(value);
                returnObject = new Date(msec);
            }
            // parse a datetime string
            catch (NumberFormatException e) {
                try {
                    returnObject = DateFormat.getInstance().parse(value);
                    if (returnObject == null) {
                        throw new NumberFormatException(value + " is an invalid date/time string.");
                    }
                } catch (ParseException e1) {
                    // Parse failures are rethrown as NumberFormatException, so callers catch one
                    // exception type for every kind of bad input.
                    throw new NumberFormatException(value + " failed to parsed.");
                }
            }
            break;
        case DSPropTypes.BIGDECIMAL:
            returnObject = new BigDecimal(value);
            break;
        case DSPropTypes.LONG:
            returnObject = new Long(value);
            break;
        // MENU without the menu flag falls through to default on purpose and keeps the raw
        // string.
        case DSPropTypes.MENU:
            if (isMenuItemsString) {
                returnObject = DSMenuPropDesc.parseMenuItemsString(value);
                break;
            }
        default:
            // STRING with the menu flag is wrapped as a one-element String array.
            if (type == DSPropTypes.STRING && isMenuItemsString) {
                returnObject = new String[] { value };
                break;
            }
            returnObject = value;
            break;
        }
        return returnObject;
    }
    
    //----------------------------------------------------------------------
    public static boolean isInstanceOf(DSHandle handle, String classname) {
        // Exact, case-sensitive match on the class name carried by the handle, with no server
        // call.
        return handle.getClassName().equals(classname);
    }

    //----------------------------------------------------------------------
    public static boolean isInstanceOf(DSObject dsobject, String classname) 
    throws DSException {        
        // Compares the original class name of the object's DS class rather than the handle's class
        // name, so the object must be loaded, and the call may throw DSException.
        return dsobject.getDSClass().getOriginalClassName().equals(classname);
    }
    
    //----------------------------------------------------------------------
    // Objects with an index of 9 or lower are treated as system objects.
    //----------------------------------------------------------------------
    public static boolean isSysObject(DSHandle handle) {
        // For example, index 3 returns true and index 42 returns false; the class name plays no
        // part for indexes up to 9.
        if (handle.getIndex() > (long) 9) {
            return false;
        }
        if (handle.getIndex() == 10 && handle.getClassName().equals("Collection")) {
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------------
    public static String bool2Str(boolean b) {
        // Gives "1" or "0", the form the amber switch properties take.
        return b ? "1" : "0";
    }
    
    //----------------------------------------------------------------------
    public static DSHandle parseHandle(String dsHandleStr, DSSession session) 
        throws DSException, CommandException {
        // A string with no '-' is not treated as a handle and yields null without any server call.
        if (dsHandleStr.indexOf('-') == -1) {
            return null;
        }
        try {
            // Fetches the object with no properties, just to confirm that it exists and can be
            // reached, and returns the server's handle rather than the parsed one.
            DSObject dsobject = session.getObject(new DSHandle(dsHandleStr), DSSelectSet.NO_PROPERTIES);
            return dsobject.getHandle();
        } catch (DSAuthorizationException e) {
            throw new CommandException(509, "caught exception=" + e.toString());
        } catch (Exception e) {
            throw new CommandException(14, "Invalid DSHandle - "+dsHandleStr+", exception=" +e.toString());
        }
    }
    //	---------------------------------------------------------------------
	// Server, DSCommon.properties, 
	//  DSWebServlet.properties, amber.properties, JDBCPropertyBean.properties
	public static String parseServerProps(String propName, DSSession srvSession) 
	throws DSException {
	    // Returns the name of the source holding propName, checking in the order server, common,
	    // web servlet, amber, JDBC. A name in two maps, like "version", reports the first one, and
	    // an unknown name gives an empty string.
	    if (server.containsKey(propName)) {
	        return "Server";
	    }
	    if (common.containsKey(propName)) {
	        return "DSCommon.properties";
	    }
	    if (webservlet.containsKey(propName)) {
	        return "DSWebServlet.properties";
	    }
	    if (amber.containsKey(propName)) {
	        return "amber.properties";
	    }
	    if (jdbc.containsKey(propName)) {
	        return "JDBCPropertyBean.properties";
	    }
	    
	    return "";
	}
		
    //----------------------------------------------------------------------
    public static String toCDATA(Object obj) {
        // Wraps any value in a CDATA section. An embedded "]]>" would end the section early, so it
        // is rewritten. For example, "a]]>b" becomes "<![CDATA[a]]&gt;b]]>". Inside CDATA the
        // "&gt;" is not decoded, so readers see it literally.
        String value = obj.toString();
        String endString = "]]>";
        String escape = "]]&gt;";
        if (value.indexOf(endString) >= 0) {
            value = value.replaceAll(endString, escape);            
        }
        return "<![CDATA[" + value + "]]>";        
    }

    //----------------------------------------------------------------------
    public static String toString(Object value, int type) throws NumberFormatException {
        // Works the other way from convertValue: value must already be of the Java type matching
        // type, or the cast throws ClassCastException.
        if (value == null) {
            throw new NullPointerException();
        }

        String returnStr;
        switch (type) {
        case DSPropTypes.INTEGER:
            returnStr = ((Integer)value).toString();
            break;
        case DSPropTypes.FLOAT:
            returnStr = ((Float)value).toString();
            break;
        case DSPropTypes.BOOLEAN:
            returnStr = ((Boolean)value).toString();
            break;
        case DSPropTypes.DATE:
            returnStr = ((Date)value).toString();
            break;
        case DSPropTypes.BIGDECIMAL:
            returnStr = ((BigDecimal)value).toString();
            break;
        case DSPropTypes.LONG:
            returnStr = ((Long)value).toString();
            break;
        default:
            // Arrays, such as the String[] that convertValue builds for menu items, are joined
            // back into one menu string, and the cast needs the array to be a String[]. Everything
            // else uses its own toString.
            if ( value instanceof Object[] ) {
                returnStr = DSMenuPropDesc.composeMenuItemsString((String[])value);
            } else {
                returnStr = value.toString();
            }
            break;
        }
        return returnStr;
    }
    
    //----------------------------------------------------------------------
    public static String[] parsePropArg(String[] args, int i) throws CommandException {
        // Reads args[i] as the name and args[i+1] as the value, so at least i+2 elements are
        // needed; otherwise the result is code 3407 naming args[i].
        if (args.length < i+2) {
            throw new CommandException(3407, args[i]);
        }
        String propName = args[i];
        String propVal = args[i+1];
        // One pair of matching single or double quotes around the value is removed, and an opening
        // quote without a matching closing one is code 3407. For example, 'a b' gives a b and "x"
        // gives x; inner quotes and unquoted values are kept as they are.
        if (propVal.length() > 0 && propVal.charAt(0) == '\'') {
            if (propVal.charAt(propVal.length()-1) != '\'') {
                throw new CommandException(3407, args[i+1]);
            } 
            propVal = propVal.substring(1,propVal.length()-1);
        } 
        else if (propVal.length() > 0 && propVal.charAt(0) == '"') {
            if (propVal.charAt(propVal.length()-1) != '"') {
                throw new CommandException(3407, args[i+1]);
            }
            propVal = propVal.substring(1,propVal.length()-1);
        }
        
        return new String[] { propName, propVal };
    }        
    
    /**
     * Each getter returns the shared static map itself, so changes a caller makes are seen by
     * every later lookup.
     */
    public static TreeMap getServerProps(){
        return server;
    }

    public static TreeMap getCommonProps() {
        return common;
    }
    
    public static TreeMap getWebservletProps() {
        return webservlet;
    }
    
    public static TreeMap getAmberProps(){
        return amber;
    }

    public static TreeMap getJDBCProps(){
        return jdbc;
    }

    public static TreeMap getHelpProps() {
        return help;
    }
    
    //----------------------------------------------------------------------
    public static boolean isWritableProps(String propName) {
        Boolean writable = null;
        
        // Uses the same scan order as parseServerProps, so "version" resolves to the FALSE in
        // common. A name found in no map, or asked for before initProps runs, counts as not
        // writable.
        if (server.containsKey(propName)) {
            writable = (Boolean)server.get(propName);
        }
        else if (common.containsKey(propName)) {
            writable = (Boolean)common.get(propName);
        }
        else if (webservlet.containsKey(propName)) {
            writable = (Boolean)webservlet.get(propName);
        }
        else if (amber.containsKey(propName)) {
            writable = (Boolean)amber.get(propName);
        }
        else if (jdbc.containsKey(propName)) {
            writable = (Boolean)jdbc.get(propName);
        }
        return writable != null && writable.booleanValue();
        
    }
}
