/*
 * Implements the dsindex command. A static block registers the command name and its options, and
 * run() parses those options into instance fields, connects to an IndexServer and sends the first
 * positional argument (index_all, max_clean, optimize, index or stop) to one private method. The
 * index_all paths give the server a callback held in the static xsu field, poll it once a second
 * until it reports done and then send DRESYNC; the classname path passes a callback but returns
 * without waiting. Collection indexing reads a collection's children in chunks through
 * getNextChunk, which shares start, count and the running totalcount with doIndexCollection. The
 * link types used to reach those children are gathered by repeatedly adding the types of classes
 * that can contain the types already found, until a round finds nothing new.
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
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.server.XStatusUpdate;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Runs the dsindex command-line utility.
 *
 */

public class DSIndex extends DSCommand
{
	  /**
	   * Assigned in run() from DSConnect and used by every operation method, so those methods
	   * depend on run() having set it first.
	   */
	  private IndexServer xserver = null;
    /**
     * Passed to reindexAll and read by getNextChunk; 0 means the option was not given, and
     * getNextChunk then uses chunks of 100.
     */
    private int chunkSize = 0;
    private String command = null;
    private String classname = null;
    /**
     * Filled from -handles and also from -startingHandle. Because -startingHandle is read later in
     * run(), its value replaces the -handles value when both are given.
     */
    private String handles = null;
    /**
     * Set by -classname, which takes priority over -collection and over handles when an index
     * operation is dispatched.
     */
    private boolean indexClass = false;
    /**
     * Number of leading collection children to skip on the first chunk, clamped to at least 0.
     */
    private int start = 0;
    /**
     * Upper limit on the number of collection handles sent; 0 means no limit. The classname path
     * also passes it to the server.
     */
    private int count = 0;
    /**
     * Running total of the handles doIndexCollection has sent. getNextChunk reads it to stop once
     * count is reached.
     */
    private int totalcount = 0;
	  private String collection = null;
	  private int optType = 0;
    private boolean continueReindex = false;
    /**
     * Zero means no bound: each reindex method adds fileSizeMin or fileSizeMax to its options map
     * only when the value is nonzero.
     */
    private long fileSizeMin = 0;
    private long fileSizeMax = 0;

    /**
     * Public and static. Each reindex or classname run replaces it with a new XStatusUpdateImpl,
     * so it only refers to the callback of the most recent run.
     */
    public static XStatusUpdate xsu = null;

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

   private static Logger cat = Logger.getLogger(DSIndex.class);
   static
   {

        // Registers the command name before its options. Help texts come from message keys, except
        // the foreground option, which is registered with an empty help text.
        registerCommandName("dsindex");

        registerOption(chunkSizeOption,
                       getMessage("help.dsindex.chunksize"),
                       2);

        registerOption(foregroundOption,
                       "",
                       0, false);
        registerOption(classnameOption,
                       getMessage("help.dsindex.classname"),
                       1,
		       true);
        registerOption(handlesOption,
                       getMessage("help.dsindex.handles"),
                       1,
		       true);
        registerOption(DSIndex.startOption,
                       getMessage("help.dsindex.start"),
                       2);
        registerOption(DSIndex.countOption,
                       getMessage("help.dsindex.count"),
                       2);
        registerOption(optTypeOption,
                       getMessage("help.dsindex.optType"),
                       2);
        registerOption(collectionOption,
                       getMessage("help.dsindex.collection"),
                       1,
                       true);
	registerOption(continueOption,
		       getMessage("help.dsindex.continue"),
		       0, true);
        registerOption(startingHandleOption,
                       getMessage("help.dsindex.startingHandle"),
                       1,
                       true);
        registerOption(DSIndex.fileSizeMinOption,
                       getMessage("help.dsindex.fsizemin"),
                       2);
        registerOption(DSIndex.fileSizeMaxOption,
                       getMessage("help.dsindex.fsizemax"),
                       2);
   }

    public DSIndex()
    {
        super();
        // Set after super(), so it replaces any logFile value the base constructor assigned.
        logFile = "dsindex.log";
    }

   public void run() throws CommandException, DSException
   {
	   // Kept as a separate flag. In the index dispatch it decides whether a collection is indexed
	   // instead of handles.
	   boolean collectionOptionSet = false;

        if (cat.isDebugEnabled()) cat.debug("DSIndex.run called...");

        // Log that we're running an "index" command, along with
        // the options supplied

        StringBuffer msg = new StringBuffer();
        msg.append("Running: dsindex");

        // Each numeric option is read in its own try block. If the cast fails, the field keeps its
        // default and the option is left out of the log line.
        if (hasOption(chunkSizeOption))
        {
            try
            {
                chunkSize = ((Integer)getOption(chunkSizeOption)).intValue();
                msg.append(" " + chunkSizeOption + " " + chunkSize);
            }
            catch (Exception e) { }
        }

	if (hasOption(classnameOption))
        {
	        indexClass = true;
            classname = (String)getOption(classnameOption);
            msg.append(" " + classnameOption + " " + classname);
        }

	if (hasOption(handlesOption))
        {
            handles = (String)getOption(handlesOption);
            msg.append(" " + handlesOption + " " + handles);
        }

	if (hasOption(startOption))
        {
            try
            {
                start = ((Integer)getOption(startOption)).intValue();
                // Negative values are clamped to 0; for example, -start -5 becomes 0, which
                // getNextChunk treats as no skip.
                start = start < 0? 0: start;
                msg.append(" " + startOption + " " + start);
            }
            catch (Exception e) { }
        }

	if (hasOption(countOption))
        {
            try
            {
                count = ((Integer)getOption(countOption)).intValue();
                count = count < 0? 0: count;
                msg.append(" " + countOption + " " + count);
            }
            catch (Exception e) { }
        }

	if (hasOption(optTypeOption))
        {
            try
            {
                optType = ((Integer)getOption(optTypeOption)).intValue();
                msg.append(" " + optTypeOption + " " + optType);
            }
            catch (Exception e) { }
        }

	if (hasOption(collectionOption))
        {
                collectionOptionSet = true;
            collection = (String)getOption(collectionOption);
            msg.append(" " + collectionOption + " " + collection);
        }

        if (hasOption(continueOption))
        {
            continueReindex = true;
            msg.append(" " + continueOption);
        }

        // Writes to the same field as -handles. The value becomes continueReindexall's
        // optionValue, or the handle list for a plain index operation.
        if (hasOption(startingHandleOption))
        {
            handles = (String)getOption(startingHandleOption);
            msg.append(" " + handlesOption + " " + handles);
        }

        if (hasOption(fileSizeMinOption))
        {
            try
                {
                    fileSizeMin = ((Integer)getOption(fileSizeMinOption)).intValue();
                    fileSizeMin = fileSizeMin < 0? 0: fileSizeMin;
                    msg.append(" " + fileSizeMinOption + " " + fileSizeMin);
                }
            catch (Exception e) { }
        }

        if (hasOption(fileSizeMaxOption))
        {
            try
                {
                    fileSizeMax = ((Integer)getOption(fileSizeMaxOption)).intValue();
                    fileSizeMax = fileSizeMax < 0? 0: fileSizeMax;
                    msg.append(" " + fileSizeMaxOption + " " + fileSizeMax);
                }
            catch (Exception e) { }
        }

        // The operation is logged after the options, giving for example "Running: dsindex -c 50
        // index_all".
        String operation = args[0];
        msg.append(" " + operation);

        cat.info(msg.toString());

        try
        {
            // The search server address is only checked for presence. A null or empty address logs
            // an error and ends run() without an exception, unlike a null IndexServer below, which
            // throws.
            String vserver = ConfigLocatorFactory.createServiceLocator(System.getProperties())
                    .getAddress("SearchServer", 0);
            if (cat.isDebugEnabled()) cat.debug("DSIndex.run: vserver = "+vserver);
            if (null==vserver || vserver.length()==0)
            {
                cat.error(getMessage("dsindex.error.noserver"));
                return;
            }

            // Get an IndexServer handle from DSConnect
            xserver = (IndexServer)DSConnect.connect("IndexServer", 0);

            if (cat.isDebugEnabled()) cat.debug("DSIndex.run: xserver = "+xserver);
            if (null==xserver)
            {
                cat.error(getMessage("dsindex.error.noserver"));
                throw new DSException(2712, getMessage("dsindex.error.noserver"));
            }

            if (cat.isDebugEnabled()) cat.debug("DSIndex.run: operation = "+operation);

            if (cat.isDebugEnabled()) cat.debug("DSIndex.run: chunkSize = "+chunkSize);

            // Do the operation

            if (operation.equals("index_all"))
            {
		if (continueReindex)
		    {
			continueReindexall();
		    }
		else
		    {
			doReindexall(chunkSize);
		    }
            }
            else if (operation.equals("max_clean"))
            {
                doOptimize("DRECOMPACT");
            }
            else if (operation.equals("optimize"))
            {
                doOptimize(null);
            }
            else if (operation.equals("index"))
            {
	            // For index, -classname is checked first, then -collection. Handles are indexed
	            // only when neither is present.
	            if (indexClass)
	              doIndexClass();
              else if (collectionOptionSet)
                doIndexCollection();
              else
                doIndexHandles();
            }
            else if (operation.equals("stop"))
            {
         	    doStopReindexall();
            }
            else
            {
                cat.error(getMessage("dsindex.error.invalidop", operation));
                throw new CommandException(3404, getMessage("dsindex.error.invalidop", operation));
            }

        }
        catch (Exception e)
        {
            // Every exception raised in the try block is rewrapped here as DSException 26 with its
            // message. This includes the CommandException for an unknown operation and the 2700
            // parameter checks.
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    /**
     * Issues an "index_all" command to an IndexServer.
     *
     */

    private void doReindexall(int chunkSize) throws DSException
    {
        if (cat.isDebugEnabled()) cat.debug("doReindexall called ...");

        try
        {
            // First, set the run state of the IndexServer to "Admin".

            ServiceStatus status = new ServiceStatus("IndexServer", "Running", "Admin");
            if (cat.isDebugEnabled()) cat.debug("Setting server to Admin mode...");
            ((DSService)xserver).changeState( "123", status );

            long lDocLimit = System.currentTimeMillis();
            // The callback is created and initialised with this command, then put into the options
            // under the key "callback". The loop below polls its isDone().
            xsu = (XStatusUpdate) new XStatusUpdateImpl();
            xsu.init(this);

            if (cat.isDebugEnabled()) cat.debug("Calling reindexAll...");
            Map options = new HashMap();
            options.put("command", "index_all");
            options.put("callback", xsu);
            // The size bounds are added only when nonzero, so an unset bound leaves its key out of
            // the map instead of sending 0.
            if(fileSizeMin!=0)
                {
                    options.put("fileSizeMin", new Long(fileSizeMin));
                }
            if(fileSizeMax!=0)
                {
                    options.put("fileSizeMax", new Long(fileSizeMax));
                }
            xserver.reindexAll("123", chunkSize, options);

            // Blocks until the callback reports done, checking once a second with no time limit. A
            // failed sleep is ignored and polling continues.
            while (!xsu.isDone())
                {
                    try { Thread.sleep(1000); }
                    catch (Exception e) { }
                }

	    // DRESYNC is sent only after the callback has reported done.
	    xserver.execute("123", "DRESYNC", null, null);

            cat.info(getMessage("dsindex.done"));

        }
        catch (Exception e)
        {
            cat.error("DSIndex.doReindexall: Caught Exception: "+e.getMessage());
            throw new DSException(26, "DSIndex.doReindexall: Caught Exception: "+e.getMessage());
        }
    }

    /**
     * Follows the same steps as doReindexall but skips the Admin state change. It adds option
     * "continue" with the handles field as its value, which comes from -startingHandle or
     * -handles.
     */
    private void continueReindexall() throws DSException
    {
        if (cat.isDebugEnabled()) cat.debug("continueReindexall called ...");

        try
        {
            xsu = (XStatusUpdate) new XStatusUpdateImpl();
            xsu.init(this);

            if (cat.isDebugEnabled()) cat.debug("Calling reindexAll to continue indexing...");
            Map options = new HashMap();
            options.put("command", "index_all");
            options.put("callback", xsu);
	    options.put("option", "continue");
	    options.put("optionValue", handles);
            if(fileSizeMin!=0)
                {
                    options.put("fileSizeMin", new Long(fileSizeMin));
                }
            if(fileSizeMax!=0)
                {
                    options.put("fileSizeMax", new Long(fileSizeMax));
                }
            xserver.reindexAll("123", chunkSize, options);

            while (!xsu.isDone())
                {
                    try { Thread.sleep(1000); }
                    catch (Exception e) { }
                }

	    xserver.execute("123", "DRESYNC", null, null);

            cat.info(getMessage("dsindex.done"));

        }
        catch (Exception e)
        {
            cat.error("DSIndex.doReindexall: Caught Exception: "+e.getMessage());
            throw new DSException(26, "DSIndex.doReindexall: Caught Exception: "+e.getMessage());
        }
    }

    /**
     * Only forwards the stop request; no callback is created or waited on.
     */
    private void doStopReindexall() throws DSException
    {
        if (cat.isDebugEnabled()) cat.debug("doStopReindexall called ...");

        try
        {

            xserver.stopReindexAll("123");
        }
        catch(Exception e)
        {
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }


    /**
     * sCommand is DRECOMPACT for max_clean and null for optimize; the server call is otherwise the
     * same.
     */
    private void doOptimize(String sCommand) throws DSException
    {
        if (cat.isDebugEnabled()) cat.debug("doOptimize called ...");
        try
        {
            xserver.optimizeIndex("123", sCommand);
            cat.info(getMessage("dsindex.done"));
        }
        catch (Exception e)
        {
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
	    }

    /**
     * Requires a nonempty classname and throws 2700 otherwise. The callback's command field is set
     * to "index", and start and count go into the options. Unlike the index_all paths, it returns
     * right after reindexAll without polling the callback or sending DRESYNC.
     */
    private void doIndexClass() throws DSException
    {
        if (null==classname || classname.length()==0){
	    throw new DSException(2700, getMessage("err.parameter.invalid"));
	}
        try
	{
	    xsu = (XStatusUpdate) new XStatusUpdateImpl();
	    xsu.init(this);
	    ((XStatusUpdateImpl)xsu).command = "index";

	    Map options = new HashMap();
	    options.put("command", "index");
	    options.put("callback", xsu);
	    options.put("option", "classname");
	    options.put("optionValue", classname);
	    options.put("start", new Integer(start));
	    options.put("count", new Integer(count));
	    if(fileSizeMin != 0)
	    {
		options.put("fileSizeMin", new Long(fileSizeMin));
	    }

	    if(fileSizeMax != 0)
	    {
		options.put("fileSizeMax", new Long(fileSizeMax));
	    }
		
	    if (cat.isDebugEnabled()) cat.debug("Calling reindexAll...");
	    xserver.reindexAll("123", chunkSize, options);
	}
	catch(Exception e)
        {
	    cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
	    throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    /**
     * Splits the handle string and asks a local session whether each handle's object is deleted,
     * to sort the handles into valid and invalid. It logs the invalid ones and sends only the
     * valid ones to the server.
     */
    private void doIndexHandles() throws DSException
    {
	    if (null==handles || handles.length()==0)
        throw new DSException(2700, getMessage("err.parameter.invalid"));

	    Vector dsh = getHandles();
	    Vector validHandles = new Vector();
	    Vector invalidHandles = new Vector();

	    DSSession session = null;

	    try
        {
	        session = createLocalSession();

	        for (int i=0; i < dsh.size(); i++)
	        {
	            String handle = (String)dsh.elementAt(i);
	            DSHandle h = null;
	            // Empty entries are skipped and are not counted as invalid.
	            if (handle == null || handle.length()==0) continue;

		    boolean bDone = false;
		    try
		    {
			// A handle that fails to parse or to be looked up is added to the invalid list, and
			// the loop continues with the next handle.
			h = new DSHandle(handle);

			if (session.isDeletedObject(h))
			{
			    invalidHandles.addElement(handle);
			}
			else
			{
			    validHandles.addElement(handle);
			}
		    }
        catch(Exception e)
        {
			    invalidHandles.addElement(handle);
        }
	        }

        if (invalidHandles.size() != 0)
        {
            String s = handlesToString(invalidHandles);
            cat.info(getMessage("dsindex.invalidhandles", s));
        }

        cat.info(" ");
        cat.info(getMessage("dsindex.indexhandles", String.valueOf(validHandles.size())));
        // All valid handles go in a single index call with no chunking, even when the list is
        // empty.
        xserver.index("123", validHandles, null, null);
        cat.info(getMessage("dsindex.done"));
        session.close();
        session = null;
        }
        catch(Exception e)
        {
            // On failure, closes the session and ignores errors from close, so the exception that
            // is rethrown carries the original message.
            try
            {
                if (null!=session)
                {
                    session.close();
                    session = null;
                }
            }
            catch (Exception ee) { }
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    private void doIndexCollection() throws DSException
    {
	// The collection handle must be nonempty; otherwise 2700 is thrown before any session is
	// opened.
	if (null==collection || collection.length()==0)
            throw new DSException(2700, getMessage("err.parameter.invalid"));

        DSSession session = null;
        DSObjectIterator dsoit = null;

        long lDocLimit = System.currentTimeMillis();

	    try
        {
            if (cat.isDebugEnabled()) cat.debug("doIndexCollection: getting session...");
            session = createLocalSession();

            // Now, get the collection object and its children-
            // don't get any properties- we're only interested
            // in the handles of the kids

            if (cat.isDebugEnabled()) cat.debug("doIndexCollection: getting Collection and its children...");
            try {
                DSObject collObj = session.getObject(new DSHandle(collection), DSSelectSet.NO_PROPERTIES);
                // Any object that is not of type Collection is rejected with 2700, which the catch
                // below rewraps as code 26 after closing the session.
                if (collObj.isTypeOf("Collection"))
                {
                    // Children are reached through every container link type gathered across the
                    // classes, not only the types of the Collection class itself.
                    String[] linktypes = getAllContainerLinkTypes(session);
                    if (cat.isDebugEnabled()) cat.debug("container types are " + stringArrayToString(linktypes));
                    dsoit = collObj.getDestinations(linktypes,0,DSSelectSet.NO_PROPERTIES);
                }
                else
                    throw new DSException(2700, getMessage("err.parameter.invalid"));
            }
            catch (Exception e)
            {
                try
                {
                    if (null!=session)
                    {
                        session.close();
                        session = null;
                    }
                }
                catch (Exception ee) { }

                cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
                throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
            }


            lDocLimit = System.currentTimeMillis();

            // Now go through the iterator, gathering up "chunkSize" handles
            // for each batch to process.  For each batch, call "index".

            if (null==dsoit || dsoit.size()==0)
            {
                cat.info(getMessage("dsindex.indexcollection.noobjects", collection));
                cat.info(getMessage("dsindex.done"));
                try
                {
                    if (null!=session)
                    {
                        session.close();
                        session = null;
                    }
                }
                catch (Exception ee) { }
                return;
            }
            else
            {   String args[] = {collection, String.valueOf(dsoit.size())};
                cat.info(getMessage("dsindex.indexcollection", args));
            }

            cat.info("---");

            Vector dsh = null;
            // Starts at start so the logged ranges show real positions; for example, start 200
            // with chunks of 100 logs 200 to 300 first.
            int indexed = this.start;	//For start option
            // Only the first chunk request skips start objects, and isFirst is cleared after that
            // request.
            boolean isFirst = this.start > 0? true: false; //For start option

            while(dsoit.hasNext())
            {
                dsh = getNextChunk(dsoit, isFirst);
                if (isFirst) isFirst = false;

                // getNextChunk returns null once count is reached or when no handle was added,
                // which ends the loop.
                if (null==dsh)
                    break;

                String args[] = {String.valueOf(indexed), String.valueOf(indexed + dsh.size())};
                cat.info(getMessage("dsindex.indexclass.chunk",  args));
                xserver.index("123", dsh, null, null);
                indexed += dsh.size();
		        // Stored in a field so that getNextChunk can compare the number already sent
		        // against count.
		        totalcount += dsh.size();
            }

            cat.info(getMessage("dsindex.done"));

            dsoit.close();
            dsoit = null;

            session.close();
            session = null;
        }
        catch (Exception e)
        {
            // Closes the iterator and the session on failure before rewrapping the exception as
            // code 26.
            if (null!=dsoit)
            {
                dsoit.close();
                dsoit = null;
            }
            if (null!=session)
            {
                try { session.close(); }
                catch (Exception ee) { }
                session = null;
            }
            cat.error(getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(26, getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    private Vector getNextChunk(DSObjectIterator dsit, boolean isFirst) throws DSException
    {
        Vector dsh = new Vector();
        String handle = null;
        int cnt = 0;

        int requestedChunkSize = chunkSize==0? 100: chunkSize;	//If chunkSize not set, default to 100

	// Returns null before reading the iterator once a set count is reached; for example, count 250
	// with totalcount 250.
	if(count > 0 && totalcount >= count)
	    return null;

	int indexed = 0;
        while (dsit.hasNext())
        {
	        handle = dsit.nextObject().getHandle().toExternalForm();

		// On the first chunk, the first start objects are read and discarded, and they count
		// toward neither cnt nor totalcount.
		if(isFirst && this.start > 0) 
		    {

			if(indexed < this.start)
			    {
				indexed++;
				continue;
			    }

		    }
            dsh.addElement(handle);
            cnt++;

	    		// Stops at a full chunk or when this chunk would reach count. For example, count
	    		// 250, chunkSize 100 and totalcount 200 stops after 50 handles.
	    		if (cnt == requestedChunkSize || (this.count > 0 && totalcount + cnt >= this.count) )
	        break;
        }

        // An empty chunk becomes null, for example when start is larger than the number of
        // children, so the caller stops.
        if (dsh.size()==0)
            dsh = null;

        return dsh;
    }

    private Vector getHandles()
    {

	    if (null==handles || handles.length()==0) return null;

        Vector vh = new Vector();

        // Both commas and spaces separate handles, so "a, b,c" gives a, b and c. Input with no
        // tokens returns null.
        StringTokenizer st = new StringTokenizer(handles, ", ");
        while(st.hasMoreTokens())
        {
            String s = st.nextToken().trim();
            if (s.length()==0) continue;
            vh.addElement(s);
        }

        if (vh.size()==0) vh = null;
        return vh;
	}

    private String handlesToString(Vector vh)
    {

	    if (null==vh || vh.size()==0) return null;

        StringBuffer sb = new StringBuffer();
        for (int i=0; i < vh.size(); i++)
        {
            sb.append( (String)vh.elementAt(i) + ", ");
        }
        // Removes the comma and space added after the last handle.
        String s = sb.substring(0, sb.length()-2);
        return s;
    }

    private String stringArrayToString(String[] a)
    {

        // Joins with ", " and adds no trailing separator; null or empty input gives null.
        if (null==a || a.length==0) return null;

        StringBuffer sb = new StringBuffer();
        for (int i=0; i < a.length; i++)
        {
            sb.append(a[i]);
            if (i+1 < a.length)
                sb.append(", ");
        }
        return sb.toString();
    }


    /**
     * Collects the container link types of all classes except
     * Object, Rendition, Version, User and Group.
     */
    private String[] getAllContainerLinkTypes (DSSession session)
        throws DSException
        {
            // Skips the five listed classes by name, then merges the link types of each remaining
            // class. Duplicates are dropped with a contains check, and types keep the order in
            // which they were first seen.
            DSClass[] dsclasses = session.getDSClasses();
	    Vector lt = new Vector();
            for (int i=0; i<dsclasses.length; i++) {
		String className = dsclasses[i].getName();
		if (className.equals("Object") || className.equals("Rendition") ||
		    className.equals("Version") || className.equals("User") ||
		    className.equals("Group")) continue;
		String[] linktypes = getAllContainerLinkTypes(session, className);
		if (linktypes != null && linktypes.length != 0) { // add them to "2b returned" list
		    for (int j=0; j<linktypes.length; j++) {
			if (!lt.contains(linktypes[j])) {
			    lt.addElement(linktypes[j]);
			}
		    }
		} 
            }
	    // Copies the Vector's elements into a String array one by one.
	    Object [] obj = lt.toArray();
	    String [] types = new String[obj.length];
	    for (int k=0; k < obj.length; k++) types[k] = (String) obj[k];
            return types;
        }

    /**
     * Returns the container link types of the given class, together with
     * those reachable through classes that are sources for them.
     */

    private String[] getAllContainerLinkTypes (DSSession session, String sourceclass)
        throws DSException
        {
            // ltHash collects the result, and oldHash holds the starting types that are then
            // expanded.
            HashSet ltHash = new HashSet();
	    HashSet oldHash = new HashSet();
	    // special cases
	    if (sourceclass.equals("Version")) {
		ltHash.add("version"); oldHash.add("version");
		ltHash.add("draftVersion"); oldHash.add("draftVersion");
		sourceclass = "Document";
	    }
	    if (sourceclass.equals("WeblogEntry") || sourceclass.equals("Weblog")) {
		ltHash.add("annotation"); oldHash.add("annotation");
	    }
	    // end of special cases
            DSClass dsclass = session.getDSClass(sourceclass);
            String[] linkdests = dsclass.getContainerDestinationFor();
            if (null!=linkdests && linkdests.length>0)
	    {
		for (int i=0; i< linkdests.length; i++)
		    { 
			ltHash.add(linkdests[i]); oldHash.add(linkdests[i]); 
		    }
		// Expansion runs only when the class has destination types of its own; otherwise only the
		// special-case types are returned.
		getClassParentLinkTypes(session, oldHash, ltHash);
	    }
	    oldHash.clear();
	    oldHash = null;
            return (String [])ltHash.toArray(new String[ltHash.size()]);
        }

    /**
     * For each class that is a container source for a type in oldHash, adds that class's
     * destination types to ltHashSet. The types that were new become the seed for the next round,
     * so recursion stops after a round that adds nothing.
     */
    private void getClassParentLinkTypes(DSSession session, HashSet oldHash, HashSet ltHashSet)
	throws DSException
    {
	HashSet newHashSet = new HashSet();
	DSClass[] dsclasses = session.getDSClasses();
            for (int i=0; i<dsclasses.length; i++) {
                String sourceclass = dsclasses[i].getName();
                String[] linksources = dsclasses[i].getContainerSourceFor();
                if (null==linksources || linksources.length==0) continue;
                for(int j=0; j < linksources.length; j++)
                    {
                        if(oldHash.contains(linksources[j]))
                            {
                                String[] linkdests = dsclasses[i].getContainerDestinationFor();
                                if(null==linkdests || linkdests.length==0) continue;
                                for(int k = 0; k < linkdests.length; k++)
                                    {
					                    // HashSet.add returns true only for a type not yet
					                    // collected, so only new types are carried into the next
					                    // round and a type found earlier is never expanded again.
					                    if(ltHashSet.add(linkdests[k])) newHashSet.add(linkdests[k]);
                                    }
                            }
                    }
            }
	if(newHashSet.size() > 0)
	    getClassParentLinkTypes(session, newHashSet, ltHashSet);
	newHashSet.clear();
	newHashSet = null;
    }
}
