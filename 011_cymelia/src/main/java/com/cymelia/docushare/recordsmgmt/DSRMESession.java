package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

/**
 * Defines the functions that are exposed.
 *
 */
public interface DSRMESession extends java.rmi.Remote {
    /**
     * Methods of a java.rmi.Remote interface must declare RemoteException, so callers handle a
     * transport failure separately from a DSRMEException raised by the session.
     */
    public void close()
    throws java.rmi.RemoteException, DSRMEException;


	/**
	 * Manually adds an audit entry
	 * 
	 * <p>Takes in the RM Id of an object, the time (in milliseconds) since January 1, 1970 GMT. The event should
	 * be an event returned from {@link com.cymelia.docushare.recordsmgmt.DSRMESession#getRMPropertyMaps getRMPropertyMaps} with a type equal to {@link com.cymelia.docushare.recordsmgmt.DSRMEPropertyMapType#RM_AUDIT_EVENT}.
	 * The actor is the person who actually performed the task that generated this event and the details is any details that should be associated with the event
	 * when displayed in the audit table in the diary panel.</p>
	 *  
	 *  <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#CANNOT_GET_OBJECT CANNOT_GET_OBJECT}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#NOT_DECLARED NOT_DECLARED}
	 * </ul></p>
	 *  
	 * @param rmId the RM Id of the object to add the audit entry
	 * @param time the time (in milliseconds) since January 1, 1970 GMT
	 * @param event the event to record
	 * @param actor the person that performed the actual event
	 * @param details associated details to be added to the event in the audit
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void addAuditEntry(String rmId, long time, String event, String actor, String details)
    throws java.rmi.RemoteException, DSRMEException;
    
    /**
     * Declares a new record
     * 
     * <p>Creates a new declaration for one or more object handles in the given folder.  Having more than
     * one handle should only be used to support the DocuShare notion of check-in/check-out.  All handles
     * must be handles for the same logical object, i.e. handles where the base ID has the same value.
     * The RMRecordType also takes in an array of categories and acls to combine with the acls on the parent
     * record (if a child record is being created) or parent folder (if a parent record if being
     * created).  If there are no categories or acls to add, then the array can be empty.</p>
     * 
     * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#ILLEGAL_RECORD_TYPE ILLEGAL_RECORD_TYPE}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#NOT_DECLARABLE NOT_DECLARABLE}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_NOT_SERVED DS_NOT_SERVED}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_NOT_CHECKED_IN DS_NOT_CHECKED_IN}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_MISSING_INFORMATION DS_MISSING_INFORMATION}
	 * </ul></p>
	 *  
	 * @param fromSessionHandle the waiting object handle to convert to a record
	 * @param toParentHandle the handle of the parent to file the object under, could be a folder handle or a
	 * record handle if a child record
	 * @param displayName The name to use within RM or null to use the default name
	 * @param recordType The RM Record Type
	 * @param categories Any categories this object should be classified under in addition to any inherited
	 * categories, will be null if no categories are to be added
	 * @param acls Any access control lists this object will assume in addition to the lists associated with the
	 * record type, can be null if there are no extra acls to assign
	 * @param requiredPropertyDescriptors a map containing the property descriptors from a call to
	 * {@link #getRMPropDescsDeclare getRMPropDescsDeclare} and the values to assign to the properties
	 * @return an instance of DeclarationInfo, which contains the object id that was just created and a flag
	 * to indicate if there was an error having inherited records inherit the parent object's acls
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DeclarationInfo declareRecord(DSHandle fromSessionHandle, DSHandle toParentHandle, String displayName, DSRMERecordType recordType, String [] categories, DSAclEntry [] acls, Map requiredPropertyDescriptors)
    throws java.rmi.RemoteException, DSRMEException;
    
    /**
     * Declares a new record and specifies the reason the object is being added to RM
     * 
     * <p>This is identical to {@link com.cymelia.docushare.recordsmgmt.DSRMESession#declareRecord declareRecord} except it allows the user to specify
     * the reason.
     * <p>
     * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#ILLEGAL_RECORD_TYPE ILLEGAL_RECORD_TYPE}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#NOT_DECLARABLE NOT_DECLARABLE}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_NOT_SERVED DS_NOT_SERVED}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_NOT_CHECKED_IN DS_NOT_CHECKED_IN}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_MISSING_INFORMATION DS_MISSING_INFORMATION}
	 * </ul></p>
     *
     * @param fromSessionHandle the waiting object handle to convert to a record
	 * @param toParentHandle the handle of the parent to file the object under, could be a folder handle or a
	 * record handle if a child record
     * @param displayName The name to use within RM or null to use the default name
     * @param recordType The RM Record Type
     * @param categories Any categories this object should be classified under in addition to any inherited
	 * categories, will be null if no categories are to be added
     * @param acls Any access control lists this object will assume in addition to the lists associated with the
	 * record type, can be null if there are no extra acls to assign
	 * @param requiredPropertyDescriptors a map containing the property descriptors from a call to
	 * {@link #getRMPropDescsDeclare getRMPropDescsDeclare} and the values to assign to the properties
     * @param reason the reason this object is being declared or null to use the default reason text
	 * @return an instance of DeclarationInfo, which contains the object id that was just created and a flag
	 * to indicate if there was an error having inherited records inherit the parent object's acls
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 * @see com.cymelia.docushare.recordsmgmt.DSRMESession#declareRecord declareRecord
     */
    public DeclarationInfo declareRecord(DSHandle fromSessionHandle, DSHandle toParentHandle, String displayName, DSRMERecordType recordType, String [] categories, DSAclEntry [] acls, Map requiredPropertyDescriptors, String reason)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the property names to read in from DocuShare for this the file plan component indicated by the
	 * given name.  This is an additional selection set placed on to of the components normal selection set.
	 * 
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_COMPONENT_NAME INVALID_COMPONENT_NAME}
	 * </ul></p>
	 *  
	 * @param rmComponentName the name of a file plan component
	 * @return list of property names to also read in along with the RM Component from DocuShare
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public String [] getEditablePropertyNames(String rmComponentName)
    throws java.rmi.RemoteException, DSRMEException;

    /**
	 * Gets the property names to read in from DocuShare for this the file plan component indicated by the
	 * given name.  This is an additional selection set placed on to of the components normal selection set.
	 * These properties are not in addition to MappedPropDescs, they are in addition to the requested properties.
	 * 
	 * <p>NOTE: that the ones in the value paramaters are aliases for the file plan components that the source and
	 * target property mappings are to be used with.</p>
	 * 
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 * </ul></p>
	 *  
	 * @param sourceMappingName the setting name for the source property mappings
	 * @param destinationMappingName the setting name for the destination property mappings
	 * @return a map whose keys are the source property names whose values are the destination property names
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public Map getSynchronizationPropertyMappings(String sourceMappingName, String destinationMappingName)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Sets the property names to read in from DocuShare to Records Manager.  Only change the property name mapping if
	 * the property name to value mapping does not contain the source key.
	 * 
	 * <p>These property name mappings will be used in the methods
	 * {@link com.cymelia.docushare.recordsmgmt.DSRMESession#getSynchronizationPropertyMappings getSynchronizationPropertyMappings}</p>
	 *
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_MISSING_PROPERTY DS_MISSING_PROPERTY}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_MISSING_INFORMATION DS_MISSING_INFORMATION}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#NAME_IS_NOT_LEGAL NAME_IS_NOT_LEGAL}
	 * </ul></p>
	 *  
	 * @param sourceToDestinationMap a Map whose keys are the source property names whose values are the destination property names
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void setSynchronizationPropertyMappings(Map sourceToDestinationMap)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Sets the property names to read in from DocuShare for this the file plan component indicated by the
	 * given name.
	 *
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 * </ul></p>
	 *  
	 * @param rmComponentName the name of a file plan component
	 * @param propertyNames the property names to set
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void setEditablePropertyNames(String rmComponentName, String [] propertyNames)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the locale to use for sending a message back to the client
	 *  
	 * @return the locale
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public java.util.Locale getLocale()
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the label to use for describing the RM Component from the descriptor
	 * for example, in the SharePoint connector this might return the label to describe
	 * a soap site
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_COMPONENT_NAME INVALID_COMPONENT_NAME}
	 * </ul></p>
	 *  
	 * @param componentName the name of a file plan component
	 * @return the label that can be used for describing this component to the user
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public String getRMComponentDescriptorLabel (String componentName)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the label to use for describing the RM Component from the descriptor
	 * for example, in the SharePoint connector this might return the label to describe
	 * a soap site
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_COMPONENT_NAME INVALID_COMPONENT_NAME}
	 * </ul></p>
	 *  
	 * @param componentName the name of a file plan component
	 * @param descriptor the component descriptor to extract the label from
	 * @return the label that can be used for describing this component to the user
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public String getRMComponentDescriptorLabel (String componentName, DSRMEComponentDesc descriptor)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the label to use for describing the RM Component.  For example,
	 * in the SharePoint connector this might return "SharePoint".
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_COMPONENT_NAME INVALID_COMPONENT_NAME}
	 * </ul></p>
	 *  
	 * @param componentName the name of a file plan component
	 * @return the label that can be used for describing this component to the user
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public String getRMComponentLabel (String componentName)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the RM Component Name from the alias
	 *  
	 * @param alias the alias for a file plan component
	 * @return the name of the component
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
	public String getRMComponentName (String alias)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the Record Type By Name
	 *  
	 * @param recordTypeName the name of the record type to get or null to get the default
	 * @return the record type with the given name
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DSRMERecordType getRMRecordType(String recordTypeName)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets All of the Record Types
	 *  
	 * @return an array of record types associated with the system
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DSRMERecordType[] getRMRecordTypes()
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the Record Types that can be added to a specific file plan component
	 *  
	 * @param rmId The RM Id of the component to get the legal record types for
	 * @return an array of legal record types that can be associated the the id object or
	 * null if there no legal record types for this name
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DSRMERecordType[] getRMLegalRecordTypes(String rmId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the Record Types that can be added to a specific file plan component
	 *  
	 * @param componentType the component type
	 * @return an array of legal record types that can be associated the the id object or
	 * null if there no legal record types for this name
	 * @throws java.rmi.RemoteException
	 * @throws DSRMEException
	 */
    public DSRMERecordType[] getRMLegalRecordTypes(DSRMEFilePlanComponentType componentType)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Extracts the properties from a selection set whose associated DocuShare property names are mapped
	 * to an Records Manager Component.  For example the SPSite DocuShare type could have mapped properties
	 * "SPSite URL" and "SPSite ID" that are needed to determine which ones are contained in a specific
	 * record.  If a result is returned it is guaranteed that every key will have a non-null, non-zero length
	 * value string.  If a return value is null then not all properties were found.
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_HANDLE INVALID_HANDLE}
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#DS_DATA_NOT_PRESENT DS_DATA_NOT_PRESENT}
	 * </ul></p>
	 *  
	 * @param componentDesc a component descriptor where the property mappings will be mapped to the
	 * supplied property mappings
	 * @param ss a selection set that must contain the mapped properties in order for this method to return
	 * a non-null value
	 * @return a map where the keys are the record manager property names to the extracted values
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public Map getRMMappedProperties(DSRMEComponentDesc componentDesc, DSSelectSet ss)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets a list of the property descriptors mapped to an External Component.  For example the
	 * SPSite DocuShare type could have mapped properties "SPSite URL" and "SPSite ID" that are needed
	 * to determine which ones are contained in a specific record.
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_PARAMETERS INVALID_PARAMETERS}
	 * </ul></p>
	 *  
	 * @param componentDesc a component descriptor whose property mappings to its corresponding Records
	 * Manager property mappings
	 * @return an array containing the required property descriptors
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DSPropDesc[] getRMMappedPropDescs(DSRMEComponentDesc componentDesc)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the number of required property descriptors to use when a call to {@link #declareRecord declareRecord}
	 * is used.  If the name of the record type is null then the default record is used, returned value
	 * can be zero if there are no required property descriptors for the specified record type or null
	 * has been specified, will never be returned if an exception is thrown
	 * <p>Calling this method can cause the following exceptions: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#INVALID_RECORD_TYPE INVALID_RECORD_TYPE}
	 * </ul></p>
	 *  
	 * @param recordType the record type to use for declaring the object
	 * @return The number of required property descriptors used.  This is also the size of the array
	 * containing propertye descriptors.
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public int getRMRequiredPropDescsDeclareCount(DSRMERecordType recordType)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the path to an item in Records Manager based on an Id
	 *  
	 * @param rmId the RM Id of an object
	 * @return the path to reach that object
	 */
    public String getRMPathFromRMID(String rmId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets a valid RM Id for an object given a path to the object
	 * 
	 * @param path the path to reach the object
	 * @return the RM Id of the object or null if the object does not exist
	 */
    public String getRMIDFromRMPath(String path)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the successor chain of a specific object
	 * 
	 * <p>The successor chain is a series of successors removed by one, i.e. sucessor of successor etc.
	 * until the last successor.  There is no top node in the chain.  The rmId parameter must be a record.
	 * The first item of the successor chain will be the object's successor and the last item in the chain
	 * will be the object with no successor.  An empty iterator indicates there is no successor.</p>
	 * 
	 * @param rmId the record to get the successor chain for
	 * @return retrieves the successor chain for a specific record as an iterator of record objects
	 */
    public DSRMERecordObjectIterator getSuccessorChain(String rmId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Sets the successor of an object
	 * 
	 * <p>Both objects must be a record object and the successor cannot be associated with the object
	 * specified by its RM ID.</p>
	 * 
	 * @param rmId the RM Id of the object to set the successor on
	 * @param successorId the successor that replaces the object or a null object id to disassociate
	 * the successor with the object.
	 */
    public void setSuccessor(String rmId, String successorId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Creates an email attachment relationship after an e-mail and its attachment is declared
	 * 
	 * <p>If the email and/or any of its attachments are not currently declared RM objects, this
	 * returns without throwing an exception.</p>
	 * 
	 * @param theFeedItemIds is the array of feed item ids to use to build the relationships and determine whichC2 objects to edit
	 */
    public void createEmailAttachmentRelationship(String [] theFeedItemIds)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets property values from Records Manager
	 *  
	 * @param rmId the RM Id of a record manager instance
	 * @param propDescs the property names to find
	 * @return a map with the property names to values
	 */
    public java.util.Map getRMPropValues(String rmId, DSPropDesc [] propDescs)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the property descriptors for a component
	 *  
	 * @param rmComponentDesc A component descriptor
	 * @return the property descriptors
	 */
    public DSPropDesc[] getRMPropDescs(DSRMEComponentDesc rmComponentDesc)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the property descriptors for a component or a record type needing to be specified for declaring
	 *  
	 * @param recordType a record type info variable for the type of record
	 * @param getRequired returns any required descriptors for this record type only if there is a default
	 * @param getOptional returns any optional descriptors for this record type only if there is a default
	 * @return the property descriptors
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DSPropDesc[] getRMPropDescsDeclare(DSRMERecordType recordType, boolean getRequired, boolean getOptional)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the property descriptor mappings for a component
	 *  
	 * @param rmComponentName the name of the File Plan Component to use to retrieve DocuShare Property Names
	 * @return A map where the keys are File Plan Property Names and the values are DocuShare Property Names
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public Map getRMPropertyMaps(String rmComponentName)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the taxonomy from Records Manager based on the given root
	 *  
	 * @param rootRMName the root to obtain the taxonomy from
	 * @param recordCustodianName the record custodian name
	 * @param getRecords whether to include records
	 * @param getRecordFolders whether to include record folders
	 * @param getCategories whether to include categories
	 * @param recordTypeList Includes only record objects with a record directly beneath it that
	 * matches one of the listed record types or null to include the entire class of
	 * items.  This list does not apply to non-record objects.
	 * @return an iterator whose first type is DSRMETaxonomyNode
	 */
    public DSRMETaxonomyIterator getRMTaxonomy(String rootRMName, String recordCustodianName, boolean getRecords, boolean getRecordFolders, boolean getCategories, DSRMERecordType [] recordTypeList)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the attributes of a component
	 *  
	 * @param rmId the RM Id of a record manager instance
	 * @return a DSRMEObject instance
	 */
    public DSRMEObject getDSRMEObject(String rmId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets an iterator of record objects (SaML objects) based on a list of specified RM ID's
	 * 
	 * @param rmIds an array of RM ID's 
	 * @return iterates DSRMEObjects
	 *  
	 */
    public DSRMEObjectIterator getDSRMEObjects(String [] rmIds)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets a completed record object (SaML object) based on a single RM ID
	 * 
	 * @param rmId a RM ID string
	 * @return A DSRMERecordObject instance
	 *  
	 */
    public DSRMERecordObject getDSRMERecordObject(String rmId)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets a completed record object iterator (SaML object) based on an array of RM ID strings
	 * 
	 * @param rmIds and array of RM ID string
	 * @return A DSRMERecordObjectIterator instance
	 *  
	 */
    public DSRMERecordObjectIterator getDSRMERecordObjects(String [] rmIds)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Registers as a File Plan Host
	 * 
	 * @return the result of the registration
	 */
    public String registerHost()
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Gets the supplemental markings for the currently logged in user, including access flags
	 * 
	 * @return a DSRMESupplementalMarkings containing the markings and any additional flags the current user
	 * has
	 * @throws DSRMEException {@inheritDoc}
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 */
    public DSRMESupplementalMarkings getUserSupplementalMarkings()
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Determines if a user with the specified supplemental markings has access to an object with the
	 * given supplemental markings.
	 * 
	 * @param objectSupplMarkings the supplemental markings of the object
	 * @param userSupplMarkings the supplemental markings of the user
	 * @return true if the user has access
	 * 
	 */
    public boolean hasSupplementalAccess(DSRMESupplementalMarkings objectSupplMarkings, String [] userSupplMarkings)
    throws java.rmi.RemoteException, DSRMEException;
	
	/**
	 * Registers as a File Plan Principal
	 * 
	 * @param principalHandle the principal whose groups should be enumerated and used for ACLs
	 * @param properties optional properties to represent some principal specific information
	 * @return the principal that was created and registered with RM
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public String registerRMPrincipal(DSHandle principalHandle, Map properties)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Registers a list of principals
	 * 
	 * @param principals the array of principals to register
	 * @param properties optional properties to represent some principal specific information
	 * @return a map of the principals that were registered with RM
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public Map registerRMPrincipals(DSHandle [] principals, Map properties)
    throws java.rmi.RemoteException, DSRMEException;
	
	/**
	 * Updates the CAL field
	 * 
	 * @param theContainer the container handle
	 * @param theRetainerHandle the retainer handle
	 * @param withNew the update flag
	 */
    public void updateCAL(DSHandle theContainer, long theRetainerHandle, boolean withNew)
    throws java.rmi.RemoteException, DSRMEException;
	
	/**
	 * Returns an RM Name given an object handle.  If this is a children record, then the parent record must have been submitted
	 * to RM Services.  The correct preference will be used to generate the correct caption.
	 * 
	 * @param theObj is the object to get a name for
	 * @return the RM name
	 */
    public String makeRecordName(DSHandle theObj)
    throws java.rmi.RemoteException, DSRMEException;
	
	/**
	 * Sets the locale to use for sending a message back to the client
	 * 
	 * @param locale the locale
	 */
	public void setLocale(java.util.Locale locale)
	throws java.rmi.RemoteException, DSRMEException;

	/** Runs tests */
	public void runTest()
	throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Takes no arguments and returns nothing. Like every method here, it can fail in transport
	 * with RemoteException before any DSRMEException is raised.
	 */
	public void stop()
	throws java.rmi.RemoteException, DSRMEException;
	
	/**
	 * Submits a record to be destroyed.  This will occur at the end of a
	 * session once the current task has been completed.
	 * 
	 * <p>Valid return codes: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#SUCCESS SUCCESS}
	 * </ul></p>
	 * 
	 * @param fromSessionHandle handle that must come from the associated DocuShare session manager
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void submitDestroyRecord(String fromSessionHandle)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Submits a record to be reclassified.  This will occur at the end of a
	 * session once the current task has been completed.
	 * 
	 * @param fromSessionHandle handle object in DocuShare.
	 * @param toParentHandle handle object in DocuShare that is to be used as the new destination for the
	 * record.  The use of this changes depending on the type
	 * @param newRecordType the type to reclassify this record as
	 * @param requiredPropertyDescriptors a map containing the property descriptors from a call to
	 * {@link #getRMPropDescsDeclare getRMPropDescsDeclare} and will be used if the new record
	 * type contains property descriptors that the old one did not
	 * @return an instance of DeclarationInfo, which contains the object id that was just created and a flag
	 * to indicate if there was an error having inherited records inherit the parent object's acls
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public DeclarationInfo submitReclassifyRecord(String fromSessionHandle, String toParentHandle, DSRMERecordType newRecordType, Map requiredPropertyDescriptors)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Submits a change in property values for a record that has already been declared.  All required
	 * property names must also be included or an exception will be thrown.
	 *  
	 * <p>Valid return codes: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#SUCCESS SUCCESS}
	 * </ul></p>
	 *  
	 * @param fromSessionHandle an object that can be used as a mapped handle to any handle that is
	 * currently dealt with in a current DocuShare session
	 * @param newProperties a property name to setting map that will overwrite the current
	 * properties
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void submitRecordPropertyChange(DSHandle fromSessionHandle, Map newProperties)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Submits a change in property values for a record that has already been declared.  All required
	 * property names must also be included or an exception will be thrown.
	 *  
	 * <p>Valid return codes: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#SUCCESS SUCCESS}
	 * </ul></p>
	 *  
	 * @param rmId an object that can be used as a mapped handle to any handle that is
	 * currently dealt with in a current DocuShare session
	 * @param newProperties a property name to setting map that will overwrite the current
	 * properties
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void submitRecordPropertyChange(String rmId, Map newProperties)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Submits a handle to be undeclared.  This will occur at the end of a
	 * session when the current task has been completed.
	 * 
	 * <p>Valid return codes: <ul>
	 *  <li>{@link com.cymelia.docushare.recordsmgmt.DSRMEReturnCode#SUCCESS SUCCESS}
	 * </ul></p>
	 * 
	 * @param fromSessionHandle handle that must come from the associated DocuShare session manager
	 * @param deleteDSObject true if an undeclared item should also be purged from DS
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void submitUndeclareRecord(String fromSessionHandle, boolean deleteDSObject)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Unregisters as a File Plan Host
	 */
    public void unregisterHost()
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Unregisters a File Plan Principal
	 * 
	 * @param principalHandle the handle of the principal to unregister
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void unregisterRMPrincipal(DSHandle principalHandle)
    throws java.rmi.RemoteException, DSRMEException;

	/**
	 * Unregisters a File Plan Principal
	 *
	 * @param theActor the actor
	 * @param theOperation the operation
	 * @throws java.rmi.RemoteException {@inheritDoc}
	 * @throws DSRMEException {@inheritDoc}
	 */
    public void unregisterRMPrincipal(String theActor, String theOperation)
    throws java.rmi.RemoteException, DSRMEException;

}
