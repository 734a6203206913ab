package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSHandle;

/**
 * DSClassificationNameItem returns a working DSHandle and the corresponding
 *  classification name array for that DSHandle.
 */
public interface DSClassificationNameItem
{
  /**
   * Returns the DSHandle of this DSClassificationNameItem.
   * @return DSHandle for this object.
   */
  public DSHandle getHandle();

  /**
   * Returns the Names array for the DSHandle of this DSClassificationNameItem.
   * @return Names array for the DSHandle of this object.
   */
  public String[] getNames();
}
