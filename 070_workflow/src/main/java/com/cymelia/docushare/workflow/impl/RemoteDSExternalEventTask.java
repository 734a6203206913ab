/*
 * Declares the RMI contract behind DSExternalEventTaskImpl, which forwards each of these methods
 * and turns a RemoteException into a DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote interface of the server process of the external event task (served by DralaExternalEventTaskImpl).
 */
public interface RemoteDSExternalEventTask
    extends RemoteDSSynchronousTask {

    public String getDSEventCallback()
        throws DSException, RemoteException;

    public String getEventFilter()
        throws DSException, RemoteException;

    /**
     * The event type comes back as a Class object but may be set either as a Class or as a class
     * name string.
     */
    public Class getEventType()
        throws DSException, RemoteException;

    /**
     * This date has a getter but no setter on this interface.
     */
    public Date getWhen()
        throws DSException, RemoteException;

    public void setDSEventCallback(String callback)
        throws DSException, RemoteException;

    public void setEventFilter(String filterName)
        throws DSException, RemoteException;

    public void setEventType(Class clazz)
        throws DSException, RemoteException;

    public void setEventType(String clazz)
        throws DSException, RemoteException;
}
