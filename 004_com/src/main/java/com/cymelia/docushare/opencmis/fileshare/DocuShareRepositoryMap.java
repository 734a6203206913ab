/*
 * Authenticates each incoming CMIS call and attaches a server session to it. The session is opened
 * on the injected DSServer from either a "Cookie-DS" request header or the call's username and
 * password. It is stored in the call context under "DSSession" for later code to read. Server-side
 * failures are translated into CMIS exceptions, so the client receives a matching error status.
 * setServer must be called before authenticate, because authenticate calls the server directly.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisUnauthorizedException;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.MutableCallContext;
import org.apache.chemistry.opencmis.fileshare.RepositoryMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocuShareRepositoryMap extends RepositoryMap {
    private static final Logger log = LoggerFactory.getLogger(DocuShareRepositoryMap.class);

    /**
     * Injected through setServer and null until then; every authenticate call shares this one
     * server.
     */
    private DSServer _dsServer = null;

    @Override
    public void authenticate(CallContext context) {

        HttpServletRequest httpReq = (HttpServletRequest) context.get(CallContext.HTTP_SERVLET_REQUEST);
        DSCookie dsCookie = null;
        String dsDomain = null;
        String dsUsername = null;
        String contextPassword = null;
        if (httpReq != null) {
            // When DSCookie.create yields a cookie, the username and password branch below is
            // skipped entirely and the cookie alone identifies the user.
            dsCookie = DSCookie.create(httpReq.getHeader("Cookie-DS"));
        }
        if (dsCookie == null) {
            String contextUsername = context.getUsername();
            contextPassword = context.getPassword();
            if (log.isDebugEnabled()) {
                log.debug("authenticating contextUsername: " + (contextUsername == null ? "null" : contextUsername));
            }
            if (contextUsername == null || contextUsername.length() == 0 ||
                    contextPassword == null || contextPassword.length() == 0) {
                // Missing or empty credentials are rejected with status 401 before the server is
                // contacted.
                throw new CmisUnauthorizedException("", BigInteger.valueOf(HttpServletResponse.SC_UNAUTHORIZED));
            }

            //get the domain and username
            String[] tokens = contextUsername.split("/");
            // The username may carry a domain prefix: "corp/alice" gives domain "corp" and user
            // "alice", while "alice" leaves the domain null. "a/b/c" splits into three tokens and
            // is rejected as an invalid argument.
            if (tokens.length > 2) {
                throw new CmisInvalidArgumentException();
            }
            if (tokens.length == 2) {
                dsDomain = tokens[0];
            }
            dsUsername = tokens[tokens.length - 1];
        }

        //set the user agent
        String userAgent = null;
        if (httpReq != null) {
            userAgent = httpReq.getHeader("User-Agent");
        }
        //create the dsSession
        Long requestID = (Long)context.get("RequestID");
        // The request ID is read from the context as a Long and passed on unchanged to whichever
        // createSession overload runs.
        DSSession dsSession = null;
        try {
            // The credential path opens a fresh login with the parsed domain and user; the cookie
            // path resumes the session the cookie refers to.
            if (dsCookie == null) {
                dsSession = _dsServer.createSession(dsDomain, dsUsername, contextPassword, userAgent, AcceptLanguage.getFromServletRequest(httpReq), requestID);
            } else {
                dsSession = _dsServer.createSession(dsCookie, userAgent, AcceptLanguage.getFromServletRequest(httpReq), requestID);
            }
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            // Only an authentication failure whose message is exactly "cookieExpired" gets status
            // 419, which separates an expired cookie from every other rejection, which gets 401.
            throw new CmisUnauthorizedException("", BigInteger.valueOf(msg != null && msg.equals("cookieExpired") ? 419 : 401));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            // A license failure is logged and reported to the client as an unsupported operation.
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("authenticate", e);
            throw new CmisRuntimeException("DSException", e);
        }
        ((MutableCallContext) context).put("DSSession", dsSession);
    }

    public DSServer getServer() {
        return _dsServer;
    }
    public void setServer(DSServer dsServer) {
        _dsServer = dsServer;
    }
}
