package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page that lets an administrator set a new local password for a user.
 */
public abstract class ChangeUserPasswordPage extends DSObjectPage {

    //***************************************************
    // Public methods
    //***************************************************
    
    /**
     * Page constructor
     */
    public ChangeUserPasswordPage() {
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
    } //ChangeUserPasswordPage()

    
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

        // retrieve the class icons configuration
        getIConfigurable("classicons", 2);

        // Declared before the try so the object loaded in the first block is still in scope for
        // both branches.
        ClassIconsBean classIcons = null;
        DSSelectSet selectSet = null;
        DSObject dsObject = null;
        DSHandle dsHandle = null;
        DSUser dsUser = null;        

        // first get the handle passed into the page
        mHandle = mRequest.getParameter("handle");        
        
        try {
            selectSet = new DSSelectSet();

            dsHandle = new DSHandle(mHandle);
            dsObject = mDSSession.getObject(dsHandle, selectSet);
            mIsInternal = isInternalDomain(dsObject);
            mIsSystem = isSystemObject(dsObject);
        }
        catch (Exception ex) {
            // Trouble gettin the users, so redirect.
            throw redirect(ex);
        }            
        
//      if we are here because the user clicked submit button
        if( mRequest.getParameter("Submit") != null ) {
            // On submit the first name is not normalised to "" as it is on first display, so it
            // may be null here.
            try{
                dsUser = (DSUser) dsObject;
                mFirstName = dsUser.getFirstName();
                mLastName = dsUser.getLastName();
                mUserName = dsUser.getUserName();
    
                //get the new password
                String lNewPassword = decodePassword(mRequest, "Password",
                    "password_response").trim();
           
                //get the confirmation of the new password
                String clNewPassword = decodePassword(mRequest, "PasswordConfirm",
                    "password_confirm_response").trim();                                                  
    
                // apply changes only if both password fields have value
                if (lNewPassword.equals("") || clNewPassword.equals("") ) {
                    // report the blank password field
                    mHasErrors = true;
                    // Names whichever field is blank and checks the password before the
                    // confirmation; if both are blank, only the password is named.
                    String name = lNewPassword.equals("") ? getMessage("Password") : getMessage("password_confirm_label");
                    String[] arg = new String[1];
                    arg[0] = name;
                    // This page stores the resolved message text in the session, whereas the
                    // rename page stores the message key.
                    mHttpSession.setAttribute("error", getMessage("PasswordExceptionTitle"));
                    mMessage = getMessage("BlankFieldError", arg) ;
                }
                //check that the password and the confirm password match
                else if( !(lNewPassword.equals(clNewPassword)) ) {
                    mHasErrors = true;
                    mHttpSession.setAttribute("error", getMessage("PasswordNotConfirmedExceptionTitle"));
                    mMessage = getMessage("PasswordNotConfirmedExceptionBody") ;
                }
                else {
                    // Runs only when both trimmed values are non-blank and equal; nothing is
                    // written until save is called.
                    dsUser.changeLocalPassword(lNewPassword);
                    dsUser.save();
                    mMessage = getMessage("PasswordChanged");
                } //else
            }
            catch(Exception ex) {
                // redirect to error handler
                throw redirect(ex);
            }                           
        } else { // we're just getting the page for the first time
            try {
                dsUser = (DSUser) dsObject;
                mFirstName = dsUser.getFirstName();
                mFirstName = (mFirstName == null) ? "" : mFirstName; 
                mLastName = dsUser.getLastName();
                mUserName = dsUser.getUserName();
            }
            catch (Exception ex) {
                // Trouble gettin the users, so redirect.
                throw redirect(ex);
            }
        }
    } //process()
    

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
    } //cleanup()

    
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
