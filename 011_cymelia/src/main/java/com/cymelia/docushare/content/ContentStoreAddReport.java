package com.cymelia.docushare.content;

import com.cymelia.docushare.DSContentElement;

  /**
   * Holds the result of one addContent call: where the content went, its size, its ID and the
   * element that was stored.
   */
  public class ContentStoreAddReport
{

  private String      fileName = null;
  private long          totalSize = 0;
  private String      contentID = null;
  private int          repoID = 0;
  private String      trueMatchData;
  private DSContentElement ce = null;

  /**
   * Argument order differs from field order: trueMatchData comes before repoID, and contentID
   * comes last.
   */
  public ContentStoreAddReport(String fileName, long totalSize, String trueMatchData, int repoID, DSContentElement ce, String contentID)
  {
    this.fileName = fileName;
    this.totalSize = totalSize;
    this.trueMatchData = trueMatchData;
    this.repoID = repoID;
    this.ce = ce;
    this.contentID = contentID;
  }

  public String getFileName()
  {
      return fileName;
  }

  // totalSize of this file.
  public long getSize()
  {
    return totalSize;
  }

  // memento of this file in the repository
  public String getContentID()
  {
    return this.contentID;
  }

  // instance of configured repository that contains this file
  public int getRepoID()
  {
    return this.repoID;
  }

  // true match data (if applicable) associated with this file
  public String getTrueMatchData()
  {
    return this.trueMatchData;
  }

  public DSContentElement getContentElement()
  {
    return this.ce;
  }

}
