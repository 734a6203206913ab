package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;

import java.rmi.RemoteException;

/**
 * Gives engine tasks running inside the workflow service the DSTask view of themselves, so that
 * they can hand it to DocuShare callbacks.
 */
public final class DSTaskWrapper {

    private DSTaskWrapper() {
    }

    public static DSTask wrapTask(Task task) throws DSException {
        try {
            return RemoteUtility.getDSTask(task);
        } catch (RemoteException ex) {
            // Remote failures become a DSException, so callers handle one checked exception type.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
}
