/*
 * Moves the object named by the request path from one location to another, where the "Source" and
 * "Destination" headers carry the handles of the old and new locations. When both locations are
 * collections, the inherited moveObjfromCollToColl() does the work and the status becomes 204.
 * Otherwise the source type picks a pair of link types. The object is then added to the
 * destination before it is removed from the source, and a failed removal is undone by removing the
 * new link again. On success execute returns null, so no XML body is produced.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.MoveMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * A special implementation of the MOVE method for Xml protocol. This implementation 
 * uses the "Source" and "Destination" HTTP headers, which carry the handles of the
 * old and the new location.
 * 
 * A MOVE between two collections is delegated to moveObjfromCollToColl(). Other
 * MOVE requests (for example from a bulletin board to another bulletin board) are
 * converted to an addDestination/removeDestination pair.
 */
public class HttpXmlMoveMethod extends MoveMethod{
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlMoveMethod.";

    /**
     * Calls super class constructor
     * @param manager
     */
    public HttpXmlMoveMethod(WebdavMethodManager manager) {
        super(manager);
    }
    
    /**
     * Executes the MOVE method
     */
    @Override
    public Document execute()  throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

        // The request URL and path together locate the resource being moved; the two headers only
        // name its old and new parents.
        String requestUrl = resourceManager.getURL(request);
        
        String srcUri = WebdavUtils.getPathInfo(request);
        WebdavUtils.parsePathInfo(srcUri);
        
        WebdavResource src = resourceManager.getResource(session, srcUri, requestUrl);

        // destination should be a handle
        String destination = request.getHeader("Destination");
        
        // A missing or empty header stops the request with 404 before any object is looked up.
        if((destination == null) || (destination.length() == 0))
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        
        // source should be a handle
        String source = request.getHeader("Source");
        
        if((source == null) || (source.length() == 0))
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        
        // Both header values are used directly as handle strings, with no URL resolution.
        DSObject srcLocation = session.getObject(new DSHandle(source));
        DSObject destLocation = session.getObject(new DSHandle(destination));
        
        if((srcLocation == null) || (destLocation == null)) {
            _dscLog.error(LOG_HEADER + "Missing either source or destination object");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
        }
        
        // The type checks come before the casts below, so the casts to DSCollection cannot fail
        // here.
        if( (srcLocation.isTypeOf("Collection")) && 
             destLocation.isTypeOf("Collection") ) {
            DSCollection oldParent = (DSCollection)srcLocation;
            DSCollection newParent = (DSCollection)destLocation;
            
            // Moving an object into the collection it already sits in is refused with 403.
            if(oldParent.equals(newParent))
                throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN);
            
            DSObject dsobject = src.getInnerObject();
            moveObjfromCollToColl(oldParent, newParent, dsobject);
            setStatus(HttpServletResponse.SC_NO_CONTENT);
          
        } else {
            // When the source and destination are the same object, the add and remove below would
            // act on the same link, so the request is refused with 403.
            if(srcLocation.equals(destLocation)) {
                _dscLog.error(LOG_HEADER + "Not allowed to move within the same object: " + 
                        srcLocation.getHandle());
                throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN);
            }
                
            // The remove type undoes the old link and the add type builds the new one. For
            // example, a Workspace source with a Collection destination removes "workspace" and
            // adds "containment". A Collection source reaches its branch only with a Workspace
            // destination, because two collections were handled above.
            String addLinkType = null;
            String removeLinkType = null;
            if(srcLocation.isTypeOf("BulletinBoard")) {
                removeLinkType = "bulletin";
                addLinkType = "bulletin";
            } else if(srcLocation.isTypeOf("Calendar")) {
                removeLinkType = "event";
                addLinkType = "event";
            } else if(srcLocation.isTypeOf("Group")) {
                removeLinkType = "membership";
                addLinkType = "membership";
            } else if(srcLocation.isTypeOf("Workspace")) {
                removeLinkType = "workspace";
                if(destLocation.isTypeOf("Collection"))
                    addLinkType = "containment";
                else
                    addLinkType = "workspace";
            } else if(srcLocation.isTypeOf("Collection") &&
                      destLocation.isTypeOf("Workspace")) {
                removeLinkType = "containment";
                addLinkType = "workspace";
            } else {
                _dscLog.error(LOG_HEADER + "Unsupported source type: " + srcLocation.getHandle());
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
            }
            
            // A resource without an inner object has nothing to relink, so the request ends with
            // 400 before any link changes.
            DSObject objectToMove = src.getInnerObject();
            if(objectToMove == null) {
                _dscLog.error(LOG_HEADER + "Unable to obtain the object to move");
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
            }
            // Adding first means a failure here leaves the links unchanged, so a plain 400 is
            // enough.
            try {
                destLocation.addDestination(addLinkType, objectToMove);
            } catch (DSException e) {
                _dscLog.error(LOG_HEADER + "Move Failed. Unable to add " + objectToMove.getHandle() + 
                        " to destination: " + destLocation.getHandle());
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
            } 
            try {
                srcLocation.removeDestination(removeLinkType, objectToMove);
            } catch (DSException e) {
                _dscLog.error(LOG_HEADER + "Move Failed. Unable to remove " + objectToMove.getHandle() + 
                        " from source: " + srcLocation.getHandle() +
                        ". Rolling back move to destination.");
                _dscLog.error(LOG_HEADER + "Reason: " + e.getMessage());
                // Removes the link that was just added, so the object keeps only its original
                // location; if this also fails, the error is only logged and the object stays
                // linked in both places.
                try {
                    destLocation.removeDestination(addLinkType, objectToMove);
                } catch (DSException e2) {
                    _dscLog.error(LOG_HEADER + "ROLLBACK FAILED! Unable to remove " + objectToMove.getHandle() + 
                            " from destination: " + destLocation.getHandle());
                    _dscLog.error(LOG_HEADER + "Reason: " + e2.getMessage());
                }
                // Even when the rollback succeeds, the client gets 500 because the move did not
                // complete.
                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        // MOVE sends no response body, so null is returned and only the status set above, if any,
        // is reported.
        return null;
    }
}
