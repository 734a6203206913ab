package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;

/**
 Helper class Classification (RM).
 */
public class DSClassificationHelperImpl implements DSClassificationHelper {
  
    private DSPropSetHelperImpl propSetHelper = null;
    private DSHandle classificationOnThisObject = null;
    DSSessionImpl dssession = null;
    
  /**
   Construct a new Classification helper object.
 
   @param dssession The session used to access the object.
   @param classificationOnThisObject Handle of the object the classification data are stored on.
   @throws DSException
   */
    public DSClassificationHelperImpl(DSSessionImpl dssession, DSHandle classificationOnThisObject) throws DSException {
        // The helper is bound to the same object handle, and the final flag is passed through as
        // given. All classification data are stored as property sets on that object.
        propSetHelper = new DSPropSetHelperImpl(dssession, classificationOnThisObject, true);
        this.classificationOnThisObject = classificationOnThisObject;
        this.dssession = dssession;
  }
  
  
  /**
   Return list of existing classification options on the object as list of string class names.
   @return List of existing classification option class names.
   @throws DSException.
   */
  @Override
  public String[] getClassificationClassNames() throws DSException {
      return propSetHelper.getPropSetClassNames();
  }
  
  
  /**
   Return list of existing classification option names on the object.
   @return List of existing classification option names.
   @throws DSException
   */
  @Override
  public String[] getClassificationNames(String className) throws DSException {
      return propSetHelper.getPropSetNames(className);
  }
  
  
  /**
   Return list of existing classification option names on the object.
   @return List of all existing classification option names, whatever the class.
   @throws DSException
   */
  @Override
  public String[] getClassificationNames() throws DSException {
      return propSetHelper.getPropSetNames();
  }
    
  
  /**
   Return data of stored RM data.
   @param name Name of stored RM data.
   @return Classification data object corresponding to the specified name,
   or null if no stored data have the specified name.
   @throws DSException
   */
  @Override
  public DSClassificationData getData(String name) throws DSException {
      return getData(null, name);
  }
  
  
    /**
     Return data of stored RM data.
     @param className Class name of optional property set.
     @param name Name of stored RM data.
     @return Classification data object corresponding to the specified name,
     or null if no stored data have the specified name.
     @throws DSException
     */
    @Override
    public DSClassificationData getData(String className, String name) throws DSException {
        // A missing set comes back as null from the conversion, which matches the documented null
        // return.
        return propSetToClassificationData(propSetHelper.getPropSet(className, name));
    }  
    
  
  /**
   Return list of stored data with given componentID and recordType.
   @param component the component ID to search for.
   @param recordType The record type to search for 
   @return An array of Classification data corresponding to the specified component ID and record type.
   If no stored data have the specified component ID and record type, an empty array is returned.
   @throws DSException
   */
  @Override
  public DSClassificationData[] getDataByID(DSRMComponentID component, DSRMRecordType recordType) throws DSException {
      
      DSPropSet[] propSets = propSetHelper.getPropSets();
      // A null or empty list yields an empty array, never null.
      if (propSets == null || propSets.length == 0) {
          return new DSClassificationData[0];
      }
      
      ArrayList finalData = new ArrayList();
      
      for (int i = 0; i < propSets.length; i++) {
          
          DSClassificationData d = propSetToClassificationData(propSets[i]);
          
          if (d.getComponentID() != null) {
              // Matching compares string forms, so distinct instances with equal text match. A set
              // without a component ID or record type is skipped; a null component or recordType
              // argument will throw here.
              if (d.getComponentID().toString().equals(component.toString())) {
                  if (d.getRecordType() != null) {
                      if (d.getRecordType().toString().equals(recordType.toString())) {
                          finalData.add(d);
                      }
                  }
              }
          }
      }
      
      return (DSClassificationData[])finalData.toArray(new DSClassificationData[finalData.size()]);
  }


  /**
   Return an array of classification data including all classification names.
   @return An array of Classification data.
   @throws DSException.
   */
  @Override
  public DSClassificationData[] getAllData() throws DSException {
      
      DSPropSet[] propSets = propSetHelper.getPropSets();
      if (propSets == null || propSets.length == 0) {
          return new DSClassificationData[0];
      }
      
      ArrayList finalData = new ArrayList();
      
      for (int i = 0; i < propSets.length; i++) {
          
          DSClassificationData d = propSetToClassificationData(propSets[i]);
          
          finalData.add(d); 
      }
      
      return (DSClassificationData[])finalData.toArray(new DSClassificationData[finalData.size()]);
      
  }
  
  /**
   * Converts a stored property set into classification data. The fixed ds_rm_* names must match
   * exactly those written by saveClassificationData.
   */
  private DSClassificationData propSetToClassificationData(DSPropSet propSet) throws DSException {
      
      if (propSet == null) {
          return null;
      }
      
      // Usual aspects of classification data using exact property names. Don't mess with the names!
      DSRMComponentID component = new DSRMComponentID((String)propSet.getPropValue("ds_rm_componentID"));
      // The component ID and record type are always constructed, even when the stored value is
      // null; the resulting object is passed whatever the property holds.
      DSRMRecordType recordType = new DSRMRecordType((String)propSet.getPropValue("ds_rm_recordType"));
      // Create classification data using component and record type as constructor parameters
      DSClassificationData d = new DSClassificationData(component, recordType);
      // Set additional usual aspects (dealing with simple properties)
      Boolean readyForDeclareBoolean = (Boolean)propSet.getPropValue("ds_rm_readyForDeclare");
      Boolean retainAllVersionsBoolean = (Boolean)propSet.getPropValue("ds_rm_retainAllVersions");
      Integer mailMessageFilingModeInteger = (Integer)propSet.getPropValue("ds_rm_mailMessageFilingMode");
      // Predecessor
      String predecessorToBe = (String)propSet.getPropValue("ds_rm_predecessor_to_be");
      // Classification name
      String classificationName = (String)propSet.getPropValue("ds_rm_ClassificationName");
      
      // Only set the values that are present
      if (readyForDeclareBoolean != null) {
          d.setReadyForDeclare(readyForDeclareBoolean.booleanValue());
      }
      if (retainAllVersionsBoolean != null) {
          d.setRetainAllVersions(retainAllVersionsBoolean.booleanValue());
      }
      if (mailMessageFilingModeInteger != null) {
          d.setMailMessageFilingMode(mailMessageFilingModeInteger.intValue());
      }
      if (predecessorToBe != null) {
          d.setPredecessor(predecessorToBe);
      }
      if (classificationName != null) {
          d.setName(classificationName);
      }
      
      // The reconciliation class is always the class of the host object, not of the property set.
      d.setReconciliationClassName(classificationOnThisObject.getClassName());
    
      // Don't forget to add other existing properties that the object may have
      DSPropDesc[] descs = propSet.getPropDescs();
      for (int i = 0; i< descs.length;i++) {
          // The seven fixed properties were mapped to dedicated fields above. Every other property
          // is copied through unchanged, so extra data round-trip between save and load.
          if (!descs[i].getName().equals("ds_rm_componentID")) {
              if (!descs[i].getName().equals("ds_rm_recordType")) {
                  if (!descs[i].getName().equals("ds_rm_readyForDeclare")) {
                      if (!descs[i].getName().equals("ds_rm_retainAllVersions")) {
                          if (!descs[i].getName().equals("ds_rm_mailMessageFilingMode")) {
                              if (!descs[i].getName().equals("ds_rm_predecessor_to_be")) {
                                  if (!descs[i].getName().equals("ds_rm_ClassificationName")) {
                                      d.addPropVal(descs[i], propSet.getPropValue(descs[i].getName()));
                                  }
                              }
                          }
                      }
                  }
              }
          }
      }
      return d;
  
  }
    
    
  /**
   Return stored data associated with the present default classification.
   @return Classification data object corresponding to the present default,
   or null if no default data have been set.
   @throws DSException.
   */
  @Override
  public DSClassificationData getDefaultClassification() throws DSException {
      return propSetToClassificationData(propSetHelper.getDefaultPropSet()); 
  }
  
  
  /**
   Set stored classification data to be the new default.
   @param name Name of stored Classification data to use as default.
   @exception DSException DSException.
   */
  @Override
  public void setDefaultClassification(String name) throws DSException {
      setDefaultClassification(null, name);
  }
  
  
  /**
   Set stored classification data to be the new default.
   @param className Optional class name of property set.
   @param name Name of stored Classification data to use as default.
   @exception DSException DSException.
   */
  @Override
  public void setDefaultClassification(String className, String name) throws DSException {
      propSetHelper.setDefaultPropSet(className, name);
  }
    
  
  /**
   Renaming stored classification data is not supported; this method does nothing.
   @param oldName The old name of the stored classification data.
   @param newName The new name of the stored classification data.
   */
  @Override
  public void changeClassificationName(String oldName, String newName) {
  }
  
  /**
   Renaming stored classification data is not supported; this method does nothing.
   @param oldClassName The old class name of old stored classification option.
   @param oldName The old name of the stored classification data.
   @param newClassName The new class name of the stored classification option.
   @param newName The new name of the stored classification data.
   */
  @Override
  public void changeClassificationName(String oldClassName, String oldName, String newClassName, String newName) {
  }
    
  /**
   Save classification data.
   @param classificationData The classification data to be saved.
   @param classificationName The name of the classification data.
   @param isPrivate Determines whether the settings should be private.
   @throws DSException.
   */
  @Override
  public void saveClassificationData(DSClassificationData classificationData, String classificationName, boolean isPrivate) throws DSException {

      saveClassificationData(classificationData, null, classificationName, isPrivate);
      
  }
  
  /**
   Save classification data.
   @param classificationData The classification data to be saved.
   @param className Optional class name of property set.
   @param classificationName The name of the classification data.
   @param isPrivate Determines whether the settings should be private.
   @throws DSException.
   */
  @Override
  public void saveClassificationData(DSClassificationData classificationData, String className, String classificationName, boolean isPrivate) throws DSException {
      
      DSPropSet propSet = new DSPropSet();
      
      DSPropertyFactory factory;
      
      // set up propdesc for component id and attach value
      factory = new DSPropertyFactory("ds_rm_componentID", "Object", 10);
      // The component ID and record type must be non-null, or toString throws before anything is
      // saved.
      propSet.addPropVal(factory.getPropDesc(), classificationData.getComponentID().toString());
      
      // set up propdesc for recordType and attach value
      factory = new DSPropertyFactory("ds_rm_recordType", "Object", 10);
      propSet.addPropVal(factory.getPropDesc(), classificationData.getRecordType().toString());

      // set up propdesc for readyForDeclare and attach value
      factory = new DSPropertyFactory("ds_rm_readyForDeclare", "Object", 3);
      propSet.addPropVal(factory.getPropDesc(), new Boolean(classificationData.getReadyForDeclare()));
      
      // set up propdesc for retainAllVersions and attach value
      factory = new DSPropertyFactory("ds_rm_retainAllVersions", "Object", 3);
      propSet.addPropVal(factory.getPropDesc(), new Boolean(classificationData.getRetainAllVersions()));
      
      // set up propdesc for mailMessageFilingMode and attach value
      factory = new DSPropertyFactory("ds_rm_mailMessageFilingMode", "Object", 1);
      // The type codes passed to DSPropertyFactory (10, 3, 1) pair with the String, Boolean and
      // Integer values attached. The reader casts with those same types, so they must change
      // together.
      propSet.addPropVal(factory.getPropDesc(), new Integer(classificationData.getMailMessageFilingMode()));
      
      // set up propdesc for classificationName and attach value
      factory = new DSPropertyFactory("ds_rm_ClassificationName", "Object", 10);
      propSet.addPropVal(factory.getPropDesc(), classificationName);
      
      // set up propdesc for predecessor (if this classification replaces existing one)
      if (classificationData.getPredecessor() != null) {
          // The predecessor is written only when present; on read, an absent value leaves the
          // data's predecessor unset.
          factory = new DSPropertyFactory("ds_rm_predecessor_to_be", "Object", 10);
          propSet.addPropVal(factory.getPropDesc(), classificationData.getPredecessor());
      }
      
      // attach existing special properties and their values
      DSPropDesc[] descs = classificationData.getPropDescs();
      for (int i = 0; i < descs.length; i++) {
          Object value = classificationData.getPropValue(descs[i].getName());
          // Extra properties with a null value are dropped rather than stored.
          if (value != null) {
              propSet.addPropVal(descs[i], value);
          }
      }
      
      /*
       * The object is ready for declare if these data are ready for declare and
       * the object's class can be a record; otherwise it is ready for declare
       * if any other previously stored classification is.
       */
      boolean readyForDeclare = false;
      
      // target object where data will be stored 
      
      DSObject targetObject = dssession.makeEmptyObject(classificationOnThisObject);
      
      // Ready-for-declare needs the object's class to allow records. Otherwise the flag is the OR
      // over the other stored sets, read before this save; the set being replaced is skipped.
      if (classificationData.getReadyForDeclare() && targetObject.getDSClass().canBeRecord()) {
          readyForDeclare = true;
      } else {        
          DSClassificationData[] allData = getAllData();
          for (int i = 0; i < allData.length; i++) {
              if (classificationName != null && classificationName.equals(allData[i].getName())) {
                  continue;
              }
              readyForDeclare |= allData[i].getReadyForDeclare();
          }
      }
      
      // The set is saved before the object flag is written. If the save throws, readyForDeclare is
      // left untouched.
      propSetHelper.savePropSet(propSet, className, classificationName, isPrivate);

      ((DSObjectImpl)targetObject).classificationOnly();
      
      // update the readyForDeclare property on the object
      targetObject.set("readyForDeclare", new Boolean(readyForDeclare));
      // This persists only the readyForDeclare change, after classificationOnly has been called on
      // the object.
      targetObject.save();
      
      classificationData.setReconciliationClassName(classificationOnThisObject.getClassName());
      
  }
  

  /**
   Destroy data of stored RM data.
   @param classificationName Name of stored classification data to be destroyed.
   @throws DSException.
   */
  @Override
  public void destroyClassificationData(String classificationName) throws DSException {

      // The object is prepared with classificationOnly before the set is destroyed. The
      // readyForDeclare flag is not recomputed here.
      DSObject targetObject = dssession.makeEmptyObject(classificationOnThisObject);
      
      ((DSObjectImpl)targetObject).classificationOnly();
      
      propSetHelper.destroyPropSet(classificationName);
  
  }
  
  
  /**
   Destroy data of stored RM data.
   @param className Class name of optional property set.
   @param classificationName Name of stored classification data to be destroyed.
   @throws DSException.
   */
  @Override
  public void destroyClassificationData(String className, String classificationName) throws DSException {

      DSObject targetObject = dssession.makeEmptyObject(classificationOnThisObject);
      
      ((DSObjectImpl)targetObject).classificationOnly();
      
      propSetHelper.destroyPropSet(className, classificationName);
      
  }

}
