package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSHandle;

/**
 * Adds the link back to a DocuShare handle and the external record type on top of the common RM
 * object view.
 */
public interface DSRMERecordObject extends DSRMEObject
{
    /**
     * Can throw because the handle is resolved from RM data and the lookup may fail.
     */
    public DSHandle getDSHandle()
        throws DSRMEException;

    public String getServerIDString()
        throws DSRMEException;

    /**
     * Returns the Record Type of this Record Object
     */
    public DSRMERecordType getRecordType()
        throws DSRMEException;
}
