/*
 * Command-line maintenance tool for a server-side "index recovery list", which records handles
 * whose indexing failed, each with a message, stack trace and failure date. main reads the first
 * argument to pick one operation, and the constructor opens an admin session that every operation
 * then uses. It can report the list, reindex handles from it, clear it, or redo summary updates
 * for entries flagged "needsUpdateSummary". recover reindexes fixed-size chunks and treats each
 * chunk as a whole. autoRecover splits failing chunks until single handles can be told apart.
 * Progress goes to recoverIndex.log and the console, and the full report lines go to
 * recoverIndex.csv.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.query.DSIndexRecoveryData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Recovers the list of unindexed objects, as represented by DSIndexRecoveryData
 * instances.
 */
public class recoverIndex
{
    /**
     * Connection state set up once by the constructor; every operation method goes through the
     * admin session in as.
     */
    DSServer server = null;
    DSSession dssession = null;
    DSAdminSession as = null;
    /**
     * Batch size used by getNextChunk (autoRecover) and updateSummary; the -chunksize option only
     * reaches recover through its parameter, which hides this field there.
     */
    private static int chunkSize = 100;
    /**
     * Running totals shared by recover, autoRecover and recoverThisChunk: full (content plus
     * metadata) reindexes here, metadata-only reindexes in the next field.
     */
    private static int fullindexedcount = 0;
    private static int metaindexedcount = 0;
    
    protected static Logger log = Logger.getLogger(recoverIndex.class);
    /**
     * Set by setupLogging; dumpRecoveryData writes to it, so it must not run before the
     * constructor has configured logging.
     */
    protected static Logger csvlog = null;

    /**
     * Creates the DSServer and gets a valid session
     * 
     * @throws Exception when encountered
     */
    public recoverIndex() throws Exception
    {
        // Logging is configured first so the catch below can report a failure to connect.
        setupLogging();
        try
        {
            String _sXMLConfig =
                    DSUtil.getConfigLocation(
                            "com.cymelia.docushare.monitor.config",
                            "Monitor.xml");
            // The monitor configuration is loaded before the DSConnect lookups that follow.
            MonitorConfig.getConfig(_sXMLConfig);
            // Resolves the RMI name of the DSServer, which the factory turns into a client-side
            // server object.
            String rmiName = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);

            server = new DSFactorySpiImpl().createServer(rmiName);

            // A separate connection to the DSServer as a DSService supplies the credential that
            // opens the session.
            DSService dssvc =
                    (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            DSCredential cred = dssvc.getCredential("123");
            dssession = server.createSession(cred);
            as = dssession.getAdminSession();
        }
        catch (Exception e)
        {
            log.error("Caught this Exception trying to create the server: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            // Rethrown after logging so main skips the operation and goes straight to its
            // elapsed-time summary.
            throw e;
        }
    }

    /**
     * Performs 'indexRemove/indexAdd' on the entire contents of the recovery
     * list, or on a single identified handle.
     * 
     * @param handleString The handle string on which to do the recover.
     *            Optionally <code>null</code>, which will indicate to recover
     *            the entire list of recovery objects.
     * @param chunkSize The number of handles reindexed per call.
     * @param suppressContentIndex Whether to index metadata only, without
     *            full-text indexing the content; handles then stay in the
     *            recovery list.
     * @throws Exception when encountered
     */
    private void recover(String handleString,
            int chunkSize,
            boolean suppressContentIndex)
            throws Exception
    {
        List<DSIndexRecoveryData> data = null;
        List<DSHandle> recoveryHandles = null;

        try
        {
            // The list is read even when a single handle is given; that handle is reindexed
            // whether or not it appears in the list.
            data = as.indexRecoveryGet();
            recoveryHandles = new ArrayList<DSHandle>();
            // With a handle string the work is that one handle; with null it is every handle in
            // the list, in list order.
            if (handleString != null)
            {
                recoveryHandles.add(new DSHandle(handleString));
            }
            else
            {
                for (DSIndexRecoveryData nextData : data)
                {
                    recoveryHandles.add(nextData.getHandle());
                }
            }

        }
        catch (Exception e)
        {
            log.error("  recover: caught this fatal exception trying to "
                    + "access the 'recovery table': " + e.getClass().getName()
                    + " with message " + e.getMessage());
            throw e;
        }

        List<DSHandle> errorRecords = new ArrayList<DSHandle>();
        List<DSHandle> recoveryChunk = new ArrayList<DSHandle>();
        // Holds the size of the current chunk; it starts at the requested size and is reset to the
        // real chunk size after each fill.
        int workingChunkSize = chunkSize;

        int initialcount = recoveryHandles.size();

        log.info("  " + getDateString() 
            + ": recover: Starting number of handles for recovery = " 
            + recoveryHandles.size());
        log.info(" ");
        int start = 0;
        int i;
        // Handles are consumed from the front, so the loop ends once all have been moved into
        // chunks, successful or not.
        while (recoveryHandles.size() > 0)
        {
            // Create and loop through an array - a subset of recoveryHandles, 
            // and perform the remove/add on that.
            i = 0;

            // The post-increment compares the old value of i, so at most workingChunkSize handles
            // are moved, fewer when the list runs out first.
            while ((i++) < workingChunkSize && recoveryHandles.size() > 0)
            {
                recoveryChunk.add(recoveryHandles.get(0));
                recoveryHandles.remove(0);
            }

            // The last chunk may be short: 250 handles with chunk size 100 give chunks of 100, 100
            // and 50, and the array and counts below must use 50.
            workingChunkSize = recoveryChunk.size();
            // Only the first chunk gets an opening "(0 - n): 0/n" line in parentheses; every chunk
            // then gets a result line in square brackets.
            if (start == 0)
            {
                log.info("  " + getDateString() + 
                        ": chunk (" + start + " - " + (start + workingChunkSize) 
                        + "): " + 0 + "/" + workingChunkSize + "; total " +
                                   fullindexedcount + "/" + initialcount);
            } 
            
            // A failed call leaves the whole chunk in the recovery list and moves on. Unlike
            // autoRecover, recover never splits a chunk to isolate the failing handle.
            try
            {
                //This is the big call - re-index all the content and meta data.
                as.reIndexHandles(recoveryChunk.toArray(
                        new DSHandle[workingChunkSize]), new Boolean(suppressContentIndex));
                //Remove all handles only if no exception has been thrown.
                if(!suppressContentIndex)
                {
                    // This is for recover... all records will be removed 
                    // from the recover list.
                    as.indexRecoveryRemove(recoveryChunk);
                    // Counted only after indexRecoveryRemove returns, so the total includes only
                    // handles that were reindexed and also removed from the list.
                    fullindexedcount += workingChunkSize;
                    log.info("  " + getDateString() + 
                            ": chunk [" + start + " - "
                                    + (start + workingChunkSize ) + "]: "
                                    + workingChunkSize + "/" + workingChunkSize 
                                    + "; total " + fullindexedcount + "/" 
                                    + initialcount);
                }
                else
                {
                    // Metadata-only mode never removes handles from the recovery list, so they
                    // stay there for a later full recovery.
                    metaindexedcount += workingChunkSize;
                    log.info("  " + getDateString() + 
                            ": chunk [" + start + " - "
                                    + (start + workingChunkSize ) + "]: "
                                    + workingChunkSize + "/" + workingChunkSize 
                                    + "; total " + metaindexedcount + "/" 
                                    + initialcount);
                }
            }
            catch (Exception e)
            {
                // Failures log the chunk as 0 out of its size along with the running total, and
                // include at most 60 characters of the exception message.
                if (!suppressContentIndex)
                {
                    log.info("  " + getDateString() + 
                            ": chunk [" + start + " - "
                                    + (start + workingChunkSize) + "]: "
                                    + 0 + "/" + workingChunkSize + "; total "
                                    + fullindexedcount + "/" + initialcount +
                                    "; error = " + limitString(e.getMessage(),60));
                }
                else
                {
                    log.info("  " + getDateString() + 
                            ": chunk [" + start + " - "
                                    + (start + workingChunkSize) + "]: "
                                    + 0 + "/" + workingChunkSize + "; total "
                                    + metaindexedcount + "/" + initialcount +
                                    "; error = " + limitString(e.getMessage(),60));
                }
            
            }
            
            // start tracks the position of the next chunk in the original order, whatever the
            // outcome, so logged ranges are consecutive (0-100, 100-200, ...).
            start +=  recoveryChunk.size(); 
            recoveryChunk.clear();
        }

        log.info(" ");
        // The final summary depends on the mode: full mode reports recovered and not-recovered
        // counts, and metadata mode reports only the metadata count.
        if (!suppressContentIndex)
        {
            log.info("  " + getDateString() + 
                    ": recover: Number of fully recovered handles  = " 
                        + fullindexedcount);
        }
        if (suppressContentIndex)
        {
            log.info("  " + getDateString() + 
                    ": recover: Number of metadata indexed handles = " 
                    + metaindexedcount);
        }
        // "Not recovered" is derived as initial minus fully indexed; for example, 250 handles with
        // one failed chunk of 100 give 250 - 150 = 100.
        if (!suppressContentIndex)
        {
            log.info("  " + getDateString() + 
                    ": recover: Number of handles not recovered    = " + (initialcount - fullindexedcount));
        }
    }

    /**
     * Performs 'indexRecoveryGet / indexRemove / indexAdd' on the entire
     * contents of the recovery list, but only once for each handle in the list. 
     * If handles fail to be recovered, they remain in the list 
     * 
     * @throws Exception when encountered
     */
    private void autoRecover() throws Exception
    {
        List<DSIndexRecoveryData> data = null;
        List<DSHandle> recoveryHandles = null;

        try
        {
            data = as.indexRecoveryGet();
            int intStartingValue = data.size();

            // An empty recovery list returns at once and logs nothing; the caller still logs the
            // done and elapsed-time lines.
            float startingFailureCount = new Float(intStartingValue);
            if (startingFailureCount == 0)
            {
                return;
            }

            log.info("  " + getDateString() + ": autoRecover: Starting number " +
            		 "of handles for recovery = " + intStartingValue);
            log.info(" ");
            recoveryHandles = new ArrayList<DSHandle>();

            for (DSIndexRecoveryData nextData : data)
            {
                recoveryHandles.add(nextData.getHandle());
            }
            int start = 0;
            int ixcount = 0;
            boolean first = true;
            Vector chunk = null;
            // getNextChunk returns null once start passes the end of the list, which ends the
            // loop; each chunk holds up to the static chunkSize handles.
            while ((chunk = getNextChunk(recoveryHandles, start)) != null)
            {
                if (first)
                {
                    first = false;
                    log.info("  " + getDateString() + 
                            ": chunk (" + start + " - " + (start + chunk.size()) + 
                             "): " + ixcount + "/" + chunk.size() + 
                             "; total " + fullindexedcount + "/" + 
                                        intStartingValue);
                }

                // The map lets the recursive recoverThisChunk add up how many handles of this
                // chunk were fully reindexed. It starts at 0 for each top-level chunk.
                Map map = new HashMap();
                map.put("ixcount", new Integer(0));
                recoverThisChunk(chunk, map);
                ixcount = ((Integer) map.get("ixcount")).intValue();
                log.info("  " + getDateString() + 
                        ": chunk [" + start + " - " + (start + chunk.size()) + "]: "
                        		+ ixcount + "/" + chunk.size() + "; total " + fullindexedcount + "/" 
                        		+ intStartingValue);
                // Advances by the chunk's size whether all, some or none of its handles were
                // recovered, because failed handles are handled inside recoverThisChunk.
                start = start + chunk.size();
                chunk.clear();
                chunk = null;
            }
            log.info(" ");
            log.info("  " + getDateString() + ": autoRecover: Number of fully recovered handles = " + fullindexedcount);
            // Asks the server for the list again, so this count is whatever is still on the list,
            // including handles that got only metadata.
            log.info("  " + getDateString() + ": autoRecover: Number of handles not recovered   = " + as.indexRecoveryGet().size());
        }
        catch (Exception e)
        {
            // Errors are logged and swallowed here; unlike recover and report, autoRecover does
            // not rethrow.
            log.error("  autoRecover: Caught exception: " + e + " : "
                    + e.getMessage());
        }
    }

    /**
     * Gets the next chunk of <code>chunkSize</code> handles from the 
     * <code>handles</code> list, starting at index <code>start</code>.
     * 
     * @param handles The list of handles
     * @param start The start point
     * @throws Exception when encountered
     */
    private Vector getNextChunk(List handles, int start)
            throws Exception
    {

        // Returns null rather than an empty vector when nothing is left, which is the stop signal
        // for the autoRecover loop.
        if (handles == null || handles.size() == 0 || start >= handles.size())
        {
            return null;
        }

        Vector vhs = new Vector();
        int count = 0;
        // Scans forward from start, skips null entries, and stops after chunkSize non-null handles
        // or at the end of the list.
        for (int i = start; i < handles.size(); i++)
        {
            if (handles.get(i) != null)
            {
                vhs.addElement(handles.get(i));
                count++;
            }
            if (count >= chunkSize) break;
        }
        return vhs;
    }

    /**
     * Recovers the chunk of handles in <code>chunk</code> (sub)list by
     * reindexing content and metadata. If the chunk fails, it is split in
     * half and each half is retried; a single failing handle gets a
     * metadata-only reindex and stays in the recovery list.
     * 
     * @param chunk The chunk of handles.
     * @param map Holds the running "ixcount" of fully indexed handles.
     * @throws Exception when encountered
     */
    private void recoverThisChunk(Vector chunk, Map map)
            throws Exception
    {
        int offset = 0;

        // The base of the recursion: an empty or null chunk does nothing and leaves the counters
        // unchanged.
        if (chunk == null || chunk.size() == 0) return;

        
        try
        {
            // One call reindexes content and metadata (false means do not suppress content) for
            // the whole chunk. Handles leave the recovery list only if it succeeds.
            as.reIndexHandles((DSHandle[]) chunk.toArray(new DSHandle[0]), 
                    new Boolean(false));
            // The global total and the per-chunk "ixcount" in the map both rise by the chunk's
            // size.
            fullindexedcount += chunk.size();
            int newcount = ((Integer) map.get("ixcount")).intValue()
                    + chunk.size();
            map.put("ixcount", new Integer(newcount));
            
            // Remove from recovery list after successful indexing.
            as.indexRecoveryRemove(chunk);
        }
        
        catch (Exception e)
        {
            // A single handle that still fails gets one metadata-only attempt, and in either
            // outcome it stays in the recovery list.
            if (chunk.size() == 1)
            {
                log.info("  " + getDateString() + "      Error indexing " + 
                          vectorToString(chunk) 
                         + ": " + limitString(e.getMessage(), 60));
                
                // attempt to reindex metadata only. 
                try
                {
                    log.info("  " + getDateString() + "      Indexing metadata of " 
                             + vectorToString(chunk) + "...");
                    as.reIndexHandles((DSHandle[]) chunk.toArray(new DSHandle[0]), 
                                      new Boolean(true));
                    // Counted as metadata-indexed only; fullindexedcount and ixcount are
                    // untouched, so the handle shows as not fully recovered.
                    metaindexedcount += chunk.size();
                }
                catch (Exception e2)
                {
                    // A second failure is only logged, and the handle stays in the list as it was.
                    log.info("  Error indexing metadata: " + vectorToString(chunk) 
                             + ": " + e2.getMessage());
                    // nothing left to do, but leave handle alone.
                }
                
            }
            else
            {
                // recover each part of the list.
                int chunksize1 = chunk.size() / 2;
                // Split example: a failing chunk of 5 becomes 2 (5/2) and 3; each half is retried,
                // and those split again on failure until single handles remain.
                int chunksize2 = chunk.size() - chunksize1;
                // Because the chunk has at least 2 handles here, both half sizes are at least 1,
                // so getChunk never returns null for them.
                Vector chunk1 = getChunk(chunk, offset, chunksize1);
                recoverThisChunk(chunk1, map);
                chunk1.clear();
                chunk1 = null;
                //now the other part
                Vector chunk2 = getChunk(chunk, offset + chunksize1, 
                        chunksize2);
                // The second half starts right after the first, so the two halves cover the chunk
                // exactly once between them.
                recoverThisChunk(chunk2, map);

                chunk2.clear();
                chunk2 = null;
            }
        }
    }

    /**
     * Gets a subchunk starting at index 'start', with 'count' number of
     * elements, from the 'from' vector.
     * 
     * @param from The 'from' vector
     * @param start The start index
     * @param count The number of elements
     */
    private Vector getChunk(Vector from, int start, int count)
    {
        // Null means there is nothing to copy: an empty source, a start past the end, or a zero
        // count.
        if (from == null || from.size() == 0) return null;
        if (start >= from.size() || count == 0) return null;
        int mycount = 0;

        Vector chunk = new Vector(count);
        for (int i = start; i < from.size(); i++)
        {
            chunk.addElement(from.elementAt(i));
            // Copies from start until count elements are taken or the source ends, so a count past
            // the end gives a shorter vector.
            if (++mycount >= count) break;
        }
        return chunk;
    }
    
    /**
     * Timestamp prefix for log lines, as month-day-year and 24-hour time; a new formatter is built
     * on each call.
     */
    private String getDateString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        return sdf.format(new Date());
    }
 
    /**
     * Truncates a string to a maximum length.
     * @param str The string to be truncated
     * @param limit The maximum length of the returned string
     * @return A truncated string.
     */
    private String limitString(String str, int limit)
    {
       // Null, empty, short-enough strings and a zero limit come back unchanged.
       if (str == null || str.length() == 0 || limit == 0 || (str.length() <= limit))
       {
           return str;
       }
       // The result can exceed the limit by three characters; for example, a 75-character message
       // with limit 60 becomes 60 characters plus "...", 63 in total.
       return str.substring(0, limit) + "...";
    }

    /**
     * Report the time, handle, exception, message, and for-each property
     * name: property value descriptions of all handles in the recovery list.
     * 
     * @param quiet Whether to run in quiet mode, which means only the number of
     *            items in the recover list is printed.
     * @param propNames The list of property names to render, empty if none
     *            are present
     * @throws Exception when encountered
     */
    private void report(boolean quiet, ArrayList<String> propNames)
            throws Exception
    {
        List<DSIndexRecoveryData> data = null;

        try
        {
            // The list is fetched once and handed, with the admin session, to dumpRecoveryData.
            data = as.indexRecoveryGet();

            dumpRecoveryData(as, data, "Recovery Data:", quiet, propNames);
        }
        catch (Exception e)
        {
            log.error("  report: Caught this exception "
                    + e.getClass().getName() + " with message " + e.getMessage());
            throw e;
        }
    }

    /**
     * Dumps the recovery list to the log and the CSV log
     */
    private void dumpRecoveryData(DSSession dssession,
            List<DSIndexRecoveryData> data, String msg, boolean quiet,
            ArrayList<String> propNames)
            throws Exception
    {
        // Quiet mode logs only the entry count and writes nothing to the CSV log.
        if (quiet)
        {
            log.info(data.size());
            return;
        }
        try
        {
            DSObject o;
            String propName;
            String str = null;
            DSSelectSet ss = new DSSelectSet();
            StringBuffer buf = new StringBuffer();

            // With property names given, the select set asks only for those properties when each
            // object is fetched below.
            if (propNames.size() > 0)
            {
                ss =
                        new DSSelectSet(propNames.toArray(new String[propNames
                                .size()]));
            }

            log.info(msg);
            csvlog.info((new Date()) + ": " + msg);

            for (DSIndexRecoveryData nextData : data)
            {
                // Each record begins as: handle, 'message', 'stack trace', failure date.
                buf.append(nextData.getHandle() + ", '" +
                        nextData.getMessageString() + "', '" + 
                        nextData.getStackTrace() + "', " + 
                        nextData.getFailureDate());

                // Property values are appended as ", name: value" for each requested name, in the
                // order given on the command line.
                if (propNames.size() > 0)
                {
                    try
                    {
                        o = dssession.getObject(nextData.getHandle(), ss);
                        for (String propName1 : propNames)
                        {
                            propName = propName1;
                            buf.append(", " + propName + ": " + o.get(propName));
                        }
                    }
                    catch (DSException e)
                    {
                        // A lookup failure on one object is logged and the record is still written
                        // without its properties; other exceptions reach the outer catch and are
                        // rethrown.
                        log.error("  dumpRecoveryData: Properties not " +
                        		"available on object " + nextData.getHandle() +
                        		" due to this exception: " + e.getClass().getName() +
                        		" with this message: " + e.getMessage());
                    }
                }

                // The console line is cut to 100 characters plus "...", while the CSV log below
                // gets the full record.
                str = buf.length() > 100 ? buf.substring(0, 100) + "..." : buf.toString();
                log.info(str);
                csvlog.info(buf.toString());
                // The buffer is reused across records and emptied after each one.
                buf.delete(0, buf.length());
            }
        }
        catch (Exception e)
        {
            log.error("  dumpRecoveryData: Caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }

    /**
     * Clears the recovery list.
     */
    private void clearRecoveryList() throws Exception
    {
        // Removes every entry at once; main runs this only after the user confirms with y.
        as.indexRecoveryRemoveAll();
    }

    private void setupLogging() throws Exception
    {
        String logname =
                (DSMainConstants.DOCUSHARE_DIR + File.separator + "logs"
                        + File.separator + "recoverIndex.log");

        String csvname =
                (DSMainConstants.DOCUSHARE_DIR + File.separator + "logs"
                        + File.separator + "recoverIndex.csv");

        // The existing log4j configuration file is read first so the rolling-file size limits it
        // sets can be reused.
        String log4jconfig = DSUtil.getConfigLocation("log4j.config");

        Properties log4jprops = new Properties();
        FileInputStream in = new FileInputStream(log4jconfig);
        log4jprops.load(in);

        // The size and backup-count limits come from appender R and are used for both output
        // files. Properties.setProperty throws NullPointerException if either is absent.
        String maxfsz = log4jprops.getProperty("log4j.appender.R.MaxFileSize");
        String maxf = log4jprops.getProperty("log4j.appender.R.MaxBackupIndex");
        int ifsz = 1;
        int ifc = 1;

        // The root logger writes at info level to the rolling log file (R) and to the console
        // (stdout); the console shows the bare message only.
        log4jprops.setProperty("log4j.rootCategory", "info, R, stdout");
        log4jprops
                .setProperty("log4j.appender.stdout",
                        "org.apache.log4j.ConsoleAppender");
        log4jprops.setProperty(
                "log4j.appender.stdout.layout",
                "org.apache.log4j.PatternLayout");
        log4jprops.setProperty(
                "log4j.appender.stdout.layout.ConversionPattern",
                "%m%n");
        log4jprops
                .setProperty("log4j.appender.R",
                        "org.apache.log4j.RollingFileAppender");
        log4jprops.setProperty("log4j.appender.R.File", logname);
        log4jprops.setProperty("log4j.appender.R.MaxFileSize", maxfsz);
        log4jprops.setProperty("log4j.appender.R.MaxBackupIndex", maxf);
        log4jprops.setProperty(
                "log4j.appender.R.layout",
                "org.apache.log4j.PatternLayout");
        log4jprops.setProperty(
                "log4j.appender.R.layout.ConversionPattern",
                "%d{yyyyMMdd HH:mm:ss} - %m%n");

        // A separate "csvlogger" gets its own rolling file with a message-only layout, so each
        // report record is one CSV line.
        log4jprops.setProperty("log4j.logger.csvlogger", "info, csv");
        log4jprops
                .setProperty("log4j.appender.csv",
                        "org.apache.log4j.RollingFileAppender");
        log4jprops.setProperty("log4j.appender.csv.File", csvname);
        log4jprops.setProperty("log4j.appender.csv.MaxFileSize", maxfsz);
        log4jprops.setProperty("log4j.appender.csv.MaxBackupIndex", maxf);
        log4jprops.setProperty(
                "log4j.appender.csv.layout",
                "org.apache.log4j.PatternLayout");
        log4jprops.setProperty(
                "log4j.appender.csv.layout.ConversionPattern",
                "%m%n");
        // With additivity off, CSV records do not also go to the root logger's console and log
        // file.
        log4jprops.setProperty("log4j.additivity.csvlogger", "false");

        // Replaces the logging setup for this run with the adjusted properties and then binds
        // csvlog to the CSV logger.
        PropertyConfigurator.configure(log4jprops);
        csvlog = Logger.getLogger("csvlogger");
    }

    /**
     * Joins the arguments for the start log line, each followed by a space, so "-recover
     * -chunksize 50" becomes "-recover -chunksize 50 ".
     */
    private static String displayArgs(String args[])
    {
        if (args == null || args.length == 0) return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < args.length; i++)
        {
            buf.append(args[i] + " ");
        }
        return buf.toString();
    }

    /**
     * Breaks milliseconds into hours, minutes, seconds and milliseconds; for example, 3723004
     * gives "1h:2m:3s:4ms".
     */
    private static String msToTimeString(long tm)
    {
        // get the number of hours
        long h = (tm / (1000 * 60 * 60));
        // Minutes come from what is left after whole hours, and seconds and milliseconds come from
        // what is left after whole minutes.
        long m = ((tm % (1000 * 60 * 60)) / (1000 * 60));
        long s = (((tm % (1000 * 60 * 60)) % (1000 * 60)) / (1000));
        long ms = (((tm % (1000 * 60 * 60)) % (1000 * 60)) % (1000));
        return h + "h:" + m + "m:" + s + "s:" + ms + "ms";

    }

    /**
     * Lists the handles as text joined by ", ", for log lines; it returns null for a null or empty
     * vector.
     */
    private String vectorToString(Vector props)
    {
        if (props == null || props.size() == 0) return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < props.size(); i++)
        {
            // Each element is cast to DSHandle, so the vector must hold only handles.
            buf.append(((DSHandle)props.elementAt(i)).toString());
            if (i < props.size() - 1)
            {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    /**
     * Gets recovery handles with the message string of
     * 'needsUpdateSummary' and perform indexServer.redoUpdateSummary.
     * 
     * @param listOnly Indicates if we only need to list the handles.
     * @throws Exception when encountered
     */
    private void updateSummary(boolean listOnly) throws Exception
    {
        List<DSIndexRecoveryData> recoveryList = null;

        try
        {
            // An empty list logs "0 record found." and returns before any connection to the index
            // server is made.
            recoveryList = as.indexRecoveryGet();
            if (recoveryList.size() == 0)
            {
                log.info("0 record found.");
                return;
            }
            
            if (listOnly) 
            {
                log.info("  " + getDateString() + ": List of Failed Summary Handles:");
            }
            else
            {
                log.info("  " + getDateString() + ": starting UpdateSummary");
            }
            log.info(" ");

            // Summary updates go straight to the IndexServer, which is found through the OPS
            // service locator rather than through the admin session.
            IndexServer indexServer = 
                (IndexServer) DSConnect.connect("IndexServer", ServiceLocator.OPS);
            Vector<String> recoveryHandles = new Vector<String>();
            int count = 0;
            int totalCount = 0;
            int updatedCount = 0;

            for (DSIndexRecoveryData data : recoveryList)
            {
                // Only entries whose message string is exactly "needsUpdateSummary" are selected;
                // all others are passed over.
                if (data.getMessageString().equals("needsUpdateSummary"))
                {
                    count++;
                    totalCount++;
                    
                    // List mode logs each matching handle and collects nothing for update.
                    if (listOnly)
                    {
                        log.info(data.getHandle());
                        continue;
                    }
                    
                    recoveryHandles.add(data.getHandle().toString());
                }

                // When count reaches chunkSize (100), the collected handles go to
                // redoUpdateSummary in one call and the counter restarts, so updates run in
                // batches of at most 100.
                if (count == chunkSize)
                {
                    log.info("  " + getDateString() + ": Updating " + count + " handles: "
                             + recoveryHandles);
                    updatedCount += indexServer.redoUpdateSummary("123", recoveryHandles);
                    recoveryHandles.clear();
                    count = 0;
                }
            }

            // Sends the remainder: with 230 matching handles, two full batches of 100 are sent in
            // the loop and the last 30 here.
            if (!listOnly && count > 0)
            {
                log.info("  " + getDateString() + ": updateSummary: Updating " + count + " handles: "
                        + recoveryHandles);
                int updates = indexServer.redoUpdateSummary("123", recoveryHandles);
                updatedCount += updates;
            }

            log.info(" ");
            // updatedCount adds up the values returned by redoUpdateSummary, so it can be lower
            // than totalCount.
            if (listOnly)
            {
                log.info("  " + getDateString() + ": Done. Found " + totalCount 
                         + " handles needing updateSummary.");
            }
            else
            {
                log.info("  " + getDateString() + ": Done. " + updatedCount 
                      + " out of " + totalCount + " handles have been updated.");
            }
        }
        catch (Exception e)
        {
            // Failures are logged and their stack trace printed but not rethrown, so main still
            // reports elapsed time.
            log.error("  UpdateSummary: Caught exception: " + e + " : "
                    + e.getMessage());
            e.printStackTrace();
        }
    }
    

    /**
     * Command-line entry point: the first argument picks exactly one operation and later arguments
     * refine it; any other input prints the usage text.
     */
    public static void main(String[] args)
    {
        boolean doReport = false;
        boolean doRecovery = false;
        boolean doAutoRecovery = false;
        boolean doClearRecoveryList = false;
        boolean doUpdateSummary = false;
        boolean listFailedSummary = false;
        boolean suppressContentIndex = false;
        boolean quiet = false;
        ArrayList<String> propNames = new ArrayList<String>();
        String recoveryHandleString = null;
        int chunkSize = 100;

        // Option names are matched case-insensitively, except the three-argument "-handle" form,
        // which uses an exact comparison.
        if (args.length >= 1)
        {
            if (args[0].equalsIgnoreCase("-report"))
            {
                doReport = true;
                if (args.length >= 2 && args[1].equalsIgnoreCase("-q"))
                {
                    quiet = true;
                }
                else if (args.length >= 2
                        && args[1].equalsIgnoreCase("-metadata"))
                {
                    for (int i = 2; i < args.length; i++)
                    {
                        propNames.add(args[i]);
                    }
                }
            }
            else if (args[0].equalsIgnoreCase("-recover") || args[0].equalsIgnoreCase("-recoverMetadata"))
            {
                // -recoverMetadata runs the same recover path with content indexing suppressed.
                if (args[0].equalsIgnoreCase("-recoverMetadata"))
                {
                    suppressContentIndex = true;
                }
                doRecovery = true;
                //recoverIndex [-recover | -recoverMetadata] -handle Document-123
                if (args.length == 3 && args[1].equals("-handle"))
                {
                    // Form "-handle H" recovers just H with the default chunk size.
                    recoveryHandleString = args[2];
                }
                // recover -handle Document-123 -chunksize n
                else if (args.length == 5 && args[1].equalsIgnoreCase("-handle")
                        && args[3].equalsIgnoreCase("-chunksize"))
                {
                    // Form "-handle H -chunksize n"; a non-numeric n throws NumberFormatException
                    // out of main.
                    recoveryHandleString = args[2];
                    chunkSize = Integer.parseInt(args[4]);
                }
                // [recover|recoverMetadata] -chunksize n
                else if (args.length == 3 && args[1].equalsIgnoreCase("-chunksize"))
                {
                  // Form "-chunksize n" recovers the whole list in chunks of n.
                  chunkSize = Integer.parseInt(args[2]);
                }
            }
            else
            {
                if (args[0].equalsIgnoreCase("-autorecover"))
                {
                    doAutoRecovery = true;
                }
                else if (args[0].equalsIgnoreCase("-updateSummary"))
                {
                    doUpdateSummary = true;
                }
                else if (args[0].equalsIgnoreCase("-listFailedSummary"))
                {
                    listFailedSummary = true;
                }
                else if (args[0].equalsIgnoreCase("-clear"))
                {
                    // Clearing asks for confirmation on standard input; only "y" or "Y" sets the
                    // flag.
                    System.out.println("This option will clear all the " 
                        + "contents of the recovery list. Are you sure?[y|n] ");
                    try
                    {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(System.in));
                        String s = in.readLine();
                        // Any other answer, or end of input, sets no flag, so the usage text below
                        // is printed and the program exits with -1.
                        if (s != null
                                && (s.equalsIgnoreCase("y")))
                        {
                            doClearRecoveryList = true;
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("Error: " + e + ": " + e.getMessage());
                        System.exit(-1);
                    }
                }
            }
        }
        

        // Console logging is set up here, and the constructor's setupLogging later reconfigures
        // log4j from the adjusted properties.
        BasicConfigurator.configure(new ConsoleAppender(
                new PatternLayout("%m")));

        // No flag set means an unknown option, -help, -h, no arguments or a declined -clear.
        if (!doReport && !doRecovery && !doAutoRecovery 
            && !doClearRecoveryList && !doUpdateSummary && !listFailedSummary)
        {
            System.out
                    .println("recoverIndex -report\t\t\t\t\t\t\t\t\t\t\t- do a report, rendering the bad handles, times, error message, and stack trace, if any.");
            System.out
                    .println("recoverIndex -report -q\t\t\t\t\t\t\t\t\t\t- outputs the number of objects that appear in the recovery list, but doesn't output the objects themselves");
            System.out
                    .println("recoverIndex -report -metadata propName1 propName2 ... propNameN\t- same report as above, but also renders the value of the property names ");
            System.out.println("recoverIndex -recover\t\t\t\t\t\t\t\t\t\t\t- recover everything" );
            System.out.println("recoverIndex -recover -handle Document-123\t\t\t\t\t\t- recover the given handle");
            System.out.println("recoverIndex -recover [-handle Document-123] -chunksize n\t\t- do the recover operation with the given chunksize.  n is a positive non-zero integer");
            System.out.println("recoverIndex -recoverMetadata\t\t\t\t\t\t\t\t\t- recover everything, but without attempting to full-text index document content" );
            System.out.println("recoverIndex -recoverMetadata -handle Document-123\t\t\t\t- recover the given handle, but without attempting to full-text index document content");
            System.out.println("recoverIndex -recoverMetadata [-handle Document-123] -chunksize n\t- do the recoverMetadata operation with the given " +
            		            "chunksize.  n is a positive non-zero integer");
            System.out.println("recoverIndex -autorecover\t\t\t\t\t\t\t\t\t\t- recovers all recoverable handles.");
            System.out.println("recoverIndex -updateSummary\t\t\t\t\t\t\t\t\t- update the summary for all handles that previously failed updateSummary.");
            System.out.println("recoverIndex -listFailedSummary\t\t\t\t\t\t\t\t- list all the handles that previously failed updateSummary.");
            System.out.println("recoverIndex -clear\t\t\t\t\t\t\t\t\t\t\t- clears the contents of the recovery list");
            System.out.println("recoverIndex -help\t\t\t\t\t\t\t\t\t\t\t\t- this help text");
            System.out.println("recoverIndex -h\t\t\t\t\t\t\t\t\t\t\t\t- this help text");
            // Showing the usage text ends the run with status -1, before any connection is made.
            System.exit(-1);
        }


        // Timing starts before the constructor, so connection setup is included in the elapsed
        // time.
        long t0 = System.currentTimeMillis();

        try
        {
            // Creating the instance configures logging and opens the server, session and admin
            // session; a failure skips to the catch below.
            recoverIndex t = new recoverIndex();

            log.info("recoverIndex " + displayArgs(args) + ": started.");

            // Only one flag can be set because it comes from args[0]; report is the branch left
            // when none of the others apply.
            if (doRecovery)
            {
                t.recover(recoveryHandleString, chunkSize, suppressContentIndex);
            }
            else if (doAutoRecovery)
            {
                t.autoRecover();
            }
            else if (doUpdateSummary)
            {
                t.updateSummary(false);
            }
            else if (listFailedSummary)
            {
                t.updateSummary(true);
            }
            else if (doClearRecoveryList)
            {
                t.clearRecoveryList();
            }
            else
            {
                t.report(quiet, propNames);
            }

        }
        catch (Exception e)
        {
            // Errors rethrown by recover, report or the constructor end up here and are only
            // logged.
            log.error("Caught exception: " + e + ": " + e.getMessage());
        }

        long t1 = System.currentTimeMillis();

        log.info("recoverIndex: done.");
        log.info("Elapsed time: " + msToTimeString(t1 - t0));
        // The run always exits with status 0 once it gets this far, even when the operation
        // failed.
        System.exit(0);
    }

}
