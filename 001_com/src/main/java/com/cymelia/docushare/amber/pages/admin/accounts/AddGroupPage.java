/*
 * On Submit, validates the form through processCreate and redisplays the view with the result.
 * Only when there are no errors does it create the group and redirect to its detail page. Without
 * Submit it only shows the form. Any failure while submitting is wrapped by redirect and thrown.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.AddDSObjectPage;
import com.cymelia.docushare.amber.validation.ErrorMessage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class AddGroupPage extends AddDSObjectPage
{
    @Override
    protected void process( HttpServletRequest aRequest, HttpServletResponse aResponse )
      throws ServletException, RedirectionException
    {
        // The "handle" parameter names the class whose form is processed.
        String className = mRequest.getParameter( "handle" );

        if( mRequest.getParameter( "Submit" ) != null ) {
            try
            {
                ErrorMessage []errors = processCreate( className );

                // The view is prepared before creation, with errors possibly null.
                processView( className, 2, errors );
                if( errors == null ) {
                    DSHandle handle = createDSGroup();
                    mResponse.sendRedirect( "ListGroupDetailPage.jsp?handle=" + handle.toString() );
                }
            }
            catch( Exception ex )
            {
              throw redirect( ex );
            }
        }
        else {
            processView( className, 2 );
        }
    }
}
