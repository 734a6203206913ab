/*
 * Adapts a records-management taxonomy item to the client taxonomy item interface. Most methods
 * pass straight through to the wrapped item, while component IDs are wrapped in new
 * DSRMComponentID objects. Methods that take a client record type first convert it with the
 * session's getRMERecordType, so the session is needed for classify, capacity and count checks.
 * Legal record types go the other way and are rebuilt from their IDs.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyItem;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;

public class DSRMTaxonomyItemImpl implements DSRMTaxonomyItem {
    private DSRMETaxonomyItem item;
    private DSSessionImpl session;
    public DSRMTaxonomyItemImpl(DSSessionImpl session, DSRMETaxonomyItem item) {
        this.item = item;
        this.session = session;
    }
    public DSRMComponentID getRMComponentID() {
        // A new ID wrapper is made on every call.
        return new DSRMComponentID(item.getRMComponentID());
    }
    public DSRMComponentID getParentRMComponentID() {
        return new DSRMComponentID(item.getParentRMComponentID());
    }
    public String getRMComponentLabel() {
        return item.getRMComponentLabel();
    }
    public String getRMComponentName() {
        return item.getRMComponentName();
    }
    public String getWorkingComponentLabel() {
        String label = getRMComponentLabel();
        // Prefers the label and falls back to the name when the label is null or empty, so an item
        // with label "" shows its name.
        if (label != null && label.length() > 0) {
            return label;
        }
        return getRMComponentName();
    }
    public String getPath() {
        return item.getPath();
    }
    public boolean canClassify(DSRMRecordType recordType) throws DSException {
        return item.canClassify(session.getRMERecordType(recordType));
    }
    public boolean canDeclare() {
        return item.canDeclare();
    }
    public boolean hasChildren() {
        return item.hasChildren();
    }
    public int getCapacity(DSRMRecordType recordType) throws DSException {
        return item.getCapacity(session.getRMERecordType(recordType));
    }
    public int getRecordCount(DSRMRecordType recordType) throws DSException {
        return item.getRecordCount(session.getRMERecordType(recordType));
    }
    public DSRMRecordType[] getRMLegalRecordTypes() {
        DSRMERecordType[] rmeTypes = item.getRMLegalRecordTypes();
        // A null array from the item becomes an empty array, so this method does not return null.
        if (rmeTypes == null) {
            return new DSRMRecordType[0];
        }
        DSRMRecordType[] returnThese = new DSRMRecordType[rmeTypes.length];
        for(int i=0; i<rmeTypes.length; i++) {
            // Only the ID is carried over to the client-side record type.
            returnThese[i] = new DSRMRecordType(
                    rmeTypes[i].getID());
        }
        return returnThese;
    }
    public String getRMComponentVersion() {
        return item.getRMComponentVersion();
    }
}
