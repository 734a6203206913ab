package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * DSRMRecordType is a class that represents the server-specified records function
 * and record category for a DSRMComponentID.
 * <p>
 * This class is basically a wrapper for a String which is the 
 * unique record type identifier.
 * It is this String that is used when calling DSRMSession.declareObject(). 
 * <p>
 * This value is obtained through DSRMSession.getRecordTypes() or DSRMSession.getLegalRecordTypes().
 * <p>
 * DSRMRecordType is immutable and has no default constructor.
 */
public final class DSRMRecordType implements Serializable 
{
  /**
   * A null string is accepted here, and equals() called on such an instance throws
   * NullPointerException.
   */
  private String recordTypeString;

  /**
   * The constructor
   * @param recordTypeString The record type.
   */
  public DSRMRecordType(String recordTypeString)
  { this.recordTypeString = recordTypeString; }

  /**
   * Returns the String representation of the record type.
   * @return The String.
   */
  @Override
  public String toString()
  { return recordTypeString; }

  /**
   * Compares this DSRMRecordType to another for equality
   * @return true if the DSRMRecordTypes are equivalent,
   * false otherwise.
   */ 
  @Override
  public boolean equals(Object obj) 
  { return(  (obj instanceof DSRMRecordType) &&
             (recordTypeString.equals (((DSRMRecordType) obj).recordTypeString)) );}

  /**
   * Returns a hash code consistent with equals().
   * @return The hash code.
   */
  @Override
  public int hashCode()
  { return (recordTypeString == null) ? 0 : recordTypeString.hashCode(); }
}
