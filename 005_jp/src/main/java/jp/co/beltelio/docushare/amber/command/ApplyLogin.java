/*
 * Handles a login form: the username and domain are read as plain parameters, the password is
 * decoded by CommandUtil from the "password" and "response" parameters, and all three go to
 * CommandUtil.login.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyLogin implements WebCommand {

    @Override
	public void run(WebRequest request) throws DSWebException, DSException{

        String username = request.getParameter("username");
        String password = CommandUtil.decodePassword(request, "password", "response");
        String domain = request.getParameter("domain");

        CommandUtil.login(request, username, domain, password, true);
    }

}
