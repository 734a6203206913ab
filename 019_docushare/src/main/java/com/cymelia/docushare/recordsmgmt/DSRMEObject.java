package com.cymelia.docushare.recordsmgmt;

/**
 * This interface describes the operations that can be performed against an
 * object that appears in the RM File Plan. An
 * object can either be a folder or a record.
 */
public interface DSRMEObject
{
    /***
     * Get the Record Management Component ID of the object in the external
     * Record Management server.
     */
    public String getRMComponentID();


    /***
     * Get the display name for this RM object.
     */
    public String getDisplayName();

    /***
     * Get the full name or path to this RM object. If the object is a folder
     * this will be the path separated with "/". If the object is a record
     * then the Record ID will be returned.
     */
    public String getName();

    /***
     * Get the URL to open this RM object in a newly created web browser
     * window.
     */
    public String getURL();


    /***
     * Has this object been declared to be a Record (Record Folder)?
     */
    public boolean isRecord();


    /***
     * Get the Record Management Component ID of the parent of the object in
     * the external Record Management server.
     */
    public String getRMParentComponentID();


    /***
     * Get the FilePlan Component Type associated with this object.
     */
    public DSRMEFilePlanComponentType getFPCType()
        throws DSRMEException;
}
