/*
 * Stores a set relative date task's settings as attributes of the engine task, with one fixed name
 * per setter. Every setting except the period quantity is text and goes through the private store
 * helper with the string type.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSetRelativeDateTask;

import java.rmi.RemoteException;

/**
 * Server side of a set relative date task: the settings are kept in the attributes that
 * DSSetRelativeDateTaskImpl.perform reads.
 */
public class DralaSetRelativeDateTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSSetRelativeDateTask {

    public DralaSetRelativeDateTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    /**
     * Tags the value with the string type; callers pass the text as given, and it is not checked
     * here.
     */
    private void store(String name, String value) throws DSException {
        getTaskLocal().storeAttribute(name, value, DSTask.STRING_TYPE);
    }

    public void setBeforeAfter(String beforeAfter) throws DSException, RemoteException {
        store("BeforeAfter", beforeAfter);
    }

    public void setDSObjectHandle(String dsObjectHandle) throws DSException, RemoteException {
        store("DSObjectHandle", dsObjectHandle);
    }

    public void setDayStart(String dayStart) throws DSException, RemoteException {
        store("DayStart", dayStart);
    }

    public void setMonthStart(String monthStart) throws DSException, RemoteException {
        store("MonthStart", monthStart);
    }

    public void setPeriodQuantity(int periodQuantity) throws DSException, RemoteException {
        // The quantity alone is stored as an Integer with the integer type tag, so it is boxed
        // here rather than turned into text. For example, 3 is kept as Integer 3, not as "3".
        getTaskLocal().storeAttribute("PeriodQuantity", Integer.valueOf(periodQuantity), DSTask.INTEGER_TYPE);
    }

    public void setPeriodUnits(String periodUnits) throws DSException, RemoteException {
        store("PeriodUnits", periodUnits);
    }

    public void setProperty(String property) throws DSException, RemoteException {
        store("Property", property);
    }

    public void setRelativeDate(String relativeDate) throws DSException, RemoteException {
        store("RelativeDate", relativeDate);
    }
}
