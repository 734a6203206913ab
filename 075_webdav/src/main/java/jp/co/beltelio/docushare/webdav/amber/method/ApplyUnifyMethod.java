/*
 * Resolves the request path to the target user, then reads user0, user1 and so on and checks every
 * named account before anything is changed, so a bad or forbidden parameter leaves all accounts as
 * they were. Only after that first loop does the second loop merge each collected account: first
 * its associated collection, then its objects through the admin session, then its deletion.
 * targetHandle is set during execute and is what getHandle answers.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.method.AbstractWebdavMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * Handles the HTTP XML APPLYUNIFY request, the client form of the web UI's account merge:
 * "APPLYUNIFY/&lt;user handle&gt;" with the parameters user0, user1... naming the accounts to
 * unify into that user. Each of them hands its associated collection on (it becomes the target's,
 * or goes into the target's), its objects are given to the target and the account is deleted.
 * The domain's system account cannot be unified away (403); an account that is no user gives 409.
 */
public class ApplyUnifyMethod extends AbstractWebdavMethod {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "ApplyUnifyMethod.";

    /**
     * Handle of the target user; it stays null until execute has resolved the target, so getHandle
     * answers null before that.
     */
    private DSHandle targetHandle = null;

    public ApplyUnifyMethod(WebdavMethodManager manager) {
        super(manager);
    }

    protected DSHandle getHandle() {
        return targetHandle;
    }

    /**
     * Takes the first destination of the associatedCollection link and returns it only if it is a
     * collection; a user with no such destination, or one whose destination is of another class,
     * gives null.
     */
    private static DSCollection associatedCollection(DSUser user) throws DSException {
        DSObjectIterator it = user.getDestinations("associatedCollection", 1, DSSelectSet.ALL_PROPERTIES);
        if (it != null && it.size() > 0) {
            DSObject collection = it.nextObject();
            if (collection instanceof DSCollection) {
                return (DSCollection) collection;
            }
        }
        return null;
    }

    protected Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        // The request path names the user to unify into; a missing resource, or one without an
        // object, gives 404 before its class is checked.
        WebdavResource target = resourceManager.getResource(session, WebdavUtils.getPathInfo(request),
            resourceManager.getURL(request));
        if (target == null || target.getInnerObject() == null) {
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "Unable to find the target user");
        }
        if (!(target.getInnerObject() instanceof DSUser)) {
            throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, "The target is not a user");
        }
        DSUser user = (DSUser) target.getInnerObject();
        targetHandle = user.getHandle();

        ArrayList<DSUser> from = new ArrayList<DSUser>();
        String handle;
        // The loop stops at the first index with no parameter, so a gap ends the list: with user0
        // and user2 sent, only user0 is read.
        for (int i = 0; (handle = request.getParameter("user" + i)) != null; i++) {
            DSObject obj = session.getObject(new DSHandle(Patch.toDocumentHandle(handle)), DSSelectSet.ALL_PROPERTIES);
            if (!(obj instanceof DSUser)) {
                throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, handle + " is not a user");
            }
            // Naming the target among the sources is skipped, not refused, so the target is never
            // merged into itself and deleted.
            if (obj.getHandle().equals(targetHandle)) {
                continue;
            }
            if (obj.getHandle().equals(session.getDomainPrincipal(2))) {
                throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN,
                    "The system account " + handle + " cannot be unified");
            }
            from.add((DSUser) obj);
        }

        // Fetched once, before the loop: if the target has none, the first source collection found
        // is adopted, and later source collections are added into it.
        DSCollection targetCollection = associatedCollection(user);
        for (DSUser aUser : from) {
            DSCollection fromCollection = associatedCollection(aUser);
            if (fromCollection != null) {
                // Example: the target has no collection, and sources A and B have collections CA
                // and CB; CA becomes the target's associated collection, then CB is added as a
                // child of CA.
                if (targetCollection != null) {
                    targetCollection.addChild(fromCollection);
                } else {
                    user.addAssociatedCollection(fromCollection);
                    targetCollection = fromCollection;
                }
                // In both branches the link is taken off the source only after its collection has
                // been attached to the target.
                aUser.removeAssociatedCollection();
            }
            // Objects are handed to the target before the source account is deleted, since after
            // deletion there is no source left to hand them from.
            session.getAdminSession().changeUser(aUser, user);
            session.deleteObject(aUser.getHandle(), DSSelectSet.NO_PROPERTIES);
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "unified " + aUser.getHandle() + " into " + targetHandle);
            }
        }
        // Reached only when every listed account has been merged; the answer carries no body.
        setStatus(HttpServletResponse.SC_OK);
        return null;
    }
}
