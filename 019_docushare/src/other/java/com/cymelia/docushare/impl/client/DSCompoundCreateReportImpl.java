package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;
import java.util.Map;

/**
 * <code>
 * DSCompoundCreateReportImpl
 * </code>
 *
 * DSCompoundCreateReportImpl is returned by the submission of a compound
 * create list, and represents the "response" of the compound create.
 * It maps the sequence number of each handle proxy to the handle of the
 * object that was created for it.
 * 
 */
public class DSCompoundCreateReportImpl implements DSCompoundCreateReport, Serializable
{

    private Map sequenceToRealHandle;

    public DSCompoundCreateReportImpl( Map sequenceToRealHandle )
    {
        this.sequenceToRealHandle = sequenceToRealHandle;
    }

    /**
     * Return handle of the object that was created for the given handle proxy.
     * @param  ph the handle proxy of the object you want to know about
     */
    public DSHandle getCreatedObject( DSHandleProxy ph )
        throws DSException
    {
       // The lookup key is the proxy's sequence number, so only DSHandleProxyImpl instances work.
       // A proxy with no created object returns null.
       return (DSHandle)this.sequenceToRealHandle.get( ( (DSHandleProxyImpl)ph ).getSequenceNumber() );
    }
}
