package com.cymelia.docushare.recordsmgmt;

/**
 * Both parent interfaces declare getID() and getName(), so an implementation supplies one pair
 * that serves as both the record type and the file plan component type view of the same
 * descriptor.
 */
public interface DSRMEComponentDesc
    extends DSRMERecordType,
            DSRMEFilePlanComponentType
{
    /***
     * Is this a Record (or a Record Folder)?
     */
    public boolean isRecord();
}
