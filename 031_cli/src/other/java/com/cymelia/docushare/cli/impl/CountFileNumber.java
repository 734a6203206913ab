/*
 * Counts stored content entries per MIME type within file-size bands by querying the repository
 * database directly, and labels each type with whether the server's MIME type settings ask for it
 * to be indexed. The constructor must run first: it opens a server session and fills the index map
 * from the server's MIME types. run then opens a JDBC connection and reads the database version to
 * choose a join style. It reads propcolumnMap to learn which column holds content type and size
 * for each class, then merges per-class counts into one map per size band and prints it. main only
 * picks the output stream, constructs, runs and exits.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CountFileNumber {

    /**
     * Never null after construction, because the constructor substitutes System.out for a null
     * argument.
     */
    private PrintStream          printStream      = null;
    /**
     * Band edges in bytes; run pairs neighbours, so these six values make five bands, and the last
     * value also matches the literal used for the open-ended band.
     */
    private int[]                range            = { 0, 1000000, 5000000, 20000000, 50000000, 100000000 };
    /**
     * Keyed by MIME type string, holding the server's wantIndex flag; run treats a missing key as
     * not indexed.
     */
    private Map<String, Object>  index            = new HashMap<String, Object>();
    private DSServer             server           = null;
    private DSSession            dssession        = null;

    /**
     * Constructor
     * 
     * @param ps
     *            Stream to display information on, System.out if null
     */
    public CountFileNumber(PrintStream ps) {
        if (ps == null)
            printStream = System.out;
        else
            printStream = ps;
        // Runs before any counting so that the index flags are known; on failure it exits the
        // whole process rather than returning.
        findIndexType();
    }

    private void findIndexType() {
    	try {
    	    // The RMI port has to be set as a system property before DSConnect is used, and the
    	    // config path is resolved relative to the working directory.
    	    System.setProperty("com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(".." + File.separator + "config" + File.separator + "Monitor.xml").getRMIPortNumber());
    	    String serverURL = DSConnect.lookup("DSServer", 1);
            DSFactorySpiImpl dsf = new DSFactorySpiImpl();
            server = dsf.createServer(serverURL);

            // A second lookup obtains the monitor service, whose credential is what lets the
            // session be created without a user login.
            DSService service = (DSService) DSConnect.connect("DSServer", 1);
            DSCredential cred = service.getCredential("123");
            dssession = server.createSession(cred, "DSServer-Long-Lived");
            
            // The server property is cast to an array, so a different property type would end in
            // the catch block and terminate the process.
            DSMimeType[] mimetypes = (DSMimeType[]) dssession.getServerProperty("mimeTypes");
            for (int i = 0; i < mimetypes.length; i++)
                index.put(mimetypes[i].getType(), mimetypes[i].wantIndex());                        
    	} catch (Exception e) {
            System.out.println("Caught this DSException trying to create the server: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            // Exits with -1, so a caller never gets a half-built instance whose index map is
            // empty.
            System.exit(-1);
        }
    }
    
    /**
     * The real meat of this class.
     */
    public void run(boolean useSql) {

        printStream.println("Beginning CountFileNumber on " + (new Date()).toString());

        DatabaseJDBC dbaccess = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Stays true when the version query returns no rows, so the newer join is the default.
        boolean class6Style = true;

        // try to get a connection to the DB
        try {
            // Failure here returns before any connection exists, so the later finally block is
            // never reached.
            dbaccess = new DatabaseJDBC(true);
            dbaccess.startDrivers();
        } catch (Exception e) {
            System.out.println(
                "Caught this Exception starting up the DB: " +
                e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        try {
            try {
                conn = dbaccess.getRealConnection();
            } catch (Exception e) {
                System.out.println("Can't get a connection: " + e.getClass().getName());
                // This return still passes through the finally block, which finds every handle
                // null and closes nothing.
                return;
            }

            // try to get the dbversion, to see if we are using class6 style statements or not.
            ps = conn.prepareStatement("select next_handle from nextID_table where class_name = 'db version'");
            rs = ps.executeQuery();
            // If several rows match, the last one decides the style.
            while (rs.next()) {
                int version = rs.getInt("next_handle");
                // A version at or above this threshold joins on handle_id; older schemas join on
                // handle_index and filter handle_class = 6.
                class6Style = (version >= 0x1DC0);
            }
            rs.close();
            rs = null;
            ps.close();

            Map<String, Integer> sizeMap = new HashMap<String, Integer>();			
            // Each class may store content type in its own column, so column names are looked up
            // per class and spliced into the SQL text.
            Map<String, String> mimeTypeColumnMap = new HashMap<String, String>();  // <classname, columnname>
            Map<String, String> sizeColumnMap = new HashMap<String, String>();		// <classname, columnname>
            
            // Both maps are keyed by class name, and the size query assumes each class found here
            // also has an entry in the size map.
            ps = conn.prepareStatement("select classname, columnname from propcolumnMap where propdescName = 'content_type'");
            rs = ps.executeQuery();
            while (rs.next()) {
            	mimeTypeColumnMap.put(rs.getString(1), rs.getString(2));
            }
            rs.close();
            
            ps = conn.prepareStatement("select classname, columnname from propcolumnMap where propdescName = 'size'");
            rs = ps.executeQuery();
            while (rs.next()) {
            	sizeColumnMap.put(rs.getString(1), rs.getString(2));
            }
            rs.close();
            
            
            for (int i = 0; i < range.length - 1; i++) {
                printStream.println("*******************************************************************************");
                // Integer division turns byte edges into megabytes; for i = 1 it prints
                // 1000000/1000000 = 1 and 5000000/1000000 = 5, giving "1M and 5M".
                printStream.println("File size between "+range[i]/1000000+"M and "+range[i+1]/1000000+"M");
                printStream.println();
                // Cleared per band so that counts from an earlier band never add into the next.
                sizeMap.clear();
                
                Set<String> allMimeTypes = mimeTypeColumnMap.keySet();
                for (String type : allMimeTypes) {
                	String sql = null;
                	if (class6Style) {
                		// Column names cannot be bind parameters, so they are concatenated, while
                		// the numeric band edges are bound below.
                		sql = "select count(c.content_size), " + mimeTypeColumnMap.get(type) + 
                			" from ce_table c, DSObject_table d where " +
                			" d.handle_id = c.ce_key and d." + sizeColumnMap.get(type) + " > ? and d." + sizeColumnMap.get(type) + " < ?" +
                			" group by " + mimeTypeColumnMap.get(type);
                	} else {
                		sql = "select count(c.content_size), " + mimeTypeColumnMap.get(type) + 
                		" from ce_table c, DSObject_table d where " +
                		" d.handle_class = 6 and d.handle_index = c.ce_key and d." + sizeColumnMap.get(type) + " > ? and d." + sizeColumnMap.get(type) + " < ?" +
                		" group by " + mimeTypeColumnMap.get(type);
                	}
                    ps = conn.prepareStatement(sql);
                    // Both comparisons are strict, so the query keeps sizes above range[i] and
                    // below range[i+1].
                    ps.setInt(1, range[i]);
                    ps.setInt(2, range[i+1]);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        int number = rs.getInt(1);
                        // The key is the stored content-type value, not the class name, so
                        // different classes can report the same type.
                        String key = rs.getString(2);
                        // Counts for a type seen from several classes are summed; for example 3
                        // from one class and 2 from another store 5.
                        if (null != sizeMap.get(key))
                            number += sizeMap.get(key);
                        sizeMap.put(key, number);
                    }
                    rs.close();
                    ps.close();
                    ps = null;
                }
                
                Set<String> mimetypes = sizeMap.keySet();
                for (String type : mimetypes) {
                	int count = sizeMap.get(type);
                	// A type with no entry in the index map is reported as not indexed instead of
                	// failing on a null unboxing.
                	String value = (index.get(type) == null ? false : (Boolean)index.get(type)) ? " is been indexed" : " is not been indexed";
                	printStream.println("Mime type \"" + type + "\"" + value + ". Total File number: " + count);
                }
                
            }
            
            // files above the largest range
            printStream.println("*******************************************************************************");
            printStream.println("File size greater than 100M");
            printStream.println();
            sizeMap.clear();
            
            // Same per-class merging as the banded loop, but the lower bound is written into the
            // SQL, so no parameters are bound.
            Set<String> allMimeTypes = mimeTypeColumnMap.keySet();
            for (String type : allMimeTypes) {
            	String sql = null;
            	if (class6Style) {
            		sql = "select count(c.content_size), " + mimeTypeColumnMap.get(type) +
                    " from ce_table c, DSObject_table d where " +
                    " d.handle_id = c.ce_key and d." + sizeColumnMap.get(type) + " > 100000000" +
                    " group by " + mimeTypeColumnMap.get(type);
            	} else {
            		sql = "select count(c.content_size), " + mimeTypeColumnMap.get(type) +
                    " from ce_table c, DSObject_table d where " +
                    " d.handle_class = 6 and d.handle_index = c.ce_key and d." + sizeColumnMap.get(type) + " > 100000000" +
                    " group by " + mimeTypeColumnMap.get(type);
            	}
                ps = conn.prepareStatement(sql);
                rs = ps.executeQuery();
                while (rs.next()) {
                    int number = rs.getInt(1);
                    String key = rs.getString(2);
                    if (null != sizeMap.get(key))
                        number += sizeMap.get(key);
                    sizeMap.put(key, number);
                }
                rs.close();
                // Only parameters are cleared here, so the statement variable keeps pointing at
                // the last statement prepared in this loop.
                ps.clearParameters();
                
            }
            
            Set<String> mimetypes = sizeMap.keySet();
            for (String type : mimetypes) {
            	int count = sizeMap.get(type);
            	String value = (index.get(type) == null ? false : (Boolean)index.get(type)) ? " is been indexed" : " is not been indexed";
            	printStream.println("Mime type \"" + type + "\"" + value + ". Total File number: " + count);
            }
            printStream.println("*******************************************************************************");
            // These close the last result set and statement from the final loop, and ps is nulled
            // so the finally block skips it.
            rs.close();
            ps.close();
            ps = null;
           
        } catch (Exception e) {
            System.out.println("Failed with this exception: " + e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes in reverse order of opening; a failure from one close skips the closes after
            // it and is only printed.
            try {
                if ( rs   != null) rs.close();
                if ( ps   != null) ps.close();
                if ( conn != null) conn.close();
            } catch (SQLException e) {
                System.out.println("Got this closing up: " + e.getClass().getName() + ", " + e.getMessage());
            }
        }

        return;

    }

    // print how to run this class.
    private static void usage() {
        // Every usage path ends the process with status 0.
        System.out.println("Usage: CountFileNumber [-h] [-l <logfile full path>] ");
        System.out.println("       -h       (this message)");
        System.out.println("       -l       Log file for output.  Default is stdout.");
        System.exit(0);
    }

    /**
     * Command line entry point.
     */
    public static void main(String[] args) {

        // With no arguments output goes to stdout; exactly "-l <path>" selects a log file;
        // anything else prints usage and exits.
        String LogFile   = null;
        boolean sql = false;

        // Look for a log file
        if ( args.length == 0) {
           sql = true;
        } else if (args[0].startsWith("-")) {
            if  (args[0].equalsIgnoreCase("-h")) {
                usage();
            } else if (args[0].equalsIgnoreCase("-l") && args.length == 2) {
                LogFile = args[1];
            } else {
                usage();
            }
        } else {
            usage();
        }

        PrintStream ps = null;
        // If the log file cannot be opened, ps stays null and the constructor falls back to
        // System.out.
        if ( LogFile == null) {
            ps = System.out;
        } else {
            FileOutputStream fos = null;
            try {
                boolean append = false;
                boolean autoflush = true;
                // Opened without append, so an existing log file is overwritten.
                fos = new FileOutputStream(LogFile, append);
                System.out.println("Sending message output to " + LogFile);
                ps = new PrintStream(fos, autoflush);
            } catch (Exception e) {
                System.out.println("Can't setup logfile " + LogFile + " because of this exception: " + e.getMessage());
            }
        }

        // The constructor connects to the server before run touches the database.
        CountFileNumber cob = new CountFileNumber(ps);
        cob.run(sql);

        System.out.println("Done.");

        // Flushes and closes whichever stream was chosen, System.out included, after the "Done."
        // line has been printed.
        if ( ps != null ) {
            try {
                ps.flush();
                ps.close();
            } catch (Exception e) {
                // do nothing.
            }
        }

        // An explicit exit ends the process even if the server session or RMI connections would
        // keep it alive.
        System.exit(0);
    }

}
