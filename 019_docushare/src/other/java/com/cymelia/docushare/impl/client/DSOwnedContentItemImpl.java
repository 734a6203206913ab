package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

/**
 * A value holder of file and byte counts for one user, fixed when it is built and never changed.
 */
public class DSOwnedContentItemImpl implements DSOwnedContentItem {
  private int fileCount;
  /**
   * The byte count is a long so totals past 2 GB do not overflow, while the file count stays an
   * int.
   */
  private long byteCount;
  private DSUser dsUser;

  /**
   * Constructs a DSOwnedContentItem object
   * @param fileCount File count of the number of files owned by a user
   * @param byteCount Byte count of the files owned by a user
   * @param dsUser DSUser
   */
  public DSOwnedContentItemImpl(int fileCount, long byteCount, DSUser dsUser) {
    this.fileCount = fileCount;
    this.byteCount = byteCount;
    this.dsUser = dsUser;
  }

  /**
   * Returns the file count for an DSOwnedContentItem
   * @return the fileCount record specific to the DSOwnedContentItem
   */
  public int getFileCount() {
    return fileCount;
  }

  /**
   * Returns the byte count for an DSOwnedContentItem
   * @return the byteCount for a DSOwnedContentItem
   */
  public long getByteCount() {
    return byteCount;
  }

  /**
   * Returns the user for this DSOwnedContentItem
   * @return the user for this DSOwnedContentItem
   */
  public DSUser getUser() {
    return dsUser;
  }
}
