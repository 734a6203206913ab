package com.cymelia.docushare.recordsmgmt;

/**
 * canDeclare() returns a Boolean object rather than a boolean so it can signal an indeterminate
 * case with null. Callers must treat null as false rather than unboxing it, which would throw a
 * NullPointerException. Each canClassify, getCapacity and getRecordCount overload takes either a
 * record type ID or a DSRMERecordType, and both forms should give the same answer for the same
 * type.
 */
public interface DSRMETaxonomyItem
{
    /***
     * To what record types are records allowed to be classified under
     * this component?
     *
     * @param recordType The requested record type, by ID.
     *
     * @return If true, the component will accept a classify addRecord with
     *         the requested record type.
     */
    public boolean canClassify(String recordType);


    /***
     * To what record types are records allowed to be classified under
     * this component?
     *
     * @param recordType The requested record type.
     *
     * @return If true, the component will accept a classify addRecord with
     *         the requested record type.
     */
    public boolean canClassify(DSRMERecordType recordType);


    /***
     * Are declare operations allowed here?
     *
     * @return If true, this item will accept a drop to declare a record.
     *         If false, this item will not allow any declare operations
     *         through it. If null, something about the definition of this
     *         file plan component produced a indeterminate case, so this
     *         component will be treated as false.
     */
    public Boolean canDeclare();


    /***
     * Get the capacity for the given record type.
     *
     * @param recordType The requested record type, by ID.
     *
     * @return The capacity. Must be zero or greater.
     */
    public int getCapacity(String recordType)
        throws DSRMEException;


    /***
     * Get the capacity for the given record type.
     *
     * @param recordType The requested record type.
     *
     * @return The capacity. Must be zero or greater.
     */
    public int getCapacity(DSRMERecordType recordType)
        throws DSRMEException;


    /***
     * Get the path from the root to this component. This path must be
     * consistent with the path of other components in this taxonomy, but
     * may or may not match the canonical filePlan path. The Path starts
     * from the root of the File Plan View.
     */
    public String getPath();


    /***
     * Get the count of records of a given type.
     *
     * @param recordType The requested record type, by ID.
     *
     * @return The number of records of the given type.
     */
    public int getRecordCount(String recordType);


    /***
     * Get the count of records of a given type.
     *
     * @param recordType The requested record type.
     *
     * @return The number of records of the given type.
     */
    public int getRecordCount(DSRMERecordType recordType);


    /***
     * Get the ID of the parent of this component, if it exists in the
     * context of this query. May be null if there is no parent or the
     * parent isn't in the query context.
     */
    public String getParentRMComponentID();

    /***
     * Get the display name of the filePlan component display definition.
     */
    public String getRMComponentDescriptorLabel();


    /***
     * Get the DLM componentID.
     */
    public String getRMComponentID();


    /***
     * Get the display label of the filePlan component.
     */
    public String getRMComponentLabel();

    /***
     * Get the filePlan component name
     */
    public String getRMComponentName();

    /***
     * Get the File Plan component definition for this component. This
     * will be null if this component has no definition. For instance, a
     * primary filePlan folder will have a definition but a record folder
     * will have a null definition.
     */
    public DSRMEFilePlanComponentType getRMComponentType();


    /***
     * Get the version of the filePlan component.
     */
    public String getRMComponentVersion();


    /***
     * Get the legal record types effective in this component.
     * </p><p>
     * Rules for this:<ul>
     * <li>If no legal record types are defined, the array will be of
     * length zero.</li>
     * <li>If legal record types are defined, the array will be of length
     * greater than zero.</li>
     * </ul>
     */
    public DSRMERecordType[] getRMLegalRecordTypes();


   /***
    * Get the View ID of the filePlan component display definition.
    */
   public String getViewID();


   /***
    * Get the View Name of the filePlan component display definition.
    */
   public String getViewName();


    /***
     * Does this folder have children?
     *
     * @return If true, this folder has folders under it. If false, this
     *         folder does not have folders under it. If this value is
     *         indeterminate, it will be treated as false, meaning that no
     *         children will be returned
     */
    public boolean hasChildren();
}
