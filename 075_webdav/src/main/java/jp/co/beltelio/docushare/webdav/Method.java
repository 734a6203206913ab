/*
 * Declares the single operation each WebDAV method handler handed out by MethodManager.getMethod
 * performs for one request, response and DocuShare session.
 */
package jp.co.beltelio.docushare.webdav;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Method {
    void run(HttpServletRequest request, HttpServletResponse response, DSSession session, String[] uri) throws DSAuthorizationException, DSException, DSWebdavException;
}
