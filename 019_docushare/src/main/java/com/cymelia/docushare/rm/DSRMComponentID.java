package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 *  DSRMComponentID is a class that represents the server-specific 
 *  unique identifier within an RM component's classification plan 
 *  for a given RM component.
 *  <p>
 *  This class is basically a wrapper for a String which is the 
 *  textual representation of the component path.
 *  <p>
 *  DSRMComponentID is immutable and has no default constructor.
 *  <p>
 *  Examples:<br>
 *  <br><code>DSRMComponentID id = new DSRMComponentID ("Company^Region^Division");</code>
 *  <br><code>DSRMComponentID id = (yourSession.getComponentIDFromPath (path));</code>
 *  <p>
 *
 * @see DSRMTaxonomyItem
 * @see DSClassificationHelper
 * @see DSRMSession#getComponentIDFromPath(String path)
 */
public final class DSRMComponentID implements Serializable 
{
  /**
   * A null string is accepted, but then equals() on this object throws NullPointerException.
   */
  private String componentIDString;

  /**
   * Constructor.
   * @param componentIDString String to contstruct component id from.
   */
  public DSRMComponentID(String componentIDString)
  { this.componentIDString = componentIDString; }

  /**
   * Returns the String representation of this DSRMComponentID.
   * @return String representation of this id.
   */
  @Override
  public String toString()
  { return componentIDString; }

  /**
   * Compares this DSRMComponentID to another for equality.
   * @return True if the DSRMComponentIDs are equivalent,
   * false otherwise.
   */
  @Override
  public boolean equals(Object obj) 
  { return(  (obj instanceof DSRMComponentID) &&
             (componentIDString.equals (((DSRMComponentID) obj).componentIDString)) ); }

  /**
   * Returns a hash code consistent with equals().
   * @return Hash code of this id.
   */
  @Override
  public int hashCode()
  { return (componentIDString == null) ? 0 : componentIDString.hashCode(); }
}
