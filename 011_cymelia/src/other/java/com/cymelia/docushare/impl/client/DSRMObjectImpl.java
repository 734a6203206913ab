/*
 * Presents a records-management record object through the client record object interface. Most
 * getters return the wrapped object's values unchanged, while the record type and the parent
 * component ID are rebuilt as client-side types on every call.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMRecordType;

public class DSRMObjectImpl implements DSRMObject {
    private DSRMERecordObject rmeObject;
    public DSRMObjectImpl(DSRMERecordObject rmeObject) {
        this.rmeObject = rmeObject;
    }
    public String get_rm_instance_handle() throws DSException {
        // The rm instance handle is the record's RM component ID string.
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
        // Only the record type's ID is carried into the new client type.
        return new DSRMRecordType(rmeObject.getRecordType().getID());
    }
    public DSRMComponentID getLocationComponentID() throws DSException {
        // The location is the record's parent component.
        return new DSRMComponentID(rmeObject.getRMParentComponentID());
    }
}
