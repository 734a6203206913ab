package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

/**
 *  DSRMSession is an RM version of the the normal session object.
 *  <p> 
 *  This session object is necessary to do any RM related operation.
 *  <p>  
 *  If you are going to do classification, then much of the information
 *  you will be dealing with will be DSRMComponentID Strings, DSRMRecordType Strings.  
 *  These values change per-DocuShare Server, so they should be programmatically determined. 
 */
public interface DSRMSession
{
  /**
   * Generates a DSRMTaxonomyIterator.  
   * @param root The DSRMComponentID to start from for the data.
   * @param depth The number of levels deep to expand.
   * @param includeDisabledCapacities Whether capacities for disabled objects are returned or not.
   * @param includeAvailableCapacities Whether available capacities are returned or not.
   * @param includeRecordCounts Whether to include the number of records in each DSRMComponentID or not.
   * @param optionalLocalUsersRecordTypes Can be filled in with the local users complete array of DSRMRecordTypes. 
   * Optional.
   * @throws DSException A failure occurred in building the data.
   */
  public DSRMTaxonomyIterator getTaxonomy( DSRMComponentID root, int depth, boolean includeDisabledCapacities,
                             boolean includeAvailableCapacities, boolean includeRecordCounts, 
                             DSRMRecordType[] optionalLocalUsersRecordTypes ) throws DSException;
          
  /**
   * Gets the label for the supplied DSRMComponentID.
   * @param component The DSRMComponentID to look up.
   * @return The label for the supplied DSRMComponentID.
   * @throws DSException A failure occurred in retrieving the data.
   */
  public String getComponentLabel( DSRMComponentID component ) throws DSException;
  
  /**
   * Get the name for the supplied DSRMComponentID.
   * @param component The DSRMComponentID to look up.
   * @return The name for the supplied DSRMComponentID.
   * @throws DSException A failure occurred in retrieving the data.
   */
  public String getComponentName( DSRMComponentID component ) throws DSException;
  
  /**
   * Gets the working component label for the supplied DSRMComponentID.
   * @param component The DSRMComponentID to look up.
   * @return The working component label for the supplied DSRMComponentID.
   * @throws DSException A failure occurred in retrieving the data.
   */
  public String getWorkingComponentLabel( DSRMComponentID component ) throws DSException;
  
  /**
   * Gets the label of a record type.
   * @param recordType The record type in question.
   * @return The record type label.
   * @throws DSException A failure occurred in retrieving the data.
   */
  public String getRecordTypeLabel( DSRMRecordType recordType ) throws DSException;

  /**
   * Gets a list of the legal record types for the DSRMComponentID.
   * @param component The DSRMComponentID to look up.
   * @return An array containing the legal DSRMRecordTypes.
   * @throws DSException A failure occurred in retrieving the data.
   * @see #getRecordTypes()
   */
  public DSRMRecordType[] getLegalRecordTypes( DSRMComponentID component ) throws DSException;
  
  /**
   * Given the DSRMComponentID and DSRMRecordType, the declare properties list with 
   * label and help text are fetched.
   * @param component The DSRMComponentID for which you want the property descriptions.
   * @param type The DSRMRecordType for which you want the property descriptions.
   * @param includeRequiredForDeclare Specify whether to include properties that should 
   * be required for declare operations.
   * @param onlyAdministratorEditable Specify whether to restrict to administratively 
   * editable properties.
   * @return A DSPropDesc[].
   * @throws DSException A failure occurred in retrieving data.
   * @see #getPropDescs(DSRMRecordType)
   */
  public DSPropDesc[] getPropDescsDeclare( DSRMComponentID component, DSRMRecordType type,
                                           boolean includeRequiredForDeclare, boolean onlyAdministratorEditable )
    throws DSException;
    
  /**
   * Given the DSRMRecordType, the declare properties list with 
   * label and help text are fetched.
   * @param type The DSRMRecordType for which you want the property descriptions.
   * @param includeRequiredForDeclare Specify whether to include properties that should 
   * be required for declare operations.
   * @param onlyAdministratorEditable Specify whether to restrict to administratively 
   * editable properties.
   * @return A DSPropDesc[].
   * @throws DSException A failure occurred in retrieving data.
   * @see #getPropDescsDeclare(DSRMComponentID, DSRMRecordType, boolean, boolean)
   * @see #getPropDescs(DSRMRecordType)
   */
  public DSPropDesc[] getPropDescsDeclare( DSRMRecordType type,
                                           boolean includeRequiredForDeclare, boolean onlyAdministratorEditable )
    throws DSException;
  
  /**
   * Given the DSRMRecordType, the properties list with label and help text are fetched.
   * @param type The DSRMRecordType for which you want the property descriptions.
   * @return A DSPropDesc[].
   * @throws DSException An error occurred
   * @see #getPropDescsDeclare(DSRMComponentID, DSRMRecordType, boolean, boolean)
   * @see #getPropDescsDeclare(DSRMRecordType, boolean, boolean)
   */
  public DSPropDesc[] getPropDescs( DSRMRecordType type ) throws DSException;
  
  /**
   * Given the record type of the target, this method will return the information on to how 
   * properties on the source object are mapped over to the new target object.
   * @param targetSystem the target system.
   * @param recordType the DSRMRecordType of the new target object.
   * @return object containing information on the desired property mappings.
   * @throws DSException A failure occurred in retrieving data.
   */
  public DSRMPropertyMappings getPropertyMapping( String targetSystem, DSRMRecordType recordType )
    throws DSException;
    
  /**
   * Submits an Object to the server for declaration.
   * @param handle The DSHandle to declare.
   * @param component The DSRMComponentID to declare into. 
   * @param type The DSRMRecordType for this record.
   * @param propVals A map holding all classification data.  
   * May be null if there are no associated properties for a record.
   * @param retainAllVersions Whether to retain all versions of the record.
   * @return The job ID for the declaration of this object.
   * @throws DSException Error occured in declaring the object.
   * @see #declareDocument(DSHandle, DSRMComponentID, DSRMRecordType, Map, boolean)
   */
  public String declareObject( DSHandle handle, DSRMComponentID component, DSRMRecordType type, Map propVals, boolean retainAllVersions ) throws DSException; 

  /**
   * Submits a Document to the server for declaration.
   * @param handle The DSHandle of the Document to declare.
   * @param component The DSRMComponentID to declare into.
   * @param type the record type to use.
   * @param propVals A map holding all classification data.  
   * May be null if there are no associated properties for a record.
   * @param retainAllVersions Whether to retain all versions of the record.
   * @return The job ID for the declaration.
   * @throws DSException the declare failed or a fatal error occurred.
   */
  public String declareDocument( DSHandle handle, DSRMComponentID component, DSRMRecordType type
                        , Map propVals, boolean retainAllVersions ) throws DSException;


  /**
   * Gets all DSRMRecordTypes.
   * @return An array of DSRMRecordTypes.
   * @throws DSException A failure occurred in retrieving the data.
   */
  public DSRMRecordType[] getRecordTypes() throws DSException;
   
  /**
   * Get an iterator of component IDs and all classification points
   * in each that are DECLARE classification points. 
   * Each classification point is represented by a record type. See 
   * the DSRMIDRecordTypesPairsItem class for more details.
   * @param componentIDs Components to retrieve record types for.
   * @return A DSRMIDRecordTypesPairsIterator object containing one or more
   * record type/componentID set.
   * @exception DSException Error has occurred
   */
  public DSRMIDRecordTypesPairsIterator getIDRecordTypesPairs ( DSRMComponentID[] componentIDs )
    throws DSException;
 
  /**
   * Creates a DSClassificationHelper using the given object.
   * @param target object from which DSClassificationData is retrieved.
   * @return DSClassificationHelper for classification operations.
   * @throws DSException An error occurred during the execution.
   */
  public DSClassificationHelper makeClassificationHelper(DSHandle target) throws DSException;
   
  /**
   * Returns whether the object passed in is classified.
   * @return True if the object is classified. False otherwise.
   * @exception DSException Error has occurred
   */
  public boolean isClassified(DSObject target) throws DSException;
  
  /**
   * Changes the record properties of the given DSHandle using the given property values.
   * @param handle The DSHandle to the record.
   * @param propVals The property values to change.
   * @exception DSException Error has occurred
   */
  public void submitRecordPropertyChange(DSHandle handle, Map propVals) throws DSException;
  
  /**
   * Retrieves the Record name for a given DSHandle.
   * @param handle DSHandle of the object.
   * @return The Record Name for the object.
   * @throws DSException An error occurred.
   * @see #getHandlesFromRMInstanceHandle(String)
   */
  public String makeRecordName (DSHandle handle) throws DSException;
  
  /**
   * Sets the predecessor/successor relationship between two records.
   * @param predecessor The predecessor for this successor.
   * @param successor The successor for this predecessor.
   * @throws DSException Error has occurred
   */
   public void setSuccessor(String predecessor, String successor) throws DSException;

  /**
   * Marks the given records as related to each other.
   * @param rmInstanceHandles The RM instance handles of the related records.
   * @throws DSException Error has occurred
   */
   public void setRelatedRecords(String[] rmInstanceHandles) throws DSException;

  /**
   * Converts the RM instance handle to a path.
   * @return RM path String.
   * @see #getHandlesFromRMInstanceHandle(String)
   */
  public String getPathFromRMInstanceHandle (String instanceHandle) throws DSException;

   /**
   * Converts the RM instance handle to a handle list.
   * @return Array of handles.
   */
  public DSHandle[] getHandlesFromRMInstanceHandle (String instanceHandle) throws DSException;
  
  /**
   * Converts the component ID to a path.
   * @return RM path String.
   * @see #getComponentIDFromPath(String)
   */
  public String getPathFromComponentID (DSRMComponentID componentID) throws DSException;
  
  /**
   * Converts the path back to a component ID.
   * @return RM component ID.
   * @see #getPathFromComponentID(DSRMComponentID)
   */
  public DSRMComponentID getComponentIDFromPath (String path) throws DSException;

  /**
   * Converts the set of componentIDs to paths.
   * @return iterator of paths.
   * @see #getPathFromComponentID(DSRMComponentID)
   * @see #getComponentIDFromPath(String)
   */
  public DSRMComponentPathIterator getPathsFromComponentIDs(DSRMComponentID[] componentIds) throws DSException;
  
  /**
   * Converts the path to an RM instance handle.
   * @return RM instance handle.
   * @see #getHandlesFromRMInstanceHandle(String)
   * @see #getPathFromComponentID(DSRMComponentID)
   */
  public String getRMInstanceHandleFromPath (String path) throws DSException;
  
  /**
   * Gets the successor chain iterator from the server.
   * @return DSRMIterator wrapping the successor chain.
   * @throws DSException A failure occurred in getting the chain.
   */
  public DSRMIterator getSuccessorChain(String rmInstanceHandle) throws DSException;
  
  /**
   * Gets a DSRMObject for the given RM instance handle.
   * @return A DSRMObject.
   * @throws DSException A failure occurred in getting the properties.
   * @see #getRMObjects(String[])
   */
  public DSRMObject getRMObject(String rmInstanceHandle) throws DSException;
    
  /**
   * Gets DSRMObjects.
   * @param rmInstanceHandles Array of RMInstanceHandles.
   * @return Iterator of DSRMObjects.
   * @throws DSException Some error occurred.
   * @see #getRMObject(String)
   */
  public DSRMIterator getRMObjects(String[] rmInstanceHandles) throws DSException;

  /** 
   * Gets the count of required declare properties for the given DSRMRecordType.
   * @param recordType The record type for which we are interested in zero or more properties.
   * @return The count.
   * @throws DSException A failure occurred in building the data.
   */
   public int getRequiredPropDescsCount( DSRMRecordType recordType ) throws DSException;
   
   /**
    * Gets all of the property names that are flagged as being editable for the classification 
    * point.
    * @param component The component to check.
    * @return The editable property names.
    * @throws DSException A failure occurred in retrieving the data.
    */
   public String[] getEditablePropertyNames( String component ) throws DSException;
   
   /**
    * Sets the editable property names for the classification point.
    * @param component The component to change.
    * @param propertyNames The list of properties to set.
    * @throws DSException A failure occurred in setting the data.
    */
   public void setEditablePropertyNames( String component, String[] propertyNames )
     throws DSException;
}
