/*
 * Answers which real handle was created for a placeholder proxy, using a map from sequence numbers
 * to handles that is given at construction.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;
import java.util.Map;

public class DSCompoundCreateReportImpl implements DSCompoundCreateReport, Serializable
{
    private Map sequenceToRealHandle;
    
    public DSCompoundCreateReportImpl(Map sequenceToRealHandle)
    {
        this.sequenceToRealHandle = sequenceToRealHandle;
    }
    
    public DSHandle getCreatedObject(DSHandleProxy ph) throws DSException
    {
        // Accepts only DSHandleProxyImpl proxies; any other type throws ClassCastException. A
        // sequence number missing from the map gives null.
        return (DSHandle) sequenceToRealHandle.get(((DSHandleProxyImpl) ph).getSequenceNumber());
    }  
    
}
