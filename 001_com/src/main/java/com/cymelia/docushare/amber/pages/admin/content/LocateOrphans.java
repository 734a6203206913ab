/*
 * Abstract base for the Locate Orphan Objects admin page: it adds a lookup of the orphan object
 * count through the session's admin interface, while process and processButtons do nothing.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LocateOrphans implements the actions for Administration's
 * Manage Content - Locate Orphan Objects
 */
public abstract class LocateOrphans extends AuthenticatedPage {


    protected void process(HttpServletRequest request,
                    HttpServletResponse response)
                                    throws ServletException {
    }

    protected String getOrphanNumber (HttpServletRequest request)
                    throws ServletException {
        int number = 0;
        try {


            number = mDSSession.getAdminSession().getOrphanObjectCount();


        } catch (Exception e) {

            // Any failure, not only a DocuShare exception, is rethrown as a redirect back to the
            // requested URI carrying the exception.
            throw redirect(request.getRequestURI(), e);
        }

        // The count goes back as text for display, so 12 becomes "12".
        return Integer.toString(number);

    }

    protected void processButtons(HttpServletRequest request)
                    throws ServletException {

    }

    /**
     * Override AuthenticatedPage.cleanup()
     */
    protected void cleanup() {
        super.cleanup();
    }
}
