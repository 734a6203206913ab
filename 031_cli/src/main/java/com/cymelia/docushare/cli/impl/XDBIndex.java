/*
 * Implements the xdb_index command: a static block registers the command name and its options, and
 * run reads those options into fields and chooses a path from the first argument. With
 * "index_all", doReindexall asks the session to rebuild the whole XML index and then polls its
 * status, logging progress until it leaves the running state. With "index", one of three paths is
 * taken: a document class, a collection's contained documents, or an explicit handle list. The
 * class and collection paths pull handles through getNextChunk, which applies the start offset,
 * count limit and chunk size, and uses the shared totalcount field to know when to stop.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the xdb_index utility. It is meant
 * to index objects of a particular class or of a collection,
 * or indexes a list of handles which are inputs. All outputs
 * of this utility are also logged in a log file.
 *
 * @see com.cymelia.docushare.cli.impl.DSCommand
 */

public class XDBIndex extends DSCommand {

    /**
     * Command name for this command.
     */
    private String command = null;

    /**
     * Specify the class name of objects to index, if required.
     */
    private String classname = null;

    /**
     * Specify a set of object handles to index.
     */
    private String handles = null;

    /**
     * Specify chunk size, if required.
     */
    private int chunkSize = 0;

    /**
     * Specify starting object (by order) to index.
     */
    private int start = 0;

    /**
     * Specify number of objects to index.
     */
    private int count = 0;

    /**
     * Specify count of objects indexed.
     */
    private int totalcount = 0;

    /**
     * Specify the handle of the collection to index.
     */
    private String collection = null;


    /**
     * Option flags, registered in the static block and read back in run through hasOption and
     * getOption.
     */
    private static final String chunkSizeOption = "-c";
    private static final String classnameOption = "-classname";
    private static final String handlesOption = "-handles";
    private static final String startOption = "-start";
    private static final String countOption = "-count";
    private static final String collectionOption = "-collection";

    /**
     * Logging object.
     */
    private static DSLogger cat = DSLogger.getInstance(XDBIndex.class);

    /**
     * Operation names, compared with the first command argument in run.
     */
    private static final String INDEX_ALL = "index_all";
    private static final String INDEX = "index";

    // static initializer
    static {
        // Runs once, when the class is initialized, so every instance sees the same command name
        // and options.
        registerCommandName("xdb_index");

        // The integer options (-c, -start, -count) are registered with 2, and run later casts
        // their values to Integer; the string options use 1 with a true flag, and run casts their
        // values to String.
        registerOption(chunkSizeOption,  XDBIndex.getMessage("help.dsindex.chunksize"),  2);
        registerOption(classnameOption,  XDBIndex.getMessage("help.dsindex.classname"),  1, true);
        registerOption(handlesOption, 	 XDBIndex.getMessage("help.dsindex.handles"),	 1, true);
        registerOption(startOption,      XDBIndex.getMessage("help.dsindex.start"),      2);
        registerOption(countOption, 	 XDBIndex.getMessage("help.dsindex.count"),		 2);
        registerOption(collectionOption, XDBIndex.getMessage("help.xdbindex.collection"), 1, true);

    }

    /**
     * Default constructor.
     */
    public XDBIndex() {
        super();

        // logFile is a static field of DSCommand, so building one instance changes the value for
        // every DSCommand in the process.
        DSCommand.logFile = "xdb_index.log";   // override default in DSCommand
    }


    /**
     * Run the command.
     */
    @Override
    public void run() throws CommandException, DSException {
        if (cat.isDebugEnabled()) { cat.debug("NXIndex.run called..."); }

		// Set only by -collection; checked after the class flag, so -classname wins when both are
		// given.
		boolean isCollection = false;
	
		if(hasOption(chunkSizeOption)) {
			try {
				// A value that does not cast to Integer is ignored, so chunkSize stays 0;
				// getNextChunk reads 0 as 100, but doReindexall passes 0 on unchanged.
				this.chunkSize = ((Integer)getOption(chunkSizeOption)).intValue();
			} catch (Exception e) { }
		}

		if (hasOption(classnameOption)) {
            // indexClass is a field declared further down; it gives class indexing precedence over
            // the collection and handle paths.
            this.indexClass = true;
            this.classname = (String)getOption(classnameOption);
        }
        	
		if (hasOption(handlesOption)) {
            this.handles = (String)getOption(handlesOption);
        }
	
		if (hasOption(startOption)) {
			try {
				this.start = ((Integer)getOption(startOption)).intValue();
				// Negative offsets are clamped, so -start -5 behaves like -start 0 and skips
				// nothing.
				this.start = this.start < 0 ? 0 : this.start;
			} catch (Exception e) { }
        }
		
		if (hasOption(countOption)) {
			try {
				this.count = ((Integer)getOption(countOption)).intValue();
				// A count of 0, whether clamped from a negative value or left unset, means no
				// limit in getNextChunk.
				this.count = this.count < 0? 0 : this.count;
            } catch (Exception e) { }
		}

		if (hasOption(collectionOption)) {
			isCollection = true;
			this.collection = (String)getOption(collectionOption);
        }

        // Read outside the try block, so anything thrown here propagates as is and is not wrapped
        // as a DSException.
        String operation = args[0];

        try {

            if (cat.isDebugEnabled()) { cat.debug("XDBIndex.run: operation = " + operation); }

            // Exactly one path runs per invocation; with "index", class takes priority over
            // collection, and collection over handles.
            if (operation.equals(INDEX_ALL)) {
                doReindexall();
            }
			else if (operation.equals(INDEX)) {
			    if(this.indexClass)	{
                    doIndexClass();
			    }
			    else if(isCollection) {
                    doIndexCollection();
			    }
				else {
					doIndexHandles();
				}
            }

			else {  // invalid operation
                cat.error(XDBIndex.getMessage("dsindex.error.invalidop", operation));
                throw new CommandException(3404, XDBIndex.getMessage("dsindex.error.invalidop", operation));
			}
        } catch (Exception e) {
            // The do methods already log and wrap their own failures, so those messages are logged
            // again here and nested inside a second caught-exception message.
            cat.error(XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
        // Reached only when the chosen operation returned without throwing.
        cat.info(XDBIndex.getMessage("dsindex.log"));
    }


    /**
     * Method for operation reindexall.
     */
    private void doReindexall() throws DSException {
        // Submits a full rebuild, waits for it to start, then logs a line whenever the reported
        // class, chunk range or completed count changes, and finally logs totals and elapsed time.
        // Status values below 3 are treated as not yet started and 3 as running; 4 and 5 select
        // the done and aborted messages.
        if (cat.isDebugEnabled()) { cat.debug("doReindexall called ..."); }

        DSSessionImpl session = null;
        long st, et;

        try {
            // The cast to DSSessionImpl is needed because the rebuild and status calls used below
            // are made on that type.
            session = (DSSessionImpl)createLocalSession();
            if (cat.isDebugEnabled()) { cat.debug("Calling reindexAll..."); }
			// The start time is taken before the rebuild is submitted, so the total time reported
			// includes the wait for indexing to start.
			st = System.currentTimeMillis();

			session.rebuildXMLIndex(this.chunkSize);

            // poll for status
            if (cat.isDebugEnabled()) { cat.debug("Getting reindexAll status..."); }
            DSXMLIndexStatus status = session.rebuildXMLStatus();
            if(status == null) {
                cat.error("XDBIndex.doReindexall: status is null. Stopping.");
                return;
            }
            int i = 0;

            // Polls every 10 ms. The counter is tested before it is incremented, so the timeout
            // fires on the 6002nd pass, roughly a minute of sleeps plus the time spent in each
            // status call.
            while (status.getStatus() < 3) {

                Thread.sleep(10);
                // Each status object is cleared before its reference is dropped and replaced by a
                // new poll.
                status.clear();

                status = null;
                status = session.rebuildXMLStatus();
                if (i++ > 6000) {   // time out after about one minute
                    cat.error(XDBIndex.getMessage("dsindex.error.timeout"));
                    throw new DSException(DSException.TIMED_OUT, "index_all timed out.");
                }
            }

            // indexing has started
            Date now = new Date();
            cat.info(XDBIndex.getMessage("dsindex.started", now.toString()));

            // A fresh status is read once indexing has started; totalObjects comes from this
            // snapshot only and is reused in every later progress line.
            status = session.rebuildXMLStatus();
            int totalObjects = status.getTotalObjectCount();
            int objectsCompleted = status.getCompletedCount();

            int chunkSize, chunkStart, chunkEnd;
            String classname, lastClass;

            // The local chunkSize shadows the field and holds the class object count. If a status
            // key is missing, unboxing the null throws, and the outer catch turns that into a
            // DSException.
            chunkSize = ((Integer)status.get("class_count_key")).intValue();
            classname = (String)status.get("classname_key");
            chunkStart = ((Integer)status.get("chunk_start_key")).intValue();
            // The end of the range is the start plus the chunk count; for example, chunk_start_key
            // 200 and chunk_count_key 100 give "( 200 - 300 ) / n", where n is the class count.
            chunkEnd = chunkStart + ((Integer)status.get("chunk_count_key")).intValue();

            lastClass = null;
            if (classname != null) {
                cat.info(classname + ": " + "\t" + getMessage("dsindex.class") + ": " +
                         "( " + chunkStart + " - " + chunkEnd + " ) / " + chunkSize + ", \t" +
                         getMessage("dsindex.total") + ": " + objectsCompleted + " / " + totalObjects);
            }

            // These hold the last values that were logged, so the loop below logs only when
            // something changes.
            int lastObjectsCompleted, lastChunkSize, lastChunkStart, lastChunkEnd;

            lastObjectsCompleted = objectsCompleted;
            lastChunkSize = chunkSize;
            lastChunkStart = chunkStart;
            lastChunkEnd = chunkEnd;
            if (classname != null) {
                lastClass = new String(classname);
            }

            // Unlike the start-up loop, this one has no timeout; it runs until the status moves
            // off 3, checking every 50 ms.
            while (status.getStatus() == 3) {
                // sleep before calling status again
                Thread.sleep(50);
                status.clear();
                status = null;
                status = session.rebuildXMLStatus();
                if(status == null) {
                    cat.error("XDBIndex.doReindexall: status is null. Stopping.");
                    return;
                }
                objectsCompleted = status.getCompletedCount();
                classname = (String)status.get("classname_key");
                chunkSize = ((Integer)status.get("class_count_key")).intValue();
                chunkStart = ((Integer)status.get("chunk_start_key")).intValue();
                chunkEnd = chunkStart + ((Integer)status.get("chunk_count_key")).intValue();

                // Any recent exception is logged on every poll where it is present, so the same
                // error can appear more than once.
                Exception e = status.getRecentException();

                if(e != null) {

                    cat.error(XDBIndex.getMessage("err.format",e.getMessage()));
                }

                // print output only when there is a change in status
                if (classname != null &&
                    ((objectsCompleted != lastObjectsCompleted) ||
                     (chunkSize != lastChunkSize) ||
                     (chunkStart != lastChunkStart) ||
                     (chunkEnd != lastChunkEnd) ||
                     !classname.equals(lastClass))) {
                    cat.info(classname + ": " + "\t" + getMessage("dsindex.class") + ": " +
					"( " + chunkStart + " - " + chunkEnd + " ) / " + chunkSize + ", \t" +
                    getMessage("dsindex.total") + ": " + 
					objectsCompleted + " / " + totalObjects);

                    lastObjectsCompleted = objectsCompleted;
                    lastChunkSize = chunkSize;
                    lastChunkStart = chunkStart;
                    lastChunkEnd = chunkEnd;
                    lastClass = null;
                    // The class name is copied into a new String and kept so that later polls can
                    // be compared with it.
                    lastClass = new String(classname);
                }
            }
            cat.info("");
            cat.info(XDBIndex.getMessage("dsindex.total.count", new String[]{String.valueOf(objectsCompleted), String.valueOf(totalObjects)}));

            // Fewer completed than total, as reported by the status, is the only condition that
            // triggers the skipped-objects message.
            if (objectsCompleted < totalObjects) {
                cat.info(XDBIndex.getMessage("dsindex.objects.skipped"));
            }
            now = new Date();
            cat.info(XDBIndex.getMessage("dsindex.end", now.toString()));

            // The final state comes from the last poll, the one that ended the loop.
            if(status.getStatus() == 4) {
                cat.info(XDBIndex.getMessage("dsindex.done"));
            }
            if(status.getStatus() == 5) {
                cat.info(XDBIndex.getMessage("dsindex.aborted"));

                Exception e = status.getRecentException();

                if(e != null) {

                    cat.error(XDBIndex.getMessage("err.format", e.getMessage()));
                }

            }
            et = System.currentTimeMillis();
            // Splits the elapsed milliseconds into parts; for example, t = 3723456 gives 1 hour, a
            // remainder of 123456, then 2 minutes, 3 seconds and 456 ms.
            long t = et-st;
            long hours, minutes, seconds, millis;

            hours = t/3600000;
            minutes = (t % 3600000)/60000;
            seconds = ((t % 3600000) % 60000)/1000;
            millis = ((t % 3600000) % 60000) % 1000;
            cat.info(XDBIndex.getMessage("dsindex.total.time", new String[]{String.valueOf(hours), String.valueOf(minutes), 
                                                                    						String.valueOf(seconds), String.valueOf(millis)}));
        } catch (Exception e) {
            cat.error(XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }



    /**
     * Method for operation index class
     */
    private void doIndexClass() throws DSException 	{

        // take class name as input arg
        if ((this.classname == null) || (this.classname.length() == 0)) {
            // Validation runs before any session is opened, so an empty class name leaves nothing
            // to close.
            throw new DSException(DSException.INVALID_PARAMETER, getMessage("err.parameter.invalid"));
        }

        DSSessionImpl session = null;
        DSObjectIterator objects = null;
        long st,et;

        try 
		{
            if (cat.isDebugEnabled()) { cat.debug("doIndexClass: getting session..."); }
            session = (DSSessionImpl)createLocalSession();

			// validate 'type of' using the input class name
			if(!isTypeOf(session, classname, "Document")) {
				// must be a valid document type
				throw new DSException(DSException.INVALID_PARAMETER, getMessage("err.parameter.invalid"));
			}

            if (cat.isDebugEnabled()) { cat.debug("doIndexClass: getting object iterator..."); }
            st = System.currentTimeMillis();

            try 
			{
                // Only handles are needed, so no properties are loaded.
                objects = session.instances(this.classname, DSSelectSet.NO_PROPERTIES);

            } catch (Exception e) {
                // The session is closed here. The DSException thrown below is caught by the
                // enclosing catch, which logs and wraps it again; session is null by then, so it
                // is not closed twice unless close itself failed.
                try {
                    session.close();
                    session = null;
                } catch (Exception ex) {
                    // ignore
                }
                cat.error(XDBIndex.getMessage("nxindex.error.caughtexcp", e.getMessage()));
                throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("nxindex.error.caughtexcp", e.getMessage()));
            }
            et = System.currentTimeMillis();

            // An empty result is a normal outcome: it logs done and returns without throwing.
            if ((objects == null) || (objects.size() == 0)) {

                cat.info(XDBIndex.getMessage("dsindex.indexclass.noobjects", this.classname));
                cat.info(XDBIndex.getMessage("dsindex.done"));

                try {
                    session.close();
                    session = null;
                } catch (Exception e) {
                    // ignore
                }
                return;
            }

            Object[] objArgs = null;
            // The size reported is the whole class and does not reflect the -start or -count
            // limits.
            objArgs = new Object[] {this.classname, String.valueOf(objects.size())};
            cat.info(XDBIndex.getMessage("dsindex.indexclass", objArgs));
            cat.info("---");

            Vector handleChunk;
            // cs labels the chunk ranges in the log, starting at the offset; for example, start 50
            // with chunks of 100 logs "50 - 150" and then "150 - 250".
            int cs = this.start;
            // The offset is skipped only on the first call, because getNextChunk's skip counter is
            // local and starts again at zero on every call.
            boolean firstTime = this.start > 0;

            while (objects.hasNext()) {

                handleChunk = getNextChunk(objects, firstTime);
                if(firstTime) {
                    firstTime = false;
                }

                // A null result means the count limit was reached or the iterator ran out,
                // possibly while skipping the offset.
                if (handleChunk == null) { break; }

                objArgs = new Object[] {String.valueOf(cs), String.valueOf(cs + handleChunk.size())};
                cat.info(XDBIndex.getMessage("dsindex.indexclass.chunk", objArgs));

                // Each chunk is sent as its own request; the chunk size given to the server is the
                // raw option value, possibly 0.
                session.rebuildXMLIndexByHandle((DSHandle[])handleChunk.toArray(new DSHandle[0]), this.chunkSize);

                cs += handleChunk.size();
                // totalcount carries across chunks and is what getNextChunk checks against the
                // count limit.
                this.totalcount += handleChunk.size();
            }
            cat.info(XDBIndex.getMessage("dsindex.done"));
            objects.close();
            objects = null;
            session.close();
            session = null;
        } catch (Exception e) {
            if (objects != null) {
                objects.close();
                objects = null;
            }

            if (session != null) {
                try {
                    session.close();
                } catch (Exception ex) {
                    // ignore
                }
                session = null;
            }

            cat.error(XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }




	/**
	* Method for operation to submit a collection to indexing
	*/
	private void doIndexCollection() throws DSException 
	{
		// take handle arg as input arg
		if ((this.collection == null) || 
			(this.collection.length() == 0)) {
			 // Follows the same chunked flow as class indexing, but the handles come from a
			 // collection's containment links, filtered to Document.
			 throw new DSException(DSException.INVALID_PARAMETER, getMessage("err.parameter.invalid"));
        }

        DSSessionImpl session = null;
        DSLinkIterator objects = null;
		DSObject theCollection = null;
        long st,et;

        // Unlike doIndexClass, the start time here is taken before the session is created.
        st = System.currentTimeMillis();

        try 
		{
            if (cat.isDebugEnabled()) { cat.debug("doIndexCollection: getting session..."); }
            session = (DSSessionImpl)createLocalSession();
			theCollection = null;
            if (cat.isDebugEnabled()) { cat.debug("doIndexCollection: getting Collection and its children..."); }

            // obtain the Collection from the handle provided by the client
            try 
			{
			// convert input string to handle
			DSHandle handle = new DSHandle(this.collection);
			// The handle string is parsed here, so a malformed handle fails inside this inner try
			// and goes through the close-and-rethrow path below.
			theCollection = session.getObject(handle, DSSelectSet.NO_PROPERTIES);
			// throw an exception if not a collection
			if(!(theCollection).isTypeOf("Collection")) {
				throw new DSException(DSException.INVALID_PARAMETER, getMessage("err.parameter.invalid"));
			}
			// cast thecollection to DSCollection and get destinations
			objects = ((DSCollection)theCollection).getDestinationsLinkPairs(
			"containment", 0,
			new String[] { "Document" }, DSSelectSet.NO_PROPERTIES);

            } catch (Exception e) {
                try {
                    session.close();
                    session = null;
                } catch (Exception ex) {
                    // ignore
                }
                cat.error(XDBIndex.getMessage("nxindex.error.caughtexcp", e.getMessage()));
                throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("nxindex.error.caughtexcp", e.getMessage()));
            }
            et = System.currentTimeMillis();

            // An empty collection, or one with no matching links, logs done and returns normally.
            if ((objects == null) || (objects.size() == 0)) {

                cat.info(XDBIndex.getMessage("xdbindex.indexcollection.noobjects", this.collection));
                cat.info(XDBIndex.getMessage("dsindex.done"));

                try {
                    session.close();
                    session = null;
                } catch (Exception e) {
                    // ignore
                }
                return;
            }

            Object[] objArgs = null;
            objArgs = new Object[] {this.collection, String.valueOf(objects.size())};
            cat.info(XDBIndex.getMessage("xdbindex.indexcollection", objArgs));
            cat.info("---");

            Vector handleChunk;
            // The same offset and range labelling as in doIndexClass, with the skip applied only
            // to the first chunk.
            int cs = this.start;
            boolean firstTime = this.start > 0;

            while (objects.hasNext()) {

                handleChunk = getNextChunk(objects, firstTime);
                if(firstTime) {
					firstTime = false;
                }

                if (handleChunk == null) { break; }

                objArgs = new Object[] {String.valueOf(cs), String.valueOf(cs + handleChunk.size())};
                cat.info(XDBIndex.getMessage("dsindex.indexclass.chunk", objArgs));

                // Each chunk is submitted as it is built, so if a later chunk fails, the earlier
                // chunks have already been submitted.
                session.rebuildXMLIndexByHandle((DSHandle[])handleChunk.toArray(new DSHandle[0]), this.chunkSize);

                cs += handleChunk.size();
                this.totalcount += handleChunk.size();
            }
			// Only this path logs the running total; the text is fixed English rather than a
			// message key.
			cat.info("Total number of objects indexed: " + this.totalcount );
            cat.info(XDBIndex.getMessage("dsindex.done"));
            objects.close();
            objects = null;
            session.close();
            session = null;

        } catch (Exception e) {
            if (objects != null) {
                objects.close();
                objects = null;
            }

            if (session != null) {
                try {
                    session.close();
                } catch (Exception ex) {
                    // ignore
                }
                session = null;
            }

            cat.error(XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
	}
	






    /**
     * Method for operation index handles.
     */
    private void doIndexHandles() throws DSException {
       // take a list of handles as input arg
        if ((this.handles == null) || (this.handles.length() == 0)) {
            // Builds one batch of handles from the -handles list. A token goes into the batch only
            // if it parses, the object is not deleted, and its class roots at Document; anything
            // else is reported as invalid.
            throw new DSException(DSException.INVALID_PARAMETER, getMessage("err.parameter.invalid"));
        }

        // Splits the raw option on commas and spaces into non-empty tokens.
        Vector handleArray = getHandles();
        Vector validHandles = new Vector();
        Vector invalidHandles = new Vector();
        DSSessionImpl session = null;

        try {
            session = (DSSessionImpl)createLocalSession();

            for (int i=0; i<handleArray.size(); i++) {
                String handle = (String)handleArray.elementAt(i);
                if((handle != null) && (handle.length() != 0)) {

                    boolean retval = false;
                    try {
                        DSHandle dsh = new DSHandle(handle);

                        // The class is taken from the handle itself, so no object is fetched to
                        // check its type.
                        retval = session.isDeletedObject(dsh);
						if(!retval  && isTypeOf(session, dsh.getClassName(), "Document") ) {
							validHandles.addElement(dsh);
						}
						else {
							invalidHandles.addElement(handle);
						}

                    } catch (Exception e) {
                        // Any failure while parsing or checking a token marks only that token
                        // invalid, so one bad handle does not stop the others.
                        invalidHandles.addElement(handle);
                    }
                }
            }

            if (invalidHandles.size() != 0) {
                // Invalid handles are reported once, as a single comma-separated list.
                cat.info(XDBIndex.getMessage("dsindex.invalidhandles", handlesToString(invalidHandles)));
            }
            cat.info(" ");
            cat.info(XDBIndex.getMessage("dsindex.indexhandles",String.valueOf(validHandles.size())));

            // submit indexing request
            session.rebuildXMLIndexByHandle((DSHandle[])validHandles.toArray(new DSHandle[0]), this.chunkSize);

            cat.info(XDBIndex.getMessage("dsindex.done"));
            session.close();
            session = null;
        } catch (Exception e) {
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (Exception ex) {
                    // ignore
                }
            }
            cat.error(XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
            throw new DSException(DSException.CAUGHT_EXCEPTION, XDBIndex.getMessage("dsindex.error.caughtexcp", e.getMessage()));
        }
    }

    /**
     * Set when a class name option is given.
     */

    private boolean indexClass = false;

    /**
     * Get next chunk from iterator.
     */
    private Vector getNextChunk(DSLinkIterator objects, boolean skipStart) throws DSException {
        // Collects up to one chunk of linked-object handles, skipping the offset when asked to. It
        // returns null once the count limit has been reached or nothing was collected.
        Vector chunk = new Vector();
        // A chunk size of 0 becomes 100.
        int chunkSize = this.chunkSize == 0 ? 100 : this.chunkSize;
        int i = 0;
        int n = 0;

        // For example, count 250 with chunks of 100: calls at totalcount 0 and 100 each return 100
        // handles, the call at 200 stops after 50 because 200 + 50 >= 250, and the next call
        // returns null.
        if (count > 0 && totalcount >= count) {
            return null;
        }

        while (objects.hasNext()) {
            // Every link is consumed from the iterator, including those skipped for the offset, so
            // skipped objects are never returned later.
            DSHandle objHandle = objects.nextObject().getLinkedObjectHandle();

            // With skipStart and start 30, the first 30 links are discarded before any handle is
            // added.
            if (skipStart && start > 0 && n < start) {
                n++;
            }
            else {
                chunk.addElement(objHandle);
                i++;
       				if (i == chunkSize || (count > 0 && (totalcount + i) >= count)) {
                    break;
                }
            }
        }
        // An empty chunk, for example when the offset is larger than the number of links, is
        // reported as null so that callers stop their loops.
        if(chunk.size() == 0) {
            return null;
        }
        return chunk;
    }


    /**
     * Get next chunk from iterator.
     */
    private Vector getNextChunk(DSObjectIterator objects, boolean skipStart) throws DSException {
        // The same chunking as the link overload, but it takes handles directly from objects; Java
        // picks the overload from the declared iterator type.
        Vector chunk = new Vector();
        int chunkSize = this.chunkSize == 0 ? 100 : this.chunkSize;
        int i = 0;
		int n = 0;

        if (count > 0 && totalcount >= count) {
            return null;
        }

        while (objects.hasNext()) {
            DSObject obj = objects.nextObject();

			// Skipped objects are still read from the iterator, which keeps the position
			// consistent for later calls.
			if (skipStart && start > 0 && n < start) {
				n++;
			}
			else {
	            DSHandle objHandle = obj.getHandle();
		        chunk.addElement(objHandle);
			    i++;
				if (i == chunkSize ||
						(count > 0 && (totalcount + i) >= count)) {
					break;
				}
			}
		}
        if(chunk.size() == 0) {
            return null;
        }
        return chunk;
    }

    /**
     * Get handles from inputs
     */
    private Vector getHandles() {
        // Splits the list on comma and space characters, so "a, b,,c" yields a, b and c; it
        // returns null when there is no input or no tokens are left.
        if ((this.handles == null) || (this.handles.length() == 0)) {
            return null;
        }
        else {
            Vector vhandles = new Vector();
            StringTokenizer st = new StringTokenizer(handles, ", ");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() != 0) {
                    vhandles.addElement(token);
                }
            }
            if (vhandles.size() == 0) {
                return null;
            }
            return vhandles;
        }
    }

    /**
     * Method to convert vector of handles to a comma-separated string
     */
    private String handlesToString(Vector handles) {
        // Joins the values with ", " and then cuts the last two characters; for example, [x, y]
        // becomes "x, y". It returns null for a null or empty list.
        if ((handles == null) || (handles.size() == 0)) {
            return null;
        } 
		else {
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<handles.size(); i++) {
                sb.append((String)handles.elementAt(i) + ", ");
            }
            return sb.substring(0, sb.length()-2);
        }
    }

	//
	// Check if an object is 'typeof' an input classname with this function
	//
	private boolean isTypeOf(DSSession session, String objClassName, String typeOf) throws DSException {
		// get the original class of the object's class
		String rootClass = session.getDSClass(objClassName).getOriginalClassName();
		// The comparison is exact and case-sensitive against the original class name of the
		// looked-up class, so a class only passes if it maps back to exactly the given type name.
		return rootClass.equals(typeOf) ? true : false;
	}
}
