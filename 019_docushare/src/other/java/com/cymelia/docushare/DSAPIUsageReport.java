/*
 * Wraps a connection usage report and forwards every query to it unchanged. The queries are
 * per-command call counts, total running time, and highest and lowest time arrays, all keyed by
 * names from getCommandNames, plus report-wide waiter and request counts.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.db.DbConnectionUsageReport;

import java.io.Serializable;

public class DSAPIUsageReport implements Serializable {
  private DbConnectionUsageReport report = null;
  
  public DSAPIUsageReport(DbConnectionUsageReport report) {
    this.report = report;
  }
  
  public String[] getCommandNames() {
    return report.getCommandNames();
  }

  public int getNumberOfCalls(String commandName) {
    return report.getNumberOfCalls(commandName);
  }

  public long getTotalTimeRunningMS(String commandName) {
    return report.getTotalTimeRunningMS(commandName);
  }

  public long[] getHighest(String commandName) {
    return report.getHighest(commandName);
  }

  public long[] getLowest(String commandName) {
    return report.getLowest(commandName);
  }
  
  public long getNumberOfTimedOutWaiters() {
    return report.getNumberOfTimedOutWaiters();
  }
  
  /**
   * Returns the wrapped report's connection request count under a different method name.
   */
  public long getNumberOfRequests() {
    return report.getConnectionRequestCount();
  }

  public long getNumberOfWaiters() {
    return report.getNumberOfWaiters();
  }
}
