package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page that shows a group's name and icon before the group is deleted; it only reads the group.
 */
public abstract class ConfirmDeleteGroupPage extends DSObjectPage {

    //***************************************************
    // Public methods
    //***************************************************
    
    /**
     * Page constructor
     */
    public ConfirmDeleteGroupPage() {
        super();
        /* A variable to hold a reference to the image. */
        mImageURL = null;
        /* The handle of the Group */
        mHandle = null;
        /* the name of the group */
        mGroupName = null;
        /* the message to display on the page */
        mMessage = null;
    } //ConfirmDeleteGroupPage()

    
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

        // retrieve the class icons
        IConfigurable config = getIConfigurable("classicons", 2);

        // Stays null until the lookup succeeds, so it is only used inside the try.
        ClassIconsBean classIcons = null;

        // first get the handle passed into the page
        mHandle = mRequest.getParameter("handle");
        
        try {
            DSSelectSet selectSet = new DSSelectSet();

            DSHandle dsHandle = new DSHandle(mHandle);
            // The cast assumes the handle names a group; any other class throws and redirects.
            DSGroup dsGroup = (DSGroup)mDSSession.getObject(dsHandle, selectSet);

            // grab the name out
            Attribute attribute = transformMember(dsGroup);
            mGroupName = (String)attribute.getValue();
            // The icon URL is the localised "ImageURL" pattern filled with the document base,
            // followed by the group icon file name.
            classIcons = (ClassIconsBean)config.getConfig("123");
            mImageURL = getMessage("ImageURL", new Object[] { mDocumentBase }) + 
                        classIcons.retrieveIcon("Group");
        }
        catch (Exception ex) {
            // Trouble getting the group, so redirect.
            throw redirect(ex);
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
        /* the name of the group */
        mGroupName = null;
        /* The handle of the Group */
        mHandle = null;
    } //cleanup()

    
    //***************************************************
    // Protected data
    //***************************************************
    
    /* A variable to store a reference to the image. */
    protected String mImageURL;
        
    /* the handle of the group */
    protected String mHandle;
    
    /* the group name */
    protected String mGroupName;
    
    /* the message to display after completing operations */
    protected String mMessage;
    
}
