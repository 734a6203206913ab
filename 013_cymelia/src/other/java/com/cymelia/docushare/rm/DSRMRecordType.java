package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * The DSRMRecordType class represents a record type of a component.
 *
 */
public final class DSRMRecordType  implements Serializable{
  private String recordTypeString;

  /**
   * Creates an DSRMRecordType instance using the specified recordTypeString.
   *
   * @param recordTypeString String containing record type
   */
  public DSRMRecordType(String recordTypeString){
    this.recordTypeString = recordTypeString;
  }

  /**
   * Retrieves the String representing the display label for the
   * record type.
   *
   * @return Label
   */
  public String toString() {
    return recordTypeString;
  }

  /**
   * Compares by string value; hashCode is overridden to match. A null recordTypeString throws
   * here.
   */
  public boolean equals(Object obj){
    return (obj instanceof DSRMRecordType && recordTypeString.equals(((DSRMRecordType) obj).recordTypeString));
  }

  public int hashCode(){
    return (recordTypeString == null) ? 0 : recordTypeString.hashCode();
  }
}
