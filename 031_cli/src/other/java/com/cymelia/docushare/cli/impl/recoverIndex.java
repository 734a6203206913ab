/*
 * Command-line tool for repairing a DocuShare search index from the server's index-recovery table,
 * with three modes chosen in main: report, recover and autorecover. The constructor must run
 * first, because it configures the log files and opens the admin session that every mode uses.
 * Report lists each pending entry, optionally with object properties, on the console and in a CSV
 * log. Recover re-indexes the queued handles, or one given handle, in fixed-size batches and logs
 * failed batches without retrying them. Autorecover works in chunks and keeps halving any chunk
 * that fails until single handles remain, then tries a metadata-only index on each of those.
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
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.query.DSIndexRecoveryData;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * Each process runs one instance for one mode; the static counters below are shared by recover,
 * autoRecover and recoverThisChunk and are never reset.
 */
@SuppressWarnings("deprecation")
public class recoverIndex {

	/**
	 * Set by the constructor; adminSession is the object every later method uses to read, re-index
	 * and remove recovery entries.
	 */
	DSServer server = null;
	DSSession dssession = null;
	DSAdminSession adminSession = null;
	/**
	 * Used only by getNextChunk, so autorecover always works in chunks of 100; recover takes its
	 * own chunkSize parameter, which hides this field.
	 */
	private static int chunkSize = 100;
	/**
	 * Running count of handles fully indexed; recover and recoverThisChunk both add to it, and it
	 * feeds the "total x/y" progress lines.
	 */
	private static int fullindexedcount = 0;
	/**
	 * Running count of handles indexed for metadata only, either by recover in metadata mode or by
	 * the single-handle fallback in recoverThisChunk.
	 */
	private static int metaindexedcount = 0;

    protected static Logger log = Logger.getLogger(recoverIndex.class);
    /**
     * Assigned by setupLogging; dumpRecoveryData writes full CSV rows through it, so logging must
     * be set up before any report runs.
     */
    protected static Logger csvlog = null;

	//=========================================================
	// Constructor
	//=========================================================
	public recoverIndex() throws Exception {

		// Runs before the connection attempt, so a connection error is already written to
		// recoverIndex.log.
		setupLogging();

        // get a connection to the DS server
        try {
			// get a reference to the production DocuShare server
			MonitorConfig.getConfig(DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml"));
			// The looked-up service name is used to build the DSServer, and a separate connect
			// call to the same service supplies the credential for the session.
			String svcName = DSConnect.lookup("DSServer", 1);
			DSFactorySpiImpl factory = new DSFactorySpiImpl();
			server = factory.createServer(svcName);
			
			// get an admin session
			DSService dssvc = (DSService)DSConnect.connect("DSServer", 1);
			DSCredential cred = dssvc.getCredential("123");
			dssession = server.createSession(cred);
			adminSession = dssession.getAdminSession();
	    }
	    catch (Exception e) {
            // Logs the failure and rethrows it, so main reaches its own catch and the process
            // still ends with exit code 0.
            log.error("Caught this Exception trying to create the server: " + e.getClass().getName() + " with this message: " + e.getMessage());
            throw e;
        }
        
	}

	//=========================================================
	// recover
	//=========================================================
	private void recover(String handle, int chunkSize, boolean metadataOnly) throws Exception {

		List recoveryListFromDocuShare = null;
		List<DSHandle> listToRecover = null;
        List<DSHandle> currentBatch = null;
		DSHandle[] handlesToReindex = null;

		// get the list of handles waiting for recovery
        //
    	try {
			// Fetched even when one handle is given, so an error reading the recovery table stops
			// the run in either case.
			recoveryListFromDocuShare = adminSession.indexRecoveryGet();
			listToRecover = new ArrayList<DSHandle>();
			// A given handle is queued on its own, whether or not it appears in the recovery
			// table.
			if (handle != null) {
				listToRecover.add(new DSHandle(handle));
			}
			else {
				for (DSIndexRecoveryData data : (List<DSIndexRecoveryData>)recoveryListFromDocuShare) {
					listToRecover.add(data.getHandle());
				}
			}
        }
        catch (Exception e) {
            log.error("  recover: caught this fatal exception trying to access the 'recovery table': " + e.getClass().getName() + " with message " + e.getMessage());
            throw e;
        }
        
        currentBatch = new ArrayList<DSHandle>();
        // chunkSize must be at least 1; with 0 the inner loop takes no handle, and the outer loop
        // never shrinks the list.
        int batchSize = chunkSize;
        int chunk = 0;
        int totalCount = listToRecover.size();
        log.info("  " + getDateString() + ": recover: Starting number of handles for recovery = " + listToRecover.size());
        log.info(" ");
        
        // Each pass moves up to chunkSize handles from the front of listToRecover into
        // currentBatch. For example, 250 handles with chunkSize 100 give batches of 100, 100 and
        // 50.
        while (listToRecover.size() > 0) {
        	batchSize = 0;
        	while (batchSize++ < chunkSize) {
        		if (listToRecover.size() <= 0) break;
        		currentBatch.add(listToRecover.get(0));
        		listToRecover.remove(0);
        	}
        	// Replaces the loop counter, which ends one past chunkSize, with the real batch size;
        	// the last batch can be smaller.
        	batchSize = currentBatch.size();
        	// Prints one "(0 - n): 0/n" starting line before the first batch; the bracketed lines
        	// below report each finished batch.
        	if (chunk == 0)
                log.info("  " + getDateString() + ": chunk (" + chunk + " - " + (chunk+batchSize) + "): " + "0/" + batchSize + "; total " + fullindexedcount + "/" + totalCount);
        	handlesToReindex = new DSHandle[batchSize];
        	
        	try {
        		handlesToReindex = currentBatch.toArray(handlesToReindex);
        		// The Boolean flag asks the server to index metadata only when true; the same call
        		// with false does a full re-index.
        		adminSession.reIndexHandles(handlesToReindex, new Boolean(metadataOnly));
        		if (!metadataOnly) {
	        		// Only a full re-index clears the batch from the recovery table, so handles
	        		// indexed for metadata alone stay queued for a later full recover.
	        		adminSession.indexRecoveryRemove(currentBatch);
	        		fullindexedcount = fullindexedcount + batchSize;
	                log.info("  " + getDateString() + ": chunk [" + chunk + " - " + (chunk+batchSize) + "]: " + batchSize + "/" + batchSize + "; total " + fullindexedcount + "/" + totalCount);
        		}
        		else {
	        		metaindexedcount = metaindexedcount + batchSize;
	                log.info("  " + getDateString() + ": chunk [" + chunk + " - " + (chunk+batchSize) + "]: " + batchSize + "/" + batchSize + "; total " + metaindexedcount + "/" + totalCount);
        		}
        	}
        	catch (Exception e) {
        		// failure handling -- log and move on.
        		if (metadataOnly == false) {
	                log.info("  " + getDateString() + ": chunk [" + chunk + " - " + (chunk+batchSize) + "]: " + "0/" + batchSize + "; total " + fullindexedcount + "/" + totalCount + "; error = " + limitString(e.getMessage(), 60));
        		}
        		else {
	                log.info("  " + getDateString() + ": chunk [" + chunk + " - " + (chunk+batchSize) + "]: " + "0/" + batchSize + "; total " + metaindexedcount + "/" + totalCount + "; error = " + limitString(e.getMessage(), 60));
        		}
        	}
        	// chunk is a running offset into the original list, not a batch number; after batches
        	// of 100 and 100 the third is logged as [200 - 250].
        	chunk = chunk + currentBatch.size();
        	currentBatch.clear();
        }

        log.info(" ");
		if (metadataOnly == false) {
            log.info("  " + getDateString() + ": recover: Number of fully recovered handles  = " + fullindexedcount);
		}
		if (metadataOnly == true) {
            log.info("  " + getDateString() + ": recover: Number of metadata indexed handles = " + metaindexedcount);
		}
		if (metadataOnly == false) {
            // Derived from this run's totals; for example, 250 queued with 200 indexed reports 50
            // not recovered.
            log.info("  " + getDateString() + ": recover: Number of handles not recovered    = " + (totalCount - fullindexedcount));
		}

	}

	//=========================================================
	// autoRecover
	//=========================================================
	private void autoRecover() throws Exception {

		List recoveryList = null;
		List<DSHandle> handlesToReindex = null;

		try {
			// Unlike recover, this reads only the server's recovery table; there is no
			// single-handle option.
			recoveryList = adminSession.indexRecoveryGet();
			// The float comparison is the same as testing the size for zero; an empty table
			// returns before any logging.
			int startingRecoveryListSize = recoveryList.size();
			// nothing to recover?  Then we're done.
			if ((new Float(startingRecoveryListSize)).floatValue() == 0) { return; }
	
	        log.info("  " + getDateString() + ": autoRecover: Starting number of handles for recovery = " + startingRecoveryListSize);
	        log.info(" ");
	        
			// get the list of handles waiting for recovery
	        //
			handlesToReindex = new ArrayList<DSHandle>();
			for (DSIndexRecoveryData data : (List<DSIndexRecoveryData>)recoveryList) {
				handlesToReindex.add(data.getHandle());
			}

			int currentIndex = 0;
			Vector currentChunk = null;
			int numBeingIndexed = 0;
			boolean firstTime = true;
			Map props = null;

			// getNextChunk returns null once currentIndex reaches the end of the list, which ends
			// the loop. With 250 handles, chunks start at 0, 100 and 200, and the last holds 50.
			while ((currentChunk = getNextChunk(handlesToReindex, currentIndex)) != null) {			
				if (firstTime) { 
					firstTime = false;

                	// We're doing this logging to 'print out the status' as the operation progresses.
					log.info("  " + getDateString() + ": chunk (" + currentIndex + " - " + (currentIndex + currentChunk.size()) + "): " + numBeingIndexed + "/" + currentChunk.size() + "; total " + fullindexedcount + "/" + startingRecoveryListSize);
				}

				// A fresh map for each chunk; recoverThisChunk and its recursive calls add to the
				// "ixcount" entry, so afterwards it holds the number of handles in this chunk that
				// were fully indexed.
				props = new HashMap();
				props.put("ixcount", new Integer(0));
				recoverThisChunk(currentChunk, props);		// props comes back with the count of items that were fully indexed in this chunk.
				numBeingIndexed = ((Integer)props.get("ixcount")).intValue();
	            log.info("  " + getDateString() + ": chunk [" + currentIndex + " - " + (currentIndex + currentChunk.size()) + "]: " + numBeingIndexed + "/" + currentChunk.size() + "; total " + fullindexedcount + "/" + startingRecoveryListSize);

				currentIndex = currentIndex + currentChunk.size();
				currentChunk.clear();
				currentChunk = null;
			}

			// print stats
			log.info(" ");
			log.info("  " + getDateString() + ": autoRecover: Number of fully recovered handles = " + fullindexedcount);
	        // Asks the server again instead of subtracting, so handles indexed only for metadata,
	        // which stay in the table, count as not recovered.
	        log.info("  " + getDateString() + ": autoRecover: Number of handles not recovered   = " + adminSession.indexRecoveryGet().size());
		}
		catch (Exception e) {
			log.error("  autoRecover: Caught exception: " + e + " : " + e.getMessage());
		}

	}

	//	=========================================================
	// Private method, getNextChunk: 	Called by the autoRecover() method.  Gets a collection of DSHandles from the (overall)
	//									list of handles to autoRecover, and returns it as a chunk.
	private Vector getNextChunk(List listOfHandles, int currentPosition) throws Exception {

		// Returns null when the list is null or empty or the position is past its end; autoRecover
		// uses that null as its stop signal.
		Vector chunk = null;

		if (listOfHandles == null || listOfHandles.size() == 0 || currentPosition >= listOfHandles.size())
			return null;
		else {
			chunk = new Vector();
			int count = 0;
			// Null entries are skipped, so a chunk holds up to chunkSize non-null handles taken
			// from the list starting at currentPosition.
			for (int i = currentPosition; i < listOfHandles.size(); i++) {
				if (listOfHandles.get(i) != null) { 
					chunk.addElement(listOfHandles.get(i));
					count++;
				}
				if (count >= chunkSize) break;									
			}
	
			return chunk;
		}
	}

	//	=========================================================
	// Private method, recoverThisChunk: 	Called by the autoRecover() method.  Tries to recover as much as it can by
	//									recursively calling itself and halving the list of handles each time it calls
	//									itself.
	private void recoverThisChunk(Vector currentChunk, Map props) throws Exception {

		// Ends the recursion for an empty or null half; with the split sizes used below, that does
		// not happen for a chunk of two or more.
		if (currentChunk == null || currentChunk.size() == 0) return;		// leaf node, will keep unwinding

		DSHandle[] handlesToReindex = null;
		
		try {
			handlesToReindex = (DSHandle[])currentChunk.toArray(new DSHandle[0]);
			adminSession.reIndexHandles(handlesToReindex, new Boolean(false));
			// Counted before indexRecoveryRemove; ixcount holds this chunk's tally for
			// autoRecover, while fullindexedcount is the running total.
			fullindexedcount = fullindexedcount + currentChunk.size();
			int adjustedCount = ((Integer)props.get("ixcount")).intValue() + currentChunk.size();
			props.put("ixcount", new Integer(adjustedCount));
			adminSession.indexRecoveryRemove(currentChunk);
		}
		catch (Exception e) {
		
			// One handle can't be split further, so it is logged and given one metadata-only
			// attempt; success adds to metaindexedcount but leaves the handle in the recovery
			// table.
			if (currentChunk.size() == 1) {
				// last one, nothing left to split
				log.info("  " + getDateString() + "      Error indexing " + vectorToString(currentChunk) + ": " + limitString(e.getMessage(), 60));
				
				// but maybe the metadata can still be indexed
				try {
					log.info("  " + getDateString() + "      Indexing metadata of " + vectorToString(currentChunk) + "...");
					handlesToReindex = (DSHandle[])currentChunk.toArray(new DSHandle[0]);
					adminSession.reIndexHandles(handlesToReindex, new Boolean(true));
					metaindexedcount = metaindexedcount + currentChunk.size();
				}
				catch (Exception ee) {
					log.info("  Error indexing metadata: " + vectorToString(currentChunk) + ": " + ee.getMessage());
				}
			}
			else {
				// For 5 handles, half1 = 2 and half2 = 3, so the halves are elements 0–1 and 2–4.
				// Each half is then retried, and a failing half is split again, so one bad handle
				// costs about log2(n) extra calls.
				int half1 = currentChunk.size() / 2;
				int half2 = currentChunk.size() - half1;
				// Both halves are non-empty here, since the size is at least 2, so getChunk
				// returns a vector and the clear calls below get a non-null value.
				Vector newChunk = getChunk(currentChunk, 0, half1);
				recoverThisChunk(newChunk, props);
				newChunk.clear();
				newChunk = null;
				newChunk = getChunk(currentChunk, half1, half2);
				recoverThisChunk(newChunk, props);
				newChunk.clear();
				newChunk = null;
			}
		}
	}
	
	//	=========================================================
	// Private method, getChunk: 	Takes a chunk of handles and returns a new one.  Used by the
	//								recoverThisChunk() method to divide the chunk by half.
	private Vector getChunk(Vector currentChunk, int currentPosition, int newChunksize) {

		// Returns null for an empty source, a start past the end, or a size of 0; otherwise a new
		// vector with up to newChunksize elements copied from currentPosition.
		Vector newChunk = null;
		int chunksize = 0;

		if (currentChunk == null || currentChunk.size() == 0 || currentPosition >= currentChunk.size() || newChunksize == 0)
			return null;
		else {
			chunksize = 0;
			newChunk = new Vector(newChunksize);
			for (int i = currentPosition; i < currentChunk.size(); i++) {
				newChunk.addElement(currentChunk.elementAt(i));
				chunksize++;
				if (chunksize >= newChunksize) break;									
			}
			return newChunk;
		}
	}

	//=========================================================
	// getDateString
	//=========================================================
	private String getDateString() {
		
		String retval = null;
		// Local time as month-day-year and 24-hour hours:minutes:seconds; this prefixes every
		// progress line.
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		retval = fmt.format(new Date());
		return retval;
	}
	
	//=========================================================
	// limitString
	//=========================================================
	private String limitString(String origString, int numchars) {
		
		String returnString = null;
		
		// Null, empty, a limit of 0 and strings no longer than the limit are returned as they are.
		// A 75-character message with limit 60 becomes its first 60 characters plus "...".
		if (origString == null || origString.length() == 0 || numchars == 0 || origString.length() <= numchars) {
			returnString = origString;
		}
		else
			returnString = origString.substring(0, numchars) + "...";
		
		return returnString;
	}

	//=========================================================
	// report
	//=========================================================
	private void report(boolean quietMode, ArrayList<String> metadataProps) throws Exception {

		List listOfIndexRecoveryData = null;

        // dump the list of handles waiting for recovery
        //
        try {
			// Reads the whole recovery table in one call; any failure is logged and rethrown to
			// main.
			listOfIndexRecoveryData = adminSession.indexRecoveryGet();
			dumpRecoveryData(adminSession, listOfIndexRecoveryData, "Recovery Data:", quietMode, metadataProps);
        }
        catch (Exception e) {
            log.error("  report: Caught this exception " + e.getClass().getName() + " with message " + e.getMessage());
            throw e;
        }

	}
	
	//=================================================================
	// dumpRecoveryData:	Generates the recovery data output.  Gets the 
	//						metadata for each handle to be recovered, AND
	//						includes the stack trace and error message
	//						associated with the handle.
	private void dumpRecoveryData(DSSession s, List<DSIndexRecoveryData> list, String msg, boolean quietMode, ArrayList<String> metadataProps)
        throws Exception {

        // Quiet mode logs only the entry count and writes nothing to the CSV log.
        if (quietMode == true) {
	        log.info(list.size());
	        return;
        }
        
        StringBuffer sb;
        DSObject obj;

        try {
        	DSSelectSet selectSet = new DSSelectSet();
            
            sb = new StringBuffer();
            
            // With property names given, the select set limits the fetch to those properties;
            // without them, objects are not fetched at all.
            if (metadataProps.size() > 0) {
				selectSet = new DSSelectSet((String[])metadataProps.toArray(new String[metadataProps.size()]));
            }

            log.info(msg);
            // The CSV log gets a timestamped heading line before the rows.
            csvlog.info(new Date() + ": " + msg);
            
            for (DSIndexRecoveryData data : list) {

                // Each row is handle, quoted message, quoted stack trace and failure date,
                // separated by commas.
                sb.append(data.getHandle() + ", " +
                          "'" + data.getMessageString() + "', " + 
                          "'" + data.getStackTrace() + "', " + 
                          data.getFailureDate());

                if (metadataProps.size() > 0) {
	                try {
	                    obj = s.getObject(data.getHandle(), (DSSelectSet)selectSet);
	                    for (String prop : metadataProps) {
		                    sb.append(", " + prop + ": " + obj.get(prop));
	                    }
	                }
	                catch (DSException e) {
	                    log.error("  dumpRecoveryData: Properties not available on object " + data.getHandle() + " due to this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
	                }
                }
                
                String logString = null;
                // The console copy is cut to 100 characters plus "..."; the CSV log below always
                // gets the full row.
                if (sb.length() > 100) { 
                	logString = sb.substring(0,100) + "...";
                }
                else {
                	logString = sb.toString();
                }
                log.info(logString);
                csvlog.info(sb.toString());
                
                // Empties the buffer so the next entry starts a new row.
                sb.delete(0,sb.length());
            }
        }
        catch (Exception e) {
            log.error("  dumpRecoveryData: Caught exception: " + e + ": " + e.getMessage());
            throw e;
        }

    }

	
	//=========================================================
	// setupLogging:	Creates the recoverIndex log and csv
	//					files, reusing the file size and backup
	//					settings from the log4j config file.
	private void setupLogging() throws Exception {

		// Both files go in the logs folder under the DocuShare directory.
		String recoverIndexLog = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator + "recoverIndex.log";
		String recoverIndexCsv = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator + "recoverIndex.csv";

		String log4jConfig = DSUtil.getConfigLocation("log4j.config");
		
		Properties props = new Properties();
	    // The log4j config file must have the R appender's MaxFileSize and MaxBackupIndex; if
	    // either is missing, the setProperty calls below get null and throw a
	    // NullPointerException.
	    props.load(new FileInputStream(log4jConfig));
	    
	    String MaxFileSize = props.getProperty("log4j.appender.R.MaxFileSize");
	    String MaxBackupIndex = props.getProperty("log4j.appender.R.MaxBackupIndex");
	    int numberOfBackups = 1;
	    int numberOfCsvLogs = 1;
		
		// Replaces the root setup, so general logging goes only to recoverIndex.log and to the
		// console as bare messages.
		props.setProperty("log4j.rootCategory","info, R, stdout");
	    props.setProperty("log4j.appender.stdout","org.apache.log4j.ConsoleAppender");
	    props.setProperty("log4j.appender.stdout.layout","org.apache.log4j.PatternLayout");
	    props.setProperty("log4j.appender.stdout.layout.ConversionPattern","%m%n");
	    props.setProperty("log4j.appender.R","org.apache.log4j.RollingFileAppender");
	    props.setProperty("log4j.appender.R.File",recoverIndexLog);
	    props.setProperty("log4j.appender.R.MaxFileSize",MaxFileSize);
	    props.setProperty("log4j.appender.R.MaxBackupIndex",MaxBackupIndex);
	    props.setProperty("log4j.appender.R.layout","org.apache.log4j.PatternLayout");
	    props.setProperty("log4j.appender.R.layout.ConversionPattern","%d{yyyyMMdd HH:mm:ss} - %m%n");
	    // Gives csvlogger its own rolling file with message-only lines, for rows that other tools
	    // can read.
	    props.setProperty("log4j.logger.csvlogger","info, csv");
	    props.setProperty("log4j.appender.csv","org.apache.log4j.RollingFileAppender");
	    props.setProperty("log4j.appender.csv.File",recoverIndexCsv);
	    props.setProperty("log4j.appender.csv.MaxFileSize",MaxFileSize);
	    props.setProperty("log4j.appender.csv.MaxBackupIndex",MaxBackupIndex);
	    props.setProperty("log4j.appender.csv.layout","org.apache.log4j.PatternLayout");
	    props.setProperty("log4j.appender.csv.layout.ConversionPattern","%m%n");
	    // Without this, CSV rows would also go to the root appenders and show up twice on the
	    // console and in recoverIndex.log.
	    props.setProperty("log4j.additivity.csvlogger","false");
	    
	    PropertyConfigurator.configure(props);
	    // Must come after configure so the logger gets the csv appender set up above.
	    csvlog = Logger.getLogger("csvlogger");
	    
	}

	//=========================================================
	// displayArgs
	//=========================================================
	private static String displayArgs(String[] args) {
		
		String retval = "";
		
		// Null or no arguments give an empty string; otherwise each argument is followed by a
		// space, trailing one included.
		if (args == null || args.length == 0) return retval;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i] + " ");
		}
		retval = sb.toString();
		
		return retval;
	}
	
	//=========================================================
	// msToTimeString
	//=========================================================
	private static String msToTimeString(long elapsedTime) {
		
		String retval = null;
		
		// For example, 3,723,456 ms is 1 hour, then 123,456 ms left is 2 minutes, then 3,456 ms is
		// 3 seconds and 456 ms, giving "1h:2m:3s:456ms".
		long hours = elapsedTime / (1000 * 60 * 60);
		long minutes = (elapsedTime % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = ((elapsedTime % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
		long milliseconds = ((elapsedTime % (1000 * 60 * 60)) % (1000 * 60)) % 1000;
		
		retval = hours + "h:" + minutes + "m:" + seconds + "s:" + milliseconds + "ms";

		return retval;
	}
	
	//=========================================================
	// vectorToString
	//=========================================================
	private String vectorToString(Vector chunkToIndex) {
		
		String retval = null;
		
		// Returns null, not an empty string, for an empty chunk; elements must be DSHandle or the
		// cast throws.
		if (chunkToIndex == null || chunkToIndex.size() == 0) return retval;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chunkToIndex.size(); i++) {
			sb.append(((DSHandle)(chunkToIndex.elementAt(i))).toString());
			if (i < (chunkToIndex.size() - 1)) sb.append(", ");
		}
		retval = sb.toString();

		return retval;
	}

	//=========================================================
	// main
	//=========================================================
	public static void main(String[] args) {

		int runreport = 0;
		int runrecover = 0;
		int runautorecover = 0;
		
		boolean metadataOnly = false;
		
		boolean quietMode = false;
		
		ArrayList<String> metadataProps = new ArrayList<String>();
		
		String startingHandleString = null;
		int chunksize = 100;		// default, overridden by -chunksize
		
		// parse the command-line args
		if (args.length >= 1) {
			// Only the first argument picks the mode; further arguments that fit none of the
			// patterns below are ignored, so "-recover -foo" runs a full recovery.
			if (args[0].equalsIgnoreCase("-report")) {
				// just do the report
				runreport = 1;
				// -q and -metadata exclude each other, since only args[1] is checked; every
				// argument after -metadata is taken as a property name.
				if (args.length >= 2 && args[1].equalsIgnoreCase("-q")) {
					quietMode = true;
				}
				else if (args.length >= 2 && args[1].equalsIgnoreCase("-metadata")) {
					for (int i = 2; i < args.length; i++) {
						metadataProps.add(args[i]);
					}
				}
			}
			else if (args[0].equalsIgnoreCase("-recover") || args[0].equalsIgnoreCase("-recoverMetadata")) {
				// do the recover (out of the recovery table) operation
				if (args[0].equalsIgnoreCase("-recoverMetadata")) metadataOnly = true;
				runrecover = 1;
				// The three-argument form compares "-handle" case-sensitively, while the
				// five-argument form ignores case.
				if (args.length == 3 && args[1].equals("-handle")) {
					startingHandleString = args[2];
				}
				else  if (args.length == 5 && args[1].equalsIgnoreCase("-handle") && args[3].equalsIgnoreCase("-chunksize")) {
					startingHandleString = args[2];
					// Integer.parseInt is outside the try block, so a non-numeric chunk size
					// throws NumberFormatException and ends the run before any connection.
					chunksize = Integer.parseInt(args[4]);
				}
				else if (args.length == 3 && args[1].equalsIgnoreCase("-chunksize")) {
					chunksize = Integer.parseInt(args[2]);
				}
			}
			else if (args[0].equalsIgnoreCase("-autorecover")) {
				runautorecover = 1;
			}
		}

		// This section just invokes the BasicConfigurator to use a PatternLayout on ConsoleAppender.
		// We're doing this for the startup info that goes to the console.
		BasicConfigurator.configure(
        new ConsoleAppender(new PatternLayout("%m")));

		// if no valid command-line args, display help
		if (runreport == 0 && runrecover == 0 && runautorecover == 0) {
			System.out.println("recoverIndex -report\t\t\t\t\t\t\t\t\t\t\t- do a report, rendering the bad handles, times, error message, and stack trace, if any.");
			System.out.println("recoverIndex -report -q\t\t\t\t\t\t\t\t\t\t- outputs the number of objects that appear in the recovery list, but doesn't output the objects themselves");
			System.out.println("recoverIndex -report -metadata propName1 propName2 ... propNameN\t- same report as above, but also renders the value of the property names ");
			System.out.println("recoverIndex -recover\t\t\t\t\t\t\t\t\t\t\t- recover everything");
			System.out.println("recoverIndex -recover -handle Document-123\t\t\t\t\t\t- recover the given handle");
			System.out.println("recoverIndex -recover [-handle Document-123] -chunksize n\t\t- do the recover operation with the given chunksize.  n is a positive non-zero integer");
			System.out.println("recoverIndex -recoverMetadata\t\t\t\t\t\t\t\t\t- recover everything, but without attempting to full-text index document content");
			System.out.println("recoverIndex -recoverMetadata -handle Document-123\t\t\t\t- recover the given handle, but without attempting to full-text index document content");
			System.out.println("recoverIndex -recoverMetadata [-handle Document-123] -chunksize n\t- do the recoverMetadata operation with the given chunksize.  n is a positive non-zero integer");
			System.out.println("recoverIndex -autorecover\t\t\t\t\t\t\t\t\t\t- recovers all recoverable handles.");
			System.out.println("recoverIndex -help\t\t\t\t\t\t\t\t\t\t\t\t- this help text");
			System.out.println("recoverIndex -h\t\t\t\t\t\t\t\t\t\t\t\t- this help text");
			System.exit(-1);
		}
		
		long startingTime = (new Date()).getTime();

		// do it!
        try {
        	
            // Connecting and setting up the log files happen in the constructor, so a failure here
            // skips every mode and goes to the catch below.
            recoverIndex ri = new recoverIndex();

            log.info("recoverIndex " + displayArgs(args) + ": started.");
            if (runrecover != 0) {
                ri.recover(startingHandleString, chunksize, metadataOnly);
            }
            else if (runautorecover != 0) {
            	ri.autoRecover();
            }
            else {
                // Report is the remaining case: the check above ensures one of the three flags is
                // set.
                ri.report(quietMode, metadataProps);
            }
        
        }
        catch (Exception e) {
            log.error("Caught exception: " + e + ": " + e.getMessage());
        }
        
		long stoppingTime = (new Date()).getTime();
        log.info("recoverIndex: done.");
		log.info("Elapsed time: " + msToTimeString(stoppingTime - startingTime));
        // Exits with 0 even when the catch above ran; only the help path returns -1.
        System.exit(0);

	}

}
