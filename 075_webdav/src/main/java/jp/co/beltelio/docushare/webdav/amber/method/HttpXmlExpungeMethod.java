package jp.co.beltelio.docushare.webdav.amber.method;

import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;

/**
 * HttpXmlExpungeMethod is an HttpXmlDeleteMethod with the expunge flag set,
 * so the object is always deleted permanently instead of having a link
 * removed.
 */
public class HttpXmlExpungeMethod extends HttpXmlDeleteMethod {

    /**
     * Creates the method for the given manager.
     */
    public HttpXmlExpungeMethod(WebdavMethodManager manager) {
        super(manager);
        // Set after the super constructor, so execute always takes the full delete path whatever
        // the From header says.
        doExpunge = true;
    }

}
