/*
 * Sets a document's preferred version from the history page form and then redirects. The target is
 * either a caller-supplied local return address or the document's Services/<handle>/History page.
 * The radio value picks which posted version handle is used and whether the preference
 * automatically follows the newest version.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Command that applies the specified version as the preferred version of the
 * specified document.
 * 
 */

public class ApplyCommand implements WebCommand {


    public ApplyCommand() {
    }

    public void run(WebRequest request)
        throws DSWebException, DSException, ServletException {
        // The document handle arrives in the "collection" parameter. Without it, the request is
        // logged and sent to HomePage.
        String docHandleString = request.getParameter("collection");
        if(docHandleString == null) {
            request.log("Version Preference: " +
                "The HTTP parameter, 'collection', is not set to the document's handle");
            request.sendRedirect("HomePage");
            return;
        }

        // If something messes up, come back here:
        StringBuffer currentTarget = new StringBuffer();
        currentTarget.append("Services/");
        currentTarget.append(docHandleString);
        currentTarget.append("/History");

        // On cancel, return to the history page without changes
        String submitButton = request.getParameter("submitButton");
        if(submitButton!=null && submitButton.equalsIgnoreCase("cancel")) {
            request.sendRedirect(currentTarget.toString());
            return;
        }

        String preferred = request.getParameter("pref_radio");
        if(preferred == null) {
            request.log("Version Preference: " +
                "The HTTP parameter, 'pref_radio', is not set; the value is null.");
            request.sendRedirect(currentTarget.toString());
            return;
        }

        boolean autoMovePref = true;
        String versionHandle = null;
        // Any value containing "_auto" uses the first row's handle, pref0_obj, and lets the
        // preference move automatically to newer versions.
        if(preferred.indexOf("_auto")>=0) {
            request.log("Version Preference: ApplyCommand latest version preferred");
            versionHandle = request.getParameter("pref0_obj");
            autoMovePref = true;
        }
        else {
            // The text before the first underscore picks the row. For example, "3_x" reads
            // pref3_obj and fixes the preference. If that parameter is absent, nothing is saved,
            // but the redirect still happens.
            String[] values = preferred.split("_");
            if(values!=null && values.length>0) {
                String numString = values[0];
                versionHandle = request.getParameter("pref"+numString+"_obj");
                autoMovePref = false;
            }
        }
        if(versionHandle != null) {
            DSHandle docHandle = new DSHandle(docHandleString);
            DSObject dsObject = request.getDSSession().makeEmptyObject(docHandle);
            DSHandle verHandle = new DSHandle(versionHandle);
            // The casts assume that the handles name a document and a version; any other type
            // raises ClassCastException.
            DSObject verObject = request.getDSSession().makeEmptyObject(verHandle);
            request.log("Version Preference: " +
                "ApplyCommand attemps to set preferred version = " + versionHandle +
                " for document = " + docHandleString);
            ((DSDocument)dsObject).setPreferredVersion((DSVersion)verObject);
            ((DSDocument)dsObject).setAutoMovePreferredVersion(autoMovePref);
            // One save persists both the preferred version and the auto-move flag.
            dsObject.save();
        }

        StringBuffer target = new StringBuffer();
        String returnStr = request.getParameter("vdf_results");
        // vdf_results is followed only when isLocalTarget accepts it; otherwise the History page
        // is used.
        if ( returnStr != null && isLocalTarget(request, returnStr) ) {
            target.append(returnStr);
        } else {
            target.append("Services/");
            target.append(docHandleString);
            target.append("/History");
        }
            
        request.sendRedirect(target.toString());
    }

    /**
     * Accepts a target with neither scheme nor authority, such as "Services/H/History", or an http
     * or https URL whose host equals the server name, ignoring case. "//host/x" has an authority
     * but no scheme and is rejected, and so is text that does not parse.
     */
    private static boolean isLocalTarget(WebRequest request, String target) {
        try {
            URI uri = new URI(target.trim());
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null
                && host.equalsIgnoreCase(request.getHttpRequest().getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }


}
