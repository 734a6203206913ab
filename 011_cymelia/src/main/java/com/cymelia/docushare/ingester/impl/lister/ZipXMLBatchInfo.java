/*
 * Carries the running state of one batch: its batch-level proto, its remaining protos, two
 * loggers, submitted, success and error counters, an auto-rollback flag, the handles of created
 * documents, a start time, a batch size and an unzip duration. Every field goes through plain
 * accessors, with no checks and no derived values, so callers must keep the counters consistent
 * with one another.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.impl.IngesterLogger;
import com.cymelia.docushare.ingester.impl.IngesterStatusLogger;

import java.util.ArrayList;

public class ZipXMLBatchInfo {
  private DSIngesterProto batchLevelProto = null;
  /**
   * Starts as an empty list, so getRemainingProtos returns a usable list unless a caller sets it
   * to null.
   */
  private ArrayList remainingProtos = new ArrayList();
  private IngesterLogger logger = null;
  private IngesterStatusLogger statusLogger = null;
  
  private int submitted = 0;
  private int success = 0;
  private int error = 0;
  
  private boolean autoRollback = false;
  /**
   * Only grows: addSuccessfulCreate appends every handle, duplicates and nulls included, and
   * nothing here removes entries.
   */
  private ArrayList<DSHandle> successfulCreates = new ArrayList<DSHandle>();

  private long startTime = 0L;
  
  private int batchSize = 0;
  
  private long unzipDuration = 0L;
  
  public ZipXMLBatchInfo() {
  }
  
  public DSIngesterProto getBatchLevelProto() { return batchLevelProto; }
  public void setBatchLevelProto(DSIngesterProto batchLevelProto) { this.batchLevelProto = batchLevelProto; }
  
  public ArrayList getRemainingProtos() { return remainingProtos; }
  public void setRemainingProtos(ArrayList remainingProtos) { this.remainingProtos = remainingProtos; }
  
  public IngesterLogger getLogger() { return logger; }
  public void setLogger(IngesterLogger logger) { this.logger = logger; }
  public IngesterStatusLogger getStatusLogger() { return statusLogger; }
  public void setStatusLogger(IngesterStatusLogger statusLogger) { this.statusLogger = statusLogger; }

  public void setSubmittedCount(int count) { submitted = count; }
  public int getSubmittedCount() { return submitted; }
  public void setSuccessCount(int count) { success = count; }
  public int getSuccessCount() { return success; }
  public void setErrorCount(int count) { error = count; }
  public int getErrorCount() { return error; }
  
  public void setAutoRollback(boolean autoRollback) { this.autoRollback = autoRollback; }
  public boolean getAutoRollback() { return autoRollback; }
  
  public void addSuccessfulCreate(DSHandle h) { successfulCreates.add(h); }
  /**
   * Builds a new array on each call, so handles added later do not appear in an array already
   * returned; with no creates it returns a zero-length array.
   */
  public DSHandle[] getSuccessfulCreates() { 
    return successfulCreates.toArray(new DSHandle[successfulCreates.size()]); 
  }
  
  public void setStartTime(long startTime) { this.startTime = startTime; }
  public long getStartTime() { return startTime; }
  
  public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
  public int getBatchSize() { return batchSize; }
  
  public void setUnzipDuration(long unzipDuration) { this.unzipDuration = unzipDuration; }
  public long getUnzipDuration() { return unzipDuration; }

}
