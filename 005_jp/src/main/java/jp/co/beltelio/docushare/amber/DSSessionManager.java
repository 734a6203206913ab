package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.common.CookieSetter;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.common.HTTPServletDSSessionManager;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Keeps the logins of the web UI. A login is kept under a session id with its credential; the
 * browser holds the session id in the "AmberUser" cookie, encrypted with a key of this JVM.
 * Each request gets a DocuShare session created from the stored credential. The instance is
 * registered in the ObjectRegistry (as HTTPServletDSSessionManager) for the other servlets of
 * the web application.
 */
public class DSSessionManager implements HTTPServletDSSessionManager
{
    /** Name of the cookie holding the encrypted session id. */
    public static final String AUTH_COOKIE = "AmberUser";

    /** Value of a cleared authentication cookie. */
    private static final String LOGGED_OUT = "0";

    /** Name of the cookie telling that the login form was shown (challenge state). */
    private static final String CHALLENGE_COOKIE = "AmberChallenge";

    private static final String APPLICATION_NAME = "Amber";

    /** Age of a persistent login cookie: about five years. */
    private static final int PERSISTENT_AGE = 60 * 60 * 24 * 1826;

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Made lazily by getInstance; there is one per JVM, and with it one cookie key.
     */
    private static DSSessionManager instance = null;

    /** session id -> Login */
    private final Map logins = new HashMap();

    /** handle + session id -> remote authentication document */
    private final Map remoteAuthData = new HashMap();

    private final SecureRandom random = new SecureRandom();

    /**
     * Made once per JVM and never stored. Cookies made before a restart no longer decrypt, so
     * their holders count as not logged in rather than expired.
     */
    private final SecretKey cookieKey;

    /**
     * What is kept for one login.
     */
    private static class Login
    {
        /**
         * principal is worked out when the login is kept, for isActiveUser. It is null when the
         * credential is null or its handle could not be read.
         */
        DSCredential credential;
        DSHandle principal;
    }

    public static synchronized DSSessionManager getInstance()
    {
        // Registration happens once, with the instance. A failed registration is only logged, and
        // the instance is still returned.
        if (instance == null) {
            instance = new DSSessionManager();
            try {
                ObjectRegistry registry = ObjectRegistry.getRegistry();
                if (registry != null) {
                    registry.registerObject(HTTPServletDSSessionManager.class.getName(), instance);
                }
            } catch (DSException e) {
                mLogger.error("DSSessionManager: cannot register in the object registry: " + e.getMessage());
            }
        }
        return instance;
    }

    private DSSessionManager()
    {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // The 128-bit key comes from the same SecureRandom that makes the IVs and session ids.
            generator.init(128, random);
            cookieKey = generator.generateKey();
        } catch (Exception e) {
            // Without AES no instance is made, and instance stays null, so the next getInstance
            // tries again.
            throw new IllegalStateException("DSSessionManager: no AES key: " + e.getMessage(), e);
        }
    }

    /**
     * The DocuShare server the web UI works with.
     */
    public DSServer getDSServer()
    {
        try {
            return AmberUtility.getInstance().getDSServer();
        } catch (javax.servlet.ServletException e) {
            throw new IllegalStateException("The web UI is not initialized: " + e.getMessage(), e);
        }
    }

    // ================================================================
    // Creating sessions
    // ================================================================

    /**
     * The session of the login that the cookie of the request names; null when the request
     * carries no login. A cookie naming a login that is no longer kept gives DSException 51
     * (session expired).
     */
    public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest request,
            HttpServletResponse response, boolean isXml) throws DSException
    {
        return createSessionFromRequest(new RequestCookies(request, response));
    }

    public HTTPServletDSSessionAuthData createSessionFromRequest(CookieSetter cookieSetter)
            throws DSException
    {
        // A value that does not decrypt counts as no login and gives null: missing, "0", too
        // short, altered, or made with another key. Only a readable id that is no longer kept
        // throws.
        String sessionId = getSessionId(cookieSetter.getCookieValue(AUTH_COOKIE));
        if (sessionId == null) {
            return null;
        }
        return sessionFor(sessionId);
    }

    /**
     * Logs in with the given name and password and keeps the login under a new session id
     * (set in the cookie). isLogout clears the login instead; without a name the login of the
     * cookie is used.
     */
    public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest request,
            HttpServletResponse response, String domain, String username, String password,
            boolean isPersistent, boolean isLogout) throws DSException
    {
        return createSessionFromRequest(new RequestCookies(request, response, isPersistent),
                                        domain, username, password, isLogout);
    }

    public HTTPServletDSSessionAuthData createSessionFromRequest(CookieSetter cookieSetter,
            String domain, String username, String password, boolean isLogout) throws DSException
    {
        // Logout clears the kept login and both cookies, and returns empty data with no session.
        if (isLogout) {
            setLoggedOutState(cookieSetter);
            return new HTTPServletDSSessionAuthData();
        }
        if (username == null) {
            // no login given: the login the cookie names, if any
            HTTPServletDSSessionAuthData data = createSessionFromRequest(cookieSetter);
            return (data != null) ? data : new HTTPServletDSSessionAuthData();
        }
        // A failed login throws here, before any login is kept or any cookie is set.
        DSSession session = getDSServer().createSession(username, password, domain);
        DSCredential credential = session.getCredential();
        // Only RequestCookies carry the persistent choice. Any other CookieSetter gets a cookie
        // that ends with the browser session.
        boolean persistent = (cookieSetter instanceof RequestCookies) && ((RequestCookies) cookieSetter).persistent;
        String sessionId = addCredential(credential, domain, username, password, persistent, null);
        cookieSetter.addCookie(AUTH_COOKIE, encryptAuthData(session, domain, username, password, persistent, sessionId),
                               null, persistent);
        return authData(session, sessionId, credential);
    }

    /**
     * The older form of the cookie: the session id itself, not encrypted.
     */
    public HTTPServletDSSessionAuthData createSessionFrom2_2Cookie(HttpServletRequest request,
            HttpServletResponse response, boolean isXml) throws DSException
    {
        String value = getCookieValue(request, AUTH_COOKIE);
        // The value itself is the map key. A missing, cleared or unknown value gives empty data
        // rather than an exception.
        if (value == null || LOGGED_OUT.equals(value)) {
            return new HTTPServletDSSessionAuthData();
        }
        synchronized (logins) {
            if (!logins.containsKey(value)) {
                return new HTTPServletDSSessionAuthData();
            }
        }
        // A login removed between the check and here still gives the session-expired exception.
        return sessionFor(value);
    }

    /**
     * Replaces the login of the request by the given one; the new login gets its own session id.
     */
    public HTTPServletDSSessionAuthData changeSessionLogin(HttpServletRequest request,
            HttpServletResponse response, String domain, String username, String password,
            boolean isPersistent, DSSession session) throws DSException
    {
        RequestCookies cookies = new RequestCookies(request, response, isPersistent);
        // The request form never logs out, because isLogout is always false here.
        return changeSessionLogin(cookies, domain, username, password, false, session,
                                  getSessionId(cookies.getCookieValue(AUTH_COOKIE)));
    }

    public HTTPServletDSSessionAuthData changeSessionLogin(CookieSetter cookieSetter,
            String domain, String username, String password, boolean isLogout,
            DSSession session, String sessionID) throws DSException
    {
        HTTPServletDSSessionAuthData data =
            createSessionFromRequest(cookieSetter, domain, username, password, isLogout);
        // The old id is dropped only after the new login succeeded, so a failed login leaves the
        // old one kept.
        if (sessionID != null) {
            removeCredential(sessionID);
        }
        return data;
    }

    /**
     * A session on the archive server for the user, with the credential that the archive
     * service gives for that user.
     */
    public DSSession createArchiveSession(DSHandle userHandle) throws DSException
    {
        try {
            DSArchiveOperations ops = (DSArchiveOperations) DSConnect.connect("dsarchive", ServiceLocator.OPS);
            DSCredential credential = ops.getArchiveCredential(userHandle);
            String address = ops.getAddress();
            String host = address;
            int port = 1099;
            // For example, "//host:2000/svc" gives host "host" and port 2000, with the path after
            // the port cut off. Without a colon the port stays 1099.
            if (host.startsWith("//")) {
                host = host.substring(2);
            }
            int colon = host.lastIndexOf(':');
            if (colon >= 0) {
                // A port that is not a number fails here and becomes NO_ARCHIVE_SERVER.
                port = Integer.parseInt(host.substring(colon + 1).replaceAll("/.*", ""));
                host = host.substring(0, colon);
            }
            return DSFactory.createServer(host, port).createSession(credential, APPLICATION_NAME);
        } catch (DSException e) {
            // DSExceptions pass through with their own code; everything else is wrapped.
            throw e;
        } catch (Exception e) {
            throw new DSException(DSException.NO_ARCHIVE_SERVER, "Archive server not available: " + e.getMessage(), e);
        }
    }

    /**
     * The session id is not used. Every call makes a new session from the credential.
     */
    public DSSession createSession(DSCredential credential, String sessionID) throws DSException
    {
        return getDSServer().createSession(credential, APPLICATION_NAME);
    }

    private HTTPServletDSSessionAuthData sessionFor(String sessionId) throws DSException
    {
        Login login;
        synchronized (logins) {
            login = (Login) logins.get(sessionId);
        }
        // An id that decrypts but has no kept login means the login was removed, so the caller is
        // told to log in again.
        if (login == null) {
            throw new DSException(DSException.SESSION_EXPIRED_LOGIN_AGAIN, "Docushare session has expired, please login again.");
        }
        // Created outside the lock. The session is new for each request and is not kept here.
        DSSession session = createSession(login.credential, sessionId);
        return authData(session, sessionId, login.credential);
    }

    private HTTPServletDSSessionAuthData authData(DSSession session, String sessionId, DSCredential credential)
    {
        HTTPServletDSSessionAuthData data = new HTTPServletDSSessionAuthData();
        data.setSession(session);
        data.setSessionId(sessionId);
        data.setCredential(credential);
        return data;
    }

    // ================================================================
    // The kept logins
    // ================================================================

    /**
     * Keeps the login and returns its new session id.
     */
    public String addCredential(DSCredential credential, String domain, String username,
            String password, boolean persistent, String remoteAddress)
    {
        Login login = new Login();
        login.credential = credential;
        try {
            // A credential whose principal cannot be read is still kept, but isActiveUser never
            // matches it.
            login.principal = (credential == null) ? null : credential.getLoginPrincipalHandle();
        } catch (Exception e) {
            login.principal = null;
        }
        // Each call keeps a new entry, even for a credential already kept. Entries leave only
        // through removeCredential.
        String sessionId = newSessionId();
        synchronized (logins) {
            logins.put(sessionId, login);
        }
        return sessionId;
    }

    /**
     * The credential of the login that the cookie value names, or null.
     */
    public DSCredential lookupCredential(String cookieValue)
    {
        String sessionId = getSessionId(cookieValue);
        if (sessionId == null) {
            return null;
        }
        synchronized (logins) {
            Login login = (Login) logins.get(sessionId);
            return (login == null) ? null : login.credential;
        }
    }

    public void removeCredential(String sessionId)
    {
        // Null is allowed, so callers can pass the result of getSessionId directly.
        if (sessionId == null) {
            return;
        }
        synchronized (logins) {
            logins.remove(sessionId);
        }
    }

    /**
     * Keeps the login of the session under a new session id and sets the cookie; with
     * isDeletedCookie the cookie is cleared instead.
     */
    public String updateMapsAndCookie(HttpServletRequest request, HttpServletResponse response,
            DSSession session, DSCredential credential, boolean isDeletedCookie) throws DSException
    {
        return updateMapsAndCookie(new RequestCookies(request, response), session, credential, isDeletedCookie);
    }

    public String updateMapsAndCookie(CookieSetter cookieSetter, DSSession session,
            DSCredential credential, boolean isDeletedCookie) throws DSException
    {
        String oldId = getSessionId(cookieSetter.getCookieValue(AUTH_COOKIE));
        if (isDeletedCookie) {
            removeCredential(oldId);
            cookieSetter.removeCookie(AUTH_COOKIE, null);
            return null;
        }
        // The new login is kept and its cookie set before the old id is removed. A failure in
        // between leaves the old login kept.
        String sessionId = addCredential(credential, null, null, null, false, null);
        cookieSetter.addCookie(AUTH_COOKIE, encryptAuthData(session, null, null, null, false, sessionId), null, false);
        removeCredential(oldId);
        return sessionId;
    }

    public void removeSession(CookieSetter cookieSetter, DSSession session) throws DSException
    {
        removeCredential(getSessionId(cookieSetter.getCookieValue(AUTH_COOKIE)));
        cookieSetter.removeCookie(AUTH_COOKIE, null);
    }

    /**
     * Whether the user has a kept login.
     */
    public boolean isActiveUser(DSUser user) throws DSException
    {
        return isActiveUser(user.getHandle());
    }

    public boolean isActiveUser(DSHandle userHandle) throws DSException
    {
        synchronized (logins) {
            for (java.util.Iterator it = logins.values().iterator(); it.hasNext();) {
                Login login = (Login) it.next();
                // Scans every kept login under the lock. A null handle never matches.
                if (userHandle != null && userHandle.equals(login.principal)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ================================================================
    // Remote authentication data
    // ================================================================

    public Document getRemoteAuthData(DSHandle sessHandle, String sessionID)
    {
        synchronized (remoteAuthData) {
            // The key uses the handle's string form, so the same handle and id always reach the
            // same entry.
            return (Document) remoteAuthData.get(sessHandle + "/" + sessionID);
        }
    }

    public void setRemoteAuthData(DSHandle sessHandle, String sessionID, Document authDoc)
    {
        synchronized (remoteAuthData) {
            remoteAuthData.put(sessHandle + "/" + sessionID, authDoc);
        }
    }

    public void removeRemoteAuthData(DSHandle sessHandle, String sessionID)
    {
        synchronized (remoteAuthData) {
            remoteAuthData.remove(sessHandle + "/" + sessionID);
        }
    }

    // ================================================================
    // Cookies
    // ================================================================

    public boolean getChallengeState(CookieSetter cookieSetter)
    {
        // Only the exact value "1" counts as the challenge state.
        return "1".equals(cookieSetter.getCookieValue(CHALLENGE_COOKIE));
    }

    public void setPreLoginState(CookieSetter cookieSetter)
    {
        cookieSetter.addCookie(CHALLENGE_COOKIE, "1", null, false);
    }

    public void setLoggedOutState(CookieSetter cookieSetter)
    {
        // Drops the kept login as well as both cookies, so an old copy of the cookie value no
        // longer finds a login.
        removeCredential(getSessionId(cookieSetter.getCookieValue(AUTH_COOKIE)));
        cookieSetter.removeCookie(AUTH_COOKIE, null);
        cookieSetter.removeCookie(CHALLENGE_COOKIE, null);
    }

    /**
     * The value of the named cookie of the request, or null.
     */
    public String getCookieValue(HttpServletRequest request, String name)
    {
        // getCookies gives null when the request carries no cookies.
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (int i = 0; i < cookies.length; i++) {
            // When several cookies share the name, the first one wins.
            if (cookies[i].getName().equals(name)) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * The session id that the authentication cookie of the request holds, or null.
     */
    public String getSessionIdFromCookie(HttpServletRequest request)
    {
        return getSessionId(getCookieValue(request, AUTH_COOKIE));
    }

    /**
     * The value of the authentication cookie for the login: the session id, encrypted and
     * written in hexadecimal. The password is not put in the cookie.
     */
    public String encryptAuthData(DSSession session, String domain, String username,
            String password, boolean persistent, String sessionId) throws DSException
    {
        try {
            // A fresh 12-byte IV per cookie makes the same session id give a different value each
            // time. A 32-character id is 32 bytes, 48 with the 16-byte tag, and 60 with the IV, so
            // the value is 120 hex characters.
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, cookieKey, new GCMParameterSpec(128, iv));
            // A null sessionId fails here and ends as AUTH_CRYPTO_ENCRYPT_FAILED.
            byte[] sealed = cipher.doFinal(sessionId.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(sealed, 0, all, iv.length, sealed.length);
            return toHex(all);
        } catch (Exception e) {
            throw new DSException(DSException.AUTH_CRYPTO_ENCRYPT_FAILED, e.getMessage(), e);
        }
    }

    /**
     * The session id in a cookie value made by encryptAuthData; null for no value, a cleared
     * cookie or a value this JVM did not make.
     */
    private String getSessionId(String cookieValue)
    {
        // 26 hex characters are 13 bytes: the 12-byte IV plus at least one more. Anything shorter
        // cannot hold the IV.
        if (cookieValue == null || LOGGED_OUT.equals(cookieValue) || cookieValue.length() < 26) {
            return null;
        }
        try {
            byte[] all = fromHex(cookieValue);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, matching the layout written by encryptAuthData.
            cipher.init(Cipher.DECRYPT_MODE, cookieKey, new GCMParameterSpec(128, all, 0, 12));
            // The tag is checked here. An altered or foreign value fails and gives null, as does
            // bad hex.
            byte[] plain = cipher.doFinal(all, 12, all.length - 12);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String newSessionId()
    {
        // 16 random bytes give 32 lowercase hex characters.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes)
    {
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf undoes the sign extension of negative bytes, so byte 0xA3 gives
            // "a3". forDigit writes lowercase.
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return buf.toString();
    }

    private static byte[] fromHex(String hex)
    {
        // An odd length drops the last character. A non-hex pair throws NumberFormatException,
        // which getSessionId catches.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Cookies of a servlet request and its response. The path of a cookie is the context path
     * of the web application.
     */
    private static class RequestCookies implements CookieSetter
    {
        private final HttpServletRequest request;
        private final HttpServletResponse response;
        private final boolean persistent;

        RequestCookies(HttpServletRequest request, HttpServletResponse response)
        {
            this(request, response, false);
        }

        RequestCookies(HttpServletRequest request, HttpServletResponse response, boolean persistent)
        {
            this.request = request;
            this.response = response;
            this.persistent = persistent;
        }

        public void addCookie(String name, String value, String domain, boolean persist)
        {
            Cookie cookie = new Cookie(name, value);
            cookie.setVersion(0);
            cookie.setPath(path());
            // -1 makes a cookie that ends with the browser session. Persistent ones last
            // PERSISTENT_AGE.
            cookie.setMaxAge(persist ? PERSISTENT_AGE : -1);
            // The cookie is marked secure only when the request itself came over https.
            if ("https".equalsIgnoreCase(request.getScheme())) {
                cookie.setSecure(true);
            }
            response.addCookie(cookie);
        }

        public void removeCookie(String name, String domain)
        {
            // Max age 0 asks the browser to drop the cookie. If it is still sent, "0" reads as
            // logged out.
            Cookie cookie = new Cookie(name, LOGGED_OUT);
            cookie.setVersion(0);
            // Uses the same path as addCookie, which a browser needs in order to replace the
            // cookie.
            cookie.setPath(path());
            cookie.setMaxAge(0);
            response.addCookie(cookie);
        }

        public String getCookieValue(String name)
        {
            // Goes through the singleton, so cookies are read the same way as by getCookieValue.
            return getInstance().getCookieValue(request, name);
        }

        private String path()
        {
            String path = request.getContextPath();
            // An empty or blank context path, as for the root application, gives "/".
            return (path == null || path.trim().length() == 0) ? "/" : path;
        }
    }
}
