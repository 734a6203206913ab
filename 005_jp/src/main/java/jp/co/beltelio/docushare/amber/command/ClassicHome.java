package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Sends the "classic" DocuShare home page.
 */
public class ClassicHome implements WebCommand {

    /**
     * If the user ask for the classic DS home page, lets give it
     * to him.
     *
     * @param request the web request
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        // The target is the command base plus DocuShareHomePage; no handle or parameters are used.
        request.sendRedirect(request.getCommandBase() +"DocuShareHomePage");
    }
}
