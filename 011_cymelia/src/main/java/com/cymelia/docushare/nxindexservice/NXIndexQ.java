package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ListIterator;
import java.util.Vector;

/**

	NXIndexQ queues up all the jobs that are submitted to it.  It has two 
	job lists; listA holds all IndexAll jobs and listB holds index single 
	object job(s).  This queue class is started by the first call to 
	getNXIndexQ().  This is just a simply one thread queueing mechanism.  
	There is one single instance of this NXIndexQ class running at any given 
	time.  A parameter maxJob is set to indicate the max amount of jobs to 
	process in each list at any time.

*/

public class NXIndexQ extends Thread
{

	// NXIndexQ is a unique singleton.  There is only one instance of NXIndexQ 
	// running at any one time.
	private static NXIndexQ jq = null;

	private Vector joblistA = null;
	private Vector joblistB = null;
	private DSException exp = null;
	private boolean stop = false;
	// to limit the current number of jobs in each job list.
	public static int maxJob = 1;    
	private static final int wait = 100;
	private static Boolean lock = new Boolean( false );
	public int status = NXIndexJob.NOT_READY;
	private static int timeout = 60;

	static DSLogger log = DSLogger.getInstance( NXIndexQ.class );

	private NXIndexQ() 
	{
		joblistA = new Vector();
		joblistB = new Vector();
		status = NXIndexJob.READY;
	}


    /**
        Returns the singleton of NXIndexQ.  This is to make sure that we have
        at most one instance of NetExcerptor queueing mechanism running at
        any time.

        @return NXIndexQ shared singleton instance of NXIndexQ.
    */

    public static NXIndexQ getNXIndexQ() 
	{
		// Creation is not synchronized, so two threads calling at once could each create and start
		// a queue.
		if ( jq == null )
		{
			jq = new NXIndexQ();
			jq.start();
			// The status is set after start(), so add() may briefly throw "not running" if it
			// races with run(), which also sets RUNNING.
			jq.status = NXIndexJob.RUNNING;
		}
		return jq;
	}


    /**
        Adds a job to a list depending on the indexall flag.  It will throw 
		exception if invoked after stopJobs() is called.  This is a 
		synchronous call; it waits until the job can be added.

        @param job The new NXIndexJob that is to be added to the process
			queue.
        @param indexall Signifies job size - large amount (true) or single 
			object (false).
        @exception Throws DSException when you try to add another job after you
			invoke stopJobs() or when the queue is not running.
    */
	public void add( NXIndexJob job, boolean indexall ) throws DSException
	{
		if ( indexall )
			add( job, joblistA, wait );
		else
			add( job, joblistB, wait );
	}


	/**
	 * Polls every 100 / 5 * 2 = 40 ms instead of 100 ms. The integer division happens first.
	 */
	public void add2( NXIndexJob job, boolean indexall ) throws DSException
	{
		// faster add for 2nd part of indexall
		if ( indexall )
			add( job, joblistA, wait / 5 * 2 );
		else
			add( job, joblistB, wait / 5 * 2 );
	}


	private void add( NXIndexJob job, Vector joblist, int mswait ) 
		throws DSException
	{
		// These checks are made once; stop set while the job is waiting does not end the loop.
		if ( stop ) 
			throw new DSException( DSException.ACCESS_DENIED, 
				"NXIndexQ is stopped." );
		if ( status != NXIndexJob.RUNNING )
			throw new DSException( DSException.INVALID_REQUEST, 
				"NXIndexQ is not running." );

		int count = 0;
		long t0 = System.currentTimeMillis();
		// There is no upper bound on the wait; the loop spins until a slot frees. checkForTimeout
		// is not used here.
		while ( true ) // keep checking the list until I can add a job to it.
		{
			if ( tryAdd( job, joblist ) )
				break;
			try { sleep( mswait ); } catch( Exception e ) { }
		}
		long t1 = System.currentTimeMillis();
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexQ.add: Job added. Index job was waiting for " +
				( t1 - t0 ) + " ms." );
	}


    private boolean tryAdd( NXIndexJob job, Vector joblist ) 
		throws DSException
	{
		boolean added = false;
		synchronized( joblist ) 
		{
			// With maxJob = 1 each list holds at most one job, including finished jobs that have
			// not yet been removed by run().
			if ( joblist.size() < maxJob ) 
			{
				if ( log.isDebugEnabled() )
					log.debug( "NXIndexQ.add: Adding job to joblist..." );
				joblist.addElement( job );
				added = true;
			}
		} // end of synchronized
		return added;
	}


	// run in the background and check job list for new jobs to put in 
	// process... also check for timed-out entries, then remove 'em
	public void run() 
	{
		status = NXIndexJob.RUNNING;
		stop = false;
		boolean actionA = false;
		boolean actionB = false;
		log.info( "NXIndexQ.run called...***" );
		try {
			while( true )
			{
				try {
					actionA = checkJobList( joblistA );
				}
				catch( Exception ea )
				{
					log.error( "Caught Exception in joblistA: " + 
						ea.getMessage() );
				}
				
				try {
					actionB = checkJobList( joblistB );
				}
				catch( Exception ea )
				{
					log.error( "Caught Exception in joblistB: " + 
						ea.getMessage() );
				}

				// The queue exits only once both lists have drained after stop has been set.
				if ( stop && joblistA.isEmpty() && joblistB.isEmpty() )
				{
					log.info( "NXIndexQ.run: Stopping..." );
					status = NXIndexJob.STOPPED;
					return;
				}
				// When there was activity, the next pass comes sooner, after 50 ms instead of 100
				// ms.
				if ( actionA || actionB )
				{
					try { sleep( wait / 2 ); } catch( Exception ie ){}
					continue;
				}
				try { sleep( wait ); } catch( Exception ie ){}
			}
		} catch( Exception e ) {
			status = NXIndexJob.STOPPED;
			log.error( "NXIndexQ.run: Exception caught: " + e.getMessage() );
			exp = new DSException( DSException.CAUGHT_EXCEPTION, 
				"NXIndexQ.run: Exception caught: ", e );
		}
	}


    private boolean checkJobList( Vector joblist ) throws DSException 
	{
		if ( joblist.isEmpty() )
			return false;
		boolean action = false;
		synchronized( joblist ) 
		{
			ListIterator lit = joblist.listIterator();
			while( lit.hasNext() ) 
			{
				NXIndexJob job = ( NXIndexJob ) lit.next();
				// Status is read before the null check, so a null element throws here instead of
				// being removed.
				int jobstatus = job.getStatus();
				if ( (job == null) || 
					 (jobstatus == NXIndexJob.NOT_READY) ) 
				{
					if ( log.isDebugEnabled() )
						log.debug( "NXIndexQ.checkJobList: Removing a " +
							"null or not ready job..." );
					lit.remove();
					action = true;
					continue;
				}
				if ( job.isDone() ) 
				{
					if ( log.isDebugEnabled() )
						log.debug( "NXIndexQ.checkJobList: Removing a " +
							"done job..." );
					lit.remove();
					action = true;
					continue;
				}
				if ( jobstatus == NXIndexJob.READY ) 
				{
					if ( stop )
					{
						lit.remove();
						action = true;
						continue;
					}
					// The status is set to RUNNING before start() so that the next pass does not
					// start the thread twice.
					job.setStatus( NXIndexJob.RUNNING );
					if ( log.isDebugEnabled() )
						log.debug( "NXIndexQ.checkJobList: " +
							"Starting a ready job..." );
					job.start();
					action = true;
					continue;
				}
				if ( job.getStatus() == NXIndexJob.RUNNING )
				{
					if ( stop )
					{
						// With stop set, close() waits up to 10 s while holding the list lock,
						// which blocks tryAdd for that time.
						job.close();
						lit.remove();
						action = true;
					}
					// timedOut() runs even right after a stop-close has removed the job; it
					// returns false then, because close() left the status at STOPPED.
					if ( job.timedOut() )
					{
						lit.remove();
						action = true;
					}
				}
			} 
		} // end of synchronized
		return action;
	}


    /**
        Stop this NXIndexQ.  It sets the stop flag so that no more jobs are 
		accepted, waits a few seconds for the running jobs to finish and
		then marks the queue as stopped.

        @exception DSException declared for callers of this method.
    */
	public void stopJobs() throws DSException 
	{
		log.info( "NXIndexQ.stop is called..." );
		stop = true;
		// This local wait shadows the 100 ms class constant.
		int wait = 3000;
		try { sleep( 100 ); } catch( Exception e ){}
		if ( status == NXIndexJob.RUNNING )
		{
			if ( log.isDebugEnabled() )
				log.debug( "NXIndexQ.stop: " +
					"Waiting for the jobs to finish..." );
			try { sleep( wait ); } catch( Exception e ) { }
		}
		// The status is set to STOPPED even if jobs are still running, so add() will refuse new
		// jobs from now on.
		status = NXIndexJob.STOPPED;
		if ( log.isDebugEnabled() )
			log.debug( "NXIndexQ.stop is done." );
	}


    public void close()
	{
		log.info( "NXIndexQ.close is called..." );
		try {
			stopJobs();
		}
		catch( Exception e ){}
		joblistA.clear();
		joblistB.clear();
		// Clearing the singleton lets the next getNXIndexQ() create and start a fresh queue
		// thread.
		jq = null;
		log.info( "NXIndexQ is closed." );
	}


	public static void checkForTimeout( int mswait, int count ) 
		throws DSException
	{
		// Integer math: with mswait 100 and the default timeout of 60 minutes, this throws once
		// count exceeds 36,000 (3,600 s).
		if ( ( ( mswait * count ) / 1000 ) > ( timeout * 60 ) ) 
		{
			log.error( "NXIndexQ.checkForTimeout: Timed out." );
			throw new DSException( DSException.TIMED_OUT, 
				"NXIndexQ.checkForTimeout: Timed out." );
		}
	}


	public DSException getException()
	{
		return exp;
	}


}
