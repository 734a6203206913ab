/*
 * Exposes a records-management record object through the DSRMObject interface. Every getter reads
 * from the wrapped object on each call. The two typed getters turn the returned values into new
 * DSRMRecordType and DSRMComponentID values instead of returning the underlying objects.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMRecordType;

/**
 * Implements a DSRMObject by delegating to a records management record object.
 */
public class DSRMObjectImpl implements DSRMObject
{
  private DSRMERecordObject rmeObject;

  public DSRMObjectImpl(DSRMERecordObject rmeObject)
  {
    this.rmeObject = rmeObject;
  }

  public String get_rm_instance_handle() throws DSException {
    // Returns the record's component ID as a plain String, unlike getLocationComponentID, which
    // wraps its parent ID in a DSRMComponentID.
    return rmeObject.getRMComponentID();
  }

  public DSHandle getDSHandle() throws DSException {
    return rmeObject.getDSHandle();
  }

  public String getServerIDString() throws DSException {
    return rmeObject.getServerIDString();
  }

  public String getDisplayName() throws DSException {
    return rmeObject.getDisplayName();
  }

  public String getURL() throws DSException {
    return rmeObject.getURL();
  }

  public String getName() throws DSException {
    return rmeObject.getName();
  }

  public DSRMRecordType getRecordType() throws DSException {
    // Only the record type's ID carries over into the new DSRMRecordType.
    return new DSRMRecordType(rmeObject.getRecordType().getID());
  }

  public DSRMComponentID getLocationComponentID() throws DSException {
    return new DSRMComponentID(rmeObject.getRMParentComponentID());
  }
}
