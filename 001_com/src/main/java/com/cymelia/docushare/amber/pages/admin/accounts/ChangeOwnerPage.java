package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.ListDSObjectPage;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page that reassigns the owner of the object named by the "handle" parameter and lists every user
 * so the page can offer a choice of owner.
 */
public abstract class ChangeOwnerPage extends ListDSObjectPage {

    //***************************************************
    // Public methods
    //***************************************************
    
    /**
     * Page constructor
     */
    public ChangeOwnerPage() {
        super();
        /* A variable to hold a reference to the image. */
        mImageURL = null;
        /* The handle of the object */
        mHandle = null;
        /* The handle of the new "owner" */
        mOwnerHandle = null;
        /* the name of the object */
        mGroupName = null;
    /* a list of users */
        mUsers = null;
    } //ChangeOwnerPage()

    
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
    
        // first get the handle passed into the page
        mHandle = mRequest.getParameter("handle");
        
        // Declared outside the try blocks so the object loaded in the first block is still in
        // scope for the submit branch.
        DSSelectSet selectSet = null;
        DSObjectIterator iterator = null;
        DSObject dsObject = null;
        DSHandle dsHandle = null;
        DSClass dsClass = null;
        DSGroup dsGroup = null;
        DSUser dsUser = null;
        try {
            selectSet = new DSSelectSet();

            dsHandle = new DSHandle(mHandle);
            dsObject = mDSSession.getObject(dsHandle, selectSet);
            // Both flags are set before any submit handling, so they describe the object even when
            // the owner change later redirects.
            mIsInternal = isInternalDomain(dsObject);
            mIsSystem = isSystemObject(dsObject);

            // grab the name out
            Attribute groupAttr = transformMember(dsObject);
            // The display name comes from the transformed attribute; if it is not a String this
            // cast throws and the request redirects.
            mGroupName = (String)groupAttr.getValue();
        }
        catch (Exception ex) {
            // Trouble getting the object, so redirect.
            throw redirect(ex);
        }               
        
        // Only the presence of "Submit" matters; its value is ignored, and any other request just
        // shows the current owner.
        if (mRequest.getParameter("Submit") != null) {
            try {
                // first grab the new owner
                mOwnerHandle = mRequest.getParameter("ownerHandle");
                // A missing or malformed "ownerHandle" makes this handle fail, and the catch below
                // turns that into a redirect.
                DSHandle newOwner = new DSHandle(mOwnerHandle);
                // The cast assumes the new owner is a user; a group handle throws
                // ClassCastException here and redirects.
                dsUser = (DSUser)mDSSession.getObject(newOwner);
                // set as the owner of the object
                dsObject.setOwner(dsUser);
                
                // retrieve all the users
                iterator = mDSSession.instances( "User", new DSSelectSet());
                // The user list is rebuilt after the owner change so the page can be redrawn with
                // the new selection.
                mUsers = transformMembers( iterator );
            }
            catch( Exception ex ) {
                // Trouble getting the users, so redirect.
                throw redirect(ex);
            }   
        } else {
            // On first display the current owner's handle preselects the matching entry in the
            // user list.
            try {
                DSLoginPrincipal owner = dsObject.getOwner();
                // An object with no owner yields a null here, and the resulting exception
                // redirects the request.
                mOwnerHandle = owner.getHandle().toString();
                // retrieve all the users
                iterator = mDSSession.instances( "User", new DSSelectSet());
                mUsers = transformMembers( iterator );
            }
            catch( Exception ex ) {
                // Trouble getting the users, so redirect.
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

        /* A variable to hold a reference to the image. */
        mImageURL = null;
        /* The handle of the new owner */
        mOwnerHandle = null;
        /* The handle of the object */
        mHandle = null;
        /* the name of the object */
        mGroupName = null;
    } //cleanup()

    
    //***************************************************
    // Protected data
    //***************************************************
    
    /* A variable to store a reference to the image. */
    protected String mImageURL;

    /* The handle of the new owner */
    protected String mOwnerHandle;
    
    /* the handle of the object */
    protected String mHandle;
    
    /* the name of the object */
    protected String mGroupName;
    
    /* a list of users */
    protected Attribute[] mUsers;
    
}
