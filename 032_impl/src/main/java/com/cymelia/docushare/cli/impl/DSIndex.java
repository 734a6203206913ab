/*
 * Implements the dsindex command-line tool: run parses the options into instance fields, connects
 * to the index server and dispatches on the first argument to one of the do* or continue methods.
 * A full reindex, whether fresh or continued, builds a request map with a status callback, calls
 * reindexAll, polls the callback once a second until it reports done, then sends DRESYNC. The
 * index operation targets a class, which the server pages through, explicit handles, which are
 * filtered against a local session for deleted objects, or a collection, which is walked on the
 * client and sent in chunks. Collection walking relies on container link types gathered from the
 * class schema by a recursive closure. The do* methods read only the fields run has filled, so
 * they depend on run having parsed the options first.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.server.XStatusUpdate;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *
 * Implements the "dsindex" command
 *
 */

public class DSIndex extends DSCommand
{
    // internal variables
    private IndexServer          xserver = null;
    /**
     * Value of -c; 0 means the option was absent or unparsable, and is passed to the server as is,
     * while getNextChunk turns 0 into 100.
     */
    private int                  chunkSize = 0;
    private String               command = null;
    private String               classname = null;
    private String               handles = null;
    private String               startingHandle = null;
    /**
     * Set by -classname; under the index operation it wins over -collection and -handles, and it
     * also lets a missing operation default to index.
     */
    private boolean              indexClass = false;
    /**
     * Value of -start, clamped to 0 or more; the class path sends it to the server, and the
     * collection path skips this many objects on the client.
     */
    private int                  start = 0;
    /**
     * Value of -count, clamped to 0 or more; 0 means no limit in getNextChunk.
     */
    private int                  count = 0;
    /**
     * Running number of handles sent so far by doIndexCollection; getNextChunk compares it with
     * count to stop early.
     */
    private int                  totalcount = 0;
    private String               collection = null;
    private int                  optType = 0;
    /**
     * Set by -continue; makes index_all call continueReindexall instead of doReindexall.
     */
    private boolean              continueReindex =  false;
    /**
     * File size bounds from -fsizemin and -fsizemax; 0 means unset, and only non-zero values are
     * put into request maps.
     */
    private long                 fileSizeMin = 0L;
    private long                 fileSizeMax = 0L;
    /**
     * Start of the -reindexSince range; when it is set, doReindexall also skips switching the
     * server to Admin state.
     */
    private Date                 reindexSinceDateFrom = null;
    /**
     * End of the range; it is only set when the option value contains a dash.
     */
    private Date                 reindexSinceDateTo = null;

    /**
     * Callback of the latest reindex or class index request; each such call replaces it, and the
     * reindex-all loops poll its isDone.
     */
    public static XStatusUpdate  xsu = null;
 
    // Command options
    private static final String chunkSizeOption = "-c";
    private static final String foregroundOption = "-f";
    private static final String classnameOption = "-classname";
    private static final String handlesOption = "-handles";
    private static final String startOption = "-start";
    private static final String countOption = "-count";
    private static final String optTypeOption = "-optType";
    private static final String collectionOption = "-collection";
    private static final String continueOption = "-continue";
    private static final String startingHandleOption = "-startingHandle";
    private static final String fileSizeMinOption = "-fsizemin";
    private static final String fileSizeMaxOption = "-fsizemax";
    private static final String messageOption = "-message";
    private static final String reindexSinceOption = "-reindexSince";

    /**
     * Logger for progress, errors and the echoed command line.
     */
    private static Logger cat = Logger.getLogger(DSIndex.class);

    // Command strings
    private static final String INDEX_ALL = "index_all";
    /**
     * INDEX_ALL above and these names are matched against args[0] with equals, so the operation
     * name is case-sensitive.
     */
    private static final String MAX_CLEAN = "max_clean";
    private static final String OPTIMIZE = "optimize";
    private static final String INDEX = "index";
    private static final String STOP = "stop";
    private static final String LOG = "log";

    /**
     * Register this command
     */
    static {
        // Runs once when the class is loaded, so the command and its options are registered before
        // any instance parses arguments.
        registerCommandName("dsindex");
 
        // Options registered with 2 in this position are read back as Integer in run, and options
        // registered with 1 as String.
        registerOption(chunkSizeOption, getMessage("help.dsindex.chunksize"), 2);

        registerOption(foregroundOption, "", 0, false);

        registerOption(classnameOption, getMessage("help.dsindex.classname"),
                                                          1, true);

        registerOption(handlesOption, getMessage("help.dsindex.handles"),
                                                          1, true);

        registerOption(startOption, getMessage("help.dsindex.start"), 
                                                          2);

        registerOption(countOption, getMessage("help.dsindex.count"), 
                                                          2);

        registerOption(optTypeOption, getMessage("help.dsindex.optType"),
                                                          2);

        registerOption(collectionOption, getMessage("help.dsindex.collection"),
                                                          1, true);
        
        // The continue option makes index_all continue a previous reindex
        registerOption(continueOption, getMessage("help.dsindex.continue"), 0, true);
        
        // Read only by continueReindexall, which forwards it as the startingHandle request key.
        registerOption(startingHandleOption, getMessage("help.dsindex.startingHandle"), 1, true);

        // Add options for filesize minimum/maximum values:
        registerOption(fileSizeMinOption, getMessage("help.dsindex.fsizemin"), 2); 
        registerOption(fileSizeMaxOption, getMessage("help.dsindex.fsizemax"), 2); 
        
        // Add option for reindex since date, and optional string specifying a date range:
        registerOption(reindexSinceOption, getMessage("help.dsindex.reindexsince"), 1, true);
        
        // NOTE: This is a hidden option so that a message can be logged
        // with this command.
        registerOption(messageOption, null, 1, false);
    }

    /**
     * Constructor
     */
    public DSIndex() 
    {
        super();
        // Directs this command's output to its own log file name.
        logFile = "dsindex.log";
    }

    /**
     * Perform the work for this command.
     *
     * @exception CommandException
     * @exception DSException
     */
    @Override
    public void run()
        throws CommandException, DSException
    {
	// Set when -collection is given; it chooses doIndexCollection under index when -classname is
	// absent, and can make index the default operation.
	boolean indexCollection = false;

	if (cat.isDebugEnabled())
            cat.debug("DSIndex.run called...");

        try
        {
            String operation = null;
            // No argument leaves operation null; it is later defaulted to index only when a class,
            // handles or collection target was given.
            if (args == null || args.length == 0)
            {
                operation = null;
            }
            else
            {
                operation = args[0];
            }
            
            // Collects an echo of the parsed command line; it is logged once just before
            // connecting, except for the log operation.
            StringBuffer buf = new StringBuffer();
            buf.append("Running: dsindex");

            if( hasOption(chunkSizeOption) )
            {
                // Exceptions are swallowed here and in the similar blocks below, so a bad value
                // leaves the field at 0 and is not echoed.
                try {
                    chunkSize = ((Integer)getOption(chunkSizeOption)).intValue();
                    buf.append(" " + chunkSizeOption + " "+chunkSize);
                } catch (Exception e) { }
            }
            
            if( hasOption(classnameOption) ) {
                indexClass = true;
                classname = (String)getOption(classnameOption);
                buf.append(" " + classnameOption + " "+classname);
            }
            if( hasOption(handlesOption) ) {
                handles = (String)getOption(handlesOption);
                buf.append(" " + handlesOption + " "+handles);
            }
            if( hasOption(startOption) ) {
                try {
                    start = ((Integer)getOption(startOption)).intValue();
                    // Negative values are clamped, so -start -5 behaves as -start 0.
                    start = (start < 0) ? 0 : start;
                    buf.append(" " + startOption + " "+start);
                } catch (Exception e) { }
            }
            if( hasOption(countOption) ) {
                try {
                    count = ((Integer)getOption(countOption)).intValue();
                    // A clamped count of 0 then means no limit, the same as omitting -count.
                    count = (count < 0) ? 0 : count;
                    buf.append(" " + countOption + " " + count);
                } catch (Exception e) { }
            }

            if( hasOption(optTypeOption) ) 
            {
                try 
                {
                    optType = ((Integer)getOption(optTypeOption)).intValue();
                    buf.append(" " + optTypeOption + " " + optType);
                }
                catch (Exception e)
                {
                }
            }

            if( hasOption(collectionOption) )
            {
                indexCollection = true;
                // Kept as the handle string; doIndexCollection wraps it in a DSHandle.
                collection = ((String)getOption(collectionOption));
                buf.append(" " + collectionOption + " " + collection);
            }

            if( hasOption(continueOption) ) 
            {
                continueReindex = true;
                buf.append(" " + continueOption);
            }
            
            if( hasOption(startingHandleOption) ) {
                startingHandle = (String)getOption(startingHandleOption);
                buf.append(" " + startingHandleOption + " "+startingHandle);
            }
            
            if( hasOption(fileSizeMinOption) ) {
                try {
                    // The Integer option value is widened to long; clamping to 0 turns a negative
                    // bound into unset, because only non-zero bounds reach the request maps.
                    fileSizeMin = ((Integer)getOption(fileSizeMinOption)).intValue();
                    fileSizeMin = (fileSizeMin < 0) ? 0 : fileSizeMin;
                    buf.append(" " + fileSizeMinOption + " "+fileSizeMin);
                } catch (Exception e) { }
            }
            
            if( hasOption(fileSizeMaxOption) ) {
                try {
                    fileSizeMax = ((Integer)getOption(fileSizeMaxOption)).intValue();
                    fileSizeMax = (fileSizeMax < 0) ? 0 : fileSizeMax;
                    buf.append(" " + fileSizeMaxOption + " "+fileSizeMax);
                } catch (Exception e) { }
            }
            
            if (hasOption(reindexSinceOption))
            {
                try
                {
                    String sdate = (String)getOption(reindexSinceOption);
                    // A lenient SimpleDateFormat by default, so out-of-range fields roll over
                    // instead of failing.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    // The first dash splits a range, which works because the date pattern uses
                    // slashes; "01/01/2020 - 06/30/2020" yields the from date 01/01/2020 and the
                    // to date 06/30/2020 after trimming.
                    int x = sdate.indexOf("-");
                    if (x == -1)
                    {
                        reindexSinceDateFrom = sdf.parse(sdate);
                        buf.append(" " + reindexSinceOption + " "+sdate);
                    }
                    else
                    {
                        String sd1 = sdate.substring(0, x).trim();
                        String sd2 = sdate.substring(x+1).trim();
                        reindexSinceDateFrom = sdf.parse(sd1);
                        reindexSinceDateTo = sdf.parse(sd2);
                        buf.append(" " + reindexSinceOption + " "+sdate);
                    }

                }
                catch(Exception e)
                {
                    // A parse error is logged here and rethrown; the outer catch wraps it in a
                    // DSException, so a bad date aborts before any server contact.
                    cat.error("reindexSinceOption: caught exception: " + e + ": " +
                               e.getMessage() );

                    throw e;
                    
                }
            }
            

            // Check for a hidden option and do it if specified.
            // This option helps us log any message with this
            // command.
            if( hasOption(messageOption) ) {
                String msgid = (String)getOption(messageOption);
                String message = getMessage(msgid);
                // For any other operation the message is looked up but not logged, and run
                // continues normally.
                if( operation.equals(LOG) ) {
                    cat.info(message);
                    return;
                }
            }

 
            // Set defaults for operation
            if( operation == null && (indexClass || hasOption(handlesOption) || indexCollection) ) {
                operation = INDEX;
                cat.info("Operation is not specified; continuing with " +
                          "operation set to \"" + INDEX + "\".");
            }
    
            buf.append(" " + operation);
            // The log operation does only the message logging above, so its echo line is
            // suppressed.
            if( !operation.equals(LOG) ) {
                cat.info(buf.toString());
            }

            // The locator is configured from JVM system properties.
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());

            // The address is used only as a presence check; a null or empty value logs an error
            // and returns without throwing.
            String objName = serviceLocator.getAddress("SearchServer",ServiceLocator.OPS);

	        if (cat.isDebugEnabled())
                cat.debug("DSIndex.run: vserver = " + objName);

            if( objName == null || objName.length() == 0 )
            {
                cat.error(getMessage("dsindex.error.noserver"));
                return;
            }

            // The real connection is made by service name; a null result is an error that throws,
            // unlike the missing address above.
            xserver = (IndexServer)DSConnect.connect("IndexServer", ServiceLocator.OPS);
            
	        if (cat.isDebugEnabled())
                cat.debug("DSIndex.run: xserver = " + xserver);

            if (xserver == null)
            {
                cat.error(getMessage("dsindex.error.noserver"));

                throw new DSException(DSException.ERROR_GETTING_SERVER, 
                                      getMessage("dsindex.error.noserver"));
            }

	        if (cat.isDebugEnabled())
                cat.debug("DSIndex.run: operation = " + operation);

	        if (cat.isDebugEnabled())
                cat.debug("DSIndex.run: chunkSize = " + chunkSize);

            // Each operation maps to exactly one helper; options irrelevant to that helper are
            // parsed but ignored.
            if( operation.equals(INDEX_ALL) ) 
            {
                if (continueReindex == true)
                  continueReindexall();
                else
                  doReindexall(chunkSize);
            }
            else if( operation.equals(MAX_CLEAN) ) {
                // max_clean and optimize share optimizeIndex and differ only in the command
                // argument, DRECOMPACT or null.
                doOptimize("DRECOMPACT"); // Same call with an command argument included
            }
            else if( operation.equals(OPTIMIZE) ) {
                doOptimize(null); // Simple command to optimize index.
            }
            else if( operation.equals(INDEX) ) {
                // When several targets are given, -classname beats -collection, which beats
                // -handles.
                if( indexClass ) {
                    doIndexClass();
                }
		        else if (indexCollection)
		        {
			        doIndexCollection();
		        }
                else {
                    // Reached even without -handles, in which case doIndexHandles throws an
                    // invalid-parameter DSException.
                    doIndexHandles();
                }
            }
            else if( operation.equals(STOP) ) {
                doStopReindexall();
            }
            else if( operation.equals(LOG) ) {
                // Ignore other options
            }
            else
            {
                cat.error(getMessage("dsindex.error.invalidop", operation));

                // This CommandException is caught just below and rewrapped, so callers receive a
                // DSException.
                throw new CommandException(3404,
                                                getMessage("dsindex.error.invalidop", operation));
            }
        }
        catch (Exception e) 
        {
            // Every failure in run, including DSExceptions already thrown by the helpers, is
            // logged again and wrapped as CAUGHT_EXCEPTION with the inner message.
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));

            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

/*
	doReindexall(): This method is called to re-index all the repositories.
*/
    private void doReindexall(int chunkSize) throws DSException
    {
	    if (cat.isDebugEnabled())
            cat.debug("doReindexall called ...");

        try {
            // The server is put into Admin state only for a full reindex; with a since date it
            // keeps its state.
            if ( reindexSinceDateFrom == null ) {
                ServiceStatus stat = new ServiceStatus("IndexServer", "Running", "Admin");
                if (cat.isDebugEnabled())
                    cat.debug("Setting server to Admin mode...");
                ((DSService)xserver).changeState("123",  stat);
            }
        
            long starttime = System.currentTimeMillis();
            
            // A fresh callback per request; init receives this command, and the static field lets
            // the polling loop below read it.
            xsu = new XStatusUpdateImpl();
            xsu.init(this);
            
	    	if (cat.isDebugEnabled())
                cat.debug("Calling reindexAll...");
                
            // Request keys that are absent mean no filter; the callback travels in the map so the
            // server can report progress to it.
            Map map = new HashMap();
            map.put("command", "index_all");
            map.put("callback", xsu);
            
            if (fileSizeMin != 0) {
                map.put("fileSizeMin", new Long(fileSizeMin));
            }
            
            if (fileSizeMax != 0) {
                map.put("fileSizeMax", new Long(fileSizeMax));
            }
            
            // Specify a reindex date range if set:
            if (reindexSinceDateFrom != null )
                map.put("reindexSinceDateFrom", reindexSinceDateFrom);
            if (reindexSinceDateTo != null ) {
                map.put("reindexSinceDateTo", reindexSinceDateTo);
            }
            
            // The code treats this call as returning before the work completes, because completion
            // is detected by polling the callback afterward.
            xserver.reindexAll("123", chunkSize, map);
            
            // Blocks until the callback reports done, with no timeout; interruptions of the sleep
            // are ignored and polling continues.
            while (!xsu.isDone())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e1) {}
            }
            
            // Sent only after the reindex has finished, so it runs on the completed index.
            xserver.execute("123", "DRESYNC", null, null);
            cat.info(getMessage("dsindex.done"));
            
        } catch (Exception e) {
            // Wrapped here, then wrapped again by run's catch, so the final message nests both
            // texts.
            cat.error("DSIndex.doReindexall: Caught Exception: " + e.getMessage());        
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  "DSIndex.doReindexall: Caught Exception: " + e.getMessage());
        }
    }

/*
	continueReindexall(): This method is called to continue re-indexing all the repositories.
*/
    private void continueReindexall() throws DSException
    {
	if (cat.isDebugEnabled())
            cat.debug("continueReindexall called ...");

        try
        {
            // Same request and polling as doReindexall, except for the continue option and
            // optional starting handle, and without the Admin state switch.
            xsu = new XStatusUpdateImpl();
            xsu.init(this);
            
	    if (cat.isDebugEnabled())
                cat.debug("Calling reindexAll to continue indexing...");
                
            Map map = new HashMap();
            map.put("command", "index_all");
            map.put("callback", xsu);
            
            // Tell the server to continue a previous reindex
            map.put("option", "continue");
            
            // Sent only when -startingHandle was given; otherwise the server decides where to
            // resume.
            if (startingHandle != null)
                map.put("startingHandle", startingHandle);
                
            // Only set file size if actually a non-zero value specified:
            if (fileSizeMin != 0) {
                map.put("fileSizeMin", new Long(fileSizeMin));
            }
            
            if (fileSizeMax != 0) {
                map.put("fileSizeMax", new Long(fileSizeMax));
            }
            
            // Specify a reindex date range if set:
            if (reindexSinceDateFrom != null )
                map.put("reindexSinceDateFrom", reindexSinceDateFrom);
            if (reindexSinceDateTo != null ) {
                map.put("reindexSinceDateTo", reindexSinceDateTo);
            }
            
            // Uses the chunkSize field, the same value doReindexall receives as its parameter.
            xserver.reindexAll("123", chunkSize, map);
    
            while( !xsu.isDone() ) {
                try {
                    Thread.sleep(1000);
                }
                catch (Exception e) { }
            }
    
            xserver.execute("123", "DRESYNC", null, null);
            cat.info(getMessage("dsindex.done"));

        } catch (Exception e) {
            cat.error("DSIndex.doReindexall: Caught Exception: " + e.getMessage());        
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  "DSIndex.doReindexall: Caught Exception: " + e.getMessage());
        }
    }
    
/*
	doStopReindexall(): This method is called to stop an ongoing reindexall operation.
*/
    private void doStopReindexall() throws DSException
    {
	    if (cat.isDebugEnabled())
            cat.debug("doStopReindexall called ...");

        try
        {
            // A single request with no polling; it returns once the server accepts the stop.
            xserver.stopReindexAll("123");
        } catch (Exception e) 
        {
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));

            throw new DSException(DSException.CAUGHT_EXCEPTION,
                               getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }
    
/*
	doOptimize(): This method is called to optimize the index that is already created. Optional String parameter
	provides an optional command argument, which can be null.
*/
    private void doOptimize(String command) throws DSException
    {
	    if (cat.isDebugEnabled())
            cat.debug("doOptimize called ...");

        try
        {
            // command is DRECOMPACT for max_clean and null for a plain optimize.
            xserver.optimizeIndex("123", command);
            cat.info(getMessage("dsindex.done"));
        } catch (Exception e) 
        {
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));

            throw new DSException(DSException.CAUGHT_EXCEPTION,
                               getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    /**
     * Called when the class name option is specified.
     *
     * @exception DSException
     */
    private void doIndexClass()
        throws DSException
    {
	
	// Checked before any callback is created, so an empty class name fails without touching the
	// server.
	if (classname == null || classname.length() == 0)
            throw new DSException(DSException.INVALID_PARAMETER,
                                  getMessage("err.parameter.invalid"));

	try
	{
            // The callback is marked with the index command, matching the map's command key,
            // unlike the reindex-all callbacks.
            xsu = new XStatusUpdateImpl();
            xsu.init(this);
            ((XStatusUpdateImpl)xsu).command = "index";
            
            Map map = new HashMap();
            map.put("command", "index");
            map.put("callback", xsu);
            // Start and count are sent to the server here, which pages through the class itself;
            // the collection path does its paging on the client.
            map.put("option", "classname");
            map.put("classname", classname);
            map.put("start", new Integer(start));
            map.put("count", new Integer(count));
            
            if (fileSizeMin != 0) {
                map.put("fileSizeMin", new Long(fileSizeMin));
            }
            
            if (fileSizeMax != 0) {
                map.put("fileSizeMax", new Long(fileSizeMax));
            }

            if (reindexSinceDateFrom != null )
                map.put("reindexSinceDateFrom", reindexSinceDateFrom);
                
            if (reindexSinceDateTo != null ) {
                map.put("reindexSinceDateTo", reindexSinceDateTo);
            }

		if (cat.isDebugEnabled())
                cat.debug("Calling reindexAll...");
	        // Unlike the reindex-all paths, this neither polls the callback nor sends DRESYNC; it
	        // returns right after the call.
	        xserver.reindexAll("123", chunkSize, map);
	}
	catch(Exception e)	
	{	
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
                
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                               getMessage("dsindex.error.caughtexcp", e.getMessage()));
	}
    }

    /**
     * Called when the handles option is specified.
     *
     * @exception DSException
     */
    private void doIndexHandles()
        throws DSException
    {
	
	// Rejects a missing or empty -handles before any session is opened.
	if (handles == null || handles.length() == 0)
            throw new DSException(DSException.INVALID_PARAMETER,
                                  getMessage("err.parameter.invalid"));

	    // Handles split from the option string by getHandles.
	    Vector entries = getHandles();

        // check the objects to be indexed for deletion
        Vector ventries = new Vector();
        Vector inv = new Vector();
        DSSession session = null;

        try {
            // A local session is opened only to check whether each handle still refers to a live
            // object.
            session = createLocalSession();

            boolean del = false;
            for (int i=0; i < entries.size(); i++)
            {
                String h = (String)entries.elementAt(i);
                if (h == null || h.length() == 0)
                    continue;

                del = false;
                try {
                    // Deleted handles and handles whose lookup throws both go to inv; for "a,b"
                    // with b deleted, ventries is [a] and inv is [b].
                    del = session.isDeletedObject(new DSHandle(h));
                    if (del)
                    {
                        inv.addElement(h);
                    }
                    else
                    {
                        ventries.addElement(h);
                    }
                }
                catch (Exception e)
                {
                    // object does not exist (any longer)
                    inv.addElement(h);
                }
            }

            
            // Invalid handles are only reported and never sent to the server.
            if (inv.size() != 0)
            {
                cat.info(getMessage("dsindex.invalidhandles", handlesToString(inv)));
            }
            
            cat.info(" ");
            cat.info(getMessage("dsindex.indexhandles", String.valueOf(ventries.size())));
		    
            // Sent in one request whatever its size, including an empty list when every handle was
            // invalid.
            xserver.index("123", ventries, null, null);

            cat.info(getMessage("dsindex.done"));

            // Closed on success here; the catch below closes it on failure, and nulling it
            // prevents a second close.
            session.close();
            session = null;
        }
        catch(Exception e)	
        {
            if (session != null)
            {
                try {
                    session.close();
                    session = null;
                }
                catch (Exception e1) { }
            }
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
                
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                               getMessage("dsindex.error.caughtexcp", e.getMessage()));
	}
    }

    /**
     * Called when the collection option is specified.
     *   
     * @exception DSException
     */
    private void doIndexCollection()
        throws DSException
    {
	
	// Rejects a missing or empty -collection before opening a session.
	if (collection == null || collection.length() == 0)
            throw new DSException(DSException.INVALID_PARAMETER,
                                  getMessage("err.parameter.invalid"));

	    Vector entries = null;

        DSSession session = null;
        DSObjectIterator oit = null;
        long starttime = System.currentTimeMillis();

        try {
	        if (cat.isDebugEnabled())
                cat.debug("doIndexCollection: getting session...");

            session = createLocalSession();

	        if (cat.isDebugEnabled())
                cat.debug("doIndexCollection: getting Collection and its children...");

            try 
            {
                // No properties are fetched because only the type check and the link walk are
                // needed.
                DSObject obj = session.getObject(new DSHandle(collection), 
                                                 DSSelectSet.NO_PROPERTIES);

                // Thrown inside the inner try, so the inner catch closes the session and rewraps
                // it.
                if (!obj.isTypeOf("Collection"))
                    throw new DSException(DSException.INVALID_PARAMETER,
                                          getMessage("err.parameter.invalid"));

                // Every link type that can place an object in a container, so the walk covers all
                // kinds of children.
                String[] containerTypes = getAllContainerLinkTypes(session);
 		        if (cat.isDebugEnabled())
                    cat.debug("container types are " + stringArrayToString(containerTypes));
                oit = obj.getDestinations(containerTypes, 0, DSSelectSet.NO_PROPERTIES); 
            }
            catch (Exception se)
            {
                // After closing, the session is nulled, so the outer catch that receives the
                // rethrown exception does not close it again, though it does log and wrap it a
                // second time.
                if (session != null)
                {
                    try {
                        session.close();
                        session = null;
                    }
                    catch (Exception e1) { }
                }
                cat.error(getMessage("dsindex.error.caughtexcp", se.getMessage()));

                throw new DSException(DSException.CAUGHT_EXCEPTION,
                                   getMessage("dsindex.error.caughtexcp", se.getMessage()));
            }

            long endtime = System.currentTimeMillis();

            // An empty collection is not an error: it logs, closes the session and returns.
            if (oit == null || oit.size() == 0)
            {
                cat.info(getMessage("dsindex.indexcollection.noobjects", collection));
                cat.info(getMessage("dsindex.done"));

                try { 
                    session.close();
                    session = null;
                } catch (Exception e1) { }

                return;
            }

            Object[] params = new Object[] { collection, String.valueOf(oit.size()) };
            cat.info(getMessage("dsindex.indexcollection", params));
            cat.info("---");

            // chunkstart starts at start so the logged ranges give positions in the full listing;
            // first is true only when start > 0, so skipping happens on the first chunk only. With
            // start 250 and chunkSize 100, the first chunk skips 250 objects, takes the next 100
            // and logs 250 to 350.
            int chunkstart = start;
            boolean first = (start > 0);

            while (oit.hasNext()) 
            {
                entries = getNextChunk(oit, first);
                if (first)
                    first = false;

                // getNextChunk returns null once count is reached or the iterator ran dry while
                // skipping.
                if (entries == null)
                    break;

                params = new Object[] { String.valueOf(chunkstart),
                                         String.valueOf(chunkstart+entries.size()) };
                cat.info(getMessage("dsindex.indexclass.chunk", params));

                // Each chunk goes in its own request, and the counters advance only after it
                // succeeds.
                xserver.index("123", entries, null, null);
                chunkstart += entries.size();
                totalcount += entries.size();
            }

            cat.info(getMessage("dsindex.done"));
            // The iterator is closed before the session it came from.
            oit.close();
            oit = null;

            session.close();
            session = null;
        }
        catch(Exception e)	
        {
            // Releases the iterator if the failure came after it was created, then the session.
            if (oit != null)
            {
                oit.close();
                oit = null;
            }

            if (session != null)
            {
                try {
                    session.close();
                }
                catch (Exception e1) { }
                session = null;
            }

            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
                
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                               getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

 /**
     * Gets the next chunk of objects.
     */
    private Vector getNextChunk(DSObjectIterator objit, boolean first)
        throws DSException
    {
        Vector vchunk = new Vector();
        // 0 means no -c, so chunks default to 100 handles.
        int mychunksize = (chunkSize == 0)? 100 : chunkSize;
        int mycount = 0;
        String h = null;
        int skipped = 0;

	// if totalcount has reached or exceeds count, don't index
	// any more chunks
	if (count > 0)
	{
		// Checked before reading anything, so once count is reached no more objects are consumed.
		if (totalcount >= count)
			return null;
	}

        while( objit.hasNext() ) 
        {
            h = objit.nextObject().getHandle().toExternalForm();
            // Skipped objects are read but not counted in mycount, so the chunk still holds up to
            // mychunksize handles after the skip.
            if (first && start > 0)
            {
                if (skipped < start)
                {
                    skipped++;
                    continue;
                }
            }
            vchunk.addElement(h);
            mycount++;
            // Stops at the chunk size, or earlier when this chunk would reach count. With count
            // 250 and chunk size 100, the chunks hold 100, 100 and 50, and the next call returns
            // null because totalcount is 250.
            if (mycount == mychunksize) 
            {
                break;
            }
            if (count > 0)
            {
                if ((totalcount+mycount) >= count)
                {
                    break;
                }
            }
        }
        // Empty happens when the iterator ends during skipping, for example with start larger than
        // the collection size.
        if (vchunk.size() == 0)
            return null;

        return vchunk;
    }


    /*
      * get handles into vector
      */
    private Vector getHandles()
    {
        if (handles == null || handles.length() == 0)
        {
            return null;
        }

        Vector vhs = new Vector();
        // Both comma and space delimit, and runs of delimiters yield no empty tokens, so "a, b,,c"
        // gives [a, b, c].
        StringTokenizer stok = new StringTokenizer(handles, ", ");
        while(stok.hasMoreTokens())
        {
            String handle = stok.nextToken().trim();
            if (handle.length() == 0)
                continue;
            vhs.addElement(handle);
        }

        // Null rather than an empty vector when no token remains.
        if (vhs.size() == 0)
            return null;

        return vhs;
    }

    /*
      * Convert handles vector into string
      */
    private String handlesToString(Vector vhs)
    {
        // Null for a null or empty vector, so callers get no empty string.
        if (vhs == null || vhs.size() == 0)
            return null;

        StringBuffer buf = new StringBuffer();
        int i = 0;
        for (i=0; i < vhs.size(); i++)
        {
           buf.append((String)vhs.elementAt(i) + ", ");
        }
        // Every element is followed by ", ", and the last two characters are dropped; [a, b]
        // builds "a, b, " and returns "a, b".
        return buf.substring(0,buf.length()-2);
    }

    /*
      * Convert string array into string
      */
    private String stringArrayToString(String[] stra)
    {
        if (stra == null || stra.length == 0)
            return null;

        StringBuffer buf = new StringBuffer();
        int i = 0;
        for (i=0; i < stra.length; i++)
        {
           buf.append(stra[i]);
		// The separator goes only between elements, so no trimming is needed here.
		if (i+1 < stra.length)
           buf.append(", ");
        }
        return buf.toString();
    }

    /*
     * returns an array of all possible link types to a container class (e.g. Collection)
     */
    private String[] getAllContainerLinkTypes(DSSession session) throws DSException
    {
	// Builds the union of container link types across all classes except the five skipped by name,
	// deduplicated in the order first seen.
	DSClass[] cls = session.getDSClasses();
	Vector vtypes = new Vector();
	int i = 0;
	for (i=0; i < cls.length; i++)
	{
		String classname = cls[i].getName();
	        if (classname.equals("Object") ||
                    classname.equals("Rendition") ||
		    classname.equals("Version") ||
                    classname.equals("User") ||
				classname.equals("Group"))
			continue;

		// The overload returns the types for one class, including those found through its
		// containers' containers.
		String[] cctypes = getAllContainerLinkTypes(session, classname);
		if (cctypes == null || cctypes.length == 0)
			continue;
		int j = 0;
		for (j=0; j < cctypes.length; j++)
		{
			// Vector.contains keeps each link type once in the result.
			if (!vtypes.contains(cctypes[j]))
			{
				vtypes.addElement(cctypes[j]);
			}
		}
	}

	// An empty vector yields an empty array, which is then passed to getDestinations.
	return (String[]) vtypes.toArray(new String[0]);
    }

    /*
     * returns an array of all possible link types to the given
     * container class (e.g. Collection)
     */
    private String[] getAllContainerLinkTypes(DSSession dssession, String className) 
        throws DSException
    {
        // finalLinkTypes collects the result; newLinkTypes is the set whose containers are
        // searched in the first expansion round.
        HashSet finalLinkTypes = new HashSet();
        HashSet newLinkTypes = new HashSet();
        
        // Special processing for Version links:
        //  - always add the "version" and "draftVersion" link types first,
        //    then set the className to "Document".
        if ( className.equals("Version") ) {
            finalLinkTypes.add("version");
            newLinkTypes.add("version");
            finalLinkTypes.add("draftVersion");
            newLinkTypes.add("draftVersion");
            
            className = "Document";
        } else if ( className.equals("WeblogEntry") || className.equals("Weblog") ) {
            // Weblog classes also reach their container through annotation links, so that type is
            // added up front.
            finalLinkTypes.add("annotation");
            newLinkTypes.add("annotation");
        }
        
        // Find the links from this class to whatever may contain it:
        String[] classLinkSources = dssession.getDSClass(className).getContainerDestinationFor();
        
        // With no container destination types, only the special-case types added above are
        // returned and no expansion runs.
        if ( (classLinkSources != null) && (classLinkSources.length > 0) ) {
            for ( int i=0; i<classLinkSources.length; i++ ) {
                finalLinkTypes.add(classLinkSources[i]);
                newLinkTypes.add(classLinkSources[i]);
            }
            
            // Now find any other link types that can point to any of the
            // container class names:
            getClassParentLinkTypes(dssession, newLinkTypes, finalLinkTypes);
        }
                
        // At this point, we have a HashSet of all container link
        // types from this class, and its parent classes, etc:
        
        newLinkTypes.clear();
        // The result comes from a HashSet, so its order is unspecified.
        newLinkTypes = null;
        
        // Return the final set, converted to a String array:
        return (String[])finalLinkTypes.toArray( new String[finalLinkTypes.size()]);
    }
    
    /**
     * Computes a closure: for every class that can be the container source of a link type in
     * newLinkTypes, all of that class's container destination types are added to finalLinkTypes.
     * Only types not already present form the next round, so the recursion stops once a round
     * finds nothing new. For example, round {a} with class C a source for a and a destination for
     * b adds b, and the next round searches {b}.
     */
    private void getClassParentLinkTypes(DSSession dssession, HashSet newLinkTypes, HashSet finalLinkTypes) 
        throws DSException {
        
         // Get all classes, and set up HashSet for storing subsequent link types:
        HashSet newerLinkTypes = new HashSet();
        DSClass[] classes = dssession.getDSClasses();
        
        for ( int i=0; i < classes.length; i++ ) {
            String className = classes[i].getName();
            
            // Look for any container link sources that match:
            String[] canBeSourceFor = classes[i].getContainerSourceFor();
            if ( (canBeSourceFor != null) && (canBeSourceFor.length>0) ) {
                for ( int j=0; j < canBeSourceFor.length; j++ ) {
                    if ( newLinkTypes.contains(canBeSourceFor[j]) ) {
                        
                        // Look at the link destinations that correspond to
                        // various containers:
                        String[] canBeDestinationFor = classes[i].getContainerDestinationFor();
                        if ( (canBeDestinationFor != null) && (canBeDestinationFor.length>0) ) {
                            for(int k=0; k<canBeDestinationFor.length; k++ ) {
                                // Add the appropriate container link types:
                                if ( finalLinkTypes.add(canBeDestinationFor[k]) ) {
                                    newerLinkTypes.add(canBeDestinationFor[k]);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // If we found any new link types, follow the possibilities
        // further down to get all valid options:
        if ( newerLinkTypes.size() > 0 ) {
            // Each round adds at least one new type, so the depth is bounded by the number of
            // distinct link types.
            getClassParentLinkTypes(dssession, newerLinkTypes, finalLinkTypes);
        }
        
        newerLinkTypes.clear();
        newerLinkTypes = null;
    }
}
