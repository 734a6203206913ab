/*
 * Thin facade over a DSSessionImpl for deferred-event operations. Each method passes its arguments
 * unchanged to the session method of the same name and returns that method's result, so any
 * blocking, ordering and DSException behavior comes from the session. The only state is the
 * session reference given at construction.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.client.DSSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DSDeferredEventReceiver {
	/**
	 * This is set once and never checked for null; a null session makes every call throw
	 * NullPointerException.
	 */
	private DSSessionImpl dssession;
	
    public DSDeferredEventReceiver(DSSessionImpl dssession) {
    	this.dssession = dssession;
    }
    /**
     * The wait duration and the count are forwarded as they are; any blocking happens inside the
     * session call.
     */
    public List<DSDeferredEventInfo> receiveDeferredEventInfo(String[] details, int eventCount, long blockThisManyMilliseconds) throws DSException {
    	return dssession.receiveDeferredEventInfo(details, eventCount, blockThisManyMilliseconds);
    }
    public void deferEvent(String detail, DSHandle handle) throws DSException {
    	dssession.deferEvent(detail, handle);
    }
    public boolean deferredPeek(String[] details, DSHandle handle, long sequenceNumber, boolean findLaterInstance) throws DSException {
    	return dssession.deferredPeek(details, handle, sequenceNumber, findLaterInstance);
    }
    /**
     * The list, typically the one obtained from receiveDeferredEventInfo, goes to the session
     * unchanged.
     */
    public void commitDeferredEvent(List<DSDeferredEventInfo> eventInfo) throws DSException {
    	dssession.commitDeferredEvent(eventInfo);
    }
    public void resetNextDeferredEvent() throws DSException {
    	dssession.resetNextDeferredEvent();
    }
    public List<String> getDetailList() throws DSException {
    	return dssession.getDetailList();
    }

    public int getDetailCount(List<String> details) throws DSException {
    	return dssession.getDetailCount(details);
    }
    public void deleteEventsByDetail(List<String> details) throws DSException {
    	dssession.deleteEventsByDetail(details);
    }
    public void deleteEventsByHandle(List<DSHandle> handles) throws DSException {
    	dssession.deleteEventsByHandle(handles);
    }
	public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(List<String> details, long lastRetrievedSequenceNumber, int handleCount) throws DSException {
		return dssession.getDeferredEventDetailHandles(details, lastRetrievedSequenceNumber, handleCount);
	}
	public long getLastCommittedSequenceNumber() throws DSException {
    	return dssession.getLastCommittedSequenceNumber();
    }
    public long getLastWrittenSequenceNumber() throws DSException {
    	return dssession.getLastWrittenSequenceNumber();
    }
	/**
	 * This overload takes no details list and forwards to the session's two-argument form.
	 */
	public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(long lastRetrievedSequenceNumber, int handleCount) throws DSException {
		return dssession.getDeferredEventDetailHandles(lastRetrievedSequenceNumber, handleCount);
	}
}
