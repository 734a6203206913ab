/*
 * Redirects to the RefineCurrentSearch command, adding the request's handle as an extra path
 * segment when one is present.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
* Refine the current search.
*/
public class RefineQuery implements WebCommand {

    /**
     * Refine the current search.
     *
     * @param request  the Web request object
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException {
        // With a handle h the target is <commandBase>RefineCurrentSearch/h, with h written out by
        // string concatenation. Without a handle the bare command is used.
        if (request.getHandle() != null) {
            request.sendRedirect(request.getCommandBase()
                    + "RefineCurrentSearch"
                    + "/"
                    + request.getHandle());
        }
        else {
            request.sendRedirect(request.getCommandBase()
                    + "RefineCurrentSearch");
        }
    }
}
