/*
 * Sets a new password for the user named by the request's handle. The new password and its
 * confirmation are decoded and must be non-empty and equal. When dssession.isAdmin(36) is true,
 * the password is set directly. Otherwise a change-password session is opened from the request's
 * user name, domain and old password, the change goes through it, and the caller is logged in with
 * the new password. Password policy failures become a localized DSWebPasswordPolicyException,
 * other exceptions on that path become invalid_password, and an opened session is always closed.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSUser;

import java.text.MessageFormat;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebPasswordPolicyException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyPassword implements WebCommand
{
    
    @Override
    public void run (WebRequest request)
               throws DSWebException, DSException
    {
        DSHandle handle = request.getHandle ();
        if (handle == null)
        {
            throw new DSWebIncompleteException ("handle");
        }
        
        DSSession dssession = request.getDSSession ();
        // An empty object built from the handle is enough here, since it only serves as the target
        // of the password change.
        DSUser user = (DSUser)dssession.makeEmptyObject (handle);
        
        String password = CommandUtil.decodePassword (request, "password", 
                                                      "password_response");
        String password_confirm = CommandUtil.decodePassword (request, 
                                    "password_confirm", "password_confirm_response");
        
        // Null or empty values stop the request as incomplete and name the missing field; a
        // mismatch is reported separately as not_confirmed.
        if (password == null || password.equals (""))
        {
            throw new DSWebIncompleteException ("password");
        }
        if (password_confirm == null || password_confirm.equals (""))
        {
            throw new DSWebIncompleteException ("password_confirm");
        }
        
        if (!password.equals (password_confirm))
        {
            throw new DSWebInfoException ("not_confirmed");
        }
            
        // This branch skips the old-password check and the re-login, and goes straight back to the
        // user's Services page.
        if (dssession.isAdmin (36))
        {
            // change the password without checking the old one.
            user.changeLocalPassword (password);
            request.redirectTo ("Services", handle.toExternalForm ());
            return;
        }
        
        DSChangePasswordSession ps = null;
        
        String old_password = CommandUtil.decodePassword (request, 
                                                   "old_password", "old_password_response");
        String user_name = request.getParameter ("user_name");
        String domain = request.getParameter ("domain");

        // Only null is rejected, so an empty old password still reaches the server's check.
        if (old_password == null)
        {
            throw new DSWebIncompleteException ("old_password");
        }
            
        try
        {
            // Read before the change, this flag decides both the last login argument and whether
            // to redirect afterwards.
            boolean isWebLogin = request.getLoginPrincipal ().isRegisteredUser ();

            ps = dssession.getServer ().createChangePasswordSession (domain, user_name, old_password);
            ps.changeLocalPassword (user, password);
    
            // Logs in again with the new password; the last argument is true only when the caller
            // was not a registered user.
            CommandUtil.login (request, user_name, domain, password, !isWebLogin);
            
            if (isWebLogin)
            {
                // redirect only when already logged in
                request.redirectTo ("Services", handle.toExternalForm ());
            }
        }
        catch (DSPasswordPolicyException pe) {
            int ecd = pe.errorCode;
            String msg = String.valueOf (ecd);
            // The server's localized format for the error code is escaped, then filled with the
            // exception message as argument {0}.
            String fmt = dssession.getServer ().getErrorCodeString (ecd, dssession.getLocale ());
            Object [] messageArguments = { pe.getMessage () };
            msg = java.text.MessageFormat.format (AmberUtility.escapeValue (fmt), messageArguments);            
            throw new DSWebPasswordPolicyException (msg);
        }
        catch (Exception e)
        {
            // Every other exception from opening the session, changing the password or logging in
            // collapses into this one generic message.
            throw new DSWebInfoException ("invalid_password");
        }
        finally {
            // A close failure is only logged, so it never replaces the result or exception of the
            // try block.
            try {
                if (ps != null) {
                    ps.close ();
                }
            }
            catch (Exception e) {
                request.getLogger ().error ("ApplyPassword closing ChanagePasswordSession", e);
            }
        }
    }
 
}
