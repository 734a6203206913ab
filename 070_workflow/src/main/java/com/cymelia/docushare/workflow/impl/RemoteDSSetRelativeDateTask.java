/*
 * Write-only RMI calls that configure a set relative date task on the server: the object handle,
 * the property name, the period quantity and units, the before/after choice, the day and month
 * start and the relative date. Each setting is sent by its own setter.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the set relative date task (served by DralaSetRelativeDateTaskImpl).
 */
public interface RemoteDSSetRelativeDateTask
    extends RemoteDSSynchronousTask {

    public void setBeforeAfter(String beforeAfter)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String dsObjectHandle)
        throws DSException, RemoteException;

    public void setDayStart(String dayStart)
        throws DSException, RemoteException;

    public void setMonthStart(String monthStart)
        throws DSException, RemoteException;

    /**
     * periodQuantity is the only setting sent as an int. All the others travel as Strings, so this
     * interface puts no format on them.
     */
    public void setPeriodQuantity(int periodQuantity)
        throws DSException, RemoteException;

    public void setPeriodUnits(String periodUnits)
        throws DSException, RemoteException;

    public void setProperty(String property)
        throws DSException, RemoteException;

    public void setRelativeDate(String relativeDate)
        throws DSException, RemoteException;
}
