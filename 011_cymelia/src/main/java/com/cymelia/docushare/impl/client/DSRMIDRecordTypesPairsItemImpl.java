package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsItem;
import com.cymelia.docushare.rm.DSRMRecordType;

/**
 * Contains ID and Record Types
 */
public class DSRMIDRecordTypesPairsItemImpl implements DSRMIDRecordTypesPairsItem {
	private DSRMComponentID id;
	private DSRMRecordType[] recordTypes;
	
	/**
	 * The array reference is kept as passed, not copied, so changes to it show through
	 * getRecordTypes.
	 */
	public DSRMIDRecordTypesPairsItemImpl(DSRMComponentID id,
										  DSRMRecordType[] recordTypes) {
		this.id = id;
		this.recordTypes = recordTypes;
	}
	/**
	 * @return ID object associated with the record types
	 */
	@Override
	public DSRMComponentID getComponentID() {
		return id;
	}

	/**
	 * @return Record types associated with the ID object
	 */
	@Override
	public DSRMRecordType[] getRecordTypes() {
		// Returns the same array that was passed in, or null if null was passed.
		return recordTypes;
	}

}
