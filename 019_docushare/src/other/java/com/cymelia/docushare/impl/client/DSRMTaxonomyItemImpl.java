/*
 * Presents one records-management taxonomy node as a DSRMTaxonomyItem by delegating to the wrapped
 * item. Component IDs and record types are converted between the two type families. For the
 * classify, capacity and record-count queries, the session converts each incoming DSRMRecordType
 * argument.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyItem;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;

public class DSRMTaxonomyItemImpl implements DSRMTaxonomyItem
{

  private DSRMETaxonomyItem item;
  private DSSessionImpl session;

  public DSRMTaxonomyItemImpl(DSSessionImpl session, DSRMETaxonomyItem item) {
    this.item = item;
    this.session = session;
  }

  public DSRMComponentID getRMComponentID()
  {
    return new DSRMComponentID(item.getRMComponentID());
  }

  public DSRMComponentID getParentRMComponentID()
  {
    return new DSRMComponentID(item.getParentRMComponentID());
  }

  public String getRMComponentLabel()
  {
    return item.getRMComponentLabel();
  }

  public String getRMComponentName()
  {
    return item.getRMComponentName();
  }

  public String getWorkingComponentLabel()
  {
    // Falls back to the component name when the label is null or empty; for example, a label of ""
    // with the name "Finance" returns "Finance".
    String label = getRMComponentLabel();
    if(label != null && label.length() > 0)
        return label;
    else
       return getRMComponentName();
  }

  public String getPath()
  {
    return item.getPath();
  }

  public boolean canClassify(DSRMRecordType recordType) throws DSException
  {
    // The public record type is first mapped through the session to the records-management type
    // the wrapped item expects; getCapacity and getRecordCount do the same.
    return item.canClassify(session.getRMERecordType(recordType));
  }

  public boolean canDeclare()
  {
    return item.canDeclare();
  }

  public boolean hasChildren()
  {
    return item.hasChildren();
  }

  public int getCapacity(DSRMRecordType recordType) throws DSException
  {
    return item.getCapacity(session.getRMERecordType(recordType));
  }

  public int getRecordCount(DSRMRecordType recordType) throws DSException
  {
    return item.getRecordCount(session.getRMERecordType(recordType));
  }

  public DSRMRecordType[] getRMLegalRecordTypes()
  {
    DSRMERecordType[] rmeTypes = item.getRMLegalRecordTypes();
    // A null array from the wrapped item becomes an empty array, so callers can loop without a
    // null check.
    if(rmeTypes == null) return new DSRMRecordType[0];
    DSRMRecordType[] returnThese = new DSRMRecordType[rmeTypes.length];
    for(int i = 0; i < rmeTypes.length; i++) {
        returnThese[i] = new DSRMRecordType(rmeTypes[i].getID());
    }
    return returnThese;
  }

  public String getRMComponentVersion()
  {
    return item.getRMComponentVersion();
  }


}
