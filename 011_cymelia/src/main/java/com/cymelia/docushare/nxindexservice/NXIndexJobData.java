/*
 * Runs as a background thread that turns one chunk of NXIndexEntry objects into sub-jobs. For
 * INDEX it fetches content and properties through ObjectsData, then sends the completed entries to
 * the NXIndexQ singleton as an NXIndexJob and the entries needing conversion to NXCvQ as an
 * NXCvJob. For DELETE it hands every entry straight to NXIndexQ. Callers poll isDone() and
 * timedOut(), which combine this thread's status with the sub-jobs' status, and then call close()
 * to release the sub-jobs and the entries. Status values reuse the NXIndexJob constants.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Vector;

public class NXIndexJobData extends Thread
{
	public Vector entries = null;
	private int op = NXIndexJob.NONE;
	private NXIndexService svc = null;
	private DSSession session = null;
	private NXIndexJob ixjob = null;
	private NXCvJob cvjob = null;
	private ObjectsData objdata = null;
	private int status = NXIndexJob.NOT_READY;
	public long starttime = 0;
	private int timeout = 30;
	public String classname = null;
	/**
	 * When true, the sub-jobs go to the IndexAll list of NXIndexQ.
	 */
	public boolean indexall = false;
	private int chunkStart = 0;
	public int filteredCount = 0;
	private Exception excp = null;
	static DSLogger log = 
		DSLogger.getInstance( NXIndexJobData.class );

	/**
	 * Delegates with chunkStart 0 and indexall false.
	 */
	public NXIndexJobData( Vector entries, int op, 
		DSSession session, NXIndexService svc ) throws DSException
	{ 
		this( entries, op, session, svc, 0, false );
	}

	public NXIndexJobData( Vector entries, int op, DSSession session, 
		NXIndexService svc, int chunkStart, boolean indexall )
		 throws DSException
	{
		// Null or empty entries are rejected. For indexall, classname comes from the first entry's
		// handle.
		if ( (entries == null) || (entries.size() == 0) )
			throw new DSException( DSException.INVALID_DATA, 
				"No entries." );
		this.entries = entries;
		this.op = op;
		this.chunkStart = chunkStart;
		this.indexall = indexall;
		this.session = session;
		this.svc = svc;
		if ( indexall )
			classname = ( (NXIndexEntry) entries.firstElement() ).
				dshandle.getClassName();
		// The timeout window starts here, at construction, not when run() begins.
		starttime = System.currentTimeMillis();
		status = NXIndexJob.READY;
	}

	// This is an async call.
	public void run() 
	{
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexJobData.run: Started...***" );
		try {
			// Any op other than INDEX or DELETE submits nothing, yet it still reaches
			// SUBMITTED_JOBS, and isDone then reports it done at once.
			if ( op == NXIndexJob.INDEX )
			{
				status = NXIndexJob.GETTINGDATA;
				long t0 = System.currentTimeMillis();
				// Get objects content and properties in the background...
				ObjectsData objdata = new ObjectsData( entries, session, 
					svc, indexall );
				objdata.getData();
				filteredCount = objdata.getFilteredCount();
				objdata.close();
				long t1 = System.currentTimeMillis();

				if ( svc.getConfig().
					 isEnabled( "timing" ) )
					log.info( "NXIndexJobData.run: Time to get data = " +
					 ( t1 - t0 ) + " ms." + ", count = " + entries.size() + 
					 "" );

				Vector comp = objdata.getCompletedEntries();
				if ( log.isDebugEnabled() )
					log.debug( "NXIndexJobData.run: completed entries = " + 
						comp +", size = " + ((comp == null)? 0:comp.size()) );
				// Each submission has its own try, so a failure to queue the index job still lets
				// the conversion job be queued. The later error overwrites excp, but the status
				// still reaches SUBMITTED_JOBS.
				try {
					if ( (comp != null) && (comp.size() != 0) ) // should have data here.
					{
						// index job is ready (has content and properties), 
						// I can NetExcerpt now...
						if ( log.isDebugEnabled() )
							log.debug( "NXIndexJobData.run: creating " +
							"index job and submitting it to indexq..." );
						ixjob = new NXIndexJob( comp, op, session, 
							svc, chunkStart );
						// NXIndexQ.add blocks, polling every 100 ms until its list is below
						// maxJob. The status stays GETTINGDATA meanwhile, so timedOut can fire
						// during this wait.
						NXIndexQ.getNXIndexQ().add( ixjob, indexall );
					}
				}
				catch( Exception ie )
				{
					// good try, keep moving
					log.error( "NXIndexJobData.run: Error indexing " + 
						"ready jobs: " + ie.getMessage() );
					excp = ie;
				}

				// Now check for objects that I need to convert:	
				Vector cvents = objdata.getCvEntries();
				try {
					if ( (cvents != null) && (cvents.size() != 0) )
					{
						if ( log.isDebugEnabled() )
							log.debug( "NXIndexJobData.run: creating cv job " +
								"and submitting it to cvq..." );
						cvjob = new NXCvJob( cvents, op, 
							session, svc, chunkStart, indexall );
						NXCvQ.getNXCvQ().add( cvjob );
					}
				}
				catch( Exception ce )
				{
					// good try, keep moving
					log.error( "NXIndexJobData.run: Error converting " + 
						"jobs: " + ce.getMessage() );
					excp = ce;
				}
			}
			else if ( op == NXIndexJob.DELETE )
			{
				// DELETE skips data fetching and gives this same entries vector to a single index
				// job.
				status = NXIndexJob.HASALLDATA; 
				ixjob = new NXIndexJob( entries, op, session, svc, chunkStart );
				NXIndexQ.getNXIndexQ().add( ixjob, indexall );
			}
			if ( log.isDebugEnabled() )
				log.debug( "NXIndexJobData.run: Done." );
			status = NXIndexJob.SUBMITTED_JOBS;
		}
		catch( Exception e ) 
		{
			// Failures outside the two inner tries, e.g. in ObjectsData, stop the whole chunk;
			// STOPPED makes isDone true immediately.
			log.error( "NXIndexJobData.run: Error getting data. " + 
				"Chunk start = " + chunkStart + ", size = " + entries.size() +
				", Exception: " + e.getMessage() );
			log.error( "NXIndexJobData: Error getting data for the following " +
				"handle(s): " + getStringHandles() ); 
			excp = e;
			status = NXIndexJob.STOPPED;
			log.info( "NXIndexJobData.run: Stopped." );
		}
	}


	// Once the subjobs are submitted, JobData is done when both the index 
	// and the cv subjob are done.
	public boolean isDone()
	{
		if ( (status == NXIndexJob.DONE) || 
			(status == NXIndexJob.STOPPED) || (status == NXIndexJob.FAILED) )
			return true;
		// SUBMITTED_JOBS counts as done when each sub-job is absent or done, e.g. a finished index
		// job and no conversion job. The status is then latched to DONE, so later calls skip the
		// sub-job checks.
		if ( (status == NXIndexJob.SUBMITTED_JOBS) && 
			 ( ( ixjob == null ) || 
			   ( (ixjob != null) && ixjob.isDone() ) ) && 
			 ( ( cvjob == null ) || 
			   ( cvjob != null ) && cvjob.isDone() ) )
		{
			status = NXIndexJob.DONE;
			return true;
		}
		return false;
	}


	public void setException( Exception excp )
	{
		this.excp = excp;
	}


	public void setStatus( int stat )
	{
		status = stat;
	}


	public int getStatus()
	{
		return status;
	}


	public boolean timedOut()
	{ 
		// The field keeps its initial 30, so the limit is 35 minutes, i.e. 2,100,000 ms after
		// construction. Only GETTINGDATA and SUBMITTED_JOBS are checked. The status becomes FAILED
		// whether or not the interrupted thread stops, and the sub-jobs are left for close().
		long mytimeout = timeout + 5;
		if ( ( (status == NXIndexJob.GETTINGDATA) || 
			   (status == NXIndexJob.SUBMITTED_JOBS) ) && 
			 ( ( System.currentTimeMillis() - starttime ) > 
			   ( mytimeout * 60 * 1000 ) ) )
		{
			log.error( "NXIndexJobData: " +
				"This job with chunk(" + chunkStart + " - " + 
				( (chunkStart + entries.size()) ) +
				") has timed out.****" );
			try {
				interrupt();
			}
			catch( Exception te )
			{}
			excp = new DSException( DSException.TIMED_OUT, 
				"NXIndexJobData: Timed out." );
			status = NXIndexJob.FAILED;
			return true;
		}
		return false;
	}


	public void close()
	{
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexJobData.close() called..." );
		// The conversion job is closed first, then the index job. NXIndexJob.close may wait about
		// 10 s for a running job before interrupting it. For DELETE the index job holds this same
		// vector, so it is already empty when the loop below runs.
		if ( cvjob != null )
		{
			cvjob.close();
			cvjob = null;
		}
		if ( ixjob != null )
		{
			ixjob.close();
			ixjob = null;
		}
		if ( entries != null )
		{
			for ( int i = 0; i < entries.size(); i++ )	
			{
				NXIndexEntry ent  = 
					(NXIndexEntry ) entries.elementAt( i );
				ent.close();
			}
			entries.clear();
			entries = null;
		}
		status = NXIndexJob.NOT_READY;
	}


	/**
	 * Null entries and null handles are skipped and the trailing ", " is trimmed, e.g. two handles
	 * give "h1, h2". Returns null when none are found.
	 */
	public String getStringHandles()
	{
		if ( (entries == null) || (entries.size() == 0) )
			return null;
		StringBuffer buf = new StringBuffer();
		for ( int i=0; i < entries.size();  i++ )
		{
			NXIndexEntry vent = (NXIndexEntry ) entries.elementAt( i );
			if ( (vent != null) && (vent.dshandle != null) )
				buf.append( vent.dshandle.toString() + ", " );
		}
		if ( buf.length() > 2 )
			return buf.substring( 0, buf.length() - 2 );
		return null;
	}


	public Exception getException()
	{
		// This job's own exception wins, then the index job's, then the conversion job's, so only
		// one is reported even if several failed.
		if ( excp != null )
			return excp; 
		if ( ixjob != null ) 
			return ixjob.getException(); 
		if ( cvjob != null ) 
			return cvjob.getException(); 
		return null;
	}


	public int getCount()
	{
		return entries.size();
	}


	public int getIndexedCount()
	{
		// Adds the counts of both sub-jobs, with 0 for a missing one, e.g. 40 indexed directly
		// plus 10 after conversion gives 50.
		int ixnum = ( (ixjob != null) ? ixjob.getIndexedCount() : 0 );
		int cvixnum = ( (cvjob != null) ? cvjob.getIndexedCount() : 0 );
		return ( ixnum + cvixnum );
	}


	public int getCvCount()
	{
		// 0 when no conversion job was created, as for DELETE or when no entry needed conversion.
		if ( cvjob != null )
			return cvjob.getCvCount();
		return 0;
	}


	public int getChunkStart()
	{
		return chunkStart; 
	}

}
