/*
 * Declares how callers obtain, release and account for DbC connections and memberships, including
 * per-requestor usage tracking, SPARQL timing figures and a usage report.
 */
package com.cymelia.elf.kolvir.dbc;

import com.cymelia.elf.kolvir.KVException;

/**
 * Describes a client side interface for retrieving an implementation of a DbC
 * object.
 *
 */

public interface Database 
{
	public static final long MAX_STARTUP_TIMEOUT = 9223372036854775807L; // Java Long.MAX_VALUE
	public static final long STARTUP_TIMEOUT_DEFAULT = -1L;
	
	public DbMembership getDbMembership(String userHandle, DbC dbc) throws KVException;
	public DbC getConnection(String requestor) throws KVException;
	public DbC getConnection(String requestor, long timeoutMilliseconds) throws KVException;
	public DbCUsageItem releaseConnection(DbC dbc) throws KVException;
	public void recordAndResetUsage(DbC dbc) throws KVException;
	public void additionalConnectionUsage(DbC dbc, String requestor);
	public long getConnectionRequestCount();
	public DbCUsageReport getConnectionUsageReport() throws KVException;
	/**
	 * The three durations are in milliseconds: total request time, SPARQL parse time and SQL
	 * object generation time for that requestor.
	 */
	public DbCUsageItem updateServerStats(String requestor, long totalRequestTimeMS, long sparqlParseTimeMS, long sparqlPSQLObjectGenTimeMS);
}
