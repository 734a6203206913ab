/*
 * Deletes the group or user named by the handle request parameter and keeps its name for the
 * result page. process loads the object, lets verifyDeleteOperation check the deletion first,
 * reads the display name through transformMember, then deletes it; any exception becomes a
 * redirect. cleanup clears the name, handle, message and deleted flag.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains the common logic for pages that handle object deletion.
 */
public abstract class DeleteObjectPage extends DSObjectPage 
{
    protected String mImageURL = null;
    protected String mHandle = null;
    protected String mName = null;
    protected String mMessage = null;
    /**
     * Set once process reaches the end of its try block; an object that is neither a group nor a
     * user also gets here without being deleted.
     */
    protected boolean mDeleted = false;
    protected DSExpungeReport report = null;
    protected int mNumDeleted = 0;
    protected int mNumSkipped = 0;


    protected void process (HttpServletRequest aRequest, HttpServletResponse aResponse) 
        throws ServletException, RedirectionException
    {

        DSSelectSet selectSet = null;
        DSObject dsObject = null;
        DSHandle dsHandle = null;

        // Reads the handle from mRequest, the page's stored request, not from the aRequest
        // argument.
        mHandle = mRequest.getParameter("handle");

        try
        {
            selectSet = new DSSelectSet();
            dsHandle = new DSHandle(mHandle);
            dsObject = mDSSession.getObject(dsHandle, selectSet);

            // Check to make sure that it is ok to delete the object.
            verifyDeleteOperation(dsObject);

            // The name is read before the delete call, while the object is still present.
            Attribute attribute = transformMember(dsObject);
            mName = (String)attribute.getValue();
            
            if (dsObject instanceof DSGroup)
            {
                mDSSession.deleteObject(dsObject.getHandle(), selectSet);
            }
            else if (dsObject instanceof DSUser)
            {
                mDSSession.deleteObject(dsObject.getHandle(), selectSet);
            }
            mDeleted = true;
        }
        catch (DSException ex)
        {
            // DS errors and any other exception are handled alike, each becoming a redirect.
            throw redirect(ex);
        }
        catch(Exception ex)
        {
            throw redirect(ex);
        }
    }
    

    /**
     * report, mImageURL and the two counters are not reset here.
     */
    protected void cleanup() 
    {
        super.cleanup();

        mMessage = null;
        mName = null;
        mHandle = null;
        mDeleted = false;
    }
}
