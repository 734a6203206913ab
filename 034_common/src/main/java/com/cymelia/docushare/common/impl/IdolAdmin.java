package com.cymelia.docushare.common.impl;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Administrator module for the IDOL index server</p>
 */
public class IdolAdmin 
{

    private IdolToolImpl tool = null;
    /**
     * Every index and ACI request from this object goes to this host, except doHttpAction without
     * a host argument.
     */
    public String host = "localhost";
    /**
     * This is the number of consecutive failed status polls tolerated in waitForJobCompletion. It
     * is public and static, so changing it affects every instance.
     */
    public static int maxCommandRetry = 20;		// retries are 10 secs apart
	
	
	static Logger log = Logger.getLogger(IdolAdmin.class);
    
    /**
     * Constructor
     */
    public IdolAdmin(IdolToolImpl itool)
    {
        this.tool = itool;
    }

    /**
     * <p>This creates the specified IDOL Index.</p>
     * @param dbname     the IDOL database name.
     * @throws Exception
     */
    public void createDB(String dbname) throws Exception
    {
        // sub command
        String command = "DRECREATEDBASE";

        logit("IdolAdmin.createDB: creating db, name = " + dbname);

        String jid = doDRECommand( command, dbname);
        
        logit("Database created with job id = " + jid);
        
        // This blocks until the server reports the creation job finished. It throws if the job
        // status cannot be read.
        waitForJobCompletion( jid );
    }

    /**
     * <p> This deletes the specified IDOL Index.</p>
     * @param dbname     the IDOL database name.
     * @throws Exception
     */
    public void deleteDB(String dbname) throws Exception
    {
        // sub command
        String command = "DREREMOVEDBASE";

        logit("IdolAdmin.deleteDB: deleting db, name = " + dbname);
        String jid = doDRECommand( command, dbname);
        
        logit("Database deleted with job id = " + jid);
        
        waitForJobCompletion( jid );
    }

    /**
     * <p>This deletes all of the IDOL Indexes, one at a time.</p>
     * @throws Exception
     */
    public void deleteAllDBs() throws Exception
    {
    	// Databases are deleted one at a time. Each deleteDB blocks until its job finishes before
    	// the next one starts.
    	Vector dbs = getAllDBs();
    	if (dbs == null)
    		throw new Exception("IdolAdmin.deleteAllDBs: could not get the database list.");
    	for(int i=0; i<dbs.size(); i++)
    	{
    		deleteDB((String)dbs.elementAt(i));
    		logit("IdolAdmin.deleteAllDBs: deleted " + (String)dbs.elementAt(i));
    	}
    }
    
    /**
     * <p>This resets (deletes all) IDOL Indexes. This is a blocking method and returns after
     * the job has completed.</p>
     * @throws Exception
     */
    public void resetDBs() throws Exception
    {
        // sub command
        String command = "DREINITIAL";

        logit("IdolAdmin.resetDBs: calling DREINITIAL...");
        // DREINITIAL takes no parameter, so the URL has no query string.
        String jid = doDRECommand( command, null);
        
        waitForJobCompletion( jid );
    }
    

    /**
     * <p>This compacts the IDOL Indexes. This is a blocking method and returns after
     * the job has completed.</p>
     * @throws Exception
     */
    public void compactDBs() throws Exception
    {
        // sub command
        String command = "DRECOMPACT";

        logit("IdolAdmin.compactDBs: calling DRECOMPACT...");
        String jid = doDRECommand( command, null);
        
        waitForJobCompletion( jid );
    }
    

    /**
     * <p>This issues a web command to the IDOL index server such as DREPURGEALLDOCS.
     * It returns the job id of the command.</p>
     * @param command  
     * @param param  the param of the DRE command.  Dbname for DREREMOVEDBASE 
     * @return String  The job id for the command.
     * @throws Exception
     */
    public String doDRECommand( String command, String param) throws Exception
    {
    	return doDRECommand( command, param, tool.getIdolIndexPort() );
    }
    
    public String doDRECommand( String command, String param, int port) throws Exception
    {
        // A port of 0 means the configured index port from the tool.
        int indexport = port == 0 ? tool.getIdolIndexPort() : port;

        String urlString = "http://" + host + ":"+indexport+"/"+command;
        // With a null or empty param, as in resetDBs and compactDBs, no "?" is appended.
        if (param != null && param.length() != 0)
            urlString += "?"+param;
        
        if ( log.isDebugEnabled() )
        	logit("  command = " + urlString);

        URL idolurl = new URL( urlString );

        URLConnection uconn = null;
        try
        {
            uconn = idolurl.openConnection();
            uconn.setDoOutput(true);
            uconn.connect();
        }
        catch ( Exception ie )
        {
            logit("  Error connecting: " + ie.getMessage());
            throw ie;
        }

        BufferedReader in = null;
        if ( log.isDebugEnabled() )
        	logit("Getting response...");
        try
        {
            in = new BufferedReader(new InputStreamReader(uconn.getInputStream()));
            String response;
            String id = null;
            while ((response = in.readLine()) != null)
            {
                // The job id is taken from a line such as "INDEXID=42", which gives "42". If
                // several lines match, the last one wins. If none match, null is returned and
                // later passed on as the job id.
                if (response.startsWith("INDEXID"))
                	id = response.split("=")[1];
            }
            return(id);    
        }
        catch ( Exception e )
        {
            logit("Error getting response: " + e.getMessage());
            throw e;
        }
    }
        
    /**
     * <p>This issues a web HTTP command to the IDOL index server such as FieldsAdmin.
     * It returns a string of the full response.</p>
     * @param command  
     * @param param  the param of the action.
     * @return String  The full response text.
     * @throws Exception
     */
    public String doHttpAction( String command, String param, int port) throws Exception
    {
        // This overload always targets "localhost", not the host field.
        return( doHttpAction( command, param, "localhost", port));
    }
        
    public String doHttpAction( String command, String param, String host, int port) throws Exception
    {            
        // The command becomes "action=<command>" in the path, and param follows a "?", so param
        // must already be encoded.
        String url = "http://"+host+":"+port+"/action="+command;
        if (param != null && param.length() != 0)
            url += "?"+param;
        
        URL idolurl = new URL( url );

        URLConnection uconn = null;
        try
        {
            uconn = idolurl.openConnection();
            uconn.setDoOutput(true);
            uconn.connect();
        }
        catch ( Exception ie )
        {
            logit("Error connecting: " + ie.getMessage());
            throw ie;
        }

        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(uconn.getInputStream()));
            StringBuffer buf = new StringBuffer();
            String line = null;
            while ((line= in.readLine()) != null)
            {
                // Lines are joined with no separator, so line breaks from the response are lost.
                buf.append(line);
            }
            return(buf.toString());    
        }
        catch ( Exception e )
        {
            logit("Error getting response: " + e.getMessage());
            throw e;
        }
        
    }
            
    public AciResponse doAction(String command, ArrayList params) throws Exception
    {
    	return doAction(command, params, tool.getIdolAciPort());
    }
    
    /**
     * <p>This issues an ACI command to the IDOL index server such as IndexerGetStatus.
     * It returns a response.</p>
     * @param command an ACI action name
     * @param params  the action parameters, if any
     * @param port    the ACI port; 0 means the configured one
     * @return AciResponse  The XML response in an AciResponse object.
     * @throws Exception
     */
    public AciResponse doAction(String command, ArrayList params, int port) throws Exception
    {
    	// A port of 0 falls back to the configured ACI port. If that is also 0, null is returned
    	// instead of throwing.
    	int aciport = port == 0 ? tool.getIdolAciPort() : port;
        if(aciport == 0)
        {
        	logit("doAction: Invalid port.");
        	return null;
        }
        
    	AciResponse response = null;
    	try 
    	{
    		// Set up the action by name, then add the parameters, if any.
    		AciConnection conn = new AciConnection(host, aciport);
    		// Retries are turned off here because waitForJobCompletion does its own retrying with
    		// 10-second pauses. Library retries would multiply the total wait.
    		conn.setRetries(0);
    		AciAction action = new AciAction(command);
    		if (params != null && params.size() != 0) 
    		{
    			action.setParameters(params);
    		}

    		response = conn.aciActionExecute(action);
    		return response;
    	} 
    	catch(Exception ae) 
    	{
    		throw ae;	// not logging it 
        }
    }
        
    /**
     * <p>This issues an ACI command to the IDOL index server to get status of the job
     * specified by "id". It returns after the job is complete.</p>
     * @param id  A job id
     * @throws Exception
     */
    public void waitForJobCompletion( String id ) throws Exception 
    {
    	waitForJobCompletion(id, tool.getIdolAciPort());
    }

    /**
     * Polls IndexerGetStatus until the job is finished.
     * @param id  A job id
     * @param port The value to the port when calling doAction
     * @throws Exception
     */
    public void waitForJobCompletion( String id, int port ) throws Exception 
    {
    	int retry = 0;
    	AciResponse resp = null;        
       try 
        {
    		String action = "IndexerGetStatus";
    		ArrayList params = new ArrayList(1);
    		params.add( new ActionParameter("Index",id ));
    		
    		long t0 = System.currentTimeMillis();
    		String desc = null, docs = null;
    		while (true)
    		{
    			try 
    			{
    				resp = doAction( action, params, port );
    				// Resetting here makes maxCommandRetry a limit on consecutive failures, not on
    				// total failures over the life of the job.
    				retry = 0;
    			}
    			catch (Exception ae)
    			{
    				logit("  waitForJobCompletion: id = "+id+": Caught exception calling doAction: " + ae.getMessage());
    				// retry counts only consecutive failures because a successful call resets it
    				// to 0. With maxCommandRetry at 20, the 21st failure in a row rethrows, after
    				// about 200 seconds of 10-second sleeps.
    				if (++retry > maxCommandRetry)	// give up after maxCommandRetry consecutive failures, 10 secs apart
    				{
    					throw ae;
    				}
    				else
    				{
    					try { Thread.sleep(10000);}catch (Exception e){};
    					logit("  waitForJobCompletion: id = "+id+": retrying ("+retry+")...");
    					continue;
    				}
    			}
    			AciResponse rdata = resp.findFirstOccurrence("responsedata");
    			// A response that has no responsedata, or has an empty one or one with no
    			// non-empty child, is an error rather than "still running". This stops the loop
    			// from polling forever on an unknown or empty job id.
    			if ( rdata != null && (rdata.toString()).length() != 0 && rdata.child() != null && ((rdata.child()).toString()).length() != 0 )
    			{
    				if ( log.isDebugEnabled() )
    					logit("  waitForJobCompletion: response = " + rdata.toString());
    				String stat = resp.getTagValue( "status", "" );
    				// This value is read but not kept.
    				resp.getTagValue( "percentage_processed", "" );
    				desc = resp.getTagValue( "description", "" );
    				docs = resp.getTagValue( "documents_processed", "" );
    				String endtime = resp.getTagValue( "end_time", "" );

    				// Any one of three signals ends the wait: a status of "-1", an end_time of
    				// "Finished" or a description of "Finished". The last two are compared
    				// ignoring case.
    				if (stat.equals("-1") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished"))
    				{
    					logit("  waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
    					break;
    				}
    				// The job is polled about once per second while it is still running.
    				try { Thread.sleep(1000);}catch (Exception e){};
    				long t1 = System.currentTimeMillis();
    				// report progress once a minute
    				if (t1-t0 >= 1*60*1000)
    				{
    					logit("  waitForJobCompletion: id = "+id+": "+desc+"; documents processed: "+docs+"...");
    					t0 = t1;
    				}
    			}
    			else
    			{
    				logit("  waitForJobCompletion:  No response data.");
    				throw new Exception("IdolAdmin.waitForJobCompletion: id = "+id+"; No response data.");
    			}
    		}
        }
        catch ( Exception e )
        {
            logit("IdolAdmin.waitForJobCompletion: Exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * <p>This retrieves all known database names from the Index Server.  If there 
     * are no names found, then a blank (non-null) vector is returned.</p>
     *
     * @return			Vector, or null if the status could not be retrieved
     * @exception Exception
    */
    private Vector getAllDBs() throws Exception
    {    	
       // Variables
        int aciport = tool.getIdolAciPort();
        Vector dbnames = new Vector();
        // ACI API - AciConnection.ACAction calls
        AciConnection aciConn = new AciConnection (host, aciport);
        // Unlike doAction, this GetStatus call lets the ACI library retry up to 10 times.
        aciConn.setRetries(10);
        AciAction action = new AciAction ("GetStatus");

        // Find all databases in this Server
        try 
        {
            AciResponse resp = aciConn.aciActionExecute (action);
            if (resp.checkForSuccess()) 
            {
            	logit("IdolAdmin.getAllDBs: Get Status Complete");
            	AciResponse db = resp.findFirstOccurrence ("database");
            	while(db != null)
            	{
            		String dbname = db.getTagValue( "name" );
            		logit("IdolAdmin.getAllDBs: found name = " + dbname);
            		// Entries named "_DELETED_" are left out, so callers never try to remove them.
            		if(dbname != null 
            				&& !dbname.equals("_DELETED_"))
            		{
            			logit("IdolAdmin.getAllDBs: adding " + dbname + " to the list...");
            			dbnames.addElement(dbname);
            		}
            		logit("IdolAdmin.getAllDBs: getting next db...");
            		db = db.next();         		
            	}
            	// An empty vector means the server reported no databases, while null means the
            	// status call failed or threw.
            	return dbnames;
            }
            else
            {
                logit("IdolAdmin.getAllDBs: There was a problem getting status.");
                logit(resp.toString());
                return null;
            }
        } 
        catch (Exception Exp) 
        {
        	logit("IdolAdmin.getAllDBs: There was an Exception thrown when getting status:" + Exp.getMessage());
            return null;
        }
    }

    // not implemented; does nothing
    public void optimize( int collid, int optType, String locale ) throws Exception 
    {
    }

    
    /**
     * Output a log message.
     * @param msg    The specified message.
     */
    private static void logit(String msg) 
    {
		IdolToolImpl.logit(msg);
	}

    public static String getTagValue( String xml, String tag ) throws Exception
    {
    	// wrap the fragment in a root element so it parses as a document
        String wrapped = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>"+xml+"</root>";
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(new StringReader(wrapped));
        Element root = doc.getRootElement();
        if ( root == null )
        	return( null );
        
        // Only a direct child of the wrapper with this exact name is matched, and the text of the
        // first such child is returned.
        Element node = root.getChild(tag);
        return(node.getText());
    }
    

}
