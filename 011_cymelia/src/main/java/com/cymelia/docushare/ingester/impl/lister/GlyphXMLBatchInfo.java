/*
 * Holds the state of one batch as a plain mutable bean: a batch-level proto, image file names, a
 * list of remaining protos and submitted, success and error counters. Every field starts null or
 * zero, and each one changes only through its own setter.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.ingester.DSIngesterProto;

import java.util.ArrayList;

public class GlyphXMLBatchInfo {
  private DSIngesterProto batchLevelProto = null;
  private String[] imageFilenames = null;
  /**
   * Raw list, so this class does not fix the element type.
   */
  private ArrayList remainingProtos = null;
  private int submitted = 0;
  private int success = 0;
  private int error = 0;

  public GlyphXMLBatchInfo() {}
  
  public DSIngesterProto getBatchLevelProto() { return batchLevelProto; }
  public void setBatchLevelProto(DSIngesterProto batchLevelProto) { this.batchLevelProto = batchLevelProto; }
  
  /**
   * Keeps the caller's array reference rather than a copy, so later changes to that array show
   * through the getter.
   */
  public void setImageFileNames(String[] filepaths) { imageFilenames = filepaths; }
  public String[] getImageFileNames() { return imageFilenames; }
  
  public ArrayList getRemainingProtos() { return remainingProtos; }
  public void setRemainingProtos(ArrayList remainingProtos) { this.remainingProtos = remainingProtos; }

  public void setSubmittedCount(int count) { submitted = count; }
  public int getSubmittedCount() { return submitted; }
  public void setSuccessCount(int count) { success = count; }
  public int getSuccessCount() { return success; }
  public void setErrorCount(int count) { error = count; }
  public int getErrorCount() { return error; }
}
