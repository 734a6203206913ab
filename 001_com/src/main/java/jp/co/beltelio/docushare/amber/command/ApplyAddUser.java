/*
 * Registers a new user account from a web form and redirects to Services with the new user's
 * handle. doApplyAdd first requires a matching, non-empty password and confirmation. It then sets
 * the title and lowercases the e-mail. It refuses a username that already exists as a user in the
 * domain, or as the emailAlias of any Group or Collection, before calling createUser. When a guest
 * parameter is present, the request is then logged in as the new user.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.property.DSProperties;

import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public
class ApplyAddUser
    extends ApplyAdd
{
    public
    ApplyAddUser ()
    {
    }

    public
    void run (WebRequest request)
        throws DSWebException, DSException {
        DSHandle newUserHandle = doApplyAdd (request);
        request.redirectTo("Services", newUserHandle.toExternalForm());
    }

    private
    DSHandle doApplyAdd (WebRequest request)
        throws DSWebException, DSException
    {
        String username;
        String password;
        String passwordConfirm;

        username = request.getParameter ("username");
        password = request.getParameter ("password");
        passwordConfirm = request.getParameter ("password_confirm");

        // The password check runs before anything else, so a mismatch is reported even if other
        // fields are missing.
        if ((password == null) || password.equals("") ||
            (passwordConfirm == null) || passwordConfirm.equals("") ||
            !password.equals(passwordConfirm)) {
            throw new DSWebInfoException ("not_confirmed");
        }

        // Surrounding blanks are trimmed from the username before it is looked up and created; a
        // null username is passed on unchanged.
        if (username != null) {
            username = username.trim ();
        }

        DSSession dssession = request.getDSSession ();
        DSClass dsclass = dssession.getDSClass ("User");

        String lname = request.getParameter ("last_name");
        String fname = request.getParameter ("first_name");
        request.getParameter ("userLevel");

        // The generic prototype is built first; the title set below replaces whatever the form
        // supplied.
        DSProperties props = createPrototype (request, dsclass);
        if ((lname != null) && (lname.length () > 0)) {
            // A non-empty last name gives a title from GenericUtil.getPersonalName, which combines
            // it with the first name.
            String title = GenericUtil.getPersonalName (lname, fname, dssession);
            props.setPropValue ("title", title);
        }
        else {
             // Without a last name, the title comes from the titleAndHandle message filled with
             // today's date formatted for the session locale.
             Date now = new Date ();
             Locale locale = dssession.getLocale ();
             DSConfig dsConfig = ConfigManager.getInstance ().getDSConfig ();
             Object[] args = {GenericUtil.dateToString (now, locale)};
             String title = dsConfig.getMessage ("titleAndHandle", args, locale);
             props.setPropValue ("title", title);
        }

        // store the e-mail address in lower case
        try {
            String emailaddress = request.getParameter("email");
            if (emailaddress != null && emailaddress.length() > 0 ){
                // Lower-casing makes addresses that differ only by letter case store the same; any
                // failure here is only logged, and the user is still created.
                props.setPropValue("email", emailaddress.toLowerCase());
            }
        } catch (Exception exp1) {
            System.out.println("ApplyAddUser() convert emailaddress caught " + exp1.toString());
        }

        validateProps(props);

        DSHandle newUserHandle = null;
        // the domain is taken from the form
        String domain = request.getParameter ("domain");
        try {
            // An existing user with this name in the given domain stops creation.
            DSHandle uh = dssession.lookupUser(domain, username);
            if(uh != null){
                System.out.println("ApplyAddUser() check group alias=" + username);
                throw new DSWebInfoException("user_already_exist", username + ":" + domain);
            }  else {
                try {
                    // The username must not already serve as a Group's emailAlias. The alias error
                    // is rethrown, while any other lookup failure is swallowed and skips this
                    // check.
                    DSObjectIterator iter = dssession.instances("Group", null, "emailAlias", username);
                        if(iter.hasNext()){
                        System.out.println("ApplyAddUser() check collection alias=" + username);
                        throw new DSWebInfoException("alias_already_exist", username);
                        }
                } catch (DSWebInfoException exp) {
                    throw exp;
                } catch (Exception exp) {/*lookup failures are ignored*/}
                try {
                    // The same alias check is repeated for Collections.
                    DSObjectIterator iter = dssession.instances("Collection", null, "emailAlias", username);
                        if(iter.hasNext()){
                        System.out.println("ApplyAddUser() done check alias=" + username);
                        throw new DSWebInfoException("alias_already_exist", username);
                        }
                } catch (DSWebInfoException exp) {
                    throw exp;
                } catch (Exception exp) {/*lookup failures are ignored*/}

                // createUser runs only after all three checks pass.
                newUserHandle = dssession.createUser (props, domain, username, password);
                // a guest creating an account is logged in as the new user
                String guest = request.getParameter("guest");
                if (guest != null) {
                   System.out.println("Ready to log guest in as newly created user");
                   request.login(domain, username, password, false);
                }
            }
        } catch (DSAuthenticationException e) {
            throw new DSWebInfoException("user_already_exist", username + ":" + domain);
        } catch (DSException e) {
            // do not allow to add user with the same name for any domain
            if (e.errorCode == 4) throw new DSWebInfoException("user_already_exist", username + ":" + domain);
            else throw e;
        }
        return newUserHandle;
    }
}
