package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSDocumentImpl;
import com.cymelia.docushare.impl.client.DSRenditionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;

import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFObjectImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Gets the content of the object, if possible.
 * <p>
 * Overview of the Amber URLs for requests of get:
 * <pre>
 * Get/<handle>
 * Get/<handle>/<fileName>
 * Get/<handle>/<mime_type>
 * Get/<handle>/<mime_type>/<fileName>
 * Get/<handle>/<parent_title>/<method_name>.ext
 * Get/<handle>/<grandparent_title>/<parent_title>/<method_name>.ext
 * </pre>
 * <p>
 * For a rendition, or for a document or version with a mime type,
 * the rendition is found, and then the content elements of the rendition
 * are found.
 * If no file name is given, the first content element is sent.
 * Otherwise, the file name is used to find the correct element,
 * matching either the unmodified file name or the file name without the
 * poison characters.
 * If no element matches and there is more than one, an error is displayed.
 * <p>
 * Otherwise the titles in the path are used to find the right
 * document, version or rendition below the parents of the object.
 *
 */
public class Get implements WebCommand {

    private DSLogger mLogger = DSLogger.getInstance(Get.class);

    public void run(WebRequest req) throws DSWebException, DSException {
        String[]         args              = req.getArguments();
        boolean          haveRangeHeaders  = (req.getHttpRequest().getHeader("Range") != null);
        DSContentElement ce                = null;
        String           componentMimeType = null;
        DSContentElement[] ces = null;
        //
        // Check the range header.
        // If it is bytes=0- then it should be considered as a normal request.
        //
        if ( haveRangeHeaders ) {
            String hdrRange = req.getHttpRequest().getHeader("Range");
            if ( mLogger.isDebugEnabled())
                mLogger.debug("Get.run: header range " + hdrRange);
            if ( hdrRange != null ) {
                hdrRange = hdrRange.trim();
                if ( hdrRange.startsWith("bytes=0-") ) {
                    haveRangeHeaders = false;
                }
            }
        }

        DSHandle handle = req.getHandle();

        if (handle == null)
            throw new DSWebIncompleteException("handle");

        DSSession  dssession          = req.getDSSession();
        DSObject   dsobj              = null;
        String     externalSessionName = req.getExternalServerName();

        //if an external session name is specified, then use the external session
        if (externalSessionName != null) {
            DSSession externalSession = req.getExternalSession(externalSessionName);
            if (externalSession != null) {
                // If the external session cannot be obtained, dsobj stays null and the type check
                // below fails on it.
                dsobj = externalSession.getObject(handle, new DSSelectSet("content_type, rendition_type"));
            }
        } else {
            try {
                dsobj = dssession.getObject(handle, new DSSelectSet("content_type, rendition_type"));
            } catch (DSException e) {
                //if the object was not found on the primary server,
                //then try to find the object on the archive servers
                if(e.errorCode == 3) {
                    try {
                        DSSession  archive_dssession = (DSSessionManager.getInstance()).createArchiveSession(req.getDSSession().getLoginPrincipalHandle());
                        archive_dssession.setLocale(req.getDSSession().getLocale());
                        dsobj = archive_dssession.getObject(handle, new DSSelectSet("content_type, rendition_type"));
                    } catch (DSException ee) {
                        // If the archive lookup fails too, the caller sees the primary server's
                        // error rather than the archive's.
                        throw e; //just throw the original exception
                    }
                } else {
                    throw e;
                }
            }
        }

        // The long lived admin session opened below is closed once the content has been sent.
        DSSession longLivedSession = null;
        try {
        // An empty file name means the first content element is sent.
        String fileName = "";
        //
        // First check the object type.
        // If it isn't a rendition, then it must be a normal object (document or version).
        // In this case, the check the arguments for a mime type.
        // If there is a mime type, then use that to determine what version, then
        // use the rendition with the appropriate MIME type.
        // If there isn't a mime type, then check the arguments for a file name.
        // If there isn't a file name, then just get the original content of the
        // document or the version..
        //
        if (dsobj.isTypeOf("Rendition")) { // a rendition
            if (args.length > 1)
                fileName = args[1];
            DSRendition targetRendition = (DSRendition)dsobj;
            // Content elements are fetched with the inverse of the range flag, so a ranged request
            // gets them prepared differently.
            ces               = ((DSRenditionImpl)targetRendition).getContentElements(!haveRangeHeaders);
            componentMimeType = targetRendition.getRenditionType();
            //
            // If the request is html/<fileName>, send the matching
            // content element directly.
            //
            boolean canThisBeDocuShareCache = (args.length == 3);
            // A path of Get/<handle>/html/<fileName> names one cached HTML element directly; if
            // none matches, the general lookup below runs with that name.
            if ( canThisBeDocuShareCache && args[1].equals("html")) {
                fileName = args[2]; // eat this up
                DSContentElement useThisCE = null;
                int i;
                for (i=0; i < ces.length; i++) {
                    String pFilename = ces[i].getPreferredFileName();
                    String s         = VDFObjectImpl.removePoisonChars(pFilename);
                    // The last matching element wins, whether it matched with or without poison
                    // characters.
                    if ( s != null && s.equals(fileName))
                        useThisCE = ces[i];
                    else if ( pFilename != null && pFilename.equals(fileName))
                        useThisCE = ces[i];
                }
                if (useThisCE != null) { // found the filename!
                    componentMimeType = req.getMimeType(useThisCE);
                    req.sendBinary(useThisCE, componentMimeType);
                    return;
                }
            }
        }
        else {
            //see if they are passing in a mime type
            String mimeType = "";
            boolean mime_type_known = false;

            if (args.length >= 2) { //if there are other pieces to the URL
                //if they passed html, then use text/html as the mime type
                if (args[1].equals("html")) {
                    mimeType = "text/html";
                    mime_type_known = true;
                //if they passed thumb, then use docushare/thumbnail as the mime type
                } else if (args[1].equals("thumb")) {
                    mimeType = "docushare/thumbnail";
                    mime_type_known = true;
                //if they passed abstract, then use docushare/abstract as the mime type
                } else if (args[1].equals("abstract")) {
                    mimeType = "docushare/abstract";
                    mime_type_known = true;
                //if they passed text, then use text/plain as the mime type
                } else if (args[1].equals("text")) {
                    //make sure they are not getting in the way of an HTML cache
                    if (args.length == 2 || !(args[2].equals("html") || args[2].equals("plain"))) {
                        mimeType = "text/plain";
                        mime_type_known = true;
                    }
                }
            }

            // One extra path item that is not a mime keyword is taken as a file name.
            if (!mime_type_known && args.length == 2) { //if the mime type has not been passed in and they have given us only one additional path item assume that it is a file name and has nothing to do with passing in a mime type.
                fileName = args[1];
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Get.run: it wasn't a mime type. It was a file name: " + fileName);
                }
            } else if (mime_type_known && args.length > 2) {
                fileName = args[2]; //if a mime type was passed in and there are more pieces to the URL then assume that the file_name is passed in too.
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Get.run: mapped the mime type (" + args[1]
                                        + "), to " + mimeType + " and the file name was " + fileName);
                }
            } else if (args.length > 2) {
                //check to see if it was a composite one
                DSMimeType[] mimeTypes = (DSMimeType[])dsobj.getSession().getServerProperty("mimeTypes");
                // Two path items such as "application" and "pdf" are joined and checked against
                // the server's known mime types.
                String arg_mime = args[1] + "/" + args[2];
                for (int i=0; i<mimeTypes.length; i++) {
                    if (mimeTypes[i].getType().equals(arg_mime)) {
                        mimeType = mimeTypes[i].getType();
                        mime_type_known = true;
                        if (args.length > 3) {
                            fileName = args[3];
                        }
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("Get.run: the mime type was a composite: " + mimeType + " and the file name was >" + fileName + "<");
                        }
                        break;
                    }
                }
            }
            if (mime_type_known) {
                //get the preferred version of the object
                DSVersion    theVersion = null;
                if (dsobj.isTypeOf("Document")) {
                    theVersion = ((DSDocument)dsobj).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                } else if (dsobj.isTypeOf("Version")) {
                    if (!dsobj.canReadLinked()) {
                        throw new DSAuthorizationException(5, "Must have ReadLinked access");
                    }
                    theVersion = (DSVersion)dsobj;
                } else {
                    throw new DSWebInfoException("not_proper_object");
                }

                //see if a rendition already exists with that mime type
                DSRendition targetRendition = null;
                // On the primary server a separate admin session is used so the rendition can be
                // created when it does not exist yet.
                if (externalSessionName == null) {
                    DSSession dsadminsession = req.getAdminSession();
                    //create a long lived admin session to get the rendition (whether it exists or not)
                    dsadminsession = dsadminsession.getServer().createSession(((DSAdminSession)dsadminsession).getCredential(dssession.getDomainPrincipal(2)),"Amber-Long-Lived");
                    longLivedSession = dsadminsession;
                    //set the space of the long lived session
                    dsadminsession.setSpace(theVersion.getSession().getSpace());

                    //re-get the version so that it belongs to the admin session
                    DSVersion adminVersionObject = (DSVersion) dsadminsession.makeEmptyObject(theVersion.getHandle());

                    //get the rendition with that mime type,
                    //creating it from the original rendition's properties if one doesn't exist
                    DSRendition original = adminVersionObject.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
                    DSProperties properties = original.toProperties();
                    // Properties that cannot be set on creation are removed before the original
                    // rendition's properties are reused.
                    properties.removeCreateUnsettable();
                    properties.setPropValue("rendition_type", mimeType);
                    targetRendition = adminVersionObject.getRendition (mimeType, DSSelectSet.NO_PROPERTIES, true, properties);
                } else {
                    // External servers only return an existing rendition; none is created there.
                    targetRendition = theVersion.getRendition(mimeType, DSSelectSet.NO_PROPERTIES);
                }
                if (targetRendition == null) {
                    //no rendition with the requested mime type
                    throw new DSWebIncompleteException (mimeType);
                }
                ces               = ((DSRenditionImpl)targetRendition).getContentElements(!haveRangeHeaders);
                componentMimeType = mimeType;
            } else if (args.length == 2) {
                //if no mime type was passed in, just get the original content
                if (dsobj.isTypeOf("Document")) {
                    ces               = ((DSDocumentImpl)dsobj).getContentElements(!haveRangeHeaders);
                    componentMimeType = ((DSDocument)dsobj).getContentType();
                } else {
                    // A version without a mime type serves its preferred rendition.
                    DSRendition targetRendition = ((DSVersion)dsobj).getPreferredRendition(new DSSelectSet("rendition_type"));
                    ces               = ((DSRenditionImpl)targetRendition).getContentElements(!haveRangeHeaders);
                    componentMimeType = targetRendition.getRenditionType();
                }
            } else {
                // Any other path is read as a chain of parent titles leading to the target object.
                DSObject targetObject                     = getResolvedObject(args, dsobj, dssession);
                //
                // Use the appropriate version of the content.
                //
                if ( targetObject.isTypeOf("Document")) {
                    ces               = ((DSDocumentImpl)targetObject).getContentElements(!haveRangeHeaders);
                    componentMimeType = ((DSDocument)targetObject).getContentType();
                } else if ( targetObject.isTypeOf("Version")) {
                    DSRendition targetRendition = ((DSVersion)targetObject).getPreferredRendition(new DSSelectSet("rendition_type"));
                    ces               = ((DSRenditionImpl)targetRendition).getContentElements(!haveRangeHeaders);
                    componentMimeType = targetRendition.getRenditionType();
                } else if ( targetObject.isTypeOf("Rendition")) {
                    ces               = ((DSRenditionImpl)targetObject).getContentElements(!haveRangeHeaders);
                    componentMimeType = ((DSRendition)targetObject).getRenditionType();
                }
            }
        }
        if (fileName.equals("")) {
            // This fails with an index error if the object has no content elements.
            ce = ces[0];
        } else {
            int i;
            // As above, the last element whose name matches, with or without poison characters, is
            // chosen.
            for (i=0; i<ces.length; i++) {
                String pFilename = ces[i].getPreferredFileName();
                String s         = VDFObjectImpl.removePoisonChars(pFilename);
                if (s != null && s.equals(fileName)) {
                    ce = ces[i];
                } else if (pFilename != null && pFilename.equals(fileName)) {
                    ce = ces[i];
                }
            }
        }
        // With several elements the matched element's own mime type replaces the rendition-wide
        // one.
        if (ces.length != 1 && ce != null) {
            componentMimeType = req.getMimeType(ce);
        }
        // Thumbnails are served to the browser as JPEG images.
        if (componentMimeType.equals("docushare/thumbnail")) {
            componentMimeType = "image/jpeg";
        }
        if (ce != null) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Get.run: going to send the content element formerly known as " + ce.getPreferredFileName() + " with a mime type of " + componentMimeType);
            }
            //
            // Check for the placeholder document: a placeholder
            // that is an empty file.
            //
            if (dsobj.isTypeOf("Document")) {
                DSDocument dsDocObj = (DSDocument)dsobj;
                // A placeholder with zero size is shown by the Placeholder command rather than
                // sent as an empty file.
                if (dsDocObj.getIsPlaceholder() && (dsDocObj.getSize() == 0)) {
                    // this object is the placeholder document!
                    // Pass the handle along in a VDFSimpleObject
                    // to the Placeholder command.
                    //
                    VDFSimpleObject vdf_var = new VDFSimpleObject();
                    vdf_var.put("handle", handle.toString());
                    req.forwardTo("Placeholder", vdf_var);
                    return;
                }
            }
            req.sendBinary(ce, componentMimeType);
        } else if (ces.length == 1) {
            req.sendBinary(ces[0], componentMimeType);
        } else {
            throw new DSWebInfoException("no_content");
        }
        } finally {
            if (longLivedSession != null) longLivedSession.close();
        }
    }

    public static DSObject getResolvedObject(String args[], DSObject dsobj, DSSession dssession) throws DSException, DSWebInfoException {
        // Args[0] is the handle, so the remaining items are the titles to walk, e.g. {h, "A", "B"}
        // gives levels {"A", "B"}.
        String[] levels = new String[args.length - 1];
        int i;

        for(i=0; i<levels.length; i++){
            levels[i] = args[i+1];
        }
        if(levels.length == 0){
            return dsobj;
        }

        DSObjectIterator mainParents = dsobj.getParents (new DSSelectSet("title"));
        ArrayList parentsInProgress = new ArrayList();
        while (mainParents.hasNext()) {
            DSObject nextParent = mainParents.nextObject();

            parentsInProgress.add(nextParent.getHandle());
        }

        // Each level keeps only the containment children of the current set whose title equals
        // that level; the walk stops early once nothing matches.
        for(i=0; i<levels.length && parentsInProgress.size() != 0; i++){
            String levelTitle = levels[i];
            String[] naArray = {"containment"};

            DSHandle[] parents = (DSHandle[])parentsInProgress.toArray(new DSHandle[parentsInProgress.size()]);
            DSLinkIterator linkIter = dssession.getDestinationsLinkPairs(parents, naArray, 1, null, new DSSelectSet("title"));

            parentsInProgress.clear();
            while (linkIter.hasNext()) {
                DSObject nextObject = linkIter.nextObject().getLinkedObject();

                if(nextObject.getTitle().equals(levelTitle)){
                    parentsInProgress.add(nextObject.getHandle());
                }
            }
        }
        // Zero or several objects left at the end both mean the path is not unique.
        if(parentsInProgress.size() != 1){
            throw new DSWebInfoException("no_content");
        }
        return dssession.getObject((DSHandle)parentsInProgress.get(0));
    }
}
