package jp.co.beltelio.docushare.amber.command;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
  * class to varification the user information(login)     <br>
  * The class for the login process that uses in Office.  "LoginOffice" in vdf
  **/

public class ApplyLoginOffice implements WebCommand
{
  /**
    * constructor     <br>
    **/
    public ApplyLoginOffice() {
    }


    /**
      * main calling.<br>
      *              <br>
      * @param req <tt>WebRequest</tt> object.  <br>
      * @exception <tt>DSWebException</tt>.     <br>
      **/
    public void run(WebRequest req)
      throws DSWebException {
        try {
            String name = req.getParameter("username");
            // The password is decoded from the "password" parameter with the "response" parameter,
            // not read as plain text.
            String pass = CommandUtil.decodePassword(req, "password", "response");
            String domain = req.getParameter("domain");

            // The final true is passed through to CommandUtil.login; its meaning is defined there.
            CommandUtil.login(req, name, domain, pass, true);

        } catch (Exception e) {
            // Every failure, including a failed login, leaves as a DSWebOfficeException that keeps
            // the message and the cause of the caught exception.
            throw new DSWebOfficeException(e.getMessage(), e.getCause());
        }
    }
}
