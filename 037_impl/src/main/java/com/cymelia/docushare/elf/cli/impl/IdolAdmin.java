/*
 * Sends administrative commands to an IDOL index server and waits for the jobs they start.
 * Database create, delete, reset and compact requests go out as plain HTTP requests to the index
 * port. The job id is read from an INDEXID line in the reply, and the ACI port is then polled with
 * IndexerGetStatus until the job reports that it has finished. The host is per-instance state,
 * while the retry limit and timeout are static, so every instance shares them. Ports come from the
 * IdolToolImpl passed to the constructor whenever a caller passes 0 or uses the shorter overloads.
 */
package com.cymelia.docushare.elf.cli.impl;

import com.cymelia.docushare.common.impl.IdolToolImpl;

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

public class IdolAdmin 
{

	private IdolToolImpl tool = null;
	
	/**
	 * Used by doDRECommand, doAction and getAllDBs; the three-argument doHttpAction ignores it and
	 * always uses "localhost".
	 */
	public String host = "localhost";

	/**
	 * Number of consecutive failed status calls that waitForJobCompletion tolerates; with the
	 * default of 20, the 21st failure in a row is rethrown, after about 200 seconds of 10-second
	 * pauses.
	 */
	public static int maxCommandRetry = 20;
	
	/**
	 * Timeout in minutes, multiplied by 60000 for the ACI connection, so 5 becomes 300000 ms.
	 */
	public static int connTimeout = 5;
	
	static Logger log = Logger.getLogger(IdolAdmin.class);
	
	public IdolAdmin( IdolToolImpl tool )
	{
		this.tool = tool;
	}
	
	public void createDB( String dbname ) throws Exception
	{
		String command = "DRECREATEDBASE";
		logit( "IdolAdmin.createDB: creating db, name = " + dbname );
		String jid = doDRECommand( command, dbname );
		logit( "Database created with job id = " + jid );
		waitForJobCompletion( jid );
	}
	
	public void deleteDB( String dbname ) throws Exception
	{
		String command = "DREREMOVEDBASE";
		logit( "IdolAdmin.deleteDB: deleting db, name = " + dbname );
		String jid = doDRECommand( command, dbname );
		logit( "Database deleted with job id = " + jid );
		waitForJobCompletion( jid );
	}
	
	public void deleteAllDBs() throws Exception
	{
		// getAllDBs returns null rather than throwing on a status failure.
		Vector dbs = getAllDBs();
		if ( dbs == null )
			throw new Exception( "IdolAdmin.deleteAllDBs: could not get the database list." );
		// Each deleteDB waits for its job to finish before the next one starts, so databases are
		// removed one at a time in list order.
		for ( int i = 0; i < dbs.size(); i++ )
		{
			deleteDB( ( String ) dbs.elementAt( i ) );
			logit( "IdolAdmin.deleteAllDBs: deleted " + ( String ) dbs.elementAt( i ) );
		}
	}
		
	public void resetDBs() throws Exception
	{
		String command = "DREINITIAL";
		logit( "IdolAdmin.resetDBs: calling DREINITIAL..." );
		// A null parameter leaves the URL without a query string.
		String jid = doDRECommand( command, null );
		waitForJobCompletion( jid );
	}
	
	
	public void compactDBs() throws Exception
	{
		String command = "DRECOMPACT";
		logit( "IdolAdmin.compactDBs: calling DRECOMPACT..." );
		String jid = doDRECommand( command, null );
		waitForJobCompletion( jid );
	}	
	
	public String doDRECommand( String command, String param ) throws Exception
	{
		return this.doDRECommand( command, param, tool.getIdolIndexPort() );
	}

	public String doDRECommand( String command, String param, int port ) throws Exception
	{
		// A port of 0 selects the configured index port.
		int indexport = ( ( port == 0 ) ? tool.getIdolIndexPort() : port );
		String sidolurl = "http://" + host + ":" + indexport + "/" + command;
		
		if ( param != null && param.length() != 0 )
			sidolurl += ( "?" + param );
		if ( log.isDebugEnabled() ) logit( "  command = " + sidolurl );
		URL idolurl = new URL( sidolurl );
		
		URLConnection uconn = null;
		try
		{
			uconn = idolurl.openConnection();
			uconn.setDoOutput( true );
			uconn.connect();
		}
		catch( Exception ie )
		{
			logit( "  Error connecting: " + ie.getMessage() );
			throw ie;
		}
		
		if ( log.isDebugEnabled() ) logit( "Getting response..." );
		
		String response;
		try
		{
			BufferedReader in = new BufferedReader( new InputStreamReader( uconn.getInputStream() ) );
			
			// get id.
			String id = null;
			// Reads the whole reply and keeps the text after the first '=' of the last INDEXID
			// line, so "INDEXID=42" yields "42". If there is no such line, null is returned. A
			// line "INDEXID" with no '=' raises an index exception, which the catch below logs and
			// rethrows.
			while ( ( response = in.readLine() ) != null )
			{
				if ( response.startsWith( "INDEXID" ) )
					id = response.split( "=" )[ 1 ];
			}
			
			return id;
		}
		catch( Exception e2 )
		{
			logit( "Error getting response: " + e2.getMessage() );
			throw e2;
		}
	}
	
	
	public String doHttpAction( String command, String param, int port ) throws Exception
	{
		return doHttpAction( command, param, "localhost", port );
	}
	
	
	/**
	 * Unlike doDRECommand, the path is "action=" plus the command. The reply lines are joined with
	 * no separator, so line breaks are lost.
	 */
	public String doHttpAction( String command, String param, String host, int port ) throws Exception
	{
		String url = "http://" + host + ":" + port + "/action=" + command;
		if ( param != null && param.length() != 0 )
			url += ( "?" + param );
		
		URL idolurl = new URL( url );
		URLConnection uconn = null;
		try
		{
			uconn = idolurl.openConnection();
			uconn.setDoOutput( true );
			uconn.connect();
		}
		catch( Exception ie )
		{	
			logit( "Error connecting: " + ie.getMessage() );
			throw ie;
		}
		
		try
		{
			BufferedReader in = new BufferedReader( new InputStreamReader( uconn.getInputStream() ) );
			
			StringBuffer buf = new StringBuffer();
			String str = null;
			while ( ( str = in.readLine() ) != null ) buf.append( str );
			return buf.toString();
		}
		catch( Exception e2 )
		{
			logit( "Error getting response: " + e2.getMessage() );
			throw e2;
		}
	}
	
	public AciResponse doAction( String command, ArrayList params ) throws Exception
	{
		return doAction( command, params, tool.getIdolAciPort() );
	}
	
	
	public AciResponse doAction( String command, ArrayList params, int port ) throws Exception
	{
		// A port of 0 selects the configured ACI port. If that is also 0, null is returned rather
		// than an exception being thrown.
		int aciport = ( ( port == 0 ) ? tool.getIdolAciPort() : port );
		
		if ( aciport == 0 )
		{
			logit( "doAction: Invalid port." );
			return null;
		}
		
		AciResponse response = null;
		
		try
		{
			AciConnection conn = new AciConnection( host, aciport );
			// Retries are turned off here; waitForJobCompletion does its own retrying with a
			// 10-second pause between attempts.
			conn.setRetries( 0 );
			conn.setTimeout( connTimeout * 60000 );
			
			AciAction action = new AciAction( command );
			
			// A null or empty list sends the action with no parameters.
			if ( params != null && params.size() != 0 )
			{
				action.setParameters( params );
			}
			
			response = conn.aciActionExecute( action );
		}
		catch( Exception ae )
		{
			throw ae;
		}
		
		return response;
	}
	

	public void waitForJobCompletion( String id ) throws Exception
	{
		waitForJobCompletion( id, tool.getIdolAciPort() );
	}
	
	public void waitForJobCompletion( String id, int port ) throws Exception
	{
		// Counts consecutive failures only, because each successful call resets it to zero.
		int retry = 0;
		AciResponse resp = null;
		
		try
		{
			String action = "IndexerGetStatus";
			ArrayList params = new ArrayList( 1 );
			params.add( new ActionParameter( "Index", id ) );
		
			// Time of the last progress report, used to limit progress logging to about once a
			// minute.
			long t0 = System.currentTimeMillis();
			String desc = null;
			String docs = null;
		
			while( true )
			{
				try
				{
					resp = doAction( action, params, port );
					retry = 0;
				}
				catch( Exception ae )
				{
					logit( "  waitForJobCompletion: id = " + id + ": Caught exception calling doAction: " + ae.getMessage() );
					retry++;
					if ( retry > maxCommandRetry )
						throw ae;	// exceeded max retry.
					else
					{
					
						// wait for a while, then wait for job completion again
						try{ Thread.sleep( 10000 ); }
						catch( Exception e ){}
					
						logit( "  waitForJobCompletion: id = " + id + ": retrying (" + retry + ")..." );
						continue;
					}
				}
			
				// A missing or empty responsedata throws at once and is not retried, because this
				// check lies outside the inner try that counts retries.
				AciResponse rdata = resp.findFirstOccurrence( "responsedata" );
			
				if ( rdata == null || rdata.toString().length() == 0 || rdata.child() == null || rdata.child().toString().length() == 0 )
				{
					logit( "  waitForJobCompletion:  No response data." );
					throw new Exception( "IdolAdmin.waitForJobCompletion: id = " + id + "; No response data." );
				}
			
				if ( log.isDebugEnabled() ) logit( "  waitForJobCompletion: response = " + rdata.toString() );
				String stat = resp.getTagValue( "status", "" );
				// The value is read but discarded.
				resp.getTagValue( "percentage_processed", "" );
				desc = resp.getTagValue( "description", "" );
				docs = resp.getTagValue( "documents_processed", "" );
				String endtime = resp.getTagValue( "end_time", "" );
			
				// The job counts as done if status is "-1", or if end_time or description equals
				// "Finished" ignoring case. Otherwise the loop sleeps one second and polls again,
				// with no overall time limit.
				if ( stat.equals( "-1" ) || endtime.equalsIgnoreCase( "Finished" ) || desc.equalsIgnoreCase( "Finished" ) )
				{
					logit( "  waitForJobCompletion: id = " + id + ": " + desc + "; documents processed: " + docs + "..." );
					break;
				}
			
				try{ Thread.sleep( 1000 ); }
				catch( Exception e ){}
			
				// With one-second sleeps, a progress line is logged roughly every 60 polls.
				long t1 = System.currentTimeMillis();
				
				// report progress about once a minute
				if ( t1 - t0 >= 60000 )
				{
					logit( "  waitForJobCompletion: id = " + id + ": " + desc + "; documents processed: " + docs + "..." );
					t0 = t1;
				}
			}
		
		}
		catch( Exception e )
		{
			logit( "IdolAdmin.waitForJobCompletion: Exception: " + e.getMessage() );
			throw e;
		}
		
	}
	
	
	private Vector getAllDBs() throws Exception
	{
		int aciport = tool.getIdolAciPort();
		Vector dbnames = new Vector();
		AciConnection aciConn = new AciConnection( host, aciport );
		// Unlike doAction, this connection lets the ACI library retry up to 10 times.
		aciConn.setRetries( 10 );
		aciConn.setTimeout( connTimeout * 60000 );
		AciAction action = new AciAction( "GetStatus" );
		try
		{
			AciResponse resp = aciConn.aciActionExecute( action );
			// Both a failed status and any exception produce null, so the caller cannot tell the
			// two apart.
			if( resp.checkForSuccess() )
			{
				logit( "IdolAdmin.getAllDBs: Get Status Complete" );
				
				AciResponse db = resp.findFirstOccurrence( "database" );
			
				while( db != null )
				{
					String dbname = db.getTagValue( "name" );
					logit( "IdolAdmin.getAllDBs: found name = " + dbname );
				
					// Entries with no name tag, or named "_DELETED_", are left out of the list.
					if ( dbname != null && ! ( dbname.equals( "_DELETED_" ) ) )
					{
						logit( "IdolAdmin.getAllDBs: adding " + dbname + " to the list..." );
						dbnames.addElement( dbname );
					}
				
					logit( "IdolAdmin.getAllDBs: getting next db..." );
					// The loop ends when next() returns null.
					db = db.next();
				}
					
				return dbnames;
			}
			else
			{
				logit( "IdolAdmin.getAllDBs: There was a problem getting status." );
				logit( resp.toString() );
				return null;
			}
		} catch( Exception Exp ) {
			logit( "IdolAdmin.getAllDBs: There was an Exception thrown when getting status:" + Exp.getMessage() );
			return null;
		}
	}
	
	public void optimize( int collid, int optType, String locale ) throws Exception
	{
	}
	
	private static void logit( String msg )
	{
		IdolToolImpl.logit( msg );
	}
	
	
    /* get the value of a tag from within an XML string.
     */
    public static String getTagValue( String xml, String tag ) throws Exception
    {
        // Wraps the fragment in a root element so that several sibling tags parse as one document;
        // for example, "<a>1</a><b>2</b>" with tag "b" gives "2". If the tag is absent, getChild
        // returns null and getText throws a NullPointerException.
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<root>" + xml + "</root>";

        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build( new StringReader( str ) );
        Element root = doc.getRootElement();

        if ( root == null )
        	return null;
        
        Element node = root.getChild( tag );		
       	return node.getText();
    }
    
}
