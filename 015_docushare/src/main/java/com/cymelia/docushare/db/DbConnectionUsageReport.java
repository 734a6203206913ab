package com.cymelia.docushare.db;

import java.io.Serializable;
import java.util.Map;

/**
* Utility class that is a data holder for connection usage statistics data.
* Has get methods for retrieving various stats.
*/
public class DbConnectionUsageReport implements Serializable {

	/**
	 * Holds command name to DbCallStats entries; the getters below cast each value to DbCallStats.
	 */
	private Map connectionUsageMap;
	private long timedOutWaiters;
	private long connectionRequestCount;
	private long numberOfWaiters;

	/**
	 * Creates a new DbConnectionUsageReport object that holds the
	 * connection usage statistics.
	 * <p>
	 * @param  connectionUsageMap  a map of command names to their call statistics
	 * @param  timedOutWaiters  number of clients that have waited for a connection but timed out
	 * @param  connectionRequestCount  the number of times a connection has been requested by clients
	 * @param  numberOfWaiters  the number of clients that are now waiting for a connection
	 * */
    public DbConnectionUsageReport( Map connectionUsageMap,
                                    long timedOutWaiters,
                                    long connectionRequestCount,
                                    long numberOfWaiters
                                  ) {
        this.connectionUsageMap = connectionUsageMap;
        this.timedOutWaiters    = timedOutWaiters;
        this.connectionRequestCount = connectionRequestCount;
        this.numberOfWaiters    = numberOfWaiters;
    }

	/**
	 * Retrieves the names of all the commands in the report in an array.
	 * <p>
	 * @return String[]
	 */
	public String[] getCommandNames() {
		// Assumes every key is a String; the array is sized to the map, so an empty map gives a
		// zero-length array.
		return
			(String[]) connectionUsageMap.keySet().toArray(
				new String[connectionUsageMap.size()]);
	}

	/**
	 * Gets the number of calls for a particular command.
	 * <p>
	 * @param  commandName  the name of the command for which we're retrieving the number of calls
	 * @return int
	 */
	public int getNumberOfCalls(String commandName) {
        // An unknown command name yields 0 rather than an exception.
        DbCallStats stats =
            (DbCallStats) connectionUsageMap.get(commandName);
        if (stats == null) {
            return 0;
        } else {
            return stats.numberOfCalls;
        }
	}

	/**
	 * Gets the total time executing Sql for all calls of a particular command.
	 * <p>
	 * @param  commandName  the name of the command whose total time is being retrieved
	 * @return long
	 */
	public long getTotalTimeRunningMS(String commandName) {
        DbCallStats stats =
            (DbCallStats) connectionUsageMap.get(commandName);
        if (stats == null) {
            return 0;
        } else {
            return stats.totalTimeRunningMS;
        }
	}

	/**
	 * Gets the calls with the highest times for a particular command.
	 * The highest results are returned in an array of longs.
	 * <p>
	 * @param  commandName  the name of the command for which we are returning the high calls
	 * @return long[]
	 */
	public long[] getHighest(String commandName) {
        // An unknown command gives an empty array. A known command returns the stats' own array,
        // not a copy, so callers that change it change the report.
        DbCallStats stats =
            (DbCallStats) connectionUsageMap.get(commandName);
        if (stats == null) {
            return new long[0];
        } else {
            return stats.highest;
        }
	}

	/**
	 * Gets the calls with the lowest times for a particular command.
	 * The lowest results are returned in an array of longs.
	 * <p>
	 * @param  commandName  the name of the command for which we are returning the low calls
	 * @return long[] 
	 * */
	public long[] getLowest(String commandName) {
       // Same rule as getHighest: empty array when the command is unknown, shared array otherwise.
       DbCallStats stats =
            (DbCallStats) connectionUsageMap.get(commandName);
        if (stats == null) {
            return new long[0];
        } else {
            return stats.lowest;
        }
	}

	/**
	 * Returns the number of timed out waiters.
	 * <p>
	 * @return long
	 * */
	public long getNumberOfTimedOutWaiters() {
        return timedOutWaiters;
	}

	/**
	 * Returns the number of requests for connections
	 * <p>
	 * @return long
	 * */
	public long getConnectionRequestCount() {
        return connectionRequestCount;
	}

	/**
	 * Returns the Connection Pool statistic of how many waiters for
	 * connections there are.
	 * <p>
	 * @return long
	 * */
	public long getNumberOfWaiters() {
        return numberOfWaiters;
	}
}
