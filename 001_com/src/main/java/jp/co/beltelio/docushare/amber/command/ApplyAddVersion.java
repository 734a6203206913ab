/*
 * Adds a new version to an existing document from a file uploaded in a multipart form. run accepts
 * only MultiPartFormDataWebRequest. The handler loads the document's title and draft flag and
 * builds the version properties, a rendition with the document's title, and one file content
 * element. It then adds a draft version carrying the document's ACL, or a normal version.
 * Afterwards it may unlock the document, make the new version preferred and copy the title to the
 * document, then redirects to Services.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.WebRequest;

public
class ApplyAddVersion
    extends ApplyAdd
{
    public
    void run (WebRequest request)
        throws DSWebException, DSException
    {
        if (request instanceof MultiPartFormDataWebRequest) {
            handleMultipartFormDataRequest ((MultiPartFormDataWebRequest)request);
        }
        else {
            throw new DSWebInfoException("bad_request");
        }
    }

    private
    void handleMultipartFormDataRequest (MultiPartFormDataWebRequest request)
        throws DSWebException, DSException
    {
        DSSession dssession = request.getDSSession ();

        DSHandle handle = request.getHandle ();

        if (handle == null) {
            throw new DSWebIncompleteException ("handle");
        }

        String[] propertyNames = new String[] { "title",
                                                "add_as_draft" };
        // Only the two properties read later, the title and the draft flag, are loaded.
        DSDocument dsdoc = (DSDocument)dssession.getObject (handle, new DSSelectSet (propertyNames));

        request.getFileType ();
        String docFileName = request.getFileName ();
        File docFile = request.getTempFile ();

        // Both the uploaded file's name and its temporary file are required.
        if ((docFileName == null) || (docFile == null)) {
            throw new DSWebIncompleteException ("document");
        }


        DSClass verclass = dssession.getDSClass ("Version");
        DSClass renclass = dssession.getDSClass ("Rendition");
        DSProperties verprops = createPrototype (request, verclass);

        // without a title the version takes the document's title
        String title = request.getParameter("title");
        if (title == null || title.length() == 0){
            verprops.setPropValue("title", dsdoc.getTitle());
        }
        validateProps (verprops);

        DSProperties renprops = renclass.createPrototype ();
        renprops.setPropValue ("title", dsdoc.getTitle ());

        DSContentElement[] contents = new DSContentElement[1];
        contents[0] = new FileContentElement (docFile.getPath (), docFileName, true);

        DSHandle newVersionHandle = null;
        String[] args = null;
        try {
            // A draft version receives the document's current ACL entries; a normal version is
            // added without an explicit ACL.
            if (dsdoc.getAddAsDraft()) {
                DSAclEntry[] acl = dsdoc.getAclEntries ();
                newVersionHandle = dsdoc.addDraftVersion (verprops, renprops, contents, acl);
                // The redirect gets the document handle, plus "DraftJustAdded" when a draft was
                // added.
                args = new String[] {dsdoc.getHandle().toString(), "DraftJustAdded"};
            }
            else {
                newVersionHandle = dsdoc.addVersion (verprops, renprops, contents);
                args = new String[] {dsdoc.getHandle().toString()};
            }
        } catch (DSException e) {
            // the document is locked: report who holds the lock
            if (e.errorCode == 1102) {
               // The lock holder's last name is passed with the "locked" message key.
               DSUser theUser = (DSUser)dsdoc . getLockedBy (DSSelectSet.NO_PROPERTIES);
               throw new DSWebInfoException("locked", theUser.getLastName());
            } else {
               throw e;
            }
        }

        // Unlocking happens only after the version has been added, and only for the value "yes".
        String userUnlockRequest = request.getParameter ("unlockDocument");
        if ((userUnlockRequest != null) && userUnlockRequest.equals ("yes")) {
            dsdoc.unlock ();
        }

        String setVersionPreferred = request.getParameter ("setVersionPreferred");
        if ((setVersionPreferred != null) && setVersionPreferred.equals ("yes")) {
            // The new version is made preferred through an object built from its handle.
            dsdoc.setPreferredVersion ((DSVersion)dssession.makeEmptyObject (newVersionHandle));
        }

        String updateDocTitle = request.getParameter ("updateDocTitle");
        // Any value of updateDocTitle counts here, unlike the two "yes" flags above; the title
        // must also be non-empty. The document is then saved.
        if ((updateDocTitle != null) && (title != null) && (title.length () != 0)) {
            dsdoc.set ("title", title);
            dsdoc.save ();
        }

        request.redirectTo ("Services", args);
    }
}
