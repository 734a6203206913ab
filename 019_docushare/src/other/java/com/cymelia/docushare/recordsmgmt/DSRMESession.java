package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * A remote session obtained from DSRMEServer.getDSRMESession. Every method can throw
 * RemoteException as well as DSRMEException, so callers must handle transport failure on each
 * call. Overloads taking a String ID and a DSHandle address the same record from the RM side and
 * the DocuShare side. Methods that take component descriptors or record types send those objects
 * across RMI, so implementations must be serializable or remote. close() ends the session, and
 * calls made after it are not defined by this interface.
 */
public interface DSRMESession extends Remote
{
    /***
     * End your session.
     */
    public void close()
        throws RemoteException, DSRMEException;

    /***
     * Adds an audit entry for a record to the external DLM.
     */
    public void addAuditEntry(String rmID, long auditNumber,
                String username, String eventName, String eventData)
        throws RemoteException,DSRMEException;

    /***
     * Add a declared record to the corresponding external DLM
     * filePlan and record attributes as present.
     *
     * @param recordHandle The record version that was declared in the external
     *        RM system.
     * @param rmComponentId The component (folder) id representing the record
     *        in the external DLM system.
     * @param remoteRecordType The record type that was used to declare
     *        this content in the external DLM system.
     * @param beanIDs An array of internal FileObject ID's for the beanbags.
     * @param addOns Additional ACL entries for the record.
     * @param recordAttrs A set of PropertyValues for a record
     */
    public DeclarationInfo declareRecord(
                        DSHandle recordHandle,
                        String rmComponentId,
                        DSRMERecordType remoteRecordType,
                        String[] beanIDs,
                        DSAclEntry[] addOns,
                        Map recordAttrs)
       throws RemoteException,DSRMEException;

    /***
     * Add a declared record to the corresponding external DLM
     * filePlan and record attributes as present.
     *
     * @param recordHandle The record version that was declared in the external
     *        RM system.
     * @param rmComponentId The component (folder) id representing the record
     *        in the external DLM system.
     * @param remoteRecordType The record type that was used to declare
     *        this content in the external DLM system.
     * @param beanIDs An array of internal FileObject ID's for the beanbags.
     * @param addOns Additional ACL entries for the record.
     * @param recordAttrs A set of PropertyValues for a record
     * @param recordID An option record ID that should be used for this
     *        declared record if the external DLM is allowing that option.
     */
    public DeclarationInfo declareRecord(
                        DSHandle recordHandle,
                        String rmComponentId,
                        DSRMERecordType remoteRecordType,
                        String[] beanIDs,
                        DSAclEntry[] addOns,
                        Map recordAttrs,
                        String recordID)
        throws RemoteException, DSRMEException;

    /**
     * Returns an array of the Property names that are considered editable for
     * a particular RM Component.
     * @param rmComponentID The Component ID to retrieve editable properties for.
     * @return an array of the property names that are editable
     */
    public String[] getEditablePropertyNames(String rmComponentID)
        throws RemoteException,DSRMEException;

    /**
     * Returns a mapping of synchronization property values
     * @param systemName the system name to retreive the mapping for
     * @return a Map of property values
     */
    public Map getSynchronizationPropertyMappings(String systemName,
                                                  String rmViewID)
        throws RemoteException,DSRMEException;

    /**
     * Sets a mapping of synchronization property values
     * @param synchProps Map of synchronization property values
     */
    public void setSynchronizationPropertyMappings(Map synchProps)
        throws RemoteException,DSRMEException;

    /**
     * Sets the Property names that are considered editable for a particular
     * Component ID.  This is used to decide which values to retrieve for a
     * DSRMERecordObject.
     * @param rmComponentID the component ID to set the editable property names for
     * @param names an array of editable property names
     */
    public void setEditablePropertyNames(String rmComponentID,
                                         String[] names)
        throws RemoteException,DSRMEException;

    /**
     * Get the session locale.
     *
     * @return the locale object
     * */
    public Locale getLocale()
        throws RemoteException,DSRMEException;


    /***
     * Get the display name of the filePlan component display definition.
     */
    public String getRMComponentDescriptorLabel(String fpComponentID)
        throws RemoteException,DSRMEException;


    /***
     * Get the display name of the filePlan component display definition.
     */
    public String getRMComponentDescriptorLabel(
        String fpComponentID, DSRMEComponentDesc holder)
        throws RemoteException,DSRMEException;


     /***
     * Get the display label of the filePlan component.
     */
    public String getRMComponentLabel(String fpComponentID)
        throws RemoteException,DSRMEException;


    /***
     * Get the name of the filePlan component.
     */
    public String getRMComponentName(String fpComponentID)
        throws RemoteException, DSRMEException;


    /***
     * Get a recordsmgmt defined record type.
     *
     * @param rmType A Host specific record type id.
     *
     * @return The external RM record type object.
     */
    public DSRMERecordType getRMRecordType(String rmType)
        throws RemoteException,DSRMEException;


    /***
     * Get all recordsmgmt defined record types.
     *
     * @return An array of external RM record types.
     */
    public DSRMERecordType[] getRMRecordTypes()
        throws RemoteException,DSRMEException;


    /***
     * Get the legal record types for a recordsmgmt component ID.
     *
     * @param fpComponentID The external RM component ID.
     *
     * @return An array of legal record types.
     */
    public DSRMERecordType[] getRMLegalRecordTypes(String fpComponentID)
        throws RemoteException,DSRMEException;


    /***
     * Get the legal record types for a filePlan component type.
     *
     * @param componentDesc A recordsmgmt filePlan component type.
     *
     * @return An array of legal record types.
     */
    public DSRMERecordType[] getRMLegalRecordTypes(
        DSRMEFilePlanComponentType componentDesc)
        throws RemoteException,DSRMEException;

    /**
     * Returns a map of the filtered and unfiltered property names and values
     * mapped to the file object IDs for which they are defined.
     *
     * @param componentDesc The component descriptor.
     * @param selectSet contains the set of properties to return, or null if
     *        all properties are to be returned
     * @return a Map of the filtered and unfiltered property names and values
     *           mapped to the file object IDs for which they are defined
     */
    public Map getRMMappedProperties(DSRMEComponentDesc componentDesc,
                                     DSSelectSet selectSet)
        throws RemoteException,DSRMEException;

    /**
     * Returns an array of DSPropDesc objects representing the filtered
     * properties to be used when registering a DocuShare object
     * @param componentDesc the component descriptor to get filtered props for
     * @return an array of DSPropDesc objects representing the required filtered
     *           properties
     */
    public DSPropDesc[] getRMMappedPropDescs(DSRMEComponentDesc componentDesc)
        throws RemoteException,DSRMEException;

    /**
     * Returns the number of required prop descs
     * @param recordType the record type to get filtered props for
     * @return the number of required prop descs.
     */
    public int getRMRequiredPropDescsDeclareCount(DSRMERecordType recordType)
        throws RemoteException,DSRMEException;

    /**
     * Returns the path from a recordsmgmt id.
     */
    public String getRMPathFromRMID(String rmid)
        throws RemoteException,DSRMEException;


    /***
     * Retrieve the external DLM identifier for a given FP path
     * from the external fileplan view.
     *
     * @param path A single filePlan path as retrieved from the
     *             locator attribute of the FileObject.
     *
     * @return The external DLM RM_componentID for this file plan
     *         path.
     */
    public String getRMIDFromRMPath(String path)
        throws RemoteException,DSRMEException;


    /***
     * Get the successor chain of a declared record.
     *
     * @param rmComponentID ID of the component to get the successor chain
     *        of.
     *
     * @return A DSRMERecordObjectIterator containing the set of records
     *         (excluding duplicates) that form the successor chain of
     *         the record. The first version should be in
     *         position 1, the second in position 2, etc.
     */
    public DSRMERecordObjectIterator getSuccessorChain(String rmComponentID)
        throws RemoteException,DSRMEException;


    /***
     * Declare and set the successor relationship of records.
     *
     * @param successorID Record that is the successor of the
     *        predecessor record.
     * @param predecessorID DLM componentID of the record
     *        that is the predecessor of the successor record.
     */
    public void setSuccessor(String successorID, String predecessorID)
        throws RemoteException,DSRMEException;

    /***
     * Declare a parent/child relationship using the passed ids.
     *
     * @param ids A list of DLM component ID's with the parent ID
     *        being the first entry of the array.
     */
    public void createEmailAttachmentRelationship(String[] ids)
        throws RemoteException,DSRMEException;


    /***
     * Get the property values of a recordsmgmt Component ID.
     *
     * @param rmComponentID The DLM component ID.
     *
     * @param propDescs An array of property names and IDs for the RMC.
     *
     * @return A map (name,value) where the key is the propDesc name
     * and the value a string representing the property value.
     */
    public Map getRMPropValues(
        String rmComponentID,
        DSPropDesc[] propDescs)
        throws RemoteException,DSRMEException;


    /**
     * Get the prop descriptors for a recordsmgmt component descriptor.
     */
    public DSPropDesc[] getRMPropDescs(DSRMEComponentDesc componentDesc)
        throws RemoteException,DSRMEException;

    /**
     * Returns an array of PropDesc objects used to create
     * a DocuShare object based on the DLM filePlan record type.
     *
     * @param recordType the record type to use to create the DSPropDesc array
     * @param isReclassify is this prop desc array used for reclassify?
     * @param forPlugins is this prop desc array used for plugins?
     * @return DSPropDesc array used for an external DLM record type
     */
    public DSPropDesc[] getRMPropDescsDeclare(DSRMERecordType recordType,
                                              boolean isReclassify,
                                              boolean forPlugins)
        throws RemoteException,DSRMEException;


    /**
     * Returns a map containing a set of property definitions
     *
     * @param propertiesViewID the properties view id
     * @return return a map of propdesc
     */
    public Map getRMPropertyMaps(String propertiesViewID)
        throws RemoteException,DSRMEException;


    /***
     * Get the FilePlan Taxonomy item iterator for a DLM filePlan.
     *
     * @param fpViewQuery The fp view path to be queried.
     * @param fpComponentMappingID The External DLM componentID, must be
     *                             a folder identifier.
     * @param recurse If the query should recurse down the component
     *                tree.
     * @param countRecords Is this an iterator of filePlan components or
     *                     filePlan components containing records with
     *                     associated record count statistics.
     * @param countProtectedRecords Should the query count protected
     *                              record objects?
     * @param legalRType Is this query a search for all filePlan
     *                   components that are applicable to this record
     *                   type.
     *
     * @return A DSRMETaxonomyIterator of the filePlan component Tree
     */
    public DSRMETaxonomyIterator getRMTaxonomy(String fpViewQuery,
                                               String fpComponentMappingID,
                                               boolean recurse,
                                               boolean countRecords,
                                               boolean countProtectedRecords,
                                               DSRMERecordType[] legalRType)
        throws RemoteException,DSRMEException;


    /**
    * Get a filePlan-type object.
    *
    * This method does <b>not</b> have push-up behavior, nor does it
    * have push-down behavior. Therefore, the metadata returned will be
    * the metadata of the record without any edits that are still
    * pending in Records Management.
    *
    * @param rmComponentID The external RM component ID. The format
    *                      of the component Id is component
    *                      specific.
    *
    * @return
    *   A DSRMEObject for the external RM object.
    */
    public DSRMEObject getDSRMEObject(String rmComponentID)
        throws RemoteException,DSRMEException;


    /**
     * Get an iterator over the filePlan-type objects.
     *
     * This method does <b>not</b> have push-up behavior, nor does it
     * have push-down behavior. Therefore, the metadata returned will be
     * the metadata of the objects without any edits that are still
     * pending in Records Management.
     *
     *
     * @param rmComponentIDs The external RM object locations. This
     *                      is in an RM-specific format.
     *
     * @return
     *   A DSRMEObjectIterator for the specified RM objects. Note that
     *   the <i>order</i> of the objects in this iterator is the same
     *   as the order of the ids specified in the input argument.
     */
    public DSRMEObjectIterator getDSRMEObjects(String[] rmComponentIDs)
        throws RemoteException,DSRMEException;


    /**
     * Get a DSRMERecordObject.
     *
     * This method does <b>not</b> have push-up behavior, nor does it
     * have push-down behavior. Therefore, the metadata returned will be
     * the metadata of the record without any edits that are still
     * pending in Records Management.
     *
     * @param rmComponentID The external RM component ID. The format
     *                      of the component Id is vendor specific.
     *
     * @return
     *   A DSRMERecordObject for the external RM object.
     */
    public DSRMERecordObject getDSRMERecordObject(String rmComponentID)
        throws RemoteException,DSRMEException;


    /**
     * Get an iterator over DSRMERecordObjects.
     *
     * This method does <b>not</b> have push-up behavior, nor does it
     * have push-down behavior. Therefore, the metadata returned will be
     * the metadata of the records without any edits that are still
     * pending in Records Management.
     *
     *
     * @param rmComponentIDs The external RM record ids. This
     *                      is in an RM-specific format.
     *
     * @return
     *   A DSRMERecordObjectIterator for the specified external RM objects.
     */
    public DSRMERecordObjectIterator getDSRMERecordObjects(String[] rmComponentIDs)
        throws RemoteException,DSRMEException;


    /**
     * Call when connector is starting up to determine if the connector
     * should register as a host with the external Records Engine
     * installation.
     *
     * @return
     *   <code>null</code> if the host is registered; otherwise returns
     *   a reason String for why the registration did not take place.
     */
    public String registerHost()
        throws RemoteException,DSRMEException;


    /***
     * Call to get the supplemental marking information for the current user.
     *
     * @return A supplemental mark object.
     */
    public DSRMESupplementalMarkings getUserSupplementalMarkings()

        throws RemoteException,DSRMEException;


    /***
     * Is this user allow to access the following filePlan item
     * in the resource mapping client.
     *
     * @param userSup the supplemental marking on the user.
     * @param mark Limit access on the supplemental marking
     *             present on the record and recordJHold
     *             locked resource.
     *
     * @return True if the user can access the component FilePlan
     *         item.
     */
    public boolean hasSupplementalAccess(
        DSRMESupplementalMarkings userSup,
        String[] mark)
        throws RemoteException,DSRMEException;


    /***
     * Register the DocuShare Context Principal in the IRM External Sever.
     *
     * @param agentHandle A handle to a group or user principal.
     *
     * @param attributes An associate map of attributes to be added
     *
     * @return The external Server ID for this user or group.
     */
    public String registerRMPrincipal(DSHandle agentHandle,
                                      Map attributes)
        throws RemoteException,DSRMEException;

    /***
     * Register multiple DocuShare Context Principals in the DLM External Sever.
     *
     * @param agents A list of handles of group or user principals.
     *
     * @return An associative map between the handles (as a string) and the external id of the agents.
     */
    public Map registerRMPrincipals(DSHandle[] agents,
                                    Map attributes)
        throws RemoteException,DSRMEException;


    /***
     * Updates the portion of the CAL on the external system that is related
     * to a DocuShare object.
     * 
     * @param recordHandle A handle to the record whose CAL is being modified.
     *
     * @param recordFlags Flags of the record.
     *
     * @param isClearCAL If <code>true</code> clear the entire ACL,
     *        otherwise clear the local interests only.
     */
    public void updateCAL(DSHandle recordHandle,
                          long recordFlags,
                          boolean isClearCAL)
        throws RemoteException,DSRMEException;

    /**
     * Returns the name to be used to create the new record object 
     * using a declared Record.
     *
     * @param recordHandle A handle to the object being declared.
     *
     * @return The name of the new record.
     */
    public String makeRecordName(DSHandle recordHandle)
       throws RemoteException,DSRMEException;

    /**
     * Sets the session locale.
     * @param clientLocale the Locale to use.
     */
    public void setLocale(Locale clientLocale)
       throws RemoteException,DSRMEException;

    /**
     * Called from Unit Test Code to change certain properties.
     */
    public void runTest()
       throws RemoteException,DSRMEException;

    /**
     * Called to quiesce and shut down the session.
     */
    public void stop()
       throws RemoteException,DSRMEException;

    /***
     * Submits a destroy of the Record to the external DLM.
     */
    public void submitDestroyRecord(String rmID)

        throws RemoteException,DSRMEException;

    /**
     *  Classifies existing record under a different FilePlan item.  If recordID
     *  is null, fpcID will be the Path.
     *  @param recordID the Record's ID
     *  @param fpcID the location of the File Plan Item's target 
     *  @param localAttributes Map to obtain any attributes modifed locally in the UI.
     */
    public DeclarationInfo submitReclassifyRecord(String recordID,
                                     String fpcID,
                                     DSRMERecordType recordType,
                                     Map localAttributes)
        throws RemoteException,DSRMEException;

    /***
     * Submits a property change for the Record to the external DLM.
     */
    public void submitRecordPropertyChange(DSHandle handle,
                Map changes)

        throws RemoteException,DSRMEException;

    /***
     * Submits a property change for the Record to the external DLM.
     */
    public void submitRecordPropertyChange(String rmID,
                Map changes)

        throws RemoteException,DSRMEException;


    /***
     * Submits an undeclare of the record to the external DLM.
     */
    public void submitUndeclareRecord(String rmID, boolean keepContent)

        throws RemoteException,DSRMEException;

    /**
     * Unregisters the host
     */
    public void unregisterHost()
        throws RemoteException,DSRMEException;


    /***
     * Unregister the DocuShare Context Principal in the remote recordsmgmt
     * Server.
     *
     * @param principal user/group to be unregistered.
     */
    public void unregisterRMPrincipal(DSHandle principal)
        throws RemoteException,DSRMEException;

    
    /***
     * Unregister the DocuShare Context Principal in the remote recordsmgmt
     * Server based on DLM id.
     *
     * @param agentId User/group principal to be unregistered.
     *
     * @param contextID The context ID of the principal.
     */
    public void unregisterRMPrincipal(String agentId, String contextID)
        throws RemoteException,DSRMEException;

}
