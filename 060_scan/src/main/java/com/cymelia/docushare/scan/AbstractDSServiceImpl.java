package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The Scan server side implementation of DSService interface.
 * DocuShare creates and starts a scan repository at startup time of an application server
 * by calling methods in this DSServiceImpl class: statusService, startService and updateConfig.
 * startService(DSCredential cred) is the one being called.
 * DocuShare calls stopService to stop a application server gracefully.
 * DocuShare calls killService to kill a application server.
 */
public abstract class AbstractDSServiceImpl extends UnicastRemoteObject
    implements DSService, IConfigurable {

    private static final long serialVersionUID = -1L;

    /**
     * Logger shared by the scan service, created through {@link #createLogger(String)}.
     */
    private static Logger logger;

    /**
     * Creates {@link Logger}.
     * @param logDir Dir for the log file.
     * @return New {@link Logger} instance.
     */
    protected abstract Logger createLogger(final String logDir);
    
    /**
     * Takes the directory part of the Tomcat stdout log path, e.g. "/opt/ds/logs/stdout.log" gives
     * "/opt/ds/logs". A path without File.separator makes lastIndexOf return -1, and substring
     * then throws StringIndexOutOfBoundsException.
     */
    private String getLogDir() throws DSException, IOException {
        final String logFileName = DSUtil.getLogLocation("tomcat.stdOut");
        return logFileName.substring(0, logFileName.lastIndexOf(File.separator));
    }
    
    private String state = "Unknown";
    
    private String mode = "ReadWrite";

    private StopGo stopGo = null;

    private String serviceName;

    private ScanPropsBean spb  = ScanPropsBean.getInstance();

    private boolean bScanWithWatcher = false;
    

    public AbstractDSServiceImpl(final StopGo stopGo, String serviceName) 
                    throws RemoteException, MalformedURLException, Exception {
        this.stopGo = stopGo;
        // The logger is static, so each new instance replaces it for all instances. createLogger
        // runs before the subclass constructor body, so an override can rely only on logDir and
        // not on its own fields.
        logger  = createLogger(getLogDir());
        // Watcher mode is decided by the runtime type of stopGo and never changes afterwards.
        // setConfig and getConfig both depend on it.
        if (stopGo instanceof WatcherApp) {
            bScanWithWatcher = true;
        }
        if (logger.isInfoEnabled()) {
            logger.info("DSServiceImpl(), bScanWithWatcher=" + bScanWithWatcher);
        }
        this.serviceName = serviceName;
        if (logger.isInfoEnabled()) {
            logger.info(
                "Binding the scan's DSServiceImpl under this name: >" + serviceName + "< >" +
                1 + "<");
        }
        // Exported twice under the same serviceName, with id 1 for DSService and id 2 for
        // IConfigurable. The ids in the log lines must match these.
        DSConnect.exportWrapped(
            DSService.class, serviceName, 1, this);
        if (logger.isInfoEnabled()) {
            logger.info(
                "Binding the scan's IConfigurable under this name: >" + serviceName + "< >" +
                2 + "<");
        }
        DSConnect.exportWrapped(
            IConfigurable.class, serviceName, 2, this);
    }

    
    /**
     * Not used; the variant with a credential is called instead. Always returns false.
     */
    public boolean startService(final String sPassword, final ServiceStatus ssStartState) 
                    throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Scan overloads the sartService(,) method to pass an valid ds credential. 
     */
    public boolean startService(
            final String sPassword, final ServiceStatus ssStartState, final DSCredential dsCredential)
                    throws RemoteException, DSException, MonitorException {
        logger.info("Scan startService");
        try {
            // doGo runs first. If it throws, state, mode and the saved credential are left as they
            // were, and the caller gets false rather than an exception.
            stopGo.doGo();
            state = "Running";
            mode = ssStartState.getServiceSystemState();
            stopGo.saveCred(dsCredential);
        }
        catch (Exception e) {
            logger.error("Scan startService failed", e);
            return false;
        }
        logger.info("scan startService done");
        return true;
    }
    
    /**
     * Update the scan service configuration from the previous configuration directory.
     * @return true on succeeded.
     */
    public boolean updateConfig(
            final String sPassword, final ServiceStatus ssServiceState, final String sPreviousConfigDir) 
                    throws RemoteException, MonitorException, DSException {
        logger.info("scan updateConfig() called");
        try {
            //retrieve properties from the old scan.properties file
            String oldConfigFileName = sPreviousConfigDir + File.separator + "scan.properties";
            Properties oldValueMap = new Properties();
            final File oldConfigFile = new File(oldConfigFileName);
            // The stream is closed even when load fails. A missing scan.properties throws
            // FileNotFoundException, so the method returns false and stores nothing.
            FileInputStream oldIS = null;
            try {
                oldIS = new FileInputStream(oldConfigFile);
                oldValueMap.load(oldIS);
            } finally {
                if (oldIS != null) {
                    oldIS.close();
                }
            }
            //Old "scan.watcher.sleepminute" values are in minutes; save the millisecond
            //equivalent. Values of 1000 or more fall back to 15 * 1000.
            String oldSleep = oldValueMap.getProperty("scan.watcher.sleepminute", "1");
            // A missing key gives "1" and an unparsable value gives 1, so both become 60000 ms.
            // For example, 5 becomes 300000 ms. Any value of 1000 or more, or a value that is
            // already in milliseconds, becomes 15000. Zero or negative values pass straight
            // through: 0 stays 0 and -2 becomes -120000. The largest value converted, 999, gives
            // 59,940,000, which fits in an int.
            int oldSleepInt = 1;
            try {
                oldSleepInt = Integer.parseInt(oldSleep);
            } catch (Exception e) {
                oldSleepInt = 1;
            }
            int newSleepMS = 15 * 1000;
            if (oldSleepInt < 1000) {
                newSleepMS = oldSleepInt * 60 * 1000; 
            }
            // Despite the setter's name, the value passed is in milliseconds. store() persists it,
            // so a second call reads the old file again and gives the same result.
            spb.setWatcherSleepminute(newSleepMS);
            spb.store();
            if (logger.isInfoEnabled()) {
                logger.info("scan updateConfig() reset setWatcherSleepminute properties from " +
                                oldSleepInt + " to " + newSleepMS);
            }
        } catch (Exception e) {
            logger.error("scan updateConfig()", e);
            return false;
        }
        logger.info("scan updateConfig() return");
        return true;
    }

    /**
     * The stopService method should stop any thread going.
     * @return true on success. 
     */
    public boolean stopService(final String sPassword)
                    throws RemoteException, DSException, MonitorException {
        logger.info("scan stopService called");
        try {
            // If doStop throws, state keeps its old value and no cleanup starts. The method
            // returns true either way.
            stopGo.doStop();
            state = "Not Running";
            //simple thread termination leaves orphan files. Start cleanup
            ScanCleanup sc = new ScanCleanup();
            final Thread tSC = new Thread(sc);
            // Cleanup runs on its own thread, so stopService returns without waiting for orphan
            // files to be removed.
            tSC.start();
        } catch (Exception e) {
            logger.error("scan stopService failed", e);
        }
        return true;
    }
    
    /**
     * Kills the scan-service.
     * 
     * @see com.cymelia.docushare.monitor.DSService#killService(String)
     */
    public void killService(final String sPassword)
                    throws RemoteException, DSException, MonitorException  {
        logger.info("scan killService called");
        // Unlike stopService, no cleanup thread is started, and exceptions from doStop reach the
        // caller.
        stopGo.doStop();
        state = "Not Running";
    }

    /**
     * Returns false since scan has no option to remain idle.
     * @see com.cymelia.docushare.monitor.DSService#pauseService(String)
     */
    public boolean pauseService(final String sPassword)
                    throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Returns the current name, state and mode of the service.
     * @see com.cymelia.docushare.monitor.DSService#statusService(String)
     */
    public ServiceStatus statusService(final String sPassword)
                    throws RemoteException, DSException, MonitorException {
        return new ServiceStatus(serviceName, state, mode);
    }

    /**
     * Returns false since scan cannot be paused or idled.
     * @see com.cymelia.docushare.monitor.DSService#canPause(String)
     */
    public boolean canPause(final String sPassword)
                    throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * The changeState method does the observer portion of observer-observable pattern.
     * When DSClient makes a change to service state, this methd is called.
     * @see com.cymelia.docushare.monitor.DSService#changeState(String, ServiceStatus)
     */
    public boolean changeState(
            final String sPassword, final ServiceStatus ssNewState)
                    throws RemoteException, DSException, MonitorException {
        if (logger.isInfoEnabled()) {
            logger.info("scan changeState called=" + this);
        }
        // Only mode follows the new status. state is changed only by start, stop and kill.
        mode = ssNewState.getServiceSystemState();
        return true;
    }

    /**
     * Not implemented. So throws DSException.
     * @see com.cymelia.docushare.monitor.DSService#getCredential(String)
     */
    @Override
    public DSCredential getCredential(final String sPassword) 
                    throws RemoteException, DSException, MonitorException {
        throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
    }

    /**
     * Scan does nothing when service is restarted from somewhere else.
     * @see com.cymelia.docushare.monitor.DSService#serviceRestarted(String, String)
     */
    public boolean serviceRestarted(
            final String sPassword, final String sServiceName)
            throws RemoteException, DSException, MonitorException {
        return true;
    }
    

    public boolean isScanWithWatcher() {
        return bScanWithWatcher;
    }


    /**
     * getConfig gets called to load the values in control panel
     */
    @Override
    public Object getConfig(final Object credential) throws Exception {
        // Refreshes the watcher flag on the shared bean before the control panel reads it.
        spb.setScanWithWatcher(bScanWithWatcher);
        return spb;
    }

    /**
     * setConfig is one of the three methods in IConfigurable
     * We check and store the scan properties and refresh the application.
     * @param data The new {@link ScanPropsBean}
     * @param credential - not used
     * @throws DSException
     * @throws IOException
     */
    public void setConfig(final Object data, final Object credential)
                    throws DSException, IOException  {
        //if it is installed with watcher, only check the config when the loglevel is unchanged.
        ScanPropsBean bean = (ScanPropsBean) data;
        // In watcher mode, a change of log level skips checkConfig. Otherwise, a failing check
        // throws before anything is stored. A null log level on the current bean throws
        // NullPointerException.
        if (bScanWithWatcher == false || spb.getWatcherLoglevel().equalsIgnoreCase(bean.getWatcherLoglevel())) {
            stopGo.checkConfig(bean);
        }
        // The incoming bean replaces the held one. It is stored before refreshApp, so the app is
        // refreshed with values that are already persisted.
        spb = bean;
        spb.store();
        stopGo.refreshApp(bean);
    }

    /**
     * Only checks the credential.
     */
    public boolean testConfig(final Object configData, final Object credential)
                    throws Exception {
        // Only the exact string below is accepted. Any other value, including null, throws.
        if (!"123".equals(credential)) {
            throw new Exception("Invalid credential");
        }
        return true;
    }


    /**
     * Only checks the credential; testing is not supported.
     */
    public boolean canTestConfig(final Object credential) throws Exception {
        // Throws RuntimeException here, unlike testConfig. Even an accepted credential returns
        // false.
        if (!"123".equals(credential)) {
            throw new RuntimeException("Invalid credential");
        }
        return false;
    }
}
