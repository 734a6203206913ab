/*
 * Adapts a connection usage report for callers and renders it as XML. Most getters delegate
 * straight to the wrapped report. getCallCounts emits totals for requests, waiters and timed-out
 * waiters. getPerformanceStatistics emits, for each command name, the call count, the mean and
 * semi-average durations, and up to four fastest and four slowest durations. Both builders query
 * the report afresh on each call.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.db.DbConnectionUsageReport;

import java.io.Serializable;

import org.jdom.Element;

public class DSAPIUsageReport implements Serializable {
    
    private DbConnectionUsageReport report;

    public DSAPIUsageReport(DbConnectionUsageReport report) {
        this.report = report;
    }

    public String[] getCommandNames() {
        return report.getCommandNames();
    }
    
    public int getNumberOfCalls(String methodName) {
        return report.getNumberOfCalls(methodName);
    }
    
    public long getTotalTimeRunningMS(String methodName) {
        return report.getTotalTimeRunningMS(methodName);
    }
    
    public long[] getHighest(String methodName) {
        return report.getHighest(methodName);
    }
    
    public long[] getLowest(String methodName) {
        return report.getLowest(methodName);
    }
    
    public long getNumberOfTimedOutWaiters() {
        return report.getNumberOfTimedOutWaiters();
    }
    
    public long getNumberOfRequests() {
        return report.getConnectionRequestCount();
    }
    
    public long getNumberOfWaiters() {
        return report.getNumberOfWaiters();
    }
    
    public Element getCallCounts() {
        Element ret = new Element("callCounts");
        ret.addContent(new Element("requests").addContent(Long.toString(getNumberOfRequests())));
        ret.addContent(new Element("waiters").addContent(Long.toString(getNumberOfWaiters())));
        ret.addContent(new Element("timedWaiters").addContent(Long.toString(getNumberOfTimedOutWaiters())));
        return ret;
    }

    public Element getPerformanceStatistics() {

        Element ret = new Element("PerformanceStatistics");
        
        for (String methodName : getCommandNames()) {
            
            Element call = new Element("call").setAttribute("name", methodName);
            call.addContent(new Element("count").addContent(Integer.toString(getNumberOfCalls(methodName))));
            // The mean duration uses integer division, so 1000 ms over 3 calls gives 333.
            call.addContent(new Element("averageDuration").addContent(Long.toString(getTotalTimeRunningMS(methodName)/getNumberOfCalls(methodName))));
            ret.addContent(call);

            // Slot 0 of each array is taken as the single highest or lowest duration for the
            // semi-average below.
            final long[] highestCommands = getHighest(methodName);
            final long[] lowestCommands = getLowest(methodName);
            
            // unset slots hold -1 (highest) or Long.MAX_VALUE (lowest); treat them as 0
            long highest = highestCommands[0];
            if (highest == -1) { highest = 0; }
            long lowest = lowestCommands[0];
            if (lowest == Long.MAX_VALUE) { lowest = 0; }
            // Takes the highest and lowest durations out of the total but still divides by the
            // full call count: 3 calls totalling 90 ms, with a highest of 50 and a lowest of 10,
            // give (90-50-10)/3 = 10. One call or none gives 0.
            final long semiAverage = (getNumberOfCalls(methodName) <= 1) ? 0 : 
                (getTotalTimeRunningMS(methodName) - highest - lowest) / getNumberOfCalls(methodName);
            
            Element fastest = new Element("fastest");
            call.addContent(new Element("semiAverageDuration").addContent(Long.toString(semiAverage)));
            // Reads at most indices 0 to 3, so each array must hold four slots unless a sentinel
            // ends the walk earlier. Durations appear in array order.
            for (int i=0 ; i<=3 ; i++) {
                long duration = lowestCommands[i];
                if (duration == Long.MAX_VALUE) { break; }
                fastest.addContent(new Element("duration").addContent(String.valueOf(duration)));
            }
            call.addContent(fastest);
            
            Element slowest = new Element("slowest");
            // The slowest list stops at the first -1 slot, just as the fastest list stops at
            // Long.MAX_VALUE.
            for (int i=0 ; i<=3 ; i++) {
                long duration = highestCommands[i];
                if (duration == -1) { break; }
                slowest.addContent(new Element("duration").addContent(String.valueOf(duration)));
            }
            call.addContent(slowest);
        }
        
        return ret;
    }

}
