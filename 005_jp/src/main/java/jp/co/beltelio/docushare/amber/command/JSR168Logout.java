package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 *  the portal logout class for DSWeb Commands, logs the user
 *  out and redirects back to the portal address.
 */
public class JSR168Logout implements WebCommand {

    /**
     * This method logs the user out and redirects to the
     * decoded "portalAddress" parameter.
     *
     * @param request WebRequest needed to fulfill the command request
     * @see         WebRequest
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        // The session is ended before the redirect target is read, so logout happens whatever
        // address follows.
        request.logout();
        String portalAddress = request.getParameter("portalAddress");
        try {
            // Java platforms must support UTF-8, so the exception below is not expected. The
            // address is then sent undecoded.
            portalAddress = URLDecoder.decode(portalAddress, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // ignore
        }
        request.sendRedirect(portalAddress);
    }

}
