/*
 * Wraps a serialized job ID string as an opaque, serializable key whose identity is entirely that
 * string.
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
* Opaque structure that can be passed as a unique identifier for jobs
*/
public class DSBackgroundJobID implements Serializable {
  private String serializedJobID = null;
  
  public DSBackgroundJobID(String serializedJobIDIn) {
    this.serializedJobID = serializedJobIDIn;
  }  

  public String toString() {
    return serializedJobID;
  }
  
  public int hashCode() {
    return serializedJobID.hashCode();
  }
  
  /**
   * Two IDs are equal exactly when their strings are equal, which matches hashCode, since it also
   * uses only the string.
   */
  public boolean equals(Object objIn) {
    if( !(objIn instanceof DSBackgroundJobID) ) {
      return false;
    }
    DSBackgroundJobID idIn = (DSBackgroundJobID)objIn;
    return this.serializedJobID.equals(idIn.serializedJobID);
  }  
}
