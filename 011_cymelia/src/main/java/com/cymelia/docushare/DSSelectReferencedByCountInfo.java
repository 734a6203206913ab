package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Special argument information that is provided to the select
 * methods to return referenced by counts for objects.
 *
 */
public class DSSelectReferencedByCountInfo implements Serializable {
  /**
   * Stays null unless the constructor is given a name; getReferenceProperty then returns null.
   */
  private String referenceProperty = null;

  /**
   * Constructor method.  All referenced-by counts are returned for
   * the objects based on the specified referenced property.
   * @param name The reference property name to use when getting referenced by counts.
   */
  public DSSelectReferencedByCountInfo( String name ) {
    // Stored as given; no check is made for a null or empty name.
    referenceProperty = name;
  }

  /** Return the name of the reference property to use for referenced-by counts */
  public String getReferenceProperty() {
    return referenceProperty;
  }
}
