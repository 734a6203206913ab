/*
 * Saves the document-count and content-size quotas that a form submits for one object, or sends
 * the user to the quota usage view instead. The request handle names the object. Each quota is
 * read as a keyword or a number, and both are checked before either is written through the admin
 * session. getPropLabel supplies the localized field name for range errors.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Command to implement the Apply button on the User Quotas pages. If the 
 * ShowQuotaUsage button was clicked, send user to the UserQuotas page.
 */
public class ApplyUserQuotas implements WebCommand {

    /**
     * Processes the ApplyUserQuotas command.
     *
     *@param request - the WebRequest
     *@exception DSWebException
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        // This is checked before any quota parsing, so pressing ShowQuotaUsage saves nothing even
        // when the quota fields hold values.
        if (request.getParameter("ShowQuotaUsage") != null) {
            request.redirectTo("ServicesLib", new String[] {
                handle.toExternalForm(), "UserQuotas", "true"
            });
            return;
        }
        
        String numDocs, contentSize;
        int numberDocuments = 0, totalContentSize = 0;
        
        // look for quantity values in forms
        // better not be a negative number or not a number at all
        
        numDocs = request.getParameter("docCountQuota");
        String numDocsValue = null;
        try {
            // determine which option selected: unlimited (-1), notset (-2), or specific qty
            if ("unlimited".equalsIgnoreCase(numDocs)) {
                numberDocuments = -1;
            } else if ("notset".equalsIgnoreCase(numDocs)) {
                numberDocuments = -2;
            } else {
                // This is reached only for a choice other than the two keywords, which match
                // without regard to case, so "UNLIMITED" also yields -1. Example: "250" gives 250,
                // "-5" fails the range check, and "abc" or a missing value makes parseInt throw
                // NumberFormatException.
                numDocsValue = request.getParameter("docCountQuota_value");
                numberDocuments = Integer.parseInt(numDocsValue);
                if (numberDocuments < 0) {
                    throw new DSWebInfoException("out_of_range", numDocsValue, getPropLabel(request,"docCountQuota"));
                }
            }
        } catch (NumberFormatException nfe) {
            // The DSWebInfoException thrown above is not a NumberFormatException, so it passes
            // this catch unchanged. Here the message carries the raw text, which is null when the
            // value parameter was absent.
            throw new DSWebInfoException("out_of_range", numDocsValue, getPropLabel(request,"docCountQuota"));
        }

        contentSize = request.getParameter("contentSizeMBQuota");
        String contentSizeValue = null;
        try {
            if ("unlimited".equalsIgnoreCase(contentSize)) {
                totalContentSize = -1;
            } else if ("notset".equalsIgnoreCase(contentSize)) {
                totalContentSize = -2;
            } else {
                // The same rules hold as for the document count: zero is accepted as a limit, and
                // only values below zero are rejected.
                contentSizeValue = request.getParameter("contentSizeMBQuota_value");
                totalContentSize = Integer.parseInt(contentSizeValue);
                if (totalContentSize < 0) {
                    throw new DSWebInfoException("out_of_range", contentSizeValue, getPropLabel(request, "contentSizeMBQuota"));
                }
            }
        } catch (NumberFormatException nfe) {
            throw new DSWebInfoException("out_of_range", contentSizeValue, getPropLabel(request,"contentSizeMBQuota"));
        }

        // Both quotas are written only after both have parsed, so a bad content size also leaves
        // the stored document count untouched.
        DSSession dsSession = request.getDSSession();
        DSAdminSession adminSession = dsSession.getAdminSession();
        adminSession.setDocCountQuota(new DSHandle[] { handle }, numberDocuments);
        adminSession.setContentSizeMBQuota(new DSHandle[] { handle }, totalContentSize);

        request.redirectTo("Services", handle.toExternalForm());
    }

    /**
     * Returns the User class's display label for a property in the session locale, which names the
     * offending field in range errors.
     */
    private String getPropLabel(WebRequest request, String property) throws DSException {
        DSSession dsSession = request.getDSSession();
        // A failure while looking up the class or descriptor is not caught here and propagates as
        // a DSException instead of falling back to the property name.
        DSPropDesc propDesc = dsSession.getDSClass("User").getPropDesc(property);
        String label = null;
        try {
            label = propDesc.getPropLabel(dsSession.getLocale());
        } catch (DSException dse) {
            // intl probl. not able to get displayable label, 
            // so provide only the internal property name
            label = property;
        }
        return label;
    }
}
