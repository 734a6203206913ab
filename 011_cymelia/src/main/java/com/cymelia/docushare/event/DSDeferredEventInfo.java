/*
 * Serializable record pairing a detail string and a handle with a sequence number, passed through
 * DSDeferredEventReceiver's receive and commit calls.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

public class DSDeferredEventInfo implements Serializable {

	public String detail;
	public DSHandle handle;
	public long sequenceNumber;
	
	public DSDeferredEventInfo(String detail, DSHandle handle, long sequenceNumber) {
		super();
		this.detail = detail;
		this.handle = handle;
		this.sequenceNumber = sequenceNumber;
	}

}
