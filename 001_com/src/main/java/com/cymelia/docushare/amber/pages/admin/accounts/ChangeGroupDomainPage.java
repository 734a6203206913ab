package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.ListDSObjectPage;
import com.cymelia.docushare.object.DSGroup;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the domain change of a single group object.
 *
 *
 */
public abstract class ChangeGroupDomainPage extends ListDSObjectPage 
{
    // For page use only
    protected String mHandle            = null;
    protected String mGroupTitle        = null;
    protected String[] mDomainNames     = null;
    protected String mDomainName        = null;
    protected boolean mHasErrors        = false;
    protected String mMessage           = null;


    /**
     * Retrieve the group data and prepare to generate XML.
     * Handles general exceptions, and redirects to error page.
     *
     * @param   aRequest        the request
     * @param   aResponse       the response
     * @throws ServletException
     */
    protected void process( HttpServletRequest aRequest, HttpServletResponse aResponse ) throws ServletException, RedirectionException 
    {
        // For getting object properties
        DSSelectSet selectSet               = null;
        // Multi-purpose object reference
        DSObject dsObject                   = null;
        DSHandle dsHandle                   = null;
        DSGroup dsGroup                     = null;
        // The handle is read from the request field, not from the aRequest argument.
        mHandle = mRequest.getParameter( "handle" );

        try {

            // Attempt to retrieve object
            selectSet = new DSSelectSet();
            dsHandle = new DSHandle( mHandle );
            dsObject = mDSSession.getObject( dsHandle, selectSet );

            // Verification runs before any change, and any failure redirects, so a rejected
            // request never reaches setDomain.
            verifyDomainChangeOperation( dsObject );

            mIsInternal = isInternalDomain( dsObject );
            mIsSystem = isSystemObject( dsObject );

        } catch ( Exception ex ) {
            throw redirect( ex );
        }

        // Do actual update as needed
        if ( mRequest.getParameter( "Submit" ) != null ) {
            try {

                // We have "dsObject" as old from before
                dsGroup = (DSGroup)dsObject;
                dsGroup.setDomain( mRequest.getParameter("domain") );

                mMessage = getMessage( "DomainChanged" );

            } catch ( Exception ex ) {
                throw redirect( ex );
            }
        }


        // Retrieve names (in case value was set above...
        try {
            // Cast previous object
            dsGroup = ( DSGroup )dsObject;

            // Get title
            mGroupTitle = dsGroup.getTitle();

            // Load up internal domain names
            String[] domainNames = mServer.getInternalDomainNames();
            // Null entries are dropped, and "DocuShare" is the only choice when none remain, so
            // the list is never empty.
            if ( domainNames == null )  {
                mDomainNames = new String[ 1 ];
                mDomainNames[ 0 ] = "DocuShare";
            } else {
                ArrayList names = new ArrayList();
                for ( int x = 0; x < domainNames.length; x++ ) {
                    if ( domainNames[ x ] != null ) {
                        names.add( domainNames[ x ] );
                    }
                }

                if ( names.size() == 0 ) {
                    mDomainNames = new String[ 1 ];
                    mDomainNames[ 0 ] = "DocuShare";
                } else {
                    mDomainNames = (String[])names.toArray( new String[ names.size() ] );
                }
            }

            // Which is selected?
            mDomainName = dsGroup.getDomain();

        } catch ( Exception ex ) {
            throw redirect( ex );
        }
    }


    /**
     *  Cleans up all resources
     */
    protected void cleanup()
    {
        // Clears per-request state so nothing carries over into the next request.
        super.cleanup();

        mDomainNames = null;
        mDomainName = null;
        mHandle = null;
        mGroupTitle = null;

        mHasErrors = false;
        mMessage = null;
    }
}
