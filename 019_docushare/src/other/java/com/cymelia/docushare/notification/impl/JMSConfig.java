/*
 * Gathers message queue connection settings from up to three property files into one Properties
 * map and answers lookups with built-in defaults. The constructor calls initial(), which finds
 * each file's directory with locate(), keeps that directory in a static field for later instances,
 * and loads config.properties, objstore.properties and .bindings in that order, so a key in a
 * later file overwrites the same key from an earlier one. The getters read the merged map; getQCF
 * and getTCF search by value rather than by key. setURL can append a line to the objstore file and
 * then reload. main prints each setting as a command-line check.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.notification.NotificationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;

public class JMSConfig {

    /**
     * static variables
     */
    private static String _sJMSConfigDir = null;
    // Locate the broker config.properties
    private static final String _sJmsConfigFile = "config.properties";
    /**
     * Directory of objstore.properties, shared by all instances; append() writes into the file in
     * this directory, so it must already have been set by initial().
     */
    private static String _sObjStoreDir = null;
    // Locate the objstore.properties
    private static final String _sObjStoreFile = "objstore.properties";
    private static String _sAdminObjsDir = null;
    // Locate the JMS Administrative Objects location
    private static final String _sAdminObjsFile = ".bindings";

    /**
     * One logger shared by all instances; every trace and debug call below is first gated by
     * isLoggable.
     */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance(JMSConfig.class);
    // Properties
    private Properties props = new Properties();
    /**
     * constants
     */
    private static final String _imq_port_key = "imq.portmapper.port";
    /**
     * Key read from the broker config.properties for the router name returned by getRouter.
     */
    private static final String _imq_broker_key = "imq.instancename";
    /**
     * These two are matched against property values, not keys, by findKey.
     */
    private static final String _imq_qcf_key = "com.sun.messaging.QueueConnectionFactory";
    private static final String _imq_tcf_key = "com.sun.messaging.TopicConnectionFactory";

    /**
     * Keys stored in objstore.properties for the naming factory and provider URL.
     */
    private static final String _imq_ictx_key = "objstore.attrs.java.naming.factory.initial";
    private static final String _imq_url_key = "objstore.attrs.java.naming.provider.url";

    /**
     * Delegates to the notification factory's log gate, so message strings are only built when
     * that level is enabled.
     */
    public static boolean isLoggable(DSPriority p) {
        return NotificationFactory.isLoggable(p);
    }

    public JMSConfig() {
        initial();
    }

    private void initial() {
        // Located once per class; if the search fails, locate returns "", which is not null, so
        // later instances reuse "" and the path becomes just the separator plus the file name.
        if (_sJMSConfigDir == null) {
            _sJMSConfigDir = locate(_sJmsConfigFile);
        }
        String sfile = _sJMSConfigDir + File.separator + _sJmsConfigFile;
        if (isLoggable(DSPriority.TRACE))
            _dscLog.trace("initial(c) : load file=" + sfile);
        FileInputStream is;
        try {
            is = new FileInputStream(new File(sfile));
            // Properties.load adds to the existing map, which is what lets the three files merge
            // into one.
            props.load(is);
            is.close();
        } catch (FileNotFoundException fe) {
            _dscLog.error(
                "initial(c) : **** load " + sfile + ", caught " +
                fe.toString());
        } catch (IOException ie) {
            _dscLog.error("initial(c) : **** caught " + ie.toString());
        }
        if (_sObjStoreDir == null) {
            _sObjStoreDir = locate(_sObjStoreFile);
        }
        sfile = _sObjStoreDir + File.separator + _sObjStoreFile;
        if (isLoggable(DSPriority.DEBUG))
            _dscLog.debug("initial(os) : file=" + sfile);
        try {
            is = new FileInputStream(new File(sfile));
            props.load(is);
            is.close();
        } catch (FileNotFoundException fe) {
            _dscLog.error(
                "initial(os) : **** load " + sfile + ", caught " +
                fe.toString());
        } catch (IOException ie) {
            _dscLog.error("initial(os) : **** caught " + ie.toString());
        }
        if (_sAdminObjsDir == null) {
            _sAdminObjsDir = locate(_sAdminObjsFile);
        }
        sfile =
                _sAdminObjsDir + File.separator + File.separator + _sAdminObjsFile;
        if (isLoggable(DSPriority.DEBUG))
            _dscLog.debug("initial(ao) : file=" + sfile);
        try {
            is = new FileInputStream(new File(sfile));
            props.load(is);
            is.close();
        } catch (FileNotFoundException fe) {
            // The admin objects file is reported at warn level rather than error, unlike the two
            // files above.
            _dscLog.warn(
                "initial(ao) : **** load " + sfile + ", caught " +
                fe.toString());
        } catch (IOException ie) {
            _dscLog.warn("initial(ao) : **** caught " + ie.toString());
        }
    }

    /**
     * Function: getRouter
     * Description:
     * get the router name
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     * Throws: NONE!
     */
    public String getRouter() {
        String value = props.getProperty(_imq_broker_key);
        // Falls back to "DSBroker", the same name locate() uses for the broker's props
        // subdirectory.
        return value == null ? "DSBroker" : value;
    }

    /**
     * Function: getPort
     * Description:
     * get message queue JMSConn port.
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     * Throws: NONE!
     */
    public String getPort() {
        String value = props.getProperty(_imq_port_key);
        if (value == null && isLoggable(DSPriority.TRACE))
            _dscLog.trace("getPort() cannot find >" + _imq_port_key +
                          "<, use 7676 instead....");
        // Default port 7676 is returned whenever the portmapper key is absent from every loaded
        // file.
        return value == null ? "7676" : value;
    }

    private String replaceFileSeparator(String text) {
        char[] chars = text.toCharArray();
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            if (chars[i] == '\\')
                result += '/';
            else
                result += chars[i];
        }
        return result;
    }

    /**
     * Function: getURL
     * Description:
     * get JMS St URL
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     */
    public String getURL() {
        String value = props.getProperty(_imq_url_key);
        String tmp = "";
        if (value == null) {
            // With no URL key, the URL is derived from the admin objects directory found by
            // initial(), so it points at where .bindings was searched for.
            tmp = replaceFileSeparator("file:///" + _sAdminObjsDir);
            if (isLoggable(DSPriority.WARN))
                _dscLog.warn("getURL() cannot find >" + _imq_url_key +
                             "<, use >" + tmp + "< instead....");
        }
        return value == null ? tmp : value;
    }

    /**
     * Function: getICtx
     * Description:
     * get JMS IC Factory
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     */
    public String getICtx() {
        String value = props.getProperty(_imq_ictx_key);
        // Default naming factory used when objstore.properties gives none.
        return value == null ? "com.sun.jndi.fscontext.RefFSContextFactory" :
               value;
    }

    /**
     * Function: setURL
     * Description:
     * set JMS St URL
     * Parameters:
     * <code> String </code>
     * Return:
     * <code> boolean </code>
     */
    public boolean setURL(String url) {
        // When the key is absent, the setting goes through append(), which writes to
        // objstore.properties and reloads; otherwise update() is called with the key and the new
        // value.
        if (props.getProperty(_imq_url_key) == null) {
            return append(_imq_url_key + "=" + url + "\n");
        } else {
            return update(_imq_url_key, url);
        }
    }

    /**
     * Function: getQCF
     * Description:
     * get JMS Queue Connection Factory
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     */
    public String getQCF() {
        // Looks for the property whose value is the queue factory class and uses that key's name;
        // "DSQueueConnectionFactory" is returned when no value matches.
        String value = findKey(_imq_qcf_key);
        return value == null ? "DSQueueConnectionFactory" : value;
    }

    /**
     * Function: getTCF
     * Description:
     * get JMS Topic Connection Factory
     * Parameters:
     * None.
     * Return:
     * <code> String </code>
     */
    public String getTCF() {
        String value = findKey(_imq_tcf_key);
        return value == null ? "DSTopicConnectionFactory" : value;
    }

    /**
     * Reverse lookup: returns the first key whose value equals target, cut at its first '/'; for a
     * key "DSTopicConnectionFactory/className" with a matching value it returns
     * "DSTopicConnectionFactory". Properties enumerates in hash order, so with several matches
     * which one wins is not fixed.
     */
    private String findKey(String target) {
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = props.getProperty(key);
            if (target.equals(val)) {
                int i = key.indexOf('/');
                return (i < 0) ? key : key.substring(0, i);
            }
        }
        return null;
    }

    private boolean update(String key, String val) {
        return true;
    }

    /**
     * Writes "\n" plus the line at the end of objstore.properties in the platform default
     * encoding, then reruns initial() so the getters see the new key. It returns true in every
     * case; failures show only in the log.
     */
    private boolean append(String line) {
        if (isLoggable(DSPriority.DEBUG))
            _dscLog.debug("append() - start append >" + line + "<");
        try {
            RandomAccessFile file = new RandomAccessFile(_sObjStoreDir +
                    File.separator + _sObjStoreFile, "rw");
            long length = file.length();
            // Seeking to the current length makes the write an append instead of overwriting the
            // start of the file.
            file.seek(length);
            String tmp = "\n" + line;
            file.write(tmp.getBytes());
            if (isLoggable(DSPriority.DEBUG))
                _dscLog.debug("append() done.");
            file.close();
            // The reload merges all three files again into the same map, so keys loaded earlier
            // stay unless a file redefines them.
            initial(); // reload
        } catch (FileNotFoundException fe) {
            _dscLog.error("append(fexp) file not found, caught " +
                          fe.toString());
        } catch (UnsupportedEncodingException ue) {
            _dscLog.error("append(uexp) encoding unsupported, caught " +
                          ue.toString());
        } catch (IOException ie) {
            _dscLog.error("append(iexp) - IO, caught " + ie.toString());
        }
        return true;
    }

    /**
     * Function: locateFile
     * Description:
     * locate specified file
     * Parameters:
     * <code> String </code> - file path
     * Return:
     * <code> boolean </code> - true if the path exists and is a file
     */
    public static boolean locateFile(String fn) {
        File file = new File(fn);
        // False for a missing path and also for a path that exists but is a directory.
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    /**
     * Function: locateDir
     * Description:
     * locate specified directory
     * Parameters:
     * <code> String </code> - directory path
     * Return:
     * <code> boolean </code> - true if the path exists and is a directory
     */
    public static boolean locateDir(String dp) {
        File dir = new File(dp);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        return true;
    }

    private String locate(String path, String fname) {
        boolean cont = true;
        // An empty directory or file name gives "" without touching the file system.
        if (path.length() == 0) {
            cont = false;
        }
        if (cont && fname.length() == 0) {
            cont = false;
        }
        // The directory must exist and hold the named file as a regular file; only then is the
        // directory itself returned.
        if (cont && locateDir(path) &&
            locateFile(path + File.separator + fname)) {
            if (isLoggable(DSPriority.TRACE))
                _dscLog.trace("locate(): locate >" + fname + "< in >" + path +
                              "<");
            return path;
        }
        if (isLoggable(DSPriority.TRACE))
            _dscLog.trace("locate(): fail to locate >" + fname + "< in >" +
                          path + "<");
        return "";
    }

    private String locate(String fname) {
        // The IMQ_VARDIR base directory is tried first.
        String path = locate(DSMainConstants.IMQ_VARDIR, fname);
        if (path.length() > 0) {
            return path;
        }
        // Fallback to the DSBroker/props subdirectory of that base; if this also fails the result
        // is "".
        return locate(DSMainConstants.IMQ_VARDIR + File.separator + "DSBroker" +
                      File.separator + "props", fname);
    }

    /**
     * Function: main
     * Description:
     * command line check that prints the JMS connection settings
     * and then sets a test URL.
     * In:
     * @param args - not used
     * Return:
     * none
     */
    public static void main(String[] args) {
        // Config log
        try {
            // Sets up console output for log4j so the logger's messages are visible when run from
            // the command line.
            BasicConfigurator.configure();
        } catch (Exception e) {
            System.err.println("JMSConfig.main() : BasicConfigurator.config() failed.");
        }
        // get JMS conn info
        JMSConfig jc = new JMSConfig();
        System.out.println("exec() : starts.");
        System.out.println("\tJMSConfig(): broker=" + jc.getRouter());
        System.out.println("\tJMSConfig(): port number=" + jc.getPort());
        System.out.println("\tJMSConfig(): ictx=" + jc.getICtx());
        System.out.println("\tJMSConfig(): url=" + jc.getURL());
        System.out.println("\tJMSConfig(): qcf=" + jc.getQCF());
        System.out.println("\tJMSConfig(): tcf=" + jc.getTCF());
        // When no URL key is present, this appends a URL line to the real objstore.properties, and
        // the next line then prints the reloaded value.
        jc.setURL("file:///c:/temp2");
        System.out.println("\tJMSConfig(): seturl()=" + jc.getURL());
        System.out.println("exec() : exit.");
    }
}
