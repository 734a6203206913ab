package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSRMPropertyMappings;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains records management property mappings
 * for a given class and record type.
 */
public class DSRMPropertyMappingsImpl implements DSRMPropertyMappings {
  /**
   * Keys are long property names that carry a class name; values are the mapped component property
   * names. A null map means no mappings.
   */
  private Map theMap = null;
  private String className;
  private DSRMRecordType recordType;

  public DSRMPropertyMappingsImpl(String className, DSRMRecordType recordType, Map theMap) {
    this.className = className;
    this.recordType = recordType;
    this.theMap = theMap;
  }

  public String getTargetClass() throws DSException {
    return className;
  }

  public DSRMRecordType getTargetRecordType() throws DSException {
    return recordType;
  }

  /**
   * Returns the short names of the mapped properties that belong
   * to this class.
   */
  public String[] getDSPropertyNames() throws DSException {
    // With no map, an empty array is returned rather than null.
    if (theMap == null)
      return new String[0];
    ArrayList finalNames = new ArrayList();
    Iterator iter = theMap.keySet().iterator();
    while (iter.hasNext()) {
      String longName = (String)iter.next();
      String nextClassName = DSPropDesc.getClassNameFromPropName(longName);
      // Keeps only keys whose class part equals this class, so mappings for other classes in the
      // same map are skipped.
      if (nextClassName.equals(className)) {
        finalNames.add(DSPropDesc.getShortName(longName));
      }
    }
    return (String[])finalNames.toArray(new String[finalNames.size()]);
  }

  /**
   * Returns the mapped name for a DocuShare property name.
   * @param dsPropertyName The docushare property name.
   * @return The RMComponent property name that this property maps to.
   */
  public String getMappedPropertyName(String dsPropertyName)
      throws DSException {
    if (theMap == null)
      return null;
    // This is a linear scan, because keys are stored under long names while the lookup uses a
    // short name.
    Iterator iter = theMap.keySet().iterator();
    while (iter.hasNext()) {
      String longName = (String)iter.next();
      String shortName = DSPropDesc.getShortName(longName);
      String nextClassName = DSPropDesc.getClassNameFromPropName(longName);
      // Both the short name and the class must match; the first matching key wins. Null means
      // unmapped.
      if (shortName.equals(dsPropertyName) &&  nextClassName.equals(className)) {
        return (String)theMap.get(longName);
      }
    }
    return null;
  }
 }
