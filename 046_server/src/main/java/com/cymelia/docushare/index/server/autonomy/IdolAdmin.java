package com.cymelia.docushare.index.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciCache;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.index.server.IndexServerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IdolAdmin
{
	private	static	IdolAdmin		admin		= null;

    static Logger cat = Logger.getLogger(IdolAdmin.class);

	private IdolAdmin()
	{
	}

	public static IdolAdmin getIdolAdmin()
	{
		// Created on first call, with no locking.
		if(admin == null)
			admin = new IdolAdmin();
		return admin;
	}

	/**
	 * @param id  Get the contentid index when building DRE db name
	 * @exception Exception thrown to caller on error
	 */
	public void createDB(int id) throws Exception
	{
		// The database name is "db_" followed by the id; for example, 3 gives db_3.
		String jid = null, command = "DRECREATEDBASE",  dbname = "db_"+id;
		cat.info("IdolAdmin.createDB: creating db, name = "+dbname);
		jid = doCommand(command, dbname); 
		cat.info("Database created with jid = "+jid);
		// Blocks until the server's create job finishes, so the database exists when this returns.
		waitForJobCompletion(jid);
	}

	/**
	 * @param dbname  The DRE db name to remove
	 * @exception Exception thrown to caller on error
	 */
	public void deleteDB(String dbname) throws Exception
	{
		String jid = null, command = "DREREMOVEDBASE";
		cat.info("IdolAdmin.deleteDB: deleting db, name = "+dbname);
		jid = doCommand(command, dbname); 
		cat.info("Database deleted with jid = "+jid);
		waitForJobCompletion(jid);
	}

	/**
	 * @exception Exception thrown to caller on error
	 */
	public void deleteAllDBs() throws Exception
	{
		// Databases are removed one at a time, each waiting for its job before the next begins.
		Vector dbs = getAllDBs();
		if (dbs == null)
			throw new Exception("IdolAdmin.deleteAllDBs: could not get the database list.");
		for(int i=0; i<dbs.size(); i++) {
			deleteDB((String)dbs.elementAt(i));
			cat.info("IdolAdmin.deleteAllDBs: deleted "+(String)dbs.elementAt(i));
		}
	}

	/**
	 * @exception Exception thrown to caller on error
	 */
	public void resetDBs() throws Exception
	{
		String jid = null;
		cat.info("IdolAdmin.resetDBs: calling DREINITIAL...");
        // Sends DREINITIAL with no database name and waits for that job to finish.
        jid = doCommand("DREINITIAL", null); 
		waitForJobCompletion(jid);
	}

	/**
	 * @exception Exception thrown to caller on error
	 */
	public void dreSync() throws Exception
	{
		String jid = null;
		cat.info("IdolAdmin.dreSync: calling DRESYNC...");
        jid = doCommand("DRESYNC", null); 
		waitForJobCompletion(jid);
	}

	/**
	 * @exception Exception thrown to caller on error
	 */
	public void compactDBs() throws Exception
	{
		String jid = null, command = "DRECOMPACT";
		cat.info("IdolAdmin.compactDBs: calling DRECOMPACT...");
		jid = doCommand(command, null); 
		waitForJobCompletion(jid);
	}

	/**
	 * Execute an arbitrary IDOL INdexer DRE function via an HTTP GET request.
	 * @param command	The command string to execute
	 * @param dbname	The dbname param
	 * @exception Exception thrown to caller on error
	 * @return String	a jobid
	 */
	public String doCommand(String command, String dbname) throws Exception
	{
		String			response = null;
		String			sidolurl = "http://"+IdolIndexMgr.idolServer+":"+IdolIndexMgr.iNDXPort+"/"+command;
		String			id = null;

		// A null or empty dbname sends the command without any query string.
		if(dbname != null && dbname.length()!=0) {
			sidolurl += "?DREDbName="+dbname;
		}

		// connect to indexer thru http to execute command
		URL idolurl = new URL(sidolurl);
		URLConnection uconn = null;

		try {
			if(cat.isDebugEnabled()) cat.debug("Opening connection...");
			uconn = idolurl.openConnection();
			uconn.setDoOutput(true);
			if(cat.isDebugEnabled()) cat.debug("connecting...");
			uconn.connect();
		}
		catch(Exception ie) {
			cat.error("Error connecting: "+ie.getMessage());
			throw ie;
		}

		// get the job id
		if(cat.isDebugEnabled()) cat.debug("Getting response...");
		try {
			BufferedReader in = 
				new BufferedReader(new InputStreamReader(uconn.getInputStream()));

			while ((response = in.readLine()) != null) {
				if(response.startsWith("INDEXID"))	{
					// Takes the text after the first "=" on an INDEXID line. If there are several
					// such lines, the last one wins; if there are none, null is returned. A line
					// with nothing after "=" throws, and that exception is logged and rethrown.
					id = response.split("=")[1];
				}
			}
		}
		catch(Exception e2) {
			cat.error("Error getting response: "+e2.getMessage());
			throw e2;
		}
		return id;
	}

	/**
	 * Add the idx to the DRE db "db_0", via an http "DREADD".
	 * @param idxfilename	The intermediate idx file name.
	 * @exception Exception thrown to caller on error
	 * @return String	a jobid
	 */
	public String dreAdd(String idxfilename) throws Exception
	{
		String			response = null;
		// idxfilename is placed straight after "?", so it must already be a query parameter
		// string; the target database is always db_0.
		String			sidolurl = "http://"+IdolIndexMgr.idolServer+":"+IdolIndexMgr.iNDXPort+
					"/DREADD?"+idxfilename+"&DREDbName=db_0";
		String			id = null;

		// connect to indexer thru http to execute command
		URL idolurl = new URL(sidolurl);
		URLConnection uconn = null;

		try {
			if(cat.isDebugEnabled()) cat.debug("Opening connection...");
			uconn = idolurl.openConnection();
			uconn.setDoOutput(true);
			if(cat.isDebugEnabled()) cat.debug("connecting...");
			uconn.connect();
		}
		catch(Exception ie) {
			cat.error("Error connecting: "+ie.getMessage());
			throw ie;
		}

		// get the job id
		if(cat.isDebugEnabled()) cat.debug("Getting response...");
		try {
			BufferedReader in = 
				new BufferedReader(new InputStreamReader(uconn.getInputStream()));

			while ((response = in.readLine()) != null) {
				if(response.startsWith("INDEXID"))	{
					// Same parsing as doCommand: the last INDEXID line wins, and null is returned
					// if none is found.
					id = response.split("=")[1];
				}
			}
		}
		catch(Exception e2) {
			cat.error("Error getting response: "+e2.getMessage());
			throw e2;
		}
		return id;
	}


	/**
	 * Execute an arbitrary IDOL http action.
	 * @param command	The command to execute.
	 * @param param		Optional parameter to command.
	 * @param port		Server port connect to, via http.
	 * @exception Exception thrown to caller on error
	 * @return String	the http get http output (after http headers)
	 */
	public static String	doHttpAction(String command, String param, int port) throws Exception
	{
        return doHttpAction(command, param, "localhost", port);
    }

	/**
	 * Execute an arbitrary IDOL http action.
	 * @param command	The command to execute.
	 * @param param		Optional parameter to command.
	 * @param port		Server port connect to, via http.
     * @param host      Server host to connect to.
	 * @exception Exception thrown to caller on error
	 * @return String	the http get http output (after http headers)
	 */
	public static String	doHttpAction(String command, String param, String host, int port) throws Exception
	{
		// The command goes into the path as "action=<command>", and param, if given, is added
		// after "?".
		String			url = "http://"+host+":"+port+"/action="+command;

		if(param != null && param.length()!=0) {
			url += "?"+param;
		}

		// connect to indexer thru http to execute command
		URL idolurl = new URL(url);
		URLConnection uconn = null;

		try {
			uconn = idolurl.openConnection();
			uconn.setDoOutput(true);
			uconn.connect();
		}
		catch(Exception ie) {
			cat.error("Error connecting: "+ie.getMessage());
			throw ie;
		}

		// read the whole response body
		try {
			BufferedReader in = 
				new BufferedReader(new InputStreamReader(uconn.getInputStream()));
			StringBuffer	buf = new StringBuffer();
			String str = null;

			while ((str = in.readLine()) != null) {
				// Lines are joined without separators, so line breaks in the body are lost.
				buf.append(str);
			}
			return buf.toString();
		}
		catch(Exception e2) {
			cat.error("Error getting response: "+e2.getMessage());
			throw e2;
		}
	}

	/**
	 * Execute an arbitrary IDOL Aci function via an HTTP GET request.
	 * @param command	The command string to execute
	 * @param params	Additional parameters needed by the command, if any.
	 * @param aciport	aci port
	 * @exception Exception thrown to caller on error
	 * @return AciResponse		aci action response
	 */
	public static AciResponse doAction(String command, ArrayList params, int aciport) throws Exception
	{
        return doAction(command, params, "localhost", aciport);
    }
	/**
	 * Execute an arbitrary IDOL Aci function via an HTTP GET request.
	 * @param command	The command string to execute
	 * @param params	Additional parameters needed by the command, if any.
	 * @param host	IDOL host 
	 * @param aciport	aci port
	 * @exception Exception thrown to caller on error
	 * @return AciResponse		aci action response
	 */
	public static AciResponse doAction(String command, ArrayList params, String host, int aciport) throws Exception
	{
		try {
			AciResponse response = null;
			AciConnection conn = new AciConnection(host, aciport);
			// aciConnectionTimeout is in minutes; for example, 5 gives 300000 ms.
			conn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60000);
			// Each action is attempted up to 10 times by the connection before an exception
			// reaches the caller.
			conn.setRetries(10);
			AciAction action = new AciAction(command);
			if(params != null && params.size() != 0) 
				action.setParameters(params);
			response = conn.aciActionExecute(action);
			return response;
		}
		catch(Exception e) {
			cat.error("IdolAdmin.doAction: Exception: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * @param id		DREADD job id string.
	 * @exception Exception thrown to caller on error
	 */
	private void getStatus(String id) throws Exception
	{
		try {
			AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
			aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60000);
			aciStatusConn.setRetries(10);
			AciAction aciStatusAction = new AciAction("IndexerGetStatus");
			aciStatusAction.setParameter(new ActionParameter("Index", id));
			AciResponse aciStatusResp = aciStatusConn.aciActionExecute(aciStatusAction);

			//get status from AciResponse object
			String sJobStatus = aciStatusResp.getTagValue("status", "");

			// Status -1 skips polling. Otherwise status is polled every 100 ms while it is -7 or
			// 0, with no time limit.
			if(!sJobStatus.equalsIgnoreCase("-1"))	{
			  int iProgMeter = 1;
				// poll while the job status is -7 or 0
				while(sJobStatus.equalsIgnoreCase("-7")	||
							sJobStatus.equalsIgnoreCase("0"))	{
					aciStatusResp = aciStatusConn.aciActionExecute(aciStatusAction);
					sJobStatus = aciStatusResp.getTagValue("status", "");
					try {Thread.sleep(100);} catch(Exception te) {}
				}

				// log the final status
				cat.info("\tCurrent Status:\t" + sJobStatus);
				cat.info("\tPercentage Processed:\t" + aciStatusResp.getTagValue("percentage_processed", ""));
				cat.info("\tDescription:\t" + aciStatusResp.getTagValue("description", "") + "\n");
			}
		}
		catch(Exception e) {
			cat.error("IdolAdmin.getStatus: Exception: " + e.getMessage());
			throw e;
		}
	}

	/**
     * Lists the index databases, using a GETSTATUS.
     * @returns		Vector		a list of index databases, identified by names, or null on error
	 */
	private Vector getAllDBs()
	{
		Vector dbnames = new Vector();

		AciConnection aciConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
		aciConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60000);
		aciConn.setRetries(10);
		AciAction action = new AciAction("GetStatus");
		try
		{	
			AciResponse resp = aciConn.aciActionExecute(action);
			if (resp.checkForSuccess())
			{
				cat.info("IdolAdmin.getAllDBs: Get Status Complete");
				// get first database
				AciResponse db = resp.findFirstOccurrence("database");
				while (db != null) {
					String dbname = db.getTagValue("name");
					cat.info("IdolAdmin.getAllDBs: found name = "+dbname);
					// Entries named "_DELETED_" are left out, so only live databases are listed.
					if(dbname!=null && !dbname.equals("_DELETED_")) {
						cat.info("IdolAdmin.getAllDBs: adding "+dbname+" to the list...");
						dbnames.addElement(dbname);
					}
					// get next database
					cat.info("IdolAdmin.getAllDBs: getting next db...");
					db = db.next();
				}
			}
			else {
				cat.error("IdolAdmin.getAllDBs: There was a problem getting status.");
				cat.info(resp.toString());
				// Returns null on a failed status request or on an exception, and an empty Vector
				// when no database exists.
				return null;
			}
		}
		catch (Exception Exp)			{
			cat.error("IdolAdmin.getAllDBs: There was an Exception thrown when getting status:" + Exp.getMessage());
			return null;
		}
		return dbnames;
	}

	/**
	 * Does nothing.
	 * @param collid			The collection id to optimize.
	 * @param optType 			Not used.
	 * @param locale			Not used.
	 */
	public void optimize(int collid, int optType, String locale)  throws DSException
	{
	}

	/**
	 * Returns the text of a child tag within an XML fragment.
	 * @param xml		The XML string to search within
	 * @param tag		The XML <tag> to search for witin the XML string.
	 * @exception Exception thrown to caller on error
	 * @return String	The tag's value found in the xml string.
	 */
	public static String getTagValue(String xml, String tag) throws Exception
	{
		// Wrapping the text in a root element lets fragments with several top-level tags parse as
		// a single document.
		String xmlstring = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>"+xml+"</root>";
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new StringReader(xmlstring));
		Element e = doc.getRootElement();
		if (e == null)
			return null;
		// return the elements value
		Element r = e.getChild(tag);
		return r.getText();
	}

	/**
	 * Called to wait for an IDOL DRE database jobid to finish.
	 * @param id	The IDOL DRE database jobid jobid to wait for
	 * @exception Exception thrown to caller on error
	 */
	public void waitForJobCompletion(String id) throws Exception
	{
		waitForJobCompletion(id, IdolIndexMgr.iACIPort);
	}

	/**
	 * Called to wait for an IDOL DRE database jobid to finish.
	 * @param id	The IDOL DRE database jobid jobid to wait for
	 * @param port	The IDOL DRE database host port
	 * @exception Exception thrown to caller on error
	 */
	public void waitForJobCompletion(String id, int port) throws Exception
	{
		int retry = 0;
		AciResponse resp = null;

		try {
			String action = "IndexerGetStatus";
			ArrayList params = new ArrayList(1);
			params.add(new ActionParameter("Index", id));
			long t0 = System.currentTimeMillis();
			long t1 = t0;
			String desc=null, docs=null, endtime;
			out:
			while(true) {
				try {
					resp = doAction(action, params, port);
				}
				catch(Exception ae) {
					cat.warn("IdolAdmin.waitForJobCompletion: id = "+id+": Caught exception calling doAction: "+ae.getMessage());
					// The retry counter is never reset, so failures add up over the whole wait.
					// With maxIndexRetry 3 the fourth failure is rethrown, after about 30 s of 10
					// s pauses.
					retry++;
					if(retry > IdolIndexMgr.maxIndexRetry)
						throw ae;
					try {Thread.sleep(10000);} catch(Exception te) {}
					cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": retrying ("+retry+")...");
					continue out;
				}
				AciResponse rdata = resp.findFirstOccurrence("responsedata");
				// A missing or empty responsedata element is thrown at once here; only failures of
				// doAction itself are retried.
				if (rdata != null && rdata.toString().length() != 0) {
					if (rdata.child() != null && rdata.child().toString().length() != 0) {
						if(cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose"))
							cat.info("IdolAdmin.waitForJobCompletion: response = "+rdata.toString());
					}
					else {
						cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
						throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
					}
				}
				else {
					cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
					throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
				}
				String stat = resp.getTagValue("status", "");
				String percentage = resp.getTagValue("percentage_processed", "");
				desc = resp.getTagValue("description", "");
				docs = resp.getTagValue("documents_processed", "");
				endtime = resp.getTagValue("end_time", "");
				// The job counts as done once status is -1 or either end_time or description reads
				// "Finished" (case ignored); any other reply sleeps one second and polls again,
				// with no overall time limit.
				if (!stat.equals("-1") && !endtime.equalsIgnoreCase("Finished") && !desc.equalsIgnoreCase("Finished")) {
					// With delayed sync on, a job at status -34 or "Pending commit" is treated as
					// done, so the caller does not wait for the commit itself.
					if( (IdolIndexMgr.idolcfg.getDelayedSync()) && (stat.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
						cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" stat: "+stat);
						break out;
					}
					try {Thread.sleep(1000);} catch(Exception ie) {}
					t1 = System.currentTimeMillis();
					// Progress is logged at most once per 60000 ms, however often the status is
					// polled.
					if(t1-t0 >= 60000) {
						cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
						t0 = t1;
					}
					continue out;
				}
				break out;
			}
			cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
		}
		catch(Exception e) {
			cat.error("IdolAdmin.waitForJobCompletion: Exception: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Called to wait for an IDOL DRE database jobid to finish.
	 * @param id	The IDOL DRE database jobid jobid to wait for
	 * @exception Exception thrown to caller on error
	 */
	public void waitForJobCompletion2(String id) throws Exception
	{
		// With one content server the wait follows this job; with several, the wait follows the
		// queued job counts instead and the id is not used.
		if(IdolIndexMgr.idolcfg.getContentCount() == 1)
			waitForJobCompletion2(id, IdolIndexMgr.iACIPort);
		else
			waitOnQueuedJobs();
	}

	/**
	 * Called to wait for an IDOL DRE database jobid to finish.
	 * @param id	The IDOL DRE database jobid jobid to wait for
	 * @param port	The IDOL DRE database host port
	 * @exception Exception thrown to caller on error
	 */
	public void waitForJobCompletion2(String id, int port) throws Exception
	{
		int retry = 0;
		AciResponse resp = null;

		try {
			String action = "IndexerGetStatus";
			ArrayList params = new ArrayList(1);
			params.add(new ActionParameter("Index", id));
			long t0 = System.currentTimeMillis();
			long t1 = t0;
			String desc=null, docs=null, endtime;
			int n = 0;
			int nn = 0;
			out:
			while(true) {
				n++;
				try {
					resp = doAction(action, params, port);
					// Unlike waitForJobCompletion, the empty-response exceptions below are caught
					// by the retry handler, so they use up retries instead of ending the wait at
					// once.
					AciResponse rdata = resp.findFirstOccurrence("responsedata");
					if (rdata != null && rdata.toString().length() != 0) {
						if (rdata.child() != null && rdata.child().toString().length() != 0) {
							if(cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose"))
								cat.info("IdolAdmin.waitForJobCompletion: response = "+rdata.toString());
						}
						else {
							cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
							throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
						}
					}
					else {
						cat.error("IdolAdmin.waitForJobCompletion:  No response data.");
						throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
					}
					String stat = resp.getTagValue("status", "");
					String percentage = resp.getTagValue("percentage_processed", "");
					desc = resp.getTagValue("description", "");
					docs = resp.getTagValue("documents_processed", "");
					endtime = resp.getTagValue("end_time", "");
					if (!stat.equals("-1") && !endtime.equalsIgnoreCase("Finished") && !desc.equalsIgnoreCase("Finished")) {
						if( (IdolIndexMgr.idolcfg.getDelayedSync()) && (stat.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
							cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" stat: "+stat);
							break out;
						}
						// every 10th poll, check PendingJobCount
						try {
							// Every 10th poll, about every 10 s, the pending DREADD count is
							// checked. Below maxPendingIDOLJobs the wait ends early without the
							// job finishing. A failed check is only logged and polling goes on.
							if(n%10 == 0) {
								nn = getPendingJobsCount(port);
								if(nn < IdolIndexMgr.maxPendingIDOLJobs)
									break out;
							}
						}
						catch(Exception pe) {
							cat.warn("IdolAdmin.waitForJobCompletion: Caught exception calling getPendingJobsCount: "+pe.getMessage());
						}
						try {Thread.sleep(1000);} catch(Exception ie) {}
						t1 = System.currentTimeMillis();
						if(t1-t0 >= 60000) {
							cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
							t0 = t1;
						}
						continue out;
					}
					break out;
				}
				catch(Exception ae) {
					cat.warn("IdolAdmin.waitForJobCompletion: id = "+id+": Caught exception: "+ae.getMessage());
					retry++;
					if(retry > IdolIndexMgr.maxIndexRetry)
						throw ae;
					try {Thread.sleep(10000);} catch(Exception te) {}
					cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": retrying ("+retry+")...");
					continue out;
				}
			}
			cat.info("IdolAdmin.waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
		}
		catch(Exception e) {
			cat.error("IdolAdmin.waitForJobCompletion: Exception: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Waits for IDOL  DRE database jobids to finish.
	 * Polls the pending DREADD job count of the configured content servers
	 * 	with an aci IndexerGetStatus until it is within the allowed maximum.
	 * @exception Exception thrown to caller on error
	 */
	public void waitOnQueuedJobs() throws Exception
	{
		boolean done = false;

		if(IdolIndexMgr.idolcfg.getContentCount() > 1) {
			Vector contents = IdolIndexMgr.idolcfg.getContents();

			// A null content list returns at once without waiting.
			if(contents == null)
				return;

			int pending = 0;
			out:
			while(true) {
				for(int i=0; i<contents.size(); i++) {
					Map map = (Map)contents.elementAt(i);
					String sport = (String)map.get("Server.Port");
					if(cat.isDebugEnabled()) cat.debug("IdolAdmin.waitOnQueuedJobs: i = "+i+"; sport = "+sport);
					// Server.Port is stored as a string; a missing or non-numeric value throws
					// NumberFormatException.
					int port = Integer.parseInt(sport);
					pending = getPendingJobsCount(port); 
					// The first server over the maximum stops the check with done false, so the
					// loop exits only when every server is within it. A count equal to the
					// maximum counts as done.
					if(pending > IdolIndexMgr.maxPendingIDOLJobs)	{
						done = false;
						break;
					}
					else {
						done = true;
					}
				}
				if(done)
					break out;
				try {Thread.sleep(1000);} catch(Exception te) {}
				continue out;
			}
		}
		if(cat.isDebugEnabled()) cat.debug("IdolAdmin.waitOnQueuedJobs: done.");
		return;
	}

	/**
	 * Returns remaining number of pending DREADD jobs.
	 * Counts the pending items among the returned DREADD jobs, stopping
	 * 	at the first running or finished one.
	 * @param port		The IDOL DRE database host port
	 * @exception Exception thrown to caller on error
	 * @return int		The number of pending jobs.
	 */
	public int getPendingJobsCount(int port) throws Exception 
	{
		int count = 0;
		int retry = 0;
		AciResponse resp = null;

			AciConnection conn = new AciConnection(IdolIndexMgr.idolServer, port);
			conn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60000);
			// Retries are left to executeAci, so the connection itself makes one attempt.
			conn.setRetries(0);
			AciAction action = new AciAction("IndexerGetStatus");
			action.setParameter(new ActionParameter("MaxResults", 10));
			action.setParameter(new ActionParameter("IndexCmd", "DREADD"));

			resp = executeAci(conn, action);

			String desc=null, stat=null, endtime=null;
			AciResponse item = resp.findFirstOccurrence("item");
			if (item != null) 
			{
				out:
				while(item != null)
				{
					desc = item.getTagValue("description", "");
					stat = item.getTagValue("status", "");
					endtime = item.getTagValue("end_time", "");
					// Counting stops at the first finished or -1 item. At most 10 items are
					// returned, so the count is never above 10.
					if(stat.equals("-1") || desc.equalsIgnoreCase("Finished") || endtime.equalsIgnoreCase("Finished"))
						break out;
					// Only items described exactly as "Pending" (case ignored) are counted;
					// running items are passed over.
					if(desc.equalsIgnoreCase("Pending"))
						count++;
					item = item.next();
				}
			}
		if(cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose"))
			cat.debug("IdolAdmin.getPendingJobsCount: port = "+port+"; returning "+count);
		return count;
	}

	/**
	 * Submits AciAction and return, or retry (if an excpetion occured).
	 * @param conn		An AciConnection
	 * @param action	An AciAction
	 * @exception Exception thrown to caller on error
	 * @return AciResponse
	 */
	public AciResponse executeAci(AciConnection conn, AciAction action) throws Exception {
		int retry = 0;
		AciResponse resp = null;

		out:
		while(true) 
		{
			try {
				resp = conn.aciActionExecute(action);
				return resp;
			}
			catch(Exception e) {
				cat.warn("IdolAdmin.executeAci (getstatus): caught exception: "+e+": "+e.getMessage());
				retry++;
				// Uses >=, so maxIndexRetry is the total number of attempts. With 3, the third
				// failure is thrown after two 10 s pauses.
				if(retry >= IdolIndexMgr.maxIndexRetry)
					throw e;
				try {Thread.sleep(10000);} catch(Exception te) {}
				cat.info("IdolAdmin.executeAci: retry "+retry+"...");
				continue out;
			}
		}
	}

	/**
	 * Used to test if handle exists in IDOL.
	 * @param handles		A list of handles.
	 * @exception Exception thrown to caller on error
	 * @return Vector			hbandles found
	 */
	public static Vector searchHandles(Vector handles) throws Exception
	{
		int retry2 = 0;
		String qstr = "*";

		mout:
		while(retry2 < 3) 
		{

		try
		{	
			AciConnection aciConn	= new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
			// The connection makes a single attempt; retries are done by the loops below.
			aciConn.setRetries(0);
			aciConn.setTimeout(1*60000);
			AciAction aciQueryAction = new AciAction("Query");
			aciQueryAction.setParameter(new ActionParameter("Text", qstr));
			// Handles are joined with "+" to form the reference list, e.g. a, b, c becomes
			// "a+b+c".
			aciQueryAction.setParameter(new ActionParameter("MatchReference", handlesToStringPlus(handles)));
			aciQueryAction.setParameter(new ActionParameter("MaxResults", 5000));
			aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
			aciQueryAction.setParameter(new ActionParameter("AnyLanguage", "true"));
			aciQueryAction.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
			aciQueryAction.setParameter(new ActionParameter("Combine", "Simple"));

			AciCache acache = AciCache.getInstance();
			acache.setMaxCachingTime(10);

			int retry1=0;
			int retrywait = 2000;
			AciResponse aciQueryResp = null;
			boolean success = false;
			err:
			while(true)
  {
			//execute aci search query action
  			aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
			if(aciQueryResp.checkForSuccess())
			{
				success = true;
				break err;
			}
			else
			{
				retry1++;
				String errorstring = "";
				String errordesc = "";
				String errorcode = "";
				errorstring = aciQueryResp.getTagValue("errorstring");
				errordesc = aciQueryResp.getTagValue("errordescription");
				errorcode = aciQueryResp.getTagValue("errorcode");
				cat.error("IdolAdmin.searchHandles: status: "+errorcode+"; "+errorstring+"; "+errordesc);
				// Integer division keeps retrying only while retry1*2000 is under 60000, that is
				// for retry1 up to 29, about 58 s of waiting. Any other error gives up at once.
				if(errorstring.equals("No Engines Available") && retry1*retrywait/60000 < 1) {
					cat.info("IdolAdmin.searchHandles: waiting for completion...");
					try {Thread.sleep(retrywait);} catch(Exception te) {}
				}
				else {
					cat.error("IdolAdmin.searchHandles: Error: Skipping.");
					cat.error("IdolAdmin.searchHandles: Affected handles: "+vectorToString(handles));
					break err;
				}
  }
  }
			retry2++;
			int hits = 0;

			if(success)
			{
				String snumhits = aciQueryResp.getTagValue("autn:numhits");
				if(snumhits != null && snumhits.length()!=0) {
					try {hits = Integer.parseInt(snumhits);} catch(Exception ie) {}
				}
				
					if(cat.isDebugEnabled()) cat.info("IdolAdmin.searchHandles: hits = "+hits);
				
				// A search with zero hits is repeated one second later, for three searches in all;
				// zero hits on the third returns null.
				if(hits == 0) {
					if(retry2 == 3)
						return null;
					cat.info("IdolAdmin.searchHandles: retrying search...retry = "+retry2);
					try {Thread.sleep(1000);} catch(Exception te) {}
					continue mout;
				}
			}
			else
				return null;

			Vector vhs = new Vector();
			AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
			String handle = null;
			int mycount = 0;
			// collect the distinct references of the hits
			while (aciHit != null) 
			{
				handle = aciHit.getTagValue("autn:reference");
				// References are kept once each, in hit order; hits without a reference are
				// skipped.
				if(handle != null && !vhs.contains(handle)) {
					vhs.addElement(handle);
					mycount++;
				}
				// get next hit in list
				aciHit = aciHit.next();
			}

			return vhs;
		}
		catch(Exception e) 
		{
			cat.error("IdolAdmin.searchHandles: caught exception: "+e.getMessage());
			return null;
	  	}
  }
		return null;
	}

	/**
	 * @param handles			A vector of handles to make into a "+" string
     * @returns				a string of + separated handles
	 */
	private static String handlesToStringPlus(Vector handles)
	{
		if(handles == null)
			return null;
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<handles.size(); i++) {
			buf.append((String)handles.elementAt(i));
			if(i+1 < handles.size())
				buf.append("+");
		}
		return buf.toString();
	}

	/**
	 * @param handles			A vector of handles to make into a , separated string.
     * @returns				a string of , separated handles
	 */
	private static String vectorToString(Vector handles)
	{
		if(handles == null)
			return null;
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<handles.size(); i++) {
			buf.append((String)handles.elementAt(i));
			if(i+1 < handles.size())
				buf.append(",");
		}
		return buf.toString();
	}

	/**
	 * Test entry point taking an operation (deleteAllDBs, createDB or deleteDB) and one parameter;
	 * any other operation just prints "Done.".
	 */
	public static void main(String [] args) {
		if(args.length != 2) {
			System.out.println("Usage: test <op> <param>");
			System.exit(0);
		}
		String op = args[0];
		String param = args[1];

		// initialize logging
		BasicConfigurator.configure();
		cat.setPriority(Level.DEBUG);

		try {
			IdolAdmin test = IdolAdmin.getIdolAdmin();

			if(op.equals("deleteAllDBs")) {
				test.deleteAllDBs();
			}

			else if(op.equals("createDB")) {
				try {
					int id = Integer.parseInt(param);
					test.createDB(id);
				}
				catch(Exception ie) {}
			}
			else if(op.equals("deleteDB")) {
				test.deleteDB(param);
			}
			System.out.println("Done.");
		}
		catch(Exception e) {
			System.out.println("Exception: "+e);
			e.printStackTrace();
		}
		System.exit(0);
	}
}
