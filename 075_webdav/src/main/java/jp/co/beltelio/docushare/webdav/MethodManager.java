package jp.co.beltelio.docushare.webdav;

/**
 * MethodManager
 * 
 * This interface describes the base level support needed by WebdavServer to
 * talk to a MethodManager. Each specific DocuShare WebdavServer derives
 * from the same so they all have this level of agreement.
 * 
 */
public interface MethodManager {
	/**
	 * Method instances are only valid for a single call. The parameter
	 * declares what type of method is being requested.
	 */
	public Method getMethod(String methodName) throws DSWebdavException;
}
