package com.cymelia.docushare.recordsmgmt;

/**
 * Shares the getID()/getName() signatures with DSRMERecordType, which lets DSRMEComponentDesc
 * extend both.
 */
public interface DSRMEFilePlanComponentType
{
    /***
     * Get the ID of the filePlan component type.
     */
    public String getID();


    /***
     * Get the display name of the filePlan component type.
     */
    public String getName();
}
