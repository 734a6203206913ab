/*
 * Reads the spy driver's logging settings from a Properties list. setProperties must be called
 * first, because every getter dereferences props. Most getters read one key and map recognised
 * values to a result, returning null when the key is absent or its value is not recognised, so
 * callers can tell "not set" from an explicit choice; getLogThreadName instead returns false.
 * getLogWriter picks the log target from the prefix of the "log" value and builds a console, file
 * or socket writer. Any failure while opening a target yields null rather than an exception.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

/**
 *   Step through the configuration parameters for logging.
 * 
 */

public class SpyConfig implements SpyConfigInterface {
    private static String footprint = "$Revision:   1.0.2.1  $";

    /**
     * This is null until setProperties is called; the getters throw NullPointerException if it is
     * used before then.
     */
    Properties props;

    
    public void setProperties(Properties p) {
	      props = p;
    }

    public PrintWriter 
    getLogWriter() {
	      String logtype = props.getProperty("log");
	      if (logtype == null) {
		        return null;
	      }
	      // Matching uses startsWith, so any value beginning with "System.out" selects the console
	      // writer, which is created with auto-flush on.
	      if(logtype.startsWith("System.out")) {
		        return new SpyConsolePrintWriter(System.out, true);
	      } else if(logtype.startsWith("(file)")) {
		        // "(file)" is 6 characters, so "(file)spy.log" becomes the file name "spy.log".
		        return getFileLogWriter(logtype.substring(6));
	      } else if(logtype.startsWith("(socket)")) {
		        // "(socket)" is 8 characters, so "(socket)loghost:4000" becomes "loghost:4000".
		        return getSocketLogWriter(logtype.substring(8));
	      }
	      else {
		    // An unrecognised prefix is treated the same as a missing key.
		    return null;
	      }
    }

    private PrintWriter 
    getFileLogWriter(String filename) {
	      // The file is opened in append mode with auto-flush. If opening fails, null is returned,
	      // so logging is simply off.
	      try {
	          // append to an existing file
	          return new SpyFilePrintWriter(new FileOutputStream(filename,true),
						  true);
        } catch (Exception e) {
	          return null;
        }
    }

    private PrintWriter 
    getSocketLogWriter(String hostport) {
	      try {
	          // The value is split at the first colon. For example, "loghost:4000" gives host
	          // "loghost" and port "4000". A value with no colon returns null, and a non-numeric
	          // port makes parseInt throw, which is caught and also returns null.
	          int i = hostport.indexOf(':');
	          if (i == -1) {
		            return null;
	          }
	          // Ouvrir la connection
	          String host = hostport.substring(0, i);
	          String port = hostport.substring(i+1);

	          Socket socket = new Socket(host, Integer.parseInt(port));
	          PrintWriter pw = new SpySocketPrintWriter(socket.getOutputStream());
	          // The "#logserver#" marker line is the first thing sent on a new socket, before any
	          // log output.
	          pw.println("#logserver#");
	          return pw;
	      } catch (Exception e) {
		      return null;
	      }
    }

    private PrintStream 
    getFileLogStream(String filename) {
	      try {
	          return new PrintStream(new FileOutputStream(filename));
	      } catch (Exception e) {
	          return null;
	      }
    }

    private PrintStream 
    getSocketLogStream(String hostport) {
	      try {
	          int i = hostport.indexOf(':');
	          if (i == -1) {
		            return null;
	          }
	          // Ouvrir la connection
	          String host = hostport.substring(0, i);
	          String port = hostport.substring(i+1);

	          Socket socket = new Socket(host, Integer.parseInt(port));
	          PrintStream ps = new PrintStream(socket.getOutputStream());
	          ps.println("#logserver#");
	          return ps;
	      } catch (Exception e) {
	          return null;
	      }
    }


    public String 
    getClassnameToLoad() {
	      return props.getProperty("load");
    }


    public Boolean 
    getLogTimestamp() {
	      String ts = props.getProperty("timestamp");
	      if (ts == null) {
		        return null;
	      }
	      // The comparison ignores case, so "YES", "yes" and "Yes" all give TRUE; any value other
	      // than yes or no gives null.
	      if (ts.equalsIgnoreCase("yes")) {
	          return Boolean.TRUE;
	      } else if (ts.equalsIgnoreCase("no")) {
	          return Boolean.FALSE;
	      } else {
	          return null;
	      }
    }

    public Integer 
    getLogInputStreams() {
	      String logIS = props.getProperty("logIS");
	      if (logIS  == null) {
		        return null;
	      }
	      // Values map to the interface constants CFG_YES, CFG_NO and CFG_NO_SINGLE_READ (1, 2 and
	      // 3); the comparison ignores case.
	      if (logIS.equalsIgnoreCase("yes")) {
	          // all reads logged
	          return new Integer(CFG_YES);
	      } else if (logIS.equalsIgnoreCase("no")) {
	          // nothing
	          return new Integer(CFG_NO);
	      } else if (logIS.equalsIgnoreCase("NoSingleRead")) {
	          // one line for entire stream read
	          return new Integer(CFG_NO_SINGLE_READ);
	      } else {
	          return null;
	      }
    }

    public Integer 
    getLogLobs() {
	      String logLobs = props.getProperty("logLobs");
	      if (logLobs  == null) {
		        return null;
	      }
	      // Unlike logIS, this key accepts only yes or no; "NoSingleRead" gives null here.
	      if (logLobs.equalsIgnoreCase("yes")) {
	          return new Integer(CFG_YES);
	      } else if (logLobs.equalsIgnoreCase("no")) {
	          // nothing
	          return new Integer(CFG_NO);
	      } else {
	          return null;
	      }
    }

    /**
     * Describe whether or not we should print the name of the thread in our 
     * log entries. Thread names are useful when debugging a multi-threaded 
     * application, but are pointless within a single-threaded application.
     * 
     * @return true if the user has asked to log thread-names; false otherwise.
     * 
     */
    
    public boolean getLogThreadName()
    {
        String s = props.getProperty( "logTName" );
        
        // The literal is the receiver, so a missing key (null) gives false instead of throwing.
        return "YES".equalsIgnoreCase( s );        
    }

  
    
    public Integer getLineLimit()
    {
        String s = props.getProperty("linelimit");
        if( s == null ) return null;
        
        try
        {
            // The value is parsed as a decimal integer. "50" gives 50, while "abc" throws and is
            // caught, returning null as if unset. Negative values are not rejected.
            return Integer.valueOf( s );
        }
        catch( Exception e )
        {
            return null;
        }
    }

}
