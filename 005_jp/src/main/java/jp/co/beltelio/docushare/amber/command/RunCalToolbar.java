package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Run a calendar toolbar command
 */
public class RunCalToolbar implements WebCommand {

    /**
     * Redirect to the command named by the edit_op parameter.
     *
     * @param  request the web request.
     *
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException, ServletException {
            // The edit_op value is used as the command name exactly as given; if it is absent,
            // Java string concatenation appends the text "null".
            String edit_op = request.getParameter("edit_op");
            request.sendRedirect(request.getCommandBase() + edit_op);
    }
}
