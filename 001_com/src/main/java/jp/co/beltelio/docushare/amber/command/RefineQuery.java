/*
 * Redirects a request to refine a search. A quickSearch type goes to the home page with
 * refine=true; anything else goes to RefineCurrentSearch, with the request's handle appended when
 * one exists.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class RefineQuery implements WebCommand {
    /**
     * <p>
     * Execute this command.
     * </p>
     * 
     * @param request the web request
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        String type = request.getParameter("type");

        // Comparing against the constant means a missing type parameter simply falls through to
        // the handle branches.
        if ("quickSearch".equals(type)) {
            request.sendRedirect(request.getCommandBase() + "FCRHomePage?refine=true");
        } else if (request.getHandle() != null) {
            request.sendRedirect(request.getCommandBase()
                    + "RefineCurrentSearch/" + request.getHandle());
        } else {
            request.sendRedirect(request.getCommandBase()
                    + "RefineCurrentSearch");
        }
    }

}
