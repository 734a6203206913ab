package jp.co.beltelio.docushare.webdav.method;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

/**
 * Base of the methods that copy or move a resource (COPY, MOVE): reads whether an existing
 * destination may be overwritten (the Overwrite header, see isOverwrite(HttpServletRequest)).
 */
public abstract class PropertyBehaviorMethod extends AbstractMultistatusMethod {

    /** Whether an existing destination is overwritten; true unless the client says "F". */
    protected boolean isOverwrite = true;

    protected PropertyBehaviorMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    }

    @Override
    protected void parseRequest() throws DSWebdavException {
        // Replaces the default true with the client's Overwrite choice before the copy or move
        // runs.
        isOverwrite = isOverwrite(request);
    }
}
