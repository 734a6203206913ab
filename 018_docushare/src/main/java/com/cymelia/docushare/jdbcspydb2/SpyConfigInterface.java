package com.cymelia.docushare.jdbcspydb2;

import java.io.PrintWriter;
import java.util.Properties;

/**
 *   This class allows all configuration parameters regarding the logging be read.
 *
 */

public interface SpyConfigInterface {
    /**
     * Revision marker string; nothing in this type reads it.
     */
    public static String footprint = "$Revision:   1.0.2.0  $";

    /**
     * Tri-state values returned by getLogInputStreams and getLogLobs; getLogLobs uses only CFG_YES
     * and CFG_NO. A null return means not set or not recognized.
     */
    public static int CFG_YES = 1;
    public static int CFG_NO = 2;
    public static int CFG_NO_SINGLE_READ = 3;

    // set the property-list the configuration is read from
    public void setProperties(Properties p);

    /**
     *   Creates a <code>PrintWriter</code> for all logging purposes.
     *
     *   @return	The <code>PrintWriter</code> is returned, <b>null </b> if
     *			none could be created.
     */

    public PrintWriter getLogWriter();

    /**
     * Returns the raw "load" property, or null if the key is not set.
     */
    public String getClassnameToLoad();
    
    /**
     *	 logging with timestamp mode
     */
    public Boolean getLogTimestamp();

    /**
     *	 logging all input streams
     */
    public Integer getLogInputStreams();

    /**
     *	 accessing Blob/Clob data
     */
    public Integer getLogLobs();
    
    /**
     * Describe the number of lines the logger should print when a SQL-ResultSet
     * is logged.
     * 
     * @return The maximum number of result-rows that should be printed; if null
     *         is returned, then no such limit exists.
     */
    public Integer getLineLimit();
    

    /**
     * Describe whether or not we should print the name of the thread in our 
     * log entries. Thread names are useful when debugging a multi-threaded 
     * application, but are pointless within a single-threaded application.
     * 
     * @return true if the user has asked to log thread-names; false otherwise.
     * 
     */
    
    public boolean getLogThreadName();
    
}
