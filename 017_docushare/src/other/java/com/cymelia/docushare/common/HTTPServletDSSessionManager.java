package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contract for turning a servlet request into an authenticated DocuShare session. The three
 * createSessionFromRequest overloads differ only in whether a cached session and the map-building
 * flag are passed in. Every method may throw DSException or any other Exception, so callers must
 * handle both.
 */
public interface HTTPServletDSSessionManager
{
	/**
	 *	Creates a DSSession instance for every servlet requests. First attempts to acquire the DSSession from the previous established
	 *	session or previous request. If unable to acquire a DSSession instance, apply user handle and password found in the request to
	 *	obtain a valid DSSession instance. The method will also create the HTML file name and DocuShare URL pair in a hashmap while attempt
	 *	to acquire a DSSession instance. The length of the sequences in a request determines the HTTP method. If it is 2, it follows the
	 *	"first try, build cookie" model. If it is 3 or 4, it follows the "cookie, rebuild" and "POST request" model to create DSSession instance.
	 *	@param httpServletRequest
	 *			HttpServletRequest instance.
	 *	@param httpServletResponse
	 *			HttpServletResponse instance.
	 *	@param bGenMaps
	 *			whether to build maps or not
	 *	@return
	 *			HTTPServletDSSessionAuthData instance.
	 *	@throws DSException
	 *		Docushare exception.
	 *	@throws Exception
	 */
	public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, boolean bGenMaps)
		throws DSException, Exception;

	/**
	 *	Creates a DSSession instance for every servlet requests. First attempts to acquire the DSSession from the previous established
	 *	session or previous request. If unable to acquire a DSSession instance, apply user handle and password found in the request to
	 *	obtain a valid DSSession instance. The method will also create the HTML file name and DocuShare URL pair in a hashmap while attempt
	 *	to acquire a DSSession instance. The length of the sequences in a request determines the HTTP method. If it is 2, it follows the
	 *	"first try, build cookie" model. If it is 3 or 4, it follows the "cookie, rebuild" and "POST request" model to create DSSession instance.
	 *	@param httpServletRequest
	 *			HttpServletRequest instance.
	 *	@param httpServletResponse
	 *			HttpServletResponse instance.
	 *	@return
	 *			HTTPServletDSSessionAuthData instance.
	 *	@throws DSException
	 *		Docushare exception.
	 *	@throws Exception
	 */
	public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws DSException, Exception;

	/**
	 *	Creates a DSSession instance for every servlet requests. First attempts to acquire the DSSession from the previous established
	 *	session or previous request. If unable to acquire a DSSession instance, apply user handle and password found in the request to
	 *	obtain a valid DSSession instance. The method will also create the HTML file name and DocuShare URL pair in a hashmap while attempt
	 *	to acquire a DSSession instance. The length of the sequences in a request determines the HTTP method. If it is 2, it follows the
	 *	"first try, build cookie" model. If it is 3 or 4, it follows the "cookie, rebuild" and "POST request" model to create DSSession instance.
	 *	@param httpServletRequest
	 *			HttpServletRequest instance.
	 *	@param httpServletResponse
	 *			HttpServletResponse instance.
	 *	@param sessCache
	 *			DSSession instance.
	 *	@param bGenMaps
	 *		whether to build maps or not
	 *	@return
	 *			HTTPServletDSSessionAuthData instance.
	 *	@throws DSException
	 *		Docushare exception.
	 *	@throws Exception
	 */
	public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, DSSession sessCache, boolean bGenMaps)
		throws DSException, Exception;

	/**
	 *	Method to create two hashmaps store user defined text file name in HTML drop box/links and its corresponding DocuShare URL. The maps store the sessionCookie
	 *	and session pair and sessionCookie and user name pair. The servlet uses these maps to create DSSession instance, send meta refresh HTML page to client
	 *	browser and refreshing the page using JavaScript.
	 *	@param httpServletRequest
	 *			HTTPServletRequest instance.
	 *	@param httpServletResponse
	 *			HTTPServletResponse instance.
	 *	@param s
	 *			DSSession instance.
	 *	@param creds
	 *			DSCredential object.
	 *	@param bGenTimestamp
	 *			boolean whether to generate a time stamp or not
	 *	@return
	 *			a cookie value as a string.
	 *	@throws DSException
	 *		Docushare exception.
	 *	@throws Exception
	 */
	public String updateMapsAndCookie(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, DSSession s, DSCredential creds, boolean bGenTimestamp)
	throws DSException, Exception;

}
