/*
 * Records on the request that the client accepts cookies; run only delegates to
 * WebRequest.setCookieAcceptance and adds no checks of its own.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class AcceptCookie implements WebCommand {

    @Override
    public void run(WebRequest request) throws DSWebException, DSException, ServletException {
	request.setCookieAcceptance();
    }
}
