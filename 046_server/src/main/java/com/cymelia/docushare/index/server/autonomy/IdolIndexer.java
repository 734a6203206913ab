/*
 * Implements the Indexer interface for the IDOL search back end. Job submission goes to a shared
 * IdolIndexMgr, and database create, delete, reset, compact and resync calls go to IdolAdmin. One
 * instance is kept in a static field by getIdolIndexer. Its constructor gets the manager and loads
 * per-MIME-type indexable flags from a resource bundle into the static map that canIndex reads.
 * init should run before indexing: it checks that the DiSH, IDOL, extra content and
 * FileSystemFetch servers report Running, retrying IDOL within a time budget. close releases the
 * shared manager and map.
 */
package com.cymelia.docushare.index.server.autonomy;

import com.autonomy.aci.AciResponse;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.Indexer;
import com.cymelia.docushare.index.server.JobData;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class IdolIndexer implements Indexer
{		
	/**
	 * Lazily created by the first getIdolIndexer call and returned unchanged afterwards.
	 */
	private static IdolIndexer indexer = null;
	/**
	 * Static, so building another instance replaces the manager seen by every instance, and close
	 * clears it for all of them.
	 */
	private static IdolIndexMgr ixmgr = null;
	/**
	 * Maps a MIME type string to a Boolean flag; filled only by loadIndexableData and read by
	 * canIndex.
	 */
	public static Map indexableMap = null;
	/**
	 * In minutes. Each retry loop in init compares retry * 30000 ms with init_timeout * 60000 ms,
	 * so the default 60 allows 3,600,000 / 30,000 = 120 failed polls.
	 */
	private static int init_timeout = 60; // default timeout in min. 
		
	//Log4j logging category
	static Logger cat = Logger.getLogger(IdolIndexer.class);
	
	//resource bundle name
	private static final String indexabledata = "com.cymelia.docushare.index.server.autonomy.Index";
    
   	/**
   	 * Any failure, including a missing resource bundle, is rethrown as a DSException with
   	 * CAUGHT_EXCEPTION.
   	 */
   	public IdolIndexer() throws DSException		
   	{	
		cat.info("IdolIndexer: creating new instance...");
		try
		{	
			ixmgr = IdolIndexMgr.getIdolIndexMgr();
			indexableMap = new HashMap();
			// The map must exist first, because loadIndexableData is static and writes straight
			// into it.
			loadIndexableData();
		}		
		catch (Exception e) {
			cat.error("IdolIndexer: Caught exception: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer: Caught exception: " + e.getMessage());
		}
	}
     	
	public static IdolIndexer getIdolIndexer() throws DSException
	{
		if(indexer == null)
			indexer = new IdolIndexer();
		return indexer;
	}

	public void init(Object clientdata) throws DSException
	{						
		cat.info("IdolIndexer.init: called...");
        
		// read start server timeout (in minutes)
		String tm = IndexServerConfig.getProperty("idolInitTimeout");
		// A non-numeric value is ignored and the previous timeout stays in effect.
		if(tm != null && tm.length() != 0)
		{
			try {
				init_timeout = Integer.parseInt(tm);
			}
			catch (Exception ie) {}
		}
		
		try {
			String installdir = IndexServerConfig.getIndexerProperty(IndexerConstants.INSTALL_DIR);
			IdolServerConfig icfg = new IdolServerConfig(installdir);
			
	        // check DiSH service status
			int dishport = stringToInt(icfg.getDiSHConfigProperty("Service","ServicePort"));
			// stringToInt returns -1 for a null or unparsable value, so -1 here means the port is
			// missing or invalid.
			if(dishport == -1)
				throw new DSException(DSException.INTERNAL_ERROR, "Invalid DiSH service port.");
			String dishhost = icfg.getdishHost();
			// Only the DiSH host falls back to localhost; the IDOL and FileSystemFetch hosts are
			// used as returned.
			if(dishhost == null) dishhost = "localhost";
				
			String resp = null, stat = null;
			try {
				resp = IdolAdmin.doHttpAction("GetStatus",null,dishhost,dishport);
				stat = IdolAdmin.getTagValue(resp,"RESPONSE");
			}
			catch (Exception e) {
				// A failed call uses the exception message as the status, so it fails the Running
				// check below.
				stat = e.getMessage();
			}
			cat.info("IdolIndexer.init: dish status = " + stat);
			if(!stat.equalsIgnoreCase("Running"))
				throw new DSException(DSException.INTERNAL_ERROR, "DiSH server is not running.");

	        // check idol service status
			String idolhost = icfg.getidolHost();	
			int isvcport = stringToInt(icfg.getIDOLConfigProperty("Service","ServicePort"));
			if(isvcport == -1)
				throw new DSException(DSException.INTERNAL_ERROR, "Invalid IDOL service port.");

			// Polls the IDOL service status every 30 s until it is Running. With init_timeout 5
			// the budget is 300,000 ms, so the 10th failure throws.
			int retry = 0;
			int sleepms = 30000;
			do {
				try {
					resp = IdolAdmin.doHttpAction("GetStatus",null,idolhost,isvcport);
					stat = IdolAdmin.getTagValue(resp,"RESPONSE");
				}
				catch (Exception e) {
					stat = e.getMessage();
				}
				cat.info("IdolIndexer.init: idol status = " + stat);
				if(stat.equalsIgnoreCase("Running"))
					break;
				++retry;
				cat.info("IdolIndexer.init: Retrying on idol server ("+retry+")...");
				// Checked before sleeping, so the last failed poll throws at once instead of
				// waiting another 30 s.
				if((retry*sleepms) >= (init_timeout*60000))
					throw new DSException(DSException.INTERNAL_ERROR, "IDOL server is not running.");
				try {
					Thread.sleep(sleepms);
		        }
				catch (Exception ie) {}
			} while(true);

			// check idol status via aci
			int aciport = stringToInt(icfg.getIDOLConfigProperty("Server","Port"));
			if(aciport == -1)
				throw new DSException(DSException.INTERNAL_ERROR, "Invalid IDOL aci port.");
		
			// One retry counter covers all three failure kinds below: no component element, an ACI
			// exception, or a component that is not Running.
			retry = 0;
			boolean doretry = false;
			do {
				AciResponse comp = null;
				try {
					doretry = false;
					AciResponse aciresp = IdolAdmin.doAction("GetStatus",null,idolhost,aciport);					
					comp = aciresp.findFirstOccurrence("component");
					if(comp == null) {
						cat.info("IdolIndexer.init: [1] Retrying on idol components ("+retry+")...");
						++retry;
						if((retry*sleepms) >= (init_timeout*60000))
							throw new DSException(DSException.INTERNAL_ERROR, "IDOL server and its component(s) are not running.");
						try {
							Thread.sleep(sleepms);
						}
						catch (Exception ie) {}
						// In a do-while, continue jumps to the while(true) test, so the ACI status
						// is polled again.
						continue;
					}
				}
				catch (Exception e) {
					cat.error("IdolIndexer.init: exception calling idol getstatus: " + e.getMessage());					
					cat.info("IdolIndexer.init: [1] Retrying ("+retry+")...");
					++retry;
					if((retry*sleepms) >= (init_timeout*60000))
						throw new DSException(DSException.INTERNAL_ERROR, "IDOL server and its component(s) are not running.");
					try {
						Thread.sleep(sleepms);
					}
					catch (Exception ie) {}
					continue;
				}
					
				// Walks the children of the first component element. The first child whose status
				// is not Running sets doretry, sleeps and breaks out, so the outer loop polls
				// again.
				AciResponse chcomp = comp.child();
				while((chcomp != null) && !doretry) {
					String name = chcomp.getName();
					stat = chcomp.getTagValue("status","");
					cat.info("IdolIndexer.init: " + name + " status = " + stat);
					if(stat == null || !stat.equalsIgnoreCase("Running")) {											
						doretry = true;
						++retry;
						if((retry*sleepms) >= (init_timeout*60000))
							throw new DSException(DSException.INTERNAL_ERROR, name + " server is not running.");
						try {
							Thread.sleep(sleepms);
						}
						catch (Exception ie) {}
						break;
					}
					chcomp = chcomp.next();					
				}
				// Reached with doretry false when every child reported Running, or when the
				// component has no children.
				if(!doretry)
					break;
				
				cat.info("IdolIndexer.init: [2] Retrying on idol components ("+retry+")...");
			} while(true);
			
			// multiple contents?
			int contentcount = icfg.getContentCount();
			Vector vcontents = icfg.getContents();
			// Extra content servers are checked only when more than one content is configured.
			// Each is polled once with no retry, and an unparsable port stays 0.
			if(contentcount > 1)
			{
				for (int i=0; i<vcontents.size(); i++) {
					Map cmap = (Map)vcontents.elementAt(i);
					String str = (String)cmap.get("Service.ServicePort"); 
					int svcport = 0;
					try {
						svcport = Integer.parseInt(str);
					}
					catch (Exception ie) {}
					try {
						resp = IdolAdmin.doHttpAction("GetStatus",null,idolhost,svcport);
						stat = IdolAdmin.getTagValue(resp,"RESPONSE");
					}
					catch (Exception e) {
						stat = e.getMessage();
					}
					cat.info("IdolIndexer.init: content"+i+" status = " + stat);
					if(!stat.equalsIgnoreCase("Running"))
						throw new DSException(DSException.INTERNAL_ERROR, "content"+i+" server is not running.");
				}
			}
				
			// FileSystemFetch
			int fsfport = stringToInt(icfg.getFSFConfigProperty("Service","ServicePort"));
			if(fsfport == -1)
				throw new DSException(DSException.INTERNAL_ERROR, "Invalid FileSystemFetch service port.");
			String fsfhost = icfg.getfsfHost();				
			try {
				resp = IdolAdmin.doHttpAction("GetStatus",null,fsfhost,fsfport);
				stat = IdolAdmin.getTagValue(resp,"RESPONSE");
			}
			catch (Exception e) {
				stat = e.getMessage();
			}
			cat.info("IdolIndexer.init: fsf status = " + stat);
			if(!stat.equalsIgnoreCase("Running"))
				throw new DSException(DSException.INTERNAL_ERROR, "FileSystemFetch server is not running.");
		}
		catch (Exception e) {
			// Also wraps the DSExceptions thrown above, so callers always see CAUGHT_EXCEPTION
			// with the inner exception's text.
			cat.error("IdolIndexer.init: Caught exception: " + e + ": " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.init: Caught exception: " + e + ": " + e.getMessage());
		}
	}
		
	
	public boolean submit(JobData job, Object clientdata) throws DSException
	{	
		boolean baccepted = false;
		// A null job is logged and reported as accepted (true) without reaching the manager.
		if(job == null) {
			cat.error("IdolIndexer.submit: Job is null. No job to process. Skipping.");
			return true;
		}
		baccepted = ixmgr.submit(job, clientdata);
		return baccepted;
	}

	
	public void createIndex(Object clientdata) throws DSException
	{
		try {
			// clientdata must be an Integer or null; null selects database 0. Any other type
			// throws ClassCastException, which is rethrown as DSException.
			int id = clientdata == null ? 0 : ((Integer)clientdata).intValue();
			IdolAdmin.getIdolAdmin().createDB(id);
		}
		catch (Exception e) {
			cat.error("IdolIndexer.createIndex: Caught exception: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.createIndex: Caught exception: " + e.getMessage());
		}
	}

	public void deleteIndex(Object clientdata) throws DSException
	{
		try {
			int id = clientdata == null ? 0 : ((Integer)clientdata).intValue();
			// Builds the database name here: id 3 gives "db_3". createIndex passes only the number
			// to createDB.
			String dbname = "db_" + id;
			IdolAdmin.getIdolAdmin().deleteDB(dbname);
		}
		catch (Exception e) {
			cat.error("IdolIndexer.deleteIndex: Caught exception: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.deleteIndex: Caught exception: " + e.getMessage());
		}
	}
	
	/**
	 * Steps run in order: delete all databases, create db_0, reset, pause 5 s, then resync. A
	 * failed delete or create throws at once; reset and resync each retry.
	 */
	public void resetIndex(Object clientdata) throws DSException
	{
		int retrycount = 0;
		// delete all dbs
		try {
			IdolAdmin.getIdolAdmin().deleteAllDBs();
		}
		catch (Exception e) {
			cat.error("IdolIndexer.resetIndex: Caught exception deleting all DBs: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.resetIndex: Caught exception deleting all DBs: " + e.getMessage());
		}
		
		// create db_0
		try {
			IdolAdmin.getIdolAdmin().createDB(0);
		}
		catch (Exception e) {
			cat.error("IdolIndexer.resetIndex: Caught exception creating db_0: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.resetIndex: Caught exception creating db_0: " + e.getMessage());
		}
			
		// reset db
		retrycount = 0;
		do {
			try {
				IdolAdmin.getIdolAdmin().resetDBs();
				break;
			}
			catch (Exception e) {
				cat.error("IdolIndexer.resetIndex("+retrycount+"): resetDB: Caught exception: " + e.getMessage());
				// The counter is pre-incremented, so the 11th consecutive failure throws, giving
				// at most 11 attempts 1 s apart.
				if(++retrycount > 10)
					throw new DSException(DSException.CAUGHT_EXCEPTION,
							"IdolIndexer.resetIndex: resetDB: Caught exception: " + e.getMessage());
				try {
					Thread.sleep(1000);
				}
				catch (Exception ie) {}
			}
		} while(true);

		// give time
		try {
			// Fixed 5 s pause between the reset and the resync.
			Thread.sleep(5000);
		}
		catch (Exception ie) {}
		
		// dresync
		retrycount = 0;
		do {
			try {
				IdolAdmin.getIdolAdmin().dreSync();
				break;
			}
			catch (Exception e) {
				cat.error("IdolIndexer.resetIndex("+retrycount+"): dreSync: Caught exception: " + e.getMessage());
				// Same limit as the reset loop: at most 11 dreSync attempts, 1 s apart.
				if(++retrycount > 10)
					throw new DSException(DSException.CAUGHT_EXCEPTION,
							"IdolIndexer.resetIndex: dreSync: Caught exception: " + e.getMessage());
				try {
					Thread.sleep(1000);
				}
				catch (Exception ie) {}
			}
		} while(true);
	}
	
	public void optimizeIndex(Object clientdata) throws DSException
	{
		try {
			String command = (String) clientdata;
			// Only the exact string "DRECOMPACT" compacts; other strings or null do nothing. A
			// non-String clientdata throws ClassCastException, which is rethrown as DSException.
			if (command != null && command.equals("DRECOMPACT")) {				
				IdolAdmin.getIdolAdmin().compactDBs();				
			}
		}
		catch (Exception e) {
			cat.error("IdolIndexer.optimizeIndex: Caught exception: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.optimizeIndex: Caught exception: " + e.getMessage());
		}
	}
	
	public boolean canIndex(String mimetype, Object clientdata)
	{
		// A MIME type absent from the bundle is treated as not indexable.
		if (indexableMap.containsKey(mimetype))
			return ((Boolean)indexableMap.get(mimetype)).booleanValue();
		else 
			return false;			
	}
	
	public void close(Object clientdata)
	{
		// Both fields are static, so this clears state shared by every instance.
		if(ixmgr != null) {
			ixmgr.close();
			ixmgr = null;
		}
		
		if(indexableMap != null) {
			indexableMap.clear();
			indexableMap = null;
		}
	}
	
	public void updateConfig(Object clientdata) throws DSException
	{
		ixmgr.updateConfigData();
	}
	
	public void execute(String command, Object param, Object clientdata)
		throws DSException
	{
		if (cat.isDebugEnabled())
			cat.debug("IdolIndexer.execute: called; command = " + command + "; param = " + param + "; clientdata = " + clientdata);
		
		try {
			// DRESYNC is the only command acted on; any other command returns without doing
			// anything.
			if (command.equals("DRESYNC")) {
				IdolAdmin.getIdolAdmin().dreSync();
			}			
		}
		catch (Exception e) {
			cat.error("IdolIndexer.execute: Caught exception: " + e + "; " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION,
					"IdolIndexer.execute: Caught exception: " + e + "; " + e.getMessage());
		}
	}
	
	private static void loadIndexableData()
	{
		ResourceBundle res = ResourceBundle.getBundle(indexabledata);
		if (res == null)
			return;
		
		Enumeration e = res.getKeys();
		if (e != null) {
			while (e.hasMoreElements()) {
				String mimetype = (String) e.nextElement();				
				String val = res.getString(mimetype);
				// An empty value or "0" gives false and "1" gives true. Any other value is read as
				// a comma-separated OS name list, e.g. "Linux,SunOS" is true when os.name contains
				// either name.
				if(val == null || val.length() == 0 || val.equals("0")) {
					cat.info("loadIndexableData: adding " + mimetype + " = 0");
					indexableMap.put(mimetype, new Boolean(false));
				}
				else {
					if(val.equals("1")) {
						cat.info("loadIndexableData: adding " + mimetype + " = 1");
						indexableMap.put(mimetype, new Boolean(true));
					}
					else {
						// value is a comma-separated list of OS names
						boolean isEnabled = isOSEnabled(val);
						cat.info("loadIndexableData: adding " + mimetype + " = " + (isEnabled ? "1" : "0") + " for this OS.");
						indexableMap.put(mimetype, new Boolean(isEnabled));
					}
				}
			}
		}
	}

	private static boolean isOSEnabled(String val)
	{
		if (cat.isDebugEnabled())
			cat.debug("isOSEnabled: called with value = " + val);
		// Returns false for null, empty or all-whitespace values before os.name is read.
		if(val == null || val.length() == 0 || val.trim().length() == 0)
			return false;
		
		String osname = System.getProperty("os.name").toLowerCase();
		String str  = val.trim();
		StringTokenizer stok = new StringTokenizer(str,",");
		String osn;
		while(stok.hasMoreTokens()) {
			osn = stok.nextToken().trim();
			if(osn == null || osn.length() == 0)
				continue;
			// A case-insensitive substring test: token "linux" matches os.name "Linux" because
			// both sides are lowercased first. Blank tokens such as the gap in "a,,b" are skipped.
			if(osname.indexOf(osn.toLowerCase()) != -1) {
				if (cat.isDebugEnabled())
					cat.debug("isOSEnabled: returning true.");
				return true;
			}
		}
		if (cat.isDebugEnabled())
			cat.debug("isOSEnabled: returning false.");
		return false;
	}
	
	private int stringToInt(String str)
	{
		// -1 is the failure value, so callers treat -1 as an invalid port.
		int result = -1;
		try {
			result = Integer.parseInt(str);
		}
		catch (Exception ie) {}
		return result;
	}
	
	/* 
	 * redo an incomplete update summary.
	 */	
	public int redoUpdateSummary(Vector handles) throws DSException
	{
		// Passes true as the second argument to processSummary and returns that call's result
		// unchanged.
		UpdateSummary up = UpdateSummary.getUpdateSummary();
		return up.processSummary(handles,true);
	}
	
}
