package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.ServiceStatus;

import jp.co.beltelio.docushare.webdav.MethodManagerFactory;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;

/**
 * The web UI as a service of the monitor. Until the monitor starts it (with the credential of
 * the admin session) the servlet answers that the system is not ready. Starting opens the
 * admin session, exports the URL information ("DSWebServlet") and the federation enabler, and
 * sets up the methods of the HTTP XML protocol (methodManager).
 * The state is "Initialized", "Starting", "Running" or "Not Running"; the mode is the system
 * mode the monitor gives ("ReadWrite", "Admin"...).
 */
public class AmberDSService
{
    private static final String METHOD_MANAGER_NAME = "jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager";

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /** The methods of the HTTP XML protocol, set when the service starts. */
    public WebdavMethodManager methodManager = null;

    private String state = "Initialized";
    private String mode = "ReadWrite";
    private DSSession adminSession = null;
    private DSURLInfoImpl dsUrlInfo = null;
    private final FederationUtils federationUtils;
    private final DSServiceImpl dsService;

    /**
     * Makes the DSService of the web UI and offers it to the monitor, in the background: the
     * monitor may not be up yet.
     */
    public AmberDSService() throws Exception
    {
        federationUtils = new FederationUtils(this);
        dsService = new DSServiceImpl(this);
        // rmiSetup loops until the monitor answers, so it runs on its own thread and the
        // constructor returns at once.
        Thread setup = new Thread("AmberDSService rmiSetup") {
            public void run() {
                try {
                    dsService.rmiSetup();
                } catch (Exception e) {
                    mLogger.error("AmberDSService: cannot offer the web UI service to the monitor: " + e.getMessage(), e);
                }
            }
        };
        // This is a daemon thread, so a setup still waiting for the monitor never keeps the JVM
        // alive.
        setup.setDaemon(true);
        setup.start();
    }

    /**
     * Opens the admin session with the credential and makes the web UI ready.
     */
    synchronized void start(ServiceStatus status, DSCredential credential) throws DSException
    {
        // On any failure the state goes back to what it was, so the monitor never sees "Starting"
        // left behind.
        String previousState = state;
        state = "Starting";
        try {
            DSServer server = AmberUtility.getInstance().getDSServer();
            if (server == null) {
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "No DocuShare server for the web UI");
            }
            DSSession session = server.createSession(credential, "Amber-Long-Lived");
            ServletUtils servletUtils = ServletUtils.getInstance();
            servletUtils.setDSServer(server);
            servletUtils.setAdminSession(session);
            ConfigManager.getInstance().getDSConfig().setDSSession(session);
            // Made on the first start only. Later starts keep the URL information built with the
            // first admin session.
            if (dsUrlInfo == null) {
                dsUrlInfo = new DSURLInfoImpl(session);
            }
            federationUtils.exportEnabler();
            methodManager = (WebdavMethodManager) MethodManagerFactory.create(METHOD_MANAGER_NAME);
            // Set only after every step succeeded, so a failed start leaves getAdminSession as it
            // was before.
            adminSession = session;
            // Without a system state from the monitor, the mode is kept as it was.
            if (status != null && status.getServiceSystemState() != null) {
                mode = status.getServiceSystemState();
            }
            state = "Running";
        } catch (DSException e) {
            state = previousState;
            throw e;
        } catch (Exception e) {
            state = previousState;
            // Failures that are not DSExceptions are wrapped as INIT_FAILED, keeping the cause.
            throw new DSException(DSException.INIT_FAILED, "The web UI failed to start: " + e.getMessage(), e);
        }
    }

    synchronized void stop()
    {
        // The state changes first. A failed close is only logged, and the session is dropped
        // anyway.
        state = "Not Running";
        if (adminSession != null) {
            try {
                adminSession.close();
            } catch (DSException e) {
                mLogger.error("AmberDSService: closing the admin session: " + e.getMessage());
            }
            adminSession = null;
        }
    }

    /**
     * "Booting" until DSWebServlet's setup tasks have found the server, so the monitor starts the
     * web UI only once it can.
     */
    public String getState()
    {
        try {
            // Only the initial state can read as "Booting". After a start or a stop, the stored
            // state is returned.
            if ("Initialized".equals(state) && AmberUtility.getInstance().getDSServer() == null) {
                return "Booting";
            }
        } catch (javax.servlet.ServletException e) {
            // getInstance only makes the bean
        }
        return state;
    }

    public String getMode()
    {
        return mode;
    }

    void setMode(String mode)
    {
        this.mode = mode;
    }

    public DSSession getAdminSession()
    {
        return adminSession;
    }

    public DSURLInfoImpl getDSUrlInfo()
    {
        return dsUrlInfo;
    }

    public FederationUtils getFederationUtils()
    {
        return federationUtils;
    }
}
