package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.watcher.ResourceWatcher;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;

import java.util.Timer;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The scan service in watcher mode: instead of receiving the scans over FTP, it looks into the
 * watched folder of the scan settings (local, or on an SMB share with the watcher's domain
 * account) every sleep interval and uploads what it finds into the scan repository, as the
 * DocuShare user the settings name.
 */
public class WatcherApp implements StopGo {

    private final Logger logger = Logger.getLogger("com.cymelia.docushare.scan");

    private final ScanPropsBean spb;

    private DSCredential adminCred;

    private Timer timer;

    public WatcherApp(ScanPropsBean spb) {
        this.spb = spb;
    }

    /**
     * Starts watching the folder; needs the credential saved by saveCred.
     */
    public synchronized void doGo() {
        // A running timer means watching is already on, so a second call does nothing; refreshApp
        // stops first for that reason.
        if (timer != null) {
            return;
        }
        if (adminCred == null) {
            logger.error("WatcherApp.doGo: no credential saved, not watching");
            return;
        }
        DSSession session;
        try {
            // One session is opened per start and handed to the watcher, which uses it on every
            // pass until the timer is cancelled.
            session = connect().createSession(adminCred);
        } catch (DSException e) {
            logger.error("WatcherApp.doGo: cannot connect to DocuShare", e);
            return;
        }
        // Runs before the watcher is built: it gives ScanUtil these settings for all later calls
        // and creates the collection when it is missing. The returned collection is not kept.
        ScanUtil.findScanRepository(session, spb, true);
        ResourceWatcher watcher = new ResourceWatcher(spb.getWatcherDomainname(), spb.getWatcherDomainuser(),
            spb.getWatcherDomainpassword(), spb.getWatcherWatchedfolder(), "", spb.getCollectionHandle(),
            spb.getTempDir(), spb.getWatcherDsdomain(), spb.getWatcherDsusername(), null,
            spb.getEnableTimestamp(), spb.getAddXSTAsInstProp(), spb.getEnableGlyphScan(), spb.getTitleRoot(),
            spb.getUserReadScans());
        watcher.setLogger(logger);
        watcher.setSession(session);
        watcher.setDefaultPassCode(spb.getWatcherDefaultpasscode());
        watcher.setDCentrePrefs(spb.getJobSpecEnabled() && !spb.getSMBDisableXST(), spb.getDatFileEnabled());
        // Daemon thread, so an active watch never keeps the JVM from exiting.
        timer = new Timer("WatcherApp", true);
        // The first pass runs at once, and the period is at least 1000 ms; the setting is passed
        // on as milliseconds, so 500 becomes 1000.
        timer.schedule(watcher, 0, Math.max(1000, spb.getWatcherSleepminute()));
    }

    public synchronized void doStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void saveCred(Object arg) {
        adminCred = (DSCredential) arg;
    }

    /**
     * The settings need a folder to watch.
     */
    public void checkConfig(Object srcBean) throws DSException {
        ScanPropsBean bean = (ScanPropsBean) srcBean;
        String folder = bean.getWatcherWatchedfolder();
        // Blank names count as unset, so "   " is rejected too.
        if (folder == null || folder.trim().length() == 0) {
            throw new DSException(DSException.NULL_PARAMETER, "No watched folder set");
        }
    }

    /**
     * Watches again with the settings as they are now.
     */
    public synchronized void refreshApp(Object srcBean) throws DSException {
        // Only restarts a running watch. doGo reads the bean given to the constructor, not
        // srcBean.
        if (timer != null) {
            doStop();
            doGo();
        }
    }

    private DSServer connect() throws DSException {
        try {
            // Any failure of the service lookup, of any exception type, falls back to the server
            // name from the settings.
            return new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS));
        } catch (Exception e) {
            return DSFactory.createServer(ScanUtil.getDSServerName());
        }
    }
}
