/*
 * Sends the binary content behind a document request: either a PDF scan coversheet built for an
 * object, or a rendition of a document's preferred version chosen by a type name. run picks the
 * session and takes the type from a parameter or the second argument, which getRenditionType
 * normalizes. Coversheet types go through DSFormGenerator and PaperuiServer. Other types are
 * fetched from the preferred version, retried under a session derived from the admin session when
 * the first fetch throws, and narrowed to one content element. A missing thumbnail falls back to
 * the large mime type icon from getMimeTypeIcon, and sessions opened along the way are closed in
 * finally blocks.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.conversion.PaperuiServer;
import com.cymelia.docushare.impl.util.DSFormGenerator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFObjectImpl;

import org.jdom.Document;

/**
 * Sends a rendition of a document, or a scan coversheet for an object.
 */
public class GetRendition implements WebCommand{

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * These internal type values select the coversheet branch. The "scancoversheet" parameter maps
     * to VIEW_CS when the object already has a coversheet and to CREATE_CS otherwise.
     */
    static final String CREATE_CS = "createdsscancoversheet";

    static final String VIEW_CS = "viewdsscancoversheet";

    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        DSSession dssession = null;
        String externalSessionName = request.getExternalServerName();
        if (externalSessionName != null) {
            dssession = request.getExternalSession(externalSessionName);
        }
        if (dssession == null) {
            dssession = request.getDSSession();
        }

        String[] args = request.getArguments();
        String type = null;
        VDFObject vdfObj = request.getVDFObject(handle);
        if(request.getParameter("type")!=null){
                type = request.getParameter("type").trim();
        }
        if ("scancoversheet".equals(type)) {
            if (vdfObj.has_scan_coversheet()) {
                type = VIEW_CS;
            } else {
                type = CREATE_CS;
            }
        }
        // The type parameter wins. The second argument is used only when the parameter is absent
        // or blank after trimming, so args [x, "pdf"] with no parameter resolves to
        // application/pdf.
        if(type==null|| type.length()<1){
            if (args.length < 2){
                throw new DSWebIncompleteException("form.type");
            }
            type = args[1];
        }

        // Converts a rendition type name into the mime type that the
        // rest of the code understands.
        type = getRenditionType(type);

        // Scan coversheets are generated as PDF forms
        if (type.equals(CREATE_CS) || type.equals(VIEW_CS)) {
            DSObject dsObject = vdfObj.dsObject();

            DSConfig config = ConfigManager.getInstance().getDSConfig();
            DSHandle handleForGlyph = null;
            // For a user, the coversheet points at that user's associated collection rather than
            // at the user object, and this is allowed only when personal collections are enabled.
            if (dsObject.isTypeOf("User")) {
                if(!config.getPersonalCollection(dssession)){
                    throw new DSWebInfoException("not_proper_object");
                }
                DSUser user = (DSUser)dsObject;
                DSSession tempDSSession = dssession;
                try {
                    // When the target user is not the logged-in principal, a session is opened
                    // with that user's credential taken from the admin session, keeping the
                    // current space. The associated collection found or created therefore belongs
                    // to the target user.
                    if(!dsObject.getHandle().equals( dssession.getLoginPrincipalHandle())){
                        DSAdminSession adminSession = dssession.getAdminSession();
                        DSCredential userCreds = adminSession.getCredential(user.getHandle());
                        tempDSSession = DSSessionManager.getInstance().getDSServer().createSession(userCreds, "Amber");
                        String spaceName = dssession.getSpace();
                        if (spaceName != null) {
                            tempDSSession.setSpace(spaceName);
                        }
                    }
                    DSObject associatedCollection = tempDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
                    // If the user has no associated collection yet, one is created, so
                    // handleForGlyph is always set on this path.
                    if (associatedCollection == null) {
                        // Create an AssociatedCollection
                        AssociatedCollectionBean bean = new AssociatedCollectionBean();
                        associatedCollection = bean.createAssociatedCollection(tempDSSession);
                        handleForGlyph = associatedCollection.getHandle();
                    } else {
                        handleForGlyph = associatedCollection.getHandle();
                    }
                } catch (Exception e) {
                    throw new DSWebSystemException(e);
                } finally {
                    if (dssession != tempDSSession) {
                        tempDSSession.close();
                    }
                }
            } else {
                handleForGlyph = dsObject.getHandle();
            }
            // The form is built for the chosen glyph handle, which is the associated collection
            // for users and the object itself otherwise.
            Document formDoc = DSFormGenerator.makeForm(dssession, handleForGlyph.toString(), dsObject,
                    request.getLoginPrincipal());
            PaperuiServer ser = new PaperuiServer();
            DSContentElement form = null;
            // CREATE_CS makes a new coversheet and VIEW_CS prints the existing one; both use the
            // same generated form.
            if (type.equals(CREATE_CS)) {
                form = ser.createCoverSheet(dssession, formDoc);
            } else if (type.equals(VIEW_CS)) {
                form = ser.printCoverSheet(dssession, formDoc);
            }
            if (form == null) {
                throw new DSWebInfoException("no_content");
            }
            request.sendBinary(form, "application/pdf");
            // cleanForm runs only after the form has been sent; a null form is rejected before
            // either call.
            ser.cleanForm(form);
            return;
        }

        // This class check applies only to renditions; the coversheet branch has already returned.
        String classname = handle.getClassName();
        // The object must be a Document or cloned from one
        if (!(classname.equals("Document"))) {
            DSClass dsclass = dssession.getDSClass(classname);
            DSClass docclass = dssession.getDSClass("Document");
            if (!dsclass.isClonedFrom(docclass)) {
                throw new DSWebInfoException("not_proper_object");
            }
        }

        DSDocument dsdoc = (DSDocument)dssession.makeEmptyObject(handle);

        // We make sure that there is a preferred version before trying to
        // access the rendition.
        DSVersion dsVersion = dsdoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        if (dsVersion == null) {
            throw new DSWebInfoException("no_version");
        }
        // Holds the session opened in the fallback so that the outer finally closes it on every
        // exit, including the early thumbnail returns and thrown exceptions.
        DSSession longLivedSession = null;
        try {
        DSRendition dsren = null;
        try {
            if (mLogger.isDebugEnabled()) mLogger.debug("getting a " + type + " rendition for " + dsVersion.getHandle());
            // Apply the original rendition's content properties to the
            // rendition that we wish to retrieve.
            DSRendition original = dsVersion.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
            DSProperties props = original.toProperties();
            props.removeCreateUnsettable();
            // The requested type replaces the original's rendition_type in the copied properties
            // passed to getRendition.
            props.setPropValue("rendition_type", type);

            dsren = dsVersion.getRendition(type, DSSelectSet.NO_PROPERTIES, true, props);
            if (dsren == null) {
                // A missing thumbnail falls back to the mime type icon
                if("docushare/thumbnail".equals(type)){
                    FileContentElement content = getMimeTypeIcon(dsdoc, dssession);
                    request.sendBinary(content, dssession.mimeType(content));
                    return;
                }
                // A missing rendition of any type other than thumbnail is reported as
                // no_rendition.
                throw new DSWebInfoException("no_rendition");
            } else if (mLogger.isDebugEnabled()) {
                mLogger.debug("got a " + type + " rendition via " + dsren.getHandle());
            }
        } catch (DSException maybeAuthBug) {
            // Any DSException from the user's own attempt leads to a retry, but only when the user
            // holds ReadLinked access to the version.
            if (!dsVersion.canReadLinked()) {
                // if we can't read this object then it doesn't make sense
                // that the user could request a rendition of it.
                throw new DSAuthorizationException(5, "Must have ReadLinked access");
            }

            // Here we construct a superuser session and get the content
            DSSession adminSession = request.getAdminSession();
            // The replacement session uses the admin session's credential for one of the request
            // session's domain principals. It is set to the version's space so that the same
            // version handle resolves there.
            adminSession = adminSession.getServer().createSession(((DSAdminSession)adminSession).getCredential(dssession.getDomainPrincipal(2)), "Amber-Long-Lived");
            longLivedSession = adminSession;
            adminSession.setSpace(dsVersion.getSession().getSpace()); // set the space
            DSVersion adminsVersionObject = (DSVersion)adminSession.makeEmptyObject(dsVersion.getHandle());

            // Apply the original rendition's content properties to the
            // rendition that we wish to retrieve.
            DSRendition original = adminsVersionObject.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
            DSProperties props = original.toProperties();
            props.removeCreateUnsettable();
            props.setPropValue("rendition_type", type);

            dsren = adminsVersionObject.getRendition(type, DSSelectSet.NO_PROPERTIES, true, props);
             if (dsren == null) {
                // A missing thumbnail falls back to the mime type icon
                 if("docushare/thumbnail".equals(type) ){
                     // The icon lookup for the fallback still uses the user's session, not the
                     // replacement session.
                     FileContentElement content = getMimeTypeIcon(dsdoc, dssession);
                     request.sendBinary(content, dssession.mimeType(content));
                     return;
                 }
                 throw new DSWebInfoException("no_rendition");
            }
        }

        DSContentElement[] ces = dsren.getContentElements();
        if (mLogger.isDebugEnabled()) mLogger.debug("I've just gotten the content elements from " + dsren.getHandle());
        DSContentElement content = null;
        // With one element it is used directly. With several, the third argument names the file
        // and is compared with each preferred file name as it is and after removePoisonChars, and
        // the first match wins. So args [h, "pdf", "report.pdf"] picks the element named
        // report.pdf. If none matches, content stays null and no_content is thrown.
        if (ces.length == 1) {
            content = ces[0];
        } else if (args.length > 2) {
            String fileName = args[2];
            // Try to find a unique one using the preferred file name
            // of each element.
            for (int i = 0; i < ces.length; i++) {
                String pFilename = ces[i].getPreferredFileName();

                String scrubbed = VDFObjectImpl.removePoisonChars(pFilename);
                if (scrubbed.equals(fileName) || pFilename.equals(fileName)) {
                    content = ces[i];
                    if (mLogger.isDebugEnabled()) mLogger.debug("Just found the one who's preferred file name is " + fileName);
                    // Log the content length when debugging
                    if(mLogger.isDebugEnabled()){
                        // The element is opened and closed only to read its length, and only when
                        // debug logging is on.
                        content.open();
                        long length = content.getContentLength();
                        try {
                            content.close(false);
                        } catch (IOException ioe) {
                            mLogger.debug("GetRendition: Couldn't close DSContentElement when logging debug", ioe);
                        }
                        mLogger.debug("GetRendition: Its length in bytes is " + length);
                    }
                    break;
                }
            }
        } else {
            // no file name given and multiple content elements so just use the
            // first one
            content = ces[0];
        }

        if (content != null) {
            String componentMimeType = null;
            if (ces.length == 1) {
                // A single content element takes the rendition type as its mime type
                componentMimeType = dsren.getRenditionType();
            } else {
                // With several elements, each one's mime type is looked up by the request instead
                // of using the rendition type.
                componentMimeType = request.getMimeType(content);
            }
            // Thumbnails are sent as JPEG images
            if (componentMimeType.equals("docushare/thumbnail")) {
                componentMimeType = "image/jpeg";
            }
            if (mLogger.isDebugEnabled()) mLogger.debug("going to send the content element formerly known as " + content.getPreferredFileName() + " with a mime type of " + componentMimeType);
            String queryStr = request.getLastQuery();
            // For an HTML rendition with a stored last query, the server's highlighted stream for
            // that query and handle is sent. The plain content is sent when no highlighted stream
            // comes back, and both are sent as text/html.
            if ((queryStr != null) && (queryStr.length() > 0) && type.equals("text/html") && componentMimeType.equals("text/html")) {
                mLogger.debug("Calling getHighlightedStream() for this rendition...");
                DSContentElement ce = dssession.getHighlightedStream(
                		request.getDSSession().parseQueryXML(queryStr), 
        				handle);
                if (ce != null) {
                    request.sendBinary(ce, type);
                } else {
                    request.sendBinary(content, type);
                }
            } else {
                request.sendBinary(content, componentMimeType);
            }
        } else {
            throw new DSWebInfoException("no_content");
        }
        } finally {
            if (longLivedSession != null) {
                longLivedSession.close();
            }
        }
    }

    /**
     * Short names map to rendition types, so "thumb" becomes docushare/thumbnail. Any other value,
     * including full mime types and the coversheet constants, is returned unchanged.
     */
    private String getRenditionType(String type) {
        if (type.equals("html")) {
            return "text/html";
        } else if (type.equals("text")) {
            return "text/plain";
        } else if (type.equals("pdf")) {
            return "application/pdf";
        } else if (type.equals("thumb")) {
            return "docushare/thumbnail";
        } else if (type.equals("abstract")) {
            return "docushare/abstract";
        } else {
            return type;
        }
    }

    /*
     * Returns the large mime type icon of the document, read from the
     * images directory below the real context path.
     */
    private FileContentElement getMimeTypeIcon(DSDocument dsdoc, DSSession dssession) throws DSException {
        String docType = dsdoc.getContentType();
        // The icon path comes from the configuration for the document's content type, so all
        // documents of one type get the same icon file.
        String iconPath = ConfigManager.getInstance().getDSConfig().getLargeMimeTypeIcon(docType, dssession);
        String fullIconPath =
            new File(System.getProperty("com.cymelia.docushare.realcontextpath")).getAbsolutePath()
            + File.separator + "images" + File.separator + iconPath;
        FileContentElement content = new FileContentElement(fullIconPath, false);
        return content;
    }

}
