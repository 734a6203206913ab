/*
 * Holds a snapshot of connection usage: per-command call statistics, per-command SPARQL timings,
 * and counters for requests, waiters, timed-out waiters and peak connections in use. The
 * constructor stores the given maps as passed. toElement renders everything as one XML element:
 * the four counters first, then one command element per key of the call-statistics map. SPARQL
 * figures appear only under a command that also has an entry in the SPARQL map, so SPARQL entries
 * for other names are not rendered.
 */
package com.cymelia.elf.kolvir.dbc;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jdom.Element;

/**
 * Basic bean to hold serialized stats for DbC usage.
 *
 */
public class DbCUsageReport implements Serializable
{
    /**
     * Keyed by command name; its keys drive both getCommandNames and the loop in toElement, so it
     * must not be null.
     */
    private Map<String, DbCCallStats> connectionUsageMap;
    /**
     * Looked up with the call-statistics keys; a command may have no entry here.
     */
    private Map<String, SparqlQueryStats> sparqlStatsMap;
    private long timedOutWaiters;
    private long connectionRequestCount;
    private long numberOfWaiters;
    /**
     * Filled from the constructor's maxInUse; getHighestInUse widens it to long.
     */
    private int highestInUse;
    
    public DbCUsageReport(Map<String, DbCCallStats> connectionUsageMap, Map<String, SparqlQueryStats> sparqlStatsMap, long timedOutWaiters, long connectionRequestCount, long numberOfWaiters, int maxInUse)
    {
        this.connectionUsageMap = connectionUsageMap;
        this.sparqlStatsMap = sparqlStatsMap;
        this.timedOutWaiters = timedOutWaiters;
        this.connectionRequestCount = connectionRequestCount;
        this.numberOfWaiters = numberOfWaiters;
        this.highestInUse = maxInUse;
    }
    
    public String [] getCommandNames()
    {
        // Array length equals the map size; element order follows the map's key iteration order.
        return connectionUsageMap.keySet().toArray (new String[connectionUsageMap.size()]);
    }
    
    public long getNumberOfTimedOutWaiters()
    {
        return timedOutWaiters;
    }
    
    public long getConnectionRequestCount()
    {
    	return connectionRequestCount;
    }
    
    public long getNumberOfWaiters()
    {
    	return numberOfWaiters;
    }
    
    public long getHighestInUse()
    {
    	return highestInUse;
    }
    
    public Element toElement()
    {
    	Element root = new Element("DbCUsageReport");
    	// The counters always precede every command element, in this fixed order.
    	root.addContent(new Element("timedOutWaiters").addContent(String.valueOf(timedOutWaiters)));
    	root.addContent(new Element("connectionRequestCount").addContent(String.valueOf(connectionRequestCount)));
    	root.addContent(new Element("numberOfWaiters").addContent(String.valueOf(numberOfWaiters)));
    	root.addContent(new Element("highestInUse").addContent(String.valueOf(highestInUse)));
    	// Command elements appear in the map's key iteration order.
    	for (String commandName : connectionUsageMap.keySet()) {
    		Element cmdElement = new Element("command");
    		cmdElement.setAttribute("name", commandName);
    		root.addContent(cmdElement);
        	DbCCallStats stats = connectionUsageMap.get(commandName);
        	cmdElement.addContent(new Element("numberOfCalls").addContent(String.valueOf(stats.numberOfCalls)));
        	cmdElement.addContent(new Element("totalTimeRunningMS").addContent(String.valueOf(stats.totalTimeRunningMS)));
        	cmdElement.addContent(new Element("totalTimeSleepingMS").addContent(String.valueOf(stats.totalTimeSleepingMS)));
        	cmdElement.addContent(new Element("highest").addContent(String.valueOf(stats.highest)));
        	// highestTime and lowestTime are read as epoch milliseconds and printed with
        	// Date.toString, which uses the JVM's default time zone.
        	cmdElement.addContent(new Element("highestTime").addContent(new Date(stats.highestTime).toString()));
        	cmdElement.addContent(new Element("lowest").addContent(String.valueOf(stats.lowest)));
        	cmdElement.addContent(new Element("lowestTime").addContent(new Date(stats.lowestTime).toString()));
        	// Integer division truncates, e.g. 1000 ms over 3 calls gives 333; zero calls gives
        	// empty text instead of dividing by zero.
        	String avg = (stats.numberOfCalls == 0)? "" : String.valueOf(stats.totalTimeRunningMS / stats.numberOfCalls);
        	cmdElement.addContent(new Element("average").addContent(avg));
        	// add sparql stats
        	SparqlQueryStats sparqlStats = sparqlStatsMap.get(commandName);
        	// Commands without SPARQL statistics stop after the average element.
        	if (sparqlStats != null) {
        		cmdElement.addContent(new Element("sparqlQueryCount").addContent(String.valueOf(sparqlStats.queryCount)));
        		
        		cmdElement.addContent(new Element("parseDurationMS").addContent(String.valueOf(sparqlStats.parseDurationMS)));
        		cmdElement.addContent(new Element("highestParse").addContent(String.valueOf(sparqlStats.highestParse)));
        		cmdElement.addContent(new Element("highestParseTime").addContent(new Date(sparqlStats.highestParseTime).toString()));
        		cmdElement.addContent(new Element("lowestParse").addContent(String.valueOf(sparqlStats.lowestParse)));
        		cmdElement.addContent(new Element("lowestParseTime").addContent(new Date(sparqlStats.lowestParseTime).toString()));
                // Same rule as the call average, e.g. 50 ms of parsing over 4 queries gives 12; a
                // query count of 0 leaves it empty.
                String avgParse = (sparqlStats.queryCount == 0)? "" : String.valueOf(sparqlStats.parseDurationMS / sparqlStats.queryCount);
        		cmdElement.addContent(new Element("averageParse").addContent(avgParse));
        		
        		cmdElement.addContent(new Element("sqlGenDurationMS").addContent(String.valueOf(sparqlStats.sqlGenDurationMS)));
        		cmdElement.addContent(new Element("highestSqlGen").addContent(String.valueOf(sparqlStats.highestSqlGen)));
        		cmdElement.addContent(new Element("highestSqlGenTime").addContent(new Date(sparqlStats.highestSqlGenTime).toString()));
        		cmdElement.addContent(new Element("lowestSqlGen").addContent(String.valueOf(sparqlStats.lowestSqlGen)));
        		cmdElement.addContent(new Element("lowestSqlGenTime").addContent(new Date(sparqlStats.lowestSqlGenTime).toString()));
        		// SQL generation time is averaged over the same query count as parsing.
        		String avgSqlGen = (sparqlStats.queryCount == 0)? "" : String.valueOf(sparqlStats.sqlGenDurationMS / sparqlStats.queryCount);
        		cmdElement.addContent(new Element("averageSqlGen").addContent(avgSqlGen));
        		
        		cmdElement.addContent(new Element("runQueryDurationMS").addContent(String.valueOf(sparqlStats.runQueryDurationMS)));
        		cmdElement.addContent(new Element("highestRunQuery").addContent(String.valueOf(sparqlStats.highestRunQuery)));
        		cmdElement.addContent(new Element("highestRunQueryTime").addContent(new Date(sparqlStats.highestRunQueryTime).toString()));
        		cmdElement.addContent(new Element("lowestRunQuery").addContent(String.valueOf(sparqlStats.lowestRunQuery)));
        		cmdElement.addContent(new Element("lowestRunQueryTime").addContent(new Date(sparqlStats.lowestRunQueryTime).toString()));
        		// Run-query time is also divided by queryCount, so all three SPARQL averages share
        		// one denominator.
        		String avgRunQuery = (sparqlStats.queryCount == 0)? "" : String.valueOf(sparqlStats.runQueryDurationMS / sparqlStats.queryCount);
        		cmdElement.addContent(new Element("averageRunQuery").addContent(avgRunQuery));
        	}
    	}
    	// The caller receives a detached element and decides where to attach it.
    	return root;
    }
    
}
