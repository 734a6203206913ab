package com.cymelia.docushare.rm;

import java.util.Map;

/**
 * The DSClassificationData class represents an association between an object
 * and a DSRMInstance.
 *
 */
public class DSClassificationData
{
  /**
   * Plain holder with no validation; any field may be null if passed as null.
   */
  private DSRMComponentID componentID;
  private DSRMRecordType recordType;
  private String name;
  private int theDSPropTypesType;
  /**
   * Stored as given and interpreted according to theDSPropTypesType when it is saved as an
   * instance property.
   */
  private Object value;
  /**
   * Keys are Locale objects; the helper builds these maps with only the session locale.
   */
  private Map labelMap;
  private Map helpTextMap;

  /**
   * Creates an DSClassificationData instance using the specified
   * componentID, recordType, name, theDSPropTypesType, value, labelMap,
   * and helpText.
   *
   * @param componentID RM component ID
   * @param recordType Record type
   * @param name Name of classified instance
   * @param theDSPropTypesType Type of value
   * @param value Value of the classified instance
   * @param labelMap Map containing Locale/label pairs
   * @param helpTextMap Map containing Locale/helpText pairs
   */
  public DSClassificationData(DSRMComponentID componentID,
                              DSRMRecordType recordType,
                              String name,
                              int theDSPropTypesType,
                              Object value,
                              Map labelMap,
                              Map helpTextMap)
  {
    // References are kept without copying, so later changes to the caller's maps show through the
    // getters.
    this.componentID = componentID;
    this.recordType = recordType;
    this.name = name;
    this.theDSPropTypesType = theDSPropTypesType;
    this.value = value;
    this.labelMap = labelMap;
    this.helpTextMap = helpTextMap;
  }

  /**
   * Retrieves the ID of the component containing the classified instance.
   *
   * @return Component ID
   */
  public DSRMComponentID getRMComponentID()
  {
    return componentID;
  }

  /**
   * Retrieves the record type of the classified instance.
   *
   * @return Record type
   */
  public DSRMRecordType getRecordType()
  {
    return recordType;
  }

  /**
   * Retrieves the value of the classified instance.
   *
   * @return Value
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Retrieves the name of the classified instance.
   *
   * @return Name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Retrieves the type of value of the classified instance.
   *
   * @return Type
   */
  public int getType()
  {
    return theDSPropTypesType;
  }

  /**
   * Retrieves the Map containing Locale/String mappings for the label.
   *
   * @return Label Map
   */
  public Map getLabelMap()
  {
    return labelMap;
  }

  /**
   * Retrieves the Map containing Locale/String mappings for the help text.
   *
   * @return Help text Map
   */
  public Map getHelpTextMap()
  {
    return helpTextMap;
  }
}
