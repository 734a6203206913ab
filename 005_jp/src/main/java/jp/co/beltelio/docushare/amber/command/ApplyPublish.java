/*
 * Chooses which version a document publishes, or which rendition a version publishes, from a
 * request parameter, then redirects to the matching version or rendition list. The value "None"
 * clears the choice. Any other value is read as the handle of the target object, whose type must
 * fit the source. Sources other than documents and versions are refused.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyPublish implements WebCommand {

    public ApplyPublish() {
    }

    /**      
     * @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        DSObject    srcObj;
        boolean     isDocument;
        DSHandle    dstHandle;
        DSObject    dstObj;
        
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        
        // The source object is used only for its type and for setting its preferred version or
        // rendition.
        srcObj = request.getDSSession().makeEmptyObject(handle);
        
        if (srcObj == null) {
            throw new DSWebIllegalFormatException("handle");
        }

        if (srcObj.isTypeOf("Document")) {
            isDocument = true;
        }
        else if (srcObj.isTypeOf("Version")) {
            isDocument = false;
        }
        else {
            throw new DSWebInfoException("not_proper_object");
        }

        // The source type fixes both the parameter read here and the target type required below:
        // documents take published_version and expect a Version, while versions take
        // published_rendition and expect a Rendition.
        String paramName = isDocument ? 
                                "published_version" :
                                "published_rendition";

        String param = request.getParameter(paramName);
        
        if (param.equals("None")) {
            if (isDocument) {
                DSDocument document = (DSDocument) srcObj;
                document.setPreferredVersion(null);
            }
            else {
                DSVersion version = (DSVersion) srcObj;
                version.setPreferredRendition(null);
            }
        }
        else {
            // Any value other than "None" is taken as a handle string for the version or rendition
            // to prefer.
            dstHandle = new DSHandle(param);
            DSSession dssession = request.getDSSession();
            dstObj = dssession.makeEmptyObject(dstHandle);
            
            if (isDocument) {
                // A target of the wrong type is reported against the parameter name, not against
                // the handle.
                if (! dstObj.isTypeOf("Version")) {
                    throw new DSWebIllegalFormatException(paramName);
                }
                DSDocument document = (DSDocument) srcObj;
                DSVersion version = (DSVersion) dstObj;
                document.setPreferredVersion(version);
            }
            else {
                if (! dstObj.isTypeOf("Rendition")) {
                    throw new DSWebIllegalFormatException(paramName);
                }
                DSVersion version = (DSVersion) srcObj;
                DSRendition rendition = (DSRendition) dstObj;
                version.setPreferredRendition(rendition);
            }
        }
        
        // The redirect returns to the list for the source's kind, keyed by the source handle.
        String vdfName = isDocument ? 
                                "ViewVersions" :
                                "ViewRenditions";

	    request.redirectTo(vdfName, handle.toExternalForm());
    }


}
