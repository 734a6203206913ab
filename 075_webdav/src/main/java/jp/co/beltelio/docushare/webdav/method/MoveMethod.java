package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.util.DOMUtil;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles WebDAV MOVE: a destination in the same container becomes a title rename; any other
 * destination relinks the object between collections.
 */
public class MoveMethod extends PropertyBehaviorMethod {

    // MEMBER DATA =============================================================

    private static DSLogger _dscLog;
    private static final String LOG_CLASS_NAME = "MoveMethod.";

    static {
        _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    }

    // CONSTRUCTOR =============================================================

    public MoveMethod(WebdavMethodManager manager) {
        super(manager);
    } // constructor

    // EXECUTE METHOD ==========================================================

    @Override
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

        // Get the required stuff
        String requestUrl = resourceManager.getURL(request);
        String srcUri = WebdavUtils.getPathInfo(request);
        String args[] = WebdavUtils.parsePathInfo(srcUri);
        Document doc = DOMUtil.newDocument();

        WebdavResource src = resourceManager.getResource(session, srcUri, requestUrl);

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        } // if

        // Make sure we can move this thing
        try {
            // A locked source produces a 207 multistatus body with the error, instead of an
            // exception.
            isLocked(src);
        } catch (ResourceException ex) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "WARNING: exception while checking if src is locked.");
            } // if

            Element multistatus = doc.createElement("multistatus");

            if (resourceManager.isSupportedNamespace()) {
                multistatus.setAttribute("xmlns", "DAV:");
            } // if

            doc.appendChild(multistatus);
            createErrorResponse(ex, doc, multistatus);
            // 207 Multi-Status
            setStatus(207);
            return doc;
        } // try

        // Check the destination
        String destUri = getDestination(request);
        if (destUri == null) {
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        } // if

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Got destination: " + destUri);
        } // if

        // If the destination already exists and we can't overwrite, return 412
        if (resourceManager.isExist(session, destUri) && !isOverwrite) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Destination exists and we cannot overwrite it");
            } // if

            throw new DSWebdavException(HttpServletResponse.SC_PRECONDITION_FAILED);
        } // if

        // Parse the destination uri
        String destUris[] = WebdavUtils.parsePathInfo(destUri);

        // They cannot be equal, return 403
        if (isEquals(args, destUris, true)) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: can't move src to dest when they are equal");
            } // if
            throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN);
        } // if

        // Is moving within the same container?
        if (isEquals(args, destUris, false)) {
            // The folder name is the same and we simply want to rename the object
            // by updating the title
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Moving the object within the same container");
            } // if

            Element titleElement = doc.createElement("title");
            // The new title is the last destination segment; for example, moving /a/old to /a/new
            // sets the title to "new".
            titleElement.appendChild(doc.createTextNode(destUris[destUris.length-1]));
            src.set(titleElement);
            src.save();
        } else {
            // Verify that the source and destination parents are collections

            // Get source parent and dest parent paths
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Moving the object from src container to dest container");
            } // if

            // The parent path is everything before the last '/'. For /a/b/doc that is /a/b.
            String srcLocation = srcUri.substring(0, srcUri.lastIndexOf('/'));
            String destLocation = destUri;

            // A destination ending in '/' is itself taken as the target collection; otherwise its
            // last segment is dropped.
            if (destUri.charAt(destUri.length() - 1) != '/') {
                destLocation = destUri.substring(0, destUri.lastIndexOf('/'));
            } // if

            WebdavResource orig = resourceManager.getResource(session, srcLocation, requestUrl);
            WebdavResource dest = resourceManager.getResource(session, destLocation, requestUrl);

            if (!orig.isCollection() || !dest.isCollection()) {
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
            } // if

            // Get the parent collections
            DSCollection oldParent = (DSCollection) orig.getInnerObject();
            DSCollection newParent = (DSCollection) dest.getInnerObject();

            // Both parents must allow link writes, or nothing is changed.
            if (!oldParent.canWriteLinked() || !newParent.canWriteLinked()) {
                throw new DSAuthorizationException("");
            } // if

            // Move the resource
            DSObject dsobject = src.getInnerObject();
            moveObjfromCollToColl(oldParent, newParent, dsobject);
        } // if

        return null;
    } // execute

    // OTHER HELPERS ===========================================================

    /**
     * Move the object from a collection to another collection in two separate calls.
     */
    protected void moveObjfromCollToColl(DSCollection oldParent, DSCollection newParent, DSObject dsobject)
        throws DSAuthorizationException, DSWebdavException, DSException
    {
        // Log header
        final String LOG_HEADER = LOG_CLASS_NAME + "moveObjfromCollToColl: ";

        // Declare variables first
        boolean bChildAdded = false;

        // The link type comes from the old parent and the class of the moved object, and the same
        // type is used for both the existence checks and the rollback.
        String linkType = WebdavUtils.getLinkType(oldParent, dsobject.getDSClass(), null);

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
        } // if

        // Add the child to the new parent unless it is already there
        if (newParent.isSourceTo(linkType, dsobject) == false) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "adding new child");
            } // if
            try {
                newParent.addChild(dsobject);
                bChildAdded = true;
            } catch (DSException e) {
                // Failed to add the child? Safe bet is to throw HTTP 500
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER +
                                  "Exception while attempting to add child, reason: " + e.getMessage());
                } // if

                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } // try
        } else {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Child exists, not adding new child");
            } // if
        } // if

        // We have added the child or the child pre-exists, remove it from the old parent
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "removing old child");
        } // if
        try {
            oldParent.removeChild(dsobject);
        } catch (DSException e) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Exception while attempting to remove child, reason: " + e.getMessage());
            } // if

            // If the child is still linked to the old parent, undo the add and fail
            if (oldParent.isSourceTo(linkType, dsobject)) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "ERROR: failed to remove child which does not exist");
                } // if

                // The rollback removes only a link this call created itself, never a link that was
                // already there.
                if (bChildAdded) {
                    newParent.removeChild(dsobject);
                } // if

                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } // if
        } // try

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "move complete");
        } // if
    } // moveObjfromCollToColl
} // class MoveMethod
