/*
 * Entry point and control object for a DocuShare FTP scan service. main takes exactly one
 * configuration file path and builds a single instance. The constructor sets up console logging,
 * loads the shared ScanPropsBean, builds a DSFtpServer from the file and bean, and registers
 * itself with an FTPDSServiceImpl under the name "ftpscan". saveCred stores an admin credential in
 * a static field and hands it to the server. doGo and doStop start and stop the server.
 * checkConfig uses the stored credential to check a bean's collection and optional watcher user
 * against DocuShare, so it gets past its null check only after saveCred has run.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.scan.ScanDeleteExpired;
import com.cymelia.docushare.scan.ScanDeleteExpiredThumbnails;
import com.cymelia.docushare.scan.ScanPropsBean;
import com.cymelia.docushare.scan.ScanUtil;
import com.cymelia.docushare.scan.StopGo;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import com.cymelia.docushare.DSPermission;

public class FtpScanApp implements StopGo {

    // log4j Logger object, configured in the constructor.
    private final Logger logger = Logger.getLogger("com.cymelia.docushare.scan.ftp");
    /**
     * Set by main only when the constructor succeeds; stays null if construction threw.
     */
    private static FtpScanApp instance;

    private DSFtpServer theServer;

    private final FTPDSServiceImpl serviceImpl;

    private ScanDeleteExpiredThumbnails scanDeleteExpiredThumbnails;

    /**
     * Static, so getAdminCred can return it without an instance; it is null until saveCred runs.
     */
    private static DSCredential adminCred;

    private FtpScanApp(String configFileName) throws Exception {

        // Sets up console output for log4j before anything else can log.
        BasicConfigurator.configure();

        ScanPropsBean spb = ScanPropsBean.getInstance();
        // Properties are loaded before the server is built, because the server receives this bean.
        spb.loadProperties();
        theServer = new DSFtpServer(new File(configFileName), spb);
        // Passes this app to the service wrapper under the name "ftpscan".
        this.serviceImpl = new FTPDSServiceImpl(this, /* servicename */ "ftpscan");
    }



    public static void main(String[] args) throws Exception {

        String configFileName = null;


        // Exactly one argument is accepted; with zero or two or more, usage is printed and the
        // process exits with status 1.
        if (args.length == 1) {
            configFileName = args[0];
        } else {
            System.err
                .println("Usage: java com.cymelia.docushare.scan.FtpScanApp <config file>");
            System.exit(1);
        }


        // Construction failures are printed and swallowed, so main returns normally with instance
        // still null.
        try {
            FtpScanApp.instance = new FtpScanApp(configFileName);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            System.err
                .println("Failed to create FtpServer DSServiceImpl " + e.getMessage());
        }

        if (FtpScanApp.instance != null) {
            System.out
                .println("FTP Server finished with main, running on threads");
        }

    }

    public void saveCred(Object obj) {
        // A non-DSCredential argument throws ClassCastException; null is accepted and stored, and
        // it makes later checkConfig calls return early.
        FtpScanApp.adminCred = (DSCredential) obj;
        theServer.saveCred(FtpScanApp.adminCred);
    }

    public static DSCredential getAdminCred() {
        return adminCred;
    }

    public void doGo() {
        // The server is started first, then the expired-item cleanup instance is created and the
        // thumbnail cleanup singleton is fetched.
        theServer.doGo();
        ScanDeleteExpired.createInstance();
        this.scanDeleteExpiredThumbnails = ScanDeleteExpiredThumbnails.getInstance();
    }

    public void doStop() {
        theServer.doStop();
    }

    /**
     * Verifies the scan configuration in the bean against the DocuShare server.
     */
    public void checkConfig(Object obj) throws DSException {

        // Throws ClassCastException if the argument is not a ScanPropsBean.
        ScanPropsBean bean = (ScanPropsBean) obj;
        String errorStr = "FtpServer, checkConfig()," ;

        DSServer myServer = null;
        try {
            // Tries the server found through DSConnect first. A license failure becomes code 34,
            // any other DSException falls back to the bean's configured server, and any other
            // exception is only logged, leaving myServer null.
            myServer = new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer", 0));
        } catch (DSInvalidLicenseException e1) {
            throw new DSException(34, e1);
        } catch (DSException e1) {
            myServer = DSFactory.createServer(bean.getDSServer());
        } catch (Exception e1) {
            String logString = "Create DSServer failed!";
            logger.error(errorStr + logString, e1);
        }
        String collStr = "";

        // a saved admin credential is needed to start the session
        if (FtpScanApp.adminCred == null) {
            logger.error(errorStr + "adminCred == null");
            return;
        }

        DSSession dsSession = null;
        DSUser dsUser = null;
        DSObject dsObj = null;
        try {
            // findScanRepository is called with the bean, and the collection handle is then read
            // back from the bean. Errors map as follows: authentication to 1112, license to 34,
            // and any other DSException to 3.
            dsSession = myServer.createSession(FtpScanApp.adminCred);
            ScanUtil.findScanRepository(dsSession, bean, true);
            collStr = bean.getCollectionHandle();
        } catch (DSAuthenticationException e) {
            throw new DSException(1112, e);
        } catch (DSInvalidLicenseException e1) {
            throw new DSException(34, e1);
        } catch(DSException e) {
            throw new DSException(3, e);
        }


        try {
            // Loads the object behind the handle. An authentication failure maps to
            // ACCOUNT_AUTHORITY_PROBLEM, and any other failure maps to INVALID_PARAMETER with the
            // handle in the message.
            dsObj = dsSession.getObject(new DSHandle(collStr), new DSSelectSet("Object"));
        } catch (DSAuthenticationException e) {
            throw new DSException(DSException.ACCOUNT_AUTHORITY_PROBLEM, e);
        } catch (DSException e) {
            String logString = "NOT a correct Collection handle: " + collStr;
            throw new DSException(DSException.INVALID_PARAMETER, logString, e);
        }

        // Any original class name other than "Collection" goes to the else branch and is rejected
        // as INVALID_PARAMETER.
        if (dsObj.getDSClass().getOriginalClassName().equals("Collection")) {
            // NOTE: clone is also OK here
            final DSCollection dsColl = (DSCollection) dsObj;
            String m_dsd = bean.getWatcherDsdomain();
            String m_dsn = bean.getWatcherDsusername();
            // Nulls become empty strings so the isEmpty tests cannot fail. For example, a null
            // domain with username "bob" becomes "" and "bob", which triggers the missing-domain
            // error below.
            if (m_dsd == null) {
                m_dsd = "";
            }
            if (m_dsn == null) {
                m_dsn = "";
            }
            // m_dsd and m_dsn both empty skips the Watcher permission check
            if (!m_dsd.isEmpty() || !m_dsn.isEmpty()) {
                // By now either m_dsd or m_dsn isn't empty. Make sure that
                // both of them are not empty, otherwise expecting user to
                // input something.
                if (m_dsd.isEmpty()) {
                    errorStr = "Please input DocuShare Domain as well, " +
                        "or let DocuShare Domain and DocuShare Username both empty.";
                    throw new DSException(DSException.NULL_PARAMETER, errorStr);
                }

                if (m_dsn.isEmpty()) {
                    errorStr = "Please input DocuShare Username as well, " +
                        "or let DocuShare Domain and DocuShare Username both empty.";
                    throw new DSException(DSException.NULL_PARAMETER, errorStr);
                }

                // Both bean values are non-empty here. A user that is not found is reported as
                // USER_DOESNT_EXIST.
                DSHandle userH = dsSession.lookupUser(bean.getWatcherDsdomain(),
                    bean.getWatcherDsusername());
                if (userH == null) {
                    throw new DSException(DSException.USER_DOESNT_EXIST);
                }

                // An empty user object built from the handle is enough to serve as the subject of
                // the permission check.
                dsUser = (DSUser) dsSession.makeEmptyObject(userH);

                // Check Writer permission (WriteLinked) against Watcher user
                if (!dsColl.checkPermissions(dsUser,
                    DSPermission.WriteLinked)) {
                    // Raised when the watcher user lacks WriteLinked on the collection; the
                    // collection handle is included in the message.
                    String logString = "Lacking Writer permission to " + collStr;
                    throw new DSException(DSException.INVALID_OPERATION, logString);
                }
            }
        } else {
            String logString = "NOT of the correct object type or its clone: " + collStr;
            throw new DSException(DSException.INVALID_PARAMETER, logString);
        }
    }

    /**
     * Takes a ScanPropsBean; updating parameters of the already running
     * service is not done here.
     */
    public void refreshApp(Object obj) throws DSException {
        // The cast is the method's only effect: an argument that is not a ScanPropsBean throws
        // ClassCastException.
        ScanPropsBean bean = (ScanPropsBean) obj;
    }


}
