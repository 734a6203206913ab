package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.method.DeleteMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * Handle DocuShare Amber Client delete requests.
 */
public class HttpXmlDeleteMethod extends DeleteMethod {

    private static final String LOG_CLASS_NAME = "HttpXmlDeleteMethod.";

    /**
     * Creates the method for the given manager.
     */
    public HttpXmlDeleteMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Overrides the default implementation. It removes the link for the
     * file instead of deleting it if the header contains the specific
     * "from" field notation. This allows for deleting shallow copies of
     * files. Otherwise, performs a normal delete.
     */
    public Document execute()
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        String from = request.getHeader("From");

        // With expunge set, or with a missing or empty From header, the request falls back to a
        // full delete.
        if (doExpunge || (from == null) || (from.length() == 0)) {
            return super.execute();
        }


        WebdavResource target = resourceManager.getResource(
                session,
                WebdavUtils.getPathInfo(request),
                resourceManager.getURL(request)
        );
        if (target == null || target.getInnerObject() == null) {
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "Unable to find the target object");
        }

        DSObject child = target.getInnerObject();
        // All destination link types of the child's class are gathered, so every parent link is
        // counted.
        String[] childLinkTypes = child.getDSClass().getDestinationLinkTypes();
        DSHandle[] handles = new DSHandle[1];
        handles[0] = child.getHandle();
        DSLinkIterator actualLinks =
                child.getSession().getSourcesLinkPairs(handles, childLinkTypes, false, null, DSSelectSet.NO_PROPERTIES);

        // The From header is not compared with this single link.
        if (actualLinks.size() == 1) {
            // Only one link left, so the object itself is deleted
            return super.executeCommon(target);
        }

        String parentLinktype = null;
        // From carries a file handle, which is converted to a document handle before lookup.
        DSObject parent = child.getSession().getObject(new DSHandle(Patch.toDocumentHandle(from)));
        int count = 0;
        // The loop counts every match instead of stopping at the first, so duplicate links to the
        // same parent are detected.
        while (actualLinks.hasNext()) {
            DSLinkItem item = (DSLinkItem) actualLinks.nextObject();
            if (item.getLinkedObjectHandle().equals(parent.getHandle())) {
                parentLinktype = item.getlinkType();
                count++;
            }
        }

        // Several links to the same parent give 409 because it is unclear which one to remove. No
        // matching link removes nothing and still returns normally.
        if (count > 1) {
            throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, "Multiple links between the object and the delete from object");
        } else if (parentLinktype != null && count == 1) {
            child.removeSource(parentLinktype, parent);
        }

        return null;
    }

    /**
     * Does no lock check, so a delete is never refused because of a lock.
     */
    protected void isLockedImpl(WebdavResource resource)
            throws DSException, DSAuthorizationException, ResourceException
    {
    }

}
