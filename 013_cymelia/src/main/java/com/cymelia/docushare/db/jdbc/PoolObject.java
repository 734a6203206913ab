package com.cymelia.docushare.db.jdbc;

import java.io.Serializable;

/**
 * Simple object container to hold information about connection status.
 * Access to each field is granted directly.
 */
public class PoolObject implements Serializable {

	public boolean 					isAllocated;
	/**
	 * The connection is not serialized, so it is null after deserialization.
	 */
	public transient DbConnectionJDBC 	theConnection;
	public String					holder;
	public long					startTime;
	public String					comment;
	public String				currentQuery = null;
	public long					totalTimeSleepingMS;
	
	public PoolObject(DbConnectionJDBC theConnection) { 
		this.theConnection = theConnection; 
		// A new entry starts unallocated, with no holder and a start time of zero.
		this.isAllocated = false; 
		this.holder = "";
		this.startTime = 0;
		this.comment = "(unknown caller)";
	}
}
