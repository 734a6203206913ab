/*
 * Creates a user account from a registration form and redirects to the Services page of the new
 * user. The password must be given twice and both entries must match. The other User properties
 * come from the request: the title is built from the name, or from a dated message when there is
 * no last name, and the email is lowercased. After validation the name is refused if the domain
 * already has that user or if a Group or Collection uses it as emailAlias. Only then is the user
 * created and, for guest forms, logged in.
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

public class ApplyAddUser extends ApplyAdd
{
	public void run(WebRequest request)
	     throws DSWebException, DSException
	{
		DSHandle newUserHandle = doApplyAdd(request);
		request.redirectTo("Services", newUserHandle.toExternalForm());
	}

	private DSHandle doApplyAdd(WebRequest request)
		throws DSWebException, DSException
    {
		String      username    = (String)request.getParameter("username");
		String      password    = (String)request.getParameter("password");
		String      password_c  = (String)request.getParameter("password_confirm");

		// if one of the password text boxes was empty or
		// the two text boxes did not match exactly, reject.

		if ((password == null) || (password.equals("")) ||
		    (password_c == null) || (password_c.equals("")) ||
		    (password.equals(password_c) == false)) {
			// Null, empty and mismatched entries all lead to this one message key; the comparison
			// is exact, so "abc" and "ABC" do not match.
			throw new DSWebInfoException("not_confirmed");
		}

		if (username != null) {
			// Trimming comes before the lookups and createUser, so " bob " and "bob" name the same
			// account; a null name stays null.
			username = username.trim();
		}

		DSSession dssession   = request.getDSSession();
		DSClass dsclass     = dssession.getDSClass("User");
		String lastname 	= (String)request.getParameter("last_name");
		String firstname 	= (String)request.getParameter("first_name");
		request.getParameter("userLevel");
		// The title and email set below replace any values the inherited createPrototype copied
		// from the request.
		DSProperties props  = createPrototype(request,dsclass);

		if (lastname!=null  && lastname.length() >0) {
			// The title is built only when a last name is present; the first name is passed as it
			// is, even when null.
			String title_v = GenericUtil.getPersonalName(lastname,firstname,dssession);
			props.setPropValue("title", title_v);
		} else {                         
			new Date();
			Locale locale = dssession.getLocale();  
			DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
			// Without a last name, the title is the titleAndHandle message, with today's date
			// formatted in the session locale as its only argument.
			Object [] args = new Object [] { GenericUtil.dateToString(new Date(),locale) };
			String title_v = dsConfig.getMessage("titleAndHandle",args,locale);
			props.setPropValue("title", title_v);
		}
		
		try {
			String emailaddress = (String)request.getParameter("email");
			if (emailaddress !=null && emailaddress.length()>0) {
				// The email is stored lowercased; any failure in this step is only logged, and
				// creation goes on without it.
				props.setPropValue("email",emailaddress.toLowerCase());
			}
		} catch (Exception exp1) 
			{ System.out.println("ApplyAddUser() convert emailaddress caught "+exp1.toString());
		}

		// Validation runs after the title and email are set, so these count toward the
		// required-property check.
		validateProps(props);
		DSHandle    newUserHandle = null;
		String domain       = request.getParameter("domain");

		try {
			// A handle found in the same domain means the name is taken; the message argument has
			// the form "username:domain".
			DSHandle uh = dssession.lookupUser(domain, username);
			if (uh!=null) {
				System.out.println("ApplyAddUser() check group alias="+username);
				throw (new DSWebInfoException("user_already_exist",username+":"+domain));
			}		
			
			DSObjectIterator iter;
			try
			{
				String target = "emailAlias"; 	// Preferred attribute when looking for pre-existing alias			
				iter = dssession.instances("Group", null, target, username);
				if (iter.hasNext()) {
					System.out.println("ApplyAddUser() check collection alias="+username);
					throw (new DSWebInfoException("alias_already_exist",username));
				}
      }
      catch (DSWebInfoException aliasEx)
      {
        // Our own duplicate error is rethrown here so the generic catch below does not swallow it;
        // other lookup failures let creation continue.
        throw aliasEx;
      }
      catch (Exception exp)
      {
        // lookup failures are ignored
      }
			
			try
			{
				// This is the same alias check for Collections, applied after Groups.
				iter = dssession.instances("Collection", null, "emailAlias", username);
				if (iter.hasNext()) {
					System.out.println("ApplyAddUser() done check alias="+username);
					throw (new DSWebInfoException("alias_already_exist",username));
				}
			}
			catch (DSWebInfoException aliasEx)
      {
        throw aliasEx;
      }
			catch (Exception exp)
      {
        // lookup failures are ignored
        }

			newUserHandle = dssession.createUser(props,domain, username, password);
			//Check to see if we have auto login value from guest form
				String guest = request.getParameter("guest");
				// Any guest value, even an empty one, logs the browser in as the new user with the
				// credentials just used.
				if (guest!=null){
					System.out.println("Ready to log guest in as newly created user");
					request.login(domain, username, password, false);
				}
		} catch (DSAuthenticationException dsaex) {
			throw (new DSWebInfoException("user_already_exist",username+":"+domain));
		} catch (DSException dsex) {
			// An authentication error or error code 4 is reported as a duplicate user; every other
			// DSException propagates unchanged.
			if (dsex.errorCode == 4) {
				throw (new DSWebInfoException("user_already_exist",username+":"+domain));

			} else {
				throw dsex;
			}
		}
		
		return newUserHandle;
	}
}
