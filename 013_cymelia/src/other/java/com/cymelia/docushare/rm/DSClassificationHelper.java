/*
 * Stores RM classification values on a DocuShare object as pairs of instance properties named
 * ds_rm_ followed by a number. A type-10 name holder property holds a marker string followed by
 * componentID.recordType.name.valuePropName, and the value property it names carries the value
 * with its type, labels and help text. Additions are queued and written only by
 * saveClassificationData, which numbers new pairs after the highest existing index and saves the
 * object once. Reading and removing both re-fetch every ds_rm_ instance property and parse the
 * name holders to find the pairs.
 */
package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The DSClassificationHelper class contains helper methods for RM classification data.
 */
public class DSClassificationHelper
{
  /**
   * Object whose instance properties are read, added, removed and saved; its session is also used
   * for re-fetching and for the locale.
   */
  private DSObject thisObject;
  /**
   * Pending DSClassificationData entries from addClassificationData; cleared only after
   * thisObject.save() returns.
   */
  private ArrayList classificationData = new ArrayList();

  /**
   * Creates an DSClassificationHelper instance using the specified object.
   *
   * @param thisObject Object associated with DSRMHelper object
   */
  public DSClassificationHelper(DSObject thisObject){
    this.thisObject = thisObject;
  }

  /**
   * Gets an array of DSClassificationData objects for this object.
   *
   * @return Array of DSClassificationData objects
   *
   * @throws DSException In case of communication error
   */
  public DSClassificationData[] getClassificationData() throws DSException{

    // Keeps only instance properties named ds_rm_*, mapped by name so a value property's
    // descriptor can be found from its name holder later.
    DSPropDesc[] propDescs = thisObject.getPropDescs();
    Map propDescMap = new HashMap();
    DSSelectSet rmInstanceProperties = new DSSelectSet();
    for (int i = 0; i < propDescs.length; i++) {
      if (propDescs[i].isInstanceProperty() &&
        propDescs[i].getName().startsWith("ds_rm_")) {
        propDescMap.put(propDescs[i].getName(), propDescs[i]);
        rmInstanceProperties.add(propDescs[i].getName());
      }
    }

    // Re-fetches the object with just the ds_rm_ properties selected, so all values below are read
    // from objectWithProps, not thisObject.
    DSObject objectWithProps = thisObject.getSession().getObject(
      thisObject.getHandle(),
      rmInstanceProperties);

    String[] instancePropNames = rmInstanceProperties.toArray();

    ArrayList finalClassificationData = new ArrayList();
    for (int i = 0; i < instancePropNames.length; i++) {
      Object propValue = objectWithProps.get(instancePropNames[i]);
      DSPropDesc propDesc = (DSPropDesc) propDescMap.get(instancePropNames[i]);

      // Name holder values look like <marker><componentID>.<recordType>.<name>.<valuePropName>
      if (propDesc.getType() == 10 &&
          ((String)propValue).startsWith("!!##rmname##!!")) {
        // Example: "!!##rmname##!!C1.R2.due.ds_rm_4" gives componentID "C1" (after the
        // 14-character marker, up to the first dot at 16), record type "R2" (up to the dot at 19),
        // name "due" (up to the last dot at 23) and value property "ds_rm_4". Component ID and
        // record type must contain no dots; the name may, because the last dot is used.
        String propString = (String)propValue;
        int endOfComponentID = propString.indexOf(".");
        String componentIDString = propString.substring("!!##rmname##!!".length(), endOfComponentID);
        int endOfRecordType = propString.indexOf(".", endOfComponentID + 1);
        String recordTypeString = propString.substring(endOfComponentID + 1, endOfRecordType);
        int endOfPropName = propString.lastIndexOf(".");
        String propNameString = propString.substring(endOfRecordType + 1, endOfPropName);
        String internalPropName = propString.substring(endOfPropName + 1);

        // The value property is itself a ds_rm_ instance property, so it was included in the fetch
        // above.
        Object value = objectWithProps.get(internalPropName);
        DSRMComponentID componentID = new DSRMComponentID(componentIDString);
        DSRMRecordType recordType = new DSRMRecordType(recordTypeString);

        DSPropDesc valuePropDesc = (DSPropDesc) propDescMap.get(internalPropName);
        // Label and help maps each hold a single entry, for the session's current locale only.
        Map propLabelMap = new HashMap();
        propLabelMap.put(thisObject.getSession().getLocale(), valuePropDesc.getPropLabel(thisObject.getSession().getLocale()));
        Map propHelpMap = new HashMap();
        propHelpMap.put(thisObject.getSession().getLocale(), valuePropDesc.getPropHelpText(thisObject.getSession().getLocale()));

        DSClassificationData data = new DSClassificationData(componentID, recordType, propNameString, valuePropDesc.getType(), value, propLabelMap, propHelpMap);
        finalClassificationData.add(data);
      }
    }
    return (DSClassificationData[]) finalClassificationData.toArray
      (new DSClassificationData[finalClassificationData.size()]);
  }

  /**
   * Adds given DSClassificationData objects to be saved when saveClassificationData
   * method is called.
   *
   * @param data DSClassificationData object to be added
   *
   * @throws DSException In case of communication error
   */
  public void addClassificationData(DSClassificationData data) throws DSException {
    // Nothing is written to the object until saveClassificationData is called.
    classificationData.add(data);
  }

  /**
   * Saves all previously added classification data.
   *
   * @throws DSException In case of communication error
   */
  public void saveClassificationData() throws DSException{
    // An empty queue returns without saving the object.
    if (classificationData.size() == 0) {
      return;
    }
    DSPropDesc[] propDescs = thisObject.getPropDescs();
    int highest_ds_rm_index = 0;
    for (int i = 0; i < propDescs.length; i++) {
      if (propDescs[i].getName().startsWith("ds_rm_")) {
        // Every property named ds_rm_* is counted here, not only instance properties; the text
        // after the prefix must parse as an integer or Integer.parseInt throws
        // NumberFormatException.
        int next_rm_index =
          Integer.parseInt(propDescs[i].getName().substring("ds_rm_".length()));
        if (next_rm_index > highest_ds_rm_index) {
          highest_ds_rm_index = next_rm_index;
        }
      }
    }
    for (int i = 0; i < classificationData.size(); i++) {
      DSClassificationData nextData = (DSClassificationData) classificationData.get(i);
      // Each entry takes two consecutive indexes: with highest 4, the name holder is ds_rm_5 and
      // the value ds_rm_6, and the next entry gets 7 and 8.
      String nameHolderPropName = "ds_rm_" + Integer.toString(++highest_ds_rm_index);
      String valuePropName = "ds_rm_" + Integer.toString(++highest_ds_rm_index);
      String nameHolderValue = "!!##rmname##!!" +
        nextData.getRMComponentID().toString() + "." +
        nextData.getRecordType().toString() + "." +
        nextData.getName() + "." +
        valuePropName;
      // The name holder carries no label or help text; only the value property gets the entry's
      // maps.
      thisObject.addInstanceProperty(nameHolderPropName, 10,
        nameHolderValue, null, null);
      thisObject.addInstanceProperty(valuePropName, nextData.getType(),
        nextData.getValue(), nextData.getLabelMap(), nextData.getHelpTextMap());
    }
    // One save covers all queued entries; the queue is cleared only afterwards, so if save throws
    // the entries stay queued.
    thisObject.save();
    classificationData.clear();
  }

  /**
   * Removes classification data with the specified componentID and recordType.
   *
   * @param componentID Component ID to remove instances of
   * @param recordType Record Type to remove instances of
   *
   * @throws DSException In case of communication error
   */
  public void removeClassificationData(DSRMComponentID componentID,
                                       DSRMRecordType recordType) throws DSException{

    // Same selection and fetch as getClassificationData, so removal sees the same pairs that
    // reading returns.
    DSPropDesc[] propDescs = thisObject.getPropDescs();
    Map propDescMap = new HashMap();
    DSSelectSet rmInstanceProperties = new DSSelectSet();
    for (int i = 0; i < propDescs.length; i++) {
      if (propDescs[i].isInstanceProperty() &&
        propDescs[i].getName().startsWith("ds_rm_")) {
        propDescMap.put(propDescs[i].getName(), propDescs[i]);
        rmInstanceProperties.add(propDescs[i].getName());
      }
    }

    DSObject objectWithProps = thisObject.getSession().getObject(
      thisObject.getHandle(),
      rmInstanceProperties);

    String[] instancePropNames = rmInstanceProperties.toArray();
    boolean didOne = false;
    for (int i = 0; i < instancePropNames.length; i++) {
      Object propValue = objectWithProps.get(instancePropNames[i]);
      DSPropDesc propDesc = (DSPropDesc) propDescMap.get(instancePropNames[i]);

      if (propDesc.getType() == 10 &&
          ((String)propValue).startsWith("!!##rmname##!!")) {
        String propString = (String)propValue;
        int endOfComponentID = propString.indexOf(".");
        String componentIDString = propString.substring("!!##rmname##!!".length(), endOfComponentID);
        int endOfRecordType = propString.indexOf(".", endOfComponentID + 1);
        String recordTypeString = propString.substring(endOfComponentID + 1, endOfRecordType);
        int endOfPropName = propString.lastIndexOf(".");
        String propNameString = propString.substring(endOfRecordType + 1, endOfPropName);
        String internalPropName = propString.substring(endOfPropName + 1);

        DSRMComponentID nextComponentID = new DSRMComponentID(componentIDString);
        DSRMRecordType nextRecordType = new DSRMRecordType(recordTypeString);
        // Every pair whose component ID and record type both match is removed, both the name
        // holder and the value property it names.
        if (nextComponentID.equals(componentID) &&
          nextRecordType.equals(recordType)) {
          thisObject.removeInstanceProperty(instancePropNames[i]);
          thisObject.removeInstanceProperty(internalPropName);
          didOne = true;
        }
      }
    }
    // Saves only when at least one pair was removed.
    if (didOne) {
      thisObject.save();
    }
  }
}
