package com.cymelia.docushare.rm;

/**
 * Immutable class that represents a 'favorite', or bookmarked
 * DSRMComponentID.
 * <p>
 * A DSFavoriteComponent represents a label and a corresponding DSRMComponentID
 * for which to allow a user to quick access that DSRMComponentID. The information
 * is stored in the ds_rm_favorite instance property of the current user.
 */
public class DSFavoriteComponent {
  private String label;
  private DSRMComponentID componentID;
  
  /**
   * Constructor to take label and DSRMComponentID.
   * @param label The user defined label for the DSRMComponentID.
   * @param componentID The DSRMComponentID for this label.
   */
  public DSFavoriteComponent (String label, DSRMComponentID componentID) {
    this.label = label;
    this.componentID = componentID;
  }
  
  /**
   * Get the user defined label for the DSRMComponentID.
   * @return The user defined label.
   */
  public String getLabel () {
    return label;
  }
  
  /**
   * Get the corresponding DSRMComponentID.
   * @return The corresponding DSRMComponentID.
   */
  public DSRMComponentID getComponentID () {
    return componentID;
  }
  
  
  /**
   * This returns <code>true</code> if this object and the given object
   * has the same favorite label and componentID values.
   * @param obj There object to compare with.
   * @return <code>boolean</code> determining if the two objects are equal.
   */
  @Override
  public boolean equals (Object obj) {
    if (obj!=null && obj instanceof DSFavoriteComponent) {
      DSFavoriteComponent f = (DSFavoriteComponent) obj;
      
      // A null label or componentID in this object makes equals() throw NullPointerException
      // rather than return false. hashCode is not overridden, so equal favorites may fall in
      // different hash buckets.
      return (f.getLabel ().equals (label) && f.getComponentID ().equals (componentID));
    } else {
      return false;
    }
  }
}
