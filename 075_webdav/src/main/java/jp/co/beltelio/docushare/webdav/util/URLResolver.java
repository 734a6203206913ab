package jp.co.beltelio.docushare.webdav.util;

import javax.servlet.http.HttpServletResponse;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSWorkspace;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;

/**
 * <code>URLResolver</code> is a DocuShare to Hierachecal
 * (URL based) server object resolver.
 */
public class URLResolver
{
    private static DSLogger _dscLog =
        (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
        
    private static final String LOG_CLASS_NAME = "URLResolver.";

    private DSWebdavConfig _config = null;

    public URLResolver()
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "URLResolver: ";

        try {
        _config = DSWebdavConfig.getConfig();
        } catch (DSWebdavException we) {
            // Error code 3121 is left unhandled and keeps the configuration null; any other lookup
            // failure tries loading WebDAV.properties instead. With a null configuration,
            // resolveImpl falls back to title-only resolution.
            if (we.getErrorCode() != 3121) {
              try {
                // try to initialize by loading from our config file
                String sXMLConfigFile = DSUtil.getConfigLocation(
                      "jp.co.beltelio.docushare.webdav.config", "WebDAV.properties");
                _config = DSWebdavConfig.getConfig(sXMLConfigFile);
              } catch (DSException de) { }
            }
        } catch (DSException de) {
        }
    }

    
    /**
     * Inernal implementation of resolve.
     * @param session DSSession.
     * @param pathInfo String[].
     * @return DSObject.
     */
    protected DSObject resolveImpl(DSSession session, String[] pathInfo)
        throws DSAuthorizationException, DSException, DSWebdavException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "resolveImpl: ";
               
        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER + "Resolving object with pathInfo array");
            for (int i = 0; i < pathInfo.length; i++)
            {
                _dscLog.debug(LOG_HEADER + "PathInfo[" + i + "]: " + pathInfo[i]);
            }
        }
        
        // check if microsoft office isn't calling us
        DSObject resolvedObject = resolveMicrosoftOfficeURI(session, pathInfo);
        if (resolvedObject != null)
        {
                return resolvedObject;
        }


        if (_config != null && _config.getEnableWebdavTitles()) 
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Resolving object based on webdav title.");
            }

            // Whole-path resolution on webdav_title is tried first; the steps below run only when
            // that fails.
            resolvedObject = session.getResolvedObject(
                "Object.webdav_title",
                pathInfo,
                new DSSelectSet(new String[] { "webdav_title" }));

            if (resolvedObject == null)
            {
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Failed to resolve on webdav_title, trying to find object based on title");
                }
                // try to resolve using title
                String lastTitle = pathInfo[pathInfo.length-1]; 
                String[] parentPathInfo = new String [pathInfo.length-1];

                // get all but last title
                for (int i=0; i<parentPathInfo.length; i++)
                {
                    parentPathInfo[i] = pathInfo[i];
                }

                // first, try resolving the path using Object.webdav_title
                DSObject parentResolvedObject = session.getResolvedObject(
                    "Object.webdav_title",
                    parentPathInfo,
                    DSSelectSet.NO_PROPERTIES);

                // When the parent path does not resolve on webdav titles, each prefix is resolved
                // on webdav_title and, where found, its element is replaced by the real title,
                // giving a mixed path that is then resolved on Object.title. Example: for a/b/c,
                // prefixes "a" and "a/b" are tried in turn.
                if (parentResolvedObject == null)
                {
                    // next, try to get a list of resolved titles via webdav ids, then try to
                    // resolve that list with Object.title
                    for (int i=0; i<parentPathInfo.length; i++)
                    {
                        String[] headPathInfo = new String[i+1];
                        // copy the first i+1 path elements
                        for (int j=0; j<headPathInfo.length; j++)
                        {
                            headPathInfo[j] = pathInfo[j];
                        }

                        DSObject headResolvedObject = session.getResolvedObject(
                           "Object.webdav_title",
                           headPathInfo,
                           new DSSelectSet(new String[] { "title", "isRoot" }));

                        // an unresolved head element is left as is, since it may
                        // already be a title
                        if (headResolvedObject != null)
                        {
                            // This debug call is not guarded by isDebugEnabled, so the title and
                            // handle are fetched and concatenated on every resolved prefix.
                            _dscLog.debug(LOG_HEADER + "Resolved head object: " + headResolvedObject.getTitle() + ", handle: " + headResolvedObject.getHandle());
                            parentPathInfo[i] = headResolvedObject.getTitle();
                        }
                    }

                    // try to resolve using titles
                    parentResolvedObject = session.getResolvedObject(
                        "Object.title",
                        parentPathInfo,
                        DSSelectSet.NO_PROPERTIES);
                }

                if (parentResolvedObject != null)
                {
                    // need to iterate over the parent's children to match the name
                    DSObjectIterator iter = null;
                    // Only collections and workspaces are searched for children; any other parent
                    // type leaves the iterator null and the object unresolved.
                    if (parentResolvedObject.isTypeOf("Collection"))
                    {
                        DSCollection coll = (DSCollection)parentResolvedObject;
                        iter = coll.children(new DSSelectSet(new String[] { "title", "isRoot" }));
                    }
                    else if (parentResolvedObject.isTypeOf("Workspace"))
                    {
                        DSWorkspace ws = (DSWorkspace)parentResolvedObject;
                        iter = ws.children(new DSSelectSet(new String[] { "title", "isRoot" }));
                    }
                    while (iter != null && iter.hasNext())
                    {
                        DSObject obj = iter.nextObject();
                        // The first child whose title equals the last element is taken, so with
                        // duplicate titles the earliest returned by the iterator wins.
                        if (lastTitle.equals(obj.getTitle()))
                        {
                            resolvedObject = obj;
                            break;
                        }
                    }
                }
            }
        }
        else // operate using titles only
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Resolving object based on object title.");
            }
            resolvedObject = session.getResolvedObject(
                "Object.title",
                pathInfo,
                new DSSelectSet(new String[] { "title", "isRoot" }));
        }

        // Every failed path ends in an HTTP 404 exception rather than a null return.
        if (resolvedObject == null)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "WARNING: failed to get resolved object from session");
            }
            throw new DSWebdavException(
                HttpServletResponse.SC_NOT_FOUND,
                "Failed to get resolved object from session.");
        }
        
        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER + "Resolved path to object: " + resolvedObject.getTitle() + ", handle: " + resolvedObject.getHandle());
        }
        return resolvedObject;
    }

    /**
     * Resolve a hierarchical URL path into a DSObject.<br>
     * The path string is split into its elements, which are then
     * resolved against the <code>DSSession</code>.
     * @param dssession DSSession.
     * @param pathInfo String.
     * @return corresponding <code>DSObject</code>, or null if
     *			<I>pathInfo</I> is null or empty.
     * @exception DSAuthorizationException when the session does
     *			not contain sufficient privileges.
     * @exception DSException If a DocuShare error occurs.
     * @exception DSWebdavException if the path could not be resolved.
     */
    public final DSObject resolve(DSSession dssession, String pathInfo)
        throws DSAuthorizationException, DSException, DSWebdavException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "resolve(DSSession, String): ";

        // Null or empty strings return null instead of throwing, as documented above.
        if (pathInfo != null && !pathInfo.equals(""))
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "resolving object with pathInfo string");
            }

            return resolve(dssession, WebdavUtils.parsePathInfo(pathInfo));
        }

        return null;
    }

    /**
     * Resolve the elements of a hierarchical URL path into a DSObject.
     * @param dssession DSSession.
     * @param pathInfo String[].
     * @return corresponding <code>DSObject</code>, or null if
     *			<I>pathInfo</I> is null or empty.
     * @exception DSAuthorizationException when the session does
     *			not contain sufficient privileges.
     * @exception DSException If a DocuShare error occurs.
     * @exception DSWebdavException if the path could not be resolved.
     */
    public final DSObject resolve(DSSession dssession, String[] pathInfo)
        throws DSAuthorizationException, DSException, DSWebdavException
    {
        if (pathInfo == null || pathInfo.length == 0)
        {
            return null;
        }

        return resolveImpl(dssession, pathInfo);
    }

    
    /**
     * Returns the last object of the iterator whose title equals
     * <I>name</I>, or null if none matches.
     * @param iterator DSObjectIterator
     * @param name String
     * @return DSObject
     */   
    private static final DSObject resolve(DSObjectIterator iterator, String name)
        throws DSException
    {
        DSObject match = null, child  = null;

        while ( iterator.hasNext() )
        {
            child = iterator.nextObject();
            // Every child is scanned, so with duplicate titles the last match is returned; a child
            // with a null title throws here.
            if ( child.getTitle().equals(name) )
            {
                match = child;
            }
        }

        return match;
    }

    /*
     * Resolves paths of one or two elements whose first element is the
     * handle of a Document, as requested by Microsoft Office.
     */
    private DSObject resolveMicrosoftOfficeURI(DSSession session, String[] pathInfo)
        throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "resolveMicrosoftOfficeURI: ";
               
        // Only paths of one or two elements are treated as Office URIs; anything else goes on to
        // title resolution.
        if (pathInfo.length == 0)
        {
            return null;
        }
        if (pathInfo.length > 2)
        {
            return null;
        }

        /* check if the first path element is a handle */
        DSObject dsobject = null;
        try
        {
            // An authorization failure is rethrown so it is not mistaken for "not a handle"; any
            // other DocuShare error means the first element is an ordinary name.
            dsobject = session.getObject(new DSHandle(pathInfo[0]));
        }
        catch (DSAuthorizationException ae)
        {
            throw ae;
        }
        catch (DSException e)
        {
            return null;
        }

        /* check if object class is Document or not. */
        if (!"Document".equals(dsobject.getDSClass().getOriginalClassName()))
        {
            return null;
        }

        /* get document if pathInfo.length number is 2. */
        if (pathInfo.length == 2)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Resolving to document: " + dsobject.getHandle().toString());
            }
            return dsobject;
        }

        /* 1. Resolve by containment */
        DSObjectIterator objiter = dsobject.getSources("containment", false, new DSSelectSet());
        if ((objiter.size() > 0))
        {
            DSObject obj = objiter.nextObject();
            if (_dscLog.isDebugEnabled())
	    {
                _dscLog.debug(LOG_HEADER + "Resolving to parent: " + obj.getHandle().toString());
            }
            return obj;
        }
 
        /* 2. Resolve again by transitive containment */
        objiter = dsobject.getSources("containment", true, new DSSelectSet());
        if ((objiter.size() > 0))
        {
            DSObject obj = objiter.nextObject();
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Resolving to ancestor: " + obj.getHandle().toString());
            }
            return obj;
        }
 
        /* 3. Resolve at last the root object. */
        DSObjectIterator rootiter = session.rootObjects(new DSSelectSet());
        if ((rootiter.size() > 0))
        {
            DSObject obj = rootiter.nextObject();
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Resolving to root: " + obj.getHandle().toString());
            }
            return obj;
        }
  
        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER + "Resolving to document: " + dsobject.getHandle().toString());
        }
        return dsobject;
    }

}
