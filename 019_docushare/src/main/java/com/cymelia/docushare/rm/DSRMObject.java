package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

/**
 * Represents a DocuShare Records Scheduling Object,
 * typically the actual declared DocuShare Object.
 * Also provides common convenience methods.
 * <p>
 * RM objects are retrieved using the DSRMSession object's 'getRMObject()'
 * and 'getRMObjects()' methods.
 */
public interface DSRMObject
{
  /**
   * Returns the underlying RM instance handle name for this object.
   * @return Name of instance handle.
   */
  public String get_rm_instance_handle()
    throws DSException;
  
  /**
   * Returns main handle to the underlying DSObject.
   * @return Handle to the underlying object.
   */
  public DSHandle getDSHandle()
    throws DSException;
    
  /**
   * Returns underlying serverID string to the underlying DSObject.
   * @return Server ID string of the underlying object.
   */
  public String getServerIDString()
    throws DSException;
    
  /**
   * Returns the display name of this DSRMObject.
   * @return Display name for this object.
   */
  public String getDisplayName()
    throws DSException;
  
  /**
   * Returns URL to this DSRMObject.
   * @return URL representing this object.
   */
  public String getURL()
    throws DSException;
    
  /**
   * Returns the name of this DSRMObject.
   * @return Name for this object.
   */
  public String getName()
    throws DSException;
    
  /**
   * Returns the DSRMRecordType of this DSRMObject.
   * @return Record type for this object.
   */
  public DSRMRecordType getRecordType()
    throws DSException;
    
  /**
   * Returns the Component ID representing the actual location. 
   * @return The Component ID.
   */  
  public DSRMComponentID getLocationComponentID()
    throws DSException;
}
