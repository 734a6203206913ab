/*
 * Serializable snapshot of document-creation counters: a call count plus, for each of fourteen
 * named steps, a Total and a Last long value. It computes nothing; the single constructor copies
 * its 29 arguments into the matching public fields, which callers then read directly.
 */
package com.cymelia.docushare.impl.server;

import java.io.Serializable;

public class DSDocumentCreateTimes
    implements Serializable {
    /**
     * This is an int, so it holds at most 2147483647; unlike the other fields it is not a long.
     */
    public int     numberOfCreateDocumentCalls =0;
    /**
     * These are the fourteen Total fields, ending with totalCreateDocTotal; this class only stores
     * them, so their units are whatever the caller supplied.
     */
    public long  mimeDiscoveryTotal=0;
    public long  ce_tableTotal=0;
    public long  createObjectTotal=0;
    public long 	 linkTotal=0;
    public long 	 eventTotal=0;
    public long 	 commitTotal=0;
    public long copyContentTotal=0;
    public long getUserLevelTotal=0;
    public long assureCreateObjectACLTotal=0;
    public long validateHandlesTotal=0;
    public long allocateHandlesTotal=0;
    public long emitEventsTotal=0;
    public long addAccessDataTotal=0;
    public long totalCreateDocTotal=0;
    
    /**
     * The fourteen Last fields mirror the Total fields one for one and in the same order.
     */
    public long mimeDiscoveryLast=0;
    public long ce_tableLast=0;
    public long createObjectLast=0;
    public long 	  linkLast=0;
    public long 	  eventLast=0;
    public long 	  commitLast=0;
    public long  copyContentLast=0;
    public long getUserLevelLast=0;
    public long assureCreateObjectACLLast=0;
    public long validateHandlesLast=0;
    public long allocateHandlesLast=0;
    public long emitEventsLast=0;
    public long addAccessDataLast=0;
    public long totalCreateDocLast=0;

    
    /**
     * Arguments are positional: the count, then all fourteen Total values, then all fourteen Last
     * values in field order. Since every argument after the first is a long, swapping two of them
     * still compiles and silently stores values in the wrong fields.
     */
    public DSDocumentCreateTimes(		int numberOfCreateDocumentCalls,
										long mimeDiscoveryTotal,
										long ce_tableTotal,
										long createObjectTotal,
										long linkTotal,
										long eventTotal,
										long commitTotal,
										long copyContentTotal,
										long getUserLevelTotal,
										long assureCreateObjectACLTotal,
										long validateHandlesTotal,
										long allocateHandlesTotal,
										long emitEventsTotal,
										long addAccessDataTotal,
										long totalCreateDocTotal,
										long mimeDiscoveryLast,
										long ce_tableLast,
										long createObjectLast,
										long linkLast,
										long eventLast,
										long commitLast,
										long copyContentLast,
										long getUserLevelLast,
										long assureCreateObjectACLLast,
										long validateHandlesLast,
										long allocateHandlesLast,
										long emitEventsLast,
										long addAccessDataLast,
										long totalCreateDocLast){
	// The zero initializers run first and are then overwritten here, since this is the only
	// constructor, so every field ends up holding its argument.
	this.numberOfCreateDocumentCalls = numberOfCreateDocumentCalls;
	this.mimeDiscoveryTotal = mimeDiscoveryTotal;
	this.ce_tableTotal = ce_tableTotal;
	this.createObjectTotal = createObjectTotal;
	this.linkTotal = linkTotal;
	this.eventTotal = eventTotal;
	this.commitTotal = commitTotal;
	this.copyContentTotal = copyContentTotal;
	this.getUserLevelTotal	 = getUserLevelTotal;
	this.assureCreateObjectACLTotal = assureCreateObjectACLTotal;
	this.validateHandlesTotal = validateHandlesTotal;
	this.allocateHandlesTotal = allocateHandlesTotal;
	this.emitEventsTotal = emitEventsTotal;
	this.addAccessDataTotal = addAccessDataTotal;
	this.totalCreateDocTotal = totalCreateDocTotal;
	this.mimeDiscoveryLast = mimeDiscoveryLast;
	this.ce_tableLast = ce_tableLast;
	this.createObjectLast = createObjectLast;
	this.linkLast = linkLast;
	this.eventLast = eventLast;
	this.commitLast = commitLast;
	this.copyContentLast = copyContentLast;
	this.getUserLevelLast =  getUserLevelLast;
	this.assureCreateObjectACLLast = assureCreateObjectACLLast;
	this.validateHandlesLast = validateHandlesLast;
	this.allocateHandlesLast = allocateHandlesLast;
	this.emitEventsLast = emitEventsLast;
	this.addAccessDataLast = addAccessDataLast;
	this.totalCreateDocLast = totalCreateDocLast;


    }

}
