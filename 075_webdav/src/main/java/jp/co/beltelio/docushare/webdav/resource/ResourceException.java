package jp.co.beltelio.docushare.webdav.resource;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

/**
 * Exception class for resource errors.
 *
 * <p>All supported methods belonging to all resource classes prefaced by
 * DSResource should throw an instance of this class and supply an
 * DSResource object. This allows the DSWebdav servlet to look in the
 * resource's state to determine what error response to send. </p>
 *
 */
public class ResourceException 
	extends DSWebdavException {

	private WebdavResource resource;

	/**
	 * The status is kept by DSWebdavException; the resource lets the servlet read that resource's
	 * state when choosing the error response.
	 */
	public ResourceException(int status, WebdavResource resource) {
		super(status);
		this.resource = resource;
	}

	/**
	 * @return resource.
	 */
	public WebdavResource getResource() {
		return resource;
	}

}
