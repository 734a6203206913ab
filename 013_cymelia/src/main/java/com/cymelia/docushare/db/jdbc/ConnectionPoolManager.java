/*
 * Runs a background thread that, every poolCheckFrequency seconds, maintains the parent
 * DatabaseJDBC's shared list thePool while holding that list's monitor. Each pass sorts idle
 * entries into those ensureValidConnection rejects, which it drops, and valid ones idle for at
 * least deactivateInactiveAfter seconds. It then opens connections up to minPoolSize and finally
 * trims aged entries back down to minPoolSize. pausePoolManager makes passes be skipped,
 * stopPoolManager ends the loop, and setPoolManagerConfig changes the settings that later passes
 * read.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.sql.Connection;
import java.util.ArrayList;

class ConnectionPoolManager extends Thread
{
    private DatabaseJDBC parent = null;
    private boolean enablePoolManagement;
    private int minPoolSize;
    private int poolCheckFrequency;
    private int deactivateInactiveAfter;
    /**
     * Once run has left its loop, setting this back to true through continuePoolManager does not
     * restart the thread.
     */
    private boolean okayToRun = true;
    /**
     * Volatile, so a pause set from another thread is seen at the next check.
     */
    private volatile boolean paused = false;

    public ConnectionPoolManager(DatabaseJDBC parent, boolean enablePoolManagement, int minPoolSize, int poolCheckFrequency, int deactivateInactiveAfter)
    {
	this.parent = parent;
	setPoolManagerConfig(enablePoolManagement, minPoolSize, poolCheckFrequency, deactivateInactiveAfter);
    }
    
    public void setPoolManagerConfig(boolean enablePoolManagement, int minPoolSize, int poolCheckFrequency, int deactivateInactiveAfter)
    {
	this.enablePoolManagement = enablePoolManagement;
	this.minPoolSize = minPoolSize;
	this.poolCheckFrequency = poolCheckFrequency;
	this.deactivateInactiveAfter = deactivateInactiveAfter;
    }

    public void pausePoolManager()
    {
	paused = true;
    }

    public void stopPoolManager()
    {
	okayToRun = false;
    }

    public void continuePoolManager()
    {
	paused = false;
	okayToRun = true;
    }

    public void run()
    {
	ArrayList goodUnusedAgedConnections;
	ArrayList damagedConnections;
	// Both flags are checked only at the top of the loop, so a stop takes effect after the
	// current sleep and pass finish. A pause is checked after each sleep and skips that pass.
	while (okayToRun && enablePoolManagement)
	{
	    try
	    {
		// Interruptions and other exceptions from the sleep are ignored, so an interrupt only
		// shortens the current wait.
		Thread.currentThread().sleep(poolCheckFrequency * 1000); 
	    }
	    catch (Exception e)
	    {
	    }
	    if (paused)
	    {
		continue;
	    }
	    // Any caller that locks thePool waits for the whole pass, including validation and the
	    // opening of new connections.
	    synchronized (parent.thePool)
	    {
		goodUnusedAgedConnections = new ArrayList();
		damagedConnections = new ArrayList();
		long now = System.currentTimeMillis();
		for (int i = 0; i < parent.thePool.size(); i++)
		{
		    PoolObject nextObject = (PoolObject)parent.thePool.get(i);
		    // Allocated entries are in use and are neither validated nor removed.
		    if (nextObject.isAllocated == true)
		    {
			continue;
		    }
		    
		    if (parent.ensureValidConnection(nextObject))
		    {
			
			// Age is measured from startTime; for example, with deactivateInactiveAfter 300, a
			// valid idle entry started 301000 ms ago qualifies.
			if ((now - nextObject.startTime) >= (deactivateInactiveAfter * 1000))
			{
			    goodUnusedAgedConnections.add(nextObject);
			}
		    }
		    else
		    {
			damagedConnections.add(nextObject);
		    }
		}
		
		for (int i = 0; i < damagedConnections.size(); i++)
		{
		    PoolObject nextDamagedOne = (PoolObject)damagedConnections.get(i);
		    for (int j = 0; j < parent.thePool.size(); j++)
		    {
			PoolObject nextObject = (PoolObject)parent.thePool.get(j);
			if (nextObject == nextDamagedOne)
			{
			    // Removal is by identity, and the inner loop stops at the first match, so each
			    // damaged entry is removed once.
			    parent.thePool.remove(j);
			    break;
			}
		    }
		}
		
		if (parent.thePool.size() < minPoolSize) 
		{
		    // Computed after damaged entries are gone; with minPoolSize 5 and 3 entries left, two
		    // connections are attempted.
		    int makeThisMany = (minPoolSize - parent.thePool.size());
		    for (int i = 0; i < makeThisMany; i++)
		    {
			Connection nextConnection = null;
			try
			{
			    
			    nextConnection = parent.getRealConnection(parent.b);
			    if (nextConnection == null) 
			    {
				// A null connection ends the refill for this pass, whereas a thrown exception is
				// only logged and the next attempt still runs.
				break;
			    }
			    parent.thePool.add(new PoolObject(new DbConnectionJDBC(nextConnection, parent.logger, parent.b, parent.serverID)));
			}
			catch (DatabaseException e)
			{
			    parent.logThisFatal("DatabaseJDBC's background pool manager has failed to establish a connection, getting this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			    
			}
			catch (Exception e)
			{
			    parent.logThisFatal("DatabaseJDBC's background pool manager has failed to establish a connection, getting this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			}
		    }
		}
		
		
		if (parent.thePool.size() > minPoolSize)
		{
		    if (goodUnusedAgedConnections.size() > 0) 
		    {
			// Stops as soon as the pool is back at minPoolSize; with minPoolSize 5, 8 entries and
			// 4 aged ones, three are removed.
			for (int i = 0; ((i < goodUnusedAgedConnections.size()) && (parent.thePool.size() > minPoolSize)); i++)
			{
			    PoolObject closeThisOne = (PoolObject)goodUnusedAgedConnections.get(i);
			    for (int j = 0; j < parent.thePool.size(); j++)
			    {
				PoolObject nextObject = (PoolObject)parent.thePool.get(j);
				if (nextObject == closeThisOne)
				{
				    parent.thePool.remove(j);
				    break;
				}
			    }
			}
		    }
		}
	    }
	}
    }
}
