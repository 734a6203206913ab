/*
 * Runs the indexing service as one shared remote object: a monitor starts, stops and queries it,
 * clients submit index, delete and reindex-all requests, and a configuration interface changes its
 * settings. Most remote entry points check the shared password and then call an internal method.
 * Index and delete requests become JobData jobs that are polled until they finish, and reindex-all
 * and class jobs are handed to the ReindexAllImpl singleton or to a ClassIndexJob. State lives in
 * static fields: the state and mode strings, the indexer, the queue manager, the reindex flags and
 * the statistics counters. init() must run before index or delete calls are accepted, because only
 * init, startService and changeState set the mode to "ReadWrite".
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.impl.Log4jConfig;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * IndexServerImpl class.
 *
 */
public class IndexServerImpl extends UnicastRemoteObject implements IndexServer, DSService, IConfigurable {

    ///////////////////
    // Attributes... //
    ///////////////////
    private static IndexServerImpl server = null;
    /**
     * Set by the first successful init() in this JVM, so the genesis check and its full reindex
     * run at most once per process.
     */
    private static boolean initialized = false;
    /**
     * Shared reindex-all controller; its getStatus().getstate() value 2 means a job is running,
     * and other methods refuse to start new work while it does.
     */
    private static ReindexAllImpl reindexall = null;

    /**
     * Compared with the password argument by checkPassword() and returned by getPassword().
     */
    private static String myPassword = "123";

    /**
     * Stays "Unknown" until init() or setMode() runs; index() and delete() reject every call
     * unless the mode is exactly "ReadWrite".
     */
    private static String mode = "Unknown";
    /**
     * Moves from "Unknown" to "Initialized" in the constructor, "Running" in init() and "Stopping"
     * in stopService(); changeState() only works while it is "Running".
     */
    private static String state = "Unknown";

    /**
     * True while the synchronized reindexAll() sets up a job, from its start until its finally
     * block; startService() reads it to avoid re-initializing in the middle of that setup.
     */
    private static boolean reindexAllIsActive = false;
	private static int numberOfCollections = 0;

    /**
     * Config name looked up by init(); if the file exists, a full reindex runs and the file is
     * deleted.
     */
    private static final String GENESIS ="genesis";

    /**
     * Queue manager that is replaced on each init(), cleared before a full reindex, told about
     * config changes, and closed on stop or kill.
     */
    private static JobQMgr qmgr = null;

    /**
     * Set only by checkSearchLicenses() from the license check and exposed through
     * canIndexContent().
     */
    private static boolean indexContent = true;
    /**
     * Package-level logger; its level comes from the "logLevel" property in init(), setConfig()
     * and startupLogging().
     */
    private static Logger slogger = Logger.getLogger("com.cymelia.docushare.index.server");

    /**
     * Rotation settings last given to log4j; setConfig() compares new values against these two
     * fields and reconfigures only when one differs.
     */
    private static String maxLogFileSizeStr = null;
    private static int maxLogBackupIndex = 1;
    /**
     * Log4j properties loaded by startupLogging(); setConfig() edits this same object when it
     * reapplies rotation settings.
     */
    private static Properties log4jprops = null;

    /**
     * Set through setException(); once it is non-null, each statusService() call asks the monitor
     * to stop.
     */
    private static Exception exp = null;

    static Logger cat = Logger.getLogger(IndexServerImpl.class);

    private static Indexer indexer = null;
    /**
     * Most recent class-index job, kept so stopReindexAll() can stop it when no reindex-all job is
     * running.
     */
    private static ClassIndexJob cij;

    ///////////////////
    // Constructor...//
    ///////////////////
    private IndexServerImpl()
    throws java.rmi.RemoteException, DSException
    {
        // Runs only through getServer(), so there is one instance per JVM; setup order matters
        // because localInit loads the config and logging that the rest relies on.
        cat.info("*** IndexServerImpl: creating new instance...");

	localInit();

        // The mode is still "Unknown" at this point, so index and delete calls fail until init()
        // runs.
        reindexall = ReindexAllImpl.getReindexAllImpl();

        state = "Initialized";

        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl: state = INITIALIZED.");
        }
    }

    ////////////////////////////
    // Get the server instance //
    ////////////////////////////
    public static IndexServerImpl getServer()
	throws DSException
    {
	// Creates the instance lazily on first call and wraps any constructor failure, such as an RMI
	// export error, in a DSException that carries only the original message.
	if( server == null ) {
	    try {
		server = new IndexServerImpl();
	    } catch(Exception e) {
		throw new DSException(DSException.CAUGHT_EXCEPTION,
		    "Error creating instance of IndexServerImpl: " + e.getMessage());
	    }
	}
	return server;
    }

    ////////////////////////////////////////
    // Init. Used by the monitor service. //
    ////////////////////////////////////////
    public void init(String password, Object clientData)
	throws DSException, java.rmi.RemoteException
    {
	// Monitor-facing entry point; the client data is ignored and the real work is the
	// password-free init() below.
	checkPassword(password);
	init();
    }

    //////////
    // init //
    //////////
    public void init()
	throws DSException
    {
	// Builds the indexer, licenses, job managers and queue in order and ends with the mode set to
	// "ReadWrite" and the state to "Running". It can be called again, for example by
	// startService(), and each call replaces the indexer and the queue manager.
	IndexUtil iu = IndexUtil.getIndexUtil();

        iu.init();

        // The indexer implementation is chosen entirely by configuration and loaded by reflection;
        // a missing or empty class name stops init before anything else changes.
        String ixclass = IndexServerConfig.getIndexerProperty("classname");
        cat.info("IndexServerImpl.init: indexer classname = " + ixclass);
        if( ixclass == null || ixclass.length() == 0 ) {
            throw new DSException(DSException.INVALID_DATA,
                "IndexServerImpl: Indexer class not defined.");
        }

        try {
            indexer = (Indexer)Class.forName(ixclass).newInstance();

            if( indexer == null ) {
                throw new DSException(DSException.INVALID_DATA,
                    "IndexServerImpl: Indexer class is null.");
            }

            indexer.init(null);
        } catch(Exception e) {
            // Any failure while loading, instantiating or initializing the indexer, including the
            // null check above, is rethrown with the caught exception's text.
            throw new DSException(8,
                "IndexServerImpl: Exception instantiating indexer class: " + e);
        }

        checkSearchLicenses();

        // Called only to obtain the shared job data manager; the return value is not used here.
        JobDataMgr.getJobDataMgr();

        if( !initialized ) {
            // Check for GENESIS file
            String genesisfile = null;
            // A lookup failure counts as "no genesis file" so startup continues without a full
            // reindex.
            try {
                genesisfile = DSUtil.getConfigLocation(GENESIS);
            }catch(Exception e) {}

            if( genesisfile != null ) {
                cat.info("IndexServerImpl.init: Genesis mode - doing reindexall...");

                // Blocks until the reindex-all job starts and then finishes, or until its time
                // limits pass, before init continues.
                doReindexall();

                if(cat.isDebugEnabled()) {
                    cat.debug("Deleting genesis file...");
                }

                try {
                    File genf = new File(genesisfile);

                    if( genf != null ) {
                        // Deleting the marker stops the next process start from repeating the full
                        // reindex; delete errors are ignored.
                        genf.delete();
                    }
                }catch(Exception ioe){}
            }
            initialized = true;
        }

        // Closes the old queue manager before getting a new one, so a repeated init() does not
        // leave two managers working.
        if( qmgr != null ) {
            qmgr.close();
            qmgr = null;
        }
        qmgr = JobQMgr.getJobQMgr();

	String loglevel = IndexServerConfig.getProperty("logLevel");
        // An unknown or missing level string falls back to INFO.
        slogger.setLevel(Level.toLevel(loglevel, Level.INFO));

	// init() always ends in "ReadWrite"; startService() then applies whatever mode the monitor
	// asked for.
	setMode("ReadWrite");
	state = "Running";

	if(cat.isDebugEnabled()) {
	    cat.debug("IndexServerImpl.init: state = " + state + ", mode = " + mode);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // index() method.                                                  //
    // Calls to this method come in the form of a vector of handles     //
    //////////////////////////////////////////////////////////////////////
    public void index(String password, Vector handles, Locale locale,
        Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
	// Remote form; the content flag is passed as null, so JobEntry gets no explicit suppress
	// setting.
	checkPassword(password);
	index(handles, locale, clientdata, null);
    }

    //////////////////////////////////////////////////////////////////////
    // index() method, with an option to suppress content.              //
    // Calls to this method come in the form of a vector of handles     //
    //////////////////////////////////////////////////////////////////////
    public void index(String password, Vector handles, Locale locale,
        Object clientdata, Boolean suppressContent)
	throws DSException, java.rmi.RemoteException
    {
	// Remote form that lets the caller suppress content indexing for every handle in the batch.
	checkPassword(password);
	index(handles, locale, clientdata, suppressContent);
    }

    /////////
    // index //
    /////////
    public void index(Vector handles, Locale locale, Object clientdata,
        Boolean suppressContent)
        throws DSException
    {
        // Turns handle strings into one index job, submits it and waits for it. Each element must
        // be a String, since it is cast. An empty or null vector is an error, but a vector that
        // becomes empty after filtering returns quietly without a job.
        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.index called... handles = " + handles);
        }

	if( handles == null || handles.size() == 0 ) {
            cat.error("IndexServerImpl.index: Invalid parameter.");
            throw new DSException(DSException.INVALID_PARAMETER, "IndexServerImpl.index: Invalid parameter.");
	}

	// Any mode other than "ReadWrite", including "Unknown" before init and "Admin" during genesis,
	// rejects the request.
	if( !mode.equals("ReadWrite") ) {
	    cat.error("Operation not allowed.");
	    throw new DSBadStateException(7,
                "IndexServer");
	}

        // filter out rendition
	ListIterator lit = handles.listIterator();
	while( lit.hasNext() ) {
	    String h = (String)lit.next();
	    if( h.indexOf("Rendition") != -1 ) {
                lit.remove();
            } else if( IndexUtil.getIndexUtil().isVersionBased(h) && !IndexServerConfig.isEnabled("indexAllVersions") ) {
                // index canver only
                lit.remove();
	    }
	}

        if( handles.size() == 0 ) {
            if(cat.isDebugEnabled()) {
                cat.debug("IndexServerImpl.index: No job to index.");
            }

            return;
        }
        Vector entries = new Vector(handles.size());

        for(int j=0; j<handles.size(); j++) {
            DSHandle dsh = new DSHandle((String)handles.elementAt(j));

            JobEntry ve = new JobEntry(dsh, true, suppressContent);
            entries.addElement(ve);
        }

	// All remaining handles go into a single JobData with the constructor arguments fixed here;
	// each JobEntry keeps its own suppressContent flag.
	JobData job = new JobData(entries, 1, 0, false, null, true);

        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.index: getting job data...");
        }

	job.submit();
	// Polls every 200 ms; if the job times out without recording an exception, the method returns
	// as if it had succeeded.
	while( !job.isDone() ) {
            try{ Thread.sleep(200); }catch(Exception e) {}

            if( job.timedOut() ) {
                break;
            }
	}

	// The job is closed before its exception is rethrown, so its resources are released on both
	// paths; only the message survives in the new DSException.
	Exception excp = job.getException();
	if( excp != null ) {
   	    cat.error("IndexServerImpl.index: Caught Exception = " + excp.getMessage()
                    + ", handles = " + job.getStringHandles());
	}

	try{ job.close(); }catch(Exception je) {}
	job = null;

	if( excp != null ) {
            throw new DSException(DSException.CAUGHT_EXCEPTION, excp.getMessage());
	}

        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.index: Done.");
        }
    }

    //////////////////////////////////////////////////////////////////
    // delete() method.                                             //
    //////////////////////////////////////////////////////////////////
    public void delete(String password, Vector handles, Locale locale, Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
        // Remote form; locale and client data are passed along but not used by the internal
        // delete.
        checkPassword(password);
        delete(handles, locale, clientdata);
    }

    //////////
    // delete //
    //////////
    public void delete(Vector handles, Locale locale, Object clientdata)
        throws DSException
    {
        // Builds one delete job from every handle, with no rendition or version filtering, and
        // waits for it like index() does, but polling every 100 ms.
        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.delete called ...");
        }

	if( handles == null || handles.size() == 0 ) {
            cat.error("IndexServerImpl.delete: Invalid parameter.");
            throw new DSException(DSException.INVALID_PARAMETER,
		"IndexServerImpl.delete: Invalid parameter.");
	}

	if( !mode.equals("ReadWrite") ) {
	    cat.error("Operation not allowed.");
	    throw new DSBadStateException(7,
		"IndexServer");
	}

        Vector entries = new Vector(handles.size());

        for(int i=0; i<handles.size(); i++) {
            DSHandle dsh = new DSHandle((String)handles.elementAt(i));

            // The two-argument JobEntry is used here, with false where index() passes true.
            JobEntry ve = new JobEntry(dsh, false);
            entries.addElement(ve);
        }

        JobData job = new JobData( entries, 2);

        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.index: submitting delete job...");
        }

        job.submit();
        // Ends on completion or timeout; a timeout with no recorded exception counts as success.
        while( !job.isDone() ) {
            try{ Thread.sleep(100); }catch(Exception e) {}
            if( job.timedOut() ) {
                break;
            }
        }

	Exception excp = job.getException();
	if( excp != null ) {
   	    cat.error("IndexServerImpl.delete: Caught Exception = " + excp.getMessage()
		+ ", handles = " + job.getStringHandles());
	}

	try{ job.close(); }catch(Exception je) {}
	job = null;

  	if( excp != null ) {
            throw new DSException(DSException.CAUGHT_EXCEPTION, excp.getMessage());
  	}

       	if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.delete: submitted delete job.");
        }
    }

    ////////////////////////////////////////
    // supportedLocales method.            //
    ////////////////////////////////////////
    public Vector supportedLocales(String password)
	throws DSException, java.rmi.RemoteException
    {
        // Returns null without checking the password.
        return null;
    }

    ///////////////
    // reindexAll //
    ///////////////
    public void reindexAll(String password)
   	throws DSException, java.rmi.RemoteException
    {
	// Null data selects the default command, a full "index_all" reindex with a chunk size of 0.
	reindexAll(password, 0, null);
    }

    ///////////////
    // reindexAll //
    ///////////////
    public void reindexAll(String password, int chunkSize)
	throws DSException, java.rmi.RemoteException
    {
	reindexAll(password, chunkSize, null);
    }

    ///////////////
    // reindexAll //
    ///////////////
    public void reindexAll(String password, int chunkSize, Object data)
        throws DSException, java.rmi.RemoteException
    {
	// The data argument must be a Map when not null. It is read under the keys "callback",
	// "command", "option", "start", "count", "reindexSinceDateFrom", "startingHandle" and
	// "classname", and those choose one of four job paths.
	checkPassword(password);

	XStatusUpdate cb = null;
	String command = null;
	String option = null;
	Integer istart = null;
	Integer icount = null;
	Date reindexSinceDateFrom = null;
	Map map = null;
	if( data != null ) {
	    map = (Map)data;
	    cb = (XStatusUpdate)map.get("callback");
	    command = (String)map.get("command");
	    option = (String)map.get("option");
	    istart = (Integer)map.get("start");
	    icount = (Integer)map.get("count");
	    reindexSinceDateFrom = (Date)map.get("reindexSinceDateFrom");
	} else {
	    command = "index_all";
	}

	// Example: command "index_all" with no option and a "reindexSinceDateFrom" date goes to
	// reindexAllSince; the same with no date goes to the full reindexAll that resets the index.
	if( command.equals("index_all") ) {
	    if( option == null || option.length() == 0 ) {
		if( reindexSinceDateFrom != null ) {
		    reindexAllSince(chunkSize, cb, data);
		} else {
		    reindexAll(chunkSize, cb, data);
		}
	    } else if( option.equals("continue") ) {
		// The "continue" option can only come from a map, so map is non-null here.
		String startingHandle = (String)map.get("startingHandle");
		continueReindexAll(startingHandle, chunkSize, cb, data);
	    } else {
		throw new DSException(DSException.INVALID_PARAMETER,
		    "Command option not supported.");
	    }
	} else if( command.equals("index") ) {
	    if( option == null || option.length() == 0 ) {
		throw new DSException(DSException.INVALID_PARAMETER,
		    "No option specified.");
	    }

	    // Example: {command "index", option "classname", classname "X", start 10} calls
	    // indexClass("X", 10, 0, ...). Any option other than "classname" matches no branch, and
	    // the call returns without doing anything.
	    if( option.equals("classname") ) {
		String classname = (String)map.get("classname");
		if( classname == null || classname.length() == 0 ) {
		    throw new DSException(DSException.INVALID_PARAMETER,
			"No classname specified.");
		}
		int start = (istart != null) ? istart.intValue() : 0;
		int count = (icount != null) ? icount.intValue() : 0;
		indexClass(classname, start, count, chunkSize, cb, data);
	    }
	} else {
	    throw new DSException(DSException.INVALID_PARAMETER,
		"Command not supported.");
	}
    }

    //////////////
    // indexClass //
    //////////////
    private void indexClass(String classname, int start, int count, int chunkSize,
	XStatusUpdate cb, Object data)
	throws DSException
    {
	// Runs one class-index job for a single class name on the calling thread, with its own
	// session. It closes the session and the callback on success and on failure.
	DSSession session = null;

	// Chunk size rule: a nonzero argument wins. Otherwise the "chunkSize" property is used, and
	// 500 stays when that property is missing or not a number. Example: argument 0 with property
	// "250" gives 250, and property "abc" gives 500.
	int chksize = 500;

	if( chunkSize == 0 ) {
	    String str = IndexServerConfig.getProperty("chunkSize");
	    if( str != null && str.length() != 0 ) {
                try{
                    chksize = Integer.parseInt(str);
                }catch(Exception ie) {}
            }
	} else {
	    chksize = chunkSize;
	}

	try{
	    DSReindexAllStatus st = reindexall.getStatus();
	    // A running reindex-all job blocks class indexing; any other state closes the controller
	    // first so the two jobs cannot run together.
	    if( st.getstate() == 2 ) {
		cat.error("IndexServerImpl.indexClass: Invalid operation. Index_all job is running."
                    + " Stop the current job first before restarting.");
		throw new DSException(DSException.INVALID_OPERATION,
                    "INDEX_ALL JOB IS RUNNING! STOP THE CURRENT JOB FIRST BEFORE RESTARTING.");
	    } else {
		if(cat.isDebugEnabled()) {
                    cat.debug("IndexServerImpl.indexClass: Closing ReindexAllJob...");
                }
		reindexall.close();
	    }

            session = IndexUtil.createNewSession();

	    // Stored in the static field, so stopReindexAll() can reach this job from another call.
	    cij = new ClassIndexJob(session, classname, data);
	    cij.fromIndexClass = true;
	    cij.cb = cb;
 	    if( cb != null ) {
		cb.start();
	    }
	    // Start and count only override the job's own defaults when they are positive, so 0 means
	    // "use the default".
	    if( start > 0 ) {
		cij.start = start;
	    }
	    if( count > 0 ) {
		cij.ccount = count;
	    }
	    cij.chunkSize = chksize;
	    cij.process();

	    // Success closes the callback with code 3; the failure path below uses code 4 and passes
	    // the exception.
	    if( cb != null ) {
		// close status update object
		cb.close(3, null);
	    }

	    if( session != null ) {
                session.close();
                session = null;
	    }

	    cat.info("IndexServerImpl.indexClass: indexclass command: Done.");
        } catch(Exception e) {
	    cat.error("Caught Exception running indexclass: " + e + ": "
		+ e.getMessage());

   	    if( session != null ) {
                session.close();
                session = null;
   	    }

	    if( cb != null ) {
		// Errors from closing the callback are ignored so the original failure is the one
		// rethrown.
		try { cb.close(4, e); } catch(Exception e2) { }
	    }

            throw new DSException(DSException.CAUGHT_EXCEPTION,
                "Caught Exception running indexclass: " + e + ": "
                + e.getMessage());
        }
    }

    ////////////////////////////////////
    // reindexAll method. Start job... //
    ////////////////////////////////////
    // Serializes reindexAll requests.
    //
    private static Boolean reindexLock = new Boolean(true);
    /**
     * Serializes full reindex requests on reindexLock. It empties the pending queue and recovery
     * data before resetting the index, so queued work is not applied to the index about to be
     * rebuilt. Then it reloads config and starts the ReindexAllImpl job. It returns once the job
     * is started.
     */
    public void reindexAll(int chunkSize, XStatusUpdate cb, Object data)
   	throws DSException
    {
	synchronized(reindexLock) {
	   if(cat.isDebugEnabled()) {
		cat.debug("IndexServerImpl.reindexAll: (internal) called...");
           }

	   // Fails if the constructor has not yet obtained the reindex-all controller.
	   if( reindexall == null ) {
		throw new DSException(DSException.NOT_INITIALIZED,
		    "Not initialized.");
	   }

	   // Raised before any cleanup so that startService() refuses to re-initialize during these
	   // steps; the finally block lowers it on every exit path.
	   reindexAllIsActive = true;

	   try {
		// cleanup the reindexing Q
		cat.info("IndexServerImpl.reindexall: Cleaning up event receiver queue...");
		// Errors are logged inside and never stop the reindex.
		cleanupIndexingQueue();

		// if DSServer is RW, clean up recoverIndex data
		if( isDSServerRW() ) {
		    cat.info("IndexServerImpl.reindexall: Cleaning up recoverIndex data...");
		    cleanupRecoverIndexData();
		}

                DSReindexAllStatus st = reindexall.getStatus();
                // This check comes after the queue and recovery cleanup, so a refused request has
                // already cleared those; the finally block still resets reindexAllIsActive.
                if( st.getstate() == 2 ) {
		    cat.error("IndexServerImpl.reindexAll: Invalid operation. Index_all job is running."
			+ " Stop the current job first before restarting.");
		    throw new DSException(DSException.INVALID_OPERATION,
			"INDEX_ALL JOB IS RUNNING! STOP THE CURRENT JOB FIRST BEFORE RESTARTING.");
                } else {
                    if(cat.isDebugEnabled()) {
                        cat.debug("IndexServerImpl.reindexAll: Closing ReindexAllJob...");
                    }
                    reindexall.close();
                }

		// Reload index server config parms.
		IndexServerConfig.init();
		// Licenses are rechecked after the config reload so indexContent matches the settings used
		// by the new job.
		checkSearchLicenses();

		// reset the index
		indexer.resetIndex(null);

		cat.info("IndexServerImpl.reindexall: Submitting reindexAll job ...");
		// Set the job.
		reindexall.init(chunkSize, cb, data);
		reindexall.startJob();
		cat.info("IndexServerImpl.reindexall: ReindexAll job submitted.");

		// set mode back to RW.
		cat.info("IndexServerImpl.reindexall: setting mode back to R/W");
		// Brings the mode back after doReindexall() set it to "Admin", so index and delete calls
		// are accepted again once the job has started.
		setMode("ReadWrite");

		// remove starting handle file(used by continuous reindexAll command)
		IndexUtil.saveHandleToFile(null); // delete the file

	    } catch(Exception e) {
		cat.error("IndexServerImpl.reindexall: Caught Exception: " + e);
		// Every failure, including the "job is running" refusal, reaches the caller as a
		// CAUGHT_EXCEPTION whose message contains the original exception text.
		throw new DSException(DSException.CAUGHT_EXCEPTION,
		    "Caught Exception: " + e);
	    } finally {
	        if(cat.isDebugEnabled()) {
                    cat.debug("reindexall.finally: Setting reindexAllIsActive to false.");
                }
		reindexAllIsActive = false;
	    }
	}
    }

    /////////////////////////////////////////
    // Continue ReindexAll method. Start job...//
    /////////////////////////////////////////
    private void continueReindexAll(String handle, int chunkSize, XStatusUpdate cb,
	Object data)
	throws DSException
    {
	// Restarts a reindex-all job from a starting handle without resetting the index or clearing
	// the queue. The handle comes from the argument, or else from the file that reindexAll()
	// deletes.
	try{
	    DSReindexAllStatus st = reindexall.getStatus();
	    if( st.getstate() == 2 ) {
		cat.error("IndexServerImpl.continueReindexAll: Invalid operation. Index_all job is running."
                    + " Stop the current job first before restarting.");
		throw new DSException(DSException.INVALID_OPERATION,
                    "INDEX_ALL JOB IS RUNNING! STOP THE CURRENT JOB FIRST BEFORE RESTARTING.");
	    } else {
		if(cat.isDebugEnabled()) {
                    cat.debug("IndexServerImpl.continueReindexAll: Closing ReindexAllJob...");
                }
		reindexall.close();
	    }

	    if( handle == null || handle.length() == 0 ) {
		// An empty argument is treated like a missing one and replaced by the saved handle.
		handle = IndexUtil.getHandleFromFile();
	    }

	    if( handle == null ) {
		throw new DSException(DSException.INVALID_PARAMETER, "No starting handle specified.");
	    }

	    cat.info("IndexServerImpl.continueReindexAll: Continuing reindexAll job ...");
	    // Set the job.

	    ((Map)data).put("startingHandle", new DSHandle(handle));
	    reindexall.init(chunkSize, cb, data);
	    reindexall.startJob();

	} catch(Exception e) {
	    cat.error("IndexServerImpl.continueReindexAll: Caught Exception: " + e);
	    throw new DSException(DSException.CAUGHT_EXCEPTION,
		"Caught Exception: " + e);
	}
    }

    /////////////////////////////////////////
    // Reindex Since method. Start job...//
    /////////////////////////////////////////
    private void reindexAllSince(int chunkSize, XStatusUpdate cb, Object data)
        throws DSException
    {
        // Starts a reindex-all job without resetting the index or clearing the queue; the
        // "reindexSinceDateFrom" date reaches the job only inside data, through
        // ReindexAllImpl.init.
        try{
            DSReindexAllStatus st = reindexall.getStatus();
            if( st.getstate() == 2 ) {
                cat.error("IndexServerImpl.reindexSince: Invalid operation. Index_all job is running."
                    + " Stop the current job first before restarting.");
                throw new DSException(DSException.INVALID_OPERATION,
                    "INDEX_ALL JOB IS RUNNING! STOP THE CURRENT JOB FIRST BEFORE RESTARTING.");
            } else {
                if(cat.isDebugEnabled()) {
                    cat.debug("IndexServerImpl.reindexAllSince: Closing ReindexAllJob...");
                }
                reindexall.close();
            }

	    // Set the job.
	    reindexall.init(chunkSize, cb, data);
	    reindexall.startJob();

        } catch(Exception e) {
            cat.error("IndexServerImpl.reindexAllSince: Caught Exception: " + e);
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                "Caught Exception: " + e);
        }
    }

     ///////////////////////////////////
     // GetReindexAllStatus method...//
     ///////////////////////////////////
    public DSReindexAllStatus getReindexAllStatus(String password)
   	throws DSException, java.rmi.RemoteException
    {
	// Returns the controller's status object directly.
	checkPassword(password);
        return reindexall.getStatus();
    }

    ///////////////////////////
    // StopReindexAll method...//
    ///////////////////////////
    public void stopReindexAll(String password)
	throws DSException, java.rmi.RemoteException
    {
	// A running reindex-all job takes priority; only when none is running is the last class-index
	// job, if any, asked to stop.
	checkPassword(password);

	try{
	    DSReindexAllStatus st = reindexall.getStatus();
	    if( st.getstate() == 2 ) {
		 // Checks the password a second time on the way through closeReindexAll().
		 closeReindexAll(password);
	    } else if( cij != null ) {
		 cij.stop();
	    }
	} catch(Exception e) {
            cat.error("stopReindexAll: Caught Exception: " + e.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                "StopRenidexAll: Caught Exception: " + e.getMessage());
        }
    }

    ////////////////////////////////////
    // closeReindexAll method...//
    ////////////////////////////////////
    public void closeReindexAll(String password)
	throws DSException, java.rmi.RemoteException
    {
	// Close errors are swallowed, and the active flag is cleared only when close succeeds.
	checkPassword(password);

	try {
	    reindexall.close();
	    reindexAllIsActive = false;
	} catch(Exception e) { }
    }

    /////////////////////////////////////////
    // check if an indexer can index a mime type...//
    ////////////////////////////////////////
    public boolean canIndex(String password, String mimetype, Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
	checkPassword(password);
	// Answers whether the loaded indexer accepts the MIME type; init() must have set the indexer.
	return indexer.canIndex(mimetype, clientdata);
    }

    ////////////////////////////////////////
    // deleteIndex method...//
    ////////////////////////////////////////
    public void deleteIndex(String password, Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
	checkPassword(password);
	indexer.deleteIndex(clientdata);
    }

    ////////////////////////////////////////
    // createIndex method...//
    ////////////////////////////////////////
    public void createIndex(String password, Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
	checkPassword(password);
	indexer.createIndex(clientdata);
    }

    ////////////////////////////////////////
    // resetIndex method...//
    ////////////////////////////////////////
    public void resetIndex(String password, Object clientdata)
	throws DSException, java.rmi.RemoteException
    {
	checkPassword(password);
	indexer.resetIndex(clientdata);
    }

    //////////////////////////////////
    // optimizeIndex method...//
    //////////////////////////////////
    public void optimizeIndex(String password, Object clientdata)
   	throws DSException, java.rmi.RemoteException
    {
	checkPassword(password);
	indexer.optimizeIndex(clientdata);
    }

    ////////////////////////////////////
    // execute(command) method...//
    ////////////////////////////////////
    public void execute(String password, String command, Object param,
   	Object clientdata)
   	throws DSException, java.rmi.RemoteException
    {
	// "setConfig" is handled here as a per-key property merge; every other command goes straight
	// to the indexer. Any failure, including a bad password or a param that is not Properties,
	// comes back wrapped with the caught exception's text.
	if(cat.isDebugEnabled()) {
	    cat.debug("IndexServerImpl.execute called: command = " + command);
        }

	try{
	    checkPassword(password);

	    if( command == null || command.length() == 0 ) {
		throw new DSException(DSException.INVALID_PARAMETER, "Invalid command.");
	    }

	    if( command.equals("setConfig") ) {
		// Set the config on a per-key basis.
		Properties props = (Properties)param;

		String key, val;
		Enumeration penum = props.propertyNames();
		while( penum.hasMoreElements() ) {
		    key = (String)penum.nextElement();
		    val = props.getProperty(key);
		    // Each key with a value is written through setServerProperty with false as the third
		    // argument.
		    if( key != null && val != null ) {
			IndexServerConfig.setServerProperty(key, val, false);
		    }
		}
	    } else {
		if(cat.isDebugEnabled()) {
		    cat.debug("IndexServerImpl.execute: calling indexer.execute...");
		}
		indexer.execute(command, param, clientdata);
	    }
   	} catch(Exception e) {
   	    cat.error("IndexServerImpl.execute: Caught exception: "
		+ e + "; " + e.getMessage());
   	    throw new DSException(DSException.CAUGHT_EXCEPTION,
		"IndexServerImpl.execute: Caught exception: "
		+ e + "; " + e.getMessage());
   	}
    }

    ////////////////////////////////////
    // getIndexStats() method...//
    ////////////////////////////////////
    public IndexStats getIndexStats(String password)
   	throws DSException, java.rmi.RemoteException
    {
   	// Builds a snapshot object from the static counters below; the last argument is true while any
   	// thread has a get-data start time recorded and no end yet.
   	if (cat.isDebugEnabled()) {
   	    cat.debug("IndexServerImpl.getIndexStats called");
   	}
   	try {
   	    checkPassword(password);

   	    // Create a new IndexStats object with the accumulated
   	    // statistics data and return it.
   	    IndexStats idxStats = new IndexStats(
   	        timeToGetDataTotal,
   	        timeToGetDataTotalCount,
   	        timeToGetDataLast,
   	        timeToGetDataLastCount,
   	        timeToFilterTotal,
   	        timeToIndexTotal,
   	        filterFileSizeTotal,
   	        filteredCountTotal,
   	        timeToFilterLast,
   	        timeToIndexLast,
   	        filterFileSizeLast,
   	        filteredCountLast,
		runningIDOLJobObjectCount,
		runningIDOLJobStartIndexJobs,
		totalIDOLJobTimeInJobs,
		totalNumberOfIDOLJobsStarted,
		totalNumberOfObjectsInAllIDOLJobsStarted,
		totalNumberOfIDOLJobsEnded,
		totalNumberOfObjectsInAllIDOLJobsEnded,
		blockProcessingTimeTotal,
		blockProcessingEventCountTotal,
		blockProcessingTimeTotalHandleCount,
		blockProcessingTimeLast,
		blockProcessingEventCountLast,
		blockProcessingTimeLastHandleCount,
		jobDataStartTimes.size() > 0
   	    );
   	    return idxStats;
   	} catch (Exception e) {
   	    cat.error("IndexServerImpl.execute: Caught exception: "
		+ e + "; " + e.getMessage());
   	    throw new DSException(DSException.CAUGHT_EXCEPTION,
		"IndexServerImpl.execute: Caught exception: "
		+ e + "; " + e.getMessage());
   	}
    }

    ////////////////////////////////////
    // Utility methods and attributes for statistics gathering
    ////////////////////////////////////
    static private Map<String,Long> jobDataStartTimes = new HashMap<String,Long>();

    /**
     * Counters in milliseconds and item counts: the fields ending "Total" add up over the process
     * lifetime, and the fields ending "Last" hold only the latest report.
     */
    static private long timeToGetDataTotal = 0;
    static private int timeToGetDataTotalCount = 0;
    static private long timeToGetDataLast = 0;
    static private int timeToGetDataLastCount = 0;
    static private long timeToFilterTotal = 0;
    static private long timeToIndexTotal = 0;
    static private long filterFileSizeTotal = 0;
    static private int filteredCountTotal = 0;
    static private long timeToFilterLast = 0;
    static private long timeToIndexLast = 0;
    static private long filterFileSizeLast = 0;
    static private int filteredCountLast = 0;

    /*
     * Sets the start time on the jobDataStartTime object map.  The incoming
     * threadname key is used to make sure we capture the start time for the
     * correct thread.
     */
    static synchronized public void timeToGetDataStart(String threadName) {
	// Keyed by thread name, so a second start from the same thread before its end replaces the
	// earlier start time.
	jobDataStartTimes.put(threadName, new Long(System.currentTimeMillis()));
    }

    /*
     * Uses the saved start time to calculate the time to get data for the
     * thread that called this method.  Assigns that value to the last time to get
     * data value and increases the total time to get data value with the calculated
     * time.
     */
    static synchronized public void timeToGetDataEnd(String threadName, int count) {
	// An end with no matching start is ignored. Example: a start at 1000 ms and an end at 1350 ms
	// with count 20 set the last time to 350 and the last count to 20, add 350 and 20 to the
	// totals, and drop the entry.
	if (!jobDataStartTimes.containsKey(threadName)) {
	    return;
	}
        long timeToGetData = System.currentTimeMillis() - jobDataStartTimes.get(threadName).longValue();
	timeToGetDataLast = timeToGetData;
	timeToGetDataLastCount=count;
	timeToGetDataTotalCount += count;
	timeToGetDataTotal += timeToGetData;
	jobDataStartTimes.remove(threadName);
    }

    /**
     * Each call replaces the "Last" values and adds to the totals; like the other updaters it
     * holds the class lock.
     */
    static synchronized public void updateIdolIndexStats(long timeToFilter, long timeToIndex, long filterFileSize, int filteredCount) {
	timeToFilterLast = timeToFilter;
	timeToIndexLast = timeToIndex;
	filterFileSizeLast = filterFileSize;
	filteredCountLast = filteredCount;
	timeToFilterTotal += timeToFilter;
	timeToIndexTotal += timeToIndex;
	filterFileSizeTotal += filterFileSize;
	filteredCountTotal += filteredCount;
    }

    static private Map<String, Integer> runningIDOLJobObjectCount = new HashMap<String, Integer>();
    static private Map<String, Long> runningIDOLJobStartTime = new HashMap<String, Long>();
    static private Set<String> runningIDOLJobStartIndexJobs = new HashSet<String>();
    static private long totalIDOLJobTimeInJobs = 0;
    static private int totalNumberOfIDOLJobsStarted = 0;
    static private int totalNumberOfObjectsInAllIDOLJobsStarted = 0;
    static private int totalNumberOfIDOLJobsEnded = 0;
    static private int totalNumberOfObjectsInAllIDOLJobsEnded = 0;

    /**
     * Starting counters rise on every call, even when the same thread name is already recorded and
     * its entries are overwritten.
     */
    static synchronized public void updateIDOLJobStart(String threadName, boolean isIndexJob, int numberOfObjects) {
	runningIDOLJobObjectCount.put(threadName, new Integer(numberOfObjects));
        runningIDOLJobStartTime.put(threadName, System.currentTimeMillis());
	if (isIndexJob) {
	    runningIDOLJobStartIndexJobs.add(threadName);
	}
	totalNumberOfIDOLJobsStarted++;
	totalNumberOfObjectsInAllIDOLJobsStarted += numberOfObjects;
    }

    /**
     * Unknown thread names are ignored. Otherwise the elapsed time and the object count recorded
     * at start go into the ended totals, and the thread is removed from all three running
     * collections.
     */
    static synchronized public void updateIDOLJobStop(String threadName) {
	if (!runningIDOLJobObjectCount.containsKey(threadName)) {
	    return;
	}
        totalIDOLJobTimeInJobs += System.currentTimeMillis() - runningIDOLJobStartTime.get(threadName).longValue();
	totalNumberOfIDOLJobsEnded++;
	totalNumberOfObjectsInAllIDOLJobsEnded += runningIDOLJobObjectCount.get(threadName).intValue();
        runningIDOLJobObjectCount.remove(threadName);
        runningIDOLJobStartTime.remove(threadName);
	runningIDOLJobStartIndexJobs.remove(threadName);
    }

    static private long blockProcessingTimeTotal = 0;
    static private long blockProcessingEventCountTotal = 0;
    static private int blockProcessingTimeTotalHandleCount = 0;
    static private long blockProcessingTimeLast = 0;
    static private long blockProcessingEventCountLast = 0;
    static private int blockProcessingTimeLastHandleCount = 0;

    /**
     * The start time must come from System.currentTimeMillis(). Example: a start 400 ms ago with
     * 30 events and 12 handles sets the last values to 400, 30 and 12 and adds them to the totals.
     */
    static synchronized public void updateEventBlockProcessingStats(long blockProcessingStartTime, int eventCount, int handleCount) {
	long blockProcessingTime = System.currentTimeMillis() - blockProcessingStartTime;
	blockProcessingTimeLast = blockProcessingTime;
	blockProcessingEventCountLast = eventCount;
	blockProcessingTimeLastHandleCount = handleCount;
	blockProcessingTimeTotal += blockProcessingTime;
	blockProcessingEventCountTotal += eventCount;
	blockProcessingTimeTotalHandleCount += handleCount;
    }

    /**
     * The credential is ignored; the call behaves exactly like the two-argument startService.
     */
    public boolean startService(String password, ServiceStatus ssStartState,
	DSCredential dsCredential)
	throws java.rmi.RemoteException
    {
	return startService(password, ssStartState);
    }

    public boolean serviceRestarted(String sPassword, String sServiceName)
    {
        // Always reports success and does nothing.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////
    // The following methods are used by the monitor.                    //
    ////////////////////////////////////////////////////////////////////////
    public boolean startService(String password, ServiceStatus ssStartState)
	throws java.rmi.RemoteException
    {
	// Unlike stopService(), a wrong password here is reported as a RemoteException instead of
	// false.
	try {
	    checkPassword(password);

	    if(cat.isDebugEnabled()) {
	        cat.debug("IndexServerImpl.startService called with state = "
		    + ssStartState.getServiceState() + ", mode = "
		    + ssStartState.getServiceSystemState());
            }

	    // Do nothing if the reindexall job is active, running or closing.
	    DSReindexAllStatus st = reindexall.getStatus();
	    // Re-running init() while a reindex is being set up, running (2) or closing (3) would
	    // replace the queue manager and reset the mode under the job, so the call returns false
	    // instead.
	    if( reindexAllIsActive
		|| st.getstate() == 2
		|| st.getstate() == 3 ) {
		cat.debug("Reindexall job is running. Cannot reset server state and mode.");
		return false;
	    } else {
		if(cat.isDebugEnabled()) {
	            cat.debug("IndexServerImpl.startService: calling init()...");
                }

		init();

		String mod = ssStartState.getServiceSystemState();

		if(cat.isDebugEnabled()) {
	            cat.debug("IndexServerImpl.startService: setting server mode to "
                        + mod);
                }

		// Whatever system state the monitor passed becomes the mode, overriding the "ReadWrite"
		// set by init(); no value is checked.
		setMode(mod);

                if(cat.isDebugEnabled()) {
	            cat.debug("IndexServerImpl.startService: resulting state = "
		        + state + ", mode = " + mode);
                }
		return true;
	    }
        } catch( Exception ve ) {
	   cat.error("IndexServerImpl.startService: Caught Exception: "
               + ve.getMessage());
	   throw new java.rmi.RemoteException(ve.getMessage());
        }
    }

    /**
     * Carries settings forward from a previous config directory. SearchServer.properties is used
     * first if it exists; otherwise IndexServerConfig.xml is used, and when neither exists the
     * call returns true.
     */
    public boolean updateConfig(String password, ServiceStatus ssServiceState,
        String sPreviousConfigDir)
        throws java.rmi.RemoteException, MonitorException, DSException
    {
        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.updateConfig: old config dir = "
                + sPreviousConfigDir);
        }

        try {
            // A bad password returns false instead of throwing.
            checkPassword(password);
        } catch ( DSException ve) {
            return false;
        }

        // first check for the SearchServer.properties file
        String oldcfg = sPreviousConfigDir +java.io.File.separator
                + "SearchServer.properties";
        java.io.File oldfile = new java.io.File(oldcfg);
        if(oldfile.exists()) {
            try {
	        if(cat.isDebugEnabled()) {
	            cat.debug("IndexServerImpl.updateConfig: Found the old config; " 
                        + "calling IndexServerConfig.updateConfig2...");
                }
                // When the properties file exists, its result is returned and the older XML file
                // is never looked at.
                return IndexServerConfig.updateConfig2(oldcfg);
            }catch( DSException de ) {
	        cat.error("IndexServerImpl.updateConfig: Caught exception updating "
		    + "config file: " + de.getMessage());
                return false;
            }
        }else { 
            if(cat.isDebugEnabled()) {
                cat.debug("IndexServerConfig.updateConfig2: old config file not found.");
            }
        }

        // Look for old config file (IndexServerConfig.xml)
        oldcfg = sPreviousConfigDir + java.io.File.separator + "IndexServerConfig.xml";
        oldfile = new java.io.File(oldcfg);
        if( !oldfile.exists() ) {
            // no previous config. return success immediately.
	    cat.info("IndexServerImpl.updateConfig: previous config file does not exist."
		+ " Skipping update.");
            return true;
        }

        try {
            return IndexServerConfig.updateConfig(oldcfg);
        }catch( DSException de ) {
	    cat.error("IndexServerImpl.updateConfig: Caught exception updating config file: "
		+ de.getMessage());
            return false;
        }
    }

    /**
     * Closes the queue and job managers and starts the cleanup thread, then returns true without
     * waiting for it. The mode is left unchanged.
     */
    public boolean stopService(String password)
	throws java.rmi.RemoteException
    {
        try {
            checkPassword(password);
        } catch ( DSException ve) {
            return false;
        }

        if(cat.isDebugEnabled()) {
	    cat.debug("IndexServerImpl.stopService called...");
        }

	cat.debug("Stopping Index Server...");
	state = "Stopping";

	// close the job Q manager and reindexall job object
	try { if(qmgr != null)qmgr.close(); qmgr = null; }catch(Exception e){}
	// Unlike the two closes around it, this call is not wrapped, so an unchecked error from it
	// would end the method before the cleanup starts.
	reindexall.close();

	// close the JobDataMgr
	try{ JobDataMgr.getJobDataMgr().close(); }catch(Exception je){}

	// fire off a VSCleanup...
	IndexSvcCleanup vsc = new IndexSvcCleanup();
	Thread tVSC = new Thread(vsc);
	tVSC.start();

	return true;
    }

     /**
      * Closes the same resources as stopService() and then ends the JVM with status 1, so it never
      * returns after a valid password. The state is never set to "Stopping" here.
      */
     public void killService(String password) 
    	throws java.rmi.RemoteException 
    {
         try { 
             checkPassword(password);
         } catch (DSException ve) {
             return; 
         }

         if(cat.isDebugEnabled()) {
	     cat.debug("IndexServerImpl.killService called...");
         }

	// close the job Q manager and reindexall job object
	try { if(qmgr != null)qmgr.close(); qmgr = null; }catch(Exception e){}
	reindexall.close();

	// close the JobDataMgr
	try{ JobDataMgr.getJobDataMgr().close(); }catch(Exception je){}

	cat.info("Killing Index Server...");
    	System.exit(1);
    }

     public boolean pauseService(String password)
        throws java.rmi.RemoteException 
     {
         // Pausing is not supported.
         return false;
     }

     /**
      * Besides reporting status, this is where a failure stored through setException() is acted
      * on: each call made while it is set asks the monitor to stop before building the status.
      */
     @Override
     public ServiceStatus statusService(String password)
        throws java.rmi.RemoteException
     {
         try { 
             checkPassword(password);
         } catch (DSException ve) {
             return null;
         }

        if( exp != null ) {
            cat.error("IndexServerImpl.changeState: Shutting down DocuShare because of this exception: "
                + exp.getClass().getName() + " with this message: " + exp.getMessage());
            exp.printStackTrace();

            try {
                MonitorServiceControl _mscMonitor = 
                    (MonitorServiceControl) DSConnect.connect("monitor", ServiceLocator.OPS);
                // The stop request uses a fixed password literal, not the caller's; a failure here
                // ends the status call with a RemoteException.
                _mscMonitor.stopMonitor("123");
            } catch( Exception me ) {
                cat.error("IndexServerImpl.changeState: Caught exception trying to shut DocuShare down "
                    + "because of excessive IDOL failures: " + me);
                throw new java.rmi.RemoteException(me.getMessage());
            }
        }

	ServiceStatus ssReturn = new ServiceStatus("IndexServer", state, mode);
	try{
	   // If the local host cannot be resolved, the status is returned without a host name or
	   // address.
	   InetAddress ia = InetAddress.getLocalHost();
	   ssReturn.setServiceHostName(ia.getHostName());
	   ssReturn.setServiceHostAddress(ia.getHostAddress());
	}catch(UnknownHostException uhe){}

	return ssReturn;
    }

    public boolean canPause(String password)
        throws java.rmi.RemoteException 
    {
        return false;
    }

    /**
     * Only the mode is compared and changed, never the state. A request for the current mode
     * succeeds even when the service is not running, and any other mode needs the state "Running".
     */
    public boolean changeState(String password, ServiceStatus ssNewState)
	throws java.rmi.RemoteException
    {
	try {
	    checkPassword(password);
	} catch ( DSException ve ) {
	    return false;
	}

	if(cat.isDebugEnabled()) {
	    cat.debug("IndexServerImpl.changeState called with state = "
	        + ssNewState.getServiceState() + " mode = "
	        + ssNewState.getServiceSystemState());
        }

	// Since we only care about the mode, check that!
	if( (ssNewState.getServiceSystemState()).equals(mode) ) {
	    // Nothing changed
	    if(cat.isDebugEnabled()) {
	        cat.debug("IndexServerImpl.changeState: Nothing changed.");
            }
	    return true;
	}

	try {
	    if( !state.equals("Running") ) {
		// IndexServer is not in RUNNING state.
		cat.info("IndexServerImpl.changeState: IndexServer is not in RUNNING state."
		    + " Cannot change state.");
		return false;
	    }

	    if(cat.isDebugEnabled()) {
		cat.debug("IndexServerImpl.changeState: Setting mode to "
                    + ssNewState.getServiceSystemState());
            }

	    setMode(ssNewState.getServiceSystemState());

	    if(cat.isDebugEnabled()) {
	        cat.debug("IndexServerImpl.changeState: state = " +state
                    + ", mode = " + mode);
            }
	    return true;
	}catch(DSException ve) {
	    cat.error("IndexServerImpl.changeState: Caught exception: " + ve);
	    throw new java.rmi.RemoteException(ve.getMessage());
	}
    }

    @Override
    public DSCredential getCredential(String password)
	throws java.rmi.RemoteException
    {
	// No credential is provided; the call always returns null.
	return null;
    }

    /**
     * Configuration calls check the credential with DSUtil.verifyPassword, not with
     * checkPassword().
     */
    public Object getConfig(Object credential)
	throws Exception
    {
        if( !DSUtil.verifyPassword(credential) ) {
            throw new Exception("Invalid credential");
        }

        return IndexServerConfig.getServerProperties();
    }

    /**
     * Applies new settings and pushes them to every part that caches configuration. configData is
     * either Properties, or a Map whose "properties" entry holds them and whose "init" entry
     * "true" first reloads the config file. The order matters: values must be stored before
     * JobDataMgr, IndexUtil, the queue manager and the indexer reread them.
     */
    @Override
    public void setConfig(Object configData, Object credential)
	throws Exception
    {
        if( !DSUtil.verifyPassword(credential) ) {
            throw new Exception("Invalid credential");
        }

	if(cat.isDebugEnabled()) {
	    cat.debug("IndexServerImpl.setConfig is called...");
        }

	Properties props = null;
	String init = null;
	if( configData instanceof Properties ) {
	    props = (Properties)configData;
	} else {
	    Map map = (Map)configData;
	    props = (Properties)map.get("properties");
	    init = (String)map.get("init");
	}

	// Read before the new properties are applied so the old and new log levels can be compared
	// below.
	String prevLogLevel = IndexServerConfig.getProperty("logLevel");

	if( init != null && init.equals("true") ) {
	    cat.info("*** IndexServerImpl.setConfig: Calling init...");
	    // load config file into memory
            IndexServerConfig.init();
        }

	// set values from the incoming properties
        IndexServerConfig.setServerProperties(props);

	// update information in JobDataMgr
	JobDataMgr.getJobDataMgr().updateConfigData();

	// update information in IndexUtil
	IndexUtil.getIndexUtil().resetCache();

	// update information in job Q manager
	if( qmgr != null ) {
	    qmgr.updateConfigData();
	}

	// update information in the Indexer
	indexer.updateConfig(null);

	// if needed, change max log file size and max backup index parameters
	Log4jConfig l4j = Log4jConfig.getConfig();
        l4j.loadConfig();
	String maxfsz = l4j.getMaxFileSize();
	int maxbui = l4j.getMaxBackupIndex();
	// Compares the rotation settings from Log4jConfig with those last applied; a difference in
	// either updates the shared log4j properties and reconfigures log4j.
	if( (maxfsz != null && !maxfsz.equals(maxLogFileSizeStr))
		|| maxbui != maxLogBackupIndex ) {
	    cat.info("IndexServerImpl.setConfig: Setting logging max file size to "
		+ maxfsz + " and max backup index to " + maxbui);
	    log4jprops.setProperty("log4j.appender.R.MaxFileSize", maxfsz);
	    log4jprops.setProperty("log4j.appender.R.MaxBackupIndex",
		Integer.toString(maxbui));
	    PropertyConfigurator.configure(log4jprops);
	    maxLogFileSizeStr = maxfsz;
	    maxLogBackupIndex = maxbui;
	}

	// if needed, change the logging level of this Indexer!
	if( props != null ) {
	    String currentLogLevel = props.getProperty("logLevel");
	    // Reapplies the level when exactly one of the two values is null or both differ. Example:
	    // "info" to "debug" reapplies, and both null skips. The effective value is reread from
	    // IndexServerConfig, and an empty value becomes "info".
	    if( (prevLogLevel != null || currentLogLevel != null)
		&& (prevLogLevel == null || currentLogLevel == null
		|| !prevLogLevel.equals(currentLogLevel)) ) {
		String loglevel = IndexServerConfig.getProperty("logLevel");
		if( loglevel == null || loglevel.length() == 0 ) {
		    loglevel = "info";
		}
		cat.info("IndexServerImpl.setConfig: Setting logging level to "
		    + loglevel);
		slogger.setLevel(Level.toLevel(loglevel, Level.INFO));
	    }
	}

	// update the SearchServer tokenization value
	String tok = props.getProperty("tokenization");
	// Tokenization is also forwarded to the search service's config interface; a failure there is
	// only logged, and the rest of setConfig still completes.
	if( tok != null && tok.length() != 0 ) {
	    Properties tokprops = new Properties();
	    tokprops.setProperty("tokenization", tok);
	    try {
		IConfigurable isearch = (IConfigurable)DSConnect.connect("SearchServer", ServiceLocator.CONFIG);
		isearch.setConfig(tokprops, "123");
	    }catch(Exception ie) {
		cat.error("IndexServerImpl.setConfig: Error setting tokenization value in SearchServer: "
		    + ie + ": " + ie.getMessage());
	    }
	}

	// check the licenses
	checkSearchLicenses();
    }

    public boolean testConfig(Object configData, Object credential)
    throws Exception
    {
        if( !DSUtil.verifyPassword(credential) ) {
            throw new Exception("Invalid credential");
        }

	// Prints the current properties and always returns true; configData is not examined.
	IndexServerConfig.printProperties();
	return true;
    }

    public boolean canTestConfig(Object credential)
    throws Exception
    {
        if( !DSUtil.verifyPassword(credential) ) {
            throw new Exception("Invalid credential");
        }

        // Reports that config testing is not offered, once the credential passes.
        return false;
    }

    public static Indexer getIndexer() {
	// Null until init() has loaded the indexer.
	return indexer;
    }

    public String getState() {
	return state;
    }

    public String getMode() {
	return mode;
    }

    public void setMode(String mode)
	throws DSException
    {
	cat.debug("IndexServerImpl.setMode is called with mode = "
	    + mode);

	// Any string is accepted as the mode; the field is static, so every caller shares the change.
	if( this.mode.equals(mode) ) {
	    // Nothing to do.
	    return;
	} else {
	    this.mode = mode;
	}
    }

    public DSCredential getAdminCredential()
    {
	return null;
    }

    public void setAdminCredential(DSCredential cred)
    {
	return;
    }

    public static String getPassword() {
	return myPassword;
    }

    public static boolean canIndexContent() {
	return indexContent;
    }

    public void setReindexAllStatus(int state)
        throws DSException {

        // The request is ignored when nothing changes or while the job is in state 2, so a running
        // job's state cannot be overwritten from here.
        if( reindexall.state == state ) {
            // Nothing to do.
            return;
        }

	if( reindexall.state == 2 ) {
	    return;
	}
	ReindexAllImpl.getReindexAllImpl().state = state;
    }

    public static void checkSearchLicenses()
    throws DSException
    {
        // The result of this license check is the only input to indexContent; it is rerun by init,
        // reindexAll and setConfig.
        if( IndexUtil.isLicensed(20) ) {
            cat.info("checkSearchLicenses: Basic Search Service is licensed. Enabling content indexing/searching.");
            indexContent = true;
        } else {
            cat.info("checkSearchLicenses: Basic Search Service is not licensed. Disabling content indexing/searching.");
            indexContent = false;
        }
    }

    public static void setException(Exception e) {
        // Stores the failure for statusService(), which acts on it.
        exp = e;
    }

    /**
     * Standalone launcher: creates the instance and exports it under three service locators. With
     * "start" as the first argument it also runs init(); otherwise init is left to the monitor's
     * startService().
     */
    public static void main(String[] args)
    {
        System.out.println("IndexServerImpl.main called...\n");

        boolean start = false;

        if( args.length > 0 && args[0].equals("start") ) {
            start = true;
        }

        // Basic console logging covers the time before startupLogging() loads the real log4j
        // settings.
        BasicConfigurator.configure();
	cat.setPriority(Level.DEBUG);

        System.setSecurityManager(new java.rmi.RMISecurityManager());
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new java.rmi.RMISecurityManager());
        }

        try {

            // get the server instance
            IndexServerImpl server = IndexServerImpl.getServer();

            if( start ) {
                // init the server, if this was called from the command line
                server.init();
            }

            cat.info("Binding this server under these names: >IndexServer< >0<");
            // Export failures are only logged in the catch below, and main returns either way.
            DSConnect.export("IndexServer", ServiceLocator.OPS, server);

            cat.info("Binding this server under these names: >IndexServer< >1<");
            DSConnect.export("IndexServer", ServiceLocator.DSSERVICE, server);


            cat.info("Binding this server under these names: >IndexServer< >2<");
            DSConnect.export("IndexServer", ServiceLocator.CONFIG, server);

	    cat.info("IndexServer bound in registry");
        } catch (Exception e) {
            cat.error("IndexServerImpl: Caught Exception: " + e.getMessage());
        }
    }

    //////////
    // localInit//
    //////////
    private void localInit()
	throws DSException
    {
        // Config must load before anything else; if it fails the JVM exits with -1. A logging
        // failure is logged and startup continues.
        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.localInit: start...");
        }

	// load index server config file
        try {
            IndexServerConfig.getConfig();
        } catch(Exception e) {
            cat.fatal("IndexServerImpl.localInit: Lethal error: Cannot load Config file.");
            System.exit(-1);
        }

	// start up logging
	try {
            startupLogging();
        } catch(Exception e2) {
            cat.error("IndexServerImpl.localInit: Error starting logging, continuing with BasicConfigurator.");
        }

        if(cat.isDebugEnabled()) {
            cat.debug("IndexServerImpl.localInit: Done.");
        }
    }

    /**
     * Asks the server for its system state and returns true only for "ReadWrite". While the state
     * is neither "ReadWrite" nor "ReadOnly" it polls once a second, breaking when count reaches 5,
     * which allows six sleeps of about six seconds. Any exception or a null service gives false.
     */
    public boolean isDSServerRW() {
        try {
            DSService svc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);

            if( svc == null ) {
                cat.error("Error getting DocuShare server.");
                return false;
            }

            ServiceStatus stat = svc.statusService("123");
            String mode = stat.getServiceSystemState();

            if( mode.equals("ReadWrite") ) {
                return true;
            }

            int wait = 5; // 5 seconds
            int count = 0;
            while( !(mode.equals("ReadWrite") || mode.equals("ReadOnly")) ) {
                Thread.sleep(1000);
                if( count++ == wait) break;
                stat = svc.statusService("123");
                mode = stat.getServiceSystemState();
            }

            if( mode.equals("ReadWrite") ) {
                return true;
            }

            return false;
        }catch(Exception e){
            return false;
        }
    }

    ///////////////////
    // startupLogging //
    ///////////////////
    private void startupLogging()
   	throws DSException
    {
	// Finds or creates the log file, loads the log4j config file, points appender R at that log
	// file, records the rotation settings for setConfig(), and applies the configuration.
	String logfile = null;
   	String log4jconfig = null;

   	cat.debug("IndexServerImpl.startupLogging: start...");

	// get log file and log configuration file locations
   	try{
	    logfile = DSUtil.getLogLocation("com.cymelia.docushare.index.log",
   		"IndexServer.log");
   	}catch(DSException e) {
   	    cat.warn("IndexServerImpl.startupLogging: Cannot find IndexServer.log");
   	    cat.warn("IndexServerImpl.startupLogging: Attempting to create a new log file.");

   	    try{
		// Second attempt after the lookup fails; if this also fails, startup logging is abandoned
		// with a wrapped exception.
		logfile = DSUtil.checkLogLocation("com.cymelia.docushare.index.log",
		    "IndexServer.log");
   	    }catch(DSException e2) {
   		cat.warn("IndexServerImpl.startupLogging: Caught Exception: " + e2);
   		throw new DSException(DSException.CAUGHT_EXCEPTION,
   		    "IndexServerImpl.startupLogging: Caught Exception: ", e2);
	    }
	}

	try {
	    log4jconfig = DSUtil.getConfigLocation("log4j.config");
	    cat.info("IndexServerImpl.startupLogging: log4jconfig = "
		+ log4jconfig);

	    // Load the properties into a Properties object, then
	    // set the appender file property to the log file location.
            log4jprops = new Properties();

            java.io.FileInputStream in = new java.io.FileInputStream(log4jconfig);
            log4jprops.load(in);
	    log4jprops.setProperty("log4j.appender.R.File", logfile);

	    // get another log parameter set so that we can check its value later
	    maxLogFileSizeStr = log4jprops.getProperty("log4j.appender.R.MaxFileSize");
	    String maxbackupindexstr = log4jprops.getProperty("log4j.appender.R.MaxBackupIndex");
	    // A missing or non-numeric MaxBackupIndex throws here and reaches the catch below before
	    // log4j is configured.
	    maxLogBackupIndex = Integer.parseInt(maxbackupindexstr);

	    // configure log4j
	    PropertyConfigurator.configure(log4jprops);

	    cat.info("*** IndexServerImpl: Starting Index Server...");

	    // set the log level
            String loglevel = IndexServerConfig.getProperty("logLevel");
	    cat.info("IndexServerImpl.startupLogging: Log level from config = "
		+ loglevel);
            if( loglevel == null || loglevel.length() == 0 ) {
               	loglevel = "info";
            }
            slogger.setLevel(Level.toLevel(loglevel, Level.INFO));

	    // route commons-logging to SimpleLog and quiet httpclient
	    java.lang.System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.SimpleLog");
	    java.lang.System.setProperty("org.apache.commons.logging.simplelog.showdatetime","true");
	    java.lang.System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "error");

            if( cat.isDebugEnabled() ) {
	    	cat.debug("IndexServerImpl.startupLogging: end");
            }
    	} catch(Exception e3) {
            cat.error("IndexServerImpl.startupLogging: Caught Exception: " + e3);
            throw new DSException(DSException.CAUGHT_EXCEPTION,
            "IndexServerImpl.startupLogging: Caught Exception: ", e3);
        }
    }

    ///////////////////
    // checkPassword //
    ///////////////////
    private void checkPassword(String pw)
   	throws DSException
    {
   	// Exact string match against the static password; a null argument never matches and throws
   	// INVALID_PASSWORD.
   	if( myPassword.equals(pw) ) {
   	    return;
   	} else {
   	    cat.debug("IndexServerImpl.checkPassword: Invalid password.");
   	    throw new DSException(DSException.INVALID_PASSWORD,
   		"Invalid password.");
   	}
    }

    //////////////////////////
    // cleanupIndexingQueue //
    //////////////////////////
    private void cleanupIndexingQueue() {
        // Failures are logged and swallowed so a full reindex continues even when the queue cannot
        // be cleared.
        try {
            if(cat.isDebugEnabled()) {
                cat.debug("cleanupIndexingQueue: starting...");
            }
            if( qmgr != null ) {
                qmgr.clearQ();
            }
            if(cat.isDebugEnabled()) {
                cat.debug("cleanupIndexingQueue: done.");
            }
        }catch(Exception de) {
            cat.error("cleanupIndexingQueue: Caught Exception: " + de.getMessage());
        }
    }

    ///////////////////////////
    // cleanupRecoverIndexData //
    ///////////////////////////
    private void cleanupRecoverIndexData() {
	// The new session must be an admin session for the recovery-data removal; the session is
	// closed on both paths and errors are only logged.
	DSSession session = null;
        try{
            session = IndexUtil.createNewSession();

	    ((DSAdminSession)session).indexRecoveryRemoveAll();

            try{ session.close(); }catch(Exception se){}
            session = null;
        }catch(Exception e) {
            cat.error("Caught exception cleaning up recoverIndex data: " + e.getMessage());

            if( session != null ) {
		try{ session.close(); }catch(Exception se){}
	        session = null;
	    }
        }
    }

    /////////////////////////////////////
    // doReindexall.// (called in Genesis mode)
    /////////////////////////////////////
    private void doReindexall()
   	throws DSException
    {
	// Genesis-mode full reindex run during init(). It switches to "Admin" mode, starts the job,
	// then waits in two polling loops: up to about 60 seconds for the job to reach state 2 or 5,
	// and up to about 120 seconds for it to reach 5 or 4.
	int count = 0;
	int state = 0;
	com.cymelia.docushare.DSReindexAllStatus rs = null;

	// do reindex all in Admin mode (do it synchronously!)
	setMode("Admin");
	cat.info("IndexServerImpl.doReindexall: calling reindexAll...");

	// Null data makes ReindexAllImpl.init receive no options; reindexAll() itself switches the
	// mode back to "ReadWrite" once the job starts.
	reindexAll(0, null, null);

	for(;;) {
	    // check for the initial start of reindexAll job
	    try{ Thread.sleep(100); }catch(Exception e){}
	    rs = reindexall.getStatus();
	    state = rs.getstate();
	    if( state == 2 || state == 5 ) {
		break;
	    }
	    // Polls every 100 ms; the count passes 600 after about 601 sleeps, roughly one minute, and
	    // then the method fails with TIMED_OUT.
	    if( count++ > 600 ) {
		// 1 minute limit on starting reindexAll job
		cat.error("IndexServerImpl.doReindexAll: "
		    + "Failed to run reindexAll within 1 minute.");
		throw new DSException(DSException.TIMED_OUT,
		    "IndexServerImpl.doReindexAll: "
		    + "Failed to run reindexAll within 1 minute.");
	    }
	}

	if( state == 2 ) {
	  cat.info("Reindexall is running...");
       	}else if( state == 5 ) {
            cat.info("Reindexall is done.");
            return;
        }

	// now wait for reindexAll job to finish (2 minute limit)
	for( count=0; ; count++ ) {
	    rs = reindexall.getStatus();
	    if( rs.getstate() == 5
		|| rs.getstate() == 4 ) {
		    return;
	    }
	    try{ Thread.sleep(100); }catch(Exception e) {}
	    // About 1201 sleeps of 100 ms, roughly two minutes. After that the method returns while
	    // the job keeps running, so init() continues and deletes the genesis file anyway.
	    if( count > 1200 ) {
		break;
	    }
	}

	cat.info("Reindexall is still running... Returning.");
    }

    /////////////////////////////////////////////////////////////////////////////////
    // redoUpdateSummary method.                                                   //
    // Calls to this method come in the form of a vector of handles.               //
    /////////////////////////////////////////////////////////////////////////////////
    public int redoUpdateSummary(String password, Vector handles)
         throws DSException, java.rmi.RemoteException {
        // Delegates the whole vector to the indexer and returns its count unchanged.
        checkPassword(password);
	return indexer.redoUpdateSummary(handles);
    }
}
