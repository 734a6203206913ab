/*
 * Remote callback, exported over RMI through UnicastRemoteObject, that receives progress from an
 * indexing run and writes it to the log4j logger. The caller sets the client data to a DSCommand,
 * which is used for localized message lookups. It then calls start to stamp the start time, update
 * for each progress report, and close to log totals, elapsed time and a warning when objects were
 * missed. close also sets status so that isDone turns true, and the command field picks the layout
 * of each progress line.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.index.server.XStatus;
import com.cymelia.docushare.index.server.XStatusUpdate;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import org.apache.log4j.Logger;

public class XStatusUpdateImpl extends UnicastRemoteObject implements XStatusUpdate
{
    /**
     * Stays 0 until close sets it to INDEX_ABORTED or INDEX_COMPLETE, the two values isDone checks
     * for.
     */
    public int status = 0;
    
    /**
     * Millisecond timestamps taken by start and close; their difference is the reported processing
     * time.
     */
    public long start = 0;
    public long end = 0;
    /**
     * Latest overall totals copied from each update, then reported and compared in close.
     */
    public int totalcount = 0;
    public int totalindexed = 0;

    /**
     * Must hold a DSCommand before any message lookup: getMessage casts it, so a null or any other
     * object makes start, update or close throw.
     */
    private Object clientdata = null;

    /**
     * Static, so an exception seen by any instance in this JVM also makes later close calls print
     * the warning. It is never reset.
     */
    private static boolean hasException = false;

    public static final String INDEX_ALL = "index_all";
    public static final String INDEX = "index";

    /**
     * INDEX_ALL adds the overall totals to each progress line and INDEX leaves them out. Any other
     * value produces only the message text.
     */
    public String command = INDEX_ALL;

    // get a reference to the logger
    static Logger cat = Logger.getLogger( XStatusUpdateImpl.class );
    
    public XStatusUpdateImpl() throws java.rmi.RemoteException, DSException
    {
    }
    
    public XStatusUpdateImpl(Object clientdata) throws java.rmi.RemoteException, DSException
    {
        this.clientdata = clientdata;
    }
    
    public void init(Object clientdata) throws java.rmi.RemoteException, DSException
    {
        this.clientdata = clientdata;
    }
    
    public void start() throws java.rmi.RemoteException, DSException
    {
        // close measures from this value, so if start was never called the elapsed time counts
        // from the epoch.
        start = System.currentTimeMillis();
        cat.info( getMessage( "dsindex.started", new Date().toString() ) );        
    }

    public void update (XStatus status, String message) throws java.rmi.RemoteException, DSException
    {
        String updateString = "";
        if (status != null) {
	    totalcount = status.totalCount;
	    totalindexed = status.totalIndexed;
	    if (command.equals(INDEX_ALL)) {
		// Example with chunkstart 100 and size 50: the range reads (100 - 150), followed by class
		// indexed / class count and then overall indexed / count.
		updateString = status.classname
		    + " \t" + getMessage("dsindex.class") + ":"
		    + " (" + status.chunkstart + " - " + (status.chunkstart + status.size) + ") "
		    + status.totalClassIndexed + " / " + status.totalClassCount + ","
		    + " \t" + getMessage("dsindex.total")
		    + ": " + status.totalIndexed + " / " + status.totalCount;
		// A per-chunk exception is logged on this line and also sets the shared flag that makes
		// close print its warning.
		if (status.excp != null) {
		    hasException = true;
		    updateString += "\t: "+ getMessage( "dsindex.error.caughtexcp",
							status.excp.getMessage() );
		}
	    } else if (command.equals(INDEX)) {
		updateString = status.classname + " \t" + getMessage("dsindex.class") + ":"
		    + " (" + status.chunkstart + " - " 
		    + (status.chunkstart + status.size) + ") "
		    + status.totalClassIndexed + " / " + status.totalClassCount;
		if (status.excp != null) {
		    hasException = true;
		    updateString += "\t: "+ getMessage( "dsindex.error.caughtexcp",
							status.excp.getMessage() );
		}
	    }
        }
        // if the message is specified, print it
        if (message != null && message.length() != 0) {
	    // The caller's message is appended even when status is null, so a message-only update
	    // still logs; an empty line is never logged.
	    updateString += " \t: " + message;
        }
        if (updateString.length() != 0) {
	    cat.info( updateString );
        }
    }

    public boolean isDone() throws java.rmi.RemoteException, DSException
    {
        return (status == INDEX_ABORTED || status == INDEX_COMPLETE);
    }

    public void close(int retcode, Exception excp) throws java.rmi.RemoteException, DSException
    {
        end = System.currentTimeMillis();

        if (excp != null) {
            // An exception passed to close also forces the warning below.
            hasException = true;
            cat.error( " *** Caught Exception: " + excp.getMessage() );
        }

        cat.info( "" );
	cat.info( "Total number of objects indexed: " + totalindexed + " out of " + totalcount);

        cat.info( getMessage( "dsindex.end", new Date().toString() ) );

        // split the elapsed milliseconds into h:m:s:ms
        long duration = end-start;
        long hr2ms = 3600 * 1000;
        long min2ms = 60 * 1000;
        long sec2ms = 1000;
        // Example: 3723456 ms gives h=1, leaving 123456; then m=2, leaving 3456; then s=3 and
        // ms=456. This is logged as 1:2:3:456, with no zero padding.
        long h = duration / hr2ms;
        duration -= h * hr2ms;
        long m = duration / min2ms;
        duration -= m * min2ms;
        long s = duration / sec2ms;;
        duration -= s * sec2ms;
        long ms = duration;
        cat.info( "Total index_all processing time = " + h + ":" + m + ":" + s + ":" + ms );

        // The warning appears when any exception was recorded or fewer objects were indexed than
        // counted, for example 990 out of 1000.
        if (hasException || (totalindexed < totalcount)) {
	    cat.info( "*** WARNING: NOT ALL OBJECTS WERE INDEXED! ***" );

        }

        // Any return code other than INDEX_ABORTED counts as complete.
        status = (retcode == INDEX_ABORTED) ? INDEX_ABORTED : INDEX_COMPLETE;
        
    }

    /**
     * Convenience method for returning a message from the I18N
     * message file.
     *
     * @param messageID key of the message.
     * @return String localized message.
     */
    private String getMessage( String messageID ) {
        DSCommand dscmd = (DSCommand)this.clientdata;
        return dscmd.getMessage( messageID );
    }

    private String getMessage( String messageID, String param1) {
        DSCommand dscmd = (DSCommand)this.clientdata;
        return dscmd.getMessage( messageID, param1 );
    }
}
