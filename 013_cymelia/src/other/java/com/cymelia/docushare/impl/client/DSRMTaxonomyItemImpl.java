/*
 * Adapts a records-management taxonomy item to the public taxonomy-item interface, wrapping the
 * item's component IDs and record types in the public value types. Each record-type argument is
 * first translated by the session against this item's component ID, and the translated type is
 * what the item is asked about.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyItem;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;

public class DSRMTaxonomyItemImpl implements DSRMTaxonomyItem{
  private DSRMETaxonomyItem item;
  private DSSessionImpl session;
  public DSRMTaxonomyItemImpl(DSSessionImpl session, DSRMETaxonomyItem item) {
    this.item = item;
    this.session = session;
  }

  public DSRMComponentID getRMComponentID(){
    return new DSRMComponentID(item.getRMComponentID());
  }

  public DSRMComponentID getParentRMComponentID(){
    return new DSRMComponentID(item.getParentRMComponentID());

  }
  public String getRMComponentLabel(){
    return item.getRMComponentLabel();

  }
  public String getPath(){
    return item.getPath();

  }
  public boolean canClassify(DSRMRecordType recordType) throws DSException{
    // The public record type is converted through the session with this item's component ID before
    // the item checks it.
    return item.canClassify(session.getRMERecordType(item.getRMComponentID(),recordType));

  }
  public boolean canDeclare(){
    // The item's answer may be null; null is treated as false instead of being unboxed.
    return (item.canDeclare()==null)?false:item.canDeclare().booleanValue();

  }
  public boolean hasChildren(){
    return item.hasChildren();

  }
  public  int getCapacity(DSRMRecordType recordType) throws DSException{
    return item.getCapacity(session.getRMERecordType(item.getRMComponentID(), recordType));

  }
  public  int getRecordCount(DSRMRecordType recordType) throws DSException{
    return item.getRecordCount(session.getRMERecordType(item.getRMComponentID(), recordType));

  }
  public  DSRMRecordType[] getRMLegalRecordTypes(){
    DSRMERecordType[] rmeTypes = item.getRMLegalRecordTypes();
    // A null list from the item becomes an empty array, so callers can loop over the result
    // without checking for null.
    if(rmeTypes==null)return new DSRMRecordType[0];
    DSRMRecordType[] returnThese = new  DSRMRecordType[rmeTypes.length];
    for(int i = 0; i<rmeTypes.length; i++){
      // Each type is rebuilt from its ID alone; for example, three types yield a three-element
      // array in the same order.
      returnThese[i] = new DSRMRecordType(rmeTypes[i].getID());
    }
    return returnThese;
  }
  public String getRMComponentVersion(){
    return item.getRMComponentVersion();


  }

}
