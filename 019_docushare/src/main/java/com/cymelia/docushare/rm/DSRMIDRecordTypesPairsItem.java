package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * DSRMIDRecordTypesPairsItem returns a DSRMComponentID and an
 *  array of DSRMRecordTypes describing all classification
 *  points within the DSRMComponentID that accept declare
 *  records.
 */
public interface DSRMIDRecordTypesPairsItem
{
  /**
   * Returns the DSRMComponentID of this DSRMIDRecordTypesPairsItem.
   * @return DSRMComponentID for this object.
   */
  public DSRMComponentID getComponentID() throws DSException;

  /**
   * Returns the array of DSRMRecordTypes describing all classification
   * points within the DSRMComponentID that accept declare
   * records for the DSRMComponentID of this DSRMIDRecordTypesPairsItem.
   * @return Array of DSRMRecordTypes for this object.
   */
  public DSRMRecordType[] getRecordTypes() throws DSException;
}
