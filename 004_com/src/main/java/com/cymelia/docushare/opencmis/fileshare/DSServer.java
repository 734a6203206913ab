package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a single DAO instance.
 * All of the Docushare properties and lifecycle methods
 * are contained in this class.
 */
public class DSServer {
    private static final Logger log = LoggerFactory.getLogger(DSServer.class);

    private String _serverURL = null;
    private HashMap<String, DSSchema> _dsSchemaMap = null;
    private RepositoryModel _repositoryModel;
    private ObjectId _rootFolderId = null;
    private InetSocketAddress _proxy = null;
    private DSLicenseData _license = null;

    private BigInteger _dsCurrentSchemaVersion = null;
    private boolean _usePreferredVersion;

    /**
     * Constructor for DSServer.
     * proxy is "optional"
     * Server URL in this instance must NOT have "context" part, e.g., dscgi/ds.py/
     * The preferred version is used unless latest version is enforced.
     */
    public DSServer(String serverURL, RepositoryModel repositoryModel,
                    InetSocketAddress proxy, Boolean _enforceCMISLatestVersion) {

        _serverURL = serverURL;
        _repositoryModel = repositoryModel;
        _proxy = proxy;
        _dsSchemaMap = new HashMap<String, DSSchema>();
        // A null flag, like false, means the preferred version is used.
        _usePreferredVersion =
                (_enforceCMISLatestVersion == null || !_enforceCMISLatestVersion.booleanValue());
    }

    /**
     * Create DSSession instance.
     * This session should hang around for an extended period of time.
     * There is no "login" per se if a dsCookie is presented (the first
     * argument).
     * Session instance will contain the user handle and account validation
     * information.
     */
    public DSSession createSession(DSCookie dsCookie, String userAgent, String acceptLanguage, Long requestID) throws DSException, DSAuthenticationException, DSInvalidLicenseException {
        DSAccess dsAccess = getDSAccess();
        // No login happens here: the cookie's user handle and cookie are reused. The session
        // checks below still run.
        DSSession dsSession = new DSSession(dsAccess, dsCookie.getUserHandle(), dsCookie.getCookie());
        setSessionParams(dsSession, userAgent, acceptLanguage, requestID);
        return dsSession;
    }

    /**
     * Create DSSession instance.
     * This session should hang around for an extended period of time.
     * Session instance will contain the user handle and account validation
     * information.
     */
    public DSSession createSession(String domain, String username,
                                   String password, String userAgent, String acceptLanguage, Long requestID)
            throws DSException, DSAuthenticationException, DSInvalidLicenseException {
        DSAccess dsAccess = getDSAccess();
        DSSession dsSession = dsAccess.login(domain, username, password, acceptLanguage);
        setSessionParams(dsSession, userAgent, acceptLanguage, requestID);
        return dsSession;
    }

    /**
     * Get the CMIS license data from the server.
     * No session will be required to perform this call.
     */
    public DSLicenseData getCMISLicense() throws DSException {
        DSLicenseData license = null;
        // Only the DOCUSHARE path uses the proxy. Each call creates a new access object.
        if (_repositoryModel == RepositoryModel.FALCON) {
            DSAccessShadow dsAccess = new DSAccessShadow(_serverURL);
            license = dsAccess.getCMISLicense();
        } else if (_repositoryModel == RepositoryModel.DOCUSHARE) {
            DSAccessHttpXml  dsAccess = new DSAccessHttpXml(_serverURL, _proxy);
            license = dsAccess.getCMISLicense();
        } else {
            throw new DSException("Unknown repository model");
        }
        return license;
    }

    /**
     * Get the configured proxy for this repository.
     */
    public InetSocketAddress getProxy() {
        return _proxy;
    }

    public RepositoryModel getRepositoryModel() {
        return _repositoryModel;
    }

    /**
     * Get the root folder id, computing and caching it on first use.
     * Throws an exception for an unknown repository model.
     */
    public ObjectId getRootFolderId() throws DSException {
        // The root id is cached without locking, so concurrent first calls may each fetch it. The
        // last write wins.
        if (_rootFolderId != null) {
            return _rootFolderId;
        }
        if (_repositoryModel == RepositoryModel.FALCON) {
            DSAccessShadow dsAccess = new DSAccessShadow(_serverURL);
            DSHandle rootHandle = dsAccess.getRootFolder();
            _rootFolderId = ObjectId.createRoot(rootHandle);
        } else if (_repositoryModel == RepositoryModel.DOCUSHARE) {
            _rootFolderId = ObjectId.DS_ROOT;
        } else {
            throw new DSException("Unknown repository model");
        }

        return _rootFolderId;
    }

    public DSSchema getSchema(String language, boolean useCache)
            throws DSException, DSInvalidLicenseException {
        // Note, passed language is the language the client wants to use,
        // not the language of any existing session!


        DSSchema dsSchema = null;

        // With useCache false, the cache is bypassed for the read, but the fresh schema is still
        // stored and replaces the cached one.
        if (useCache) {
            synchronized (this) {
                dsSchema = _dsSchemaMap.get(language);
            }
        }
        // The fetch runs outside the lock so that a slow server does not block other languages.
        // Two threads may fetch the same language, and the later put wins.
        if (dsSchema == null) {
            if (log.isDebugEnabled()) {
                log.debug("schema for " + language + " not found; need to retrieve");
            }

            DSAccess dsAccess;

            if (_repositoryModel == RepositoryModel.FALCON) {
                dsAccess = new DSAccessShadow(_serverURL);
            } else if (_repositoryModel == RepositoryModel.DOCUSHARE) {
                dsAccess = new DSAccessHttpXml(_serverURL, _proxy);
            } else {
                throw new DSException("Unknown repository model");
            }

            dsSchema = dsAccess.getSchema(language);
            synchronized (this) {
                _dsSchemaMap.put(language, dsSchema);
                // The version is recorded under the same lock as the cache update.
                postCurrentSchemaVersion(dsSchema.getVersion());
            }
        }
        return dsSchema;
    }

    /**
     * Get the URL of the server.
     * The server URL does NOT include "dscgi/ds.py/cmis/r/"
     */
    public String getServerURL() {
        return _serverURL;
    }

    public void invalidateSchema() {
        // This forces the next getSchema for every language to fetch again. The recorded current
        // schema version is kept.
        _dsSchemaMap.clear();
    }

    /**
     * is the license tag granted by the CMIS license data?
     */
    public boolean isLicensed(String licenseTag) {
        // This is false until setCMISLicense has been given a non-null license.
        return (_license != null && _license.isLicensed(licenseTag));
    }

    /**
     * Make decision if licensing check needs to be preformed,
     * relative to the passed CallContext.
     */
    public boolean isLicensingRequired(CallContext context) {
        HttpServletRequest httpReq = (HttpServletRequest) context.get("httpServletRequest");
        if (httpReq != null) {
            // The decision is based only on the client's User-Agent header.
            ApplicationIdentityKey aik = new ApplicationIdentityKey(httpReq.getHeader("User-Agent"));
            return aik.isLicensingRequired();
        }

        return true;  /* licensing check is required
                       * if we cannot find the http servlet request
                       */
    }

    /**
     * if the passed version number is older than what this instance knows, return true.
     */
    public boolean isNewerSchemaAvailable(long version) {
        // This is a strictly greater test. With a current version of 7, passing 5 gives true,
        // while passing 7 or 9 gives false. Before any version is posted, it gives false.
        return _dsCurrentSchemaVersion != null &&
                _dsCurrentSchemaVersion.compareTo(BigInteger.valueOf(version)) == 1;
    }

    /**
     * indicate that perhaps there is a version of the schema that is not the
     * dsServer's records
     */
    public void postCurrentSchemaVersion(Long version) {
        if (version == null) {
            return;
        }
        // The recorded version only ever rises. Posting 5 and then 3 keeps 5, and a null version
        // is ignored.
        if (_dsCurrentSchemaVersion == null ||
                BigInteger.valueOf(version).compareTo(_dsCurrentSchemaVersion) == 1) {
            _dsCurrentSchemaVersion = BigInteger.valueOf(version);
        }
    }

    /**
     * Establish the CMIS license data, which is used
     * to gate access to the features.
     */
    public void setCMISLicense(DSLicenseData license) {
        _license = license;
    }

    /**
     * Unknown repository models fail here before any session is built.
     */
    private DSAccess getDSAccess() throws DSException {
        DSAccess dsAccess;

        if (_repositoryModel == RepositoryModel.FALCON) {
            dsAccess = new DSAccessShadow(_serverURL);
        } else if (_repositoryModel == RepositoryModel.DOCUSHARE) {
            dsAccess = new DSAccessHttpXml(_serverURL, _proxy);
        } else {
            throw new DSException("Unknown repository model");
        }
        return dsAccess;
    }

    private void setSessionParams(DSSession dsSession, String userAgent, String acceptLanguage, Long requestID)
            throws DSAuthenticationException, DSException {

        // The request id and server are attached before checkUserLevel. If that check throws, the
        // session is never returned to the caller.
        dsSession.setRequestID(requestID);
        dsSession.setServer(this);
        if (log.isDebugEnabled()) {
            log.debug("setting session's acceptLanguage: " + acceptLanguage);
        }
        dsSession.setAcceptLanguage(acceptLanguage);
        dsSession.checkUserLevel();
        dsSession.setUsePreferredVersion(_usePreferredVersion);
        dsSession.setIsCMISCompliantObjectIdRequired(
                new ApplicationIdentityKey(userAgent).isCMISComplianceRequired());
    }


}
