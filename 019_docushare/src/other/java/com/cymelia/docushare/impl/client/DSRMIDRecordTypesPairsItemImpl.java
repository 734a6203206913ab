/*
 * Pairs one component ID with an array of record types, both set at construction. The array
 * reference is stored and returned as is, without copying, so changes made through it are seen by
 * every holder.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsItem;
import com.cymelia.docushare.rm.DSRMRecordType;

public class DSRMIDRecordTypesPairsItemImpl implements DSRMIDRecordTypesPairsItem
	{
	private DSRMComponentID id;

	private DSRMRecordType[] recordTypes;

	public DSRMIDRecordTypesPairsItemImpl(DSRMComponentID id, DSRMRecordType[] recordTypes)
		{
		this.id = id;
		
		this.recordTypes = recordTypes;
		}
	
	public DSRMComponentID getComponentID()
		{
		return id;
		}
	
	public DSRMRecordType[] getRecordTypes()
		{
		return recordTypes;
		}
	}
