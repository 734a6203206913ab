package com.cymelia.docushare.ingester;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class DSIngesterStats implements Serializable
{

	/**
	 * Stats for each of the sockets on the ingester.
	 */
	public Map<String, DSSocketStats> socketStats;

	/**
	 * The count of how many document creations were tried.
	 * Does NOT reset when the ingester is PAUSED
	 * But DOES reset when the ingester is shutdown ?
	 * XXX : fix atomicity issues
	 */
	public int attemptedDocumentCreations;
	
	
	/**
	 * The count of how many document creations were seccessful. This includes the
	 * instances that thought that they failed.
	 * XXX : fix atomicity issues
	 */
	public int successfulDocumentCreations;
	
	
	/**
	 * The thread dependent time spent in calls to createDocument XXX THIS SHOULD ONLY
	 * CONTAIN THE FETCHING DATA PART. NOT THE BLOCKING PART
	 * 
	 * We might break that out into a DSClientSocket part and a not ..
	 */
	public long totalTimeInCreateDocNotCountingBlocking;
	
	
	/**
	 * the number of paused threads
	 */
	public int blockedThreadCount;


	
	/**
	 * the total amount of time spent waiting on a threaded block
	 */
	public long totalTimeSpentBlocked;




	/**
	 * The socket stats map is stored by reference, not copied. getSocketNames therefore reflects
	 * later changes the producer makes to it.
	 */
	public DSIngesterStats (Map<String, DSSocketStats> socketStatsIn, int attemptedCreations,
	  int successfulCreations, long totalTimeInCreates, int blockedThreadCount, long totalTimeSpentBlocked)
	{
		this.socketStats = socketStatsIn;
		this.attemptedDocumentCreations = attemptedCreations;
		this.successfulDocumentCreations = successfulCreations;
		this.totalTimeInCreateDocNotCountingBlocking = totalTimeInCreates;
		this.blockedThreadCount = blockedThreadCount;
		this.totalTimeSpentBlocked = totalTimeSpentBlocked;
	}

	/**
	 * Returns the key set view of that same map, not a copy. A null map makes this throw
	 * NullPointerException.
	 */
	public Set<String> getSocketNames() {
		return socketStats.keySet();
	}
}
