/*
 * Holds the DSServer connection the search server relies on: init fetches a credential from the
 * DSServer service and builds a DSServer from its looked-up URL, and the session methods open
 * sessions with that credential. init must run before any session is made; until then credential
 * is null and session creation throws NOT_INITIALIZED. Also provides helpers to compare a class's
 * original name, check a license feature, write text into a file-backed content element and clear
 * arrays.
 */
package com.cymelia.docushare.search.server;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;

import java.io.FileOutputStream;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * A utility class
 *
 */
public class SearchUtil {

    private static SearchUtil sutil = null;
    /**
     * Set by init and read by the static session methods, so sessions can be opened without
     * holding the instance.
     */
    private static DSServer server = null;
    private static DSCredential credential = null;
    private static String tmpdir = null;

    /**
     * A DSLogger for this class
     */
    static DSLogger cat = DSLogger.getInstance(SearchUtil.class);

    public SearchUtil() throws DSException {
    }

    /**
     * Creates the instance on the first call with no locking; the instance holds no state itself,
     * since every field is static.
     */
    public static SearchUtil getSearchUtil() throws DSException {
	if (sutil == null) {
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchUtil.getSearchUtil: creating new instance of SearchUtil...");
	    }
	    sutil = new SearchUtil();
	}
	return sutil;
    }

    /**
     * Gets a credential from the DSServer service, then builds a DSServer client from the OPS
     * lookup URL. A null server or any exception is logged and rethrown as CAUGHT_EXCEPTION; a
     * later call replaces both fields.
     */
    public void init() throws DSException {
	if (cat.isDebugEnabled()) {
	    cat.debug("SearchUtil.init called...");
	}
	try {
	    Object s = DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
	    DSService dss = (DSService) s;
	    credential = dss.getCredential("123");
	    String rurl = DSConnect.lookup("DSServer", ServiceLocator.OPS);
	    DSFactorySpiImpl dsf = new DSFactorySpiImpl();
	    server = dsf.createServer(rurl);
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchUtil.init: server = " + server);
	    }
	    if (server == null) {
		throw new DSException(DSException.ERROR_GETTING_SERVER,
				      "SearchUtil.init: Error getting DSServer.");
	    }
	    if (cat.isDebugEnabled()) {
		cat.debug("SearchUtil: init done.");
	    }
	}
	catch (Exception e) {
	    cat.error("SearchUtil.init: Exception caught: " + e.getMessage());
	    throw new DSException(DSException.CAUGHT_EXCEPTION,
											"SearchUtil.init: Exception caught: " + e.getMessage());
	}
    }

    /**
     * Opens a new session on every call, named SearchServer; the caller owns it and should hand it
     * back through returnSession, which closes it and ignores close errors.
     */
    public static DSSession getSession() throws DSException {
	return SearchUtil.createNewSession2();
    }


    public static void returnSession(DSSession s) {
	try {
	    s.close();
	}
	catch (Exception e) { }
    }

    /**
     * Opens a session without the SearchServer name that createNewSession2 passes; a null session
     * or any failure becomes a CAUGHT_EXCEPTION DSException.
     */
    public static DSSession createNewSession() throws DSException {
	if (credential == null) {
	    throw new DSException(DSException.NOT_INITIALIZED,
	           "SearchUtil.getSession: Not initialized");
	}
	    try {
		DSSession newsession = server.createSession(SearchUtil.credential);
		if (newsession == null) {
		    throw new DSException(DSException.CANNOT_GET_SESSION,
					  "SearchUtil.getSession: Cannot get session.");
		}
		return newsession;
	    }
	    catch (Exception e) {
										cat.error("SearchUtil.getSession: Caught Exception: " + e.getMessage());
										throw new DSException(DSException.CAUGHT_EXCEPTION,
                        "SearchUtil.getSession: Caught Exception: " + e.getMessage());
	    }
    }

    public static DSSession createNewSession2() throws DSException {
	if (credential == null) {
	    throw new DSException(DSException.NOT_INITIALIZED,
	           "SearchUtil.getSession: Not initialized");
	}
	    try {
		DSSession newsession = server.createSession(credential, "SearchServer");
		if (newsession == null) {
		    throw new DSException(DSException.CANNOT_GET_SESSION,
                     "SearchUtil.createNewSession2: Cannot get session.");
		}
		return newsession;
	    }
	    catch (Exception e) {
		cat.error("SearchUtil.createNewSession2: Caught Exception: " + e.getMessage());
		throw new DSException(DSException.CAUGHT_EXCEPTION,
		      "SearchUtil.createNewSession2: Caught Exception: " + e.getMessage());
	    }
    }

    /**
     * Strips anything from the first dash on, so Document-12 is looked up as Document, then
     * compares that class's original class name with ocname. Null or empty arguments, an unknown
     * class or any exception give false.
     */
    public static boolean isTypeOf(DSSession session, String cname, String ocname) {
	if ((session == null) || (cname == null) || (cname.length() == 0) || (ocname == null) ||
	    (ocname.length() == 0)) {
	    return false;
	}
	int dashIndex = cname.indexOf('-');
	String supcname = (dashIndex != -1) ? cname.substring(0, dashIndex) : cname;
	String thecname = (dashIndex != -1) ? cname.substring(0, dashIndex) : cname;
	try {
	    DSClass c = session.getDSClass(thecname);
	    if (c == null) {
		return false;
	    }
	    String originalcname = c.getOriginalClassName();
	    return (originalcname.equals(ocname) ? true : false);

	}
	catch (Exception e) {
	    cat.error("SearchUtil.isTypeOf: Caught Exception: " + e.getMessage());
	    return false;
	}
    }

    /**
     * Opens a short-lived session just for this check and closes it afterwards; any failure, an
     * uninitialized SearchUtil included, is logged and treated as not licensed.
     */
    public static boolean isLicensed(long featureID) {
	try {
	    SearchUtil sutil = SearchUtil.getSearchUtil();
	    DSSession s = SearchUtil.createNewSession();
	    boolean isLicensed = s.isEnabled(featureID);
	    s.close();
	    if (cat.isDebugEnabled()) {
		cat.debug("isLicensed (" + featureID + "): " + isLicensed);
	    }
	    return isLicensed;
	}
	catch (Exception e) {
	    cat.error("SearchUtil.isLicensed: License error: " + e.getMessage());
	}
	return false;
    }

    /**
     * Writes the text as UTF-8 to the given path, replacing any existing file, and wraps that file
     * in a FileContentElement; null or empty text and any write failure give null.
     */
    public static DSContentElement CEFromString(String tmpfname, String taskResp) {
        if (taskResp == null || taskResp.length() == 0) {
            return null;
        }
	try {
	    FileOutputStream tmpfos = new FileOutputStream(tmpfname);
	    tmpfos.write(taskResp.getBytes("UTF8"));
	    tmpfos.close();
	    DSContentElement sboCE = new FileContentElement(tmpfname, true);
	    return sboCE;
	}
	catch (Exception e) {
	    cat.error("CEFromString: caught exception: " + e.getMessage());
	}
	return null;
    }

    /**
     * Sets every slot to null in place; a null or empty array is left alone.
     */
    public static void arrayClear(Object[] a) {
	if (a == null || a.length == 0) { return; }
	for (int i = 0; i < a.length; i++) {
	    a[i] = null;
	}
    }


}
