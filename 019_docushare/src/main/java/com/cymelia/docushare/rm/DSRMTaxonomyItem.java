package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * DSRMTaxonomyItem coincides with a component within a DSRMTaxonomyIterator. An item
 * contains a given classification object's core attributes such as path, parent,
 * component ID, and whether it can be declared into. An item also tells whether it
 * has children.
 */
public interface DSRMTaxonomyItem
{
  /**
   * Returns the 'rm component ID' of this DSRMTaxonomyItem.
   * @return 'rm component ID' for this object.
   */
  public DSRMComponentID getRMComponentID ();

  /**
   * Returns the 'rm parent ID' of this DSRMTaxonomyItem.
   * @return 'rm parent ID' for this object.
   */
  public DSRMComponentID getParentRMComponentID ();
  
  /**
   * Returns the 'rm component label' of this DSRMTaxonomyItem.
   * @return 'rm component label' for this object.
   */
  public String getRMComponentLabel ();
  
  /**
   * Returns the 'rm component name' of this DSRMTaxonomyItem.
   * @return 'rm component name' for this object.
   */
  public String getRMComponentName ();
  
  /**
   * Returns the 'rm working component label' of this DSRMTaxonomyItem.
   * @return 'rm working component label' for this object.
   */
  public String getWorkingComponentLabel ();
  
  /**
   * Returns the 'linear path' to the classification object of this DSRMTaxonomyItem.
   * @return 'path' for this object.
   */
  public String getPath ();
  
  /**
   * Returns true/false depending on whether a classification point
   * can be classified as a record or not for the given record type.
   * @param recordType the DSRM recordType to check.
   * @return if position can be classified for particular record type.
   * @throws DSException Error has occurred during call
   */
  public boolean canClassify( DSRMRecordType recordType ) throws DSException;

  /**
   * Returns true/false depending on whether a classification point
   * can be declared as a record, or not.
   * @return if position can be declared.
   */
  public boolean canDeclare();
  
  /**
   * Returns true if the component contains children.
   * @return if contains children or not.
   */
  public boolean hasChildren();
  
  /**
   * Returns the remaining capacity for a particular record type.
   * @param recordType the DSRM recordType to which we reflect our capacity.
   * @return an integer corresponding to capacity.
   * @throws DSException Error has occurred during call
   */
  public int getCapacity( DSRMRecordType recordType ) throws DSException;
  
  /**
   * Returns number of records present in an item of a distinct DSRMRecordType.
   * @param recordType the DSRM recordType to which we reflect our count.
   * @return an integer corresponding to count.
   * @throws DSException Error has occurred during call
   * @see #getCapacity(DSRMRecordType)
   */
  public int getRecordCount( DSRMRecordType recordType ) throws DSException;
    
  /**
   * Returns the list of legal record types for a specific component.
   * @return The legal Record Types.
   */
  public DSRMRecordType[] getRMLegalRecordTypes();
    
  /**
   * Returns the version of the component.
   * @return The version as a <code>String</code>.
   */
  public String getRMComponentVersion();
}
