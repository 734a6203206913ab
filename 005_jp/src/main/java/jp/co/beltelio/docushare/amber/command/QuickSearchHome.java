package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
* Redirect to the quick search home page.
*/
public class QuickSearchHome implements WebCommand {

    /**
     * Display the quick search home page.
     *
     * @param request  the Web request object
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException {
        // Quick search has no page of its own here; the request is sent on to the FCRHomePage
        // command.
        request.sendRedirect(
            request.getCommandBase() + "FCRHomePage");
    }
}
