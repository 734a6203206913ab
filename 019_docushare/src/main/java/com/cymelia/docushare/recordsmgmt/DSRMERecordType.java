package com.cymelia.docushare.recordsmgmt;

/**
 * Both values are Strings. getID() identifies the type when passed to methods such as
 * canClassify(String), and getName() is for display.
 */
public interface DSRMERecordType
{
    /***
     * Get the record type's id.
     */
    public String getID();


    /***
     * Get the record type's display name.
     */
    public String getName();
}
