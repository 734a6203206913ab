package jp.co.beltelio.docushare.webdav.method;

/**
 * The Head Method is just like Get Method, but the output stream does
 * not include a content of the file/resource.
 */
public class HeadMethod extends GetMethod {

    /**
     * Constructor
     * 
     * @param manager WebdavMethodManager.
     */
    public HeadMethod(final WebdavMethodManager manager) {
        // The false flag makes the GET behaviour omit the content body.
        super(manager, false);
    }
    
}
