package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * The DSRMComponentID class represents an identifier for an RM component.
 *
 */
public final class DSRMComponentID implements Serializable{
  private String componentIDString;

  /**
   * Creates an DSRMComponentID instance using the specified componentIDString.
   *
   * @param componentIDString String containing component ID
   */
  public DSRMComponentID(String componentIDString){
    this.componentIDString = componentIDString;
  }

  /**
   * Retrieves the String representing the component ID. This is the internal
   * component ID.
   *
   * @return Internal component ID
   */
  public String toString() {
    return componentIDString;
  }

  /**
   * hashCode is overridden to match equals. A null componentIDString throws on comparison.
   */
  public boolean equals(Object obj){
    return (obj instanceof DSRMComponentID && componentIDString.equals(((DSRMComponentID) obj).componentIDString));
  }

  public int hashCode(){
    return (componentIDString == null) ? 0 : componentIDString.hashCode();
  }
}
