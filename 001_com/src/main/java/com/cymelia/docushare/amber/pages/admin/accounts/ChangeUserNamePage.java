package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page that renames a local user and sets a new password in the same step.
 */
public abstract class ChangeUserNamePage extends DSObjectPage {

    //***************************************************
    // Public methods
    //***************************************************
    
    /**
     * Page constructor
     */
    public ChangeUserNamePage() {
        super();
        /* A variable to hold a reference to the image. */
        mImageURL = null;
        /* The handle of the User */
        mHandle = null;
        /* The user name of the User */
        mUserName = null;
        /* the message to display on the page */
        mMessage = null;
        /* the first name of the user */
        mFirstName = null;
        /* the last name of the user */
        mLastName = null;
        /* whether there are errors or not */
        mHasErrors = false;
    } //ChangeUserNamePage()

    
    //***************************************************
    // Protected methods
    //***************************************************

    /**
     * This abstract method marshalls the requests and performs the
     * associated action. If it is initial (non-postback) request, we
     * simply retrieve a set of objects, based on the contents of a
     * select list. The <code>process</code> method is defined in
     * order to isolate the action code from the page generation
     * code.
     * 
     * @param aRequest - The <code>HttpServletRequest</code> object.
     * @param aResponse - The <code>HttpServletResponse</code> object.
     * @throws ServletException
     * @throws RedirectionException
     */
    @Override
    protected void process( HttpServletRequest aRequest,
	            HttpServletResponse aResponse )
	    throws ServletException, RedirectionException {

        // Declared before the try so the loaded user is still in scope for the submit branch.
        DSSelectSet selectSet = null;
        DSObject dsObject = null;
        DSHandle dsHandle = null;
        DSUser dsUser = null;
        
        // first get the handle passed into the page
        mHandle = mRequest.getParameter("handle");
        
        try {            
            selectSet = new DSSelectSet();

            // The handle comes straight from the request; a missing or unknown handle redirects
            // through the catch.
            dsHandle = new DSHandle(mHandle);
            dsObject = mDSSession.getObject(dsHandle, selectSet);
            mIsInternal = isInternalDomain(dsObject);
            mIsSystem = isSystemObject(dsObject);
            
            // The cast assumes the handle names a user; any other class throws and redirects.
            dsUser = (DSUser) dsObject;
            mFirstName = dsUser.getFirstName();
            // The first name is normalised to "" for display; the last name is left as returned
            // and may be null.
            mFirstName = (mFirstName == null) ? "" : mFirstName; 
            mLastName = dsUser.getLastName();
            mUserName = dsUser.getUserName();
        }
        catch (Exception ex) {
            // Trouble gettin the users, so redirect.
            throw redirect(ex);
        }            
        
//      if we are here because the user clicked submit button
        if( mRequest.getParameter("Submit") != null ) {
            // The checks run in a fixed order and only the first failure is reported: blank
            // password, blank confirmation, blank user name, then mismatch.
            try{
                //get the new user name   
                String newuserName = mRequest.getParameter("NewUserName").trim();
    
                //get the new password
                String lNewPassword = decodePassword(mRequest, "Password",
                    "password_response").trim();
           
                //get the confirmation of the new password
                String clNewPassword = decodePassword(mRequest, "PasswordConfirm",
                    "password_confirm_response").trim();    
    
                // check for blank fields
                if (lNewPassword.equals("")) {
                    // An error sets both a session title key and a page message, and nothing is
                    // saved.
                    mHasErrors = true;
                    String[] arg = new String[1];
                    arg[0] = getMessage("password_label");
                    mHttpSession.setAttribute("error", "PasswordExceptionTitle");
                    mMessage = getMessage("BlankFieldError", arg) ;
                }
                else if ( clNewPassword.equals("") ) {
                    mHasErrors = true;
                    String[] arg = new String[1];
                    arg[0] = getMessage("password_confirm_label");
                    mHttpSession.setAttribute("error", "PasswordExceptionTitle");
                    mMessage = getMessage("BlankFieldError", arg) ;
                }
                else if (newuserName.equals("") ) {
                    mHasErrors = true;
                    String[] arg = new String[1];
                    arg[0] = getMessage("username.User_label");
                    mHttpSession.setAttribute("error", "InvalidUserName");
                    mMessage = getMessage("BlankFieldError", arg) ;
                }     
                //check that the password and the confirm password match
                else if( !(lNewPassword.equals(clNewPassword)) ) {
                    mHasErrors = true;
                    mHttpSession.setAttribute("error", "PasswordNotConfirmedExceptionTitle");
                    mMessage = getMessage("PasswordNotConfirmedExceptionBody") ;
                }                
                else {                   	
                	// Duplicates are checked only within the user's own domain, so the same name
                	// in another domain is allowed.
                	String userDomain = dsUser.getDomain();   
                	dsHandle = mDSSession.lookupUser(userDomain, newuserName);
                	if (dsHandle != null) 
                	{
                	    // Reports the clash with a link to the existing user; escapeHtml keeps the
                	    // typed name from being read as markup.
                	    String[] arg = new String[2];
                	    arg[0] = "<a href=\"ListUserDetailPage.jsp?handle=" + dsHandle.toString() + "\">" + escapeHtml(newuserName) + "</a>";
                	    arg[1] = userDomain;
    	                // An empty session error key with a message marks this as an informational
    	                // result rather than a titled error.
    	                mHttpSession.setAttribute("error", "");
                        mMessage = getMessage("UserExistsExceptionTitle",arg);
                        
                	} else {                	
	                    // The password is changed first, and the rename is then given that same
	                    // new password.
	                    dsUser.changeLocalPassword(lNewPassword);
	                    dsUser.changeLocalUsername(newuserName, lNewPassword);
	                    dsUser.save();
	                    // The displayed name is updated only after save returns, so a failed save
	                    // leaves the old name on screen.
	                    mUserName = newuserName; 
	                    mMessage = getMessage("dscommand.succeed");	
                    }
                } //else
            }
            catch(Exception ex) {
                // redirect to error handler
                throw redirect(ex);
            }                           
        }
    } //process()
    
    /**
     * Encodes text for inclusion in HTML markup.
     */
    private static String escapeHtml(String aText) {
        // Replaces the five characters that have meaning in HTML and attributes; for example a<b"c
        // becomes a&lt;b&quot;c. Every other character is copied unchanged.
        StringBuilder sb = new StringBuilder(aText.length());
        for (int i = 0; i < aText.length(); i++) {
            char c = aText.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    

    /**
     * Cleans up after the super-class's <code>doPost()</code> method
     * invokes <code>process()</code> and generates the markup
     * document.
     */
    @Override
    protected void cleanup() {

        // Allow the super-class to clean up first.
        super.cleanup();        
        /* the message to display on the page */
        mMessage = null;
        /* The user name of the User */
        mUserName = null;
        /* The handle of the User */
        mHandle = null;
        /* the first name of the user */
        mFirstName = null;
        /* the last name of the user */
        mLastName = null;
        /* whether there are errors or not */
        mHasErrors = false;
    }//cleanup()

    
    //***************************************************
    // Protected data
    //***************************************************
    
    /* A variable to store a reference to the image. */
    protected String mImageURL;
        
    /* the handle of the user */
    protected String mHandle;
    
    /* the user name */
    protected String mUserName;
    
    /* the message to display after completing operations */
    protected String mMessage;
    
    /* the first name of the user */
    protected String mFirstName;
    
    /* the last name of the user */
    protected String mLastName;    
        
    /* whether there are errors or not */
    protected boolean mHasErrors;
    
}
