package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * The DSRMInstanceHandle class represents a handle for instane of an
 * RM component. This is consists of a component ID and a record type,
 * that together uniquely define a particular type of instance that can
 * be used in selecting or creating DSRMInstance objects.
 *
 */
public final class DSRMInstanceHandle  implements Serializable{
  /**
   * Holds plain strings and rebuilds the ID and record type objects on each get, so every getter
   * call returns a new instance.
   */
  private String componentIDString;
  private String recordIDString;

  /**
   * Creates an DSRMInstanceHandle instance using the specified componentID
   * and recordType.
   *
   * @param componentID Component ID of the instance
   * @param recordType Record type of the instance
   */
  public DSRMInstanceHandle(DSRMComponentID componentID, DSRMRecordType recordType){
    // Both arguments must be non-null or their toString call throws.
    componentIDString = componentID.toString();
    recordIDString = recordType.toString();
  }

  /**
   * Retrieves the component ID of the instance.
   *
   * @return Component ID
   */
  public DSRMComponentID getComponentID(){
    return new DSRMComponentID(componentIDString);
  }

  /**
   * Retrieves the record type of the instance.
   *
   * @return record type
   */
  public DSRMRecordType getRecordType(){
    return new DSRMRecordType(recordIDString);
  }
}
