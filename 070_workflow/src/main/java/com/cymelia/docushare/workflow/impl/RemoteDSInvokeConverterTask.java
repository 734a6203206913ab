/*
 * Declares the RMI contract for an invoke converter task. The source object handle, converter name
 * and rendition type and detail are set as strings, retaining the preferred rendition is a
 * boolean, and the created rendition's handle is the only value read back. Every method may fail
 * with RemoteException or DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the invoke converter task (served by DralaInvokeConverterTaskImpl).
 */
public interface RemoteDSInvokeConverterTask
    extends RemoteDSSynchronousTask {

    public String getCreatedRenditionHandle()
        throws DSException, RemoteException;

    public void retainPreferredRendition(boolean retain)
        throws DSException, RemoteException;

    public void setConverterName(String converterName)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;

    public void setRenditionDetail(String renditionDetail)
        throws DSException, RemoteException;

    public void setRenditionType(String renditionType)
        throws DSException, RemoteException;
}
