/*
 * Exposes one command's usage entry through getters that read the wrapped item's public fields at
 * each call, giving running and sleeping times, the command name and trace info.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.db.DbConnectionUsageItem;

import java.io.Serializable;

public class DSAPIUsageItem implements Serializable {
  private DbConnectionUsageItem usageItem = null;
  
  public DSAPIUsageItem(DbConnectionUsageItem usageItem) {
    this.usageItem = usageItem;
  }
  
  public long getTimeRunningMS() {
    return usageItem.totalTimeRunningMS;
  }
  
  public long getTimeSleepingMS() {
    return usageItem.totalTimeSleepingMS;
  }
  
  public String getCommandName() {
    return usageItem.commandName;
  }
  
  public String getTraceInfo() {
    return usageItem.traceInfo;
  }
}
