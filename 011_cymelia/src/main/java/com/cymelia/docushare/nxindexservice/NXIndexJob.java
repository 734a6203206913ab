package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Vector;

/**
	NXIndexJob provides mechanism to execute NetExcerptor index 
	functionality.  Each job process and index meta data and text for any DS
	object(s).  It has one session to execute all tasks within this thread.  A 
	job can be set up to just delete meta data and text from net excerptor.  
	Each job is also assigned a maximum process time.  Job is done when it's in
	one of the following status:  DONE, STOPPED, or FAILED.

	The NetExcerptor allows only a pre-configured amount of simultaneous jobs
	at any one time to work efficiently.

*/
public class NXIndexJob extends Thread
{
	private NXIndexService svc = null;
	private DSSession session = null;
	private Vector entries = null;
	private int status = NXIndexJob.NOT_READY;
	private int operation = NXIndexJob.NONE;
	public long started = 0;
	private int timeout = 30;
	public int chunkStart = 0;
	private int ixCount = 0;
	private Exception excp = null;
	private static DSLogger log = DSLogger.getInstance( NXIndexJob.class );


	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int GETTINGDATA = 3;
	public static final int HASDATA = 4;
	public static final int GETTINGXML = 5;
	public static final int HASALLDATA = 6;
	public static final int SUBMITTED_JOBS = 7;
	public static final int INDEXING = 8;
	public static final int DONE = 9;
	public static final int STOPPED = 10;
	public static final int FAILED = 11;

	public static final int NONE = 0;
	public static final int INDEX = 1;
	public static final int DELETE = 2;


	/** 
		Constructs NXIndexJob object with necessary info to process it later.
		The NXIndexJob thread will be started by the user of this class.

		@param entries NXIndexEntry vector, a collection of DSHandle objects
			and other information used in indexing.
		@param op operation to perform, indexing or deleting.
		@param session DSSession object
		@param svc NXIndexService object
		@param chunkStart DSObject chunk's starting point
		@exception DSException thrown when entries parameter is empty or
			no operation is given.
     */
    public NXIndexJob( Vector entries, int op, DSSession session, 
			NXIndexService svc, int chunkStart ) throws DSException
	{
		// A job needs at least one entry and an operation. Any op other than INDEX is run as a
		// delete in run().
		if ( (entries == null) || (entries.size() == 0) || (op == NONE) )
			throw new DSException( DSException.INVALID_PARAMETER, 
				"NXIndexJob: No entries parameter." );
		this.entries = entries;
		this.operation = op;
		this.session = session;
		this.svc = svc;
		this.chunkStart = chunkStart;
		NXIndexConfigBean config = svc.getConfig();
		// The timeout is read once here, so later config changes do not affect a job that already
		// exists.
		timeout = config.getTimeout();
		status = NXIndexJob.READY;
    }


    /**
        Sets the status of this NXIndexJob object to the specified status.

        @param stat the new status to set this job's status.
    */
	public void setStatus( int stat )
	{
		status = stat;
	}


    /**
        This run method is called by NetExcerptor NXIndexQ thread.
    */
    public void run() 
	{
		// started drives timedOut(); it is set only when the thread runs, so a READY job never
		// times out.
		started = System.currentTimeMillis();
		status = NXIndexJob.RUNNING;
		long t0 = System.currentTimeMillis();
		try {
			if ( operation == NXIndexJob.INDEX )
			{
				if ( log.isDebugEnabled() )
					log.debug( ">>> NXIndexJob.run: indexing objects: " + 
						getStringHandles() );
				NXIndexer indexer = new NXIndexer( svc );
				ixCount = indexer.index( entries );
			}
			else
			{
				if ( log.isDebugEnabled() )
					log.debug( ">>> NXIndexJob.run: deleting objects: " + 
						getStringHandles() );
				NXIndexer indexer = new NXIndexer( svc );
				ixCount = indexer.remove( entries );
			}
			status = DONE;
			long t1 = System.currentTimeMillis();
			if ( log.isDebugEnabled() || 
				 svc.getConfig().isEnabled( "timing" ) )
				log.info( "NXIndexJob.run: Done. indexed count = " + 
					ixCount + ", elapsed time = " + (t1 - t0) + " ms. ***" );
		}
		catch( Exception e ) 
		{
			e.printStackTrace();
			log.error( "NXIndexJob.run: Exception: " + e.getMessage() );
			log.error( "NXIndexJob: Error processing (" +
				( (operation == NXIndexJob.INDEX) ? "index" : "delete" ) +
				") the following handle(s): " + getStringHandles() );
			excp = new DSException( DSException.CAUGHT_EXCEPTION, 
				"NXIndexJob.run: Exception: " + e.getMessage() );
			// close() is called while status is still RUNNING, but from this same thread; it
			// blocks for about 10 seconds, interrupts itself and sets STOPPED before FAILED is set
			// on the next line.
			close();
			status = NXIndexJob.FAILED;
			log.info( "NXIndexJob.run: Stopped." );
		}
    }

	
    /**
        Stop this NXIndexJob object.  It interrupts this job if it 
        hasn't finished in 10 seconds.
    */
    public void close() 
	{
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexJob.close is called..." );
		// Waits in 1 s steps. After 10 s the thread is interrupted and set to STOPPED, which ends
		// the loop.
		if ( status == NXIndexJob.RUNNING )
		{
			int count = 0;
			while ( status == NXIndexJob.RUNNING )
			{
				try { sleep( 1000 ); } catch( Exception e ){}
				if ( ++count >= 10 )
				{
					if ( log.isDebugEnabled() )
						log.debug( "NXIndexJob.close: " +
							"Waited 10 seconds for the job to finish. " +
							"Interrupting this job..." );
					super.interrupt();
					status = NXIndexJob.STOPPED;
				}
			}
		}
		if ( entries != null )
		{
			// The entries vector is shared with the caller, so clearing it here also empties the
			// caller's copy.
			entries.clear();
			entries = null;
		}
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexJob.close: Job is closed." );
	}


    /**
        Returns number of DS handles in the process queue since 
        this job is initialized.
    
        @return int entries count.
    */
    public int getHandlesCount() 
	{
		if ( entries != null )
			return entries.size();
		return 0;
	}


    /**
        Returns true if job is done, false otherwise.
    */
	public boolean isDone()
	{
		return ( (status == NXIndexJob.DONE) || 
			(status == NXIndexJob.STOPPED) || (status == NXIndexJob.FAILED) );
	}


    /**
        Returns status of this job.
    	@return NOT_READY:  job is not ready for processing.
    	@return READY:  job is ready for processing.
    	@return RUNNING:  your job is still being processed.
    	@return DONE:  your job is finished.
    	@return STOPPED:  your job was stopped.
    	@return FAILED:  your job failed or timed out.
    */
    public int getStatus()  
	{
		return status;
	}


    /**
        Returns exception thrown when NetExcerptor is working on your job
        (process in the background).  If there is no error, returns a null.

        @return DSException when the job was not indexed successfully.
           or null if there was no error while processing the job.
    */
	public Exception getException()  
	{
		return excp; 
	}


	/**
		Returns indexed count.
	*/
	public int getIndexedCount()
	{
		return ixCount;
	}


	/**
		Returns DS handles string.
	*/
	public String getStringHandles()
	{
		// Returns null rather than an empty string when there are no entries, including after
		// close().
		if ( (entries == null) || (entries.size() == 0) )
			return null;
		StringBuffer sb = new StringBuffer();
		for ( int i=0; i < entries.size();  i++ )
			sb.append( ( (NXIndexEntry ) entries.elementAt( i ) ).
				dshandle.toString() + ", " );
		// Removes the trailing ", "; for two handles this gives "h1, h2".
		return ( ( sb.length() > 2 ) ? sb.substring( 0, sb.length() - 2 ) :
			null );
	}


	/**
		Check it this job has timed out.
	*/
	public boolean timedOut()
	{
		// timeout is in minutes; with 30 the limit is 1,800,000 ms. The multiplication is in int,
		// so timeouts above about 35,791 minutes overflow.
		if ( (status == NXIndexJob.RUNNING) && 
			 ( ( System.currentTimeMillis() - started ) > 
			   ( timeout * 60 * 1000 ) ) )
		{
			// close() may block for up to 10 s when called from the queue thread while the job is
			// RUNNING.
			close();
			excp = new DSException( DSException.TIMED_OUT, 
				"NXIndexJob: Timed out." );
			status = NXIndexJob.FAILED;
			return true;
		}
		return false;
	}
    
 
}
