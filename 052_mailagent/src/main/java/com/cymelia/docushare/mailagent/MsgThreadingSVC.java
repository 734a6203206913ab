/*
 * Implements the monitor service, event listener and Runnable contracts with bodies that do no
 * work. Each boolean operation reports false, the status and credential queries return null, and
 * run, main and killService return at once. No fields are kept, so calls in any order change
 * nothing.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;

/**
 * <p/>
 * DocuShare monitor service for message threading.
 * <p/>
 * All service operations are no-ops.
 */
public class MsgThreadingSVC implements DSService, DSListener, Runnable {


    /**
     * Returns at once, so a thread started on this object ends without doing any processing.
     */
    public void run() {
        return;
    }


    public static void main(String args[]) {

    }


    /**
     * Reports false without reading the password or start state, so a monitor checking the result
     * sees the service as not started.
     */
    public boolean startService(String p_sServicePassword,
                                ServiceStatus p_ssStartState)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    /**
     * Same result as the two-argument overload; the credential is ignored.
     */
    public boolean startService(String p_sServicePassword,
                                ServiceStatus p_ssStartState,
                                DSCredential p_DSCred)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    /**
     * Reports false; neither the current state nor the previous config file name is read.
     */
    public boolean updateConfig(String p_sServicePassword,
                                ServiceStatus p_ssServiceState,
                                String p_sPreviousConfigFile)
            throws RemoteException, MonitorException, DSException {
        return false;
    }


    /**
     * Reports false, so a stop request is seen as not having taken effect.
     */
    public boolean stopService(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    public void killService(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
    }


    public boolean pauseService(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    /**
     * Returns null rather than a ServiceStatus, so a caller must check for null before reading any
     * status.
     */
    public ServiceStatus statusService(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
        return null;
    }


    public boolean canPause(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    public boolean changeState(String p_sServicePassword,
                               ServiceStatus p_ssNewState)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    /**
     * Returns null for any password, so no credential can be obtained from this service.
     */
    public DSCredential getCredential(String p_sServicePassword)
            throws RemoteException, DSException, MonitorException {
        return null;
    }


    public boolean serviceRestarted(String p_sServicePassword,
                                    String p_sExtraInfo)
            throws RemoteException, DSException, MonitorException {
        return false;
    }


    /**
     * Reports false for every event; the event object is not examined.
     */
    public boolean doProcess(DSEventObj p_dseWork) throws Exception {
        return false;
    }

}
