package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;

/**
 *  the Home class for DSWeb Commands, redirect to correct
 *  home page.
 */
public class Home implements WebCommand {

    /**
     * This method redirects to the correct home page
     *
     * @param request WebRequest needed to fulfill the command request
     * @see         WebRequest
     */
    public void run(WebRequest request) throws DSWebException, DSException {

        // The login user must be a VDFUserImpl, or this cast throws ClassCastException.
        VDFUserImpl vdfUser = (VDFUserImpl)request.getVDFSession().loginUser();
        String user_home_page=vdfUser.get_homepage_url();
        // A user's own home page URL takes precedence over the HomePage command.
        if (user_home_page != null){
            request.sendRedirect(user_home_page);
        } else {
            request.sendRedirect(request.getCommandBase()+"HomePage");
        }
    }

}
