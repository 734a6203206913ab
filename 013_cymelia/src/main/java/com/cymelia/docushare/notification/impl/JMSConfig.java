/*
 * Reads JMS broker settings from up to three properties files under DSMainConstants.IMQ_DIR and
 * merges them into one Properties table. Lookups fall back to fixed defaults when a key is
 * missing. The directory of each file is searched for once and kept in static fields, so every
 * later instance reuses it. The constructor loads the files before any getter runs, and setURL may
 * append a line to the object store file and then reload everything. Queue and topic factory names
 * are found by reverse lookup: the code searches for a property whose value equals a given class
 * name.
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

/**
 * Accessor for jms configuration file. 
 */
public class JMSConfig 
{
    /**
     * Check whether the <code>priority</code> level is loggable or not.
     * 
     * @param priority level used in checking
     * @return true if it is loggable
     */
    public static boolean isLoggable(DSPriority priority) {return NotificationFactory.isLoggable(priority);}
    /**
     * Default constructor
     */
    public JMSConfig(){initial();}
    /**
     * Loads config.properties, then objstore.properties, then .bindings into the same props, so a
     * key found in a later file replaces the earlier value. A missing or unreadable file is only
     * logged, and the next file is still tried.
     */
    private void initial() 
    {
        
        // locate returns an empty string rather than null when it finds nothing, so a failed
        // search is cached too and never repeated by later instances.
        if (_sJMSConfigDir==null) { _sJMSConfigDir = locate(_sJmsConfigFile); }
        String sfile = _sJMSConfigDir+File.separator+_sJmsConfigFile;
        if (isLoggable(DSPriority.TRACE)) { _dscLog.trace("initial(c) : load file="+sfile); }
        try
        {
            FileInputStream is = new FileInputStream(new File(sfile));
            props.load(is);
            is.close();
        }
        catch (FileNotFoundException fe)
        {
            _dscLog.error("initial(c) : **** load "+sfile+", caught "+fe.toString());
        }
        catch (IOException ie)
        {
            _dscLog.error("initial(c) : **** caught "+ie.toString());
        }
        if (_sObjStoreDir==null) { _sObjStoreDir = locate(_sObjStoreFile); }
        sfile = _sObjStoreDir+File.separator+_sObjStoreFile;
        if (isLoggable(DSPriority.DEBUG)) { _dscLog.debug("initial(os) : file="+sfile); }
        try
        {
            FileInputStream is = new FileInputStream(new File(sfile));
            props.load(is);
            is.close();
            
        }
        catch (FileNotFoundException fe)
        {
            _dscLog.error("initial(os) : **** load "+sfile+", caught "+fe.toString());
        }
        catch (IOException ie)
        {
            _dscLog.error("initial(os) : **** caught "+ie.toString());
        }
        if (_sAdminObjsDir==null) { _sAdminObjsDir = locate(_sAdminObjsFile); }
        sfile = _sAdminObjsDir+File.separator+File.separator+_sAdminObjsFile;
        if (isLoggable(DSPriority.DEBUG)) { _dscLog.debug("initial(ao) : file="+sfile); }
        try
        {
            FileInputStream is = new FileInputStream(new File(sfile));
            props.load(is);
            is.close();
        }
        catch (FileNotFoundException fe)
        {
            // A missing .bindings file is logged as a warning, while the other two files are
            // logged as errors.
            _dscLog.warn("initial(ao) : **** load "+sfile+", caught "+fe.toString());
        }
        catch (IOException ie)
        {
            _dscLog.warn("initial(ao) : **** caught "+ie.toString());
        }
    } 
    /**
     * Broker instance name
     * 
     * @return broker instance name
     */
    public String getRouter()
    {
        // Used as-is when the key is absent from all three files.
        String p = props.getProperty(_imq_broker_key);
        return (p==null) ? "DSBroker" : p;
    }
    /**
     * Port number used by router
     * 
     * @return port number used by router
     */
    public String getPort()
    {
        String p = props.getProperty(_imq_port_key);
        // The port stays a String and is never parsed, so a non-numeric value in the file passes
        // through unchanged.
        if (p==null) { if (isLoggable(DSPriority.TRACE)) { _dscLog.trace("getPort() cannot find >"+_imq_port_key+"<, use 7676 instead...."); } }
        return (p==null) ? "7676" : p;
    }
    
    /**
     * Replaces each backslash with a forward slash one character at a time; for example,
     * "C:\imq\var" becomes "C:/imq/var", which makes a Windows directory usable inside a file URL.
     */
    private String replaceFileSeparator(String s) {
        String str = "";
        char [] path = s.toCharArray();
        for (int i=0; i<s.length(); i++) {
            if (path[i] == '\\') {
                str += '/';
            } else {
                str += path[i];
            }
        }
        return str;
    }
    /**
     * Returns <code>ObjStore</code> url
     * 
     * @return <code>ObjStore</code> url
     */
    public String getURL()
    {
        String p = props.getProperty(_imq_url_key);
        String defaultURL = "";
        if (p==null) 
        { 
            defaultURL = replaceFileSeparator("file:///"+_sAdminObjsDir);
            if (isLoggable(DSPriority.WARN)) { _dscLog.warn("getURL() cannot find >"+_imq_url_key+"<, use >"+defaultURL+"< instead...."); }
        }
        return (p==null) ? defaultURL : p;
    }
    
    /**
     * Returns initial context factory class name
     * 
     * @return initial context factory class name
     */
    public String getICtx()
    {
        String p = props.getProperty(_imq_ictx_key);
        // Fallback context factory class, used when the object store attributes name none.
        return (p==null) ? "com.sun.jndi.fscontext.RefFSContextFactory" : p;
    }
    /**
     * Sets <code>ObjStore</code> url
     * 
     * @param _url given url 
     * @return always true
     */
    public boolean setURL(String _url)
    {
        // Whether the key was loaded from any of the three files decides between adding a new line
        // and changing an existing value.
        if (props.getProperty(_imq_url_key)==null)
        {
            return append(_imq_url_key+"="+_url+"\n");
        }
        else
        {
            return update(_imq_url_key,_url);
        }
    }
    /**
     * Returns name of <code>QueueConnectionFactory</code>
     * 
     * @return name of <code>QueueConnectionFactory</code>
     */
    public String getQCF()
    {
        // Searches by value, not by key: the result is the name of the entry whose value is this
        // class name.
        String p = findKey(_imq_qcf_key);
        return (p==null) ? "DSQueueConnectionFactory" : p;
    }
    /**
     * Returns name of <code>TopicConnectionFactory</code>
     * 
     * @return name of <code>TopicConnectionFactory</code>
     */
    public String getTCF()
    {
        String p = findKey(_imq_tcf_key);
        return (p==null) ? "DSTopicConnectionFactory" : p;
    }
    private String findKey(String v)
    {
        // Properties is hash-ordered, so if several keys hold the same value, which one is
        // returned is not fixed.
        Enumeration enumeration = props.propertyNames();
        while ( enumeration.hasMoreElements() )
        {
            String key = (String)enumeration.nextElement();
            String val = props.getProperty(key);
            // The name is the part of the key before the first slash; for example, a key
            // "MyQCF/className" gives "MyQCF", and a key with no slash is returned whole.
            if ( v.equals(val) ) { int i = key.indexOf('/'); return (i<0) ? key : key.substring(0,i); }
        }
        return null;
    }
    private boolean update(String key, String val)
    {
        return true;
    }
    /**
     * Always writes to objstore.properties, whichever file the key came from, by seeking to its
     * current end. The leading newline starts the entry on its own line even if the file does not
     * end with one.
     */
    private boolean append(String line)
    {
        if (isLoggable(DSPriority.DEBUG)) { _dscLog.debug("append() - start append >"+line+"<"); }
        try
        {
            RandomAccessFile of = new RandomAccessFile(_sObjStoreDir+File.separator+_sObjStoreFile,"rw");
            long l = of.length();
            of.seek(l);
            // getBytes uses the platform default charset.
            of.write(("\n"+line).getBytes());
            if (isLoggable(DSPriority.DEBUG)) { _dscLog.debug("append() done."); }
            of.close();
            // Reloads all three files into the existing props without clearing it, so the appended
            // key becomes visible while earlier keys remain.
            initial();
        }
        catch (FileNotFoundException fe)
        {
            _dscLog.error("append(fe) file not found, caught "+fe.toString());
        }
        catch (UnsupportedEncodingException ue)
        {
            _dscLog.error("append(ue) encoding unsupported, caught "+ue.toString());
        }
        catch (IOException ie)
        {
            _dscLog.error("append(ie) - IO, caught "+ie.toString());
        }
        // Returns true on every path, including after a logged I/O failure.
        return true;
    }
    /**
     * Returns true if the specified file is found 
     * 
     * @param fn file name
     * @return true if the specified file is found otherwise false
     */
    public static boolean locateFile(String fn) {File file = new File(fn); return (file.exists() && file.isFile());}
    /**
     * Returns true if the specified directory is found
     * 
     * @param dp directory path
     * @return true if the specified directory is found otherwise false
     */
    public static boolean locateDir(String dp)  {File dir  = new File(dp); return (dir.exists() && dir.isDirectory());}
    /**
     * Returns path only when both arguments are non-empty, path is a directory and the file exists
     * directly inside it; any other case gives an empty string.
     */
    private String locate(String path, String fname)
    {
        boolean cont = true;
        if (path.length()==0) {cont = false;}
        if (cont && fname.length()==0) {cont = false;}
        if (cont && locateDir(path) && locateFile(path+File.separator+fname)) 
        {       
            if (isLoggable(DSPriority.TRACE)) { _dscLog.trace("locate(): locate >"+fname+"< in >"+path+"<"); }
            return path; 
        }
        if (isLoggable(DSPriority.TRACE)) { _dscLog.trace("locate(): fail to locate >"+fname+"< in >"+path+"<"); }
        return "";
    }
    /**
     * Returns directory path where the specified file resides or empty string otherwise
     * 
     * @param fname name of file
     * @return directory path where the specified file resides or empty string otherwise
     */
    private String locate(String fname)
    {
        // 1.check for the exist of path
        String path = locate(DSMainConstants.IMQ_DIR+File.separator+"var"+File.separator+"instances",fname);
        if (path.length()>0) { return path; }
        // If the file is not directly in the instances directory, tries the props subdirectory of
        // the instance named DSBroker. This name is fixed here and does not follow getRouter.
        path = locate(DSMainConstants.IMQ_DIR+File.separator+"var"+File.separator+"instances"+File.separator+"DSBroker"+File.separator+"props",fname);
        return path;
    }    
    
    
    /**
    * Test driver
    *
    * @param args command line arguments
    */
    public static void main(String args[]) 
    {    
        // setup logging facilities
        try 
        {
            
            // Sets up console log output so the driver's messages are visible.
            BasicConfigurator.configure();
        } 
        catch (Exception e)
        {
            System.err.println("JMSConfig.main() : BasicConfigurator.config() failed.");
        }
        
        JMSConfig jc = new JMSConfig();
        System.out.println("exec() : starts.");
        System.out.println("\tJMSConfig(): broker="+jc.getRouter());
        System.out.println("\tJMSConfig(): port number="+jc.getPort());
        System.out.println("\tJMSConfig(): ictx="+jc.getICtx());
        System.out.println("\tJMSConfig(): url="+jc.getURL());
        System.out.println("\tJMSConfig(): qcf="+jc.getQCF());
        System.out.println("\tJMSConfig(): tcf="+jc.getTCF());
        // Exercises the append-or-update path, then reads the URL again to show the result.
        jc.setURL("file:///c:/temp2");
        System.out.println("\tJMSConfig(): seturl()="+jc.getURL());
        System.out.println("exec() : exit.");
    }
    /**
     * Directory caches shared by every instance; each is set during the first construction and
     * never reset.
     */
    private static String _sJMSConfigDir = null;
    private static final String _sJmsConfigFile = "config.properties";
    private static String _sObjStoreDir = null;
    private static final String _sObjStoreFile = "objstore.properties";
    private static String _sAdminObjsDir = null;
    private static final String _sAdminObjsFile = ".bindings";
    /**
     * Fills the cached Class on first use through classForName; if the name cannot be resolved,
     * class initialisation fails with NoClassDefFoundError.
     */
    private static DSLogger _dscLog= DSLogger.getInstance(JMSConfig.jmsConfigClass==null?(JMSConfig.jmsConfigClass=classForName("com.cymelia.docushare.notification.impl.JMSConfig")):JMSConfig.jmsConfigClass);
    /**
     * Per-instance table, so each new JMSConfig rereads the files even though the directories are
     * cached.
     */
    private Properties props = new Properties();
    private static final String _imq_port_key   = "imq.portmapper.port";
    private static final String _imq_broker_key = "imq.instancename";
    private static final String _imq_qcf_key    = "com.sun.messaging.QueueConnectionFactory";
    private static final String _imq_tcf_key    = "com.sun.messaging.TopicConnectionFactory";
    private static final String _imq_ictx_key   = "objstore.attrs.java.naming.factory.initial";
    private static final String _imq_url_key    = "objstore.attrs.java.naming.provider.url";
    
    static Class jmsConfigClass; 
    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be called from a static
     * field initialiser.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
