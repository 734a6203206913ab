package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * A DSRMPropertyMappings represents the property mappings
 * that map DocuShare Object instance properties over to DSRM server
 * instance attributes for recordization.
 * <p>
 * A DSRMPropertyMappings object applies to a given target class and
 * DSRMRecordType.
 */
public interface DSRMPropertyMappings
{
  /**
   * Returns the target class of this property mapping.
   * @return the target class of this property mapping, may be null. 
   */  
  public String getTargetClass() throws DSException;

  /**
   * Returns the target record type of this property mapping.
   * @return target record type for this property mapping.
   */
  public DSRMRecordType getTargetRecordType() throws DSException;

  /**
   * Gets the DocuShare property names that are mapped.
   * @return The array of DocuShare property names.
   */
  public String[] getDSPropertyNames() throws DSException;

  /**
   * Gets the target property name that the given DocuShare property is mapped to.
   * @param dsPropertyName The DocuShare property name.
   * @return The mapped property name.
   */
  public String getMappedPropertyName( String dsPropertyName ) throws DSException;
  
}
